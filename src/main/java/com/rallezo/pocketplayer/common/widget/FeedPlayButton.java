/*
 * Feed play button that shows either a GIF play button or a video play button, chosen by setType,
 * which needs onFinishInflate to have bound the children first. On the GIF button, the touch,
 * click and long-click listeners share a view tag to tell a tap from the release after a long
 * press, and report each case to OnFeedPlayBtnEvent.
 */
package com.rallezo.pocketplayer.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;

public class FeedPlayButton extends RelativeLayout {
    private final static String TAG = "FeedPlayButton";
	public enum Type{
		GIF, VIDEO;
	}
	
	public static interface OnFeedPlayBtnEvent{
		public void onFeedPlayBtnClick(FeedPlayButton btn);

		public void onLongPress(FeedPlayButton btn);
		
		public void onCancelGifLongPress(FeedPlayButton btn);
	}
	
	/**
	 * Field initializers run after the superclass constructor, so getContext already returns the
	 * view's context here.
	 */
	Context context = this.getContext();
	final Animation am = AnimationUtils.loadAnimation(context, R.anim.rotatecircle);
	
    public FeedPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        am.setInterpolator(this.getContext(),
				android.R.anim.cycle_interpolator);
		// This second call replaces the cycle interpolator set above, so the rotation runs at a
		// constant rate.
		am.setInterpolator(context, android.R.anim.linear_interpolator);
        
        LayoutInflater.from(context).inflate(R.layout.tab_me_feed_item_play_btn, this, true); 
    }
    
    public FeedPlayButton(Context context) {
        this(context, null);
        // Building the view in code does not trigger onFinishInflate, so it is called here to bind
        // the child buttons.
        onFinishInflate();
    }
    
    public View gifPlayBtnLayer;
	public ImageButton gifPalyBtn;
	public ImageButton playBtn;
	
	private Type type;
	
	
	
	public void setType(Type type) {
		this.type = type;
		
		if(this.type==Type.GIF){
			this.gifPlayBtnLayer.setVisibility(View.VISIBLE);
			this.playBtn.setVisibility(View.GONE);
		}else{
			this.gifPlayBtnLayer.setVisibility(View.GONE);
			this.playBtn.setVisibility(View.VISIBLE);
		}
		
	}

	public Type getType() {
		return type;
	}
	
	/**
	 * No-op default, so events that arrive before setOnPlayBtnEvent are dropped.
	 */
	private OnFeedPlayBtnEvent onPlayBtnEvent=new OnFeedPlayBtnEvent(){

		@Override
		public void onFeedPlayBtnClick(FeedPlayButton btn) {}

		@Override
		public void onLongPress(FeedPlayButton btn) {}

		@Override
		public void onCancelGifLongPress(FeedPlayButton btn) {
		}
		
	};

	public void setOnPlayBtnEvent(OnFeedPlayBtnEvent playBtnEvent) {
		onPlayBtnEvent = playBtnEvent;
	}
	
	public void startAnimation(){
		if(gifPalyBtn!=null){
			gifPalyBtn.startAnimation(am);
		}
	}
	
	public void stopAnimation(){
		if(gifPalyBtn!=null){
			gifPalyBtn.clearAnimation();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		this.gifPlayBtnLayer = this.findViewById(R.id.gifPlayBtnLayer);
		this.gifPalyBtn = (ImageButton)this.findViewById(R.id.gifPalyBtn);
		this.playBtn=(ImageButton)this.findViewById(R.id.playbtn);
		
		this.gifPalyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The long-click handler sets this tag, so the click that follows a long press
				// only ends it and is not reported as a tap.
				if("long"==v.getTag()){
					Logger.d(TAG, "OnClickListener long event up");
				}else{
					Logger.d(TAG, "OnClickListener one click event");
					v.setTag(null);
					onPlayBtnEvent.onFeedPlayBtnClick(FeedPlayButton.this);
					
				}
			}
		});
		
		this.gifPalyBtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				v.startAnimation(am);
				v.setTag("long");
				onPlayBtnEvent.onLongPress(FeedPlayButton.this);
				// Returning false lets the framework still deliver the click on release, which the
				// click handler then ignores because of the tag.
				return false;
			}
		});
		
		this.gifPalyBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				
				// Any release or cancel stops the rotation and reports a cancel, even after a
				// plain tap.
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					v.clearAnimation();
					onPlayBtnEvent.onCancelGifLongPress(FeedPlayButton.this);
				}
				
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					// A new press clears the long-press mark, so the next click counts as a tap.
					v.setTag(null);
				}
				return false;
			}
		});
		
		this.playBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPlayBtnEvent.onFeedPlayBtnClick(FeedPlayButton.this);
			}
		});
	}
    
    
}
