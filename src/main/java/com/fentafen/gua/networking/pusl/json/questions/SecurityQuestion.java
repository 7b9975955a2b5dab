/*
 * One entry of a security questions response: the question text and its id.
 */
package com.fentafen.gua.networking.pusl.json.questions;

public class SecurityQuestion {

    private String question;
    private int questionId;

    public String getQuestion() {
        return question;
    }

    public int getQuestionId() {
        return questionId;
    }
}
