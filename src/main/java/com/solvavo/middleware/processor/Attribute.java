/*
 * Plain holder pairing a parameter name and type label with an untyped value.
 */
package com.solvavo.middleware.processor;

public class Attribute {

    public String name_ = null;
    public String type_ = null;
    public Object value_ = null;

    public Attribute (String name, String type, Object value) {
        name_ = name;
        type_ = type;
        value_ = value;
    }
}
