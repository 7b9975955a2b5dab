// Stand-in for the app runtime's type com.solvavo.api.TableLib (not this project's code): converts
// between script tables and Hashtables.
package com.solvavo.api;

import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Map;

public class TableLib {
	public static LuaTable convertToLuaTable(Hashtable<String, Object> hash) {
		LuaTable table = new LuaTable();
		table.map.putAll(hash);
		return table;
	}

	public static Hashtable<String, Object> convertToHash(LuaTable table) {
		if (table == null) {
			return null;
		}
		Hashtable<String, Object> hash = new Hashtable<String, Object>();
		for (Map.Entry<Object, Object> entry : table.map.entrySet()) {
			hash.put(String.valueOf(entry.getKey()), entry.getValue());
		}
		return hash;
	}
}
