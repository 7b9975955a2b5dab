package example;

import com.solvavo.middleware.common.DataPreProcessor;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;

import java.util.HashMap;

/**
 * The README's sample pre-processor (a registry user's class): it upper-cases the input "symbol"
 * and refuses a call without one, so the backend is not asked.
 */
public class SymbolCheck implements DataPreProcessor {

	public boolean execute(HashMap inputMap, DataControllerRequest request, Result result) {
		String symbol = (String) inputMap.get("symbol");
		if (symbol == null || symbol.trim().length() == 0) {
			result.setParam(new Param("opstatus", "1", "int"));
			result.setParam(new Param("errmsg", "A symbol is required.", "string"));
			return false;
		}
		inputMap.put("symbol", symbol.trim().toUpperCase());
		return true;
	}
}
