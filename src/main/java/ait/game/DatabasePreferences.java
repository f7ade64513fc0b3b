/*
 * Wraps the app's default SharedPreferences in a lazily created singleton that holds a Facebook id
 * and encrypted unlock flags. initialize must run before any getter or setter, because sharedPref
 * and editor stay null until then; FbRanking calls it in onCreate. Unlock entries store both key
 * and value through Utilities.encryptValue with the device id and a second key string, and lookups
 * re-encrypt the key the same way.
 */
package ait.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DatabasePreferences {
	
	public SharedPreferences sharedPref;
	public SharedPreferences.Editor editor;
	
	private static DatabasePreferences instance = null;
	String loginFb = "facebookId";
	
	public static DatabasePreferences getInstance() {
		if (instance == null) {
			instance = new DatabasePreferences();
		}
		
		return instance;
	}
	
	public void initialize(Context context) {
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sharedPref.edit();
		editor.commit();
	}
	
	public String getFbId () {
		// Returns an empty string when no id was stored.
		return sharedPref.getString(loginFb,"");
	}
	
	public void updateFbId(String Id) {
		editor.putString(loginFb, Id);
		editor.commit();
	}
	/**
	 * Stores the unlock state of an item, with key and value encrypted.
	 * @param key : key of the item
	 * @param value : state of item
	 */
	public void updateUnlockState(String key, String value, String deviceId, String key2Encrypt){
		String keyInDb = Utilities.encryptValue(key, deviceId, key2Encrypt);
		Utilities.log("keyindb " + keyInDb);
		
		String valueInDb = Utilities.encryptValue(value, deviceId, key2Encrypt);	

		Utilities.log("valueInDb " + valueInDb);
		editor.putString(keyInDb, valueInDb);
		editor.commit();		
	}
	
	public boolean getUnlockState(String key, String deviceId, String key2Encrypt){
		
		String keyInDb = Utilities.encryptValue(key, deviceId, key2Encrypt);
		// The lookup finds the entry only when encryptValue gives the same output for the same
		// inputs; a missing entry yields an empty string before decryption.
		String retval = sharedPref.getString(keyInDb, "");
		Utilities.log("value truoc khi decode  " + retval);
		retval = Utilities.decryptValue(deviceId, key2Encrypt, retval);
		Utilities.log("value sau khi decode  " + retval);
		boolean returnValue = false;
		// Only a decrypted value exactly equal to true unlocks; anything else gives false.
		if (retval.compareTo("true") == 0) {
			returnValue = true;
		}
		return returnValue;

	}
}
