/*
 * Holds shared string constants: a provider key name and a customer login endpoint.
 */
package com.fentafen.gua.constants;

public class GuaConstant {
	public static final String PROVIDER_KEY = "com.fentafen.guaexample.provider_key";
	public static final String MYACCOUNT_LOGIN_URL = "https://myaccount.company.example/rest/customer/login";
}
