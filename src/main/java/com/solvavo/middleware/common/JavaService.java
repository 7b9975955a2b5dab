/*
 * Declares one call taking a method id and an argument array and returning an Object.
 */
package com.solvavo.middleware.common;

public interface JavaService
{
    public Object invoke(String methodId, Object[] inputArray) throws Exception;
}
