/*
 * Screen that lists every category and opens a category's channel list when a row is tapped.
 * onCreate builds the views and an adapter over the page's own mCategorys list, then posts
 * GetAllCategoryAction through ActionController. The listener shows a progress dialog in onStart
 * and hides it on finish or failure. Results are copied into the shared list inside a Runnable
 * posted to mHandler and followed by notifyDataSetChanged, so the adapter sees the new entries.
 * The left image button closes the page, and tapping the title scrolls back to the top.
 */
package com.rallezo.pocketplayer.pages.category;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.category.GetAllCategoryAction;
import com.rallezo.pocketplayer.actions.category.GetAllCategoryAction.ICategoryListener;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.entitys.category.FeedCatagory;
import com.rallezo.pocketplayer.helper.CategoryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllCategoryPage extends BasePage 
								implements OnClickListener,OnItemClickListener{
	
	private String TAG = "AllCategoryPage";
	
	private TextView mTitle;
	private ListView mCategoryListView;
	private List<FeedCatagory> mCategorys = new ArrayList<FeedCatagory>();
	
	private AllCategoryListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before the load, because the result callback calls
		// notifyDataSetChanged on the mAdapter created there.
		setContentView(R.layout.allcategorylist);
		initViews();
		loadAllCategoryData();
	}

	private void initViews() {
		
		findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		
		ImageButton leftBtn = (ImageButton) findViewById(R.id.left_image_btn);
		
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);
		
		mCategoryListView = (ListView) findViewById(R.id.allcategory_list);
		mCategoryListView.setOnItemClickListener(this);
		// The adapter keeps this same list instance, so the later clear and addAll calls on
		// mCategorys are what it displays.
		mAdapter = new AllCategoryListAdapter(this, mCategorys);
		mCategoryListView.setAdapter(mAdapter);
		
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.tab_label_channels);
		mTitle.setOnClickListener(this);
	}
	
	private void loadAllCategoryData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("channelSize", 0);
		
		ActionController.post(this, GetAllCategoryAction.class, params, new ICategoryListener() {
			
			@Override
			public void onStart() {
				
				showCustomProgressDialog(AllCategoryPage.this); 
			}
			
			@Override
			public void onFinish(final List<FeedCatagory> categorys) {
				if(categorys != null && categorys != null) {
					
					// The clear, addAll and notifyDataSetChanged all run together in the posted
					// Runnable on the handler's thread; a null result leaves the current rows
					// untouched.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mCategorys.clear();
							mCategorys.addAll(categorys);
							mAdapter.notifyDataSetChanged();
						}
						
					});
				}
				hiddenCustomProgressDialog(AllCategoryPage.this); 
			}
			
			@Override
			public void onFail(int msgStringId, String errCode, String getmErrorMsg,
					String getmModule, String getmMethod) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Shows the string resource that the action passed in for this failure.
						showToast(msgStringId);
					}
				});
				hiddenCustomProgressDialog(AllCategoryPage.this); 
			}
		}, true);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			
			// getItem returns null for a position past the end. An exception thrown while opening
			// the page is printed and the tap has no other effect.
			FeedCatagory category = mAdapter.getItem(position);
			CategoryHelper.openCategoryChannelListPage(this, category);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Tapping the title jumps back to the first row; the left image button ends the activity.
		switch (v.getId()) {
		case R.id.title:
			mCategoryListView.setSelection(0);
			break;
			
		case R.id.left_image_btn:
			finish();

		default:
			break;
		}
	}
	
	@Override
	public String getStatisticsYoumentPageName() {
		// The same tag string is reported as the page name for statistics.
		return TAG;
	}

}
