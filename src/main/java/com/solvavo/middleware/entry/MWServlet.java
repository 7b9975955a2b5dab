package com.solvavo.middleware.entry;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.controller.DataController;
import com.solvavo.middleware.controller.impl.DataControllerImpl;
import com.solvavo.middleware.exceptions.ControllerInitializationException;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <p>
 * Entry servlet of the middleware. POST requests are handed to the data
 * controller and its result is written back to the client.
 * 
 */

public class MWServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(MWServlet.class);
	private static final boolean isDebug = logger.isDebugEnabled();
	/**
	 * Static, so the controller is set up once per class, not once per servlet instance.
	 */
	private static DataController dc;
	// Default character encoding to be used by servlet
	public static final String DEFAULT_CHARACTER_ENCODING = "utf-8";

	/*
	 * Default Constructor
	 */
	public MWServlet() {
		super();
	}

	/*
	 * This function is automatically called by the Servlet container at the time
	 * of servlet destruction. Nothing is done here.
	 * 
	 * @return void This function does not return anything
	 */
	public void destroy() {
	}

	/*
	 * Implements HTTP Get method
	 * 
	 * @param HttpServletRequest, HttpServletResponse This function does not
	 * return anything
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// Sent with the container's default status, not an error status. Any failure here is
			// only logged.
			response.getWriter().write(
			"HTTP GET is not supported.");
			response.getWriter().flush();
		} catch(Throwable t){
			logger.error("caught throwable at top level",t);
		}
	}

	/*
	 * This function is called by the servlet when request is received, which
	 * further calls the processHttpRequest function of the DataController to
	 * process the request
	 * 
	 * @param HttpServletRequest,HttpServletResponse
	 * 
	 * @return void This function does not return anything
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException {
		PrintWriter out = null;
		try {
			if (isDebug) {
				logger.debug("\n IN MWServlet Method POST ------- \n");
				logger.debug("In Post - Length "
					+ req.getContentLength());
			}
			String encoding = req.getCharacterEncoding();
			if (isDebug) {
				logger.debug("Request character encoding :" + encoding);
			}
			// When the request names no charset, the reply is encoded as UTF-8.
			if (encoding == null) {
				encoding = DEFAULT_CHARACTER_ENCODING;
			}
			if (isDebug) {
				logger.debug("Setting the response encoding to :" + encoding);
			}
			// Set before getWriter so the writer encodes with the same charset used for the byte
			// count below.
			resp.setCharacterEncoding(encoding);
			String result;
			try {
				result = DataControllerImpl.processHttpRequest(req, null);
			} catch (ControllerInitializationException ce) {
				// The cause's error code is not passed on, so the client sees only a generic
				// failure.
				throw new ServletException("Generic error has occurred");
			}
			// Content-Length must count encoded bytes, not characters: "é" is one char but two
			// bytes in UTF-8. An unknown charset name throws UnsupportedEncodingException, which
			// is an IOException, so nothing is written.
			byte[] resultBytes = result.getBytes(encoding);
			int contentLength = resultBytes.length;
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.setContentLength(contentLength);
			resp.setHeader("Content-Length", "" + contentLength);
			resp.setContentType("text/plain");
			resp.setHeader("Cache-Control",
					"no-store, no-cache, must-revalidate");
			resp.setHeader("Pragma", "no-cache");

			// Write the result to the response
			out = resp.getWriter();
			out.write(result);
			out.flush();
		} catch (IOException ex) {
			// When trace masking is on, the error goes through maskTrace instead of the plain
			// logger.
			if (MiddlewareValidationListener.isMaskTrace()) {
				MiddlewareUtils.maskTrace("IO Exception encountered",ex);
			} else {
				logger.error("IO Exception encountered",ex);
			}
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/*
	 * This function is called at the servlet initialization time by the servlet
	 * container to initialize the data controller from the controller
	 * definition file
	 * 
	 * @param ServletConfig
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Skipped when an earlier servlet instance has already initialized the controller.
		if (dc == null) {
			dc = DataController.InstanceManager.getInstance();
			try {
				String controllerFileName = ConfigUtility
						.getProperty(DataController.CONTROLLER_DEFFILE_PROPERTY);
				// If the property lookup returns null, string concatenation makes the path end in
				// "null".
				String controllerFilePath = MiddlewareValidationListener
						.getMIDDLEWARE_HOME()
						+ "/middleware/middleware-bootconfig/"
						+ controllerFileName;
				dc.init(controllerFilePath);

			} catch (ControllerInitializationException ce) {
				MiddlewareUtils
						.maskTrace("\n IN MWServlet - Controller Initialization Exception. Error code: "
								+ ce.getErrorCode() + "\n",ce);
				// A failed init keeps the servlet out of service, and the next init tries again. The
				// cause appears only in the masked trace.
				dc = null;
				throw new ServletException();
			}
		}
	}
}
