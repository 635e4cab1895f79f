/*
 * Parses status replies with a custom Gson deserializer. Because it is attached by the
 * @JsonAdapter annotation, every Result Gson reads goes through Deserializer.
 */
package com.ralsarex.mobile72.gs.data.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * Status reply. The server names the message "desc" or "description"; a field the reply leaves
 * out gets the other one's value.
 */
@JsonAdapter(Result.Deserializer.class)
public class Result {
	public int result;
	public String desc;
	public String description;

	static class Deserializer implements JsonDeserializer<Result> {
		@Override
		public Result deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			JsonObject o = json.getAsJsonObject();
			Result r = new Result();
			JsonElement e = o.get("result");
			// A missing or null result leaves 0.
			if (e != null && !e.isJsonNull()) {
				r.result = e.getAsInt();
			}
			r.desc = string(o, "desc");
			r.description = string(o, "description");
			// When both are present, each keeps its own value. With only description, desc copies
			// it, so {"description":"ok"} gives desc "ok". With neither, both stay null.
			if (r.desc == null) {
				r.desc = r.description;
			} else if (r.description == null) {
				r.description = r.desc;
			}
			return r;
		}

		private static String string(JsonObject o, String key) {
			JsonElement e = o.get(key);
			// getAsString throws on an object or array value.
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}
	}
}
