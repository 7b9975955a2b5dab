/*
 * Keeps applications both as XML files on disk, through KonyRegistryDBManager, and in the
 * process-wide app cache keyed by directory name and by SMS code. Writes marshal the application
 * to XML, write or back up its file, then update the cache; getApplication tries the cache and
 * falls back to the file. Adds, updates and deletes are synchronized on the single instance, so
 * they run one at a time, while reads are not. Failed writes are logged and rethrown as
 * AppRegistryException with a numeric code.
 */
package com.solvavo.middleware.registry.impl;

import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.registry.IKonyAppRegistryRead;
import com.solvavo.middleware.registry.IKonyAppRegistryWrite;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

public class KonyApplicationRegistry implements IKonyAppRegistryRead,
		IKonyAppRegistryWrite {

	private final static KonyApplicationRegistry registry = new KonyApplicationRegistry();
	private final static Logger logger = Logger.getLogger(KonyApplicationRegistry.class);
	/**
	 * Read once at class load, so enabling debug logging later does not turn these messages on.
	 */
	private final static boolean isDebug = logger.isDebugEnabled();
	private KonyRegistryDBManager fileManager = null;

	private KonyApplicationRegistry() {
		fileManager = new KonyRegistryDBManager();
	}

	public synchronized static KonyApplicationRegistry getInstance() {
		return registry;
	}

	/**
	 * Static synchronized, so it locks the class rather than the instance; a StAX error is wrapped
	 * so callers handle only JAXBException.
	 */
	public synchronized static Application loadApplication(String appName,
			InputStream is) throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(new Class[] { Application.class });
		Unmarshaller unMarshaller = context.createUnmarshaller();
		// Parse without DTDs or external entities
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try {
			return (Application) unMarshaller.unmarshal(inputFactory.createXMLStreamReader(is));
		} catch (XMLStreamException e) {
			throw new JAXBException(e);
		}
	}

	/**
	 * Marshals first, so an object that cannot become XML leaves disk and cache untouched. The old
	 * file goes to backup, the new XML is written, then the object is cached under appNameDir and,
	 * if its SMS code is non-blank, under that code too: dir "bank" with code "BK" gives two keys
	 * for one object. Any failure, including the UTF-8 step, becomes 10504.
	 */
	public synchronized Application addApplication(String appNameDir,
			Application appObj) throws AppRegistryException {
		if(isDebug){
			logger.debug("Adding/Updating the application : "+appNameDir);
		}
		KonyAppCache appCache = KonyAppCache.getInstance();
		try {
			String appXML = getAppXML(appObj);
			fileManager.storeApplication(appNameDir,appXML.getBytes("UTF-8"));

			if (appObj != null) {
				appCache.put(appNameDir, appObj);

				String appCodeVal = appObj.getSmsCode();
				if (appCodeVal != null && appCodeVal.trim().length() != 0) {
					appCache.put(appCodeVal, appObj);
				}
			}
			return appObj;
		} catch (Exception e) {
			logger.error("Error MW10504: Error while adding the application "
					+ appNameDir, e);
			throw new AppRegistryException(
					"10504", "Error while adding the application.");
		}
	}

	/**
	 * Any parse failure becomes 10505; a null unmarshal result is returned without touching disk
	 * or cache.
	 */
	public synchronized Application addApplication(String appNameDir,
			InputStream is) throws AppRegistryException {
		Application appObj = null;
		try {
			appObj = loadApplication(appNameDir, is);
		} catch (Exception e) {
			logger.error(e);
			throw new AppRegistryException("10505",
					"Error while loading the application from the xml file stream");
		}
		return appObj != null ? addApplication(appNameDir, appObj) : appObj;
	}

	public void addService(String appNameDir, InputStream is)
			throws AppRegistryException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Only the appNameDir key is dropped, so an entry cached under the SMS code remains; the
	 * two-argument form clears both.
	 */
	public synchronized void deleteApplication(String appNameDir)
			throws AppRegistryException {
		if(isDebug) {
			logger.debug("Deleting the application : "+ appNameDir);
		}
		try {
			KonyAppCache appCache = KonyAppCache.getInstance();
			appCache.remove(appNameDir);
			fileManager.removeApplicationFromDB(appNameDir);
			return;
		} catch (Exception e) {

			logger.error("Error MW10503: Error while deleting the application "
					+ appNameDir, e);
			throw new AppRegistryException(
					"10503", "Error while deleting the application.");
		}
	}

	public synchronized void deleteApplication(String appNameDir, String appCode)
			throws AppRegistryException {
		if(isDebug) {
			logger.debug("Deleting the application : "+ appNameDir);
		}
		try {
			KonyAppCache appCache = KonyAppCache.getInstance();
			appCache.remove(appNameDir);
			if (appCode != null && appCode.trim().length() != 0) {
				appCache.remove(appCode);
			}
			fileManager.removeApplicationFromDB(appNameDir);
			return;
		} catch (Exception e) {
			logger.error("Error MW10503: Error while deleting the application "
					+ appNameDir, e);
			throw new AppRegistryException(
					"10503", "Error while deleting the application.");
		}
	}

	public void deleteService(String appNameDir, String serviceName)
			throws AppRegistryException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Reads every registry file on each call and returns an id-to-name map, bypassing the cache.
	 */
	public Hashtable getAllApplications() throws AppRegistryException {
		try {
			return fileManager.getAllApplicationsFromDB();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new AppRegistryException(
					"10505",
					"Error while loading all the applications from the app registry");
		}
	}

	public String getAppXML(Application appObj) throws JAXBException{
		JAXBContext context = JAXBContext.newInstance(new Class[]{Application.class});				
		Marshaller marshaller = context.createMarshaller();
		StringWriter sw = new StringWriter();
		marshaller.marshal(appObj, sw);
		return sw.toString();
	}

	/**
	 * On a cache miss the file is read from disk; a missing folder, missing file or parse error
	 * yields null, with the last two logged.
	 */
	public Application getApplication(String appNameDir)
			throws AppRegistryException {
		KonyAppCache appCache = KonyAppCache.getInstance();
		Application appObj = appCache.get(appNameDir);
		if (appObj == null) {
			if(isDebug){
				logger.debug("Since the application does not exist in cache hence looking up in filesystem. App ID : "+appNameDir);
			}
			try {
				appObj = fileManager.readApplicationFromDB(appNameDir);
				appCache.addAppConfig(appNameDir, appObj);
			} catch (JAXBException exJaxb) {
				logger.error("Error : ",exJaxb);
			} catch (FileNotFoundException exFileNotFound) {
				logger.error("Error : ",exFileNotFound);
			}
		}
		return appObj;
	}

	public Service getService(String appNameDir, String serviceNameDir)
			throws AppRegistryException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * The old file is backed up and the cache keys for appNameDir and the old appCode are dropped
	 * before the new XML is written; the object is then cached under appNameDir and its current
	 * SMS code, so a changed code leaves no old key. A failure after removal leaves only the
	 * backup copy and throws 10506.
	 */
	public synchronized Application updateApplication(String appNameDir,
			String appCode, Application appObj) throws AppRegistryException {
		if(isDebug){
			logger.debug("Updating the application : "+appNameDir);
		}
		KonyAppCache appCache = KonyAppCache.getInstance();
		try {
			fileManager.removeApplicationFromDB(appNameDir);
			appCache.remove(appNameDir);
			if (appCode != null && appCode.trim().length() != 0) {
				appCache.remove(appCode);
			}

			String appXML = getAppXML(appObj);
			//Now writing it to File 
			fileManager.storeApplication(appNameDir,appXML.getBytes("UTF-8"));
			if (appObj != null) {
				appCache.put(appNameDir, appObj);

				String appCodeVal = appObj.getSmsCode();
				if (appCodeVal != null && appCodeVal.trim().length() != 0) {
					appCache.put(appCodeVal, appObj);
				}
			}
			return appObj;
		} catch (Exception e) {

			logger.error("Error MW10506: Error while updating the application "
					+ appNameDir, e);
			throw new AppRegistryException(
					"10506", "Error while updating the application.");
		}
	}

	/**
	 * Like the stream form of addApplication, but the load failure is logged through
	 * MiddlewareUtils.maskTrace.
	 */
	public synchronized Application updateApplication(String appNameDir,
			String appCode, InputStream is) throws AppRegistryException {
		Application appObj = null;
		try {
			appObj = loadApplication(appNameDir, is);
		} catch (Exception e) {
		    MiddlewareUtils.maskTrace("Error MW10505: Error while loading the application "
					+ appNameDir, e);
			throw new AppRegistryException(
					"10505", "Error while loading the application from the xml file stream");
		}
		return appObj != null ? updateApplication(appNameDir, appCode, appObj)
				: appObj;
	}
}
