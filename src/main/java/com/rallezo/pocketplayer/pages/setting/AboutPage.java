/*
 * Shows the about screen: on creation it hides the header's two text buttons, shows an image back
 * button that closes the page, and fills the version label from ApplicationManager with the
 * version name and a Developer or Online tag.
 */
package com.rallezo.pocketplayer.pages.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;

/**
 * 关于界面
 */
public class AboutPage extends BasePage implements View.OnClickListener {

    private String TAG = "AboutPage";

    private ImageButton mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
        mBack = (ImageButton) findViewById(R.id.left_image_btn);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);

        TextView versionName = (TextView) findViewById(R.id.versionName);
        // The tag depends only on isDevelopVersion(). The label shows the app name, then the
        // version name followed by 版, then the tag, all inside the parentheses.
        String testOrOnline = ApplicationManager.getInstance().isDevelopVersion() ? "Developer" : "Online";
        versionName.setText(String.format("口袋视频(%s版 %s)", ApplicationManager.getInstance().getVersionName(), testOrOnline));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_image_btn:
                // Only the back image button is wired to this listener, so this single case closes
                // the page.
                finish();
        }
    }

    @Override
    public String getStatisticsYoumentPageName() {
        // Reports TAG as this page's statistics page name.
        return TAG;
    }

}
