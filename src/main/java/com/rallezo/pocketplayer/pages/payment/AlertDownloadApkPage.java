/*
 * Shows the download offer for the app described by ApplicationManager.mApkInfo, opened for the
 * video id passed under VIDEOID_KEY. The download button builds a server URL and hands it to
 * AppDownloadManager. It then adds the app id to a JSON array saved under DOWNLOAD_VERSION_IDS,
 * drops the video id from the shared map of playing videos, saves today's day of year and closes.
 * The cancel button deletes the video's saved position and PlayerHistory record and closes. The
 * back key is swallowed, so the page ends through its buttons or when no app info is present.
 */
package com.rallezo.pocketplayer.pages.payment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.pocketplayer.entitys.downloadApk.DownloadApkInfo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.manages.video.AppDownloadManager;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 *         功能描述：弹出下载渠道的页面
 * 
 */
public class AlertDownloadApkPage extends BasePage implements
		View.OnClickListener {
	public static final String VIDEOID_KEY = "VIDEOID";
	protected Button mAlertDownloadApkBtn;
	protected Button mAlertCancelBtn;
	protected ImageView mAlertApkIcon;
	protected TextView mAlertApkName;
	protected TextView mAlertApkOtherInfo;
	private TextView mAlertTextTitle;
	// 当前渠道的id
	private String mApkId;
	// 视频id
	private String videoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_alertview);
		initView();
		// The id is read after initView, so the views exist either way; an empty id skips
		// setApkInfo and leaves the layout's default texts in place.
		videoId = getIntent().getStringExtra(VIDEOID_KEY);
		if (!TextUtils.isEmpty(videoId)) {
			setApkInfo();
		}
	}

	/**
	 * 设置渠道信息
	 */
	private void setApkInfo() {
		// The info comes from the shared ApplicationManager instance; when it is null the page
		// closes at once instead of showing empty fields.
		DownloadApkInfo info = ApplicationManager.getInstance().mApkInfo;
		if (info != null) {
			ImageUtil.setImageViewNoDefaultImage(this, mAlertApkIcon, info.getImageUrl(), 100,
					100, 5);
			mAlertApkName.setText(info.getName());
			mAlertApkOtherInfo.setText("下载次数:" + info.getDownNum());
			mApkId = info.getId();
		} else {
			finish();
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		mAlertDownloadApkBtn = (Button) findViewById(R.id.alertDownloadApk);
		mAlertTextTitle = (TextView) findViewById(R.id.alertTextId);
		mAlertCancelBtn = (Button) findViewById(R.id.alertCancel);
		mAlertApkIcon = (ImageView) findViewById(R.id.appicon);
		mAlertApkName = (TextView) findViewById(R.id.appname);
		mAlertApkOtherInfo = (TextView) findViewById(R.id.appotherinfo);
		mAlertDownloadApkBtn.setOnClickListener(this);
		mAlertCancelBtn.setOnClickListener(this);

		mAlertTextTitle
				.setText(setAlertTitleSpan(getApplicationContext().getString(
						R.string.player_alertviewtext)));
	}

	/**
	 * 在字符串末尾追加表情图片显示
	 * 
	 * @param text
	 *            - 需要追加表情的字符串
	 * @return Spannable 带表情的Spannable
	 */
	private Spannable setAlertTitleSpan(String text) {
		// The seven-character "[smile]" placeholder is appended and then covered by the image
		// span; for a ten-character title the span runs from 10 to 17, so the placeholder text is
		// drawn as the drawable.
		SpannableStringBuilder builder = new SpannableStringBuilder(text
				+ "[smile]");
		Drawable d = getResources().getDrawable(
				R.drawable.player_alertview_text_end_enmoj);
		// A Drawable starts with zero-sized bounds, so without this line the ImageSpan would draw
		// nothing.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		builder.setSpan(span, text.length(), text.length() + "[smile]".length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return builder;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 下载
		case R.id.alertDownloadApk:
			downloadApk();
			break;
		// 取消
		case R.id.alertCancel:
			// Cancel clears both the SettingsManager position entry and the PlayerHistory row that
			// are keyed by this video id, then closes.
			DbHelper<PlayerHistory, String> playerHistoryDb = new DbHelper<PlayerHistory, String>();
			SettingsManager.remove("player_historys",
					"player_history_video_id_position_" + videoId);
			playerHistoryDb.remove(PlayerHistory.class, videoId);
			finish();
			break;
		}

	}

	/**
	 * Left empty so the back key does not close the page.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public String getStatisticsYoumentPageName() {
		return "AlertDownloadApkPage";
	}

	/**
	 * 下载渠道
	 */
	public void downloadApk() {
		DownloadApkInfo mApkInfo = ApplicationManager.getInstance().mApkInfo;
		if (mApkInfo != null
				&& !TextUtils.isEmpty(mApkInfo.getUrl())) {
			// The info's own url is only checked for being non-empty; the download uses a server
			// address built from the app id and the device IMEI.
			String url = ServerAddressUtil.API_DOMAIN + "/payment/download.do?"
					+ "id=" + mApkInfo.getId() + "&uuid="
					+ ApplicationManager.getInstance().getImeiNum();
			AppDownloadManager downloadManager = new AppDownloadManager(this,
					mApkInfo.getName());
			downloadManager.downLoad(url);

			// The stored value is a JSON array of app ids in text form; text that cannot be parsed
			// as an array gives a fresh empty one.
			String downloadIds = SettingsManager.get("setting",
					"DOWNLOAD_VERSION_IDS");
			JSONArray ids = null;
			try {
				ids = new JSONArray(downloadIds);
			} catch (JSONException e) {
				ids = new JSONArray();
			}
			String appid = mApkInfo.getId();
			if (!TextUtils.isEmpty(appid)) {
				// Linear search for the id, skipping any element that throws; for a stored ["3"],
				// id "3" writes nothing, while id "5" saves ["3","5"].
				boolean hased = false;
				if (ids.length() == 0) {
					hased = false;
				} else {
					for (int i = 0; i < ids.length(); i++) {
						try {
							String iStr = ids.getString(i);
							if (appid.equals(iStr)) {
								hased = true;
								break;
							}
						} catch (JSONException e) {
						}
					}
				}
				if (!hased) {
					ids.put(appid);
					SettingsManager.save("setting", "DOWNLOAD_VERSION_IDS",
							ids.toString());
				}
			}
		} else {
			ToastUtil.showShort(this,"下载地址不正确");
		}
		// 从播放记录中移除当前视频id
		if (!TextUtils.isEmpty(videoId)) {
			// The map links player hash codes to video ids; the keys are copied to an array first
			// so the map can be changed inside the loop, and only the first matching entry is
			// removed.
			final HashMap<Integer, String> playerHashCodesPlayedVideoId = ApplicationManager
					.getInstance().mPlayerPlayingVideosIds;

			final Integer[] playerHashCodes = playerHashCodesPlayedVideoId
					.keySet().toArray(new Integer[0]);
			for (Integer i : playerHashCodes) {
				if (videoId.equals(playerHashCodesPlayedVideoId.get(i))) {
					playerHashCodesPlayedVideoId.remove(i);
					break;
				}
			}
		}
		// 设置下载时间
		SettingsManager.save("setting", "DOWNLOAD_VERSION", Calendar
				.getInstance().get(Calendar.DAY_OF_YEAR));
		finish();
	}

}
