/*
 * Parses one "token:status" string into the token, a masked display form and an active flag. For
 * example, "1234-5678-9012-3456:Active" gives the token "1234-5678-9012-3456", the display
 * "XXXX-XXXX-XXXX-3456" and active true.
 */
package com.fentafen.gua.cardproofing.data;

import com.fentafen.gua.util.GuaUtil;

public class CardToken {
	private String cardToken = null;
	private String displayableCardToken = null;

	private boolean isCardActive = false;

	public CardToken(String currentToken) {
		// Any failure is swallowed. With null input or no colon, all three fields keep their
		// defaults (null, null, false). With no hyphen, substring(-1) throws after cardToken is
		// set, so the display form stays null.
		try {
			String[] splitted = currentToken.split(":");

			GuaUtil.debug("CardToken", "splitted[0] : " + splitted[0]);
			GuaUtil.debug("CardToken", "splitted[1] : " + splitted[1]);

			cardToken = splitted[0];

			displayableCardToken = "XXXX-XXXX-XXXX"
					+ cardToken.substring(cardToken.lastIndexOf("-"));

			// Matches case-insensitively; any other status, such as "Inactive", gives false.
			isCardActive = splitted[1].equalsIgnoreCase("Active");

			GuaUtil.debug("CardToken", "this.cardToken : " + cardToken);
			GuaUtil.debug("CardToken", "this.displayableCardToken : "
					+ displayableCardToken);
			GuaUtil.debug("CardToken", "this.isCardActive : " + isCardActive);

		} catch (Exception e) {

		}
	}

	public String getCardToken() {
		return cardToken;
	}

	public void setCardToken(String cardToken) {
		this.cardToken = cardToken;
	}

	public String getDisplayableCardToken() {
		return displayableCardToken;
	}

	public void setDisplayableCardToken(String displayableCardToken) {
		this.displayableCardToken = displayableCardToken;
	}

	public boolean isCardActive() {
		return isCardActive;
	}

	public void setCardActive(boolean isCardActive) {
		this.isCardActive = isCardActive;
	}

	@Override
	public String toString() {
		return "CardToken [cardToken=" + cardToken + ", displayableCardToken="
				+ displayableCardToken + ", isCardActive=" + isCardActive + "]";
	}

}
