/*
 * Hosts a new DetailFragment in the tabDetail container of the detail_view layout, replacing
 * whatever that container holds.
 */
package com.cylafen.dict;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import roboguice.activity.RoboFragmentActivity;

public class DetailActivity extends RoboFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_view);
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.tabDetail, new DetailFragment()).commit();
	}
}
