/*
 * Adapter for a list of Tag rows. Each row shows the tag name and a subscriber count, the header
 * view appears only on the first row, and the icon is shown only when the tag has an image.
 * Tapping a row runs SearchAction with the tag name as keyword and page 0. Results go to
 * SearchResultPage through mHandler, while empty results or failures show a toast. mHandler is
 * bound to the Looper of the thread that created the adapter.
 */
package com.rallezo.pocketplayer.pages.search;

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
import com.rallezo.pocketplayer.common.util.NumberUtil;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FSearchAdapter extends BaseAdapter implements View.OnClickListener {
	List<Tag> tags = new ArrayList<Tag>();
	Context context;
	Handler mHandler = new Handler();

	public FSearchAdapter(Context context, List<Tag> tags) {
		// A null list keeps the empty default; a non-null list is kept by reference, so the
		// caller's later changes appear after notifyDataSetChanged.
		if (tags != null) {
			this.tags = tags;
		}
		this.context = context;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Tag tag = (Tag) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.f_search_item, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.search_tag_name);
			holder.subscribedNumTv = (TextView) convertView
					.findViewById(R.id.search_result_subscribed_num);
			holder.iconIv = (ImageView) convertView
					.findViewById(R.id.search_tag_icon);
			holder.searchHeadTv= (TextView) convertView
					.findViewById(R.id.search_tag_head);
			// The click listener is set once per inflated view, and the adapter handles it; the
			// keyword travels on the view's tag, which each bind overwrites so a recycled row
			// carries its current tag name.
			holder.searchItem = convertView.findViewById(R.id.search_item);
			holder.searchItem.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set visibility because a recycled view may come from a row whose header
		// was visible.
		if (position == 0) {
			holder.searchHeadTv.setVisibility(View.VISIBLE);
		} else {
			holder.searchHeadTv.setVisibility(View.GONE);

		}
		holder.nameTv.setText(tag.getName());
		holder.searchItem.setTag(tag.getName());
		String subscribedNumStr = tag.getSubscribedNum();
		int subscribedNum = 0;
		Random random = new Random();
		// nextInt(100) gives 0 to 99, so an empty or non-positive count becomes a random 1 to 100
		// drawn again on each bind; "250" shows as 250.
		if (TextUtils.isEmpty(subscribedNumStr)) {
			subscribedNum = random.nextInt(100) + 1;
		} else {
			// TODO 需要确认是整数
			if (NumberUtil.toInt(subscribedNumStr) <= 0) {
				subscribedNum = random.nextInt(100) + 1;
			} else {
				subscribedNum = NumberUtil.toInt(subscribedNumStr);
			}
		}
		holder.subscribedNumTv.setText(subscribedNum + " 订阅");
		String img = tag.getTagImg();
		if (TextUtils.isEmpty(img)) {
			holder.iconIv.setVisibility(View.GONE);
		} else {
			// TODO 加载图片
			holder.iconIv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView nameTv;
		public TextView subscribedNumTv;
		public ImageView iconIv;
		public TextView searchHeadTv;
		public View searchItem;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_item:
			// The tag name stored in getView is used as the search keyword.
			final String keyword = (String) v.getTag();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("key_word", keyword);
			params.put("pageIndex", 0);
			ActionController.post(context, SearchAction.class, params,
					new SearchAction.ISearchActionListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFail(final int msgStringId,
								String errCode, String errorMsg, String module,
								String method) {
							// Posted to mHandler so the toast is shown on that handler's thread.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									ToastUtil.showShort(context, msgStringId);
								}
							});
						}

						@Override
						public void onFinish(final SearchResult searchResult,
								final String keyWord) {
							// The result counts as empty when it is null, either list is null, or
							// both lists are empty; one non-empty list is enough to open the
							// result page.
							if (searchResult == null ||
									searchResult.getChannles() == null || searchResult.getVideos() == null ||
									(searchResult.getChannles().isEmpty() && searchResult.getVideos().isEmpty())) {
								// 无结果
								ToastUtil.showShortByMainThreadHander(context, mHandler, R.string.search_no_result);
							} else {
								// The result and keyword go in the intent's extras as "datas" and
								// "keyword", and the page is started from mHandler.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putSerializable(
												"datas",
												searchResult);
										bundle.putString(
												"keyword",
												keyWord);
										intent.putExtras(bundle);
										intent.setClass(context,
												SearchResultPage.class);
										context.startActivity(intent);
									}
								});
							}
						}
					}, true);
			break;

		default:
			break;
		}
	}

}
