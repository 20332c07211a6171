/*
 * Lets the user pick male or female and opens UserSelectTagsPage with the choice in the "gender"
 * extra.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BasePage;

public class UserSelectGenderPage extends BasePage implements View.OnClickListener {
	private final String TAG = "UserSelectGenderPage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_select_gender);
		findViewById(R.id.male).setOnClickListener(this);
		findViewById(R.id.female).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Defaults to "male", so a click from any other view still sends a valid value.
		String gender = "male";
		switch (v.getId()) {
		case R.id.male:
			gender = "male";
			break;
		case R.id.female:
			gender = "female";
			break;
		}
		Intent i = new Intent(this, UserSelectTagsPage.class);
		i.putExtra("gender", gender);
		// This page is not finished, so Back from the tags page returns here.
		startActivity(i);
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}
}
