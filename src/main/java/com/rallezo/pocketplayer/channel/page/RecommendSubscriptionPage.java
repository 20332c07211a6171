/*
 * Runs an onboarding screen where the user picks channels to subscribe to from categories shown in
 * an expandable list, then submits the choice on leaving. onCreate builds the adapter over two
 * collections it shares with the page, the category list and the set of selected channel ids, then
 * initView wires the views and loadAllCategoryData fills the categories and preselects a few
 * channels. Each SelectedImageView select or deselect updates the id set, and enableSubmit redraws
 * the counter title and the submit button. finish, reached from the submit button or from back,
 * saves a guide marker, posts the selected ids and opens the main tab page.
 */
package com.rallezo.pocketplayer.channel.page;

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
import com.rallezo.pocketplayer.channel.action.GetRecommendedChannelsAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.widget.SelectedImageView;
import com.rallezo.pocketplayer.me.data.FeedCatagory;
import com.rallezo.pocketplayer.me.data.FeedChannel;
import com.rallezo.pocketplayer.subscription.action.CategoryChannelAction;
import com.rallezo.pocketplayer.subscription.action.GetAllCategoryAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.taptwo.android.widget.LayersLayout;

public class RecommendSubscriptionPage extends BasePage implements View.OnClickListener,
        SelectedImageView.OnImageSelectListener {

    private final String TAG = "RecommendSubscriptionPage";
    private ImageButton mRightImageBtn;
    private TextView mTitleView;
    /**
     * Filled by loadAllCategoryData and read by the adapter, which receives this same list, so the
     * page changes it and then calls notifyDataSetChanged.
     */
    private List<FeedCatagory> mCategorys = new ArrayList<FeedCatagory>();
    /**
     * Channel ids stored as strings, so a repeated selection of one channel counts once; it is
     * shared with the adapter and is what finish submits.
     */
    private HashSet<String> mSelectedChannleIds = new HashSet<String>();
    private ExpandableListView mListView;
    private ExpandableListViewaAdapter adapter;
    /**
     * Minimum number of selected ids before the submit button shows as enabled and lets the page
     * finish.
     */
    private final int leastSelected = 6;
    /**
     * Cap on how many ids the automatic preselection adds; the check runs after each add, so it
     * stops once the set reaches this size.
     */
    private final int defaultSelected = 2;
    LayersLayout layerslayout;
    /**
     * Overlay holding the tip message and its OK button, shown by showTipView and hidden by
     * hidenTipViewDelayed.
     */
    private View mToastTipLayer;
    private TextView mTipMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_subscription_page);
        layerslayout = (LayersLayout) findViewById(R.id.layerslayout);
        // The adapter must exist before initView, because initView passes it to the list view; it
        // gets this page as its select listener.
        adapter = new ExpandableListViewaAdapter(this,
                mCategorys, this, mSelectedChannleIds, layerslayout);
        mToastTipLayer = findViewById(R.id.toastTipLayer);
        Button okBtn = (Button) mToastTipLayer.findViewById(R.id.okbtn);
        mTipMsg = (TextView) mToastTipLayer.findViewById(R.id.tipTextView);
        okBtn.setOnClickListener(this);

        // initView runs before the data load so the list, title and button exist when the load
        // callback posts its UI update.
        initView();
        loadAllCategoryData();
    }

    /**
     * Hides the tip overlay after the given delay in milliseconds by posting to mHandler; a delay
     * of 0 still runs on a later handler pass.
     */
    private void hidenTipViewDelayed(int delayed) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mToastTipLayer.setVisibility(View.GONE);
            }
        }, delayed);
    }

    /**
     * Sets the text and shows the overlay inside a posted Runnable, so the action callbacks can
     * call it directly.
     */
    private void showTipView(final String msg) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mTipMsg.setText(msg);
                mToastTipLayer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Requests every category with up to 36 channels each through GetAllCategoryAction, appends
     * the result to mCategorys, preselects channels and refreshes the list.
     */
    private void loadAllCategoryData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channelSize", 36);
        ActionController.post(this, GetAllCategoryAction.class, params,
                new GetAllCategoryAction.ICategoryListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(List<FeedCatagory> categorys) {
                        // A null result leaves the list empty and shows no message.
                        if (categorys != null) {
                            mCategorys.addAll(categorys);
                            if(!categorys.isEmpty()){
                                // 默认使用第一个分类的前n个频道
                                FeedCatagory category = categorys.get(0);
                                List<FeedChannel> channels = category.getChannels();
                                if(channels!=null){
                                    for(FeedChannel c : channels){
                                        // For example, with an empty set the first two distinct
                                        // ids fill it to 2 and the loop breaks; a duplicate id
                                        // leaves the size unchanged, so the loop moves on to the
                                        // next channel.
                                        mSelectedChannleIds.add(String.valueOf(c.getChannelId()));
                                        if(mSelectedChannleIds.size()>=defaultSelected){
                                            break;
                                        }
                                    }
                                }
                                
                            }
                            // Only the title is refreshed here; the button image keeps whatever
                            // enableSubmit last set.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mTitleView.setText(String.format("订你喜爱的频道(%d/%d)", mSelectedChannleIds.size(), leastSelected));
                                    adapter.notifyDataSetChanged();
                                    // Opens the first group, and the expand listener then
                                    // collapses any other open group.
                                    mListView.expandGroup(0);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(int msgStringId, String errCode, String getmErrorMsg,
                            String getmModule, String getmMethod) {
                        showTipView("获取频道信息失败!");
                    }

                }, true);
    }

    @SuppressLint("NewApi")
    private void initView() {
        findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);

        mRightImageBtn = (ImageButton)findViewById(R.id.right_image_btn);
        mRightImageBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        // The button starts with the disabled image; enableSubmit at the end of this method sets
        // the image that matches the current count.
        mRightImageBtn.setImageResource(R.drawable.recommend_sub_right_btn_disable);
        mRightImageBtn.setOnClickListener(this);

        mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setOnClickListener(this);
        mTitleView.setText(String.format("订你喜爱的频道(%d/%d)", mSelectedChannleIds.size(), leastSelected));
        mListView = (ExpandableListView) findViewById(R.id.category_expandable_listview);

        mListView.setAnimation(null);
		// setHasTransientState exists only from API level 16, hence the version check.
		if (Build.VERSION.SDK_INT >= 16) {
			mListView.setHasTransientState(false);
		}
        mListView.setGroupIndicator(null);
        mListView.setAdapter(adapter);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // The arrow is swapped using the state before the click: an expanded group is
                // about to close, so it gets the closed arrow.
                ImageView rightArrow = (ImageView) v.findViewById(R.id.right_arrow);
                if (mListView.isGroupExpanded(groupPosition)) {
                    rightArrow.setImageResource(R.drawable.recommend_gorup_right_arrow_closed);
                } else {
                    rightArrow.setImageResource(R.drawable.recommend_gorup_right_arrow_opened);
                }
                // Returning false leaves the click unconsumed, so the list still expands or
                // collapses the group itself.
                return false;
            }
        });

        // Collapses every other expanded group whenever one opens, so at most one category is open
        // at a time.
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < mCategorys.size(); i++) {
                    if (mListView.isGroupExpanded(i) && i != groupPosition) {
                        mListView.collapseGroup(i);
                    }
                }
            }
        });
        enableSubmit();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish as well, so it submits the current selection without the
        // minimum-count check that the submit button applies.
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.title:
                // Tapping the title scrolls the list back to the top.
                mListView.setSelection(0);
                break;

            case R.id.right_image_btn: {
                // Example: with 5 ids selected, the tip asking for at least 6 is shown and the
                // page stays open; with 6 ids the page finishes.
                if (mSelectedChannleIds.size() >= leastSelected) {
                    finish();
                } else {
                    showTipView(String.format("获取全网精选,您至少订阅%d个频道", leastSelected));
                }
                break;
            }
            case R.id.okbtn:{
                // The OK button hides the tip at once by using a zero delay.
                hidenTipViewDelayed(0);
                break;
            }
        }
    }

    @Override
    public void onSelect(SelectedImageView imageView) {
        // The adapter stores the FeedChannel as the view's tag; a view without one changes nothing
        // but still refreshes the counter.
        FeedChannel channel = (FeedChannel) imageView.getTag();
        if (channel != null) {
            Logger.d(TAG, "add subscrib channel id = " + channel.getChannelId());
            mSelectedChannleIds.add(String.valueOf(channel.getChannelId()));
        }
        enableSubmit();
    }

    @Override
    public void onDeSelect(SelectedImageView imageView) {
        FeedChannel channel = (FeedChannel) imageView.getTag();
        if (channel != null) {
            Logger.d(TAG, "cancel subscrib channel id = " + channel.getChannelId());
            mSelectedChannleIds.remove(String.valueOf(channel.getChannelId()));
        }
        enableSubmit();
    }

    /**
     * Updates the title counter and picks the enabled image when the count reaches leastSelected;
     * for example, 5/6 shows the disabled image and 6/6 the enabled one.
     */
    private void enableSubmit() {
        mTitleView.setText(String.format("订你喜爱的频道(%d/%d)", mSelectedChannleIds.size(), leastSelected));
        if (mSelectedChannleIds.size() >= leastSelected) {
            mRightImageBtn.setImageResource(R.drawable.recommend_sub_right_btn_sec);
        } else {
            mRightImageBtn.setImageResource(R.drawable.recommend_sub_right_btn_disable);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this page.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @SuppressWarnings("unused")
    private void getRecommendedChannels() {
        // Fetches recommended channels, preselects up to defaultSelected of them, and adds them as
        // a first category before loading all categories, so the fetched categories come after it.
        ActionController.post(this, GetRecommendedChannelsAction.class, null,
                new GetRecommendedChannelsAction.IGetRecommendedChannelsListener() {

                    @Override
                    public void onFail(int msgStringId, String errCode, String getmErrorMsg,
                            String getmModule, String getmMethod) {
                        showTipView("获取频道信息失败!");
                        // On failure the full category load still runs, so the page is not left
                        // empty.
                        loadAllCategoryData();
                    }

                    @Override
                    public void onFinish(List<FeedChannel> channels) {
                        if (channels != null && !channels.isEmpty()) {
                            for(FeedChannel c : channels){
                                mSelectedChannleIds.add(String.valueOf(c.getChannelId()));
                                if(mSelectedChannleIds.size()>=defaultSelected){
                                    break;
                                }
                            }
                        }

                        // The category is added even when channels is null or empty, so the list
                        // then has a group with no channels.
                        FeedCatagory category = new FeedCatagory();
                        category.setCategoryName("推荐订阅");
                        category.setChannels(channels);
                        mCategorys.add(category);
                        loadAllCategoryData();
                    }
                }, true);
    }

    @Override
    public void finish() {

        // The posted Runnable runs after super.finish below has returned, so the submission and
        // the navigation happen on a later handler pass.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                // Stores the app's version name under the guide key.
                SettingsManager.save("guide", "guide_key", ApplicationManager
                        .getInstance().getVersionName());

                params.put("action", 7);
                // The selected channel ids are sent under the key categoryIds, with no listener
                // for the result.
                params.put("categoryIds", mSelectedChannleIds);
                // Uses the application context because this activity is already finishing when the
                // Runnable runs.
                ActionController.post(getApplicationContext(), CategoryChannelAction.class,
                        params, null, true);

                Intent i = new Intent(RecommendSubscriptionPage.this,
                        MainTabPage.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainTabPage in the task and closes
                // any activities above it.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        super.finish();
    }
}
