/*
 * Shows a frame animation over the activity as a load indicator. start() inflates the progress
 * layout into the window's decor view only once, keeps its image view and that view's animation
 * background, then shows and runs the animation. stop() hides the view and halts the animation, so
 * start and stop can alternate on the same view.
 */
package com.rallezo.pocketplayer.utils.lpd;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallezo.pocketplayer.R;

public class BlueLoadProgressDialog implements LoadProgressDialog {

	private View proView;

	private Activity activity;
	private AnimationDrawable proAnimationDrawable;

	public BlueLoadProgressDialog(Activity activity){
		this.activity = activity;
	}

	@Override
	public void start() {
		if (proView == null) {
			// Passing the decor view as root attaches the layout to it, so the indicator overlays
			// the whole window, and the root is then searched for the image view.
			proView = LayoutInflater.from(activity).inflate(
					R.layout.progressdialog,
					(ViewGroup) activity.getWindow().getDecorView())
					.findViewById(R.id.imageview);
			proView.setBackgroundResource(R.drawable.mydrawable);
		}
		if (proAnimationDrawable == null) {
			proAnimationDrawable = (AnimationDrawable) proView.getBackground();
		}
		if (proAnimationDrawable != null) {
			proView.setVisibility(View.VISIBLE);
			proAnimationDrawable.start();
		}
	}

	@Override
	public void stop() {
		if (proView != null) {
			proView.setVisibility(View.INVISIBLE);
			if (proAnimationDrawable != null)
				proAnimationDrawable.stop();
		}
	}

}
