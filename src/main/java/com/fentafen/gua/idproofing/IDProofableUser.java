package com.fentafen.gua.idproofing;

import com.fentafen.gua.idproofing.json.Answer;

import java.util.Date;
import java.util.List;

/**
 * A user to ID proof: the account credentials, the personal details and the answers to the
 * identity questions.
 */
public interface IDProofableUser {

	public String getUsername();

	public String getPassword();

	public String getFirstName();

	public String getLastName();

	public String getSsn();

	public Date getDob();

	public List<Answer> getAnswers();
}
