/*
 * Configuration that reads and writes parameters directly in a map of names to Attribute objects.
 */
package com.solvavo.middleware.processor.impl;

import com.solvavo.middleware.processor.Attribute;
import com.solvavo.middleware.processor.Configuration;

import java.util.HashMap;
import java.util.Iterator;

/*
    Configuration backed by a map of parameter names to attributes
*/
public class ConfigurationImpl implements Configuration {

    HashMap attrbs_ = new HashMap ();

    /**
     * The caller's map is kept, not copied, so later changes on either side are seen by both.
     */
    public ConfigurationImpl (HashMap attrbs) {
        attrbs_ = attrbs;
    }

    public Attribute getParameter(String name) {
        // Returns null for an unknown name; a stored value that is not an Attribute throws
        // ClassCastException.
        return (Attribute)attrbs_.get(name);
    }

    public Iterator getParameterNames () {
        return attrbs_.keySet().iterator();
    }

    public void setParameter (String name, Attribute attribute) {
        attrbs_.put (name, attribute);
    }
}
