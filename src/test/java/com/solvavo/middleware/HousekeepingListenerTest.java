/*
 * Tests middleware work done outside a client request: the job listener's cleanup of old upload
 * files, the registry's add, update and delete of application files with backups, the data
 * controller run from map-built requests and during reloads, application copies, and the app cache
 * under concurrent writes. Three tests start a child JVM through child, which runs this class's
 * main with a job name as args[0] and extra system properties. main chooses the job by that name
 * and reports the result only through its exit code, which child requires to be 0.
 */
package com.solvavo.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.common.JobServletContextListener;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.common.XSSUtility;
import com.solvavo.middleware.controller.DataController;
import com.solvavo.middleware.controller.DataControllerRequestFactory;
import com.solvavo.middleware.registry.IKonyAppRegistryWrite;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.registry.impl.KonyApplicationRegistry;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.Dataset;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.owasp.validator.html.PolicyException;
import org.json.JSONObject;
import org.junit.Test;

/** The jobs without a request of their own: listeners, the registry's writes, the controller's API. */
public class HousekeepingListenerTest {

	@Test
	public void jobsXmlJobRunsAtStartup() throws Exception {
		MiddlewareServer.url();
		File old = new File(MiddlewareValidationListener.getFileUploadDir(), "house-old.txt");
		File fresh = new File(MiddlewareValidationListener.getFileUploadDir(), "house-fresh.txt");
		// The old file is backdated by two days while the fresh one keeps the current time; after
		// the listener starts and stops, only the old one may be gone, and fresh.delete returns
		// true only if the fresh file still existed.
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
		// A one-service application whose service id is the argument, calling
		// example.GreetingService with the request's name; the update passes the same descriptor
		// under a new service id.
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
			// The add makes hello callable; the update replaces it with hi and leaves one backup;
			// the delete makes hi unknown (opstatus 10101), removes housetest.xml and leaves a
			// second backup.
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
			// Removes the application file and any housetest backups; backup.delete succeeds only
			// if no other file remains in that directory.
			new File(dir, "housetest.xml").delete();
			for (File copy : backup.listFiles()) {
				if (copy.getName().startsWith("housetest")) copy.delete();
			}
			backup.delete();
		}
	}

	/** A map-built greet request, run by the controller itself. */
	private static void assertGreets(DataController controller) throws Exception {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("appID", "sample");
		request.put("serviceID", "greet");
		request.put("channel", "sms");
		request.put("name", "Ada");
		// The controller's result is read from the chunkedresults_json attribute as a JSON string.
		Object json = controller.processDataRequest(DataControllerRequestFactory.newInstance(request)).getAttribute("chunkedresults_json");
		assertEquals("Hello, Ada", new JSONObject((String) json).getString("greeting"));
	}

	@Test
	public void mapRequestRunsThroughReloadedController() throws Exception {
		MiddlewareServer.url();
		DataController controller = DataController.InstanceManager.getInstance();
		// The request must succeed on the freshly reloaded configuration.
		controller.reloadConfig();
		assertGreets(controller);
	}

	@Test
	public void requestsRunWhileTheControllerReloads() throws Exception {
		MiddlewareServer.url();
		final DataController controller = DataController.InstanceManager.getInstance();
		Thread reloader = new Thread(() -> {
			for (int i = 0; i < 20; i++) {
				try {
					controller.reloadConfig();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		reloader.start();
		try {
			// do-while makes at least one request run even if the reloader has already finished;
			// every request made during the 20 reloads must still greet.
			do {
				assertGreets(controller);
			} while (reloader.isAlive());
		} finally {
			reloader.join();
		}
	}

	@Test
	public void copiesOfALoadedApplicationKeepEveryAttribute() throws Exception {
		// The escaped &gt; in the criteria attribute is turned into > by XML parsing, as the check
		// on the copy shows.
		Application app = KonyApplicationRegistry.loadApplication("housetest", new ByteArrayInputStream(("<application id=\"housetest\" name=\"House test\" "
				+ "vendor=\"Solvavo\" version=\"2.1\" platform-version=\"5.0\" lastupdated=\"2024-05-06\" lastupdatedby=\"ada\" ipaddress=\"10.0.0.7\">"
				+ "<app-config/><services><service id=\"quote\" type=\"xml\"><service-config/><service-input/><service-output>"
				+ "<dataset id=\"tradelist\" src=\"/quote/trades\" criteria=\"qty&gt;0\"><param name=\"qty\" datatype=\"number\" src=\"trade/@qty\"/></dataset>"
				+ "</service-output></service></services></application>").getBytes("UTF-8")));
		// Every check reads from the copy rather than the loaded application, so each attribute
		// must be carried over by getCopy.
		Application copy = app.getCopy();
		assertEquals(Arrays.asList("Solvavo", "2.1", "5.0", "2024-05-06", "ada", "10.0.0.7"), Arrays.asList(copy.getVendor(), copy.getVersion(),
				copy.getPlatformVersion(), copy.getLastUpdated(), copy.getLastUpdatedBy(), copy.getLastUpdatedIPAddress()));
		Dataset dataset = copy.getServices().getService().get(0).getServiceOutput().getDatasets().get(0);
		assertEquals("/quote/trades", dataset.getSource());
		assertEquals("qty>0", dataset.getCriteria());
	}

	@Test
	public void appCacheKeepsItsEntriesWhileOthersAreAdded() throws Exception {
		final KonyAppCache cache = KonyAppCache.getInstance();
		final Application app = new Application();
		cache.put("house-kept", app);
		// The writer adds 200000 other keys while the test thread keeps reading the kept key; any
		// null read counts as a miss.
		Thread writer = new Thread(() -> {
			for (int i = 0; i < 200000; i++) {
				cache.put("house-" + i, app);
			}
		});
		int misses = 0;
		writer.start();
		try {
			while (writer.isAlive()) {
				if (cache.get("house-kept") == null) misses++;
			}
		} finally {
			writer.join();
			// Removes every key this test added, leaving the shared singleton cache without them.
			for (int i = 0; i < 200000; i++) {
				cache.remove("house-" + i);
			}
			cache.remove("house-kept");
		}
		assertEquals(0, misses);
	}

	// Jobs that need a JVM of their own: a middleware home without the XSS policy, a default charset
	// other than UTF-8, and shutdown, which closes the connectors' shared HTTP client for good.

	/** Runs main with the job and the JVM options; it must end with 0. */
	private static void child(String job, String... options) throws Exception {
		// Uses the same java binary and classpath as the test JVM; the options go before the class
		// name so they act as JVM options, and the job becomes args[0].
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(options));
		command.addAll(Arrays.asList(HousekeepingListenerTest.class.getName(), job));
		Process child = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Output, with stderr merged in, is read to the end before waiting, so the child cannot
		// block on a full pipe; it becomes the failure message if the exit code is not 0.
		String output = IOUtils.toString(child.getInputStream(), "UTF-8");
		assertTrue(child.waitFor(60, TimeUnit.SECONDS));
		assertEquals(output, 0, child.exitValue());
	}

	@Test
	public void xssUtilityWithoutItsPolicyRefusesToClean() throws Exception {
		// A new, empty temporary directory serves as the child's middleware home and is deleted
		// afterwards.
		File home = Files.createTempDirectory("house-home").toFile();
		try {
			child("xss", "-Dmiddleware.home=" + home);
		} finally {
			FileUtils.deleteDirectory(home);
		}
	}

	@Test
	public void registryWritesUtf8OnAnyDefaultCharset() throws Exception {
		// The child's default charset is ISO-8859-1 while it shares this JVM's middleware home.
		child("registry", "-Dfile.encoding=ISO-8859-1", "-Dmiddleware.home=" + System.getProperty("middleware.home"));
	}

	@Test
	public void shutdownRunsEveryListenerToItsEnd() throws Exception {
		child("shutdown", "-Dmiddleware.home=" + System.getProperty("middleware.home"));
	}

	public static void main(String[] args) throws Exception {
		if (args[0].equals("xss")) {
			try {
				// cleanupText must throw PolicyException; if it returns instead, the cleaned text
				// is printed and the exit code is 1.
				System.out.println("cleaned without a policy: " + XSSUtility.cleanupText("<script>alert(1)</script>"));
				System.exit(1);
			} catch (PolicyException e) {
				System.exit(0);
			}
		}
		if (args[0].equals("registry")) {
			File file = new File(MiddlewareValidationListener.getMIDDLEWARE_HOME(), "middleware/middleware-bootconfig/appregistry/housecharset.xml");
			String written;
			try {
				// The name contains ë; read back as UTF-8 it matches only if the registry wrote
				// UTF-8 rather than the ISO-8859-1 default.
				KonyApplicationRegistry.getInstance().addApplication("housecharset", new ByteArrayInputStream(
						"<application id=\"housecharset\" name=\"Zoë's app\"><app-config/><services/></application>".getBytes("UTF-8")));
				written = FileUtils.readFileToString(file, "UTF-8");
			} finally {
				file.delete();
			}
			System.out.println(written);
			System.exit(written.contains("Zoë's app") ? 0 : 1);
		}
		// Any job name other than xss or registry reaches this shutdown path.
		try {
			MiddlewareServer.url();
			// Any Throwable from startup or stop is printed and turned into exit code 1, so the
			// parent sees the stack trace in its failure message.
			MiddlewareServer.stop();
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}
}
