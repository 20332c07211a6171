/*
 * Activity with up to four buttons. Subclasses set the text in initView and override the
 * onButtonNClick they need. The four hooks do nothing by default.
 */
package com.rallezo.pocketplayer.common.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.rallezo.pocketplayer.R;

/**
 * 底部选项页: 最多四个按钮, 子类在 initView 中设置文字, 没有文字的按钮不显示
 */
public class BaseOptionPage extends BasePage implements View.OnClickListener {

	protected Button button0;
	protected Button button1;
	protected Button button2;
	protected Button button3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_page);
		button0 = (Button) findViewById(R.id.button0);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		// initView must run before the loop, because the text it sets decides which buttons stay
		// visible.
		initView();
		for (Button button : new Button[] { button0, button1, button2, button3 }) {
			button.setOnClickListener(this);
			// A button left without text is removed from the layout but still has its listener.
			if (TextUtils.isEmpty(button.getText())) {
				button.setVisibility(View.GONE);
			}
		}
	}

	protected void initView() {
	}

	@Override
	public void onClick(View v) {
		// Compared by identity against the four fields; a click from any other view is ignored.
		if (v == button0) {
			onButton0Click();
		} else if (v == button1) {
			onButton1Click();
		} else if (v == button2) {
			onButton2Click();
		} else if (v == button3) {
			onButton3Click();
		}
	}

	protected void onButton0Click() {
	}

	protected void onButton1Click() {
	}

	protected void onButton2Click() {
	}

	protected void onButton3Click() {
	}
}
