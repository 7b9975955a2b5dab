// Stand-in for the app runtime's type com.solvavo.vm.LuaTable (not this project's code): a script
// table, kept as its key/value entries.
package com.solvavo.vm;

import java.util.Hashtable;

public class LuaTable {
	public final Hashtable<Object, Object> map = new Hashtable<Object, Object>();
}
