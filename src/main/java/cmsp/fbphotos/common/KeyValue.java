/*
 * A string key paired with any value, with the value read as text or as a long, and ordered by key
 * without regard to case.
 */
package cmsp.fbphotos.common;

public class KeyValue implements Comparable<KeyValue> {
    private String key;
    private Object value;
    
    public String getKey() {
    	return key;
    }
    
    public String getStringValue() {
    	if (value != null) {
    		return value.toString();
    	} else {
    		return "null";
    	}
    }
    
    /**
     * A null value gives 0; otherwise its text is parsed, so non-numeric text throws
     * NumberFormatException.
     */
    public long getLongValue() {
    	long result = 0;
    	if (value != null) {
    		result = Long.valueOf(value.toString()).longValue();
    	}
    	return result;
    }
    
    public KeyValue(String key, Object value) {
    	this.key = key;
    	this.value = value;
    }

	/**
	 * A null key on either side throws NullPointerException.
	 */
	public int compareTo(KeyValue another) {
		return this.getKey().compareToIgnoreCase(another.getKey());
	}
    
}
