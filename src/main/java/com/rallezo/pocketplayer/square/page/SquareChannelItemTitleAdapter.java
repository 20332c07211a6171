/*
 * Adapter that turns a list of CategoryHead items into list rows, each made of an icon loaded
 * through ImageUtil and a category name. One position is tracked as the selection. getView colours
 * that row's name blue_light and every other row dark_black, and tells ImageUtil whether the row
 * is unselected. Rows are recycled through a ViewHolder kept as a keyed view tag.
 */
package com.rallezo.pocketplayer.square.page;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.square.data.CategoryHead;

import java.util.List;

public class SquareChannelItemTitleAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, so changes the caller makes to it appear once the
     * adapter is notified.
     */
    private List<CategoryHead> mCategoryHeads;
    private Context mContext;

    private Handler mHandler = new Handler();

    /**
     * Index of the highlighted row; it starts at the first row.
     */
    private int selection = 0;

    public SquareChannelItemTitleAdapter(Context context, List<CategoryHead> categoryHeads) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.mCategoryHeads = categoryHeads;
    }

    @Override
    public int getCount() {
        return mCategoryHeads.size();
    }

    @Override
    public CategoryHead getItem(int position) {
        return mCategoryHeads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id follows the position and not the item when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.square_category_heard_vlist, null);
            holder = new ViewHolder();

            holder.logoImage = (ImageView) convertView.findViewById(R.id.catagoryIcon);
            holder.categoryName = (TextView) convertView.findViewById(R.id.title);

            // The holder is stored under a resource-id key rather than as the plain tag, and the
            // else branch reads it back with the same key.
            convertView.setTag(R.string.square_channel_item_title_key, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.square_channel_item_title_key);
        }

        final CategoryHead categoryHead = getItem(position);

        ImageUtil.setImageView(mContext, holder.logoImage, categoryHead.getLogoUrl(), selection != position);
        holder.categoryName.setText(categoryHead.getCategoryName());

        holder.categoryName
                .setTextColor(mContext.getResources().getColor(selection != position ? R.color.dark_black : R.color.blue_light));
        return convertView;
    }

    private void setImageView(final ImageView imageView, final String url) {
        if (imageView != null && URLUtil.isValidUrl(url)) {
            // 延迟加载
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    ImageUtil.setImageView(mContext, imageView, url);
                }
            }, 50);
        }
    }

    /**
     * Only stores the index. Rows repaint on their next getView, for example after
     * notifyDataSetChanged.
     */
    public void setSelection(int selection) {
        this.selection = selection;
    }

    public int getSelection() {
        return selection;
    }

}
