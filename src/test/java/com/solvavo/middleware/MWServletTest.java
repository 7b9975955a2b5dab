/*
 * Exercises the servlet end to end through the shared embedded server. The sample greet service
 * should answer opstatus 0 with its greeting, a GET should be refused, and a POST without a
 * channel should get opstatus 5001.
 */
package com.solvavo.middleware;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;

public class MWServletTest {

	@Test
	public void postRunsTheSampleJavaService() throws Exception {
		JSONObject reply = new JSONObject(MiddlewareServer.post("appID=sample&serviceID=greet&channel=wap&name=Ada"));
		assertEquals(0, reply.getInt("opstatus"));
		assertEquals("Hello, Ada", reply.getString("greeting"));
	}

	@Test
	public void refusesGetAndRequestsWithoutChannel() throws Exception {
		// The GET goes out only when read asks for the response code. read switches to the error
		// stream for statuses of 400 and up, so the refusal text is compared whatever the status.
		HttpURLConnection get = (HttpURLConnection) new URL(MiddlewareServer.url() + "?channel=wap").openConnection();
		assertEquals("HTTP GET is not supported.", MiddlewareServer.read(get));

		JSONObject reply = new JSONObject(MiddlewareServer.post("appID=sample&serviceID=greet&name=Ada"));
		assertEquals(5001, reply.getInt("opstatus"));
	}
}
