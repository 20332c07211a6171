/*
 * Option page offering three ways to delete from the video list. Each choice builds a result
 * Intent carrying an ACTION code, sets RESULT_OK, logs a usage event and finishes, so the actual
 * deletion is left to the page that started it. The caller passes the selected resource id, and
 * without one the delete-current button is hidden. Delete-played also returns the ids of played
 * videos, while delete-all only records statistics for unplayed videos on a background thread.
 */
package com.rallezo.pocketplayer.common.page;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseOptionPage;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.entitys.video.VideoResource;
import com.rallezo.pocketplayer.utils.StatisticsSystemEvent;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;

import java.util.ArrayList;
import java.util.List;

public class DeleteMaskPage extends BaseOptionPage {
	public static final int REQUESTCODE = 10000;

	// put String连同其它一些参数
	public static final String INTENT_KEY_RESOURCEID = "key_resource_id";
	// return ：该参数的值类型为String[]
	public static final String INTENT_KEY_RESOURCEIDS_DELETED = "key_resource_ids_delete";
	// return ：该参数的值为返回的标志码，通过Activity的constant值来判断
	public static final String ACTION = "action";
	public static final int ACTION_DELETE_CURRENT = 1000;
	public static final int ACTION_DELETE_ALL = 1001;
	public static final int ACTION_DELETE_PLAYED = 1002;
	public static final String DELETE_CURRENT_KEY = "DELETE_CURRENT_KEY";


	private String resourceId ;
	@Override
	protected  void initView(){
		super.initView();
		// Kept for onButton0Click, which echoes the id back in the result.
		resourceId = getIntent().getStringExtra(INTENT_KEY_RESOURCEID);
		// A missing or empty id hides the delete-current option, so that option is offered only
		// when an id was passed in.
		if(TextUtils.isEmpty(resourceId)){
			button0.setVisibility(View.GONE);
		}
		button0.setText(R.string.delete_select_video);
		button1.setText(R.string.delete_all_video);
		button2.setText(R.string.delete_played_video);
	}
	@Override
	protected void onButton0Click() {
		Intent resultintent = new Intent();
		resultintent.putExtra(INTENT_KEY_RESOURCEID, resourceId);
		resultintent.putExtra(ACTION, ACTION_DELETE_CURRENT);
		setResult(RESULT_OK, resultintent);
		StatisticsYoumentEvent.onEvent(this, "delete_playlist");
		finish();
	}

	@Override
	protected void onButton1Click() {
		Intent resultintent = new Intent();
		resultintent.putExtra(ACTION, ACTION_DELETE_ALL);
		//统计未播放的数据
		new Thread(new Runnable() {

			@Override
			public void run() {
				DbHelper<VideoResource,String> db = new DbHelper<VideoResource, String>();
				// Selects rows whose palyed column is false, and reports each of those videos as
				// deleted without being played.
				List<VideoResource> noplayedList =  db.queryForAll(VideoResource.class, "palyed", false);
				for (VideoResource videoResource : noplayedList) {
					StatisticsSystemEvent.onEvent(StatisticsSystemEvent.EventAction.NO_PALY_DELETE, videoResource.getName(),videoResource.getResourceId(), DeleteMaskPage.this);
				}
			}
		}).start();

		setResult(RESULT_OK, resultintent);
		StatisticsYoumentEvent.onEvent(this, "delete_all_playlist");
		finish();
	}

	@Override
	protected void onButton2Click() {
		Intent resultintent = new Intent();
		resultintent.putExtra(ACTION, ACTION_DELETE_PLAYED);
		DbHelper<VideoResource,String> db = new DbHelper<VideoResource, String>();
		// Runs on the calling thread: each played video is reported and its id collected. With no
		// played videos the returned array is empty, not null.
		List<VideoResource> videos = db.queryForAll(VideoResource.class, "palyed", true);
		List<String> ids = new ArrayList<String>();
		for (VideoResource v : videos) {
			StatisticsSystemEvent.onEvent(StatisticsSystemEvent.EventAction.PALYED_DELETE, v.getName(),v.getResourceId(), this);
			ids.add(v.getResourceId());
		}
		String[] deleteIds = ids.toArray(new String[0]);
		resultintent.putExtra(INTENT_KEY_RESOURCEIDS_DELETED,deleteIds);
		setResult(RESULT_OK, resultintent);
		StatisticsYoumentEvent.onEvent(this, "delete_played_playlist");
		finish();
	}
	
}
