// Stand-in for the app runtime's type com.solvavo.vm.LuaNil (not this project's code): the script
// nil as the host passes it.
package com.solvavo.vm;

public final class LuaNil {
	public static final LuaNil nil = new LuaNil();

	private LuaNil() {
	}
}
