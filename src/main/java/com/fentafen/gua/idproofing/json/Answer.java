package com.fentafen.gua.idproofing.json;

import java.io.Serializable;

/**
 * Pairs a question ID with the option the user chose. It is Serializable, and the fixed
 * serialVersionUID keeps stored instances compatible as long as the fields stay the same.
 */
public class Answer implements Serializable {
	
	private static final long serialVersionUID = -5741346148304788262L;
	
	private int questionID, userChoice;

	public Answer(int questionID, int userChoice) {
		this.questionID = questionID;
		this.userChoice = userChoice;
	}
	
	public int getQuestionID() {
		return questionID;
	}
	public void setQuestionID(int questionID) {
		this.questionID = questionID;
	}
	public int getUserChoice() {
		return userChoice;
	}
	public void setUserChoice(int userChoice) {
		this.userChoice = userChoice;
	}
	
	

}
