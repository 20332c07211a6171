/*
 * Opens the search page, optionally with a starting keyword.
 */
package com.rallezo.pocketplayer.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rallezo.pocketplayer.pages.search.SearchPage;

public class SearchHelper {

	public static void openSearchPage(Context context, String keyWorld) {
		Intent intent = new Intent(context, SearchPage.class);
		// A null or empty keyword is left out, so the page sees no key_world_key extra at all.
		if(!TextUtils.isEmpty(keyWorld)) {
			intent.putExtra("key_world_key", keyWorld);
		}
		context.startActivity(intent);
	}

}
