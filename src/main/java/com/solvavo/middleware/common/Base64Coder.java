/*
 * Converts between Base64 text and bytes through JAXB's DatatypeConverter; encode returns
 * characters, so callers build the String themselves.
 */
package com.solvavo.middleware.common;

import javax.xml.bind.DatatypeConverter;

/**
 * Base64 text to bytes and back.
 */
public class Base64Coder {

	public static byte[] decode(String text) {
		return DatatypeConverter.parseBase64Binary(text);
	}

	public static char[] encode(byte[] data) {
		return DatatypeConverter.printBase64Binary(data).toCharArray();
	}
}
