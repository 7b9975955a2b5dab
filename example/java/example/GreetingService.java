package example;

import com.solvavo.middleware.common.JavaService;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;

import java.util.Map;

/**
 * The README's sample Java service (a registry user's class): it answers
 * "Hello, NAME" for the request's input "name".
 */
public class GreetingService implements JavaService {

	public Object invoke(String methodId, Object[] inputArray) throws Exception {
		Map<?, ?> inputs = (Map<?, ?>) inputArray[1];
		Result result = new Result();
		result.setParam(new Param("greeting", "Hello, " + inputs.get("name"), "string"));
		result.setParam(new Param("opstatus", "0", "int"));
		return result;
	}
}
