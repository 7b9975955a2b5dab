/*
 * Wraps one cookie as a Cookie whose getters all delegate to it. At construction it also copies
 * every differently named cookie from the shared cookie store into otherCookies. That copy is
 * taken only once, so the object must be built after the store holds the cookies to keep, and
 * later changes to the store are not seen. getOtherCookies returns the list itself, so callers
 * share and can change it.
 */
package com.fentafen.gua.authentication.saml;

import com.fentafen.gua.networking.NetworkClientFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * The service provider's session: its _shibsession_ cookie, with the other cookies the client
 * held when the session was obtained.
 */
public class ShibbolethSession implements Cookie {

    private final Cookie cookie;
    private final List<Cookie> otherCookies = new ArrayList<Cookie>();

    public ShibbolethSession(Cookie cookie) {
        this.cookie = cookie;
        // Only names are compared, so a same-named cookie with another domain or path is also left
        // out; a null cookie makes getName throw here.
        for (Cookie aCookie : NetworkClientFactory.getStore().getCookies()) {
            if (!aCookie.getName().equals(cookie.getName())) {
                otherCookies.add(aCookie);
            }
        }
    }

    public List<Cookie> getOtherCookies() {
        return otherCookies;
    }

    public String getName() {
        return cookie.getName();
    }

    public String getValue() {
        return cookie.getValue();
    }

    public String getComment() {
        return cookie.getComment();
    }

    public String getCommentURL() {
        return cookie.getCommentURL();
    }

    public Date getExpiryDate() {
        return cookie.getExpiryDate();
    }

    public boolean isPersistent() {
        return cookie.isPersistent();
    }

    public String getDomain() {
        return cookie.getDomain();
    }

    public String getPath() {
        return cookie.getPath();
    }

    public int[] getPorts() {
        return cookie.getPorts();
    }

    public boolean isSecure() {
        return cookie.isSecure();
    }

    public int getVersion() {
        return cookie.getVersion();
    }

    public boolean isExpired(Date date) {
        return cookie.isExpired(date);
    }
}
