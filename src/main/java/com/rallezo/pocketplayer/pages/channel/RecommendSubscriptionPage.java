/*
 * Runs a guide screen where the user picks channels by category before entering the main tabs.
 * onCreate builds the expandable list adapter around the shared category list and the shared set
 * of selected channel ids; initView then wires the views, and loadAllCategoryData fills the
 * categories. onSelect and onDeSelect are reached through the listener handed to the adapter. They
 * update the id set and, through enableSubmit, the title counter and the right button image.
 * Finishing, by back or by the right button, saves the guide marker, submits the selected ids and
 * opens the main tab page.
 */
package com.rallezo.pocketplayer.pages.channel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.MainTabPage;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.category.GetAllCategoryAction;
import com.rallezo.pocketplayer.actions.chanage.CategoryChannelAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.widget.GifMovieView;
import com.rallezo.pocketplayer.common.widget.SelectedImageView;
import com.rallezo.pocketplayer.entitys.category.FeedCatagory;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.taptwo.android.widget.LayersLayout;

public class RecommendSubscriptionPage extends BasePage implements
		View.OnClickListener, SelectedImageView.OnImageSelectListener {
	private final String TAG = "RecommendSubscriptionPage";
	private ExpandableListView mListView;
	private List<FeedCatagory> mCategorys = new ArrayList<FeedCatagory>();
	private ExpandableListViewaAdapter adapter;
	/**
	 * Shared by reference with the adapter; as a set, a repeated select counts once, and removing
	 * an absent id does nothing.
	 */
	private HashSet<Long> mSelectedChannleIds = new HashSet<Long>();
	/**
	 * Minimum number of selected channels before the right button finishes the page; it is also
	 * the denominator shown in the title.
	 */
	private final int leastSelected = 6;
	private final int defaultSelected = 2;
	private TextView mTipMsg;
	private View mToastTipLayer;
	private ImageButton mRightImageBtn;
	private TextView mTitleView;
	LayersLayout layerslayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_subscription_page);
		layerslayout = (LayersLayout) findViewById(R.id.layerslayout);
		// Created before initView because initView attaches it to the list; mCategorys is still
		// empty here and is filled later by the load.
		adapter = new ExpandableListViewaAdapter(this, mCategorys, this,
				mSelectedChannleIds, layerslayout);
		mToastTipLayer = findViewById(R.id.toastTipLayer);
		Button okBtn = (Button) mToastTipLayer.findViewById(R.id.okbtn);
		mTipMsg = (TextView) mToastTipLayer.findViewById(R.id.tipTextView);
		okBtn.setOnClickListener(this);
		// initView must run before loadAllCategoryData and any selection callback, since those use
		// mTitleView and mRightImageBtn, which initView assigns.
		initView();
		loadAllCategoryData();
	}

	private void hidenTipViewDelayed(int delayed) {
		// Posted even with a zero delay, so hiding runs after anything already queued on the
		// handler, such as a pending showTipView.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mToastTipLayer.setVisibility(View.GONE);

			}
		}, delayed);
	}

	private void showTipView(final String msg) {
		// Goes through the handler so it can be called from the load's failure callback as well as
		// from clicks.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mTipMsg.setText(msg);
				mToastTipLayer.setVisibility(View.VISIBLE);

			}
		});
	}

	/**
	 * Fetches categories, sending "channelSize" as 36. On failure the list keeps showing the
	 * loading view set as its empty view, and the tip layer tells of the failure.
	 */
	private void loadAllCategoryData() {
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("channelSize", 36);
		ActionController.post(RecommendSubscriptionPage.this,
				GetAllCategoryAction.class, post,
				new GetAllCategoryAction.ICategoryListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish(List<FeedCatagory> categoryList) {
						if (categoryList != null) {
							// Categories are appended in the callback itself, and only the view
							// updates are posted; the title is refreshed with the current count.
							mCategorys.addAll(categoryList);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mTitleView
											.setText(String
													.format("订你喜爱的频道(%d/%d)",
															mSelectedChannleIds
																	.size(),
															leastSelected));
									adapter.notifyDataSetChanged();
								}
							});
						}
					}

					@Override
					public void onFail(int actionId, String errCode,
							String failReason, String mModule, String mMethod) {
						showTipView("获取频道信息失败!");
					}
				}, true);
	}

	@SuppressLint("NewApi")
	private void initView() {
		findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
		mRightImageBtn = (ImageButton) findViewById(R.id.right_image_btn);
		mRightImageBtn.setVisibility(View.VISIBLE);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		mRightImageBtn.setImageResource(R.drawable.recommend_sub_right_btn_disable);
		mRightImageBtn.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title);
		mTitleView.setOnClickListener(this);
		mTitleView.setText(String.format("订你喜爱的频道(%d/%d)",
				mSelectedChannleIds.size(), leastSelected));
		
		mListView = (ExpandableListView) findViewById(R.id.category_expandable_listview);
		GifMovieView loadingView = (GifMovieView) findViewById(R.id.loadingView);
		mListView.setEmptyView(loadingView);
		mListView.setAnimation(null);
		// setHasTransientState exists only from API 16, hence the guard and the NewApi
		// suppression.
		if (Build.VERSION.SDK_INT >= 16) {
			mListView.setHasTransientState(false);
		}
		mListView.setGroupIndicator(null);
		mListView.setAdapter(adapter);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				ImageView imageView = (ImageView) v
						.findViewById(R.id.right_arrow);
				if (mListView.isGroupExpanded(groupPosition)) {
					imageView
							.setImageResource(R.drawable.recommend_gorup_right_arrow_closed);
				} else {
					imageView
							.setImageResource(R.drawable.recommend_gorup_right_arrow_opened);
				}
				// Returning false lets the list expand or collapse as usual; the arrow is chosen
				// from the state before that toggle, so an expanded group gets the closed arrow.
				return false;
			}
		});

		// 只保持一个分组展开
		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Walks every category index and collapses any other expanded group, e.g.
				// expanding group 3 while group 1 is open collapses 1.
				for (int i = 0; i < mCategorys.size(); i++) {
					if (mListView.isGroupExpanded(i) && i != groupPosition) {
						mListView.collapseGroup(i);
					}
				}
			}
		});
		// With nothing selected this sets the title count to (0/6) and shows the disabled button
		// image.
		enableSubmit();
	}

	@Override
	public void onBackPressed() {
		// Calls the overridden finish, so leaving by back also saves the guide marker and submits
		// the current selection, even with fewer than leastSelected channels.
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.okbtn:
			hidenTipViewDelayed(0);
			break;
		case R.id.right_image_btn:
			// With 6 or more ids selected the page finishes; with fewer, e.g. 4, a tip asks for at
			// least 6.
			if (mSelectedChannleIds.size() >= leastSelected) {
				finish();
			} else {
				showTipView(String.format("获取全网精选,您至少订阅%d个频道", leastSelected));
			}
			break;
		case R.id.title:
			mListView.setSelection(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSelect(SelectedImageView selectedView) {
		// The tapped view's tag carries its FeedChannel; a null tag adds nothing, but the title
		// and button are still refreshed.
		FeedChannel selectedChannel = (FeedChannel) selectedView.getTag();
		if (selectedChannel != null) {
			Logger.d(TAG,
					"add subscrib channel id = " + selectedChannel.getChannelId());
			mSelectedChannleIds.add(selectedChannel.getChannelId());
		}
		enableSubmit();
	}

	@Override
	public void onDeSelect(SelectedImageView selectedView) {
		FeedChannel deselectedChannel = (FeedChannel) selectedView.getTag();
		if (deselectedChannel != null) {
			Logger.d(TAG,
					"cancel subscrib channel id = " + deselectedChannel.getChannelId());
			mSelectedChannleIds.remove(deselectedChannel.getChannelId());
		}
		enableSubmit();
	}

	private void enableSubmit() {
		mTitleView.setText(String.format("订你喜爱的频道(%d/%d)",
				mSelectedChannleIds.size(), leastSelected));
		// The button image only signals readiness; the click handler checks the count again
		// itself.
		if (mSelectedChannleIds.size() >= leastSelected) {
			mRightImageBtn.setImageResource(R.drawable.recommend_sub_right_btn_sec);
		} else {
			mRightImageBtn.setImageResource(R.drawable.recommend_sub_right_btn_disable);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	// 保存引导状态，提交所选频道并回到主页
	@Override
	public void finish() {
		// The work is posted to the handler rather than run inline, and the request uses the
		// application context rather than this finishing activity.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> post = new HashMap<String, Object>();
				// Stores the app version name as the guide marker, then sends action 7 with the
				// whole selected id set under categoryIds.
				SettingsManager.save("guide", "guide_key",
						ApplicationManager.getInstance().getVersionName());
				post.put("action", 7);
				post.put("categoryIds", mSelectedChannleIds);
				ActionController.post(getApplicationContext(),
						CategoryChannelAction.class, post,
						null, true);
				Intent intent = new Intent(RecommendSubscriptionPage.this,
						MainTabPage.class);
				// If a MainTabPage is already in the task, CLEAR_TOP brings it forward and removes
				// the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		super.finish();
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}
}
