// Stand-in for the app runtime's type bridge.FunctionTable (not this project's code): maps each
// function name of a library to its index in getMethods().
package bridge;

import com.solvavo.libintf.Library;

import java.util.HashMap;

public class FunctionTable {
	public static HashMap build(Library library) {
		HashMap<String, Integer> ids = new HashMap<String, Integer>();
		String[] methods = library.getMethods();
		for (int i = 0; i < methods.length; i++) {
			ids.put(methods[i], Integer.valueOf(i));
		}
		return ids;
	}
}
