/*
 * Holds a Facebook user's id, name and gender, read from a GraphObject, and keeps the property
 * names used both to request them and to read them back in the nested Fields class.
 */
package cmsp.fbphotos.common.fb.model;

import com.facebook.model.GraphObject;

public class fbSimpleUserInfo 
{
	public String	id;
	public String	name;
	public String	gender;
	
	/******************************************************************************************************/
	
	public static class Fields
	{
		/**
		 * Gives "id,name,gender". It works even though it is declared above the three names,
		 * because they are compile-time String constants and get inlined.
		 */
		public static final String allFields	= Fields.id
												+ "," + Fields.name
												+ "," + Fields.gender;
		
		protected static final String	id	= "id";
		protected static final String	name	= "name";
		protected static final String	gender	= "gender";
		
		final fbSimpleUserInfo info;
		
		public Fields(fbSimpleUserInfo info)
		{
			this.info = info;
		}
	}
	
	/******************************************************************************************************/
	
	public fbSimpleUserInfo(GraphObject item)
	{
		this.id 	= (String)item.getProperty(Fields.id);
		this.name 	= (String)item.getProperty(Fields.name);
		this.gender	= (String)item.getProperty(Fields.gender);
		
		// A missing gender property falls back to "male", so gender is never null after
		// construction.
		if ( this.gender == null )	this.gender = "male";
	}
}
