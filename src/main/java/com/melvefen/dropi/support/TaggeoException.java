/*
 * Checked exception carrying a message; doRequest throws it when the URL is null.
 */
package com.melvefen.dropi.support;

public class TaggeoException extends Exception {
	private static final long serialVersionUID = -7376905989258976810L;

	public TaggeoException(String original) {
		super(original);
	}
}
