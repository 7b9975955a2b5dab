package com.fentafen.gua.networking.idp;

import com.fentafen.gua.networking.pusl.json.PUSLResponse;

/**
 * The reply of an IDP account call, in the same form as a PUSL reply: status and errors.
 */
public class IDPResponse extends PUSLResponse {
}
