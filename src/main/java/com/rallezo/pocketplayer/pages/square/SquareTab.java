/*
 * Fragment for the square tab: a premiere carousel sits in the header of a sticky-header list that
 * shows one topic followed by categories, and a checkbox toggles a category grid overlay over it.
 * initData sends the premiere request, which fills the carousel, and the category request, whose
 * success triggers a topic request; the combined result is then written on the main thread into
 * squareCategorys, which both list adapters share. Data is reloaded on resume when either list is
 * empty, and when the tab is shown more than an hour after the last load. The carousel timer runs
 * between onResume and onPause, and clicks open search, category or topic pages.
 */
package com.rallezo.pocketplayer.pages.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.PremiereChannelAction;
import com.rallezo.pocketplayer.actions.chanage.SquareCategoryChannelAction;
import com.rallezo.pocketplayer.actions.chanage.SquareTopicChannelAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.base.BaseFragment;
import com.rallezo.pocketplayer.common.base.BaseTabsPage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.entitys.category.FeedCatagory;
import com.rallezo.pocketplayer.entitys.category.FeedTopic;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.pages.channel.CategoryChannelsPage;
import com.rallezo.pocketplayer.pages.search.SearchPage;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.LayersLayout;
import org.taptwo.android.widget.ViewFlow;

public class SquareTab extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnKeyListener,StickyListHeadersListView.OnHeaderClickListener {
	/**
	 * Also returned as the statistics page name.
	 */
	private String TAG = "SquareTab";
	private Activity mContext;
	private Handler mHander = new Handler();
	
	private ViewFlow viewFlow;
	private CircleFlowIndicator indic;
	private TextView mPosterText;
	private ImageAdapter mAdapter;
	private HorizontalChannelAdapter mListAdapter;
	private List<FeedChannel> premieres = new ArrayList<FeedChannel>();
	/**
	 * Both adapters are built over this same list, so it is refilled with clear and addAll rather
	 * than replaced; a loaded topic comes first, then the categories.
	 */
	private List<BaseData> squareCategorys = new ArrayList<BaseData>();
	
	private View mTopView;
	private StickyListHeadersListView stickyList;

	private TextView mEmptyView;
	private ImageButton mRightImageBtn;
	private TextView mTitleView;
	private LayersLayout layersLayout;;
	
	private CheckBox mAllChannelBtn;
	
	private View mCatagoryGridViewLayer;
	private GridView mCatagoryGridViewNavigation;
	private ImageView mCategoryGirdViewFooter;
	private CategoryHeadImageAdapter mCategoryGridViewNavigationAdapte;
	
	private int layoutResource;
	
	/**
	 * Uptime of the last initData call. Because it starts at 0, a device up for only 30 minutes
	 * gives 30 min minus 0, which is below the hour, so onHiddenChanged skips the reload and
	 * onResume's empty-data check does the loading.
	 */
	private long mLoadDataTime = 0;
	/**
	 * 1*60*60*1000 = 3,600,000 ms.
	 */
	private final long LOAD_DATA_TIME_INTERVAL  = 1*60*60*1000; // one hour
	
	static SquareTab newInstance(int resource) {
		SquareTab f = new SquareTab();
		// Supply the layout resource as an argument.
		Bundle args = new Bundle();
		args.putInt("layoutResource", resource);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as the host activity; the progress-dialog calls cast it to BaseTabsPage, so the
		// host must be one.
		mContext = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutResource = R.layout.tab_square;
		Bundle args = getArguments();
		// A missing argument or 0 leaves the default tab_square layout.
		if (args != null && args.getInt("layoutResource") != 0) {
			layoutResource = args.getInt("layoutResource");
		}
		
		// Both adapters exist before any view is created, so onCreateView can attach them straight
		// away.
		mListAdapter = new HorizontalChannelAdapter(mContext, squareCategorys);
		
		mCategoryGridViewNavigationAdapte = new CategoryHeadImageAdapter(mContext, squareCategorys);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(layoutResource, container, false);
		v.findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		
		mRightImageBtn = (ImageButton) v.findViewById(R.id.right_image_btn);
		mRightImageBtn.setVisibility(View.VISIBLE);
		mRightImageBtn.setOnClickListener(this);
		
		mTitleView = (TextView)v.findViewById(R.id.title);
		mTitleView.setText(R.string.tab_label_channels);
		mTitleView.setOnClickListener(this);
		stickyList = (StickyListHeadersListView) v.findViewById(R.id.list);
		stickyList.setItemsCanFocus(false);
		stickyList.setOnHeaderClickListener(this);

		mTopView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.tab_square_header, null);
		stickyList.addHeaderView(mTopView);
		
		viewFlow = (ViewFlow) mTopView.findViewById(R.id.viewflow);
		indic = (CircleFlowIndicator) mTopView.findViewById(R.id.viewflowindic);
		mPosterText = (TextView) mTopView.findViewById(R.id.poster_text);
		
		mEmptyView = (TextView) v.findViewById(R.id.empty);
		stickyList.setAdapter(mListAdapter);
		
		layersLayout  =(LayersLayout) v.findViewById(R.id.layerslayout);
		
		mCatagoryGridViewNavigation = (GridView) v.findViewById(R.id.catagoryGridView);
		mCatagoryGridViewNavigation.setOnItemClickListener(this);
		mCatagoryGridViewNavigation.setAdapter(mCategoryGridViewNavigationAdapte);
		mCatagoryGridViewNavigation.requestFocusFromTouch();
		mCatagoryGridViewLayer = v.findViewById(R.id.catagoryGridViewLayer);
		mCatagoryGridViewLayer.setOnClickListener(this);
		
		// Lets the focused grid receive the back key, which onKey uses to close the overlay.
		mCatagoryGridViewNavigation.setOnKeyListener(this);
		
		mCategoryGirdViewFooter = (ImageView) v.findViewById(R.id.allcategory_gridview_footer);
		mCategoryGirdViewFooter.setOnClickListener(this);
		
		mAllChannelBtn = (CheckBox) v.findViewById(R.id.left_checkbox);
		mAllChannelBtn.setVisibility(View.VISIBLE);
		mAllChannelBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When checked, the overlay is shown and the grid takes focus so key events reach
				// onKey; unchecking hides it.
				if(isChecked) {
					mCatagoryGridViewLayer.setVisibility(View.VISIBLE);
					
					mCatagoryGridViewNavigation.requestFocus();
				}else{
					mCatagoryGridViewLayer.setVisibility(View.GONE);
				}
			}
		});
		return v;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On show: honour a pending request for all categories, show the dialog while no
		// categories are loaded, and reload if the last load is over an hour old. On hide: close
		// the dialog.
		if (!hidden) {
			showAllCategory();
			if(squareCategorys.size() == 0){
				((BaseTabsPage)mContext).showCustomProgressDialog(mContext);
			}
			if (SystemClock.uptimeMillis() - mLoadDataTime > LOAD_DATA_TIME_INTERVAL) {
				mHander.post(new Runnable() {
					@Override
					public void run() {
						initData();
					}
				});
			}
		} else {
			((BaseTabsPage)mContext).hiddenCustomProgressDialog(mContext);
		}
	}

	private void showAllCategory() {
		// A one-shot flag that is reset when consumed, so one request opens the overlay once.
		if (ApplicationManager.getInstance().isShowAllCategory) {
			ApplicationManager.getInstance().isShowAllCategory = false;
			mAllChannelBtn.setChecked(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Either list being empty is enough to reload both.
		if (premieres == null || squareCategorys == null || premieres.isEmpty() || squareCategorys.isEmpty()) {
			mHander.post(new Runnable() {
				@Override
				public void run() {
					initData();
				}
			});
		} 
		showAllCategory();
		// Before the first premiere result the carousel has no adapter, so the timer is not
		// started; initData starts it after loading.
		if (viewFlow.getAdapter() != null) {
			viewFlow.startAutoFlowTimer();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		viewFlow.stopAutoFlowTimer();
	}
	
	private void initData() {
		// Stamped when the request starts, not when it finishes, so the hour gate counts from a
		// failed load too.
		mLoadDataTime = SystemClock.uptimeMillis();
		// 首映
		ActionController.post(mContext, PremiereChannelAction.class, null,
				new PremiereChannelAction.IPremiereChannelListener(){
					// A premiere failure leaves the current carousel as it is.
					@Override
					public void onFail(int msgStringId, String errCode,
							String getmErrorMsg, String getmModule,
							String getmMethod) {
						
					}
					
					@Override
					public void onStart() {
						((BaseTabsPage)mContext).showCustomProgressDialog(mContext);
					}
					
					@Override
					public void onFinish(final List<FeedChannel> premiereChannel) {
						// Views are changed only inside a post to mHander, which is bound to the
						// thread that created the fragment.
						mHander.post(new Runnable() {
							@Override
							public void run() {
								if (premiereChannel != null) {
									premieres.clear();
									premieres.addAll(premiereChannel);
									int size = premiereChannel.size();
									// The side buffer is set to the number of premieres.
									viewFlow.setmSideBuffer(size);
									viewFlow.setFlowIndicator(indic);
									layersLayout.setView(viewFlow);
									mAdapter = new ImageAdapter(mContext, premieres);
									viewFlow.setAdapter(mAdapter);
									indic.requestLayout();
									viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
										@Override
										public void onSwitched(View view, int position) {
											mPosterText.setText(mAdapter.getItem(position).getChannelName());
										}
									});
									
									// A multiple of the item count, so 5 premieres give 5000.
									// mAdapter.getItem receives that index directly, so the
									// adapter has to accept positions past the end of the list.
									int selectedIndex = size*1000;
									mPosterText.setText(mAdapter.getItem(selectedIndex).getChannelName());
									
									viewFlow.setSelection(selectedIndex);
									// Flips the carousel every 5000 ms.
									viewFlow.setTimeSpan(5000L);
									viewFlow.startAutoFlowTimer();
								}
							}
						});
					}
				}, true);
		
		
		// This request's onStart is empty; the dialog comes from the premiere request's onStart or
		// from onHiddenChanged.
		ActionController.post(mContext, SquareCategoryChannelAction.class, null,
				new SquareCategoryChannelAction.ISquareCategoryChannelListener(){
					@Override
					public void onFail(final int msgStringId, String errCode,
							String getmErrorMsg, String getmModule,
							String getmMethod) {
						// Only a positive message id is toasted as a string resource; the dialog
						// is hidden either way.
						mHander.post(new Runnable() {
							@Override
							public void run() {
								// Only a positive message id is toasted as a string resource; the
								// dialog is hidden either way.
								if (msgStringId > 0) {
									ToastUtil.showShort(mContext, msgStringId);
								}
								((BaseTabsPage)mContext).hiddenCustomProgressDialog(mContext);
							}
						});
					}
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onFinish(final List<FeedCatagory> squCategorys) {
						// The list is cleared and refilled on the main thread after the topic
						// request returns. The topic goes in first, followed by the categories, and
						// the adapter is notified only after both are added.
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Asks for one topic starting at offset 0; only the first topic returned
						// is used.
						map.put("skip", "0");
						map.put("limit", "1");
						ActionController.post(mContext, SquareTopicChannelAction.class, map,
								new SquareTopicChannelAction.ISquareTopicResultListener(){
									@Override
									public void onFinished(final List<FeedTopic> baseDatas) {
										mHander.post(new Runnable() {
											@Override
											public void run() {
												((BaseTabsPage)mContext).hiddenCustomProgressDialog(mContext);
												squareCategorys.clear();
												// baseDatas must not be null; the failure path
												// passes an empty list for this reason.
												if (!baseDatas.isEmpty()) {
													squareCategorys.add(baseDatas.get(0));
												}
												// The adapters are notified, and the empty view
												// attached, only when a category list arrived.
												if (squCategorys != null) {
													squareCategorys.addAll(squCategorys);
													mListAdapter.notifyDataSetChanged();
													mCategoryGridViewNavigationAdapte.notifyDataSetChanged();
													// Because it is attached only after data arrives,
													// the empty text is not shown while the first load
													// is running.
													stickyList.setEmptyView(mEmptyView);
												}
											}
										});
									}
									
									@Override
									public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule,
											String getmMethod) {
										// Without the topic the categories are still shown.
										onFinished(new ArrayList<FeedTopic>());
									}
									
									@Override
									public void onStart() {
										
									}
								}, false);
					}
				}, true);
	}

	@Override
	public void onClick(View v) {
		// Every click closes the overlay first; the layer background and the footer have no case,
		// so closing is all they do.
		mAllChannelBtn.setChecked(false);
		int id = v.getId();
		switch (id) {
		case R.id.title:
			// Tapping the title scrolls the list back to the top.
			stickyList.setSelection(0);
			break;
		case R.id.right_image_btn:
			Intent i = new Intent(mContext, SearchPage.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid adapter's item at this position must be a FeedCatagory, or the cast throws.
		FeedCatagory category = (FeedCatagory) mCategoryGridViewNavigationAdapte.getItem(position);
		openCategoryListChannelPage(category);
	}
	
	private void openCategoryListChannelPage (FeedCatagory category) {
		if (category != null) {
			Intent i = new Intent(mContext, CategoryChannelsPage.class);
			// The category id travels as a string under category_id_key.
			i.putExtra("category_id_key",String.valueOf(category.getCategoryId()));
			i.putExtra("category_name_key", category.getCategoryName());
			mContext.startActivity(i);
		}
	}

	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is handled only while the overlay is visible: ACTION_DOWN unchecks the box and
		// consumes the event, while ACTION_UP returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK
				&& mCatagoryGridViewLayer.getVisibility() == View.VISIBLE){
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				mAllChannelBtn.setChecked(false);
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {
		// The type of the header's item picks the destination; items of any other type do nothing.
		if (mListAdapter.getItem(itemPosition) instanceof FeedCatagory) {
			FeedCatagory category = (FeedCatagory) mListAdapter.getItem(itemPosition);
			Intent i = new Intent(mContext, CategoryChannelsPage.class);
			i.putExtra("category_id_key",String.valueOf(category.getCategoryId()));
			i.putExtra("category_name_key", category.getCategoryName());
			mContext.startActivity(i);
		} else if (mListAdapter.getItem(itemPosition) instanceof FeedTopic) {
			// A statistics event is logged before the topic page opens.
			StatisticsYoumentEvent.onEvent(getActivity(), "square_click_topics_count");
			Intent i = new Intent(mContext, TopicPage.class);
			mContext.startActivity(i);
		}
		
	}
}
