package com.solvavo.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.common.JobServletContextListener;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.controller.DataController;
import com.solvavo.middleware.controller.DataControllerRequestFactory;
import com.solvavo.middleware.registry.IKonyAppRegistryWrite;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Test;

/** The jobs without a request of their own: listeners, the registry's writes, the controller's API. */
public class HousekeepingListenerTest {

	@Test
	public void jobsXmlJobRunsAtStartup() throws Exception {
		MiddlewareServer.url();
		File old = new File(MiddlewareValidationListener.getFileUploadDir(), "house-old.txt");
		File fresh = new File(MiddlewareValidationListener.getFileUploadDir(), "house-fresh.txt");
		old.createNewFile();
		fresh.createNewFile();
		old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
		JobServletContextListener listener = new JobServletContextListener();
		listener.contextInitialized(null);
		listener.contextDestroyed(null);
		assertFalse(old.exists());
		assertTrue(fresh.delete());
	}

	private static InputStream app(String serviceID) {
		return new ByteArrayInputStream(("<application id=\"housetest\" name=\"House test\"><app-config/><services>"
				+ "<service id=\"" + serviceID + "\" type=\"java\"><service-config>"
				+ "<config-param name=\"className\" value=\"example.GreetingService\"/></service-config>"
				+ "<service-input><param name=\"name\" datatype=\"string\" src=\"request\"/></service-input>"
				+ "<service-output><param name=\"greeting\" datatype=\"string\"/></service-output>"
				+ "</service></services></application>").getBytes());
	}

	@Test
	public void registryWritesApplicationFilesKeepingBackups() throws Exception {
		String form = "appID=housetest&channel=wap&name=Ada&serviceID=";
		File dir = new File(MiddlewareValidationListener.getMIDDLEWARE_HOME(), "middleware/middleware-bootconfig/appregistry");
		File backup = new File(dir, "backup");
		IKonyAppRegistryWrite registry = IKonyAppRegistryWrite.InstanceManager.getInstance();
		try {
			registry.addApplication("housetest", app("hello"));
			assertEquals("Hello, Ada", new JSONObject(MiddlewareServer.post(form + "hello")).getString("greeting"));
			registry.updateApplication("housetest", null, app("hi"));
			assertEquals("Hello, Ada", new JSONObject(MiddlewareServer.post(form + "hi")).getString("greeting"));
			assertEquals(1, backup.list().length);
			registry.deleteApplication("housetest");
			assertEquals(10101, new JSONObject(MiddlewareServer.post(form + "hi")).getInt("opstatus"));
			assertFalse(new File(dir, "housetest.xml").exists());
			assertEquals(2, backup.list().length);
		} finally {
			new File(dir, "housetest.xml").delete();
			for (File copy : backup.listFiles()) {
				if (copy.getName().startsWith("housetest")) copy.delete();
			}
			backup.delete();
		}
	}

	@Test
	public void mapRequestRunsThroughReloadedController() throws Exception {
		MiddlewareServer.url();
		DataController controller = DataController.InstanceManager.getInstance();
		controller.reloadConfig();
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("appID", "sample");
		request.put("serviceID", "greet");
		request.put("channel", "sms");
		request.put("name", "Ada");
		Object json = controller.processDataRequest(DataControllerRequestFactory.newInstance(request)).getAttribute("chunkedresults_json");
		assertEquals("Hello, Ada", new JSONObject((String) json).getString("greeting"));
	}

	@Test
	public void shutdownRunsEveryListenerToItsEnd() throws Exception {
		// In a JVM of its own: shutdown closes the connectors' shared HTTP client for good.
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dmiddleware.home=" + System.getProperty("middleware.home"), getClass().getName()).redirectErrorStream(true).start();
		String output = IOUtils.toString(child.getInputStream(), "UTF-8");
		assertTrue(child.waitFor(60, TimeUnit.SECONDS));
		assertEquals(output, 0, child.exitValue());
	}

	public static void main(String[] args) {
		try {
			MiddlewareServer.url();
			MiddlewareServer.stop();
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}
}
