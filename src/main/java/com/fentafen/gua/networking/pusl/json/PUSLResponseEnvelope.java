/*
 * Contract that lets callers test a decoded PUSL reply for success and turn a failure into a
 * PUSLException.
 */
package com.fentafen.gua.networking.pusl.json;

import com.fentafen.gua.networking.pusl.PUSLException;

public interface PUSLResponseEnvelope {

    public boolean puslCallSucceeded();

    public PUSLException createExceptionForCallFailure();
}
