/*
 * Write side of the application registry: add, update and delete applications, given either as
 * objects or as XML streams. A static helper returns the shared registry instance, which also
 * implements the read side.
 */
package com.solvavo.middleware.registry;

import com.solvavo.middleware.registry.impl.KonyApplicationRegistry;
import com.solvavo.middleware.registry.vo.Application;

import java.io.InputStream;

public interface IKonyAppRegistryWrite {

    public static class InstanceManager {

        public static IKonyAppRegistryWrite getInstance(){
            return KonyApplicationRegistry.getInstance();
        }
    }    

    public Application addApplication (String appID, Application app) throws AppRegistryException;
    
    public Application addApplication (String appID, InputStream is) throws AppRegistryException;
    
    public void addService (String appID, InputStream is) throws AppRegistryException;
    
    public void deleteApplication (String appID) throws AppRegistryException;
    
    /**
     * appCode names the application's SMS code so its second cache key can be cleared too.
     */
    public void deleteApplication (String appID, String appCode) throws AppRegistryException;
    
    public void deleteService (String appID, String serviceID) throws AppRegistryException;
    
    /**
     * appCode is the code the application was registered under before this update.
     */
    public Application updateApplication (String appID, String appCode, Application app) throws AppRegistryException;
    
    public Application updateApplication (String appID, String appCode, InputStream is) throws AppRegistryException;
}
