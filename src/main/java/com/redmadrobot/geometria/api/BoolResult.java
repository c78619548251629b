/*
 * Response wrapper whose single boolean is read from the JSON key "data"; an absent key leaves it
 * false.
 */
package com.redmadrobot.geometria.api;

import org.codehaus.jackson.annotate.JsonProperty;

public class BoolResult {
	
	@JsonProperty("data")
	private boolean data;

	public boolean isData() {
		return data;
	}

	@Override
	public String toString() {
		return "{BoolResult :[data:" + data + "]}";
	}
}
