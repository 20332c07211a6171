/*
 * Caches a list row's channel cover, channel name and first-add layer and button views.
 */
package com.rallezo.pocketplayer.me.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder{
    public ImageView channelCover;
    public View firstAddLayer, firstAddSubscribBtn;
    public TextView channelName;
}
