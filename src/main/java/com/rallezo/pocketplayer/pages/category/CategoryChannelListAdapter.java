/*
 * Binds channels to rows with an icon, a name, a subtitle and a subscribe toggle, and sends a
 * subscribe or unsubscribe request when the toggle is tapped. The adapter is the click listener
 * for every row's toggle image. getView stores the row's FeedChannel as that image's tag, and
 * onClick reads it back and hands it to subChannel. subChannel posts SubChannelActionAction
 * through ActionController. When the server answers, the channel's status, the toggle image, a
 * toast and a broadcast are handled on the Handler's thread.
 */
package com.rallezo.pocketplayer.pages.category;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.SubChannelActionAction;
import com.rallezo.pocketplayer.actions.chanage.SubChannelActionAction.ISubChannelListener;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel.SubChannelStatus;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryChannelListAdapter extends BaseAdapter implements OnClickListener{
	
	private LayoutInflater mInflater;
	
	private Context mContext;
	/**
	 * Replaced by the caller's list in the constructor, not copied, so items the owning page adds
	 * show up after notifyDataSetChanged.
	 */
	private List<FeedChannel> mChannels = new ArrayList<FeedChannel>();
	
	private Handler mHandler = new Handler();
	
	public CategoryChannelListAdapter(Context context, List<FeedChannel> channels) {
		
		if(channels!= null) {
			mChannels = channels;
		} else {
			mChannels = new ArrayList<FeedChannel>();
		}
		mContext = context;
	}

	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public FeedChannel getItem(int position) {
		// With 5 channels, position 5 gives 5 + 1 > 5 and returns null instead of throwing.
		return position + 1  > mChannels.size() ? null : mChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(mInflater == null) {
			// The inflater is fetched from the parent's context on the first getView call and
			// reused after that.
			mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		final ItemHolder holder;
		if(convertView == null) {
			
			convertView = mInflater.inflate(R.layout.category_guide_item_list_item, null);
			holder = new ItemHolder();
			
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.subscribeStatus = (ImageView) convertView.findViewById(R.id.subscribed);
			// One listener serves every row; the tapped channel is carried by the image's tag,
			// which is set further down.
			holder.subscribeStatus.setOnClickListener(this);
			
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		
		FeedChannel channel = getItem(position);
		
		// The toggle of a recycled row is cleared first, so a row with no channel shows no toggle
		// image.
		holder.subscribeStatus.setImageBitmap(null);
		if(channel != null) {
			convertView.setVisibility(View.VISIBLE);
			/**
			 * set icon
			 */
			setImageView(holder.icon, channel.getChannelImageUrl(), ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH);
			
			holder.name.setText(channel.getChannelName());
			
			String subtitle = channel.getSubtitle();
			// A subtitle made only of digits, such as 12, gets a fixed text prefix; any other
			// subtitle, including an empty one, is shown as it is.
			if(!TextUtils.isEmpty(subtitle) && TextUtils.isDigitsOnly(subtitle)) {
				subtitle = "更新至:" + subtitle;
			}
			holder.subtitle.setText(subtitle);
			
			holder.subscribeStatus.setImageResource(channel.getSubsribedStatusEnum() == SubChannelStatus.SUBED ? 
					R.drawable.first_guide_subscribed_btn_sec : R.drawable.first_guide_subscribe_btn_sec);
			
			// Rebound on each getView for a non-null channel, so after recycling the tag names the
			// channel this row now shows.
			holder.subscribeStatus.setTag(channel);
		} else {
			
			// A null entry keeps its slot in the list but is hidden.
			convertView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		FeedChannel channel = (FeedChannel) v.getTag();
		// Only the toggle images register this listener, so the cast holds for every click that
		// reaches here.
		ImageView subStatusView = (ImageView) v;
		subChannel(channel, subStatusView);
	}
	
	/**
	 * The toast and the broadcast go out once the server confirms the change, and both are based on
	 * the status before the tap. The action extra is 1 when the channel was NOSUB and 0 otherwise.
	 */
	protected void subChannel(final FeedChannel channel, final ImageView subStatusView) {
		if(channel != null) {
			Map<String, Object> params = new HashMap<String, Object>(2);
			
			String channelId = String.valueOf(channel.getChannelId());
			params.put("channel_id_key", channelId);
			params.put("from", "categoryChannelList");
			SubChannelStatus subStatus = channel.getSubsribedStatusEnum();
			// The status sent is the one from before the tap; the resulting status comes back as
			// the argument of onSubChannelFinish.
			params.put("channel_status_key", subStatus);
			
			final Intent i = new Intent("com.rallezo.pocketplayer.intent.SubTabNewsReceiverIntent");
			i.putExtra("SubedChannelIdKey", channelId);
			final int tipId = subStatus == SubChannelStatus.SUBED? R.string.sub_tip_unsub : R.string.sub_tip_sub;
			i.putExtra("SubedChannelActionKey", subStatus == SubChannelStatus.NOSUB ? 1 : 0);
			
			ActionController.post(mContext, SubChannelActionAction.class, params, new ISubChannelListener() {
				
				@Override
				public void onSubChannelFinish(final SubChannelStatus subStatus) {
					
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							ToastUtil.showShort(mContext, tipId);
							mContext.sendBroadcast(i);
							channel.setSubsribedStatusEnum(subStatus);
							// The row may have been recycled for another channel while the request
							// ran. The image is redrawn only if its tag still points to this
							// channel, while the channel object itself is updated either way.
							if(subStatusView != null && subStatusView.getTag() == channel) {
								subStatusView.setImageResource(channel.getSubsribedStatusEnum() == SubChannelStatus.SUBED ? 
										R.drawable.first_guide_subscribed_btn_sec : R.drawable.first_guide_subscribe_btn_sec);
							} 
						}
					});
					
				}
				
				@Override
				public void onFail(int msgStringId, String errCode, String getmErrorMsg,
						String getmModule, String getmMethod) {
				}
				
			}, true);
		}
	}	

	private void setImageView(final ImageView imageView, final String url, final int width, final int height) {
		if(imageView != null) {
			// Deferred until after getView returns and placed ahead of other pending messages on
			// this handler.
			mHandler.postAtFrontOfQueue(new Runnable() {
				
				@Override
				public void run() {
					ImageUtil.setImageView(mContext, imageView, url,width,height);
				}
			});
		}
	}

	public class ItemHolder {
		
		ImageView icon;
		
		TextView name;
		TextView subtitle;
		
		ImageView subscribeStatus;
	}
}
