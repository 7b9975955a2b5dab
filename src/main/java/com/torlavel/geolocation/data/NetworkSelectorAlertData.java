/*
 * Holds the texts of a three-button alert (title, message, Wi-Fi, mobile data and cancel), filled
 * by Gson from JSON whose keys match the field names. A main method parses a sample string twice,
 * once as a raw JsonObject and once into this class, and prints both results.
 */
package com.torlavel.geolocation.data;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

//Using Gson and parsing the JSON string to a reusable object.
public class NetworkSelectorAlertData {

	private String title = "";
	private String message = "";
	private String wifiSettingsText = "";
	private String mobileDataSettingsText = "";
	private String cancelButtonText = "";

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getWifiSettingsText() {
		return wifiSettingsText;
	}

	public String getMobileDataSettingsText() {
		return mobileDataSettingsText;
	}

	public String getCancelButtonText() {
		return cancelButtonText;
	}

	@Override
	public String toString() {
		return "NetworkSelectorAlertData [title=" + title + ", message="
				+ message + ", wifiSettingsText=" + wifiSettingsText
				+ ", mobileDataSettingsText=" + mobileDataSettingsText
				+ ", cancelButtonText=" + cancelButtonText + "]";
	}

	public static void main(String args[]) {
		String str = "{\"title\":\"Information\",\"message\":\"Testing the alert\",\"wifiSettingsText\":\"Wifi Settings\",\"mobileDataSettingsText\":\"Mobile Data Settings\",\"cancelButtonText\":\"Cancel\"}";
		JsonParser jp = new JsonParser();

		JsonObject jo = (JsonObject) jp.parse(str);
		System.out.println(jo);

		Gson gson = new Gson();

		// Gson builds the object through the implicit no-argument constructor, so the field
		// initialisers run, then overwrites each field whose key appears in str.
		NetworkSelectorAlertData networkSelectorAlertData = gson.fromJson(str,
				NetworkSelectorAlertData.class);
		System.out.println(networkSelectorAlertData);
	}
}
