// Stand-in for the app runtime's type com.solvavo.vm.Function (not this project's code): a script
// callback the host hands to the FFI libraries.
package com.solvavo.vm;

public interface Function {
	Object[] execute(Object[] args) throws Exception;
}
