package com.gartatia.chain.common.http.parser;

import org.json.JSONObject;

public class ResponseCodeParser {

	public static int parseCode(JSONObject json) {
		// Always returns 0, whatever the JSON holds.
		return 0;
	}
}
