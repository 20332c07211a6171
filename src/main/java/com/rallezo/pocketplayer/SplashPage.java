package com.rallezo.pocketplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.rallezo.pocketplayer.pages.channel.RecommendSubscriptionPage;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.util.FileUtil;
import com.rallezo.pocketplayer.common.widget.CustomGallery;
import com.rallezo.pocketplayer.entitys.video.VideoResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Launch screen that waits one second, then routes to the main tabs or to recommended
 * subscriptions, based on the stored guide version.
 */
public class SplashPage extends BasePage {
	
	private CustomGallery mGuideGallery;
	
	private ImageView mMaskImage;

	boolean isLast = false ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash_page);
		mGuideGallery = (CustomGallery)findViewById(R.id.guide_gallery);
		mMaskImage = (ImageView)findViewById(R.id.mask);
		
		MobclickAgent.onResume(this);  //友盟统计
		
		// The one-second delay keeps the splash visible before the routing decision.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showGuideImage();
			}
		}, 1000);
	}
	
	/**
	 * 引导页图片
	 */
	public void showGuideImage() {
		String isGuideVersion = SettingsManager.get("guide", "guide_key");
				
		//当保存的版本号与程序当前版本号不一致时，进入推荐订阅页
		String currentVersion = ApplicationManager.getInstance().getVersionName();
		// With no saved version the stored value is null, equals returns false, and a first run
		// lands on the recommendation page; likewise after an upgrade, e.g. saved "1.7" against
		// current "1.8".
		if(!currentVersion.equals(isGuideVersion)) {
			startMain(false);
		}
		
		else {
			this.startMain(true);
		}
	}
	
	/**
	 * 跳转到主界面
	 */
	private void startMain(final boolean isMain) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent i;
				if(isMain){
					i = new Intent(SplashPage.this, MainTabPage.class);
				}else{
					i = new Intent(SplashPage.this, RecommendSubscriptionPage.class);
				}
				// If the target activity is already in the task, the activities above it are
				// cleared and that instance is reused instead of a new one being stacked.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);  
				SplashPage.this.startActivity(i);
				// Finishing here keeps Back on the next page from returning to the splash.
				SplashPage.this.finish();
			}
		});
	}
	
	/**
	 * 主屏引导图片监听
	 */
	private class OnGuideGalleryListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
			Logger.d("SplashPage", " selected position = "+position);
			// Position 5 is treated as the last guide image; changing the number of guide images
			// means changing this index.
			if(position == 5) {
				isLast = true;
			}else{
				isLast = false;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
	
	/**
	 * Records the bundled intro video as already downloaded, then copies the asset files on a
	 * background thread, so the database row exists before the file does.
	 */
	private void addDefaultVideo(){
		VideoResource video = new VideoResource();
		final String videoPath = SavePathManager.getVideoPath()+"default/";
		video.setName("视频介绍");
		video.setPath(videoPath+"default_video.mkv");
		video.setPalyed(false);
		video.setDuration("00:01:34");
		video.setImageUrl("http://203.0.113.7:82/1.jpg#v=2");
		video.setChannelName("视频介绍");
		video.setDownloadStatus(VideoResource.DownloadStatus.DOWNLOAD_COMPLATE);
		// The resource id "default" matches the "default/" folder name, so the folder cleanup
		// keeps this video's directory.
		video.setResourceId("default");
		
		DbHelper<VideoResource, String> db = new DbHelper<VideoResource, String>();
		db.create(video);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtil.copyAssets(SplashPage.this, "videos", videoPath);
			}
		}).start();
	}
	
	/**
	 * 删除已下载目录中多余的视频
	 */
	private void delDeletedVideoFile(){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits one second before scanning; an interrupt skips the whole cleanup.
					Thread.sleep(1000);
					DbHelper<VideoResource, String> db = new DbHelper<VideoResource, String>();
					List<VideoResource> indownloads = db.queryForAll(VideoResource.class);
					List<String> ids = new ArrayList<String>();
					// With no stored videos, every entry in the video directory is deleted, plain
					// files included.
					if(indownloads == null || indownloads.size() == 0){
						File videoPath = new File(SavePathManager.getVideoPath());
						if(videoPath != null && videoPath.exists() && videoPath.isDirectory()){
							File[] files = videoPath.listFiles();
							for(File f : files){
								FileUtil.delete(f.getAbsolutePath());
							}
						}
						return;
					}
					
					for (VideoResource videoResource : indownloads) {
						ids.add(videoResource.getResourceId());
					}
					
					File videoPath = new File(SavePathManager.getVideoPath());
					if(videoPath != null && videoPath.exists() && videoPath.isDirectory()){
						File[] files = videoPath.listFiles();
						for(File f : files){
							// Only directories whose name is not a stored resource id are deleted;
							// top-level plain files survive this branch.
							if(f != null && f.isDirectory() && ! ids.contains(f.getName())){
								FileUtil.delete(f.getAbsolutePath());
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
