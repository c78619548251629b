/*
 * Wraps a boolean data flag; getData autoboxes it, so the result is never null.
 */
package com.redmadrobot.geometria.api;

public class ForgotResponse {
	boolean data;

	public Boolean getData() {
		return data;
	}
}
