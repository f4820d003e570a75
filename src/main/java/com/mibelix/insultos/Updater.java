/*
 * A single background thread reads the server's JSON and, on success, overwrites the two volatile
 * fields. Until then, other threads see the defaults. Any failure, such as a network error,
 * unparsable data or an empty body (which gives a null map), is logged and leaves the current
 * values as they are.
 */
package com.mibelix.insultos;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.HashMap;

/**
 * Reads from the app's server (R.string.servidor) whether the app is in the store (isinplay) and
 * where else its apk can be had (apk_url). Until the data arrives, or when it can't be had, the
 * store link is used.
 */
public class Updater {

	/**
	 * The fields are volatile so that the UI thread sees values written by the worker thread.
	 */
	volatile String isinplay="1";
	volatile String apk_url="";
	private Activity act;

	public Updater(Activity act) {
		this.act=act;
	}

	/**
	 * Fetches the JSON object {"isinplay": "...", "apk_url": "..."} off the main thread.
	 */
	public void getData(){
		final String servidor=act.getString(R.string.servidor);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (Reader lector = new InputStreamReader(new URL(servidor).openStream(), "UTF-8")) {
					Type tipo = new TypeToken<HashMap<String, String>>(){}.getType();
					HashMap<String, String> datos = new Gson().fromJson(lector, tipo);
					// apk_url is written before isinplay, so a thread that sees the new isinplay
					// also sees the new apk_url. A missing key sets the field to null, not back to
					// its default.
					apk_url = datos.get("apk_url");
					isinplay = datos.get("isinplay");
				} catch (Exception e) {
					Log.e("Updater", "No data from "+servidor, e);
				}
			}
		}).start();
	}
}
