/*
 * Read side of the application registry, with a static helper that hands out the shared registry
 * instance.
 */
package com.solvavo.middleware.registry;

import com.solvavo.middleware.registry.impl.KonyApplicationRegistry;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.Service;

import java.util.Hashtable;

public interface IKonyAppRegistryRead  {
    
    /**
     * Returns the same singleton that the write interface's helper returns.
     */
    public static class InstanceManager {

        public static IKonyAppRegistryRead getInstance(){
            return KonyApplicationRegistry.getInstance();
        }
    }        

    public Hashtable getAllApplications() throws AppRegistryException;
    
    public Application getApplication (String appID) throws AppRegistryException;
    
    public Service getService (String appID, String serviceID) throws AppRegistryException;
}
