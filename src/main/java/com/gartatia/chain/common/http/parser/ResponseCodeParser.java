package com.gartatia.chain.common.http.parser;

import org.json.JSONObject;

public class ResponseCodeParser {

	public static int parseCode(JSONObject json) {
		// The envelope's "code"; 0 when it is missing.
		return json == null ? 0 : json.optInt("code");
	}
}
