/*
 * Binds FeedTopic items to rows of the square_topic_item layout, each showing the topic's picture
 * and description. Picture height is computed once per inflated row from the screen width so the
 * image keeps a 16:9 shape. Recycled rows reuse that size through the ViewHolder kept in the
 * view's tag.
 */
package com.rallezo.pocketplayer.pages.square;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.category.FeedTopic;

import java.util.List;

public class TopicPullListViewAdapter extends BaseAdapter {
	private List<FeedTopic> mTopics;
	private Context mContext;
	public TopicPullListViewAdapter(Context context, List<FeedTopic> topics) {
		this.mContext = context;
		this.mTopics = topics;
	}
	@Override
	public int getCount() {
		return mTopics.size();
	}

	@Override
	public Object getItem(int position) {
		return mTopics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedTopic feedTopic = (FeedTopic) getItem(position);
		ViewHolder holder= null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.square_topic_item, null);
			holder.topicPictrue = (ImageView) convertView.findViewById(R.id.topic_iv);
			ViewGroup.LayoutParams itemParams = convertView.findViewById(R.id.topic_item).getLayoutParams();
			// The item's left margin, or 0 when its layout params carry no margins.
			int left = itemParams instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) itemParams).leftMargin : 0;
			// Two thirds of the width left after three margins: width 1080 and margin 20 give
			// (1080-60)/3*2 = 680, then height 680*9/16 = 382 after integer division.
			int width = (ApplicationManager.getInstance().getWidth() - left*3)/3 * 2;
			// 16:9 picture
			int heigth = width * 9 /16;
			holder.topicPictrue.getLayoutParams().height = heigth;
			holder.topicDescription = (TextView) convertView.findViewById(R.id.topic_tv);
			holder.topicSeeDetail = (TextView) convertView.findViewById(R.id.topic_detail_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text and image are rebound for every row, new or recycled.
		holder.topicDescription.setText(feedTopic.getDescription());
		ImageUtil.setImageViewNoDefaultImage(mContext, holder.topicPictrue, feedTopic.getPicture(), ImageSize.Size160_90.WIDTH, ImageSize.Size160_90.HEIGTH);
		return convertView;
	}
	
	private class ViewHolder {
		ImageView topicPictrue;
	    TextView  topicDescription;
	    TextView  topicSeeDetail;//看看专题详情
	}
}
