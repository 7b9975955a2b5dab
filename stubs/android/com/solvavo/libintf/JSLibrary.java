// Stand-in for the app runtime's type com.solvavo.libintf.JSLibrary (not this project's code): the
// base of the FFI libraries.
package com.solvavo.libintf;

public abstract class JSLibrary implements Library {
}
