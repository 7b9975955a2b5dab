package com.solvavo.middleware.registry.impl;

import com.solvavo.middleware.registry.vo.Application;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide cache of applications, keyed by app directory name and also by SMS code. Every
 * method locks the one instance, so readers and writers on different threads see whole entries.
 */
public class KonyAppCache {
	private final static KonyAppCache instance = new KonyAppCache();
	private final static HashMap<String,Application> appCache = new HashMap<String,Application>();
	private final static HashMap<String,Object> appConfigCache = new HashMap<String,Object>();
	private KonyAppCache(){
		
	}
	
	
	public static KonyAppCache getInstance(){
		return instance;
	}
	
	/**
	 * Config is stored only for an id whose application is already cached.
	 */
	public synchronized void addAppConfig(String appID, Object appConfigObj){
		if(appCache.containsKey(appID)){
			appConfigCache.put(appID, appConfigObj);
		}
	}
	
	public synchronized Application get(String appNameDir){
		return appCache.get(appNameDir);
	}
	
	/**
	 * Returns a copy; an application cached under both name and code appears once.
	 */
	public synchronized Set getAllApps(){
		return new HashSet<Application>(appCache.values());
	}
	
	public synchronized Object getAppConfig(String appID){
		return appConfigCache.get(appID);
	}
	
	public synchronized void put(String appNameDir,Application appObj){
		appCache.put(appNameDir, appObj);
	}
	
	public synchronized void put(String appNameDir,Application appObj,long milliseconds){
		appCache.put(appNameDir, appObj);
	}
	
	/**
	 * Clears the key from both the application and config maps.
	 */
	public synchronized boolean remove(String appNameDir){
		appCache.remove(appNameDir);
		appConfigCache.remove(appNameDir);
		return appCache.containsKey(appNameDir);
	}

}
