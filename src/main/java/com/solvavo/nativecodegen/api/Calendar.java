package com.solvavo.nativecodegen.api;

import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryProvider;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import bridge.FunctionTable;

public class Calendar {
    private static Library library;
    private static HashMap functionIds;

    private Calendar() {
    }

    /**
     * Binds the library and function-id table on the first call only. clear() calls this
     * before it uses the library.
     */
    static void ensureInitialized() {
        if (library == null) {
            library = LibraryProvider.getCalendarLibrary();
            functionIds = FunctionTable.build(library);
        }
    }

    public static void clear(Object[] args) {
        ensureInitialized();
        if (KonyMain.debugEnabled) {
            Log.d("CalendarNative", "Executing Calendar.clear()");
        }
        library.execute((Integer)functionIds.get("clear"), args);
    }
}
