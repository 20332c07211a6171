/*
 * Holds the views of one grid cell, looked up once at inflation and kept in the cell's tag for
 * reuse.
 */
package com.rallezo.pocketplayer.pages.channel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    public View hasNew;
    public ImageView channelCover;
    public TextView channelName;
    public TextView unreadNum;
    public TextView subTitle;
    public View firstAddLayer;
    public View firstAddSubscribBtn;
}
