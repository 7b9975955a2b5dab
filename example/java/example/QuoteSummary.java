package example;

import com.solvavo.middleware.common.DataPostProcessor;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;

/**
 * The README's sample post-processor (a registry user's class): it adds "summary", the quote's
 * name and price in one line.
 */
public class QuoteSummary implements DataPostProcessor {

	public Object execute(Result result, DataControllerRequest request) {
		Param name = result.findParam("name");
		Param price = result.findParam("price");
		if (name != null && price != null) {
			result.setParam(new Param("summary", name.getValue() + " at " + price.getValue(), "string"));
		}
		return result;
	}
}
