/*
 * Base of the server answers: a success flag and a message, which subclasses extend with a results
 * field.
 */
package com.solnelix.android.entity;

import java.io.Serializable;

public class Result implements Serializable {

	/**
	 * Defaults to false, so an answer whose flag is never set reads as a failure.
	 */
	private boolean success = false;

	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "Result [success=" + success + ", message=" + message + "]";
	}
}
