/*
 * Converts JSON text to nested Java maps and lists by walking Gson's tree with toValue, and
 * serializes maps back with one shared Gson instance.
 */
package meltavex.utils.sdk.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON to and from HashMap. Objects become HashMap, arrays ArrayList, numbers Integer, Long or
 * Double, booleans Boolean, and JSON null null.
 */
public class Hashon {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public HashMap<String, Object> fromJson(String json) {
		// The top level must be a JSON object; anything else throws.
		return toMap(JsonParser.parseString(json).getAsJsonObject());
	}

	public String fromHashMap(HashMap<String, Object> map) {
		return GSON.toJson(map);
	}

	private static HashMap<String, Object> toMap(JsonObject obj) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
			map.put(entry.getKey(), toValue(entry.getValue()));
		}
		return map;
	}

	private static Object toValue(JsonElement e) {
		if (e.isJsonObject()) {
			return toMap(e.getAsJsonObject());
		}
		if (e.isJsonArray()) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (JsonElement item : e.getAsJsonArray()) {
				list.add(toValue(item));
			}
			return list;
		}
		if (e.isJsonNull()) {
			return null;
		}
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean()) {
			return p.getAsBoolean();
		}
		if (p.isNumber()) {
			String text = p.getAsString();
			// Up to 18 digits always fit a long. E.g. 42 gives Integer 42 and 3000000000 gives
			// Long, while 1.5, 1e3 and 19-digit numbers give Double.
			if (text.matches("-?\\d{1,18}")) {
				long l = Long.parseLong(text);
				return l == (int) l ? (Object) (int) l : (Object) l;
			}
			return p.getAsDouble();
		}
		// Whatever is left here is a JSON string.
		return p.getAsString();
	}
}
