/*
 * Holds the base URI for PUSL calls and leaves to subclasses the id and key that PUSLCommand
 * passes to the Encoder.
 */
package com.fentafen.gua.networking.pusl;

public abstract class PUSLConfiguration {

    private String uri;

    protected PUSLConfiguration(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public abstract String getPUSLId();

    public abstract String getPUSLKey();
}
