/*
 * One ad template choice read from JSON. id starts as "7" from the instance initializer, and other
 * fields start at zero or false.
 */
package com.evreNix.data;

import org.json.JSONObject;

public class AdTemplateInfo {
	public String id;
	public int weight = 0;
	public boolean fullClick = false;
	public int clickArea = 0;
	{
		id = "7";
	}
	
	public AdTemplateInfo(){}
	public AdTemplateInfo(JSONObject obj) {
		// key, weight and isFull share one try, so a failure on one skips the ones after it.
		// clickArea is read separately. A null object leaves all defaults in place.
		try{
			id = obj.getString("key");
			weight = obj.getInt("weight");
			fullClick = obj.getBoolean("isFull");
		}catch(Exception e){}
		try{
			clickArea = obj.getInt("clickArea");
		}catch(Exception e){}
	}
}
