/*
 * Shows the channels of one category in a grid. The launching Intent supplies the category's
 * title, id and type; the type fixes the column count and is handed to the adapter, and loadData
 * asks ChannelsByCategoryAction for the channels. Results are copied into mChannels, the same list
 * the adapter holds, from a runnable posted through mHandler before the adapter is notified. A tap
 * opens a details page chosen by type; tapping the title scrolls to the top, and the left image
 * button closes the page.
 */
package com.rallezo.pocketplayer.channel.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.action.ChannelsByCategoryAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.subscription.data.CategoryChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryChannelsPage extends BasePage implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * These three extras must be set by whoever starts this page; a missing type falls back to 0.
	 */
	public static final String CATEGORY_NAME_KEY = "category_name_key";
	public static final String CATEGORY_ID_KEY = "category_id_key";
	public static final String CATEGORY_TYPE_KEY = "category_type_key";

	private ImageButton mLeftImageBtn;
	private TextView mTitle;
	private GridView mGridView;

	private CategoryChannelGridAdapter mAdapter;
	/**
	 * The adapter shares this exact list, so it must be changed in place and never reassigned.
	 */
	private List<CategoryChannel> mChannels = new ArrayList<CategoryChannel>();

	private String mCategoryId;

	private int mCategoryType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_channels_grid);
		initViews();
		// Must follow initViews, which sets mCategoryId and creates the mAdapter that the load
		// callback notifies.
		loadData();
	}

	private void initViews() {
		findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);

		mLeftImageBtn = (ImageButton) findViewById(R.id.left_image_btn);
		mLeftImageBtn.setOnClickListener(this);
		mLeftImageBtn.setVisibility(View.VISIBLE);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setOnClickListener(this);
		Intent i = getIntent();
		String title = i.getStringExtra(CATEGORY_NAME_KEY);
		mTitle.setText(title);

		mGridView = (GridView) findViewById(R.id.channel_grid);
		mCategoryId = i.getStringExtra(CATEGORY_ID_KEY);
		mCategoryType = i.getIntExtra(CATEGORY_TYPE_KEY, 0);
		
			// Types 0 and 1 get three columns, 2 to 4 get two, and any other value keeps the
			// column count from the layout.
			switch (mCategoryType) {
				case 0:
					mGridView.setNumColumns(3);
					break;
				case 1:
					mGridView.setNumColumns(3);
					break;
				case 2:
					mGridView.setNumColumns(2);
					break;
				case 3:
					mGridView.setNumColumns(2);
					break;
				case 4:
					mGridView.setNumColumns(2);
					break;
				default:
					break;
			}

		mAdapter = new CategoryChannelGridAdapter(this, mChannels, mCategoryType);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}

	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>(1);
		// A missing id extra puts null under this key.
		params.put("categoryid_key", mCategoryId);
		ActionController.post(this, ChannelsByCategoryAction.class, params,
				new ChannelsByCategoryAction.IChannelsByCategoryListener() {

					@Override
					public void onFinish(final List<CategoryChannel> channels) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Clearing, adding and notifying run in one runnable, so the grid
								// is never told about a half-filled list.
								mChannels.clear();
								mChannels.addAll(channels);
								mAdapter.notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onFail(int msgStringId, String errCode,
							String getmErrorMsg, String getmModule,
							String getmMethod) {
						// Only the string resource id is used for the message; the error code and
						// other details are ignored.
						showToast(msgStringId);
					}
				}, true);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// Position indexes mChannels directly, since that is the list the adapter shows.
		CategoryChannel channel = mChannels.get(position);
		Class<?> clazz = null;
		// Types 2 and 4 share the short-video page, and unknown types open the TV page.
		switch (mCategoryType) {
			case 0:
				clazz = ChannelDetailsMoviePage.class;
				break;
			case 1:
				clazz = ChannelDetailsTVPage.class;
				break;
			case 2:
				clazz = ChannelDetailsShortVideoPage.class;
				break;
			case 3:
				clazz = ChannelDetailsVarietyShowPage.class;
				break;
			case 4:
				clazz = ChannelDetailsShortVideoPage.class;
				break;
			default:
				clazz = ChannelDetailsTVPage.class;
				break;
		}
		Intent i = new Intent(this, clazz);
		// The id is passed as a string under "channel_id_key", whatever its numeric type on
		// CategoryChannel.
		i.putExtra("channel_id_key", String.valueOf(channel
				.getChannelId()));
		i.putExtra("channel_name_key", channel.getName());
		i.putExtra(CATEGORY_TYPE_KEY, mCategoryType);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image_btn:
			finish();
			break;
		case R.id.title:
			// Selecting position 0 jumps the grid back to its first item.
			mGridView.setSelection(0);
			break;
		}

	}
}
