/*
 * Two int fields that default to 0, so a fresh cell has number 0 and state 0 until its setters
 * run.
 */
package com.torvero.shiping.bean;

/**
 * One cell of the answer card: the question number and its state (0 white, 1 blue, 2 red).
 */
public class DatikaData {
	private int id;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
