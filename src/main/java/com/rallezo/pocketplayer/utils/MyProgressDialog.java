/*
 * Non-cancelable progress dialog showing an animated image beside a message. The view is inflated
 * in the private constructor, so setMessage works before show, and is attached in onCreate;
 * instances come only from createCustomDialog.
 */
package com.rallezo.pocketplayer.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;

public class MyProgressDialog extends Dialog{

	private View mView;
	private ImageView mImageView;
	private TextView mTextView;
	private boolean isCancelable = false;
	
	
	private MyProgressDialog(Context context){
		super(context, R.style.MyProgressDialog);
		mView = LayoutInflater.from(context).inflate(R.layout.progressdialog, null);
		mImageView = (ImageView) mView.findViewById(R.id.imageview);
		mTextView = (TextView) mView.findViewById(R.id.textview);
		setCancelable(isCancelable);
	}
	
	public static MyProgressDialog createCustomDialog(Context context){
		return new MyProgressDialog(context);
	}
	
	public void setMessage(CharSequence message) {
		// message must be non-null because toString is called on it.
		mTextView.setText(message.toString());
	}

	/**
	 * Overridden to do nothing, so titles are dropped.
	 */
	@Override
	public void setTitle(CharSequence title) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(mView);
	}
	
	 @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The image's background must be an AnimationDrawable; the animation is started on every
		// focus change, gained or lost.
		AnimationDrawable  animationDrawable =  (AnimationDrawable) mImageView.getBackground();
		animationDrawable.start();
	}
}
