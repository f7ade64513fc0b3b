/*
 * Static helpers for the game: debug-only logging, a connectivity check that can also probe a URL,
 * a form POST through Apache HttpClient, and AES encryption of short strings. encryptValue and
 * decryptValue both build their Cipher through the private cipher method from a device id and a
 * key. A value therefore round-trips only when both calls get the same pair. The one shared state
 * is a single Random used by randInRange.
 */
package ait.game;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.iharder.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Utilities {

	private static final Random RANDOM = new Random();

	public static void log(String msg) {
		if (ConstantsKf.IS_DEBUG) {
			Log.d("gamedev", msg);
		}
	}

	/**
	 * Online when a network is connected and the URL answers.
	 */
	public static boolean androidNetworkStatus(Context context, String url) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no networks, so the result is offline rather
		// than an exception.
		NetworkInfo[] infos = cm != null ? cm.getAllNetworkInfo() : null;
		boolean connected = false;
		if (infos != null) {
			for (NetworkInfo info : infos) {
				// OR-ing over every network means one connected interface is enough.
				connected |= info.getState() == NetworkInfo.State.CONNECTED;
			}
		}
		// When offline, this returns false at once. When there is no URL to probe, being connected
		// is the whole answer, which is how Start.ready calls it with null.
		if (!connected || url == null || url.equals("")) {
			return connected;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(30000);
			// The connection is opened but nothing is read, so the 3.5 s connect timeout bounds
			// the wait. Any IOException, a timeout included, counts as offline.
			conn.setConnectTimeout(3500);
			conn.connect();
			conn.disconnect();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Posts the key/value pairs as a form and returns the body. With isReturn the body is also
	 * handed to activity.getResultPost.
	 */
	public static String doPost(String url, dino activity, boolean isReturn, String... keyValues)
			throws ClientProtocolException, IOException {
		// Arguments are read as key, value, key, value. Three strings, for example, would leave
		// the last key without a value.
		if (keyValues.length % 2 != 0) {
			throw new IllegalArgumentException("Length of the array must be even");
		}
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (int i = 0; i < keyValues.length; i += 2) {
			nvps.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
		}
		HttpPost request = new HttpPost(url);
		request.setEntity(new UrlEncodedFormEntity(nvps));
		DefaultHttpClient client = new DefaultHttpClient();
		HttpEntity entity = client.execute(request).getEntity();
		// The body is read before the connection manager is shut down, because the entity streams
		// over that connection.
		String body = entity != null ? EntityUtils.toString(entity) : null;
		client.getConnectionManager().shutdown();
		if (isReturn) {
			activity.getResultPost(body);
		}
		return body;
	}

	/**
	 * Deterministic, so that an encrypted key finds its stored value again.
	 */
	public static String encryptValue(String value, String deviceId, String key) {
		try {
			return Base64.encodeBytes(cipher(Cipher.ENCRYPT_MODE, deviceId, key)
					.doFinal(value.getBytes("UTF-8")));
		} catch (Exception e) {
			log("encryptValue error: " + e);
			// Failure yields the empty string and is logged only when debugging is on.
			return "";
		}
	}

	/**
	 * Gives "" for a value that does not decrypt under this device id and key.
	 */
	public static String decryptValue(String deviceId, String key, String value) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, deviceId, key)
					.doFinal(Base64.decode(value)), "UTF-8");
		} catch (Exception e) {
			// Any exception, such as bad Base64, a padding error under another key, or empty
			// input, gives the empty string.
			return "";
		}
	}

	private static Cipher cipher(int mode, String deviceId, String key) throws Exception {
		// SHA-256 of "deviceId:key" gives 32 bytes and only the first 16 become the AES-128 key.
		// For example, deviceId "device" and key "key" hash the text device:key.
		byte[] secret = MessageDigest.getInstance("SHA-256").digest(
				(deviceId + ":" + key).getBytes("UTF-8"));
		// ECB takes no IV, which is what makes a given value, device id and key always give the
		// same ciphertext.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(secret, 0, 16, "AES"));
		return cipher;
	}

	/**
	 * An int from min to max, both included.
	 */
	public static int randInRange(int max, int min) {
		// max comes first. randInRange(6, 1) calls nextInt(6), which gives 0..5, then adds 1,
		// giving 1..6. If max is below min the bound is not positive and nextInt throws.
		return min + RANDOM.nextInt(max - min + 1);
	}
}
