/*
 * Wraps a servlet response so that the request's "cacheid" attribute reaches the client either as
 * a query parameter added to every URL passed through encodeURL or encodeRedirectURL, or as a
 * cookie set by addCacheIdCookie. setRequest must be called before any other method, because each
 * of them reads the request field. The choice between parameter and cookie depends on the
 * listener's transport mode, on whether the request carries cookies, and on whether the request
 * itself sent a cacheid parameter.
 */
package com.solvavo.middleware.common;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Logger;

public class KHttpServletResponseWrapper extends HttpServletResponseWrapper {

    private static final Logger logger = Logger.getLogger(KHttpServletResponseWrapper.class);
    /**
     * Read only once, when the class loads, so a later change of log level does not affect logging
     * in the two encode methods, while the other methods check the level on each call.
     */
    private static final boolean IS_DEBUG = logger.isDebugEnabled();
    private HttpServletResponse response = null;
    /**
     * Null until setRequest runs, and the encode methods and addCacheIdCookie dereference it, so
     * calling them first throws a NullPointerException.
     */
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
        StringBuilder encodedUrl = new StringBuilder(redirectURL.substring(0, fragmentIndex));
        if (null != cacheId && isEncodeable()) {
            if (encodedUrl.indexOf("?") > 0) {
                // The parameter is "cacheid=" right after the "?" or an "&".
                int paramIndex = encodedUrl.indexOf("?cacheid=");
                if (paramIndex == -1) {
                    paramIndex = encodedUrl.indexOf("&cacheid=");
                }
                if (paramIndex != -1) {
                    // Skips the separator, the name and the "=" that follows it. The value ends at
                    // the next "&" or at the end of the URL.
                    int startIndex = paramIndex + "?cacheid=".length();
                    // A check of > 0 is enough here because any "&" found lies at or after
                    // startIndex, which is always past the start of the URL.
                    int endIndex = encodedUrl.indexOf("&", startIndex) > 0
                                   ? encodedUrl.indexOf("&", startIndex)
                                   : encodedUrl.length();
                    encodedUrl.replace(startIndex, endIndex, cacheId);
                } else {
                    encodedUrl.append("&").append("cacheid")
                              .append("=").append(cacheId);
                }
            } else {
                encodedUrl.append("?").append("cacheid")
                          .append("=").append(cacheId);
            }
        }
        return encodedUrl.append(redirectURL.substring(fragmentIndex)).toString();
    }

    private boolean isCookieSupported() {
        // Cookie transport is chosen when URL encoding is off for this request or when the client
        // did not send the id as a parameter; for example, mode EITHER with no cookies and
        // "?cacheid=abc" on the request gives false || false, so the result is false.
        boolean cacheIdParamAbsent = null == request.getParameter("cacheid");
        if (logger.isDebugEnabled()) {
            logger.debug("CacheID will be transfered as cookie: " +
                         (!isEncodeable() || cacheIdParamAbsent));

        }
        return !isEncodeable() || cacheIdParamAbsent;
    }

    private boolean isEncodeable() {

        boolean encodeable = true;
        // COOKIE_ONLY always turns encoding off, EITHER turns it off whenever the request carries
        // at least one cookie of any name, and any other mode leaves it on.
        switch (MiddlewareValidationListener.getCacheIdTransportMode()) {
        case COOKIE_ONLY:
            encodeable = false;
            break;

        case EITHER:
            Cookie cookies[] = request.getCookies();
            if (null != cookies && cookies.length != 0) {
                encodeable = false;
            }
            break;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("CacheId will be transfered as parameter: " + encodeable);
        }
        return encodeable;
    }

    void addCacheIdCookie() {
        String cacheid = (String) request.getAttribute("cacheid");
        // Headers can no longer be added once the response is committed, so the cookie is skipped
        // in that case, and also when no id attribute was set or the id travels as a parameter.
        if (!response.isCommitted() && null != cacheid && isCookieSupported()) {
            // Builds the Set-Cookie value by hand, for example "cacheid=abc; Path=/app; Secure;
            // HttpOnly", scoped to the context path, with Secure added only when the listener
            // enables it.
            StringBuilder cookieBuilder=new StringBuilder();
                cookieBuilder.append("cacheid");
                cookieBuilder.append("=");
                cookieBuilder.append(cacheid);
                cookieBuilder.append("; Path=").append(request.getContextPath());
                if(MiddlewareValidationListener.isCacheIdCookieSecure())
                	cookieBuilder.append("; Secure");
                cookieBuilder.append("; HttpOnly");   
                response.addHeader("Set-Cookie",cookieBuilder.toString());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.http.HttpServletResponseWrapper#encodeRedirectURL(java.lang.String)
     */
    @Override
    public String encodeRedirectURL(String redirectURL) {
        // The cache id is added first, so the wrapped response's own redirect encoding is applied
        // to a URL that already carries it.
        String encodedUrl =
            encodeCacheId(redirectURL, (String)request.getAttribute("cacheid"));
        if (IS_DEBUG) {
            logger.debug("Cached Encoded URL: " + encodedUrl);
        }
        return super.encodeRedirectURL(encodedUrl);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.http.HttpServletResponseWrapper#encodeURL(java.lang.String)
     */
    @Override
    public String encodeURL(String originalURL) {
        // Takes the same steps as encodeRedirectURL but delegates to the wrapped encodeURL.
        String encodedUrl =
            encodeCacheId(originalURL, (String)request.getAttribute("cacheid"));
        if (IS_DEBUG) {
            logger.debug("Cached Encoded URL: " + encodedUrl);
        }
        return super.encodeURL(encodedUrl);
    }

    void setRequest(HttpServletRequest request) {
        this.request = request;
        // Runs only after the field is assigned, because isCookieSupported reads it, and stores
        // the resulting cookie decision on the request as an attribute.
        this.request.setAttribute("isCookieSupported", isCookieSupported());

    }
}
