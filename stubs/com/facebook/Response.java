// Stand-in for the Facebook SDK's com.facebook.Response.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	/** Null whenever getError() is not. */
	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + graphObject + ", error: " + error + "}";
	}

	static GraphObject wrap(final JSONObject json) {
		return new GraphObject() {
			public Object getProperty(String name) {
				return json.opt(name);
			}

			public JSONObject getInnerJSONObject() {
				return json;
			}

			@Override
			public String toString() {
				return "GraphObject" + json;
			}
		};
	}
}
