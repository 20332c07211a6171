/*
 * Shows the comments of one video passed in the "feedvideo" extra, fetches them from the server
 * ten at a time, and lets the user post new ones. Pull-down resets pageIndex to 0 and reloads from
 * the start, while pull-up asks for the items after those already held and appends them. A
 * successful send appends a locally built Comment instead of fetching again. Callback results are
 * applied through mHandler, so the list and views change on that handler's thread. Tapping a row
 * prefills the input with an @name reply prefix.
 */
package com.rallezo.pocketplayer.pages.comment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.comment.GetCommentsAction;
import com.rallezo.pocketplayer.actions.comment.SendCommentAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.manager.UserDataManager;
import com.rallezo.pocketplayer.common.util.DateUtil;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.entitys.video.Comment;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentPage extends BasePage implements AdapterView.OnItemClickListener {
	static final String TAG = "CommentPage";
	
	EditText commentSendEt;
	PullToRefreshListView pullToRefreshListView;
	ListView listView;
	CommentListAdapter commentListAdapter;
	/**
	 * The adapter holds this same list, so adding to it and then calling notifyDataSetChanged
	 * updates the rows.
	 */
	List<Comment> comments = new ArrayList<Comment>();
	/**
	 * Only zero versus nonzero matters: zero means the next response replaces the list, any other
	 * value means it is appended; the start offset itself comes from comments.size().
	 */
	int pageIndex = 0;
	FeedVideo video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_comment);

		// loadData and the send handler read this video's id and type, so it must be set before
		// either runs, including the first loadData at the end of onCreate.
		video = (FeedVideo) getIntent().getSerializableExtra("feedvideo");

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.comment_lv);
		pullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// Set a listener to be invoked when the list should be refreshed.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 0;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex += 1;
				loadData();
			}
		});

		listView = pullToRefreshListView.getRefreshableView();
		commentListAdapter = new CommentListAdapter(CommentPage.this, comments);
		listView.setAdapter(commentListAdapter);
		listView.setOnItemClickListener(this);

		commentSendEt = (EditText) findViewById(R.id.comment_send_et);
		TextView.OnEditorActionListener oel = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
				boolean isRet = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					final String content = v.getText().toString();
					if (TextUtils.isEmpty(content)) {
						ToastUtil.showShort(CommentPage.this, "输入不能为空");
						// Empty input consumes the editor action and only shows a toast; nothing
						// is sent.
						return true;
					}
					
					StatisticsYoumentEvent.onEvent(CommentPage.this, "event_send_comment");

					// 2, 发评论
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					// content          是     string    评论内容
					// videoId          是     string    视频id
					// videoType        是     string    视频类型
					paramsMap.put("content", content);
					paramsMap.put("videoId", video.getVideoId());
					paramsMap.put("videoType", video.getVideoType());
					ActionController.post(CommentPage.this, SendCommentAction.class, paramsMap, new SendCommentAction.ResultListener() {

						@Override
						public void onFail(int errorNo, String errorType, final String errorMsg, String url, String errorDetailMsg) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showShort(CommentPage.this, errorMsg);
								}
							});
						}

						@Override
						public void success() { // 上报成功后更新当前列表，避免额外的网络开销
							final Comment comment = new Comment();
							comment.setContent(content);
							comment.setVideoId(video.getVideoId());
							comment.setVideoType(video.getVideoType());
							// The new comment is stamped with the current local time, because the
							// server response carries no comment.
							comment.setPublishedTime(DateUtil.sCurTime14lenString());
							User user = UserDataManager.getUser();
							comment.setUserName(user.getName());
							comment.setUserImg(user.getAvatar());

							mHandler.post(new Runnable() {
								@Override
								public void run() {
									v.setText("");
									// Appended at the end, in the same position a fresh load would
									// place the newest comment only if the server also orders it
									// last.
									comments.add(comment);
									commentListAdapter.notifyDataSetChanged();
								}
							});
						}
					}, true);

					// 3, 收起输入框
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentSendEt.getWindowToken(), 0);
				}

				// After a send this stays false, so the action is not reported as consumed and the
				// default editor handling still runs.
				return isRet;
			}
		};
		commentSendEt.setOnEditorActionListener(oel);

		loadData();
	}
	
	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	private void loadData() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("videoId", video.getVideoId());
		paramsMap.put("videoType", video.getVideoType());
		paramsMap.put("limit", "10");

		// For example, holding 20 comments and pulling up sends start 20 with limit 10, which asks
		// for the 21st to 30th; a page 0 load always sends start 0.
		int start = comments.size();
		if (pageIndex == 0) {
			start = 0;
		}
		paramsMap.put("start", String.valueOf(start));
		
		ActionController.post(CommentPage.this, GetCommentsAction.class, paramsMap, new GetCommentsAction.IRespones() {

			@Override
			public void onResponse(final List<Comment> cs, final IAction.ActionError error) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// On error the list is left as it was, but the refresh indicator is still
						// stopped below.
						if (error == null) {
							if (pageIndex == 0) {
								comments.clear();
							}
							// Pull-up loading becomes available only after a load succeeds.
							pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							comments.addAll(cs);
							commentListAdapter.notifyDataSetChanged();
						}

						pullToRefreshListView.onRefreshComplete();
					}
				});
			}
		}, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 1, 弹起输入框等待回复
		commentSendEt.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(commentSendEt, InputMethodManager.SHOW_FORCED);
		// 2, 插入提示
		//@xxx 评论
		Comment comment = (Comment) commentListAdapter.getItem(position-1);
		String replyName = comment.getUserName(); 
		if(TextUtils.isEmpty(replyName)) {
			replyName = "游客";
		}
		replyName = "@" + replyName + " ";
		// Replaces whatever was typed with the reply prefix.
		commentSendEt.setText(replyName);
	}
}
