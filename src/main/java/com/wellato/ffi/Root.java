package com.wellato.ffi;

import android.os.Build;
import android.util.Log;

import com.solvavo.vm.Function;

import java.io.File;

/**
 * Root check behind AndroidCheckRootedDevice.isDeviceRooted: a build signed with test keys, or an
 * su binary in one of the usual places, counts as rooted. The callback gets the result as a
 * Boolean.
 */
public class Root {
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
			"/data/local/xbin/su", "/su/bin/su" };

	public static void isDeviceRooted(Function callback) {
		boolean rooted = Build.TAGS != null && Build.TAGS.contains("test-keys");
		for (int i = 0; i < SU_PATHS.length && !rooted; i++) {
			rooted = new File(SU_PATHS[i]).exists();
		}
		try {
			callback.execute(new Object[] { Boolean.valueOf(rooted) });
		} catch (Exception ex) {
			Log.e(Root.class.getSimpleName(), ex.toString());
		}
	}
}
