/*
 * Builds a diagnostic-context string of key=value pairs for one request, reading the delimiter,
 * the excluded keys and the session and request names to log from MiddlewareValidationListener's
 * static getters. Pairs come in a fixed order: session id, chosen session attributes, chosen
 * headers or parameters, requestID, UA, referer, URL, TS. A fresh UUID is also stored on the
 * request as "requestID" so later code can read the same id. Each pair but TS ends with the
 * delimiter, so when TS is excluded the string ends with a delimiter.
 */
package com.solvavo.middleware.common;

import java.util.UUID;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Default implementation of the NDCBuilder which constructs the required NDC as per the values defined in MiddlewareValidationListener.   
 * 
 * @see MiddlewareValidationListener
 *
 */
public class AppNDCBuilder implements NDCBuilder {

    /**
     * Reconstructs the URL from the given request 
     * @param httpRequest
     * @return the request URL including the query string, if any
     */
    private String buildURL(HttpServletRequest httpRequest){
        String requestURL = httpRequest.getRequestURL().toString();
        String queryString = httpRequest.getQueryString();
        if( queryString != null){
            requestURL = requestURL + "?" + queryString;
        }
        return requestURL;        
    }    

    /**
     * Non-Javadoc
     * @see NDCBuilder
     */
    public String buildNDC(ServletRequest req) {
        StringBuffer sb = new StringBuffer();
        HttpServletRequest httpRequest = null;
        // A null request leaves the buffer empty, so an empty string is returned.
        if(req!=null )
            httpRequest = (HttpServletRequest)req;

        if(httpRequest != null){
            // getSession(false) never creates a session, so requests without one get no SESSIONID
            // or session-attribute pairs.
            HttpSession httpSession = httpRequest.getSession(false);                        

            // The id is stored on the request even when "requestID" is in the do-not-log list;
            // only its logging is skipped.
            String reqId = UUID.randomUUID().toString();
            req.setAttribute("requestID", reqId);
            if(httpSession!=null){
                if(!MiddlewareValidationListener.getDoNotLogList().contains("SESSIONID")){
                sb.append("SESSIONID").append("=").append(httpSession.getId()).append(MiddlewareValidationListener.getNDCdelimiter());                
                }
                if(MiddlewareValidationListener.getLogSpecificParamSession() != null && MiddlewareValidationListener.getLogSpecificParamSession().length > 0)    {

                    for(String param:MiddlewareValidationListener.getLogSpecificParamSession()){
                        // Blank names and attributes absent from the session are skipped, not
                        // logged as empty.
                        if(param!=null &&  param.trim().length() != 0 && httpSession.getAttribute(param)!=null){
                            sb.append(param).append("=").append(httpSession.getAttribute(param)).append(MiddlewareValidationListener.getNDCdelimiter());                            
                        }
                    }

                }
            }
            if(httpRequest != null && MiddlewareValidationListener.getLogSpecificParamRequest() != null && MiddlewareValidationListener.getLogSpecificParamRequest().length > 0) {

                for(String param:MiddlewareValidationListener.getLogSpecificParamRequest()){
                    if(param!=null &&  param.trim().length() != 0){
                        // A header wins over a request parameter of the same name; if both are
                        // absent the pair is left out. With name "lang", no such header and
                        // ?lang=en, this adds "lang=en".
                        String value = httpRequest.getHeader(param);
                        if(value!=null){
                            sb.append(param).append("=").append(value).append(MiddlewareValidationListener.getNDCdelimiter());                            
                        }else{
                            value = httpRequest.getParameter(param);
                            if(value!=null){
                                sb.append(param).append("=").append(value).append(MiddlewareValidationListener.getNDCdelimiter());                            
                            }
                        }
                    }
                }
            }

            if(!MiddlewareValidationListener.getDoNotLogList().contains("requestID")){
                sb.append("requestID").append("=").append(reqId).append(MiddlewareValidationListener.getNDCdelimiter());
            }
            if(!MiddlewareValidationListener.getDoNotLogList().contains("UA")){                
                String userAgent = httpRequest.getHeader("user-agent");
                // A missing header is logged as NA, so the key is always present when not
                // excluded.
                if(userAgent==null)
                    userAgent = "NA";
                sb.append("UA").append("=").append(userAgent).append(MiddlewareValidationListener.getNDCdelimiter());
            }
            if(!MiddlewareValidationListener.getDoNotLogList().contains("referer")){
                String referer = httpRequest.getHeader("referer");
                if(referer==null)
                    referer = "NA";
                sb.append("referer").append("=").append(referer).append(MiddlewareValidationListener.getNDCdelimiter());
            }
            if(!MiddlewareValidationListener.getDoNotLogList().contains("URL")){
                String url = buildURL(httpRequest);
                if(url==null)
                    url = "";
                sb.append("URL").append("=").append(url).append(MiddlewareValidationListener.getNDCdelimiter());
            }
            if(!MiddlewareValidationListener.getDoNotLogList().contains("TS")){
                // TS carries no trailing delimiter, so it closes the string.
                sb.append("TS").append("=").append(System.currentTimeMillis());
            }
        }
        String ndc = sb.toString();
        sb.delete(0,  sb.length());
        return ndc;
    }

}
