/*
 * Shows the user's collected movie channels in a grid, reusing the tab_channels layout with the
 * title set and the right button hidden. The channels arrive as Intent extras keyed by their index
 * ("0", "1", …). Tapping one opens its channel detail page, then redraws the grid 100 ms later.
 * The back button closes the page.
 */
package com.rallezo.pocketplayer.pages.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.helper.ChannelHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏影片频道分布展示页面
 *
 */
public class CollectionChannelMoviesPage extends BasePage implements OnClickListener{
	
	private String TAG = "CollectionChannelMoviesPage";
	private ImageButton mBackButton;
	private GridView mGridView;
	private List<FeedChannel> mCollectionMovies = new ArrayList<FeedChannel>();
	private CollectionChannelMoviesAdapter mGridViewAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_channels);
		initView();
	}

	private void initView() {
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(getString(R.string.my_collection_movie));
		Button myCollectionBtn = (Button) findViewById(R.id.right_btn);
		myCollectionBtn.setVisibility(View.GONE);
		mBackButton = (ImageButton) findViewById(R.id.left_image_btn);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.gridView);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Reads keys "0" to size-1, so the extras must hold only these index keys; any other key
		// would make bundle.size too large and add null entries.
		for(int i = 0; i < bundle.size(); i++) {
			FeedChannel channel = (FeedChannel) bundle.get(i + "");
			mCollectionMovies.add(channel);
		}
		mGridViewAdapter = new CollectionChannelMoviesAdapter(this, mCollectionMovies);
		mGridView.setAdapter(mGridViewAdapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
				// Opens the detail page with the same "subscrib" source used by the channels tab.
				ChannelHelper.openChannelDetailPage(CollectionChannelMoviesPage.this, mGridViewAdapter.getItem(position), "subscrib");
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mGridViewAdapter.notifyDataSetChanged();
					}
				}, 100);
			}
		});
	}
	
	
	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		// Only the back image button is handled; clicks on any other view do nothing.
		switch(v.getId()) {		
		case R.id.left_image_btn:
			finish();
			break;
		}
	}
}
