/*
 * Declares the calls a job supports: setup from a config string, running, and teardown.
 */
package com.solvavo.middleware.common;

public interface KonyJob {

    public void execute();

    public void init(String config);

    public void destroy();
}
