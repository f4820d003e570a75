/*
 * Runs once per process before any activity; Parse must be initialized before the current
 * installation can be fetched and saved in the background.
 */
package com.mibelix.insultos;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;

/**
 * The app's Application: starts Parse and registers this installation for push notifications.
 */
public class App4Parse extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(this, "XXXXXXXX", "XXXXXXXX");
		ParseInstallation.getCurrentInstallation().saveInBackground();
	}
}
