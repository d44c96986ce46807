// Stand-in for the Facebook SDK's com.facebook.Request: hands the request to the Graph server stand-in in this process.
package com.facebook;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

import standin.GraphServer;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this(session, graphPath, parameters, httpMethod, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/** Never throws: the server's errors and the client's failures come back as getError(). */
	public Response executeAndWait() {
		// a null or closed session sends no token
		String token = session != null && session.isOpened() ? session.getAccessToken() : null;
		Map<String, String> params = new HashMap<String, String>();
		for (String key : parameters.keySet()) params.put(key, parameters.getString(key));
		try {
			Object body = new JSONTokener(GraphServer.get().request(httpMethod.name(),
					graphPath.startsWith("/") ? graphPath.substring(1) : graphPath, params, token)).nextValue();
			if (!(body instanceof JSONObject)) return new Response(Response.wrap(new JSONObject().put("FACEBOOK_NON_JSON_RESULT", body)), null);
			JSONObject error = ((JSONObject) body).optJSONObject("error");
			if (error == null) return new Response(Response.wrap((JSONObject) body), null);
			// Facebook's SDK closes a session whose token the server refuses
			if (error.optInt("code") == 190 && session != null) session.closeAndClearTokenInformation();
			return new Response(null, new FacebookRequestError(400, error.optInt("code", -1), error.optInt("error_subcode", -1),
					error.optString("type", null), error.optString("message", null), new FacebookException(error.optString("message", null))));
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError(-1, -1, -1, null, e.toString(), new FacebookException(e)));
		}
	}

	@Override
	public String toString() {
		return "{Request: method: " + httpMethod + ", graphPath: " + graphPath + ", parameters: " + parameters + "}";
	}
}
