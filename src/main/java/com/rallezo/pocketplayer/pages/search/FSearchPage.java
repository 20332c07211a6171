/*
 * Shows the search screen: a keyword field with a dropdown, a list of hot search tags, and a
 * search action that opens SearchResultPage when results come back. While the user types, the
 * dropdown is filled from a suggestion request, or from saved search history when the field is
 * empty. isLoading, lastSearchKeyWord and lastSearchTime decide whether query posts a new search
 * or ignores the call. History is kept as one string in SettingsManager, with the newest entry
 * first. Network callbacks do their UI work through mHandler.
 */
package com.rallezo.pocketplayer.pages.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.search.GetHotSearchTextAction;
import com.rallezo.pocketplayer.actions.search.SeachSuggestAction;
import com.rallezo.pocketplayer.actions.search.SearchAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseFragment;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.entitys.search.SearchSuggestResult;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页面
 * 
 */
public class FSearchPage extends BaseFragment implements View.OnClickListener {

	/**
	 * Also returned by getStatisticsYoumentPageName as this page's statistics name.
	 */
	private String TAG = "FSearchPage";

	// 两次搜索间必须相隔20s以上
	private final int SEARCH_INTERVAL = 20000;
	/**
	 * Set to true when a search is posted and back to false in onFinish or onFail; while it is
	 * true, query ignores every call.
	 */
	private boolean isLoading = false;
	private String lastSearchKeyWord = "";
	/**
	 * Time from SystemClock.uptimeMillis() when the current search was posted, or -1 when unset;
	 * it is used together with lastSearchKeyWord to skip a repeated keyword.
	 */
	private long lastSearchTime = -1;
	/**
	 * Names from the last non-empty suggestion response; typing text equal to one of them, such as
	 * a picked suggestion, sends no new suggestion request.
	 */
	private ArrayList<String> mSuggestResultList = new ArrayList<String>();
	View mFSearchPageView;
	FSearchAdapter mFSearchAdapter;
	AutoCompleteTextView mSearchKeyEditText;
	ImageView mSearchButton;
	ListView mSearchBody;
	AutoComplateTextViewAdapater mAutoCompleteAdapter;

	/**
	 * The same list object is handed to mFSearchAdapter, so loadHotSearchTag refills it in place
	 * and then notifies the adapter.
	 */
	List<Tag> tags = new ArrayList<Tag>();
	
	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onCreateView runs, so initView can attach it to the list.
		mFSearchAdapter = new FSearchAdapter(getActivity(), tags);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFSearchPageView = inflater.inflate(R.layout.tab_search, null);
		initView();
		loadHotSearchTag();
		return mFSearchPageView;
	}

	private void initView() {
		mSearchButton = (ImageView) mFSearchPageView
				.findViewById(R.id.searchImg);
		mSearchButton.setOnClickListener(this);
		mSearchKeyEditText = (AutoCompleteTextView) mFSearchPageView
				.findViewById(R.id.search_keyword);
		// The dropdown is placed under the search_head view rather than under the field itself.
		mSearchKeyEditText.setDropDownAnchor(R.id.search_head);
		mAutoCompleteAdapter = new AutoComplateTextViewAdapater(getActivity());
		mSearchKeyEditText.setAdapter(mAutoCompleteAdapter);
		// A threshold of 1 lets the dropdown filter from the first typed character.
		mSearchKeyEditText.setThreshold(1);
		mSearchKeyEditText.setHintTextColor(getResources().getColor(
				R.color.gray_light));
		mSearchKeyEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Any of these five IME actions submits the raw field text; returning
						// false leaves the editor's own handling of the action in place.
						if (actionId == EditorInfo.IME_ACTION_SEARCH // 按键号
								|| actionId == EditorInfo.IME_ACTION_SEND // 右下角按键内容
								|| actionId == EditorInfo.IME_ACTION_DONE // 右下角按键内容
								|| actionId == EditorInfo.IME_ACTION_NEXT // 右下角按键内容
								|| actionId == EditorInfo.IME_ACTION_GO // 右下角按键内容
						) {
							String keyword = v.getText().toString();
							query(keyword);
							mSearchKeyEditText.dismissDropDown();
							hideSoft(mSearchKeyEditText);
						}
						return false;
					}
				});
		mSearchKeyEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String keyWord = s.toString().trim();
				// A field that is blank after trimming, for example one just cleared, shows the
				// saved history instead of suggestions.
				if (TextUtils.isEmpty(keyWord)) {
					showSearchHistory();
				} else {
					if (!mSuggestResultList.contains(keyWord)) {
						getSuggestKeyWord(keyWord);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mSearchKeyEditText
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking a dropdown entry takes the same path as tapping the search
						// button, which reads the field's current text and rejects an empty one.
						FSearchPage.this.onClick(mSearchButton);
					}
				});
		
		mSearchBody =  (ListView) mFSearchPageView.findViewById(R.id.search_body);
		mSearchBody.setDivider(null);
		mSearchBody.setAdapter(mFSearchAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_keyword:
			toggleSoft(v);
			break;
		case R.id.searchImg:
			String keyWord = mSearchKeyEditText.getText().toString();
			// TextUtils.isEmpty does not trim, so whitespace-only text gets past this check and is
			// then dropped inside query.
			if (TextUtils.isEmpty(keyWord)) {
				ToastUtil.showShort(getActivity(), R.string.search_action_no_keyword);
			} else {
				query(keyWord);
				hideSoft(v);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts a search for page 0 and opens SearchResultPage with the result. The call is ignored
	 * while a search is loading, and also when the keyword equals lastSearchKeyWord and less than
	 * SEARCH_INTERVAL ms have passed since lastSearchTime. For example, repeating "abc" 5000 ms
	 * after posting it does nothing.
	 */
	protected void query(final String keyWord) {
		if (!isLoading) {
			if (lastSearchKeyWord.equals(keyWord)
					&& SystemClock.uptimeMillis() - lastSearchTime < SEARCH_INTERVAL) {
				isLoading = false;
			} else {
				// Whitespace-only text such as "   " posts nothing and is not saved to history.
				if (!TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(keyWord.trim())) {
					isLoading = true;
					lastSearchTime = SystemClock.uptimeMillis();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("key_word", keyWord);
					params.put("pageIndex", 0); // 此处传0表示第一页
					ActionController.post(getActivity(),
							SearchAction.class, params,
							new SearchAction.ISearchActionListener() {
								@Override
								public void onStart() {
									showCustomProgressDialog(getActivity());
								}

								@Override
								public void onFail(final int msgStringId,
										String errCode, String getmErrorMsg,
										String getmModule, String getmMethod) {
									// Clearing both fields lets the same keyword be sent again
									// right away.
									lastSearchTime = -1;
									isLoading = false;
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showShort(getActivity(),
													msgStringId);
										}
									});
									hiddenCustomProgressDialog(getActivity());
								}

								@Override
								public void onFinish(
										final SearchResult searchResult, final String keyWord) {
									isLoading = false;
									lastSearchTime = -1;
									// A result counts as found only when both lists are non-null
									// and at least one of them is non-empty; for example, 0
									// channels and 3 videos still opens the result page.
									if (searchResult != null
											&& searchResult.getChannles() != null
											&& searchResult.getVideos() != null
											&& ((!searchResult.getChannles().isEmpty()) || ((!searchResult
													.getVideos().isEmpty())))) {
										// The activity is started from a Runnable posted to
										// mHandler rather than directly inside the callback, the
										// same way the toast is shown in onFail.
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putSerializable(
														"datas", searchResult);
												bundle.putString("keyword", keyWord);
												intent.putExtras(bundle);
												intent.setClass(getActivity(),
														SearchResultPage.class);
												getActivity().startActivity(
														intent);
											}
										});
										hiddenCustomProgressDialog(getActivity());
									} else {
										ToastUtil.showShortByMainThreadHander(
												getActivity(),
												mHandler,
												R.string.search_no_result);
										hiddenCustomProgressDialog(getActivity());
									}
								}

							}, true);
					// These run right after posting, before any response arrives, so a keyword
					// enters history even if its search later fails.
					lastSearchKeyWord = keyWord;
					saveSearchHistory(keyWord);
				} else {
					isLoading = false;
				}
			}
		}
	}

	/**
	 * Asks the suggest action for names matching the keyword and shows them in the dropdown; a
	 * blank keyword shows history instead.
	 */
	private void getSuggestKeyWord(final String keyWord) {
		if (!TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(keyWord.trim())) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("keyword", keyWord);
			ActionController.post(getActivity(),
					SeachSuggestAction.class, params,
					new SeachSuggestAction.ISearchSuggestActionListener() {
						@Override
						public void onFail(int msgStringId, String errCode,
								String getmErrorMsg, String getmModule,
								String getmMethod) {
						}

						@Override
						public void onFinish(
								final SearchSuggestResult searchSuggestResult) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// The response can arrive after the page has been left, so
									// nothing is touched once the activity is gone or finishing.
									if (getActivity() == null || getActivity().isFinishing()) {
										return;
									}
									// The adapter is cleared even when the response is empty, so
									// stale suggestions disappear and the hint count becomes 0.
									mAutoCompleteAdapter.clear();
									if (searchSuggestResult != null
											&& searchSuggestResult.getResults() != null
											&& searchSuggestResult.getResults()
													.size() > 0) {
										mSuggestResultList.clear();
										for (SearchSuggestResult.SearchSuggestItem item : searchSuggestResult
												.getResults()) {
											if (item != null) {
												mSuggestResultList.add(item
														.getName());
											}
										}
										mAutoCompleteAdapter
												.addAll(mSuggestResultList);
									}
									// The hint shows the adapter count, for example 5 suggestions
									// gives "共5条搜素建议".
									mSearchKeyEditText
											.setCompletionHint(String.format("共%d条搜素建议",
													mAutoCompleteAdapter
															.getCount()));

									mSearchKeyEditText.showDropDown();
								}
							});
						}
					}, true);
		} else {
			showSearchHistory();
		}
	}

	private void showSearchHistory() {
		String savedHistorys = SettingsManager.get("search_history",
				"search_keys");
		// Entries are stored as one string in which each key is followed by the separator; split
		// drops the trailing empty piece, so "b___HUOHUA___a___HUOHUA___" gives ["b", "a"].
		String[] historys = savedHistorys.split("___HUOHUA___");
		if (historys != null && historys.length != 0) {
			// Only the first 50 entries are shown, and since new keys are prepended, these are the
			// 50 most recent.
			if (historys.length > 50) {
				String[] newArrays = new String[50];
				System.arraycopy(historys, 0, newArrays, 0,
						50);
				historys = newArrays;
			}
			mAutoCompleteAdapter.clearAndAddAll(Arrays.asList(historys));
			mSearchKeyEditText.setCompletionHint(String.format("最近的%d条记录",
					historys.length));
			mSearchKeyEditText.showDropDown();
		}
	}

	private void saveSearchHistory(String keyWord) {
		String searchHistoryKeys = SettingsManager.get("search_history",
				"search_keys");
		String newkey = keyWord + "___HUOHUA___";
		// match whole entries only, so a key that ends another key still gets saved
		if (!("___HUOHUA___" + searchHistoryKeys).contains("___HUOHUA___" + newkey)) {
			// The new key is prepended, so saving "c" over "b___HUOHUA___a___HUOHUA___" gives
			// "c___HUOHUA___b___HUOHUA___a___HUOHUA___". A key that is already stored is left
			// where it is and is not moved to the front.
			StringBuilder sb = new StringBuilder(searchHistoryKeys);
			sb.insert(0, newkey);
			SettingsManager.save("search_history",
					"search_keys", sb.toString());
		}
	}
	
	/**
	 * Fetches hot search tags without parameters; on a non-empty result it replaces tags on
	 * mHandler, while a failure or empty result keeps the current tags.
	 */
	private void loadHotSearchTag(){
		ActionController.post(getActivity(),
				GetHotSearchTextAction.class, null,
				new GetHotSearchTextAction.IGetHotSearchTextListener() {

					@Override
					public void onFail(int msgStringId, String errCode,
							String getmErrorMsg, String getmModule,
							String getmMethod) {
						
					}

					@Override
					public void onFinish(final List<Tag> otags) {
						if(otags != null && otags.size() > 0){
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									tags.clear();
									tags.addAll(otags);
									mFSearchAdapter.notifyDataSetChanged();
								}
							});
						}
					}
				}, true);
	}
	
	
}
