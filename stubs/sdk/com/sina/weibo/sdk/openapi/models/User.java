// Stand-in for the Sina Weibo SDK's User model: a user parsed from the JSON of UsersAPI.show.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String id;
	public String screen_name;
	public String name;

	/** Null when the text is not a JSON user. */
	public static User parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			User u = new User();
			u.id = o.optString("idstr", o.optString("id", ""));
			u.screen_name = o.optString("screen_name", "");
			u.name = o.optString("name", "");
			return u;
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}
}
