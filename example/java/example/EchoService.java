package example;

import com.solvavo.middleware.common.JavaService;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;

import java.util.Map;

/**
 * A registry user's Java service that answers its inputs as outputs. The sample registry uses it
 * for sign-in (its output "user" goes to the session), whoami (its input "user" comes from the
 * session) and logout.
 */
public class EchoService implements JavaService {

	public Object invoke(String methodId, Object[] inputArray) throws Exception {
		Result result = new Result();
		for (Map.Entry<?, ?> input : ((Map<?, ?>) inputArray[1]).entrySet()) {
			if (input.getValue() != null) {
				result.setParam(new Param((String) input.getKey(), String.valueOf(input.getValue()), "string"));
			}
		}
		result.setParam(new Param("opstatus", "0", "int"));
		return result;
	}
}
