/*
 * Backs a list of downloads with one row per VideoResource. Each row reads its record again from
 * the database by resource id, so it shows the stored status and progress, not the list's copy.
 * The delete, start and stop buttons share one click listener. Each button carries that database
 * record as its tag, so the listener can tell which video was clicked.
 */
package com.rallezo.pocketplayer.local.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.download.data.VideoResource.DownloadStatus;

import java.text.NumberFormat;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter{

	@SuppressWarnings("unused")
	private static final String TAG = "DownloadListAdapter";
	private List<VideoResource> videos;
	private OnClickListener listener;
	
	public DownloadListAdapter(List<VideoResource> videos,OnClickListener listener){
		this.videos = videos;
		this.listener = listener;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return videos!=null?videos.size():0;
	}

	@Override
	public VideoResource getItem(int position) {
		// This returns null only when the list is null. A position out of range still throws from
		// List.get.
		return videos != null?videos.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list entry supplies only the resource id. Everything shown on the row comes from the
		// database record.
		VideoResource video = videos.get(position);
		DbHelper<VideoResource,String> db = new DbHelper<VideoResource,String>();
		VideoResource video1 = db.query(VideoResource.class, video.getResourceId());
		LayoutInflater mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // convertView is ignored, and a new row is inflated on every call. The holder is set as
        // the row's tag but is never read back here.
        convertView = mInflater.inflate(R.layout.download_list_item, null);
        ItemHolder holder = new ItemHolder();
        holder.videoIcon = (ImageView)convertView.findViewById(R.id.video_icon);
        holder.videoName = (TextView)convertView.findViewById(R.id.video_name);
        holder.palyCount = (TextView)convertView.findViewById(R.id.paly_count);
        holder.progressbar = (ProgressBar)convertView.findViewById(R.id.progressBar);
        holder.fileSize = (TextView)convertView.findViewById(R.id.file_size);
        holder.channelName = (TextView)convertView.findViewById(R.id.channel_name);
        holder.deleteDownload = (ImageButton)convertView.findViewById(R.id.delete_download);
        holder.downloadStart = (ImageButton)convertView.findViewById(R.id.download_start);
        holder.downloadStop = (ImageButton)convertView.findViewById(R.id.download_stop);
        holder.statusText = (TextView)convertView.findViewById(R.id.status_text);
        convertView.setTag(holder);
        // If the record is no longer in the database, the row keeps its layout defaults and its
        // buttons get no listener.
        if(video1 !=null){
        	ImageUtil.setImageView(convertView.getContext(), holder.videoIcon, video1.getImageUrl());
        	holder.videoName.setText(video1.getName());
        	holder.palyCount.setText(parent.getResources().getString(R.string.download_count,video1.getPlayTimes()));
        	// The progress is reset to zero so that only the DOWNLOADING case sets a real value.
        	holder.progressbar.setProgress(0);
        	holder.channelName.setText(video1.getChannelName());
        	// The tag is the fresh database record, so the shared listener gets the stored state,
        	// not the list's copy.
        	holder.deleteDownload.setTag(video1);
        	holder.deleteDownload.setOnClickListener(listener);
        	holder.downloadStart.setOnClickListener(listener);
        	holder.downloadStart.setTag(video1);
        	holder.downloadStop.setOnClickListener(listener);
        	holder.downloadStop.setTag(video1);
        	DownloadStatus status = video1.getDownloadStatus();
        	if(status!=null){
        		switch (status) {
				case DOWNLOADING:
					// The cast drops the fraction, so 45.7 fills the bar to 45 while the text
					// reads 45.7%.
					holder.progressbar.setProgress((int)video1.getDownloadPercent());
					// With at most two fraction digits in the default locale, 33.3333 is shown as
					// "33.33%".
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(2);// 小点位数
					// The file size is filled in only while downloading; other states keep the
					// layout's text.
					holder.fileSize.setText(MemoryStatus.size(video1.getSize()));
					holder.statusText.setText(nf.format(video1.getDownloadPercent())+"%");
					break;
				case DOWNLOAD_PAUSE:
					holder.statusText.setText(parent.getContext().getString(R.string.download_pause));
					break;
				case DOWNLOAD_ERROR:
					holder.statusText.setText(parent.getContext().getString(R.string.download_error));
					break;
				case DOWNLOAD_STOP:
					holder.statusText.setText(parent.getContext().getString(R.string.download_stop));
					break;
				case DOWNLOAD_READY:
					holder.statusText.setText(parent.getContext().getString(R.string.download_ready));
					break;
				case DOWNLOAD_WAITING:
					holder.statusText.setText(parent.getContext().getString(R.string.download_waiting));
					break;
				// Other statuses, such as not started or complete, leave the status text as the
				// layout sets it.
				default:
					break;
				}
        		// A download that has not started hides the status line; every other non-null
        		// status shows it.
        		if(status == DownloadStatus.DWONLOAD_NOSTARTED){
        			holder.statusText.setVisibility(View.GONE);
        		}else{
        			holder.statusText.setVisibility(View.VISIBLE);
        		}
        		// Downloading, waiting and ready count as active and offer stop; every other
        		// status offers start. With a null status, both buttons stay as inflated.
        		if(status == DownloadStatus.DOWNLOADING || status == DownloadStatus.DOWNLOAD_WAITING || DownloadStatus.DOWNLOAD_READY == status){
        			holder.downloadStart.setVisibility(View.GONE);
        			holder.downloadStop.setVisibility(View.VISIBLE);
        		}else{
        			holder.downloadStart.setVisibility(View.VISIBLE);
        			holder.downloadStop.setVisibility(View.GONE);
        		}
        	}
        }
        return convertView;
	}
	/**
	 * Holds the row's child views, found once after inflation, and is attached to the row as its
	 * tag.
	 */
	public class ItemHolder{
        public ImageView videoIcon;
        public TextView videoName;
        public TextView palyCount;
        public ProgressBar progressbar;
        public TextView fileSize;
        public TextView channelName;
        public ImageButton deleteDownload;
        public ImageButton downloadStart;
        public ImageButton downloadStop;
        public TextView statusText;
    }
}
