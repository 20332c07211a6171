/*
 * Shows the user's local videos in one ListView under two tabs. The left tab lists completed
 * downloads grouped into FeedChannel rows through videoAdapter, and the right tab lists unfinished
 * FeedVideo rows through downloadAdapter. Each list is read from the database on mThreadPools,
 * then swapped into the shared downloadChannels or videos list on a Handler before the adapter is
 * notified. Clicks switch tabs, enter or leave selection mode, select all, or delete the selected
 * rows and reload the active tab. A BroadcastReceiver, registered in onAttach and unregistered in
 * onDetach, turns download-service events into refreshes of the unfinished list and the disk-usage
 * bar.
 */
package com.rallezo.pocketplayer.pages.local;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseFragment;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.entitys.video.VideoResource;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.pocketplayer.utils.VideoUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LocalVideoTab extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "LocalVideoTab";
    /**
     * Channel id given to the synthetic group built from VideoResource rows; the delete branch and
     * onItemClick compare against it to treat that group apart from real channels.
     */
    public static long oldDonwloadVideoDefaultChannel = -1000;
    /**
     * Adapter for the right (unfinished) tab, built over the videos list.
     */
    private DownloadListAdapter downloadAdapter;
    private CheckBox mLeftTab;
    private View mLeftTabLayout;
    private CheckBox mRightTab;
    private View mRightTabLayout;
    private View mCancelView;
    private View mEditView;
    private View mNavigationBar;
    private View mDeleteFooterLayer;
    private View mEditableView;
    private ListView mListView;
    private Button mDeleteBtn;
    private Button mSeletedAllBtn;
    private TextView mEmptyView;
    private TextView mDiskCapacityText;
    private LinearLayout mDiskCapacityStatus;

    /**
     * Adapter for the left (completed) tab, built over downloadChannels, so refilling that list
     * and notifying is how the tab is redrawn.
     */
    private DownloadedVideoListAdapter videoAdapter;

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment; receiver events,
     * the delayed list swap in renderUnDLVideo and the disk-bar refresh are posted here.
     */
    private Handler mHandler = new Handler();
    /**
     * Set in onAttach; the adapters, toasts, string lookups and receiver registration all read it,
     * so they depend on attach having happened first.
     */
    private Activity mContext;

    /**
     * Reloads whichever tab is checked, because downloads may have finished or been removed while
     * paused, then redraws the disk bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mLeftTab.isChecked()) {
            renderDLVideo();
        } else {
            renderUnDLVideo();
        }

        loadDiskCapacityStatus();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_local, container, false);
        mCancelView = v.findViewById(R.id.cancel_btn);
        mCancelView.setOnClickListener(this);
        mEditView = v.findViewById(R.id.edit_btn);
        mEditView.setOnClickListener(this);
        mEditableView = v.findViewById(R.id.editable_mode_layout);
        mNavigationBar = v.findViewById(R.id.local_navigation_bar);
        mDeleteFooterLayer = v.findViewById(R.id.delete_footer_layer);
        mDeleteBtn = (Button) mDeleteFooterLayer.findViewById(R.id.delete_btn);
        mSeletedAllBtn = (Button) mDeleteFooterLayer.findViewById(R.id.seleted_all_btn);
        mSeletedAllBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);

        mLeftTabLayout = v.findViewById(R.id.left_tab_layout);
        mRightTabLayout = v.findViewById(R.id.right_tab_layout);
        mLeftTabLayout.setOnClickListener(this);
        mRightTabLayout.setOnClickListener(this);
        mLeftTab = (CheckBox) v.findViewById(R.id.left_tab);
        mLeftTab.setText(R.string.tab_label_local_downloaded_tab_label);
        mRightTab = (CheckBox) v.findViewById(R.id.right_tab);
        mRightTab.setText(R.string.tab_label_local_downloading_tab_label);

        mEmptyView = (TextView) v.findViewById(R.id.empty);
        // Both adapters receive the field lists by reference, so later clear/addAll calls on those
        // lists are what the adapters display.
        downloadAdapter = new DownloadListAdapter(videos, mContext);
        videoAdapter = new DownloadedVideoListAdapter(downloadChannels, mContext);
        mListView = (ListView) v.findViewById(R.id.listView);
        mListView.setAdapter(videoAdapter);
        mListView.setOnItemClickListener(this);
        // Acts like a tap on the left tab: if mLeftTab is unchecked it highlights the tab,
        // attaches videoAdapter and starts a load of completed downloads; it then checks the left
        // tab and unchecks the right.
        onClick(mLeftTabLayout);

        // Looked up after the onClick call above, which does not touch these views;
        // loadDiskCapacityStatus in onResume needs them.
        mDiskCapacityText = (TextView) v.findViewById(R.id.disk_capacity_text);
        mDiskCapacityStatus = (LinearLayout) v.findViewById(R.id.disk_capacity_status);
        return v;
    }

    /**
     * Text shows used space (total minus available) and free space; the bar width is the used
     * fraction of the screen width from ApplicationManager. Example: 32 GB total and 8 GB free
     * give 24 GB used, progress 0.75, and on a 1080-pixel-wide screen a bar 810 pixels wide.
     */
    private void loadDiskCapacityStatus() {
        long mAvailableSdcardSize = MemoryStatus.getMaxAvailableSdcardSize();
        long mSdcardTotalBytes = MemoryStatus.getSdcardTotalBytes();
        mDiskCapacityText.setText(mContext.getString(R.string.disk_capacity, MemoryStatus.size(mSdcardTotalBytes - mAvailableSdcardSize), MemoryStatus.size(mAvailableSdcardSize)));
        float mProgress = ((float) (mSdcardTotalBytes - mAvailableSdcardSize)) / mSdcardTotalBytes;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mDiskCapacityStatus.getLayoutParams();
        lp.width = (int) (mProgress * ApplicationManager.getInstance().getWidth());
        mDiskCapacityStatus.setLayoutParams(lp);
    }

    /**
     * Rebuilds the completed-tab groups off the main thread. Completed VideoResource rows go first
     * into one synthetic group; each completed FeedVideo then joins the group with its channel id
     * or starts a new one, so groups follow the order in which the __modifyTime-sorted query
     * returns their first video.
     */
    private void renderDLVideo() {
        // Redraws with the current data at once, before the background reload finishes.
        videoAdapter.notifyDataSetChanged();

        mThreadPools.execute(new Runnable() {

            @Override
            public void run() {
                List<FeedVideo> vs = new DbHelper<FeedVideo, String>().queryForAllOrderby(FeedVideo.class, "downloadStatus",
                        FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE, "__modifyTime", false);
                List<FeedChannel> downloadChannelsTemp = new ArrayList<FeedChannel>();
                List<VideoResource> oldVersionDownloads = new DbHelper<VideoResource, String>().queryForAllOrderby(VideoResource.class, "downloadStatus",
                        FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE, "__modifyTime", false);
                // The synthetic group is added only when at least one completed VideoResource
                // exists; each non-null resource is converted with toFeedVideo.
                if (oldVersionDownloads != null && !oldVersionDownloads.isEmpty()) {
                    FeedChannel c = new FeedChannel();
                    c.setChannelId(oldDonwloadVideoDefaultChannel);
                    c.setChannelName("老版本下载的视频");

                    for (VideoResource resource : oldVersionDownloads) {
                        if (resource != null) {
                            c.getVideos().add(resource.toFeedVideo());
                        }
                    }

                    downloadChannelsTemp.add(c);
                }

                if (vs != null && !vs.isEmpty()) {

                    // Labelled loop: once a video lands in a matching group, continue feed moves
                    // to the next video; falling out of the inner loop means no group has this
                    // channel id yet.
                    feed: for (FeedVideo v : vs) {
                        for (FeedChannel c : downloadChannelsTemp) {
                            if (c.getChannelId() != v.getChannelId()) {
                                continue;
                            } else {
                                List<FeedVideo> videos = c.getVideos();
                                // contains uses FeedVideo equality, so a video equal to one
                                // already in the group is not added a second time.
                                if (!videos.contains(v)) {
                                    videos.add(v);
                                }
                                continue feed;
                            }
                        }
                        // A new group copies its name, class and image from the first video seen
                        // for that channel id.
                        FeedChannel c = new FeedChannel();
                        c.setChannelId(v.getChannelId());
                        c.setChannelName(v.getChannelName());
                        c.setVideoClass(v.getVideoClass());
                        c.setChannelImageUrl(v.getChannelImageUrl());

                        c.getVideos().add(v);
                        downloadChannelsTemp.add(c);
                    }
                }

                // downloadChannels is replaced on the handler's thread rather than in the worker,
                // keeping changes to the adapter's backing list off the background thread.
                mHander.post(new Runnable() {

                    @Override
                    public void run() {
                        // The empty view is attached here, so the empty text shows only after a
                        // load has finished, not while the list is blank before the first query
                        // returns.
                        if (mEmptyView != null) {
                            mListView.setEmptyView(mEmptyView);
                        }

                        downloadChannels.clear();
                        downloadChannels.addAll(downloadChannelsTemp);
                        videoAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Loads every FeedVideo and keeps those whose status is not DOWNLOAD_COMPLATE, then swaps them
     * into videos on mHandler after a 10 ms delay; unlike renderDLVideo it neither redraws first
     * nor sets the empty view.
     */
    private void renderUnDLVideo() {
        mThreadPools.execute(new Runnable() {

            @Override
            public void run() {
                DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
                List<FeedVideo> videoAll = db.queryForAll(FeedVideo.class);
                List<FeedVideo> videoNoComplate = new ArrayList<FeedVideo>();
                for (FeedVideo video : videoAll) {
                	if (video.getDownloadStatus() != FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE) {
                        videoNoComplate.add(video);
                	}
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videos.clear();
                        videos.addAll(videoNoComplate);
                        downloadAdapter.notifyDataSetChanged();
                    }
                }, 10);
            }
        });
    }

    /**
     * One handler for every button, dispatched on view id; onCreateView also calls it directly.
     * Tab cases swap the adapter and reload only when that tab was not already checked, then set
     * both check states so exactly one tab is checked. The edit, select-all, delete and cancel
     * cases act on whichever adapter the ListView currently holds.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.left_tab_layout:
            if (!mLeftTab.isChecked()) {
                mLeftTabLayout.setBackgroundResource(R.drawable.common_navigation_tab_bg_focus);
                mRightTabLayout.setBackgroundResource(R.drawable.common_navigation_tab_bg);
                mListView.setAdapter(videoAdapter);
                renderDLVideo();
            }
            mRightTab.setChecked(false);
            mLeftTab.setChecked(true);
            break;
        case R.id.right_tab_layout:
            if (!mRightTab.isChecked()) {
                mRightTabLayout.setBackgroundResource(R.drawable.common_navigation_tab_bg_focus);
                mLeftTabLayout.setBackgroundResource(R.drawable.common_navigation_tab_bg);
                mListView.setAdapter(downloadAdapter);
                renderUnDLVideo();
            }
            mRightTab.setChecked(true);
            mLeftTab.setChecked(false);
            break;
        case R.id.edit_btn: {
            mEditableView.setVisibility(View.VISIBLE);
            mEditView.setVisibility(View.GONE);
            // Selection mode is per adapter, so switching tabs shows the other adapter in whatever
            // mode it was left.
            TabLocalBaseAdapter<?> a = (TabLocalBaseAdapter<?>) mListView.getAdapter();
            a.switchModel(TabLocalBaseAdapter.Model.selected);
        }
            break;
        case R.id.seleted_all_btn: {
            TabLocalBaseAdapter<?> adapter = (TabLocalBaseAdapter<?>) mListView.getAdapter();
            // Toggles: when the select-all flag is set, every id is cleared; otherwise every row's
            // key is added.
            adapter.seleteAll(!adapter.isSelectedAll());
        }
            break;
        case R.id.delete_btn: {
            final TabLocalBaseAdapter<?> adapter = (TabLocalBaseAdapter<?>) mListView.getAdapter();
            // getSeleted returns the rows whose keys are in the adapter's selected ids, in list
            // order.
            List<?> selecteds = adapter.getSeleted();
            if (selecteds == null || selecteds.isEmpty()) {
                ToastUtil.showShort(mContext, "您未选择任何内容!");
                return;
            }

            // The first row decides the branch; the left tab's rows are all FeedChannel and the
            // right tab's all FeedVideo, because each adapter wraps a list of that type.
            final Object o = selecteds.get(0);

            if (o != null) {
                if (o instanceof FeedChannel) {
                	List<FeedChannel> selectedChannels = (List<FeedChannel>) selecteds;
                	for (FeedChannel c : selectedChannels) {
                        long channelId = c.getChannelId();
                        // The synthetic group has no real channel, so its videos are removed
                        // through a separate VideoUtil call.
                        if (channelId == oldDonwloadVideoDefaultChannel) {
                            VideoUtil.removeOldDownloadVideos();
                        } else {
                            VideoUtil.removeDownloadVideosByChannelId(c.getChannelId());
                        }
                	}

                } else if (o instanceof FeedVideo) {
                	List<FeedVideo> selectedFeedVideos = (List<FeedVideo>) selecteds;
                	List<String> vrIds = new ArrayList<String>();
                	for (FeedVideo video : selectedFeedVideos) {
						vrIds.add(video.getId());
					}
                    VideoUtil.removeDownloadVideos(vrIds);
                    // Active transfers are stopped after the records are removed; any exception is
                    // printed and the delete still goes on to the reload below.
                    try {
                        ApplicationManager.getInstance().getAppContext().getDownloadService().stopDownloadItems(vrIds);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reloads the tab the delete came from, so the removed rows drop out of the list.
                if (adapter instanceof DownloadedVideoListAdapter) {
                	renderDLVideo();
                } else if (adapter instanceof DownloadListAdapter) {
                	renderUnDLVideo();
                }

                // Selection is cleared through mHander after the reload has been started;
                // clearSeleted also resets the select-all flag and redraws.
                mHander.post(new Runnable() {
					
					@Override
					public void run() {
						adapter.clearSeleted();
					}
				});
            }
        }
            break;
        case R.id.cancel_btn: {
            // Leaves selection mode and shows the edit button again.
            mEditableView.setVisibility(View.GONE);
            mEditView.setVisibility(View.VISIBLE);
            TabLocalBaseAdapter<?> a = (TabLocalBaseAdapter<?>) mListView.getAdapter();
            a.switchModel(TabLocalBaseAdapter.Model.normal);
        }
            break;
        default:
            break;
        }
    }

    /**
     * Registers for download-service broadcasts by action string; this must stay paired with the
     * unregister in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        IntentFilter filter = new IntentFilter("com.rallezo.pocketplayer.downloadbroadcastreiver");
        mContext.registerReceiver(downloadReceiver, filter);
    }

    @Override
    public void onDetach() {
        mContext.unregisterReceiver(downloadReceiver);
        super.onDetach();
    }

    /**
     * Backing list of downloadAdapter; changed by clear/addAll in renderUnDLVideo and by removals
     * in finishDownload and delDownload.
     */
    private LinkedList<FeedVideo> videos = new LinkedList<FeedVideo>();
    /**
     * Backing list of videoAdapter; refilled as a whole by renderDLVideo.
     */
    private List<FeedChannel> downloadChannels = new ArrayList<FeedChannel>();
    
    /**
     * Error, waiting, ready, stop and progress events change no list here; each just asks
     * downloadAdapter to redraw.
     */
    public void errorDownload(String resourceId) {
        downloadAdapter.notifyDataSetChanged();
    }
    
    /**
     * Removes the finished video from the unfinished list by id and redraws both adapters;
     * videoAdapter is only redrawn, its groups are not rebuilt until renderDLVideo runs. The disk
     * bar is refreshed 100 ms later.
     */
    public void finishDownload(String resourceId) {
        FeedVideo removeVideo = null;
        for(FeedVideo v : videos) {
            if(v.getId().equals(resourceId)) {
                removeVideo = v;
                break;
            }
        }
        videos.remove(removeVideo);
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
        if(this.videoAdapter != null) {
            this.videoAdapter.notifyDataSetChanged();
        }
        
        mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadDiskCapacityStatus();
			}
        }, 100);
    }

    public void waitingDownload(String resourceId) {
        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * Same lookup as finishDownload, but removal is skipped when no id matches and only the
     * unfinished list is redrawn.
     */
    public void delDownload(String resourceId) {
        FeedVideo removeVideo = null;
        for(FeedVideo v : videos) {
        	if(v.getId().equals(resourceId)) {
        		removeVideo = v;
        		break;
        	}
        }
        if (removeVideo != null) {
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

    /**
     * A second Handler, also bound to the constructing thread's Looper; renderDLVideo and the
     * delete branch post to it.
     */
    private Handler mHander = new Handler();

    /**
     * onReceive hands each intent to mHandler, so the event methods run on that thread in arrival
     * order. Extras carry the resource id and an integer event code; codes outside 0 to 9, a
     * different action or missing extras do nothing.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            mHandler.post(new Runnable() {
				@Override
				public void run() {
		            if ("com.rallezo.pocketplayer.downloadbroadcastreiver".equals(intent.getAction())) {
		                Bundle extras = intent.getExtras();
		                if (extras != null) {
		                    String resourceId = extras.getString("downloadresourceid");
		                    int event = extras.getInt("downloadevent");
		                    switch (event) {
		                    case 0: // 下载出错
		                        errorDownload(resourceId);
		                        break;
		                    case 1: // 下载完成
		                        finishDownload(resourceId);
		                        break;
		                    case 2: // 下载暂停
		                        stopDownload(resourceId);
		                        break;
		                    case 3: // 下载中
		                        updateProcess(resourceId);
		                        break;
		                    case 4: // 下载完成
		                        finishAll();
		                        break;
		                    case 5: // 准备下载
		                        readyToDownload(resourceId);
		                        break;
		                    case 6: // 获取下载资源错误
	                            ToastUtil.showShort(mContext, "获取下载资源失败");
		                        break;
		                    case 7: // 删除下载
		                        delDownload(resourceId);
		                        // After a delete, another broadcast asks listeners to reload tab
		                        // counts.
		                        mContext.sendBroadcast(new Intent("com.rallezo.pocketplayer.reloadtab_num"));
		                        break;
		                    case 8: // 等待下载
		                        waitingDownload(resourceId);
		                        break;
		                    case 9: // 停止下载
		                        ToastUtil.showShort(mContext, "电量过低，请连接电源下载");
		                        break;
		                    }
		                }
		            }
				}
				
				// The toast appears only when NetworkStatus.isWifiOnly is true for the context.
				private void finishAll() {
                    if (NetworkStatus.isWifiOnly(mContext)) {
                        ToastUtil.showShort(mContext, "全部下载完成");
                    }
                }
            });
        }
    };

    /**
     * Hiding invalidates both adapters; showing again reloads the unfinished list from the
     * database whichever tab is checked, then redraws both.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            downloadAdapter.notifyDataSetInvalidated();
            videoAdapter.notifyDataSetInvalidated();
        } else {
            renderUnDLVideo();
            downloadAdapter.notifyDataSetChanged();
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Left tab: in selection mode a click toggles the channel id in mSelectedIds; otherwise it
     * opens the synthetic group or any non-movie channel as a downloaded-video page, and a movie
     * channel as a channel detail page. Right tab: a click only toggles selection by video id, and
     * in normal mode it does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mLeftTab.isChecked()) {
            FeedChannel channel = videoAdapter.getItem(position);
            if (channel != null) {
            	// Stored as a string to match the keys getSeleted and seleteAll build from channel
            	// ids.
            	String channelId = String.valueOf(channel.getChannelId());
                if (videoAdapter.mModel == TabLocalBaseAdapter.Model.selected) {
                	if (videoAdapter.mSelectedIds.contains(channelId)) {
						videoAdapter.mSelectedIds.remove(channelId);
					} else {
						videoAdapter.mSelectedIds.add(channelId);
					}
                	videoAdapter.notifyDataSetChanged();
                } else {
                    if (channel.getChannelId() == oldDonwloadVideoDefaultChannel) {
                        ChannelHelper.openDownloadedChannelVideoPage(mContext, oldDonwloadVideoDefaultChannel, channel.getChannelName());
                    } else if (channel.getVideoClassEmun() != VideoClass.MOVIE) {
                        ChannelHelper.openDownloadedChannelVideoPage(mContext, channel.getChannelId(), channel.getChannelName());
                    } else {
                        ChannelHelper.openChannelDetailPage(mContext, channel, "downloaded");
                    }
                }
            }
        } else {
            if (downloadAdapter.mModel == TabLocalBaseAdapter.Model.selected) {
                FeedVideo video = downloadAdapter.getItem(position);
                if (video != null) {
                    String videoId = video.getId();
                    if (downloadAdapter.mSelectedIds.contains(videoId)) {
                        downloadAdapter.mSelectedIds.remove(videoId);
                    } else {
                        downloadAdapter.mSelectedIds.add(videoId);
                    }
                    downloadAdapter.notifyDataSetChanged();
                }
            }
        }
        
    }

    /**
     * The page name reported for statistics is the class tag.
     */
    @Override
    public String getStatisticsYoumentPageName() {
        return TAG;
    }
}
