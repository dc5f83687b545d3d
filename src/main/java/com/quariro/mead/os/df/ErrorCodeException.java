/*
 * Checked exception that can carry an integer error code. Only the formatting constructor sets the
 * code, so the other constructors leave getErrCode returning 0.
 */
package com.quariro.mead.os.df;

public class ErrorCodeException extends Exception {

	private int errCode;
	
	public ErrorCodeException()
	{
		super();
	}
	
	public ErrorCodeException(String msg)
	{
		super(msg);
	}
	
	public ErrorCodeException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
	
	public ErrorCodeException(Throwable cause)
	{
		super(cause);
	}
	
	public ErrorCodeException(int errCode, String format, Object ...args) 
	{
		// The message is built with String.format, so a format that does not match the arguments
		// throws before the code is stored.
		super(String.format(format, args));
		this.errCode = errCode;
	}
	
	public int getErrCode()
	{
		return errCode;
	}
	
}
