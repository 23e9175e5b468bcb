// Stand-in for the Facebook SDK's GraphRequest: /me answers the asked fields (id, name) of the token's user, on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		final JSONObject me = new JSONObject();
		FacebookRequestError error = null;
		if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
			error = new FacebookRequestError("An active access token must be used to query information about the current user.");
		} else {
			// Only id and name are answered, and any other asked field is left out. The real Graph
			// API returns those fields.
			String fields = parameters.getString("fields", "id,name");
			try {
				for (String field : fields.split(",")) {
					if (field.equals("id"))
						me.put("id", accessToken.userId);
					else if (field.equals("name"))
						me.put("name", accessToken.userName);
				}
			} catch (JSONException e) {
				error = new FacebookRequestError(e.getMessage());
			}
		}
		final GraphResponse response = new GraphResponse(error);
		// No network call is made, unlike the real request.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(response.getError() == null ? me : null, response);
			}
		});
	}
}
