/*
 * Runs the search screen: onCreate reads a colour palette, wires the views, searches at once if
 * the intent carries a keyword, then fetches hot search tags and hot topics. Typing fetches
 * suggestions, or shows the stored history when the box is blank. A submit from the button, the
 * keyboard, a suggestion or a tag resets to page 0 and calls query, while a pull-up at the list
 * end raises pageIndex and re-queries the last keyword. query posts a SearchAction whose callbacks
 * hop onto mHandler to fill mResults and swap the hot-search layer for the result layer, sharing
 * pageIndex, isLoading, lastSearchKeyWord and lastSearchTime across all these paths.
 */
package com.rallezo.pocketplayer.pages.search;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.SquareTopicChannelAction;
import com.rallezo.pocketplayer.actions.search.GetHotSearchTextAction;
import com.rallezo.pocketplayer.actions.search.SeachSuggestAction;
import com.rallezo.pocketplayer.actions.search.SearchAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.widget.tags.TagListView;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.entitys.category.FeedTopic;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.entitys.search.SearchSuggestResult;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SearchPage extends BasePage implements View.OnClickListener, TagListView.OnItemClickCallBack {

	/**
	 * Returned as the statistics page name.
	 */
	private String TAG = "SearchPage";

	/** 点击列表项，来搜索这个列表项的数据 */
	public static final String KEY_WORLD_KEY = "key_world_key";

	/** 搜索结果列表 */
	private ListView mListView;
	/** 搜索关键字的输入框 */
	private AutoCompleteTextView mSearchKeyEditText;
	/**
	 * Shown and hidden as the opposite of mHotSearchLayer; onBackPressed reads its visibility to
	 * decide what back does.
	 */
	private View mSearchResultLayer;
	private ImageView mClearTextBtn;

	private TextView mTitle;

	private Button mSearchButton;
	private TextView mEmptyView;
	/** 热门搜索标签 */
	private TagListView mTagsView;
	/** 搜索结果列表的适配器 */
	private SearchListAdapter mListAdapter;
	/** 搜索结果的集合 */
	private List<BaseData> mResults = new ArrayList<BaseData>();

	/**
	 * Uptime in milliseconds when the current request started, reset to -1 by both callbacks so a
	 * finished search never blocks a repeat.
	 */
	private long lastSearchTime = -1;
	/**
	 * Zero-based page of the current search: 0 replaces the shown results, higher values append to
	 * them.
	 */
	private int pageIndex = 0;
	/** 外层的PullToRefreshListView */
	private PullToRefreshListView mPullRefreshListView;
	/** 当前输入框内的智能提示的关键字列表 */
	private ArrayList<String> mSuggestResultList = new ArrayList<String>();
	/** 自动完成输入框的适配器 */
	private AutoComplateTextViewAdapater mAutoCompleteAdapter;
	/**
	 * Keyword of the last posted search; pull-up paging re-queries it, and it starts empty.
	 */
	private String lastSearchKeyWord = "";

	/** 搜索结果相关的标签 */
	private TagListView mSearchTagsView;

	/**
	 * In milliseconds: the same keyword is resent only if 20000 ms have passed since its request
	 * started. Because completion resets lastSearchTime to -1, a repeat after a response gives
	 * uptime + 1, which passes once uptime reaches 19999.
	 */
	private final int SEARCH_INTERVAL = 20000;

	/** 热门搜索的布局 */
	private View mHotSearchLayer;
	/** 热门搜索标签列表 */
	private List<String> mTags;
	/** 热门专题列表 */
	private List<FeedTopic> mTopics;
	/** 热门专题列表的Adapter */
	private HotTopicAdapter mHotTopicAdapter;
	/** 热门专题列表 */
	private ListView mHotTopicListView;
	/** seachtag的颜色数组的集合 */
	private List<Integer> mColors;
	/**
	 * True from posting a SearchAction until either callback runs; query and pull-up refuse to
	 * start another request meanwhile.
	 */
	private boolean isLoading = false;

	/**
	 * The lists are created here so initViews can hand them to adapters, which then share them
	 * with the load callbacks.
	 */
	public SearchPage() {
		mTags = new ArrayList<String>();
		mTopics = new ArrayList<FeedTopic>();
		mColors = new ArrayList<Integer>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_page);
		// Tag colours come from this array and each tag picks a random index with nextInt(size),
		// which needs at least one entry.
		TypedArray typedArray = getResources().obtainTypedArray(R.array.hot_search_text_colors);
		for (int i = 0; i < typedArray.length(); i++) {
			mColors.add(typedArray.getColor(i, 0));
		}
		typedArray.recycle();
		// Must run before query, since query's callbacks use the list, layers and adapter it
		// assigns.
		initViews();

		// A keyword passed in the intent starts a first-page search straight away.
		if (getIntent().hasExtra(KEY_WORLD_KEY)) {
			String defaultKeyWorld = getIntent().getStringExtra(KEY_WORLD_KEY);
			if (!TextUtils.isEmpty(defaultKeyWorld)) {
				pageIndex = 0;
				query(defaultKeyWorld);
			}
		}

		loadHotSearchTag();
		loadHotTopic();
	}

	/** 是否是由用户点击自动完成进行搜索的 */
	private boolean mAutoCompleteIsFromUser = false;

	/**
	 * 根据关键字进行一次查询
	 * 
	 * @param keyWord
	 */
	protected void query(final String keyWord) {
		// Requests made while one is pending are dropped, not queued.
		if (isLoading) {
			return;
		}
		// A request proceeds for a new keyword, or for the same keyword once the interval has
		// passed or the last request has finished.
		if (!lastSearchKeyWord.equals(keyWord) || SystemClock.uptimeMillis() - lastSearchTime >= SEARCH_INTERVAL) {
			// Null, empty and whitespace-only keywords send nothing.
			if (!TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(keyWord.trim())) {
				this.isLoading = true;
				lastSearchTime = SystemClock.uptimeMillis();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("key_word", keyWord);
				params.put("pageIndex", pageIndex);
				// Captured so onFail can tell whether pageIndex still refers to this request.
				final int requestPageIndex = pageIndex;
				ActionController.post(this, SearchAction.class, params, new SearchAction.ISearchActionListener() {

					@Override
					public void onFinish(final SearchResult searchResult, String keyWord) {
						isLoading = false;
						lastSearchTime = -1;
						// Results count only when both lists exist and at least one is non-empty;
						// otherwise the no-result toast is shown.
						if (searchResult != null && searchResult.getChannles() != null && searchResult.getVideos() != null
								&& (!searchResult.getChannles().isEmpty() || !searchResult.getVideos().isEmpty())) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mSearchResultLayer.setVisibility(View.VISIBLE);
									mHotSearchLayer.setVisibility(View.GONE);
									// Page 0 clears the list and adds channels before videos;
									// later pages only append their videos. For example, page 0
									// gives channels plus ten videos, and page 1 adds ten more
									// videos below them.
									if (pageIndex == 0) {
										mResults.clear();
										mResults.addAll(searchResult.getChannles());
									}
									List<String> tagClouds = searchResult.getTagClouds();
									// The related-tag cloud is rebuilt from each response, each
									// tag with a random palette colour.
									mSearchTagsView.removeAllViews();

									if (tagClouds != null && tagClouds.size() > 0) {
										Random random = new Random();
										for (String tag : tagClouds) {
											mSearchTagsView.addTag(tag, mColors.get(random.nextInt(mColors.size())));
										}
									}
									mResults.addAll(searchResult.getVideos());
									mListAdapter.setResultNum(searchResult.getTotalCount());
									if (pageIndex == 0) {
										mListView.setSelection(0);
									}
									mListView.getLayoutParams().height = ApplicationManager.getInstance().getHeight();
									// The empty view is attached only after the first successful
									// result.
									mPullRefreshListView.setEmptyView(mEmptyView);
									mPullRefreshListView.setVisibility(View.VISIBLE);
									mPullRefreshListView.onRefreshComplete();
									mListAdapter.notifyDataSetChanged();
								}
							});
							hiddenCustomProgressDialog(SearchPage.this);
						} else {
							ToastUtil.showShortByMainThreadHander(SearchPage.this, mHandler, R.string.search_no_result);
							hiddenCustomProgressDialog(SearchPage.this);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							});
						}
					}

					@Override
					public void onFail(final int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
						// Clearing the timestamp lets the same keyword be retried at once.
						lastSearchTime = -1;
						isLoading = false;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showShort(SearchPage.this, msgStringId);
								// Undoes the pull-up increment: a failed page 2 leaves pageIndex
								// at 1, so the next pull-up asks for page 2 again. It skips page 0
								// and skips cases where a newer search has already changed
								// pageIndex.
								if (requestPageIndex > 0 && pageIndex == requestPageIndex) {
									pageIndex--;
								}
								mPullRefreshListView.onRefreshComplete();
							}
						});

						hiddenCustomProgressDialog(SearchPage.this);
					}

					@Override
					public void onStart() {
						showCustomProgressDialog(SearchPage.this);
					}
				}, true);
				// Recorded when the request is posted, before any response, so paging and the
				// repeat check use it immediately.
				lastSearchKeyWord = keyWord;
				saveSearchHistory(keyWord);
			} else {
				isLoading = false;
			}
		} else {
			isLoading = false;
		}
	}
	
	/**
	 * setText fires the TextWatcher; callers that set mAutoCompleteIsFromUser first stop that
	 * change from fetching suggestions.
	 */
	public void setTextAndQuery(String keyWord){
		mSearchKeyEditText.setText(keyWord);
		query(keyWord);
	}

	/**
	 * 保存搜索记录到本地
	 * 
	 * @param keyWord
	 */
	private void saveSearchHistory(String keyWord) {
		// History is one stored string, newest first, with each keyword followed by the separator.
		String searchHistoryKeys = SettingsManager.get("search_history", "search_keys");
		String newkey = keyWord + "___HUOHUA___";
		// A keyword counts as saved if it opens the string or follows a separator. With "a" then
		// "b" stored, saving "b" matches the separator before "b" and returns, while saving "c"
		// makes "c" the first entry.
		if (searchHistoryKeys.startsWith(newkey) || searchHistoryKeys.contains("___HUOHUA___" + newkey)) {
			return;
		}
		StringBuilder sb = new StringBuilder(searchHistoryKeys);
		// Prepending keeps newest first; the stored string has no cap, only the display limits it.
		sb.insert(0, newkey);

		SettingsManager.save("search_history", "search_keys", sb.toString());
	}

	/**
	 * 显示搜索记录
	 */
	private void showSearchHistory() {
		String searchHistoryKeys = SettingsManager.get("search_history", "search_keys");
		String[] historys = searchHistoryKeys.split("___HUOHUA___");
		if (historys == null || historys.length == 0) {
			return;
		}

		// Only the 50 newest entries reach the dropdown.
		if (historys.length > 50) {
			String[] newArrays = new String[50];
			System.arraycopy(historys, 0, newArrays, 0, 50);
			historys = newArrays;
		}
		mAutoCompleteAdapter.clearAndAddAll(Arrays.asList(historys));
		mSearchKeyEditText.setCompletionHint(String.format("最近的%d条记录", historys.length));
		mSearchKeyEditText.showDropDown();
	}

	/**
	 * 根据关键字获取智能提示的结果
	 * 
	 * @param keyWord
	 */
	private void getSuggestKeyWord(final String keyWord) {
		if (!TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(keyWord.trim())) {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("keyword", keyWord);

			ActionController.post(this, SeachSuggestAction.class, params, new SeachSuggestAction.ISearchSuggestActionListener() {

				@Override
				public void onFinish(final SearchSuggestResult searchSuggestResult) {

					mHandler.post(new Runnable() {
						public void run() {
							// The response can arrive after the page starts finishing, so the
							// views are left alone then.
							if (isFinishing()) {
								return;
							}
							// Cleared even for an empty response, so the hint then reports zero
							// suggestions.
							mAutoCompleteAdapter.clear();
							if (searchSuggestResult != null && searchSuggestResult.getResults() != null && searchSuggestResult.getResults().size() > 0) {
								// Kept so the TextWatcher can skip fetching when the text already
								// equals a suggestion, for example after one is picked.
								mSuggestResultList.clear();
								for (SearchSuggestResult.SearchSuggestItem item : searchSuggestResult.getResults()) {
									if (item != null) {
										mSuggestResultList.add(item.getName());
									}
								}
								mAutoCompleteAdapter.addAll(mSuggestResultList);
							}
							mSearchKeyEditText.setCompletionHint(String.format("共%d条搜素建议", mAutoCompleteAdapter.getCount()));
							mSearchKeyEditText.showDropDown();
						}
					});
				}

				@Override
				public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
					// do nothing
				}
			}, true);
		} else {
			showSearchHistory();
		}
	}

	private void initViews() {
		mSearchTagsView = (TagListView) findViewById(R.id.search_result_tag_clouds);
		mSearchTagsView.setOnItemClickCallBack(this);
		findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.left_image_btn);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.searchbox_edit_default);
		mTitle.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.search_result_list);
		// Only the list end pulls, and that pull is used for paging.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull during a request only ends the refresh indicator; the page number is not
				// advanced.
				if (isLoading) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
					});
					return;
				}
				// The increment is undone in onFail if the request fails.
				pageIndex++;
				query(lastSearchKeyWord);
			}
		});
		mListView = mPullRefreshListView.getRefreshableView();
		mListAdapter = new SearchListAdapter(this, mResults);
		mPullRefreshListView.setOnItemClickListener(mListAdapter);
		mListView.setAdapter(mListAdapter);
		mSearchKeyEditText = (AutoCompleteTextView) findViewById(R.id.search_keyword);
		mSearchKeyEditText.setDropDownAnchor(R.id.search_keyword_layer);
		mAutoCompleteAdapter = new AutoComplateTextViewAdapater(this);
		mSearchKeyEditText.setAdapter(mAutoCompleteAdapter);
		// Suggestions and history can drop down after one typed character.
		mSearchKeyEditText.setThreshold(1);

		mSearchKeyEditText.setHintTextColor(getResources().getColor(R.color.gray_light));

		mSearchKeyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any of these keyboard actions submits page 0; returning false leaves the default
				// action handling to run as well.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					String keyword = v.getText().toString();
					pageIndex = 0;
					query(keyword);
					hideSoft(mSearchKeyEditText);
					mSearchKeyEditText.dismissDropDown();
				}
				return false;
			}
		});

		mSearchKeyEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				/*
				 * when the input box is empty, show the hot search layer;
				 * otherwise fetch search suggestions
				 */
				final String keyWord = s.toString().trim();
				// Empty text brings back the hot-search layer and hides the clear button.
				if (TextUtils.isEmpty(keyWord)) {
					mSearchResultLayer.setVisibility(View.GONE);
					mHotSearchLayer.setVisibility(View.VISIBLE);
					mClearTextBtn.setVisibility(View.GONE);
				}else{
					mClearTextBtn.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(keyWord)) {
					// No fetch when the text equals a known suggestion or hot tag, or came from a
					// tag tap.
					if (!mSuggestResultList.contains(keyWord) && !mTags.contains(keyWord)) {
						if (!mAutoCompleteIsFromUser) {
							getSuggestKeyWord(keyWord);
						}
					}
				}
				// Reset after every change, so the flag only silences the single change made by
				// setTextAndQuery.
				mAutoCompleteIsFromUser = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				// do nothing
			}
		});
		mSearchKeyEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a suggestion fills the box and then acts like a press of the search
				// button.
				SearchPage.this.onClick(mSearchButton);
				mSearchKeyEditText.dismissDropDown();
			}
		});
		
		mSearchKeyEditText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
				mSearchKeyEditText.clearFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		// Assigned after the listeners above are registered; those listeners only run after
		// onCreate returns.
		mClearTextBtn = (ImageView) findViewById(R.id.clear_search_keyword);
		mClearTextBtn.setOnClickListener(this);
		mSearchButton = (Button) findViewById(R.id.searchBtn);
		mSearchButton.setOnClickListener(this);
		mEmptyView = (TextView) findViewById(R.id.empty_view);
		mHotSearchLayer = findViewById(R.id.hot_search_layer);
		mTagsView = (TagListView) findViewById(R.id.tagsview);
		mTagsView.setOnItemClickCallBack(this);
		mSearchResultLayer = findViewById(R.id.search_result_layer);
		mHotTopicListView = (ListView) findViewById(R.id.hot_topic_list);
		// The adapter shares mTopics and the colour list, so loadHotTopic only refills mTopics and
		// notifies.
		mHotTopicAdapter = new HotTopicAdapter(SearchPage.this, mTopics, mColors);
		mHotTopicListView.setAdapter(mHotTopicAdapter);

	}

	/**
	 * The hot searches, as FSearchPage loads them; a tapped tag searches itself through
	 * onItemClickCallBack. Failures are ignored.
	 */
	private void loadHotSearchTag() {
		// Filled tags also go into mTags, which the TextWatcher checks before fetching
		// suggestions.
		ActionController.post(this, GetHotSearchTextAction.class, null, new GetHotSearchTextAction.IGetHotSearchTextListener() {

			@Override
			public void onFinish(final List<Tag> tags) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mTags.clear();
						mTagsView.removeAllViews();
						Random random = new Random();
						for (Tag tag : tags) {
							mTags.add(tag.getName());
							mTagsView.addTag(tag.getName(), mColors.get(random.nextInt(mColors.size())));
						}
					}
				});
			}

			@Override
			public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
			}
		}, true);
	}

	private void loadHotTopic() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Requests the first five topics.
		map.put("skip", "0");
		map.put("limit", "5");

		ActionController.post(getApplicationContext(), SquareTopicChannelAction.class, map, new SquareTopicChannelAction.ISquareTopicResultListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinished(final List<FeedTopic> baseDatas) {
				mHandler.post(new Runnable() {
					public void run() {
						mTopics.clear();
						// A null response empties the list.
						if (baseDatas != null) {
							mTopics.addAll(baseDatas);
						}
						mHotTopicAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image_btn:
			finish();
			break;
		case R.id.searchBtn:
			// Only an empty box is rejected here; whitespace reaches query, which ignores it.
			String keyWord = mSearchKeyEditText.getText().toString();
			if (TextUtils.isEmpty(keyWord)) {
				ToastUtil.showShort(this, R.string.search_action_no_keyword);
			} else {
				pageIndex = 0;
				query(keyWord);
				hideSoft(v);
			}
			break;
		case R.id.clear_search_keyword:
			// Clearing the text makes the TextWatcher show the hot-search layer.
			mSearchKeyEditText.setText("");
			mPullRefreshListView.setVisibility(View.GONE);
			hideSoft(mSearchKeyEditText);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press returns from results to hot searches and clears the box; the next
		// one leaves.
		if (mSearchResultLayer.getVisibility() == View.VISIBLE) {
			mSearchResultLayer.setVisibility(View.GONE);
			mHotSearchLayer.setVisibility(View.VISIBLE);
			mSearchKeyEditText.setText("");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClickCallBack(String text) {
		// The flag stops the coming setText from fetching suggestions, and pageIndex 0 makes the
		// tag start a fresh search.
		mAutoCompleteAdapter.clear();
		mAutoCompleteIsFromUser = true;
		pageIndex = 0;
		setTextAndQuery(text);
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

}
