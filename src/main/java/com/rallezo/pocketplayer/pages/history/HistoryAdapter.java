/*
 * Shows the caller's list directly, keeping the reference rather than a copy, so edits appear once
 * notifyDataSetChanged is called. Each row inflates personal_video_item only when no view is
 * recycled. It then sets every field again, because a reused row still holds the previous item's
 * text.
 */
package com.rallezo.pocketplayer.pages.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;

import java.util.List;

import io.vov.vitamio.utils.StringUtils;

/**
 * 播放历史列表, 每行与个人页的最近播放相同: 名称, 是否看完, 时长, 第一个标签
 */
public class HistoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<PlayerHistory> mHistorys;

	public HistoryAdapter(Context context, List<PlayerHistory> historys) {
		mContext = context;
		mHistorys = historys;
	}

	@Override
	public int getCount() {
		return mHistorys.size();
	}

	@Override
	public PlayerHistory getItem(int position) {
		return mHistorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_video_item, parent, false);
		}
		PlayerHistory h = getItem(position);
		((TextView) convertView.findViewById(R.id.video_name)).setText(h.getResourceName());
		((TextView) convertView.findViewById(R.id.video_progress)).setText(h.isPlayCompleted() ? "已看完" : "未看完");
		((TextView) convertView.findViewById(R.id.video_duration)).setText(TextUtils.isEmpty(h.getDurationStr()) ? ""
				: "时长 : " + StringUtils.generateTime(Long.parseLong(h.getDuration())));
		TextView tag = (TextView) convertView.findViewById(R.id.video_tag);
		List<String> tags = h.getTagList();
		// Hiding the tag view when there are no tags keeps a recycled row from showing the
		// previous item's tag.
		tag.setVisibility(tags.size() > 0 ? View.VISIBLE : View.GONE);
		if (tags.size() > 0) {
			tag.setText(tags.get(0));
		}
		return convertView;
	}
}
