package com.rallezo.pocketplayer.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirmation dialog with a title, a message and up to two buttons, built with
 * {@link Builder}. The buttons only call their listeners; a listener dismisses the dialog itself.
 */
public class AlertDialogImpl extends Dialog {

	private AlertDialogImpl(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {

		private Context mContext;
		private String mTitle;
		private String mMessage;
		private String mPositiveText;
		private View.OnClickListener mPositiveListener;
		private String mNegativeText;
		private View.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setPositive(String text, View.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegative(String text, View.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		/**
		 * Builds the dialog, shows it and returns it. A button is shown only when its text was
		 * set.
		 */
		public AlertDialogImpl show() {
			AlertDialogImpl dialog = new AlertDialogImpl(mContext);
			// Views take the dialog's theme, so their text reads on its panel.
			Context context = dialog.getContext();
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
					mContext.getResources().getDisplayMetrics());
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setPadding(padding, padding, padding, padding);
			if (!TextUtils.isEmpty(mTitle)) {
				TextView title = new TextView(context);
				title.setText(mTitle);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				title.setPadding(0, 0, 0, padding);
				content.addView(title);
			}
			if (!TextUtils.isEmpty(mMessage)) {
				TextView message = new TextView(context);
				message.setText(mMessage);
				message.setPadding(0, 0, 0, padding);
				content.addView(message);
			}
			LinearLayout buttons = new LinearLayout(context);
			buttons.setGravity(Gravity.RIGHT);
			if (mNegativeText != null) {
				buttons.addView(createButton(context, mNegativeText, mNegativeListener));
			}
			if (mPositiveText != null) {
				buttons.addView(createButton(context, mPositiveText, mPositiveListener));
			}
			content.addView(buttons);
			dialog.setContentView(content);
			dialog.show();
			return dialog;
		}

		private Button createButton(Context context, String text, View.OnClickListener listener) {
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(listener);
			return button;
		}
	}
}
