// Stand-in for the app runtime's type com.solvavo.api.LibraryProvider (not this project's code):
// the libraries the host has registered, by namespace.
package com.solvavo.api;

import com.solvavo.libintf.Library;

import java.util.HashMap;

public class LibraryProvider {
	public static final HashMap<String, Library> libraries = new HashMap<String, Library>();

	public static Library getCalendarLibrary() {
		return libraries.get("Calendar");
	}
}
