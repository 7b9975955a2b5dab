package example;

import com.solvavo.middleware.common.DataPreProcessor;
import com.solvavo.middleware.common.URLProvider;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Result;

import java.util.HashMap;

/**
 * The README's sample services call their backend through this class (a registry user's class).
 * Its address is the system property sample.backend, http://127.0.0.1:8000 when unset. As the
 * urlprovider of the xml and soap services it puts the address in front of their endpointUrl
 * path; as the preprocessor of the scraper service it hands it on as the input "backend".
 */
public class SampleBackend implements URLProvider, DataPreProcessor {

	private static String address() {
		return System.getProperty("sample.backend", "http://127.0.0.1:8000");
	}

	public String execute(String kPath, DataControllerRequest dcReq) {
		return address() + kPath;
	}

	public boolean execute(HashMap inputMap, DataControllerRequest request, Result result) {
		inputMap.put("backend", address());
		return true;
	}
}
