/*
 * Binds a list of Comment entries to rows of the comment list, one row per element, with the
 * position used as the row id. getView reuses recycled rows through a ViewHolder kept in the view
 * tag and fills in the user name, content, avatar and a relative publish time. The list is held by
 * reference, so the owner adds items to it and then calls notifyDataSetChanged.
 */
package com.rallezo.pocketplayer.pages.comment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.util.DateUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.video.Comment;

import java.util.Date;
import java.util.List;

public class CommentListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	Context context;
	List<Comment> comments;
	
	public CommentListAdapter(Context context, List<Comment> commentList) {
		this.comments = commentList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = (Comment) getItem(position);
		ViewHolder holder;
		// A fresh row is inflated and its child views are cached once in a holder; recycled rows
		// reuse that holder, so every field below must be set again on each call to overwrite the
		// previous comment's values.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
			holder = new ViewHolder();
			holder.userImgIv = (ImageView) convertView.findViewById(R.id.comment_user_img);
			holder.usernameTv = (TextView) convertView.findViewById(R.id.comment_user_name);
			holder.publishedTimeTv = (TextView) convertView.findViewById(R.id.comment_published_time);
			holder.commentDescTv = (TextView) convertView.findViewById(R.id.comment_user_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String username = comment.getUserName();
		// An empty or null user name shows a fixed guest label instead.
		if(TextUtils.isEmpty(username)) {
			holder.usernameTv.setText("游客");
		} else {
			holder.usernameTv.setText(username);
		}
		holder.commentDescTv.setText(comment.getContent());

		updateImage(holder.userImgIv, comment.getUserImg(), ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH, -1);
		setLastUpdateTimeLabel(holder.publishedTimeTv, comment.getPublishedTime());
		return convertView;
	}
	
	/**
	 * Parses the unix-time string and shows a day-based interval text; any exception, such as a
	 * parse failure, hides the label instead of leaving the text of a recycled row visible.
	 */
	private void setLastUpdateTimeLabel(TextView tv, String dataStr) {
		try {
			Date d = DateUtil.parseUnixtime(dataStr);
			tv.setText(DateUtil.getIntervalByDay(d.getTime()));
			tv.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
			tv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The last requested path is kept in the view tag, so a recycled row asked for the same avatar
	 * skips reloading; an empty path shows the default avatar and clears the tag so that a later
	 * real path is loaded again.
	 */
	private void updateImage(ImageView iv, String imgPath, int width, int height, int roundCorner) {
		String curPath = (String) iv.getTag(R.string.tag_imagepath);
		if(TextUtils.isEmpty(imgPath)) {
			iv.setImageResource(R.drawable.default_user_avatar);
			iv.setTag(R.string.tag_imagepath, null);
		} else 	if(!imgPath.equals(curPath)) { // 判断是否用缓存
			ImageUtil.setImageViewNoDefaultImage(context, iv,  imgPath, width, height, roundCorner);
			iv.setTag(R.string.tag_imagepath, imgPath); 
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when the row is inflated.
	 */
	class ViewHolder {
		ImageView userImgIv;
		TextView usernameTv;
		TextView publishedTimeTv;
		TextView commentDescTv;
		
	}
}
