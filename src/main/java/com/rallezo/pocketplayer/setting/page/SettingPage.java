/*
 * Settings screen that loads three boolean preferences from the "setting" store into check boxes
 * and saves each change back under its own key. Taps on back, feedback and about close the screen,
 * open the feedback screen or start AboutPage. Toggling the Wi-Fi box also logs two analytics
 * events, then either cancels every auto-download alarm or posts a refetch of the timer config. A
 * nested dialog fragment picks a notify time, stores it as milliseconds since midnight and
 * schedules it with AutoDownloadAlarm. onResume and onPause report the session to MobclickAgent.
 */
package com.rallezo.pocketplayer.setting.page;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.statistics.StatisticsSystemEvent;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.AutoDownloadAlarm;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.Calendar;

public class SettingPage extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ImageButton mBack;
	private TimePickerFragment timeViewFragment;

	private CheckBox mAutoCheckVideosBox;   //自动检测视频更新
	private CheckBox mOnlyWifiCheckBox;     //仅wifi下下载
	private CheckBox mOfflineNotify;        //离线通知
	private View mNotifyTimeSettingView;    //通知时间设定
	private View mFeedbackView;             //反馈
	private View mAboutView;                //关于
	private FeedbackAgent agent;
	/**
	 * Bound to the thread that builds the activity; used to run the timer-config refetch after the
	 * check-box callback returns.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initViews();

		agent = new FeedbackAgent(this);
	}
	
    @Override
    protected void onResume() {
            super.onResume();
            MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
            super.onPause();
            MobclickAgent.onPause(this);
    }

	private void initViews() {
		findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		mBack = (ImageButton) findViewById(R.id.left_image_btn);
		mBack.setVisibility(View.VISIBLE);

		mAutoCheckVideosBox = (CheckBox) findViewById(R.id.auto_check_update_video_checkbox);
		mOnlyWifiCheckBox = (CheckBox) findViewById(R.id.download_only_wifi_checkbox);
		mOfflineNotify = (CheckBox) findViewById(R.id.offline_alarm_remind_checkbox);
		mNotifyTimeSettingView = findViewById(R.id.alarm_remind_time);

		mFeedbackView = findViewById(R.id.feedback);
		mAboutView = findViewById(R.id.about);

		// One fragment instance is kept and reused by every showTimePickerDialog call.
		timeViewFragment = new TimePickerFragment();
		
		// Check-box listeners are attached after the saved values are applied below, so setChecked
		// there does not run onCheckedChanged, which re-saves the value and, for the Wi-Fi
		// box, logs statistics and cancels or refetches the auto-download schedule.
		mFeedbackView.setOnClickListener(this);
		mAboutView.setOnClickListener(this);
		
		mBack.setOnClickListener(this);
		
		// 设置默认值
		mAutoCheckVideosBox.setChecked(SettingsManager.getBoolean("setting", "auto_check_videos"));
		// Wi-Fi-only download defaults to true when nothing is stored; the other two boxes use the
		// two-argument getBoolean.
		mOnlyWifiCheckBox.setChecked(SettingsManager.getBoolean("setting", "only_wifi_download", true));
		mOfflineNotify.setChecked(SettingsManager.getBoolean("setting", "offline_notify"));
		mAutoCheckVideosBox.setOnCheckedChangeListener(this);
		mOnlyWifiCheckBox.setOnCheckedChangeListener(this);
		mOfflineNotify.setOnCheckedChangeListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image_btn:
			finish();
			break;
		case R.id.feedback:
			//友盟反馈
			if (agent != null) {
				agent.startFeedbackActivity();
			}
			break;
		case R.id.about:
			startActivity(new Intent(this, AboutPage.class));
			break;
		}
	}

	/**
	 * Shows the shared fragment under the tag "timePicker"; the View argument is not read.
	 */
	public void showTimePickerDialog(View v) {
		timeViewFragment.show(getSupportFragmentManager(), "timePicker");
	}

	public static class TimePickerFragment extends DialogFragment
			implements TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values when no notify time is saved
			long time = SettingsManager.getLong("setting", "notify_time");
			int hour;
			int minute;
			if (time == 0) {
				final Calendar c = Calendar.getInstance();
				hour = c.get(Calendar.HOUR_OF_DAY);
				minute = c.get(Calendar.MINUTE);
			} else {
				// Splits milliseconds since midnight: 30600000 gives hour 30600000 / 3600000 = 8
				// and minute (30600000 - 28800000) / 60000 = 30.
				hour = (int) time / (1000 * 60 * 60);
				minute = (int) (time - (hour * 60 * 60 * 1000)) / (1000 * 60);
			}
			
			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					true);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	        // Inverse of the split in onCreateDialog: 8:30 gives 28800000 + 1800000 = 30600000; a
	        // full day stays below the int limit, so the int arithmetic does not overflow.
	        long time = hourOfDay * 60 * 60 * 1000 + minute * 60 * 1000;
			SettingsManager.save("setting", "notify_time", time);
			// AutoDownloadAlarm takes minute before hour.
			AutoDownloadAlarm.setAutoStartTime(getActivity(), minute, hourOfDay, 0);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    // Stays null for an unknown view id, so nothing is saved below.
	    String key = null;
	    switch (buttonView.getId()) {
        case R.id.auto_check_update_video_checkbox:
            key = "auto_check_videos";
            break;
        case R.id.download_only_wifi_checkbox:
            key = "only_wifi_download";
            StatisticsYoumentEvent.onEvent(this, isChecked ? "auto_download_on" : "auto_download_off");
            StatisticsSystemEvent.onEvent(isChecked ? StatisticsSystemEvent.EventAction.AUTO_DOWNLOAD_ON : StatisticsSystemEvent.EventAction.AUTO_DOWNLOAD_OFF, "", "", this);
            // Unchecking stops auto-download at once; checking fetches the timer windows again so
            // the alarms can be rebuilt.
            if(!isChecked){
                //取消自动收片
                AutoDownloadAlarm.cancelAll(getApplicationContext());
                ToastUtil.showShort(this, R.string.canceled_auto_download);
            } else {
                // Posted rather than called directly, so the fetch runs in a later main-loop pass
                // after this callback has finished.
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        HHApplication.getInstance().getTimeConfig();
                    }
                });
            }
            break;
        case R.id.offline_alarm_remind_checkbox:
            key = "offline_notify";
            break;
        default:
            break;
        }
	    
	    // Saves only for the three known boxes, under the same keys initViews reads.
	    if (!TextUtils.isEmpty(key)) {
            SettingsManager.save("setting", key, isChecked);
        }
	}
}
