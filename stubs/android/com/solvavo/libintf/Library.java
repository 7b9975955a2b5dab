// Stand-in for the app runtime's type com.solvavo.libintf.Library (not this project's code): a
// native library the host calls by namespace and function index.
package com.solvavo.libintf;

public interface Library {
	String[] getMethods();

	Library[] getClasses();

	String getNameSpace();

	Object[] execute(int index, Object[] args);
}
