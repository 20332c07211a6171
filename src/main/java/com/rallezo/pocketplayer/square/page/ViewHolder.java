/*
 * Holds a category row's icon and name views so recycled rows skip the lookups.
 */
package com.rallezo.pocketplayer.square.page;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {

    /**
     * logo icon
     */
    public ImageView logoImage;

    /**
     * 小标题
     */
    public TextView categoryName;
}
