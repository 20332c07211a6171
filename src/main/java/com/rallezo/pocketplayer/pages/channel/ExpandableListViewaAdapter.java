/*
 * Shows feed categories as an expandable list in which each category header expands into a single
 * paged row of channel icons. The outer adapter binds the headers and gives each category exactly
 * one child view, which holds a ViewFlow paged by an HVAdapter built from that category's channel
 * list. Each page fills up to nine icon slots, and each icon's selected state comes from the
 * shared set of selected channel ids. The selection listener and the optional LayersLayout are
 * passed in by the caller, and this adapter only wires them to views.
 */
package com.rallezo.pocketplayer.pages.channel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.widget.SelectedImageView;
import com.rallezo.pocketplayer.entitys.category.FeedCatagory;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.LayersLayout;
import org.taptwo.android.widget.ViewFlow;

/**
 * Group positions map one to one onto mCategorys. Child position 0 is the only child each group
 * has, so childPosition is ignored everywhere.
 */
public class ExpandableListViewaAdapter extends BaseExpandableListAdapter {
	private List<FeedCatagory> mCategorys;
	private static final String TAG = "ExpandableListViewaAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	private SelectedImageView.OnImageSelectListener mImageSelectListener;
	/**
	 * After construction this holds the caller's set itself, because the constructor replaces the
	 * initial empty set. Changes the caller makes to it show up the next time a page is bound.
	 */
	private HashSet<Long> mSelectedChannleIds = new HashSet<Long>();
	/**
	 * May be null. When it is set, it is given each child's ViewFlow as that child is bound.
	 */
	private LayersLayout mLayerslayout;

	/**
	 * Both categorys and selectedChannleIds are kept by reference, not copied. Later changes to
	 * either list or set are read on the next bind.
	 */
	public ExpandableListViewaAdapter(Context context, List<FeedCatagory> categorys,
			SelectedImageView.OnImageSelectListener imageSelectListener,
			HashSet<Long> selectedChannleIds, LayersLayout layerslayout) {
		this.mCategorys = categorys;
		this.mContext = context;
		mImageSelectListener = imageSelectListener;
		mSelectedChannleIds = selectedChannleIds;
		mLayerslayout = layerslayout;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public List<FeedChannel> getChild(int groupPosition, int childPosition) {
		// Returns the category's whole channel list, since each group has a single child. The
		// result is null only when there are no categories at all, and an out-of-range
		// groupPosition on a non-empty list still throws.
		return mCategorys.isEmpty() ? null : mCategorys.get(groupPosition).getChannels();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0. This matches hasStableIds returning false.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Recycled child views keep their ViewFlow, indicator layer and indicator in the tag, so
		// the findViewById calls run only on first inflation.
		ChannelsHolder holder;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.recommend_subscription_expandlistview_item, null);
			holder = new ChannelsHolder();
			holder.viewFlow = convertView.findViewById(R.id.item_viewflow);
			holder.indiclayer = convertView.findViewById(R.id.indiclayer);
			holder.indicctor = convertView.findViewById(R.id.viewflowindic);
			convertView.setTag(holder);
		} else {
			holder = (ChannelsHolder) convertView.getTag();
		}
		// A fresh HVAdapter is built on every bind, so the row always pages over the current
		// channel list of that category. When the list is null the recycled view is returned
		// unchanged.
		List<FeedChannel> channels = getChild(groupPosition, childPosition);
		if (channels != null) {
			HVAdapter hvadapter = new HVAdapter(channels);
			if (mLayerslayout != null) {
				mLayerslayout.setView(holder.viewFlow);
			}
			// The page indicator is shown only when there are at least two pages. For example, 9
			// channels give 1 page and the indicator is hidden, while 10 give 2 pages and it is
			// shown. An empty list gives 0 pages and also hides it.
			if (hvadapter.getCount() <= 1) {
				holder.indiclayer.setVisibility(View.GONE);
			} else {
				holder.indiclayer.setVisibility(View.VISIBLE);
			}
			holder.viewFlow.setmSideBuffer(hvadapter.getCount()); // 页数
			// The indicator and the side buffer are set before setAdapter, so the ViewFlow has
			// both when the new adapter is attached.
			holder.viewFlow.setFlowIndicator(holder.indicctor);
			holder.viewFlow.setAdapter(hvadapter);
			holder.indicctor.requestLayout();

		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Any exception here, such as an index beyond the list, is swallowed and gives 0 children.
		try {
			if (mCategorys.size() == 0) {
				return 0;
			}
			List<FeedChannel> channels = mCategorys.get(groupPosition).getChannels();
			// A category has one child (the paged row) when its channel list is non-null, even if
			// that list is empty, and none when it is null.
			return channels != null ? 1 : 0;
		} catch (Exception e) {

		}
		return 0;
	}

	@Override
	public FeedCatagory getGroup(int groupPosition) {
		return mCategorys.size() == 0 ? null : mCategorys.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mCategorys.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the category id. It falls back to 0 when the list is null or empty.
		return mCategorys != null && mCategorys.size() > 0 ? mCategorys.get(groupPosition).getCategoryId() : 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group headers use the same holder pattern as children, so a recycled header reuses the
		// icon, name and arrow views stored in its tag.
		CategoryGroupHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recommend_subscription_expandlistview_group_title, null);
			holder = new CategoryGroupHolder();
			holder.categoryIcon = convertView.findViewById(R.id.categoryIcon);
			holder.categoryName = convertView.findViewById(R.id.categoryName);
			holder.rightArrow = convertView.findViewById(R.id.right_arrow);
			convertView.setTag(holder);
		} else {
			holder = (CategoryGroupHolder) convertView.getTag();
		}
		FeedCatagory category = getGroup(groupPosition);
		if (category != null) {
			// Categories without a logo URL show the launcher icon. Setting the resource on every
			// bind also replaces any image left on a recycled view.
			if (TextUtils.isEmpty(category.getLogoUrl())) {
				holder.categoryIcon.setImageResource(R.drawable.ic_launcher);
			} else {
				ImageUtil.setImageViewOriginal(mContext, holder.categoryIcon, category.getLogoUrl(), false);
			}

			holder.categoryName.setText(category.getCategoryName());
		}
		// The arrow is set outside the null check, so it always matches the expanded state, even
		// when there is no category.
		holder.rightArrow.setImageResource(isExpanded ? R.drawable.recommend_gorup_right_arrow_opened
				: R.drawable.recommend_gorup_right_arrow_closed);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the three views of a child row for reuse through the view tag.
	 */
	private class ChannelsHolder {
		ViewFlow viewFlow;
		CircleFlowIndicator indicctor;
		View indiclayer;
	}

	/**
	 * Caches the views of a group header for reuse through the view tag.
	 */
	private class CategoryGroupHolder {
		public ImageView categoryIcon;
		public TextView categoryName;
		public ImageView rightArrow;
	}

	/**
	 * Pages one category's channels for the ViewFlow, one page per position. The channels for a
	 * page are worked out on demand in getItem and are not stored.
	 */
	public class HVAdapter extends BaseAdapter {
		/**
		 * The initial empty list is replaced by the constructor argument, which may be null.
		 */
		private List<FeedChannel> mChannelGroup = new ArrayList<FeedChannel>();

		HVAdapter(List<FeedChannel> channelGroup) {
			mChannelGroup = channelGroup;

		}

		// 每页9个频道
		@Override
		public int getCount() {
			// This is ceiling division by nine. For example, 20 channels give (20 + 8) / 9 = 3
			// pages, holding 9, 9 and 2 channels. A null list gives 0 pages.
			return mChannelGroup != null ? (mChannelGroup.size() + 9 - 1) / 9 : 0;
		}

		@Override
		public List<FeedChannel> getItem(int position) {
			List<FeedChannel> childPostionChannels = new ArrayList<FeedChannel>();
			// A page starts at position * 9 in the channel list. For example, page 2 starts at
			// index 18.
			int strat = position * 9;
			// Each check adds the channel at that offset only if it lies inside the list, so a
			// short last page stops early. For example, with 20 channels, page 2 returns indices
			// 18 and 19 only.
			if (mChannelGroup.size() - 1 >= strat) {
				childPostionChannels.add(mChannelGroup.get(strat));
			}
			if (mChannelGroup.size() - 1 >= strat + 1) {
				childPostionChannels.add(mChannelGroup.get(strat + 1));
			}
			if (mChannelGroup.size() - 1 >= strat + 2) {
				childPostionChannels.add(mChannelGroup.get(strat + 2));
			}
			if (mChannelGroup.size() - 1 >= strat + 3) {
				childPostionChannels.add(mChannelGroup.get(strat + 3));
			}
			if (mChannelGroup.size() - 1 >= strat + 4) {
				childPostionChannels.add(mChannelGroup.get(strat + 4));
			}
			if (mChannelGroup.size() - 1 >= strat + 5) {
				childPostionChannels.add(mChannelGroup.get(strat + 5));
			}
			if (mChannelGroup.size() - 1 >= strat + 6) {
				childPostionChannels.add(mChannelGroup.get(strat + 6));
			}
			if (mChannelGroup.size() - 1 >= strat + 7) {
				childPostionChannels.add(mChannelGroup.get(strat + 7));
			}
			if (mChannelGroup.size() - 1 >= strat + 8) {
				childPostionChannels.add(mChannelGroup.get(strat + 8));
			}
			if (mChannelGroup.size() - 1 >= strat + 9) {
				childPostionChannels.add(mChannelGroup.get(strat + 9));
			}
			return childPostionChannels;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HVListItemHolder holder;
			// On first inflation, all nine slots are looked up once and each icon gets the shared
			// select listener. Recycled views reuse these slots from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.recommend_subscription_hvitem, null);
				holder = new HVListItemHolder();
				holder.item1 = convertView.findViewById(R.id.item1);
				// The HVListItemSub objects are created together with the holder, so their fields
				// can be assigned directly here.
				holder.hVListItemSub1.mIcon = holder.item1.findViewById(R.id.item_icon);
				holder.hVListItemSub1.mIcon.setmImageSelectListener(mImageSelectListener);
				holder.hVListItemSub1.mTitle = holder.item1.findViewById(R.id.item_title);
				holder.item2 = convertView.findViewById(R.id.item2);
				holder.hVListItemSub2.mIcon = holder.item2.findViewById(R.id.item_icon);
				holder.hVListItemSub2.mIcon.setmImageSelectListener(mImageSelectListener);
				holder.hVListItemSub2.mTitle = holder.item2.findViewById(R.id.item_title);
				holder.item3 = convertView.findViewById(R.id.item3);
				holder.hVListItemSub3.mIcon = holder.item3.findViewById(R.id.item_icon);
				holder.hVListItemSub3.mIcon.setmImageSelectListener(mImageSelectListener);
				holder.hVListItemSub3.mTitle = holder.item3.findViewById(R.id.item_title);
				holder.item4 = convertView.findViewById(R.id.item4);
				holder.hVListItemSub4.mIcon = holder.item4.findViewById(R.id.item_icon);
				holder.hVListItemSub4.mIcon.setmImageSelectListener(mImageSelectListener);
				holder.hVListItemSub4.mTitle = holder.item4.findViewById(R.id.item_title);
				holder.item5 = convertView.findViewById(R.id.item5);
				holder.hVListItemSub5.mIcon = holder.item5.findViewById(R.id.item_icon);
				holder.hVListItemSub5.mIcon.setmImageSelectListener(mImageSelectListener);
				holder.hVListItemSub5.mTitle = holder.item5.findViewById(R.id.item_title);
				holder.item6 = convertView.findViewById(R.id.item6);
				holder.hVListItemSub6.mIcon = holder.item6.findViewById(R.id.item_icon);
				holder.hVListItemSub6.mIcon.setmImageSelectListener(mImageSelectListener);
				holder.hVListItemSub6.mTitle = holder.item6.findViewById(R.id.item_title);
				holder.item7 = convertView.findViewById(R.id.item7);
				holder.hVListItemSub7.mIcon = holder.item7.findViewById(R.id.item_icon);
				holder.hVListItemSub7.mIcon.setmImageSelectListener(mImageSelectListener);
				holder.hVListItemSub7.mTitle = holder.item7.findViewById(R.id.item_title);
				holder.item8 = convertView.findViewById(R.id.item8);
				holder.hVListItemSub8.mIcon = holder.item8.findViewById(R.id.item_icon);
				holder.hVListItemSub8.mIcon.setmImageSelectListener(mImageSelectListener);
				holder.hVListItemSub8.mTitle = holder.item8.findViewById(R.id.item_title);
				holder.item9 = convertView.findViewById(R.id.item9);
				holder.hVListItemSub9.mIcon = holder.item9.findViewById(R.id.item_icon);
				holder.hVListItemSub9.mIcon.setmImageSelectListener(mImageSelectListener);
				holder.hVListItemSub9.mTitle = holder.item9.findViewById(R.id.item_title);
				convertView.setTag(holder);
			} else {
				holder = (HVListItemHolder) convertView.getTag();
			}
			// A recycled page can still carry tags, visibility and selection from a different
			// page. They are all reset here before the new channels are bound.
			holder.hVListItemSub1.mIcon.setTag(null);
			holder.hVListItemSub2.mIcon.setTag(null);
			holder.hVListItemSub3.mIcon.setTag(null);
			holder.hVListItemSub4.mIcon.setTag(null);
			holder.hVListItemSub5.mIcon.setTag(null);
			holder.hVListItemSub6.mIcon.setTag(null);
			holder.hVListItemSub7.mIcon.setTag(null);
			holder.hVListItemSub8.mIcon.setTag(null);
			holder.hVListItemSub9.mIcon.setTag(null);
			holder.item1.setVisibility(View.VISIBLE);
			holder.item2.setVisibility(View.VISIBLE);
			holder.item3.setVisibility(View.VISIBLE);
			holder.item4.setVisibility(View.VISIBLE);
			holder.item5.setVisibility(View.VISIBLE);
			holder.item6.setVisibility(View.VISIBLE);
			holder.item7.setVisibility(View.VISIBLE);
			holder.item8.setVisibility(View.VISIBLE);
			holder.item9.setVisibility(View.VISIBLE);
			// Slot n shows channels.get(n - 1) when the page has at least n channels. Otherwise
			// that slot is hidden.
			List<FeedChannel> channels = getItem(position);
			if (channels != null) {
				if (channels.size() >= 1) {
					FeedChannel channel = channels.get(0);
					setSubItemView(channel, holder.hVListItemSub1.mIcon, holder.hVListItemSub1.mTitle, holder.item1);
					// An icon is marked selected exactly when its channel id is in the shared set.
					// Setting false explicitly clears any selection left on a recycled view.
					if (mSelectedChannleIds.contains(channel.getChannelId())) {
						holder.hVListItemSub1.mIcon.setSelect(true);
					} else {
						holder.hVListItemSub1.mIcon.setSelect(false);
					}
					// The icon's tag holds the channel bound to it, and empty slots get null. Code
					// holding the icon can therefore find its current channel.
					holder.hVListItemSub1.mIcon.setTag(channel);
				} else {
					// With a short page, such as 2 channels, slots 3 to 9 take this branch and are
					// hidden.
					holder.item1.setVisibility(View.GONE);
					holder.hVListItemSub1.mIcon.setTag(null);
				}
				if (channels.size() >= 2) {
					FeedChannel channel = channels.get(1);
					setSubItemView(channel, holder.hVListItemSub2.mIcon, holder.hVListItemSub2.mTitle, holder.item2);
					if (mSelectedChannleIds.contains(channel.getChannelId())) {
						holder.hVListItemSub2.mIcon.setSelect(true);
					} else {
						holder.hVListItemSub2.mIcon.setSelect(false);
					}
					holder.hVListItemSub2.mIcon.setTag(channel);
				} else {
					holder.item2.setVisibility(View.GONE);
					holder.hVListItemSub2.mIcon.setTag(null);
				}
				if (channels.size() >= 3) {
					FeedChannel channel = channels.get(2);
					setSubItemView(channel, holder.hVListItemSub3.mIcon, holder.hVListItemSub3.mTitle, holder.item3);
					if (mSelectedChannleIds.contains(channel.getChannelId())) {
						holder.hVListItemSub3.mIcon.setSelect(true);
					} else {
						holder.hVListItemSub3.mIcon.setSelect(false);
					}
					holder.hVListItemSub3.mIcon.setTag(channel);
				} else {
					holder.item3.setVisibility(View.GONE);
					holder.hVListItemSub3.mIcon.setTag(null);
				}
				if (channels.size() >= 4) {
					FeedChannel channel = channels.get(3);
					setSubItemView(channel, holder.hVListItemSub4.mIcon, holder.hVListItemSub4.mTitle, holder.item4);
					if (mSelectedChannleIds.contains(channel.getChannelId())) {
						holder.hVListItemSub4.mIcon.setSelect(true);
					} else {
						holder.hVListItemSub4.mIcon.setSelect(false);
					}
					holder.hVListItemSub4.mIcon.setTag(channel);
				} else {
					holder.item4.setVisibility(View.GONE);
					holder.hVListItemSub4.mIcon.setTag(null);
				}
				if (channels.size() >= 5) {
					FeedChannel channel = channels.get(4);
					setSubItemView(channel, holder.hVListItemSub5.mIcon, holder.hVListItemSub5.mTitle, holder.item5);
					if (mSelectedChannleIds.contains(channel.getChannelId())) {
						holder.hVListItemSub5.mIcon.setSelect(true);
					} else {
						holder.hVListItemSub5.mIcon.setSelect(false);
					}
					holder.hVListItemSub5.mIcon.setTag(channel);
				} else {
					holder.item5.setVisibility(View.GONE);
					holder.hVListItemSub5.mIcon.setTag(null);
				}
				if (channels.size() >= 6) {
					FeedChannel channel = channels.get(5);
					setSubItemView(channel, holder.hVListItemSub6.mIcon, holder.hVListItemSub6.mTitle, holder.item6);
					if (mSelectedChannleIds.contains(channel.getChannelId())) {
						holder.hVListItemSub6.mIcon.setSelect(true);
					} else {
						holder.hVListItemSub6.mIcon.setSelect(false);
					}
					holder.hVListItemSub6.mIcon.setTag(channel);
				} else {
					holder.item6.setVisibility(View.GONE);
					holder.hVListItemSub6.mIcon.setTag(null);
				}
				if (channels.size() >= 7) {
					FeedChannel channel = channels.get(6);
					setSubItemView(channel, holder.hVListItemSub7.mIcon, holder.hVListItemSub7.mTitle, holder.item7);
					if (mSelectedChannleIds.contains(channel.getChannelId())) {
						holder.hVListItemSub7.mIcon.setSelect(true);
					} else {
						holder.hVListItemSub7.mIcon.setSelect(false);
					}
					holder.hVListItemSub7.mIcon.setTag(channel);
				} else {
					holder.item7.setVisibility(View.GONE);
					holder.hVListItemSub7.mIcon.setTag(null);
				}
				if (channels.size() >= 8) {
					FeedChannel channel = channels.get(7);
					setSubItemView(channel, holder.hVListItemSub8.mIcon, holder.hVListItemSub8.mTitle, holder.item8);
					if (mSelectedChannleIds.contains(channel.getChannelId())) {
						holder.hVListItemSub8.mIcon.setSelect(true);
					} else {
						holder.hVListItemSub8.mIcon.setSelect(false);
					}
					holder.hVListItemSub8.mIcon.setTag(channel);
				} else {
					holder.item8.setVisibility(View.GONE);
					holder.hVListItemSub8.mIcon.setTag(null);
				}
				if (channels.size() >= 9) {
					FeedChannel channel = channels.get(8);
					setSubItemView(channel, holder.hVListItemSub9.mIcon, holder.hVListItemSub9.mTitle, holder.item9);
					if (mSelectedChannleIds.contains(channel.getChannelId())) {
						holder.hVListItemSub9.mIcon.setSelect(true);
					} else {
						holder.hVListItemSub9.mIcon.setSelect(false);
					}
					holder.hVListItemSub9.mIcon.setTag(channel);
				} else {
					holder.item9.setVisibility(View.GONE);
					holder.hVListItemSub9.mIcon.setTag(null);
				}

			}
			return convertView;
		}

		/**
		 * Fills one slot with the channel's image and name and makes the slot visible. A null
		 * channel hides the slot instead.
		 */
		private void setSubItemView(FeedChannel channel, SelectedImageView selectedImageView, TextView mTitle, View groupView) {
			if (channel != null) {
				groupView.setVisibility(View.VISIBLE);
				ImageUtil.setImageViewOriginal(mContext, selectedImageView.getImageView(), channel.getChannelImageUrl(),
						false);
				mTitle.setText(channel.getChannelName());
			} else {
				groupView.setVisibility(View.GONE);
			}

		}

		/**
		 * Holds the nine slot containers and, for each one, its icon and title. The numbered
		 * fields match the layout ids item1 to item9.
		 */
		private class HVListItemHolder {
			public class HVListItemSub {
				public SelectedImageView mIcon;
				public TextView mTitle;
			}

			public View item1;
			public HVListItemSub hVListItemSub1 = new HVListItemSub();
			public View item2;
			public HVListItemSub hVListItemSub2 = new HVListItemSub();
			public View item3;
			public HVListItemSub hVListItemSub3 = new HVListItemSub();
			public View item4;
			public HVListItemSub hVListItemSub4 = new HVListItemSub();
			public View item5;
			public HVListItemSub hVListItemSub5 = new HVListItemSub();
			public View item6;
			public HVListItemSub hVListItemSub6 = new HVListItemSub();
			public View item7;
			public HVListItemSub hVListItemSub7 = new HVListItemSub();
			public View item8;
			public HVListItemSub hVListItemSub8 = new HVListItemSub();
			public View item9;
			public HVListItemSub hVListItemSub9 = new HVListItemSub();

		}

	}

}
