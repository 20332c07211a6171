/*
 * Fills a channel's description tab: a movie channel's subtitle goes into the news line, and the
 * detailed description, trimmed and indented with two tabs, goes into the body text. newInstance
 * keeps the channel in a field and puts only the layout id in the arguments.
 */
package com.rallezo.pocketplayer.pages.channel.tabs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseTabFragment;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;

public class DescriptionTab extends BaseTabFragment {

	private FeedChannel mChannel;

	public static DescriptionTab newInstance(FeedChannel channle,
			Context contex) {
		DescriptionTab instance = new DescriptionTab();
		final Bundle args = new Bundle();
		args.putInt("layoutResource", R.layout.channel_detail_page_description);
		instance.mChannel = channle;
		instance.setArguments(args);
		instance.setTitle(contex
				.getString(R.string.channeldetail_channel_description));
		return instance;
	}

	@Override
	public void initViews(View v) {
		super.initViews(v);
		TextView newInfo = (TextView) v.findViewById(R.id.newsInfo);
		if (mChannel != null) {
			String newInfoText = "";
			// Only MOVIE shows a subtitle; every other class sets the empty string, which clears
			// the news line.
			switch (mChannel.getVideoClassEmun()) {
			case MOVIE:
				newInfoText = mChannel.getSubtitle();
				break;
			default:
				break;
			}
			newInfo.setText(newInfoText);
			TextView descriptionView = (TextView) v.findViewById(R.id.channel_description_context);
			String mDetailDescription = mChannel.getDetailDescription();
			// A null or empty description leaves the body view with whatever text the layout gives
			// it.
			if (!TextUtils.isEmpty(mDetailDescription)) {
				descriptionView.setText("\t\t"+mDetailDescription.trim());
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Adds three rows of two TextViews to the channel_infos table; a cell gets a placeholder label
	 * only at certain row and column pairs and is blank otherwise, and row sizes are raw pixels,
	 * 56 by 28.
	 */
	private void initChannelInfos(View v){
		TableLayout infosTable = (TableLayout) v.findViewById(R.id.channel_infos);
		int numberOfRow = 3 ;
		int numberOfColumn = 2 ;
		for (int row = 0; row < numberOfRow; row++) {
			Context mContext = getActivity();
			TableRow tableRow  = new TableRow(mContext);
			tableRow.setLayoutParams(new LinearLayout.LayoutParams(56, 28));
			for (int column = 0; column < numberOfColumn; column++) {
				TextView textView = new TextView(mContext);
				textView.setText("");
					if (row==0&&column==1) {
						textView.setText("top");
					}
					
					if (row==1&&column==0) {
						textView.setText("left");
					}
					if (row==1&&column==1) {
						textView.setText("center");
					}
					if (row==1&&column==2) {
						textView.setText("right");
					}
					if (row==2&&column==1) {
						textView.setText("button");
					}
					tableRow.addView(textView);
			}
			infosTable.addView(tableRow,new LinearLayout.LayoutParams(56, 28));
		}
	}

}
