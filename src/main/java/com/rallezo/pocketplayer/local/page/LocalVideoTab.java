/*
 * Shows local videos in two tabs, finished downloads and unfinished ones, both drawing on the one
 * shared `videos` list, which is reloaded from the database when a tab is picked or the fragment
 * resumes. Picking a tab swaps the ListView between two adapters that wrap that same list. Row
 * buttons route start, stop and delete through onClick to the application's download service. The
 * service reports back by a broadcast, registered in onAttach and removed in onDetach, that
 * refreshes or edits the list. Long-pressing a finished video opens a delete page whose result
 * removes database rows, folders and list entries.
 */
package com.rallezo.pocketplayer.local.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.TabFragment;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.page.DeleteMaskPage;
import com.rallezo.pocketplayer.common.util.FileUtil;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.search.page.SearchPage;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The checked state of mLeftTab is the only record of which tab is showing; onResume and
 * onItemLongClick both read it.
 */
public class LocalVideoTab extends TabFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    public static final String TAG = "LocalVideoTab";
    private View mNavigationBar;
    private CheckBox mLeftTab;
    private CheckBox mRightTab;
    private View mLeftTabLayout;
    private View mRightTabLayout;

    private ImageButton mFeedBackBtn;
    private ImageButton mRightImageBtn;
    private TextView mFeedBackSum;
    private TextView mTitleView;
    private TextView mEmptyView;
    /**
     * Created with no looper argument, so it runs posts on the looper of the thread that builds
     * the fragment; used for broadcast handling and the delayed refresh after deletions.
     */
    private Handler mHandler = new Handler();

    /**
     * Shared by both adapters; it holds finished videos on the left tab and all others on the
     * right, so every change to it must be followed by a notify on the adapter in use.
     */
    private LinkedList<VideoResource> videos = new LinkedList<VideoResource>();
    private ListView mListView;
    /**
     * Set in onAttach, which runs before onCreateView, where the title text and adapters already
     * need it.
     */
    private Activity mContext;
    private DownloadListAdapter downloadAdapter;
    private VideoListAdapter videoAdapter;
    /**
     * Stays null until the runnable posted by initAndLoadFeedBack runs, so an earlier tap on the
     * feedback button does nothing.
     */
    private FeedbackAgent agent;
	/**
	 * A second handler, used only by initAndLoadFeedBack.
	 */
	private Handler mHander = new Handler();

    @Override
    public void onResume() {
        super.onResume();
		// The list is re-read for whichever tab is checked each time the fragment resumes, so rows
		// changed while away are picked up.
		if(mLeftTab.isChecked()){
			loadDownloadedData();
		}else{
			loadNotDownloadedData();
		}
		// The feedback conversation is synced again on every resume.
		initAndLoadFeedBack();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutResource = R.layout.tab_local;
		View v =  super.onCreateView(inflater, container, savedInstanceState);

		mNavigationBar = v.findViewById(R.id.local_navigation_bar);
		mLeftTabLayout = v.findViewById(R.id.left_tab_layout);
		mRightTabLayout = v.findViewById(R.id.right_tab_layout);
		mLeftTabLayout.setOnClickListener(this);
		mRightTabLayout.setOnClickListener(this);
		mLeftTab = (CheckBox) v.findViewById(R.id.left_tab);
		mLeftTab.setText(R.string.tab_label_local_downloaded_tab_label);
		mRightTab = (CheckBox) v.findViewById(R.id.right_tab);
		mRightTab.setText(R.string.tab_label_local_downloading_tab_label);
		mFeedBackBtn = (ImageButton) v.findViewById(R.id.left_image_btn);
		mFeedBackBtn.setVisibility(View.VISIBLE);
		mFeedBackBtn.setImageResource(R.drawable.feed_back_btn_sec);
		mFeedBackBtn.setOnClickListener(this);
		mFeedBackSum = (TextView) v.findViewById(R.id.tab_num);
		mLeftTab.setOnClickListener(this);
		mRightTab.setOnClickListener(this);
		// The header's text buttons are hidden; only the two image buttons are used here.
		v.findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
        mRightImageBtn = (ImageButton) v.findViewById(R.id.right_image_btn);
        mRightImageBtn.setVisibility(View.VISIBLE);
        mRightImageBtn.setOnClickListener(this);
		mTitleView = (TextView) v.findViewById(R.id.title);
		mTitleView.setText(mContext.getString(R.string.local_video_title));
		mTitleView.setOnClickListener(this);
		mEmptyView = (TextView) v.findViewById(R.id.empty);
		// Both adapters must exist before setAdapter and before the simulated tab click, which
		// notifies videoAdapter.
		initListView(v);
		mListView.setAdapter(videoAdapter);
		mListView.setOnItemLongClickListener(this);
		// Simulates a tap so the first view is the finished tab, with its data, backgrounds and
		// check state set.
		onClick(mLeftTab);
		return v;
	}

    private void registerDownloadReceiver() {
        // Must match the action tested again in onReceive.
        IntentFilter filter = new IntentFilter("com.rallezo.pocketplayer.downloadbroadcastreiver");
        mContext.registerReceiver(downloadReceiver, filter);
    }

    public void initListView(View v) {
        // The fragment is handed to the download adapter; onClick handles the row button ids
        // download_start, download_stop and delete_download, and reads the row's VideoResource
        // from the view tag.
        downloadAdapter = new DownloadListAdapter(videos, this);
        videoAdapter = new VideoListAdapter(videos, mContext);
        mListView = (ListView) v.findViewById(R.id.listView);
        registerForContextMenu(mListView);
    }

    private void loadDownloadedData() {
        videos.clear();
        DbHelper<VideoResource, String> db = new DbHelper<VideoResource, String>();
        // Only rows whose downloadStatus equals DOWNLOAD_COMPLATE are loaded, sorted by the
        // __modifyTime column.
        List<VideoResource> vs = db.queryForAllOrderby(VideoResource.class,
                "downloadStatus", VideoResource.DownloadStatus.DOWNLOAD_COMPLATE, "__modifyTime", false);
        this.videos.addAll(vs);
        if(mEmptyView != null){
        	mListView.setEmptyView(mEmptyView);
        }
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Loads every row and filters in memory, keeping any status other than complete; the query and
     * filter run before the shared list is cleared, so a failing query leaves it as it was.
     */
    private void loadNotDownloadedData() {
    	DbHelper<VideoResource, String> db = new DbHelper<VideoResource, String>();
        List<VideoResource> videoAll = db.queryForAll(VideoResource.class);
        List<VideoResource> videoNoComplate = new ArrayList<VideoResource>();
        for (VideoResource video : videoAll) {
            if (video.getDownloadStatus() != VideoResource.DownloadStatus.DOWNLOAD_COMPLATE) {
                videoNoComplate.add(video);
            }
        }
        videos.clear();
        videos.addAll(videoNoComplate);
        downloadAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The download cases below all go through this application's downloadService.
        HHApplication app = (HHApplication) mContext.getApplicationContext();
        switch (v.getId()) {
        // A tap on a tab's surrounding layout is forwarded to its checkbox case, so both behave
        // alike.
        case R.id.left_tab_layout:
            onClick(mLeftTab);
            break;
        case R.id.left_tab:
            loadDownloadedData();
            mLeftTabLayout.setBackgroundResource(R.drawable.common_navigation_tab_bg_focus);
            mRightTabLayout.setBackgroundResource(R.drawable.common_navigation_tab_bg);
            mListView.setAdapter(videoAdapter);
            // Check states are set outright, because tapping a CheckBox toggles it; without this a
            // second tap on the selected tab would uncheck it.
            mRightTab.setChecked(false);
            mLeftTab.setChecked(true);
            break;
        case R.id.right_tab_layout:
            onClick(mRightTab);
            break;
        case R.id.right_tab:
            // Here the adapter is swapped before the data loads, the opposite order from the left
            // tab; both end with the new adapter showing the new list.
            mRightTabLayout.setBackgroundResource(R.drawable.common_navigation_tab_bg_focus);
            mLeftTabLayout.setBackgroundResource(R.drawable.common_navigation_tab_bg);
            mListView.setAdapter(downloadAdapter);
            loadNotDownloadedData();
            mRightTab.setChecked(true);
            mLeftTab.setChecked(false);
            break;
        case R.id.title:
        	// Tapping the title scrolls the list back to the top.
        	mListView.setSelection(0);
            break;
        case R.id.left_image_btn:
            if(null != agent){
                agent.startFeedbackActivity();
            }
            break;
        case R.id.right_image_btn:
            Intent i = new Intent(mContext, SearchPage.class);
            startActivity(i);
            break;
        case R.id.download_start:
            // A download starts only when isWifiOnly() returns true; otherwise a toast says it
            // can't start without WiFi.
            if (NetworkStatus.isWifiOnly()) {
                VideoResource videoStart = (VideoResource) v.getTag();
                Logger.d(TAG, "download_start : " + videoStart.getName());
                try {
                    // Failures are printed and shown as a toast. The list changes only when the
                    // service's broadcasts arrive.
                    app.downloadService.addDownloadItems(Arrays.asList(videoStart.getResourceId()));
                    // start() is called after the item is queued, so the service sees the new id.
                    app.downloadService.start();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(mContext, "开启下载失败");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(mContext, "开启下载失败");
                }
            } else {
                ToastUtil.showShort(mContext, "当前为非WIFI状体，不能开启下载!");
            }
            
            break;
        case R.id.download_stop:
            // Stop failures are only printed, with no toast; the row is redrawn when the service's
            // event 2 arrives.
            VideoResource videoStop = (VideoResource) v.getTag();
            Logger.d(TAG, "download_stop : " + videoStop.getName());
            try {
                app.downloadService.stopDownloadItems(Arrays.asList(videoStop.getResourceId()));
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.delete_download:
            VideoResource video = (VideoResource) v.getTag();
            Logger.d(TAG, "delete_download : " + video.getName());
            List<String> deleteResourceIds = new ArrayList<String>();
            deleteResourceIds.add(video.getResourceId());
            try {
                // The row is not removed here; delDownload removes it when the service sends event
                // 7.
                app.downloadService.delDownloadItems(deleteResourceIds);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        // Registered against the activity, so events arrive even while the tab is hidden; onDetach
        // unregisters it with the same context.
        registerDownloadReceiver();
    }

    @Override
    public void onDetach() {
        mContext.unregisterReceiver(downloadReceiver);
        super.onDetach();
    }

    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Handling is deferred to mHandler's looper rather than done inside onReceive.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if ("com.rallezo.pocketplayer.downloadbroadcastreiver".equals(intent.getAction())) {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            String resourceId = extras.getString("downloadresourceid");
                            // Bundle.getInt returns 0 for a missing key, so an intent carrying a
                            // resource id but no downloadevent is treated as an error event.
                            int event = extras.getInt("downloadevent");
                            // event codes sent by the download service
                            switch (event) {
                            case 0:
                                errorDownload(resourceId);
                                break;
                            case 1:
                                finishDownload(resourceId);
                                break;
                            case 2:
                                stopDownload(resourceId);
                                break;
                            case 3:
                                updateProcess(resourceId);
                                break;
                            case 4:
                                finishAll();
                                break;
                            case 5:
                                readyToDownload(resourceId);
                                break;
                            case 6:
                                ToastUtil.showShort(mContext, "获取下载资源失败");
                                break;
                            case 7:
                                delDownload(resourceId);
                                // After a deletion a second broadcast goes out so any listener for
                                // the tab count action can refresh.
                                mContext.sendBroadcast(new Intent("com.rallezo.pocketplayer.reloadtab_num"));
                                break;
                            case 8:
                                waitingDownload(resourceId);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }

                // The all-done toast appears only when isWifiOnly() is true; otherwise the event
                // is dropped silently.
                private void finishAll() {
                    if (NetworkStatus.isWifiOnly()) {
                        ToastUtil.showShort(mContext, "全部下载完成");
                    }
                }
            });
        }
    };

    /**
     * Both the toast and the refresh happen only when isWifiOnly() is true; otherwise the error
     * event changes nothing on screen.
     */
    public void errorDownload(String resourceId) {
        if (NetworkStatus.isWifiOnly()) {
            ToastUtil.showShort(mContext, "下载错误");
            downloadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first entry with a matching id and notifies both adapters, since either may be
     * attached; e.g. the unfinished tab shows A and B, B finishes, and only A remains, while B
     * reaches the finished tab only on its next reload.
     */
    public void finishDownload(String resourceId) {
        VideoResource removeVideo = null;
        for (VideoResource v : videos) {
            if (v.getResourceId().equals(resourceId)) {
                removeVideo = v;
                break;
            }
        }
        // If no entry matched, removeVideo is null and remove finds nothing, so the list stays
        // unchanged.
        videos.remove(removeVideo);
        if (null != downloadAdapter) {
            downloadAdapter.notifyDataSetChanged();
        }
        if (null != videoAdapter) {
            videoAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Waiting, ready, stopped and progress events change no list entries; they only redraw the
     * download rows.
     */
    public void waitingDownload(String resourceId) {
        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * Same search as finishDownload, but only the download adapter is notified, since deletions
     * arrive from the unfinished tab's rows.
     */
    public void delDownload(String resourceId) {
        VideoResource removeVideo = null;
        for (VideoResource v : videos) {
            if (v.getResourceId().equals(resourceId)) {
                removeVideo = v;
                break;
            }
        }
        if (null != removeVideo) {
            videos.remove(removeVideo);
        }
        downloadAdapter.notifyDataSetChanged();

    }

    public void readyToDownload(String resourceId) {
        downloadAdapter.notifyDataSetChanged();
    }

    public void stopDownload(String resourceId) {
        downloadAdapter.notifyDataSetChanged();
    }

    public void updateProcess(String resourceId) {
        downloadAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // While hidden both adapters are invalidated; on showing they are only notified, and
            // the list is not re-read from the database.
            downloadAdapter.notifyDataSetInvalidated();
            videoAdapter.notifyDataSetInvalidated();
        } else {
            downloadAdapter.notifyDataSetChanged();
            videoAdapter.notifyDataSetChanged();

        }
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parentView, View view, int position, long itemId) {
		// Long-press acts only on the finished tab; on the other tab it does nothing.
		if(mLeftTab.isChecked()){
			Intent intent = new Intent(getActivity(),DeleteMaskPage.class);
			intent.putExtra("key_resource_id",videoAdapter.getItem(position).getResourceId());
			// The request code 10000 is matched in onActivityResult.
			startActivityForResult(intent, 10000);
		}
		// Returning false leaves the event unconsumed, so the context menu registered in
		// initListView can still open.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// resultCode is not checked; the action extra alone decides, and a missing one reads as
		// -1, which falls to default.
		if(10000 == requestCode && data != null && data.getExtras() != null){
			int action = data.getIntExtra("action", -1);
			switch(action){
			case 1000:
				String resurceId = data.getStringExtra("key_resource_id");
				removeVideos(Arrays.asList(resurceId));
				//资源删除
				break;
			case 1001:
				// Action 1001 deletes every video now in the list, that is the whole finished tab;
				// ids are gathered before the list is cleared.
				List<String> ids = new ArrayList<String>();
				for(VideoResource video : videos){
					ids.add(video.getResourceId());
				}
				removeVideos(ids);
				videos.clear();
				videoAdapter.notifyDataSetChanged();
				break;
			case 1002:
				String[] resurceIds = data.getStringArrayExtra("key_resource_ids_delete");
				removeVideos(Arrays.asList(resurceIds));
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns early on null or empty input. Matching list entries are collected first, then the
	 * rows are deleted by id; folders are deleted only if the database reported at least one
	 * removed row. Each folder path is the video path followed directly by the id and a separator,
	 * so a video path "/v/" and id "abc" give "/v/abc/".
	 */
	private void removeVideos(List<String> vrIds){
	    if(null == vrIds || 0 == vrIds.size()){
	        return;
	    }
		List<VideoResource> willRemovedVideos = new ArrayList<VideoResource>();
		for(VideoResource video : videos){
			if(vrIds.contains(video.getResourceId())){
				willRemovedVideos.add(video);
			}
		}
		DbHelper<VideoResource, String> db = new DbHelper<VideoResource, String>();
		int result = db.removeByIDs(VideoResource.class, vrIds.toArray(new String[0]));
        //delete file from local system
        if (result > 0) {
            for (String resourceId : vrIds) {
                String savePath = new StringBuilder(String.valueOf(SavePathManager.getVideoPath())).append(resourceId)
                        .append(File.separator).toString();
                FileUtil.delete(savePath);
            }
        }
        
		// List entries are removed even when the database reported no rows removed.
		videos.removeAll(willRemovedVideos);
		// The adapter refresh runs on mHandler 100 ms later rather than straight away.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				videoAdapter.notifyDataSetChanged();				
			}
		},100);
	}

	private void initAndLoadFeedBack() {
		// Each call builds a new agent, replacing the last one, and syncs its default
		// conversation; user-reply callbacks are ignored.
		mHander.post(new Runnable() {
			@Override
			public void run() {
				agent = new FeedbackAgent(mContext);
				agent.getDefaultConversation().sync(new Conversation.SyncListener() {

					@Override
					public void onSendUserReply(List<Reply> replys) {
					}

					@Override
					public void onReceiveDevReply(List<DevReply> devReplys) {
						// Any developer replies show their count on the badge and a toast, e.g.
						// two replies show "2"; a null or empty list hides the badge.
						if (null != devReplys && devReplys.size() > 0) {
							mFeedBackSum.setVisibility(View.VISIBLE);
							mFeedBackSum.setText(String.valueOf(devReplys.size()));
	                        ToastUtil.showShort(mContext, "反馈已回复，请到下载页面查看");
						} else {
							mFeedBackSum.setVisibility(View.GONE);
						}
					}
				});
			}
		});

	}
}
