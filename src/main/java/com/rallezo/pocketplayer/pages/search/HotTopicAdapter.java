/*
 * Binds a list of FeedTopic items to tag views, each with a background color chosen at random from
 * a supplied palette. Tapping a tag logs a statistics event and opens TopicDetailPage for the
 * topic stored on that view. The topic and color lists are kept by reference from the caller, and
 * SearchPage serves as both the inflater context and the activity that is started from.
 */
package com.rallezo.pocketplayer.pages.search;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.widget.tags.TagView;
import com.rallezo.pocketplayer.entitys.category.FeedTopic;
import com.rallezo.pocketplayer.pages.square.TopicDetailPage;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HotTopicAdapter extends BaseAdapter implements View.OnClickListener{

	private List<FeedTopic> mTopics = new ArrayList<FeedTopic>();
	private SearchPage mContext;
	private LayoutInflater inflater;
	private List<Integer> mColors = new ArrayList<Integer>();
	/**
	 * Both lists are kept by reference, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	public HotTopicAdapter(SearchPage context, List<FeedTopic> topics, List<Integer> colors){
		this.mContext = context;
		this.mColors = colors;
		this.mTopics = topics;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mTopics.size();
	}

	@Override
	public FeedTopic getItem(int position) {
		return mTopics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.search_page_item_hot_topic,null);
			viewHolder = new ViewHolder();
			viewHolder.topicName = (TagView) convertView.findViewById(R.id.topic_name);
			// The listener is attached once, when the row is inflated; the topic travels in the
			// view tag that is reset on every bind, so a recycled row opens the topic it currently
			// shows.
			viewHolder.topicName.setOnClickListener(this);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FeedTopic mTopic = getItem(position);
		if(mTopic != null){
			viewHolder.topicName.setText(mTopic.getTitle());
			// A new color is picked on every bind, so a row can change color each time it is
			// redrawn.
			int color = mColors.get(new Random().nextInt(mColors.size()));
			viewHolder.topicName.setBackgroundColor(color);
			viewHolder.topicName.setTag(mTopic);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topic_name:
			StatisticsYoumentEvent.onEvent(mContext, "square_click_topic_count");
			Intent i = new Intent(mContext,TopicDetailPage.class);
			FeedTopic topic = (FeedTopic) v.getTag();
			// With no topic stored in the tag, only the statistics event is sent and nothing is
			// opened.
			if(topic != null){
				i.putExtra("feedTopic", topic);
				mContext.startActivity(i);
			}
			break;
		}
	}
	
}
