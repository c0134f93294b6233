/*
 * Checked error raised when template text cannot be split into tokens.
 */
package com.aldetec.toolkit.interpolate;

public class TokenizationException extends Exception
{
	public TokenizationException(String message)
	{
		super(message);
	}
}
