/*
 * Stores each application as one XML file in a registry folder built from the middleware home and
 * the appregistry.dir property, and reads files back with JAXB. Each path is built from a name
 * plus .xml and checked with isInsideDir before it is read, written or moved. Before a file is
 * overwritten or removed it is renamed into a backup subfolder with a time suffix, so earlier
 * versions are kept.
 */
package com.solvavo.middleware.registry.impl;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

public class KonyRegistryDBManager {
	
	private static final String PATH_SEP = "/";
	public static final String XML_EXT = ".xml";
	
	private final static Logger logger = Logger.getLogger(KonyRegistryDBManager.class);
	private final static boolean isDebug = logger.isDebugEnabled();
	/**
	 * Resolved once at class load, so changes to the home or property need a restart.
	 */
	private final static String appRegistryDir = MiddlewareValidationListener.getMIDDLEWARE_HOME() +"/middleware/middleware-bootconfig/"+ ConfigUtility.getProperty("appregistry.dir");
	private final static String appRegistryDirBackup = appRegistryDir+"/backup";
	
	public KonyRegistryDBManager(){
	}
	
	private boolean isFileExists(File file){
		boolean isPresent = false;
		
		if(file!=null && file.exists() && file.isFile())
		{
			if(isDebug)logger.debug("Application File:"+file.getName());
			isPresent = true;
		}
		
		return isPresent;
	}
	
	private boolean isRegistryFolderExists(){
		boolean isPresent = false;
		
		if(isDebug)logger.debug("App Registry Folder:"+appRegistryDir);
		File registryDir = new File(appRegistryDir);		
		if(registryDir!=null && registryDir.exists() && registryDir.isDirectory())
		{
			isPresent = true;
		}
		
		return isPresent;
	}
	
	/**
	 * Compares canonical paths, so .. and links are resolved first: for base /a/reg,
	 * /a/reg/../x.xml becomes /a/x.xml and fails. The appended separator stops /a/reg2 matching
	 * /a/reg; an IOException counts as outside.
	 */
	private boolean isInsideDir(String baseDir, File fle){
		try {
			String basePath = new File(baseDir).getCanonicalPath() + File.separator;
			return fle.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			logger.error(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Takes a file name relative to the registry folder and returns null when the path is outside
	 * it, missing or not a regular file.
	 */
	private Application loadApplication(String fileName) throws FileNotFoundException,JAXBException{
		Application appObj = null;
		
		FileInputStream fis = null;
	
		try{
			File file  = new File(appRegistryDir + PATH_SEP + fileName);
			if(isInsideDir(appRegistryDir, file) && file.exists() && file.isFile()) {
				fis = new FileInputStream(file);
				JAXBContext context = JAXBContext.newInstance(new Class[]{Application.class});
				Unmarshaller unMarshaller = context.createUnmarshaller();
				appObj = (Application)unMarshaller.unmarshal(fis);
			}
		} finally {
			try{
				if( fis != null )
					fis.close();
			}
			catch (IOException e){
				logger.error(e.getMessage());
			}
		}		

		return appObj;
	}
	
	/**
	 * Skips files that do not exist. The backup name is the app name, current milliseconds and
	 * .xml, e.g. "bank" at 12345 ms gives backup/bank12345.xml. If the backup folder cannot be
	 * created the file stays.
	 */
	private void moveToBackupFolder(String appName, File appFile){
		if(isFileExists(appFile)) {
			File backupDir = new File(appRegistryDirBackup);
			boolean isAvailable = backupDir.exists();
			if(!isAvailable)
				isAvailable = backupDir.mkdirs();
	
			if(isAvailable) {
				String curTime = System.currentTimeMillis() + XML_EXT;
				File backupFle = new File(appRegistryDirBackup+PATH_SEP+appName+curTime);
				if(isInsideDir(appRegistryDirBackup, backupFle)) {
					appFile.renameTo(backupFle);
				} else {
					logger.error("Invalid backup file location for application:"+appName);
				}
			}
		}
	}
	
	/**
	 * Returns an empty map when the folder is missing; unparsable files are logged and skipped,
	 * and a repeated id keeps the last file listed.
	 */
	public Hashtable<String, String> getAllApplicationsFromDB(){
		Hashtable<String,String> appIDAppNameObjMap = new Hashtable<String,String>();
		
		if(isRegistryFolderExists()){
			XMLFilter xmlFilter = new XMLFilter();
			// File.list returns null on an I/O error, hence the check below.
			String[] fileList = new File(appRegistryDir).list(xmlFilter);
			
			if(fileList != null){
				for(int fileCount = 0; fileCount < fileList.length; fileCount++){
					try {
						Application appObj = loadApplication(fileList[fileCount]);
						if(appObj != null){
							appIDAppNameObjMap.put(appObj.getId(), appObj.getName());
							
							if(isDebug)logger.debug("Application ID:"+appObj.getId()+" Name:"+appObj.getName());
						}
					} catch (FileNotFoundException e) {
						logger.error(e.getMessage(),e);
					} catch (JAXBException e) {
						logger.error(e.getMessage(),e);
					}
				}
			}
			
		}
		
		return appIDAppNameObjMap;
	}
	
	/**
	 * Returns null, after logging, when the registry folder is missing.
	 */
	public Application readApplicationFromDB(String appName) throws FileNotFoundException, JAXBException{
		Application appObj = null;
		if(isRegistryFolderExists()){
			if(isDebug)logger.debug("Application File:"+appName+XML_EXT);
			appObj = loadApplication(appName+XML_EXT);			
		} else {
			logger.error("App registry folder doesn't exists:"+appRegistryDir);
		}
		
		return appObj;
		
	}
	
	/**
	 * An unsafe name is only logged, not thrown, so callers cannot tell it from a successful
	 * removal.
	 */
	public void removeApplicationFromDB(String appName) {
		String appFile = appRegistryDir +PATH_SEP+ appName + XML_EXT;
		if(isDebug)logger.debug("Application File:"+appFile);
		
		File appFle = new File(appFile);
		if(!isInsideDir(appRegistryDir, appFle)) {
			logger.error("Invalid application file location:"+appName);
			return;
		}
		moveToBackupFolder(appName,appFle);
	}
	
	/**
	 * Unlike removal, an unsafe path throws, so the caller's write fails; an existing file is
	 * backed up before being replaced.
	 */
	public void storeApplication(String appName, byte[] buff) throws FileNotFoundException, IOException {
		String appFile = appRegistryDir + PATH_SEP + appName + XML_EXT;
		
		if(isDebug)logger.debug("Application File:"+appFile);
		
		File newlyCreatedFle = new File(appFile);
		if(!isInsideDir(appRegistryDir, newlyCreatedFle)) {
			throw new FileNotFoundException("Invalid application file location:"+appName);
		}
		
		moveToBackupFolder(appName,newlyCreatedFle);
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(newlyCreatedFle);
			fos.write(buff);
			fos.flush();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e){
					logger.error(e.getMessage());
				}				
			}
		}
		
	}	
}
