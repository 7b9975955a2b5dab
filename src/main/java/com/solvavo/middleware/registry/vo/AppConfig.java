/*
 * Holds an application's configuration as a list of config-param entries, which JAXB reads and
 * writes through the getter, and makes deep copies by copying each entry in turn.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

/**
 * A generic model object that encapsulates the configuration
 * as configuration params.
 */
public class AppConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<ConfigParam> configparam = new ArrayList<ConfigParam>();

    @XmlElement(name="config-param")
    public ArrayList<ConfigParam> getConfigparam() {
        return configparam;
    }       
    
    /**
     * Builds a fresh list and fills it with each entry's own copy, so changes to the copy's list
     * or entries do not reach this object.
     */
    public AppConfig getCopy() {        
        AppConfig copy = new AppConfig();
        ArrayList<ConfigParam> params = new ArrayList<ConfigParam>();
        for (ConfigParam param : this.configparam) {
            params.add(param.getCopy());
        }
        copy.setConfigparam(params);
        return copy;
    }
    
    public void setConfigparam(ArrayList<ConfigParam> configparam) {
        this.configparam = configparam;
    }
    
}
