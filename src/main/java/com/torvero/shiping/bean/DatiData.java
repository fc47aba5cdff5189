/*
 * A plain holder pairing an option's letter with its text. Both fields stay null until set.
 */
package com.torvero.shiping.bean;

/**
 * One option of a question: its letter (A, B, ...) and its text.
 */
public class DatiData {
	private String answer;
	private String desc;

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
