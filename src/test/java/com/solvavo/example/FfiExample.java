package com.solvavo.example;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryProvider;
import com.solvavo.ffi.N_AndroidCheckRootedDevice;
import com.solvavo.ffi.N_GeoLocation;
import com.solvavo.ffi.N_TrackingHelper;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import bridge.FunctionTable;

/**
 * Does the host's part for one call, under Robolectric: starts the stand-in KonyMain, registers the
 * FFI libraries by namespace and calls -Dffi.call=Namespace.function with -Dffi.args, comma
 * separated: cb is a callback that prints what it receives, nil is nil, true/false are booleans,
 * {} is an empty table, anything else a string. Surefire runs it only when
 * named: mvn -q test -Dtest=FfiExample -Dffi.call=... -Dffi.args=...
 */
@RunWith(RobolectricTestRunner.class)
public class FfiExample {
	@Test
	public void call() {
		String call = System.getProperty("ffi.call");
		assertNotNull("name the function: -Dffi.call=Namespace.function", call);
		Robolectric.buildActivity(KonyMain.class).setup();
		for (Library lib : new Library[] { new N_GeoLocation(), new N_AndroidCheckRootedDevice(), new N_TrackingHelper() }) {
			LibraryProvider.libraries.put(lib.getNameSpace(), lib);
		}
		String[] name = call.split("\\.");
		Library lib = LibraryProvider.libraries.get(name[0]);
		String given = System.getProperty("ffi.args", "");
		String[] words = given.isEmpty() ? new String[0] : given.split(",(?![^{]*})");
		Object[] args = new Object[words.length];
		for (int i = 0; i < words.length; i++) {
			args[i] = argument(words[i].trim());
		}
		Object[] result = lib.execute((Integer) FunctionTable.build(lib).get(name[1]), args);
		System.out.println(call + Arrays.toString(words) + " returned " + show(result));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object argument(String word) {
		if (word.equals("cb")) {
			return (Function) received -> {
				System.out.println("callback received " + show(received));
				return null;
			};
		}
		if (word.equals("nil")) {
			return LuaNil.nil;
		}
		if (word.equals("true") || word.equals("false")) {
			return Boolean.valueOf(word);
		}
		return word.equals("{}") ? new LuaTable() : word;
	}

	private static String show(Object[] values) {
		if (values == null) {
			return "null";
		}
		StringBuilder out = new StringBuilder("{");
		for (Object value : values) {
			out.append(out.length() > 1 ? ", " : "").append(value == LuaNil.nil ? "nil"
					: value instanceof LuaTable ? "table " + ((LuaTable) value).map : value);
		}
		return out.append("}").toString();
	}
}
