/*
 * Version record parsed from a JSON object. Each of the six keys is optional: a missing key falls
 * back to 0, "cmsp.fbphotos" or an empty string instead of throwing. mustSkip tests a version code
 * against the skip list text.
 */
package cmsp.fbphotos.common;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo{
	public int versionCode;
	public String versionName;
	public String packageName;
	public String skipVersions;
	public String versionMessage_tw;
	public String versionMessage_en;
	/**
	 * A present key whose value cannot be read as the expected type still throws JSONException
	 * from getInt or getString.
	 */
	public VersionInfo(JSONObject jObject) throws JSONException{
		if (jObject.has(Fields.versionCode)){
			versionCode = jObject.getInt(Fields.versionCode);
		}else{
			versionCode = 0;
		}
		if (jObject.has(Fields.versionName)){
			versionName = jObject.getString(Fields.versionName);
		}else{
			versionName = "";
		}

		if (jObject.has(Fields.packageName)){
			packageName = jObject.getString(Fields.packageName);
		}else{
			packageName = "cmsp.fbphotos";
		}		
		if (jObject.has(Fields.skipVersions)){
			skipVersions = jObject.getString(Fields.skipVersions);
		}else{
			skipVersions = "";
		}
		if (jObject.has(Fields.versionMessage_tw)){
			versionMessage_tw = jObject.getString(Fields.versionMessage_tw);
		}else{
			versionMessage_tw = "";
		}
		if (jObject.has(Fields.versionMessage_en)){
			versionMessage_en = jObject.getString(Fields.versionMessage_en);
		}else{
			versionMessage_en = "";
		}

	}		
	/**
	 * Key names used by the constructor; they are private but reachable from the enclosing class.
	 */
	public class Fields{
		private static final String versionCode = "versionCode";
		private static final String versionName = "versionName";
		private static final String packageName = "packageName";
		private static final String skipVersions = "skipVersions";
		private static final String versionMessage_tw = "versionMessage_tw";
		private static final String versionMessage_en = "versionMessage_en";

		public Fields() {
		}
	}
	/**
	 * A plain substring test with no splitting on separators, so any code that appears inside the
	 * list text matches, e.g. "12" within "12,15".
	 */
	public boolean mustSkip(String versionCode){
		return skipVersions.contains(versionCode);
	}
}
