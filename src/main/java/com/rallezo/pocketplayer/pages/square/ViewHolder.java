/*
 * Holds a logo image view and a category name label for reuse.
 */
package com.rallezo.pocketplayer.pages.square;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	public ImageView logoImage;
	public TextView categoryName;// 栏目分类文本显示
}
