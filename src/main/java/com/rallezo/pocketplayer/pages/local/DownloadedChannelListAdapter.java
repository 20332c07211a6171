/*
 * Renders one row per downloaded FeedVideo of a single channel. The list passed in is sorted once,
 * at construction, with the inherited feedVideoNumberComparator. getView reuses rows through an
 * ItemHolder kept in the view tag and loads a thumbnail only when its URL differs from the one
 * tagged on the ImageView. It switches each row between an operation layer and a checkbox
 * according to the inherited mModel, and checkbox state is read from the inherited mSelectedIds
 * set.
 */
package com.rallezo.pocketplayer.pages.local;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;

import java.util.Collections;
import java.util.List;

public class DownloadedChannelListAdapter extends TabLocalBaseAdapter<FeedVideo> {

	/**
	 * Channel whose videos are listed; compared with LocalVideoTab.oldDonwloadVideoDefaultChannel
	 * to decide whether the new badge may show.
	 */
	private long mChannelId;

	public DownloadedChannelListAdapter(List<FeedVideo> datas, Context context, long channelId) {
		super(datas, context);
		// Sorts the caller's list in place, so the caller's own list is reordered; later refills
		// of that same list are not sorted again here.
		Collections.sort(datas, feedVideoNumberComparator);
		mChannelId = channelId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedVideo video = getItem(position);
		ItemHolder holder = null;
        // A new row inflates the item layout and caches its child views in a holder; a recycled
        // row gets that holder back from its tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.tab_local_downloaded_list_item, null);
            holder = new ItemHolder();
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
			holder.isNew = (ImageView) convertView.findViewById(R.id.isnew);
			holder.videoName = (TextView) convertView.findViewById(R.id.video_name);
			holder.videoInfo = (TextView) convertView.findViewById(R.id.videoinfo);
			holder.oprationLayer = convertView.findViewById(R.id.opration_layout);
			holder.mPlayBtn = (ImageView) convertView.findViewById(R.id.play_btn);
			holder.isSelected = (CheckBox) convertView.findViewById(R.id.selected);
            convertView.setTag(holder);
        } else {
        	holder = (ItemHolder) convertView.getTag();
        }

        // A null item hides the row instead of binding it.
        if (video == null) {
			convertView.setVisibility(View.GONE);
		} else {
			boolean hasNew = !video.isPalyed();
			String imageUrl = video.getResourceImageId();
			// The ImageView's tag under R.string.tag_imagepath is compared with the new URL, and
			// no load starts when they match; an empty URL clears both the bitmap and that tag.
			String tagImagepath = (String) holder.videoIcon.getTag(R.string.tag_imagepath);
			if (TextUtils.isEmpty(imageUrl)) {
				holder.videoIcon.setImageBitmap(null);
				holder.videoIcon.setTag(R.string.tag_imagepath, null);
			} else if (!imageUrl.equals(tagImagepath)) {
				ImageUtil.setImageViewNoDefaultImage(mContext, holder.videoIcon, imageUrl,
						ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH);
			}

			// Videos in the old-download default channel never show the new badge, even when
			// unplayed.
			if (mChannelId == LocalVideoTab.oldDonwloadVideoDefaultChannel) {
				hasNew = false;
			}
			holder.isNew.setVisibility(hasNew ? View.VISIBLE : View.GONE);

			holder.videoName.setText(video.getResourceName());
			holder.videoInfo.setText(MemoryStatus.size(video.getResourceSize()));
			// Tagging the checkbox and play button with the video lets click handlers recover the
			// item from the view.
			holder.isSelected.setTag(video);
			holder.mPlayBtn.setTag(video);
			// Outside selection mode the operation layer shows and the checkbox hides. In
			// selection mode this is reversed, and the check mark reflects whether the video id is
			// in mSelectedIds.
			if (Model.selected != mModel) {
				holder.oprationLayer.setVisibility(View.VISIBLE);
				holder.isSelected.setVisibility(View.GONE);
			} else {
				holder.isSelected.setVisibility(View.VISIBLE);
				holder.isSelected.setChecked(mSelectedIds.contains(video.getId()));
				holder.oprationLayer.setVisibility(View.GONE);
			}
		}

        return convertView;
	}

	public class ItemHolder {
		public ImageView videoIcon;
		public View isNew;
		public TextView videoName;
		public TextView videoInfo;
		public View oprationLayer;
		public ImageView mPlayBtn;
		public CheckBox isSelected;
	}

}
