package com.solvavo.middleware.common;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Logger;

/**
 * Adds the cacheid to rewritten URLs or sends it as a cookie, depending on the transport mode and
 * the request. setRequest must run before any other call, because they all read the request.
 */
public class KHttpServletResponseWrapper extends HttpServletResponseWrapper {

    private static final Logger logger = Logger.getLogger(KHttpServletResponseWrapper.class);
    private static final boolean IS_DEBUG = logger.isDebugEnabled();
    private HttpServletResponse response = null;
    private HttpServletRequest request = null;

    public KHttpServletResponseWrapper(HttpServletResponse response) {
        super(response);
        this.response = response;
    }

    /**
     * Adds the cache id to the URL as a query parameter, replacing an existing value.
     *
     * @param redirectURL
     * @param cacheId
     * @return the URL carrying the cache id
     */
    private String encodeCacheId(String redirectURL, String cacheId) {
        // Example: "a?x=1&cacheid=old&y=2" with "new" gives "a?x=1&cacheid=new&y=2", and "a" gives
        // "a?cacheid=new". A fragment such as "#top" stays at the end. A null id or a non-encodeable
        // request returns the URL unchanged.
        int fragmentIndex = redirectURL.indexOf('#');
        if (fragmentIndex == -1) {
            fragmentIndex = redirectURL.length();
        }
        StringBuilder encidedUrl = new StringBuilder(redirectURL.substring(0, fragmentIndex));
        if (null != cacheId && isEncodeable()) {
            if (encidedUrl.indexOf("?") > 0) {
                // The parameter is "cacheid=" right after the "?" or an "&".
                int paramIndex = encidedUrl.indexOf("?cacheid=");
                if (paramIndex == -1) {
                    paramIndex = encidedUrl.indexOf("&cacheid=");
                }
                if (paramIndex != -1) {
                    // Skips the separator, the name and the "=" that follows it. The value ends at
                    // the next "&" or at the end of the URL.
                    int startIndex = paramIndex + "?cacheid=".length();
                    int endIndex = encidedUrl.indexOf("&", startIndex) > 0
                                   ? encidedUrl.indexOf("&", startIndex)
                                   : encidedUrl.length();
                    encidedUrl.replace(startIndex, endIndex, cacheId);
                } else {
                    encidedUrl.append("&").append("cacheid")
                              .append("=").append(cacheId);
                }
            } else {
                encidedUrl.append("?").append("cacheid")
                          .append("=").append(cacheId);
            }
        }
        return encidedUrl.append(redirectURL.substring(fragmentIndex)).toString();
    }

    private boolean isCookieSupported() {
        // True when the request has no cacheid parameter.
        boolean cacheIdRequestPresent = null == request.getParameter("cacheid");
        if (logger.isDebugEnabled()) {
            logger.debug("CacheID will be transfered as cookie: " +
                         (!isEncodeable() || cacheIdRequestPresent));

        }
        return !isEncodeable() || cacheIdRequestPresent;
    }

    private boolean isEncodeable() {

        boolean test = true;
        // COOKIE_ONLY never encodes, EITHER encodes only when the request carries no cookies, and
        // any other mode encodes.
        switch (MiddlewareValidationListener.getCacheIdTransportMode()) {
        case COOKIE_ONLY:
            test = false;
            break;

        case EITHER:
            Cookie cookies[] = request.getCookies();
            if (null != cookies && cookies.length != 0) {
                test = false;
            }
            break;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("CacheId will be transfered as parameter: " + test);
        }
        return test;
    }

    void addCacheIdCookie() {
        String cacheid = (String) request.getAttribute("cacheid");
        // Headers cannot be added once the response is committed. The Path is the context path, so
        // the cookie covers the whole application.
        if (!response.isCommitted() && null != cacheid && isCookieSupported()) {
            StringBuilder cookieBuilderr=new StringBuilder();
                cookieBuilderr.append("cacheid");
                cookieBuilderr.append("=");
                cookieBuilderr.append(cacheid);
                cookieBuilderr.append("; Path=").append(request.getContextPath());
                if(MiddlewareValidationListener.isCacheIdCookieSecure())
                	cookieBuilderr.append("; Secure");
                cookieBuilderr.append("; HttpOnly");   
                response.addHeader("Set-Cookie",cookieBuilderr.toString());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.http.HttpServletResponseWrapper#encodeRedirectURL(java.lang.String)
     */
    @Override
    public String encodeRedirectURL(String redirectURL) {
        String encidedUrl =
            encodeCacheId(redirectURL, (String)request.getAttribute("cacheid"));
        if (IS_DEBUG) {
            logger.debug("Cached Encoded URL: " + encidedUrl);
        }
        // The cacheid is added first, so the container's own URL encoding is applied to the
        // result.
        return super.encodeRedirectURL(encidedUrl);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.http.HttpServletResponseWrapper#encodeURL(java.lang.String)
     */
    @Override
    public String encodeURL(String originalURL) {
        String encidedUrl =
            encodeCacheId(originalURL, (String)request.getAttribute("cacheid"));
        if (IS_DEBUG) {
            logger.debug("Cached Encoded URL: " + encidedUrl);
        }
        return super.encodeURL(encidedUrl);
    }

    void setRequest(HttpServletRequest request) {
        this.request = request;
        // Stores the cookie decision on the request for later readers.
        this.request.setAttribute("isCookieSupported", isCookieSupported());

    }
}
