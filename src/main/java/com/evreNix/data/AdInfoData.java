/*
 * An ad source's settings, filled from a JSON object and exposed through DataInterface. The
 * constructor stores adType first, then refreshValues may overwrite it from "type". Each key is
 * read in its own try, so a missing or mistyped key keeps the current value and refreshValues can
 * apply partial updates. toJsonObject writes most fields back under the same keys.
 */
package com.evreNix.data;

import org.json.JSONObject;

public class AdInfoData implements DataInterface{
	private String adType = "";
	private String adName = "";
	private String adId = "";
	private int weight = 0;
	private boolean available = true;
	private int interval = 0;
	private double ecpm = 0.0f;
	/**
	 * Stays -1 until a "price" key is read.
	 */
	private double mDynamicPrice = -1;
	private boolean cover = true;
	private int fill = 0;

	private String loader = "default";
	private String subloader = "default";
	public AdInfoData(String adType,JSONObject obj){
		this.adType = adType;
		refreshValues(obj);
	}

	public int getFill(){
		return fill;
	}

	public String getLoaderName(){
		return loader;
	}
	public String getAdType(){
		return adType;
	}

	public String getName(){
		return adName;
	}

	public String getAdId(){
		return adId;
	}

	public int getWeight(){
		return weight;
	}

	public boolean isAvailable(){
		return true;
	}

	public boolean shouldCover() {
		return cover;
	}

	public String getSubLoaderName(){
		return subloader;
	}

	@Override
	public double getPrice() {
		return ecpm;
	}

	@Override
	public double getDynamicPrice() {
		return mDynamicPrice;
	}

	/**
	 * A null object leaves every field unchanged. Note the key "Cover" starts with a capital
	 * letter, unlike the others.
	 */
	public void refreshValues(JSONObject obj){
		if(obj == null){
			return ;
		}
		try {
			adType = obj.getString("type");
		} catch (Exception e) {
		}
		try {
			adName = obj.getString("channel");
		} catch (Exception e) {
		}
		try {
			adId = obj.getString("adID");
		} catch (Exception e) {
		}
		try {
			weight = obj.getInt("weight");
		} catch (Exception e) {
		}
		try {
			interval = obj.getInt("interval");
		} catch (Exception e) {
		}
		try {
			ecpm = obj.getDouble("ecpm");
		} catch (Exception e) {
		}
		try {
			available = obj.getBoolean("valid");
		} catch (Exception e) {
		}
		try {
			loader = obj.getString("loader");
		} catch (Exception e) {
		}

		try {
			subloader = obj.getString("subloader");
		} catch (Exception e) {
		}

		try {
			fill = obj.getInt("fill");
		} catch (Exception e) {
		}
		try {
			cover = obj.getBoolean("Cover");
		} catch (Exception e) {
		}

		try {
			mDynamicPrice = obj.getDouble("price");
		} catch (Exception e) {
		}
	}

	/**
	 * "fill" and "Cover" are not written, so passing this output to refreshValues leaves those two
	 * fields as they were. If any put throws, for example on a NaN or infinite double, the method
	 * returns null instead of a partial object.
	 */
	public JSONObject toJsonObject(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", adType);
			obj.put("channel", adName);
			obj.put("adID", adId);
			obj.put("weight", weight);
			obj.put("interval", interval);
			obj.put("ecpm", ecpm);
			obj.put("valid", available);
			obj.put("loader", loader);
			obj.put("subloader", subloader);
			obj.put("price", mDynamicPrice);
		} catch (Exception e) {
			obj = null;
		}
		return obj;
	}

}
