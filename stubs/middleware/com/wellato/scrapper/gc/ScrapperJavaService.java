/*
 * Stand-in for the outside scraping engine that ScraperConnector calls; not this project's code.
 * It fetches the page named by the service config's "url" ($name placeholders filled from the
 * inputs) and answers the page's <title> and its length, with the method id it was asked for and
 * opstatus 0; the fetch's time in milliseconds goes into the timing map (inputArray[2]) as
 * "serviceExecTime".
 */
package com.wellato.scrapper.gc;

import com.solvavo.middleware.common.JavaService;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class ScrapperJavaService implements JavaService {

	public Object invoke(String methodId, Object[] inputArray) throws Exception {
		Map<?, ?> config = (Map<?, ?>) inputArray[0];
		Map<?, ?> inputs = (Map<?, ?>) inputArray[1];
		String url = (String) config.get("url");
		for (Map.Entry<?, ?> input : inputs.entrySet()) {
			url = url.replace("$" + input.getKey(), String.valueOf(input.getValue()));
		}
		String page;
		long start = System.currentTimeMillis();
		InputStream in = new URL(url).openStream();
		try {
			page = IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
		((Map<String, String>) inputArray[2]).put("serviceExecTime", String.valueOf(System.currentTimeMillis() - start));
		Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(page);
		Result result = new Result();
		result.setParam(new Param("method", methodId, "string"));
		result.setParam(new Param("title", title.find() ? title.group(1).trim() : "", "string"));
		result.setParam(new Param("length", String.valueOf(page.length()), "int"));
		result.setParam(new Param("opstatus", "0", "int"));
		return result;
	}
}
