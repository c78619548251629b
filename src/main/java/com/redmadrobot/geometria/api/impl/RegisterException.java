/*
 * An ApiException subtype whose only state is the message passed to its constructor.
 */
package com.redmadrobot.geometria.api.impl;

import org.springframework.social.ApiException;

public class RegisterException extends ApiException {

	private static final long serialVersionUID = 1L;

	public RegisterException(String message) {
		super(message);
	}

}
