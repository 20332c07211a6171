/*
 * Shows a channel's text description in a tab whose title depends on the category type given to
 * the factory. Type 0 and type 1 each pick their own description title, and any other value falls
 * back to the channel description title.
 */
package com.rallezo.pocketplayer.channel.page.tabs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseTabFragment;

public class DescriptionTab extends BaseTabFragment {

    private String mDetailDescription;

    public static DescriptionTab newInstance(int layoutId, String detailDescription,int mCatagoryType) {
        DescriptionTab instance = new DescriptionTab();
        Bundle args = new Bundle();
        args.putInt("layoutResource", layoutId);
        // The description is kept on the field, not in the bundle, so it is set only when the tab
        // comes from newInstance.
        instance.mDetailDescription = detailDescription;
        instance.setArguments(args);
        if (mCatagoryType==0) {
        	instance.setTitle(HHApplication.getContext().getString(R.string.channeldetail_movie_description));
		}else if (mCatagoryType==1) {
			instance.setTitle(HHApplication.getContext().getString(R.string.channeldetail_tv_description));
		}else {
			instance.setTitle(HHApplication.getContext().getString(R.string.channeldetail_channel_description));
		}
        return instance;
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        TextView descriptionView = (TextView) v.findViewById(R.id.channel_description_context);
        // A null or empty description leaves the layout's own text in place. Otherwise the text is
        // trimmed and prefixed with two tab characters, so " Plot " shows as "\t\tPlot".
        if (!TextUtils.isEmpty(mDetailDescription)) {
            descriptionView.setText("\t\t" + mDetailDescription.trim());
        }
            
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
