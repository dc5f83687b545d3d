package com.quariro.mead.os.df;

/**
 * The ad server could not be reached or gave no answer.
 */
public class NetworkException extends Exception {

	public NetworkException(String format, Object... args) {
		super(String.format(format, args));
	}
}
