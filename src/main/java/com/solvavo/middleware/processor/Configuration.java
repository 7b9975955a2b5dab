package com.solvavo.middleware.processor;

import java.util.Iterator;

/**
 * Named processor parameters, each held as an Attribute with name, type and value.
 */
public interface Configuration {

    /** 
        Gets the value of the specified parameter. 
    */
    public Attribute getParameter (String name);
    
    /**
        Get the list of configured attributes 
    */
    public Iterator getParameterNames();
    
    /** 
        Set the value of the specified parameter. 
    */
    public void setParameter (String name, Attribute value);
}
