// Stand-in for the Facebook SDK's com.facebook.model.GraphObject.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	/** The raw org.json value of the property, or null. */
	Object getProperty(String name);

	JSONObject getInnerJSONObject();
}
