package com.fentafen.gua.networking;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * loopj's response handler that also keeps the HTTP response (null when none arrived) before the
 * success or failure callback runs, for the handlers that read its status and headers.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    protected HttpResponse httpResponse;

    @Override
    public void sendResponseMessage(HttpResponse response) throws IOException {
        httpResponse = response;
        super.sendResponseMessage(response);
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }
}
