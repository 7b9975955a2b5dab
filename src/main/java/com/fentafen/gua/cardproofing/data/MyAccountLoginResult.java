package com.fentafen.gua.cardproofing.data;

import com.google.gson.Gson;
import com.fentafen.gua.util.GuaUtil;

import java.util.ArrayList;
import java.util.List;

public class MyAccountLoginResult {

	private String statusCode = null;
	private String statusMessage = null;
	private String fname = null;
	private String lname = null;
	private String ssn = null;
	private String dob = null;
	private String giid = null;
	private String userid = null;
	private String amcontactid = null;
	private String sessionId = null;
	private boolean idProofed = false;
	private String tokenids = null;
	
	List<CardToken> cardTokens = null;

	public MyAccountLoginResult() {
		statusCode = "";
		statusMessage = "";
		fname = "";
		lname = "";
		ssn = "";
		dob = "";
		giid = "";
		userid = "";
		amcontactid = "";
		sessionId = "";
		idProofed = false;
		tokenids = "";
		cardTokens = new ArrayList<CardToken>();
	}

	/**
	 * @return the statusCode
	 */
	public String getStatusCode() {
		return statusCode;
	}

	/**
	 * @return the statusMessage
	 */
	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * @return the fname
	 */
	public String getFname() {
		return fname;
	}

	/**
	 * @return the lname
	 */
	public String getLname() {
		return lname;
	}

	/**
	 * @return the ssn
	 */
	public String getSsn() {
		return ssn;
	}

	/**
	 * @return the dob
	 */
	public String getDob() {
		return dob;
	}

	/**
	 * @return the giid
	 */
	public String getGiid() {
		return giid;
	}

	/**
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @return the amcontactid
	 */
	public String getAmcontactid() {
		return amcontactid;
	}

	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @return the idProofed
	 */
	public boolean isIdProofed() {
		return idProofed;
	}

	/**
	 * @return the cardTokens
	 */
	public List<CardToken> getCardTokens() {
		return cardTokens;
	}

	/**
	 * A utility method to bundle the cardTokens collection as a JSON string
	 * 
	 * @return the JSON string, or an empty string if serialization fails
	 */
	public String getCardTokensAsJSONString() {
		String json = "";

		try {
			Gson gson = new Gson();
			json = gson.toJson(cardTokens);
		} catch (Exception e) {

		}

		return json;
	}

	/**
	 * A utility method to create a collection of CardToken objects based on the
	 * comma separated tokenids string
	 */
	public void parseTokens() {
		try {
			GuaUtil.debug("MyAccountLoginResult", "tokenids : " + tokenids);

			cardTokens = new ArrayList<CardToken>();

			String[] stringTokens = tokenids.split(",");

			for (String currentToken : stringTokens) {
				GuaUtil.debug("MyAccountLoginResult", "split : " + currentToken);

				CardToken cardToken = new CardToken(currentToken);
				cardTokens.add(cardToken);
			}

		} catch (Exception e) {

		}
	}

	@Override
	public String toString() {
		return "MyAccountLoginResult [statusCode=" + statusCode
				+ ", statusMessage=" + statusMessage + ", fname=" + fname
				+ ", lname=" + lname + ", ssn=" + ssn + ", dob=" + dob
				+ ", giid=" + giid + ", userid=" + userid + ", amcontactid="
				+ amcontactid + ", sessionId=" + sessionId + ", idProofed="
				+ idProofed + ", tokenids=" + tokenids + ", cardTokens="
				+ cardTokens + "]";
	}

}
