/*
 * Fetches a list of suggested apps from a server, keeps it in parallel lists, and shows it as a
 * fullscreen grid dialog that marks each app as new until the user taps it. getSuggestApp checks
 * connectivity, posts fixed form fields and parses the JSON reply into listAppDetails plus name,
 * icon URL and new-flag lists kept at the same indices. addDialog later reads isOnline and those
 * lists, so it should run only after the fetch has finished. When isRunOnUIThread is true the
 * fetch runs on a new thread and UI work is posted back with runOnUiThread; when false both run on
 * the calling thread. Tap state persists in the activity's private SharedPreferences under APP_ID_
 * plus the app id.
 */
package ait.com.suggest;

import ait.game.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.fedorvlasov.lazylist.LazyAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetSuggestApp {
	String url = "http://apps.example/suggest_app/suggest_app.php";
	String URL_PING = "http://google.com";
	String TAG = this.getClass().toString();
	/**
	 * Holds each parsed app; its indices match arrListName, arrListURL and arrListNewAppOrNot, and
	 * grid positions index into it.
	 */
	ArrayList<AppDetail> listAppDetails = new ArrayList<AppDetail>();
	String KEY_APPID = "APP_ID_";
	/**
	 * Set only after the connectivity check passes, before the POST; addDialog shows no grid while
	 * it is false.
	 */
	private boolean isOnline = false;
	private boolean isRunOnUIThread = false;
	private ArrayList<String> arrListName = new ArrayList<String>();
	private ArrayList<String> arrListURL = new ArrayList<String>();
	/**
	 * Per-app flag, NEW or NOT_NEW, read from preferences; updateLatestDb rebuilds it after a tap
	 * or after the dialog closes.
	 */
	private ArrayList<String> arrListNewAppOrNot = new ArrayList<String>();
	public static final String NEW = "NEW";
	public static final String NOT_NEW = "NOT_NEW";
	GridView gridView = null;
	private Activity mContext;
	SharedPreferences prefs;
	Editor editor;
	private OnGetAppListener listener;

	public GetSuggestApp(Activity context, boolean isRunOnUIThread) {
		mContext = context;

		this.isRunOnUIThread = isRunOnUIThread;
		// getPreferences is private to this activity class, so the same app id keeps separate
		// flags under different activities.
		prefs = mContext.getPreferences(Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.commit();
	}

	/**
	 * Returns at once when isRunOnUIThread is true, since the work runs on a new thread; otherwise
	 * the caller blocks through the network check and the POST.
	 */
	public void getSuggestApp() {
		if (isRunOnUIThread) {
			new Thread(new Runnable() {
				public void run() {
					getSuggestAppAction();
				}
			}).start();
		} else {
			getSuggestAppAction();
		}
	}

	private void getSuggestAppAction() {
		String retVal = null;
		Log
				.e(TAG,
						"bat dau vao get suggest");

		// The reachability check also opens a GET to the same URL, so the server must answer that
		// before the POST is sent.
		if (androidNetworkStatus(url)) {
			Log.e("TAG", "co vao mang duoc");
			isOnline = true;
			try {
				retVal = doPost(url, "store", "store",
						"bundle_id", "123", "app_version",
						"1", "user_uuid", "2",
						"code_version", "2");
			} catch (Exception e2) {
				Log.e(TAG, "error exception getSuggestApp" + e2);
			}
		} else {
			Log.e("TAG", "khong vao mang duoc");
		}

		if (retVal != null) {
			Log.e(TAG, "retval " + retVal);
			// Removes every occurrence of this marker from the reply so the rest can be parsed as
			// a JSON object.
			if (retVal.contains("hihi")) {
				retVal = retVal.replace("hihi", "");
			}
			try {
				JSONObject obj = new JSONObject(retVal);
				JSONArray listApp = obj.getJSONArray("list_app");
				int size = listApp.length();
				// Each entry needs all six string fields; a missing one throws, which ends the
				// loop and keeps the earlier entries. The four list adds come after all reads, so
				// the lists stay aligned. Calling this again appends to the same lists.
				for (int i = 0; i < size; i++) {
					JSONObject child = listApp.getJSONObject(i);
					AppDetail appDetails = new AppDetail();
					appDetails.setIcon_small(child.getString("icon_small"));
					appDetails.setIcon_medium(child
							.getString("icon_small_installed"));
					appDetails.setName(child.getString("name"));
					appDetails.setLink_itunes(child.getString("link_itunes"));
					appDetails.setLink_google_play(child
							.getString("link_google_play"));
					appDetails.setApp_id(child.getString("app_id"));
					if (child.has("package_name")) {
						appDetails
								.setPackage_name(child.getString("package_name"));
					} else {
						appDetails.setPackage_name("");
					}

					listAppDetails.add(appDetails);

					arrListName.add(appDetails.getName());
					// The grid shows the installed-variant icon, which is stored in icon_medium.
					arrListURL.add(appDetails.getIcon_medium());
					arrListNewAppOrNot.add(getDbInfo(appDetails.getApp_id()));

				}
			} catch (Exception e2) {
				Log.e(TAG, "error exception parse Json" + e2);
			}
		}

	}

	/**
	 * When offline, a toast appears only in threaded mode; in inline mode this returns silently.
	 */
	public void addDialog() {
		if (!isOnline) {
			if (isRunOnUIThread) {
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mContext,
								"Can not connect to Internet. Please try again.",
								Toast.LENGTH_LONG).show();

					}
				});
			}
			return;
		}

		if (isRunOnUIThread) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					addDialogAction();
				}
			});
		} else {
			addDialogAction();
		}
	}

	private void addDialogAction() {
		final Dialog alert = new Dialog(mContext,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		LayoutInflater inflater = mContext.getLayoutInflater();
		View myView = inflater.inflate(R.layout.more_app, null);

		gridView = myView.findViewById(R.id.list);

		// The adapter gets array copies, so later list changes reach it only through notifyView.
		final LazyAdapter adapter = new LazyAdapter(mContext, array2String(arrListURL),
				array2String(arrListName), array2String(arrListNewAppOrNot));

		gridView.setAdapter(adapter);

		alert.setContentView(myView);
		alert.show();

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e(TAG, "grid view" + position);
				// Marks the tapped app NOT_NEW, then rebuilds all flags so its badge clears; with
				// three untapped apps, tapping position 1 gives NEW, NOT_NEW, NEW.
				updateDb(listAppDetails.get(position).getApp_id());
				updateLatestDb();

				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adapter.notifyView(array2String(arrListNewAppOrNot));
					}
				});

				AppDetail appDetail = listAppDetails.get(position);
				String packageName = appDetail.getPackage_name();
				// An empty package name, set when the reply lacks package_name, sends the user to
				// the store web link instead.
				if (packageName.equals("")) {
					goToWebUrl(appDetail.getLink_google_play());
				} else {
					goToAnotherApp(packageName);
				}

			}
		});

		Button back = myView.findViewById(R.id.btnBack);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
				// Refreshes the flags after closing, so a reopened dialog uses the current state.
				updateLatestDb();
			}
		});

		alert.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// swallow the back key so the dialog is closed only via its button
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}
		});
	}

	protected void updateLatestDb() {
		// Builds a new list object instead of updating entries, re-reading each app's flag from
		// preferences in listAppDetails order.
		arrListNewAppOrNot.clear();
		arrListNewAppOrNot = null;
		arrListNewAppOrNot = new ArrayList<String>();
		for (int i = 0; i < listAppDetails.size(); i++) {
			String infoUnlock = getDbInfo(listAppDetails.get(i).getApp_id());
			arrListNewAppOrNot.add(infoUnlock);
		}
	}

	/**
	 * Checks only that an active network exists and is connected; no request is made.
	 */
	protected boolean isOnline(Context context, String strUrl) {
		boolean retVal = false;
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			retVal = true;
		}

		return retVal;

	}

	protected String doPost(String url, String... key_value)
			throws ClientProtocolException, IOException {
		// Arguments are key, value pairs: ("a","1","b","2") becomes the form fields a=1 and b=2,
		// while an odd count throws before any request.
		if (key_value.length % 2 != 0) {
			throw new IllegalArgumentException("Length of the array must be even");
		}
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost request = new HttpPost(url);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		for (int i = 0; i < key_value.length / 2; i++) {
			nvps.add(new BasicNameValuePair(key_value[i * 2], key_value[i * 2 + 1]));
		}
		request.setEntity(new UrlEncodedFormEntity(nvps));

		HttpResponse response = httpclient.execute(request);
		HttpEntity entity = response.getEntity();

		String s = null;
		// Returns null when the response has no body.
		if (entity != null) {
			InputStream instream = entity.getContent();
			s = convertStreamToString(instream);
			instream.close();

		}
		// Shutting down the connection manager frees this client's connections; each call builds a
		// new client.
		httpclient.getConnectionManager().shutdown();
		return s;
	}

	protected String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			// readLine drops line terminators, so a multi-line reply is joined without separators.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			// A read failure returns null, which getSuggestAppAction treats like no reply.
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	private String[] array2String(ArrayList<String> input) {
		return input.toArray(new String[input.size()]);
	}

	private void goToAnotherApp(String appId) {
		PackageManager pm = mContext.getPackageManager();

		// Returns null when the package has no launchable activity, and then the store page is
		// opened instead.
		Intent intent = pm.getLaunchIntentForPackage(appId);

		if (intent == null) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appId)));
		} else {

			mContext.startActivity(intent);
		}
	}

	private void goToWebUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));

		mContext.startActivity(i);
	}

	private void updateDb(String appId) {
		// The key is the prefix plus the id, for example APP_ID_42 for id 42.
		editor.putString(KEY_APPID + appId, NOT_NEW);
		editor.commit();

	}

	private String getDbInfo(String appId) {
		// Apps that were never tapped have no entry and read as NEW.
		return prefs.getString(KEY_APPID + appId, NEW);
	}

	public void setOnGetAppListener(OnGetAppListener listener) {
		this.listener = listener;
	}

	/**
	 * Works in two stages: first any interface in the CONNECTED state, then, if hostURL is
	 * non-empty, a GET connection to it.
	 */
	public boolean androidNetworkStatus(String hostURL) {
		boolean connectionFound = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			android.net.NetworkInfo[] info = connectivityManager
					.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						connectionFound = true;
						break;
					}
				}
			}
		}

		// With a null or empty hostURL the interface check alone decides; otherwise only a connect
		// that completes within 3.5 s counts.
		if (hostURL != null && !hostURL.equalsIgnoreCase("")
				&& connectionFound == true) {
			connectionFound = false;
			try {
				URL urlObject = new URL(hostURL);
				HttpURLConnection conn = (HttpURLConnection) urlObject
						.openConnection();
				conn.setReadTimeout(30000);
				conn.setConnectTimeout(3500);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				conn.disconnect();
				connectionFound = true;
			} catch (IOException io) {
				connectionFound = false;
			}
		}
		return connectionFound;
	}

	/**
	 * Only requests a redraw; the adapter's data is not replaced here.
	 */
	public void notifyChangeData() {
		if (gridView != null) {
			Log.e(TAG, "notify change");
			gridView.invalidate();
		}
	}
}
