package com.ralsarex.mobile72.gs.data.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * Status reply. The server names the message either "desc" or "description"; both fields get it.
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
			if (e != null && !e.isJsonNull()) {
				r.result = e.getAsInt();
			}
			e = o.has("desc") ? o.get("desc") : o.get("description");
			if (e != null && !e.isJsonNull()) {
				r.desc = e.getAsString();
			}
			r.description = r.desc;
			return r;
		}
	}
}
