/*
 * Binds a list of VideoResource items to list rows and handles taps on each row's play button and
 * inline GIF view. getView inflates a row once, caches its child views in an ItemHolder kept as
 * the row's tag, and rebinds that holder on every call. It also stores the holder and the item as
 * tags on the clickable views, which is how onClick finds them again. Tapping play marks the video
 * as played and saves it with DbHelper. It then either opens the player or, for GIF items, calls
 * playOrHideGif to decode the local file into the row's GifMovieView.
 */
package com.rallezo.pocketplayer.local.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Movie;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.widget.GifMovieView;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.me.data.VideoType;
import com.rallezo.pocketplayer.player.PlayerHelper;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class VideoListAdapter extends BaseAdapter implements View.OnClickListener {

	private final String TAG = "VideoListAdapter";
	/**
	 * The constructor stores this list as is; getCount calls size() on it without a null check,
	 * while getItem does check for null.
	 */
	LinkedList<VideoResource> videos;
	/**
	 * Created with no arguments, so it is bound to the looper of the thread that constructs the
	 * adapter; playOrHideGif posts the GIF decode to it, so decoding runs after the current click
	 * callback returns.
	 */
	Handler mHandler = new Handler(); 
	/**
	 * Used here only to send the tab-reload broadcast when a GIF starts playing.
	 */
	private Activity mContext;

	/**
	 * Caches a row's child views so findViewById runs once per inflated row; the same instance is
	 * also set as a tag on the GIF view, play button and cover so onClick can reach the row.
	 */
	public class ItemHolder {
		public ImageView isNew;
		public TextView isFirst;
		public TextView videoDuration;
		public TextView categoryname;
		public View gifIcon;
		public View gifLayer;
		public GifMovieView gifView;
		public TextView videoName;
		public View cover_play_pause;
		public ImageView cover;
		public ImageButton mPlayPause;
	}

	public View videoLayout;
	public View curPlayerCoverPlayPause;

	public VideoListAdapter(LinkedList<VideoResource> videos, Activity context) {
		super();
		this.videos = videos;
		this.mContext = context;
	}

	public int getCount() {
		return videos.size();
	}

	/**
	 * Returns null for any position at or past the end of the list, for example position 5 in a
	 * 5-item list.
	 */
	public VideoResource getItem(int position) {
		if (videos != null && videos.size() > position) {
			return videos.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		VideoResource video = getItem(position);
		ItemHolder holder;
		// Only a fresh row is inflated and wired; a recycled row already carries its holder and
		// listeners in its tag.
		if (convertView == null) {
			convertView = ((LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.video_list_item, null);
			holder = new ItemHolder();
			holder.isNew = (ImageView) convertView.findViewById(R.id.isnew);
			holder.isFirst = (TextView) convertView.findViewById(R.id.isFirst);
			holder.videoDuration = (TextView) convertView.findViewById(R.id.videoduration);
			holder.categoryname = (TextView)convertView.findViewById(R.id.categoryname);
			holder.gifLayer = (View) convertView.findViewById(R.id.gif_layer);
			holder.gifIcon = (View)convertView.findViewById(R.id.gif_icon);
			holder.gifView = (GifMovieView) convertView.findViewById(R.id.gifView);
			holder.gifView.setOnClickListener(this);
			holder.videoName = (TextView) convertView
					.findViewById(R.id.videoName);
			holder.cover_play_pause = convertView
					.findViewById(R.id.cover_play_pause);
			holder.cover = (ImageView) holder.cover_play_pause.findViewById(R.id.cover);
			holder.mPlayPause = (ImageButton) holder.cover_play_pause
					.findViewById(R.id.play_pause);
			holder.mPlayPause.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// A recycled row may still show the previous item's GIF, so every bind hides the GIF
		// layer, destroys the movie and shows the play button again before filling in the new
		// item.
		holder.gifLayer.setVisibility(View.GONE);
		holder.gifView.destroy();
		holder.mPlayPause.setVisibility(View.VISIBLE);
		// If getItem returned null, the row keeps only the reset state above and its other views
		// keep whatever they showed before.
		if (null != video) {
			// The "new" badge is shown only while the video has not been played.
			holder.isNew.setVisibility(video.isPalyed() ? View.GONE : View.VISIBLE);
			holder.videoDuration.setText(video.getDuration());
			// Only an identifier of exactly 1 shows the label; any other value hides it.
			if (video.getIdentifier() == 1) {
				holder.isFirst.setVisibility(View.VISIBLE);
				holder.isFirst.setText(R.string.is_first);
			} else {
				holder.isFirst.setVisibility(View.GONE);
			}
			
			// The GIF view carries the holder as its plain tag, while the play button and cover
			// use keyed tags so they can hold both the holder and the item.
			holder.gifView.setTag(holder);
			if (video.getTypeEmun() == VideoType.GIF) {
				holder.gifIcon.setVisibility(View.VISIBLE);
			} else {
				holder.gifIcon.setVisibility(View.GONE);
			}
			holder.categoryname.setText(video.getChannelName());
			holder.videoName.setText(video.getName());
			holder.cover_play_pause.setVisibility(View.VISIBLE);

			ImageUtil.setImageView(convertView.getContext(), holder.cover, video.getImageUrl());
			
			holder.mPlayPause.setTag(R.string.view_tag_holder, holder);
			holder.mPlayPause.setTag(R.string.view_tag_data, video);
			holder.cover.setTag(R.string.view_tag_holder, holder);
			holder.cover.setTag(R.string.view_tag_data, video);
			
		}
		return convertView;
	}

	@Override
	public void onClick(View view) {
		
		// Dispatches on view id: a tap on a playing GIF hides it, and a tap on play starts
		// playback.
		switch (view.getId()) {
		case R.id.gifView: {
			ItemHolder vholder = (ItemHolder) view.getTag();
			playOrHideGif(vholder, null, false);
			break;
		}
		case R.id.play_pause: {
			StatisticsYoumentEvent.onEvent(view.getContext(), "click_paly");
			ItemHolder holder = (ItemHolder) view.getTag(R.string.view_tag_holder);
			VideoResource video = (VideoResource) view.getTag(R.string.view_tag_data);
			
			// The played flag is set on the in-memory item and in the database before playback
			// starts, so the badge stays hidden when the row is rebound.
			video.setPalyed(true);
			holder.isNew.setVisibility(View.GONE);
			DbHelper<VideoResource, String> dbHepler = new DbHelper<VideoResource, String>();
			dbHepler.createOrUpdate(video);
			if (video.getTypeEmun() == VideoType.GIF) {
				playOrHideGif(holder, video, true);
			} else {
				PlayerHelper.openPlayer(view.getContext(), video, video.getVideoClass());
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * With play true, this shows the loading animation, marks the stored record as played and
	 * sends the reload broadcast, then posts the decode of the GIF at video.getPath(); with play
	 * false it resets the row, and video may then be null.
	 */
	private void playOrHideGif(final ItemHolder holder, final VideoResource video, boolean play) {
		if (play) {
			holder.gifLayer.setVisibility(View.VISIBLE);
			holder.mPlayPause.setVisibility(View.GONE);
			holder.gifView.setMovieResource(R.drawable.videoload);
			DbHelper<VideoResource, String> helper = new DbHelper<VideoResource, String>();
			// Reloads the record by resource id and updates only its played flag.
			VideoResource videoDb = helper.queryById(VideoResource.class, video.getResourceId());
			videoDb.setPalyed(true);
			helper.update(videoDb);
			
			/*有未读信息*/
			mContext.sendBroadcast(new Intent("com.rallezo.pocketplayer.reloadtab_num"));		
			
			video.setPalyed(true);
			holder.isNew.setVisibility(View.GONE);
			mHandler.post(new Runnable() {  
		        public void run() {  
		        	InputStream is = null;
					try {
						is = new BufferedInputStream(new FileInputStream(new File(
								video.getPath())), 16384);
						// Marks the stream at its current available length before decoding it with
						// Movie.decodeStream.
						is.mark(is.available());
						Movie mMovie = Movie.decodeStream(is);
						holder.gifView.setMovie(mMovie);
					} catch (FileNotFoundException e) {
						// A missing file restores the play button, hides the GIF layer and shows a
						// short toast.
						holder.mPlayPause.setVisibility(View.VISIBLE);
						holder.gifLayer.setVisibility(View.GONE);
						ToastUtil.showShort(holder.gifLayer.getContext(), "播放Gif动画出错！");
						e.printStackTrace();
					} catch (IOException e) {
						// Other read errors are only printed, so the layer stays visible with the
						// loading animation.
						e.printStackTrace();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
		        }  
		    });  
		} else {
			holder.gifLayer.setVisibility(View.GONE);
			holder.gifView.destroy();
			holder.mPlayPause.setVisibility(View.VISIBLE);
		}
	}
}
