/*
 * Runs a search screen: a keyword from the keyboard's search action or the search button goes to
 * query, which posts a SearchAction through ActionController and, when results come back, sorts
 * them into a channel list and a video list that the two adapters read. Channels appear either as
 * one detailed card, when a channel's name equals the keyword exactly, or as a horizontal strip.
 * Videos fill a vertical list that shows an empty view when there are none. Tapping the card or a
 * strip item opens a channel details page chosen by the channel's video class. All view and list
 * updates from the callbacks are posted to mHandler.
 */
package com.rallezo.pocketplayer.search.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsMoviePage;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsShortVideoPage;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsTVPage;
import com.rallezo.pocketplayer.channel.page.ChannelDetailsVarietyShowPage;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.widget.HorizontalListView;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.me.data.FeedVideo;
import com.rallezo.pocketplayer.search.action.SearchAction;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPage extends BasePage implements View.OnClickListener {
	private View mSearchChannelLayer,mSearchVdieoLayer, mSingleMovieLayer, mHvChannelsLayer;
	private ListView mVideoListView;
	private TextView mEmptyVideoView;
	private ImageView mSingleMovieCover;
	private TextView mScore, mChannelName, mDirector, mStarring, mYear,
			mType, mRegion, mOtherText;
	private TextView mTitle;
	private Button mSearchButton;
	private EditText mSearchKeyEditText;
	private SearchChannelItemAdapter mHvChannelAdapter;
	private SearchVideoListAdapter mVideoAdapter;
	/**
	 * Passed to mHvChannelAdapter at setup and only cleared and refilled afterwards, so the
	 * adapter keeps reading the same list instance.
	 */
	private List<FeedChannel> mChannelList = new ArrayList<FeedChannel>();
	/**
	 * Shared the same way with mVideoAdapter, which keeps this reference and reads it on every
	 * getCount and getItem.
	 */
	private List<FeedVideo> mVideolList= new ArrayList<FeedVideo>();
	private HorizontalListView mChannelsHorizontalListView;

	/**
	 * A value of -1 marks that the last request has finished or failed, which lifts the repeat
	 * throttle in query.
	 */
	private long lastSearchTime = -1;
	private String lastSearchKeyWord = "";
	/**
	 * 20 seconds in milliseconds, compared against SystemClock.uptimeMillis differences.
	 */
	private final int SEARCH_INTERVAL = 20 * 1000; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_page);
		initViews();
	}

	/**
	 * Drops a repeat of the same keyword while the previous request is recent and unfinished.
	 * Example: "abc" sent at uptime 5000 ms and again at 12000 ms gives 7000 < 20000, so the
	 * second call is ignored. A new keyword always goes through, and once a callback resets
	 * lastSearchTime to -1 the elapsed time becomes uptime + 1, which passes after the device has
	 * been up 20 s.
	 */
	protected void query(final String keyWord) {
		if (!lastSearchKeyWord.equals(keyWord)
				|| (SystemClock.uptimeMillis() - lastSearchTime) >= SEARCH_INTERVAL) {
			lastSearchTime = SystemClock.uptimeMillis();
			lastSearchKeyWord = keyWord;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("key_word", keyWord);
			ActionController.post(this, SearchAction.class, params,
					new SearchAction.ISearchActionListener() {

						@Override
						public void onFinish(final List<BaseData> searchResult,
								final String keyWord) {
							// Reset before anything else so the same keyword can be queried again
							// right away.
							lastSearchTime = -1;
							if (searchResult != null
									&& !searchResult.isEmpty()) {

								// The shared lists are changed inside the posted Runnable, in the
								// same place the adapters are refreshed.
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										mChannelList.clear();
										mVideolList.clear();
										// Null entries match neither instanceof test and are
										// skipped; anything else lands in whichever list fits its
										// type.
										for (BaseData data : searchResult) {
											if (data != null
													&& data instanceof FeedChannel) {
												FeedChannel channel = (FeedChannel) data;
												mChannelList.add(channel);
											}
											if (data != null
													&& data instanceof FeedVideo) {
												FeedVideo video = (FeedVideo) data;
												mVideolList.add(video);
											}
										}
										if(mChannelList.isEmpty()){
											mSearchChannelLayer.setVisibility(View.GONE);
										}else{
											// a channel named exactly like the keyword gets the single movie view
											FeedChannel keyWordChannel = null;
											if (!TextUtils.isEmpty(keyWord)) {
												for(FeedChannel channel : mChannelList){
													if (keyWord.equals(channel.getChannelName())) {
														keyWordChannel = channel;
														break;
													}
												}
											}
	
											// Moving the match to index 0 matters because
											// showSingleMovieLayer reads get(0). The other
											// channels stay in the list but the strip is hidden.
											if (keyWordChannel != null) {
												mChannelList.remove(keyWordChannel);
												mChannelList.add(0, keyWordChannel);
												showSingleMovieLayer();
											} else {
												showHvChannelsLayer();
											}
										}
										// With no videos, the layer is still shown and
										// setEmptyView makes the list display mEmptyVideoView
										// instead of rows.
										if(mVideolList.isEmpty()){
											mVideoListView.setAdapter(mVideoAdapter);
											mSearchVdieoLayer.setVisibility(View.VISIBLE);
											mVideoListView.setEmptyView(mEmptyVideoView);
										}else{
											mEmptyVideoView.setVisibility(View.GONE);
											mVideoListView.setAdapter(mVideoAdapter);
											mSearchVdieoLayer.setVisibility(View.VISIBLE);
											mVideoAdapter.notifyDataSetChanged();
										}
										
									}
								});

							} else {
								// A null or empty result only shows a toast; the lists and layers
								// keep whatever the previous search put there.
								ToastUtil.showShortByMainThreadHander(
										SearchPage.this, mHandler,
										R.string.search_no_result);
							}
						}

						@Override
						public void onFail(final int msgStringId,
								String errCode, String errorMsg,
								String stringParams, String module) {
							// Reset on failure too, so a retry of the same keyword is not
							// throttled.
							lastSearchTime = -1;
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									ToastUtil.showShort(SearchPage.this,
											msgStringId);
								}
							});
						}

					}, true);
		}
	}

	private void showHvChannelsLayer() {

		// Called from a Runnable already running on mHandler; posting at the front makes this run
		// ahead of other messages waiting in the queue.
		mHandler.postAtFrontOfQueue(new Runnable() {

			@Override
			public void run() {
				mSearchChannelLayer.setVisibility(View.VISIBLE);
				mSingleMovieLayer.setVisibility(View.GONE);
				mHvChannelsLayer.setVisibility(View.VISIBLE);
				mHvChannelAdapter.notifyDataSetChanged();
			}

		});
	}

	private void showSingleMovieLayer() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Guards against an empty list, since the card is built from the first channel
				// only.
				if (mChannelList.size() >= 1) {
					FeedChannel channel = mChannelList.get(0);
					mSearchChannelLayer.setVisibility(View.VISIBLE);
					mSingleMovieLayer.setVisibility(View.VISIBLE);
					mSingleMovieLayer.setOnClickListener(SearchPage.this);
					// The tag carries the channel to onClick, which opens its details page when
					// the card is tapped.
					mSingleMovieLayer.setTag(channel);
					mHvChannelsLayer.setVisibility(View.GONE);
					ImageUtil.setImageView(SearchPage.this, mSingleMovieCover,
							channel.getChannelImageUrl());
					mChannelName.setText(channel.getChannelName());
					mScore.setText(getString(R.string.search_movie_scop,
							channel.getDetaildoubanScore()));
					// The director field is always cleared; the channel's data never fills it
					// here.
					mDirector.setText("");
					// Joins the roles with "/" and no trailing separator, e.g. {"A","B","C"} gives
					// "A/B/C" and a one-element array gives just "A".
					StringBuffer sb = new StringBuffer();
					String[] roles = channel.getDetailLeadingRole();
					for (int i = 0; i < roles.length; i++) {
						sb.append(roles[i]);
						if (i != roles.length - 1) {
							sb.append("/");
						}
					}
					mStarring.setText(sb.toString());
					mYear.setText(channel.getDetailReleaseDate());
					sb = new StringBuffer();
					String[] movieCategorys = channel.getDetailMovieCategory();
					// Same join for categories: {"Drama","War"} becomes "Drama/War".
					for (int i = 0; i < movieCategorys.length; i++) {
						sb.append(movieCategorys[i]);
						if (i != movieCategorys.length - 1) {
							sb.append("/");
						}
					}
					mType.setText(sb.toString());
					mRegion.setText(channel.getDetailDistrict());
					mOtherText.setText(channel.getSubtitle());
				}
			}
		});
	}

	private void initViews() {
		View leftBtn = findViewById(R.id.left_btn);
		// The title bar's text buttons are hidden and the image button at left_image_btn acts as
		// the back button instead.
		leftBtn.setVisibility(View.INVISIBLE);
		View rightBtn = findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.INVISIBLE);

		// Reuses the leftBtn variable for a different view.
		leftBtn = (ImageButton) findViewById(R.id.left_image_btn);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);
		
		mVideoListView = (ListView) findViewById(R.id.search_video_list);
		mSearchVdieoLayer = findViewById(R.id.search_video_layer);
		mSearchVdieoLayer.setVisibility(View.GONE);
		
		mSearchKeyEditText = (EditText) findViewById(R.id.search_keyword);
		mSearchKeyEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Unlike the search button, this path sends an empty keyword straight to
						// query without a check.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							Logger.d(TAG, "the search keyword is < "
									+ v.getText() + " >");
							String keyword = v.getText().toString();
							query(keyword);
							hideSoft(mSearchKeyEditText);
						}
						// Returning false leaves the action to the editor's default handling as
						// well.
						return false;
					}
				});
		mSearchButton = (Button) findViewById(R.id.searchBtn);
		mSearchButton.setOnClickListener(this);
		mSearchChannelLayer = findViewById(R.id.search_channel_layer);
		mSearchChannelLayer.setVisibility(View.GONE);
		mSingleMovieLayer = findViewById(R.id.single_movie_layer);
		mHvChannelsLayer = findViewById(R.id.hv_channels_layer);
		mEmptyVideoView = (TextView) findViewById(R.id.empty_view);

		mHvChannelAdapter = new SearchChannelItemAdapter(this, mChannelList);
		mVideoAdapter = new SearchVideoListAdapter(this, mVideolList);
		mVideoListView.setAdapter(mVideoAdapter);
		mChannelsHorizontalListView = (HorizontalListView) findViewById(R.id.xhlistview);
		mChannelsHorizontalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parents, View view,
							int id, long arg3) {
						// The third argument is the clicked position, used here as the index into
						// the channel adapter.
						FeedChannel channel = mHvChannelAdapter.getItem(id);
						onHvChannelItemClick(channel);
					}

				});
		mChannelsHorizontalListView.setAdapter(mHvChannelAdapter);

		mSingleMovieCover = (ImageView) findViewById(R.id.channel_cover);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.searchbox_edit_default);
		mScore = (TextView) findViewById(R.id.movie_score);
		mChannelName = (TextView) findViewById(R.id.channel_name);
		mDirector = (TextView) findViewById(R.id.movie_director);
		mStarring = (TextView) findViewById(R.id.movie_starring);
		mYear = (TextView) findViewById(R.id.movie_year);
		mType = (TextView) findViewById(R.id.movie_type);
		mRegion = (TextView) findViewById(R.id.movie_region);
		mOtherText = (TextView) findViewById(R.id.other_text);
	}

	public void onHvChannelItemClick(FeedChannel channel) {
		openChannelDetailPage(channel);
	}

	@Override
	public void onClick(View v) {
		FeedChannel channel = null;

		switch (v.getId()) {
		case R.id.left_image_btn:
			finish();
			break;
		case R.id.searchBtn:
			String keyWord = mSearchKeyEditText.getText().toString();
			if (TextUtils.isEmpty(keyWord)) {
				ToastUtil.showShort(this, R.string.search_action_no_keyword);
			} else {
				query(keyWord);
				hideSoft(v);
			}
			break;
		// The tag is set in showSingleMovieLayer, so this is the channel shown on the card.
		case R.id.single_movie_layer:
			channel = (FeedChannel) v.getTag();
			openChannelDetailPage(channel);
			break;

		}
	}

	
	private void openChannelDetailPage(FeedChannel channel) {
		if (channel != null) {
			Class<?> destPage = null;
			// VARIETY_SHOWS and SHORT_VIDEO share the short-video page, GAME_VIDEO opens the
			// variety-show page, and any other value falls back to the TV page.
			switch (channel.getVideoClassEmun()) {
			case MOVIE:
				destPage = ChannelDetailsMoviePage.class;
				break;
			case TV:
				destPage = ChannelDetailsTVPage.class;
				break;
			case VARIETY_SHOWS:
			case SHORT_VIDEO:
				destPage = ChannelDetailsShortVideoPage.class;
				break;
			case GAME_VIDEO:
				destPage = ChannelDetailsVarietyShowPage.class;
				break;
			default:
				destPage = ChannelDetailsTVPage.class;
				break;
			}
			// The target page gets the channel id as a string, the name, the numeric category
			// value and an is_from marker of "search".
			Intent i = new Intent(this, destPage);
			i.putExtra("channel_id_key",
					String.valueOf(channel.getChannelId()));
			i.putExtra("channel_name_key",
					channel.getChannelName());
			i.putExtra("category_type_key",
					channel.getVideoClassEmun().getValue());
			i.putExtra("is_from", "search");
			startActivity(i);
		}
	}

}
