/*
 * Personal center tab: shows the Sina login state with name and avatar, the three most recent play
 * history entries, and entries to the interest, history and settings pages. A login click starts
 * Sina authorization, and a broadcast to LoginReceiver later switches the header to the logged-in
 * view. The receiver is registered in onCreate and removed in onDestroy, so it lives for the whole
 * fragment rather than just its view. Logout goes through a confirmation dialog that clears the
 * user data, the push alias and the Sina authorization.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.db.OauthHelper;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.CategoryChannelAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseFragment;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.UserDataManager;
import com.rallezo.pocketplayer.common.widget.AlertDialogImpl;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.helper.ShareHelper;
import com.rallezo.pocketplayer.pages.history.HistoryPage;
import com.rallezo.pocketplayer.pages.interset.InterestPage;
import com.rallezo.pocketplayer.pages.search.SearchResultPage;
import com.rallezo.pocketplayer.pages.setting.SettingPage;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心
 */
public class PersonalTab extends BaseFragment implements View.OnClickListener {
	public final static String TAG = "PersonalTab";

	/**
	 * Root view inflated in onCreateView; initView looks up each view field from it.
	 */
	View personalTabView;

	View personalInterestView;
	View personalSettingView;
	View personalHistoryView;

	View userLoginView;
	View userLoginedView;
	View userLogout;

	TextView userName;
	ImageView userIcon;

	/**
	 * Created with the fragment, so the same instance is both registered and unregistered.
	 */
	LoginReceiver loginReceiver = new LoginReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 广播,监听登陆页面回调
		IntentFilter itf = new IntentFilter();
		// Only intents broadcast with this exact action reach loginReceiver.
		itf.addAction("com.rallezo.pocketplayer.pages.user.PersonalTab.LoginReceiver");
		getActivity().registerReceiver(loginReceiver, itf);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws, so both calls must stay in these two callbacks.
		getActivity().unregisterReceiver(loginReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		personalTabView = inflater.inflate(R.layout.tab_personal, null);
		// initView needs personalTabView assigned first, since every lookup goes through it.
		initView();
		return personalTabView;
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		personalInterestView = personalTabView.findViewById(R.id.personal_interesting);
		personalInterestView.setOnClickListener(this);
		userLoginView = personalTabView.findViewById(R.id.user_login);
		userLoginView.setOnClickListener(this);
		userLoginedView = personalTabView.findViewById(R.id.user_logined);
		userName = (TextView) personalTabView.findViewById(R.id.user_name);
		userIcon = (ImageView) personalTabView.findViewById(R.id.user_icon);
		userLogout = personalTabView.findViewById(R.id.user_logout);
		userLogout.setOnClickListener(this);
		personalSettingView = personalTabView.findViewById(R.id.personal_setting);
		personalSettingView.setOnClickListener(this);
		personalHistoryView = personalTabView.findViewById(R.id.personal_history);
		personalHistoryView.setOnClickListener(this);

		// A user with a non-empty uuid counts as logged in. The logged-in branch sets no
		// visibility, so it relies on how tab_personal lays out the two header views.
		User user = UserDataManager.getUser();
		if (user != null && !TextUtils.isEmpty(user.getUuid())) {
			// Local user data can outlive the Sina token. When the token is no longer valid, the
			// user is logged out here and shown the login entry, along with a toast asking them to
			// authorize again.
			if (!OauthHelper.isAuthenticated(getActivity(), SHARE_MEDIA.SINA)) {
				ToastUtil.showShort(getActivity(), "微博授权已过期,请重新授权!");
				UserDataManager.logout(getActivity());
				userLoginView.setVisibility(View.VISIBLE);
				userLoginedView.setVisibility(View.GONE);
			} else {
				ImageUtil.setImageView(getActivity(), userIcon, user.getAvatar(), userIcon.getWidth(), userIcon.getHeight(),
						R.drawable.default_user_avatar, ImageUtil.dip2px(getActivity(), 45.0F), false, true);
				userName.setText(user.getName());
			}
		} else {
			userLoginView.setVisibility(View.VISIBLE);
			userLoginedView.setVisibility(View.GONE);
		}

		// 最近三条历史记录
		DbHelper<PlayerHistory, String> db = new DbHelper<PlayerHistory, String>();
		// The 3L limit matches the three item slots below: the loop indexes items by row index, so
		// a fourth row would run past the list.
		List<PlayerHistory> phs = db.queryForAll(PlayerHistory.class, 3L, "__modifyTime", false);

		List<View> items = new ArrayList<View>();
		items.add(personalTabView.findViewById(R.id.video_item1));
		items.add(personalTabView.findViewById(R.id.video_item2));
		items.add(personalTabView.findViewById(R.id.video_item3));

		// All three slots start hidden and only those with a history row are shown, so with zero
		// or one entries the unused slots stay gone.
		for (View view : items) {
			view.setVisibility(View.GONE);
		}

		for (int i = 0; i < phs.size(); i++) {
			PlayerHistory h = phs.get(i);
			View item = items.get(i);
			item.setVisibility(View.VISIBLE);

			TextView tv = (TextView) item.findViewById(R.id.video_name);
			tv.setText(h.getResourceName());

			tv = (TextView) item.findViewById(R.id.video_progress);
			if (h.isPlayCompleted()) {
				tv.setText("已看完");
			} else {
				tv.setText("未看完");
			}

			tv = (TextView) item.findViewById(R.id.video_duration);
			if (!TextUtils.isEmpty(h.getDurationStr())) {
				// getDuration() must hold a plain integer string here, or parseLong throws
				// NumberFormatException; the presence check above uses getDurationStr instead.
				tv.setText("时长 : " + StringUtils.generateTime(Long.parseLong(h.getDuration())));
			} else {
				tv.setText("");
			}

			tv = (TextView) item.findViewById(R.id.video_tag);
			List<String> tags = h.getTagList();
			// Only the first tag is shown, and the label is hidden when the list is empty.
			if (tags.size() > 0) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(tags.get(0));
			} else {
				tv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Login and logout share one branch. An authorized Sina session makes the tap a logout
		// request and opens the confirmation dialog; otherwise Sina authorization starts and a
		// login click event is recorded.
		case R.id.user_login:
		case R.id.user_logout:
			if (ShareHelper.isAuthenticated(getActivity(), SHARE_MEDIA.SINA)) {
				showLogout();
			} else {
				if (!ShareHelper.isAuthenticated(getActivity(), SHARE_MEDIA.SINA)) {
					ShareHelper.oAuthSina(getActivity(), null);
					StatisticsYoumentEvent.onEvent(getActivity(), "feed_click_login_btn");
				}
			}
			break;
		case R.id.personal_interesting:
			Intent intent = new Intent(getActivity(), InterestPage.class);
			getActivity().startActivity(intent);
			break;
		case R.id.personal_history:
			startActivity(new Intent(getActivity(), HistoryPage.class));
			break;
		case R.id.personal_setting:
			startActivity(new Intent(getActivity(), SettingPage.class));
			break;
		}
	}

	private void openTagPage() {
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("action", 8);
		ActionController.post(getActivity(), CategoryChannelAction.class, params,
				new CategoryChannelAction.ICategoryChannelReusltListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSubChannelStatus(int newsCount) {
					}

					@Override
					public void onFinish(final List<FeedChannel> cs) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (cs != null && cs.size() > 0) {
									SearchResult searchResult = new SearchResult();
									List<String> tagList = new ArrayList<String>();
									for (FeedChannel channel : cs) {
										tagList.add(channel.getChannelName());
									}
									searchResult.setTagClouds(tagList);

									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("datas", searchResult);
									intent.putExtras(bundle);
									intent.setClass(getActivity(), SearchResultPage.class);
									getActivity().startActivity(intent);
								}
							}
						});
					}

					@Override
					public void onSubOrUnSubFinish(FeedChannel channel) {
					}
				}, true);
	}

	class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ToastUtil.showShort(getActivity(), "登陆成功,微博视频已同步到订阅动态!");
			userLoginView.setVisibility(View.GONE);
			userLoginedView.setVisibility(View.VISIBLE);
			// Read without a null check, so the user must already be stored when the login
			// broadcast arrives.
			User user = UserDataManager.getUser();
			ImageUtil.setImageView(getActivity(), userIcon, user.getAvatar(), userIcon.getWidth(), userIcon.getHeight(),
					R.drawable.default_user_avatar, ImageUtil.dip2px(getActivity(), 45.0F), false, true);
			userName.setText(user.getName());
		}
	}

	/**
	 * Held as a field so the button listeners, created before the builder returns, can dismiss the
	 * same dialog; it is assigned from show() before any click can happen.
	 */
	AlertDialogImpl dialog = null;

	/**
	 * The OK button clears the local user, sets the push alias back to the device id, clears the
	 * Sina share authorization, then shows the login view. The dialog is not cancelable, so it
	 * closes only through its buttons.
	 */
	private void showLogout() {
		dialog = new AlertDialogImpl.Builder(getActivity()).setTitle("退出登录").setMessage("确定要退出登陆吗？")
				.setPositive(getString(R.string.common_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserDataManager.logout(getActivity());
						JPushInterface.setAliasAndTags(getActivity(),
								ApplicationManager.getInstance().getUid(), null);
						StatisticsYoumentEvent.onEvent(getActivity(), "feed_click_logout_btn");
						ShareHelper.deleteShareSina(getActivity());
						userLoginView.setVisibility(View.VISIBLE);
						userLoginedView.setVisibility(View.GONE);
						dialog.dismiss();
					}
				}).setNegative(getString(R.string.common_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}).show();
		dialog.setCancelable(false);
	}

	@Override
	public String getStatisticsYoumentPageName() {
		// Reports TAG as this tab's name for statistics.
		return TAG;
	}
}
