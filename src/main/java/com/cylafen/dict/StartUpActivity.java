/*
 * Sets activity_startup as the content view on creation and adds nothing else to
 * RoboFragmentActivity.
 */
package com.cylafen.dict;

import android.os.Bundle;

import roboguice.activity.RoboFragmentActivity;

public class StartUpActivity extends RoboFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
	}
}
