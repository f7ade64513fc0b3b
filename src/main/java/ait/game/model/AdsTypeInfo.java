/*
 * Keeps which ad type to show on each of four screens, read from a JSON object keyed by screen
 * name, and returns it by that name.
 */
package ait.game.model;

import ait.game.Utilities;

import java.util.HashMap;

import org.json.JSONObject;

public class AdsTypeInfo {
	public static final String TYPE_AIT = "AIT";
	public static final String TYPE_ADMOB = "ADMOB";
	boolean isAdsTurnOn;
	private String TAG = getClass().toString();
	public static String PAUSE = "PAUSE", MAIN = "MAIN", DEFAULT = "DEFAULT",
			SETTING = "SETTING";
	private HashMap<String, String> sTypeAds = new HashMap<String, String>();

	public void parseInfo(JSONObject info) {
		Utilities.log("parse Ad iNfo " + info);
		String keyType = "type";
		// Keys are read in the order PAUSE, MAIN, DEFAULT, SETTING. A missing key or field stops
		// parsing there, so earlier screens take their new types and later screens keep their old
		// value or stay null.
		try {
			JSONObject child = info.getJSONObject(PAUSE);
			String type = child.getString(keyType);
			sTypeAds.put(PAUSE, type);
			type = info.getJSONObject(MAIN).getString(keyType);
			sTypeAds.put(MAIN, type);
			type = info.getJSONObject(DEFAULT).getString(keyType);
			sTypeAds.put(DEFAULT, type);
			type = info.getJSONObject(SETTING).getString(keyType);
			sTypeAds.put(SETTING, type);
		} catch (Exception e) {
			Utilities.log("error at " + TAG);
		}
	}

	public String getTypeAds(String nameScreen) {
		return sTypeAds.get(nameScreen);
	}
}
