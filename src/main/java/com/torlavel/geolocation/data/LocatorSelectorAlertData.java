/*
 * Holds the title, message and two button texts of an alert, read by Gson from JSON whose keys
 * match the field names; a key that is absent leaves its field at its initial value.
 */
package com.torlavel.geolocation.data;

//Using Gson and parsing the JSON string to a reusable object.
public class LocatorSelectorAlertData {

	private String title = "";
	private String message = "";
	private String locatorSettingsText = "";
	private String cancelButtonText = "";

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getLocatorSettingsText() {
		return locatorSettingsText;
	}

	public String getCancelButtonText() {
		return cancelButtonText;
	}

	@Override
	public String toString() {
		return "NetworkSelectorAlertData [title=" + title + ", message="
				+ message + ", wifiSettingsText=" + locatorSettingsText
				+ ", cancelButtonText=" + cancelButtonText + "]";
	}
}
