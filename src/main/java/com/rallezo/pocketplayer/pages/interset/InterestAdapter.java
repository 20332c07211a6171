/*
 * Renders a mixed list of BaseData items into search-style rows that show a name, a subscriber
 * count and an optional 30x30 icon. An item is handled as a FeedChannel if it is one; otherwise it
 * is cast to Tag. Each row's clickable area carries the item's name as its view tag. The adapter
 * listens for those clicks, posts a SearchAction for that name, and then either opens
 * SearchResultPage or shows a toast. The action's callbacks reach the UI only through mHandler,
 * which is bound to the looper of the thread that built the adapter.
 */
package com.rallezo.pocketplayer.pages.interset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.search.SearchAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.util.NumberUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.pages.search.SearchResultPage;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class InterestAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Holds the caller's list reference, not a copy. getCount and getItem read it live, so changes
     * the caller makes show up after notifyDataSetChanged.
     */
    List<BaseData> channels = null;
    Context context = null;
    /**
     * 异步获取数据后回调handler
     */
    Handler mHandler = new Handler();
    
    public InterestAdapter(Context context, List<BaseData> channels) {
        this.context = context;
        this.channels = channels;
    }
    
    @Override
    public int getCount() {
         return channels.size(); 
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Rows are inflated without a parent, so the row layout's root layout parameters are
            // not applied against the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.f_search_item, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.search_tag_name);
            holder.subscribedNumTv = (TextView) convertView.findViewById(R.id.search_result_subscribed_num);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.search_tag_icon);
            holder.searchHeadTv = (TextView) convertView.findViewById(R.id.search_tag_head);
            holder.searchItem = convertView.findViewById(R.id.search_item);
            // The listener is attached once per inflated view. The keyword it reads is the tag
            // reset on every bind, so a recycled row always searches for its current item.
            holder.searchItem.setOnClickListener(this);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The section header in the shared row layout is hidden for every item here.
        holder.searchHeadTv.setVisibility(View.GONE);
        BaseData baseData = (BaseData)getItem(position);
        // Items must be FeedChannel or Tag. Any other BaseData subtype reaches the Tag cast in the
        // else branch and fails there.
        if (baseData instanceof FeedChannel) {
            FeedChannel channel = (FeedChannel) baseData;
            holder.nameTv.setText(channel.getChannelName());
            holder.searchItem.setTag(channel.getChannelName());
            int subscribedNum = channel.getSubscribeNum();
            // A zero or negative channel count is displayed as 1, so the text never reads "0 订阅".
            if (subscribedNum <= 0) {
                subscribedNum = 1;
            }
            holder.subscribedNumTv.setText(subscribedNum + " 订阅");
            String img = channel.getChannelImageUrl();
            if (TextUtils.isEmpty(img)) {
                holder.iconIv.setVisibility(View.GONE);
            } else {
                holder.iconIv.setVisibility(View.VISIBLE);
                updateImage(holder.iconIv, img, ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH, -1);
            }
        } else {
            Tag tag = (Tag) baseData;
            holder.nameTv.setText(tag.getName());
            holder.searchItem.setTag(tag.getName());
            String subscribedNumStr = tag.getSubscribedNum();
            
            Random random = new Random();
            int subscribedNum = 0;
            // A missing, unparsable-to-positive or non-positive tag count is replaced by position
            // + 1. For example, the third row (position 2) with a count of "0" shows "3 订阅". A
            // positive count is shown as parsed.
            if (TextUtils.isEmpty(subscribedNumStr)) {
                subscribedNum = position + 1;
            } else if (NumberUtil.toInt(subscribedNumStr) <= 0) {
                subscribedNum = position + 1;
            } else {
                subscribedNum = NumberUtil.toInt(subscribedNumStr);
            }
            holder.subscribedNumTv.setText(subscribedNum + " 订阅");
            String img = tag.getTagImg();
            if (TextUtils.isEmpty(img)) {
                holder.iconIv.setVisibility(View.GONE);
            } else {
                holder.iconIv.setVisibility(View.VISIBLE);
                updateImage(holder.iconIv, img, ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH, -1);
            }
        }
        return convertView;
    }

    /** 加载图片
     * <p>Title: updateImage<／p>
     * @param imageView
     * @param imageUrl
     * @param width
     * @param height
     * @param default_pic_id
     */
    private void updateImage(ImageView imageView, String imageUrl, int width, int height, int default_pic_id) {
        // The URL last loaded into this ImageView is kept under the tag_imagepath key. When a
        // recycled view is rebound to the same URL, the load is skipped. Only a different
        // non-empty URL triggers ImageUtil and updates the key.
        String tagImagePath = (String) imageView.getTag(R.string.tag_imagepath);
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals(tagImagePath)) {
            ImageUtil.setImageViewNoDefaultImage(context, imageView, imageUrl, width, height, default_pic_id);
            imageView.setTag(R.string.tag_imagepath, imageUrl);
        }
    }

    static class ViewHolder {
        public ImageView iconIv;
        public TextView nameTv;
        public TextView subscribedNumTv;
        public TextView searchHeadTv;
        public View searchItem;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_item:
            // This is the channel or tag name stored on the row in getView.
            final String keyword = (String) v.getTag();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("key_word", keyword);
            // The search always starts from page index 0.
            params.put("pageIndex", 0);
            ActionController.post(context, SearchAction.class, params, new SearchAction.ISearchActionListener() {
                @Override
                public void onStart() {
                }
                @Override
                public void onFinish(final SearchResult searchResult, final String keyWord) {
                    // A null result or null lists count as "no result", as do lists where both
                    // channels and videos are empty. In those cases only a toast is shown, through
                    // mHandler, and no page is opened.
                    if (searchResult == null || searchResult.getChannles() == null || searchResult.getVideos() == null || (searchResult.getChannles().isEmpty() && searchResult.getVideos().isEmpty())) {
                        ToastUtil.showShortByMainThreadHander(context, mHandler, R.string.search_no_result);
                        return;
                    }

                    // Starting the activity is posted to mHandler so it runs on the handler's
                    // thread, not the thread that delivers onFinish. The whole SearchResult is
                    // passed as a Serializable extra.
                    mHandler.post(new Runnable() {
                        public void run() {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("datas", searchResult);
                            bundle.putString("keyword", keyWord);
                            intent.putExtras(bundle);
                            intent.setClass(context, SearchResultPage.class);
                            context.startActivity(intent);
                        }
                    });
                    
                }

                @Override
                public void onFail(final int msgStringId, String errCode, String errMsg, String module, String method) {
                    // The failure callback carries a string resource id, which is shown as a short
                    // toast on the handler's thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(context, msgStringId);
                        }
                    });
                }
            }, true);
            break;
        default:
            break;
        }
        
    }
}
