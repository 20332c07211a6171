/*
 * Lets the user pick tags for their gender before first use. onCreate settles the gender, initView
 * builds the list and the submit sequence, and loadData fetches the categories. The fetched
 * categories fill mTagCategories, which the adapter shares, and the result's minimum sets
 * mLimitSelect. Each tag toggle calls onSelecetdSizeChanged to update the finish button. Pressing
 * finish submits the selection, saves the guide flag that WelcomePage checks, and runs a timed
 * handler loop that shows each chosen tag and then opens the main page.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallezo.pocketplayer.MainTabPage;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.tag.GetFirstTagsAciont;
import com.rallezo.pocketplayer.actions.tag.SubChannelByTagsAciont;
import com.rallezo.pocketplayer.common.DebugMode;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.entitys.tag.FirstTagsCategoryResult;
import com.rallezo.pocketplayer.entitys.tag.TagCategory;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserSelectTagsPage extends BasePage implements View.OnClickListener {

	private final String TAG = "UserSelectTagsPage";
	private TextView mBackBtn;
	private ListView mListView;
	private UserSelectTagAdapter mAdapter;
	private Button mComplateBtn;
	private View mShowChannelNameProcessView;
	private TextView mShowChannelNameProcessChannelNameView;

	private String userGender = "male";

	private List<TagCategory> mTagCategories = new ArrayList<TagCategory>();

	/**
	 * The minimum number of tags needed before finishing. It is replaced by the server's value
	 * once loading succeeds.
	 */
	private int mLimitSelect = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_select_tags);
		String gender = getIntent().getStringExtra("gender");
		// A missing or empty value, or anything other than "female" or "male", falls back to
		// "male".
		if (TextUtils.isEmpty(gender) || (!gender.equals("female") && !gender.equals("male"))) {
			gender = "male";
		}
		userGender = gender;
		initView();
		loadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void initView() {
		mBackBtn = (TextView) findViewById(R.id.backBtn);
		mBackBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.tags_list_view);
		mAdapter = new UserSelectTagAdapter(this, mTagCategories);
		mListView.setAdapter(mAdapter);

		mComplateBtn = (Button) findViewById(R.id.complateBtn);
		// The button stays hidden until loading finishes and stays disabled until
		// onSelecetdSizeChanged reports enough tags.
		mComplateBtn.setVisibility(View.GONE);	
		mComplateBtn.setEnabled(false);
		mComplateBtn.setOnClickListener(this);

		if("male".equals(userGender)){
			mComplateBtn.setBackgroundResource(R.drawable.first_select_tag_male_complate_btn_sec);
			// This overwrites the Color.BLUE default, because field initializers run before
			// onCreate.
			mGenderColor = Color.parseColor("#3a95dd");
		}else{
			mComplateBtn.setBackgroundResource(R.drawable.first_select_tag_female_complate_btn_sec);
			mGenderColor = Color.parseColor("#f3637d");
		}
		
		mShowChannelNameProcessView = findViewById(R.id.show_channelname_process);
		mShowChannelNameProcessChannelNameView = (TextView) findViewById(R.id.channelsName);
		
		initOnSubmitTagsHandler();
	}
	
	private static final int SHOW_CHANNEL_NAME = 1;
	private Handler mHander2;
	/**
	 * Step counter for the submit sequence. It is reset to zero in startMain.
	 */
	private int i = 0;
	private int mGenderColor = Color.BLUE;
	
	// Shows each selected tag name in turn, then the final message, then opens the main page
	private void initOnSubmitTagsHandler(){
		mHander2 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_CHANNEL_NAME:
					// Worked example with two tags: i=0 shows the first tag and waits 500 ms, i=1
					// shows the second and waits 500 ms, i=2 shows the closing message and waits
					// 1000 ms, and i=3 opens the main page, about two seconds in all.
					String[] selectedTags = mAdapter.getSelectedTag().toArray(new String[0]);
					if(i < selectedTags.length){
						String channelName = selectedTags[i];
						String text = getString(R.string.show_channels_name_process, channelName);
						SpannableString msp = new SpannableString(text);
				        // indexOf marks the first occurrence, so if the format text contains the
				        // tag text earlier, the color and bold land there instead.
				        int start = text.indexOf(channelName);
						int end = start + channelName.length();
				        msp.setSpan(new ForegroundColorSpan(mGenderColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);            
				        msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						mShowChannelNameProcessChannelNameView.setText(msp);
					}else if(i == selectedTags.length){
						SpannableString msp = new SpannableString("正在为您准备第一个视频...");
				        msp.setSpan(new ForegroundColorSpan(mGenderColor), 0, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);            
				        msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						mShowChannelNameProcessChannelNameView.setText(msp);
					}
					Message message = obtainMessage(SHOW_CHANNEL_NAME);
					if(i <= selectedTags.length){
						int time = 500;
						if(i == selectedTags.length){
							time = 1000;
						}
						i ++;
						sendMessageDelayed(message, time);
					}else{
						startMain();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void startMain(){
		Intent intent = new Intent(this,MainTabPage.class);
		// Clearing the task keeps Back from returning to the guide pages.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		i = 0;
		finish();
	}

	private void loadData(){
		HashMap<String, Object> parmars = new HashMap<String, Object>();
		parmars.put("gender", userGender);
		// onStart shows the progress dialog, and both onFail and onFinish hide it.
		ActionController.post(this, GetFirstTagsAciont.class, parmars, new GetFirstTagsAciont.IGetFirstTagsAciontListener() {
			@Override
			public void onFail(int msgStringId, final String errCode,
					final String getmErrorMsg, String getmModule,
					String getmMethod) {
				ToastUtil.showByMainThreadHander(UserSelectTagsPage.this, mHandler, "获取推荐订阅失败,下次打开时获取!", Toast.LENGTH_SHORT);
				hiddenCustomProgressDialog(UserSelectTagsPage.this);
				// On failure the main page still opens after one second, but the guide flag is
				// never saved. WelcomePage will therefore route through the guide again on the
				// next launch.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						startMain();					
						
					}
				}, 1000);
			}

			@Override
			public void onStart() {
				showCustomProgressDialog(UserSelectTagsPage.this);
			}

			@Override
			public void onFinish(final FirstTagsCategoryResult categoriesResult) {
				hiddenCustomProgressDialog(UserSelectTagsPage.this);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The list is cleared first so that a repeated load replaces the rows
						// instead of appending to them.
						mTagCategories.clear();
						if (categoriesResult != null) {
							Logger.d(TAG, "onFinish == " + (categoriesResult.getData() == null ? 0 : categoriesResult.getData().size()));
							if(DebugMode.debug && categoriesResult.getData() != null){
								for (TagCategory tag : categoriesResult.getData()) {
									if(tag != null){
										Logger.d(TAG, tag.toString());
									}
								}
							}
							if(categoriesResult != null && categoriesResult.getData() != null){
								mTagCategories.addAll(categoriesResult.getData());
							}
							// The new minimum is applied at once to the current selection size, so
							// the button text and enabled state match the loaded limit.
							mLimitSelect = categoriesResult.getMin();
							onSelecetdSizeChanged(mAdapter.getSelectedTag().size());
						}
						mAdapter.notifyDataSetChanged();
						mComplateBtn.setVisibility(View.VISIBLE);
					}
				});
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.complateBtn:
			mComplateBtn.setEnabled(false);
			mShowChannelNameProcessView.setVisibility(View.VISIBLE);
			submitTags();
			// submitTags sends its request with no listener. The display sequence starts
			// immediately and does not wait for the request to finish.
			mHander2.sendEmptyMessage(SHOW_CHANNEL_NAME);
			break;
		default:
			break;
		}
	}

	public void submitTags() {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("tagList", mAdapter.getSelectedTag());
			ActionController.post(this, SubChannelByTagsAciont.class, params, null, true);	

		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after the catch block, so the flag is saved even when building or posting the
		// request throws.
		SettingsManager.save("guide", "guide_key_first_tag_category", true);
	}
	
	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	public void onSelecetdSizeChanged(int size){
		// The button is enabled once size >= mLimitSelect, or once size >= 1 when the limit is
		// zero or negative. For example, with a limit of 3, a size of 2 gives 2 > 2, which is
		// false, so the limit text shows. A size of 3 enables the button.
		boolean enable = size > (mLimitSelect > 0 ? mLimitSelect - 1 : 0);
		mComplateBtn.setEnabled(enable);
		mComplateBtn.setText(enable ? getString(R.string.common_complate) : getString(R.string.limit_select_size, mLimitSelect));
	}

}
