/*
 * Shows the activity_change_maintenance layout and nothing more, with no listeners, state or other
 * lifecycle handling.
 */
package com.lanravik.atlantiscar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ChangeMaintenance extends AppCompatActivity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_maintenance);
	}
}
