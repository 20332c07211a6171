/*
 * Adapter for the in-progress download list. For each row it re-reads the FeedVideo from the
 * database by id, so the row shows the stored status and progress rather than the list's snapshot.
 * It then binds the icon, name, progress bar, status text and speed, and shows either one of four
 * status buttons or a selection checkbox, depending on the status and on mModel. Tapping a status
 * button goes through the application's IDownloadService: downloading or waiting items are
 * stopped, and stopped or failed items are added again. Selection state is read from mSelectedIds.
 */
package com.rallezo.pocketplayer.pages.local;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.services.download.IDownloadService;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * 下载中列表的adapter
 *
 */
public class DownloadListAdapter extends TabLocalBaseAdapter<FeedVideo> implements View.OnClickListener {
    
     private static final String TAG = "DownloadListAdapter";
     
     /**
      * Formats sizes with at most one fractional digit, so 12.34 becomes "12.3" and 5.0 becomes
      * "5".
      */
     private DecimalFormat df = new DecimalFormat("#.#");
     
     /**
      * Obtained from the application in the constructor. It stays null when the adapter is built
      * with a null context.
      */
     private IDownloadService downloadService;
     
    /**
     * Caches one row's child views. Every button and the checkbox also carry the row's FeedVideo
     * as their view tag.
     */
    public class ItemHolder {
         /** 视频icon */
         public ImageView videoIcon;
         
         /** 资源名称 */
         public TextView videoName;
         
         /** 资源大小 */
         public TextView fileSize;
         
         /** 下载速度 */
         public TextView downloadSpeed;
         
         /** 进度条 */
         public ProgressBar progressbar;
         
         /** 下载状态容器（目前包含：下载中,下载失败,暂停下载,等待下载按钮） */
         public View downloadStatusLayer;
         
         /** 下载中 */
         public ImageView downloading;
         
         /** 下载暂停 */
         public ImageView downloadStop;
         
         /** 下载等待 */
         public ImageView downloadWating;
         
         /** 下载错误 */
         public ImageView downloadError;
         
         /** 是否选中 */
         public CheckBox isSelected;
     }
    public DownloadListAdapter(List<FeedVideo> downloadListItems, Context context) {
        super(downloadListItems, context);
        if(mContext != null){
            downloadService = ((HHApplication)mContext.getApplicationContext()).getDownloadService();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         FeedVideo video = getItem(position);
         
         /**
          * 从数据库查询视频
          */
         DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
         // The list element is used only for its id; all displayed values come from this query.
         // setViewTag and updateDownloadStatusView both skip their work when video is null.
         video = db.query(FeedVideo.class, video.getId());
         
         ItemHolder holder;
         if (convertView == null) {
              LayoutInflater infater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              convertView = infater.inflate(R.layout.tab_local_downloading_list_item, null);
              holder = new ItemHolder();
              holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
              holder.downloadSpeed = (TextView) convertView.findViewById(R.id.download_speed);    
              holder.videoName = (TextView) convertView.findViewById(R.id.video_name);
              
              holder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressBar);
              
              holder.downloadStatusLayer = convertView.findViewById(R.id.download_status_layout);
              holder.fileSize = (TextView) convertView.findViewById(R.id.download_size);
              holder.downloading = (ImageView) convertView.findViewById(R.id.downloading);
              // The same listener serves all four status buttons; onClick tells them apart by view
              // id.
              holder.downloading.setOnClickListener(this);
              holder.downloadStop = (ImageView) convertView.findViewById(R.id.download_stop);
              holder.downloadStop.setOnClickListener(this);
              holder.downloadError = (ImageView) convertView.findViewById(R.id.download_error);
              holder.downloadError.setOnClickListener(this);
              holder.downloadWating = (ImageView) convertView.findViewById(R.id.download_wating);
              holder.downloadWating.setOnClickListener(this);
              
              holder.isSelected = (CheckBox) convertView.findViewById(R.id.selected);
              convertView.setTag(holder);
         } else {
              holder = (ItemHolder) convertView.getTag();
         }
         
         // Tags are reset on every bind because recycled rows would otherwise act on the video
         // they showed before.
         setViewTag(holder,video);
         
         // 更新状态信息
         updateDownloadStatusView(holder, video,parent.getContext());
         
         return convertView;
    }

    /** 设置视图的tag
     * <p>Title: setViewTag<／p>
     * @param holder
     * @param video
     */
    private void setViewTag(ItemHolder holder, FeedVideo video) {
        if(video != null){
            holder.downloadWating.setTag(video);
            holder.downloading.setTag(video);
            holder.downloadStop.setTag(video);
            holder.downloadError.setTag(video);
            
            holder.isSelected.setTag(video);
            // Selection is looked up by the video id as a String, matching the ids stored in
            // mSelectedIds.
            holder.isSelected.setChecked(mSelectedIds.contains(String.valueOf(video.getId())));
        }
    }

    /**
     * 根据下载状态和编辑模式的状态显示相应的界面元素信息
     *
     */
    private void showDownloadStausBtn(ItemHolder holder, FeedVideo.DownloadStatus status) {
        // Outside selection mode, the status container is shown and one of the four buttons is
        // chosen from the status. In Model.selected, the status container is hidden and the
        // checkbox is shown instead.
        if(TabLocalBaseAdapter.Model.selected != mModel){
            // Visibility is set only when the container is not currently shown.
            if(!holder.downloadStatusLayer.isShown()){
                holder.downloadStatusLayer.setVisibility(View.VISIBLE);
            }
            holder.isSelected.setVisibility(View.GONE);
            
            //下载状态，4个按钮显示状态
            switch (status) {
                case DOWNLOADING:
                    holder.downloadWating.setVisibility(View.GONE);
                    holder.downloading.setVisibility(View.VISIBLE);
                    holder.downloadStop.setVisibility(View.GONE);
                    holder.downloadError.setVisibility(View.GONE);
                    break;
                case DOWNLOAD_ERROR:
                case DOWNLOAD_ERROR_NO_MEMORY:
                case DOWNLOAD_ERROR_NETWORK_TIMEOUT:
                case DOWNLOAD_ERROR_NO_FILE_SIZE:
                case DOWNLOAD_ERROR_FILE_SYSTEM_ERROR:
                case DOWNLOAD_ERROR_NOTWIFI:
                    holder.downloadWating.setVisibility(View.GONE);
                    holder.downloading.setVisibility(View.GONE);
                    holder.downloadStop.setVisibility(View.GONE);
                    holder.downloadError.setVisibility(View.VISIBLE);
                    break;
                case DOWNLOAD_READY:
                case DOWNLOAD_WAITING:
                    holder.downloadWating.setVisibility(View.VISIBLE);
                    holder.downloading.setVisibility(View.GONE);
                    holder.downloadStop.setVisibility(View.GONE);
                    holder.downloadError.setVisibility(View.GONE);
                    break;
                case DOWNLOAD_STOP:
                case DOWNLOAD_PAUSE:
                case DWONLOAD_NOSTARTED:
                    holder.downloadWating.setVisibility(View.GONE);
                    holder.downloading.setVisibility(View.GONE);
                    holder.downloadStop.setVisibility(View.VISIBLE);
                    holder.downloadError.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }else{//编辑状态显示勾选框
            holder.downloadStatusLayer.setVisibility(View.GONE);
            holder.isSelected.setVisibility(View.VISIBLE);
        }
        
        // Applied after the mode branch, so the speed text depends only on DOWNLOADING and stays
        // visible in selection mode too.
        if(status == FeedVideo.DownloadStatus.DOWNLOADING){
            holder.downloadSpeed.setVisibility(View.VISIBLE);
        }else{
            holder.downloadSpeed.setVisibility(View.GONE);
        }
    }

    /**
     * The mContext parameter shadows the field; getView passes the parent view's context.
     */
    public void updateDownloadStatusView(ItemHolder holder,FeedVideo video,Context mContext){

        /**
         * 更新界面
         */
        if(video != null && mContext != null){
            FeedVideo.DownloadStatus status = video.getDownloadStatus();
            
            // 加载重用需判断
            String imageUrl = video.getResourceImageId();
            String tagImagepath = (String) holder.videoIcon.getTag(R.string.tag_imagepath);
            // An empty URL clears both the image and the remembered path, so a later non-empty URL
            // on this recycled view will load. A URL equal to the remembered one is not reloaded.
            if (TextUtils.isEmpty(imageUrl)) {
                holder.videoIcon.setImageBitmap(null);
                holder.videoIcon.setTag(R.string.tag_imagepath, null);
            } else if (!imageUrl.equals(tagImagepath)){
                ImageUtil.setImageViewNoDefaultImage(mContext, holder.videoIcon, imageUrl, ImageSize.Size30_30.WIDTH, 
                        ImageSize.Size30_30.HEIGTH);
                holder.videoIcon.setTag(R.string.tag_imagepath, imageUrl);
            }
            
            holder.videoName.setText(video.getResourceName());
            
            // With a null status, the progress, buttons, status text and speed keep whatever the
            // recycled view last showed.
            if(status != null){
                  //更新进度条
                  holder.progressbar.setProgress((int)video.getDownloadPercent());
                  
                  //下载状态和编辑状态
                  showDownloadStausBtn(holder, status);
                  
                  long size = video.getResourceSize();
                  
                  // A value of -1 marks "no text". Each known status maps to a string resource,
                  // and an unknown status leaves the status text empty.
                  int downloadStatusStrId = -1;
                  //处理下载状态
                  switch (status) {
                     case DOWNLOADING:
                         downloadStatusStrId = R.string.download_item_percent_size;
                         break;
                     case DOWNLOAD_ERROR:
                         downloadStatusStrId = R.string.download_error;
                         break;
                     case DOWNLOAD_ERROR_NO_MEMORY:
                         downloadStatusStrId = R.string.download_error_sdcard_no_space;
                         break;
                     case DOWNLOAD_ERROR_NETWORK_TIMEOUT:
                         downloadStatusStrId = R.string.download_error_network_timeout;
                         break;
                     case DOWNLOAD_ERROR_NO_FILE_SIZE:
                         downloadStatusStrId = R.string.download_error_no_file_size;
                         break;
                     case DOWNLOAD_ERROR_FILE_SYSTEM_ERROR:
                         downloadStatusStrId = R.string.download_error_sdcard_error;
                         break;
                     case DOWNLOAD_ERROR_NOTWIFI:
                         downloadStatusStrId = R.string.download_error_not_wifi;
                         break;
                     case DOWNLOAD_READY:
                         downloadStatusStrId = R.string.download_ready;
                         break;
                     case DOWNLOAD_WAITING:
                         downloadStatusStrId = R.string.download_wating;
                         break;
                     case DOWNLOAD_STOP:
                         downloadStatusStrId = R.string.download_stop;
                         break;
                     case DOWNLOAD_PAUSE:
                         downloadStatusStrId = R.string.download_pause;
                         break;
                     case DWONLOAD_NOSTARTED:
                         downloadStatusStrId = R.string.download_nostart;
                         break;
                     case DOWNLOAD_COMPLATE:
                         downloadStatusStrId = R.string.download_complate;
                         break;
                     default:
                         break;
                 }
                  
                 String downloaded_percent_size = "";
                 // Resource ids are positive, so this check only filters out the -1 sentinel.
                 if(downloadStatusStrId > 0){
                     if(downloadStatusStrId == R.string.download_item_percent_size){
                         // The downloaded amount is resourceSize times percent/100, truncated to
                         // long. For example, a size of 200000000 at 25 percent gives 50000000.
                         // Both amounts are then formatted with df.
                         downloaded_percent_size = mContext.getString(R.string.download_item_percent_size,
                                 MemoryStatus.size((long)(video.getResourceSize()*(video.getDownloadPercent()/(float)100.0)),df),
                                 MemoryStatus.size(video.getResourceSize(),df));
                     }else{
                         downloaded_percent_size = mContext.getString(downloadStatusStrId);
                     }
                 }
                 
                 //显示下载状态
                 holder.fileSize.setText(downloaded_percent_size);
 
                 //显示下载速度
                 holder.downloadSpeed.setText(mContext.getString(R.string.download_item_speed, MemoryStatus.size(video.getDownloadSpeed())));
                 
                 // Re-applies the checkbox state from mSelectedIds, here using the String id
                 // directly.
                 holder.isSelected.setChecked(mSelectedIds.contains(video.getId()));
             }
         }
     }

    @Override
    public void onClick(View v) {
        // This tag is set in setViewTag. It is null if the row's database lookup returned null
        // when it was bound.
        FeedVideo video = (FeedVideo) v.getTag();
        if(video != null && !TextUtils.isEmpty(video.getId())){
            String resourceId = video.getId();
            switch (v.getId()) {
            case R.id.downloading:
            case R.id.download_wating:
                try {
                    // Both the downloading and waiting buttons stop the item. The single id is
                    // wrapped in a one-element list, and any exception is only printed.
                    downloadService.stopDownloadItems(Arrays.asList(resourceId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.download_stop:
            case R.id.download_error:
                // A restart is requested only when NetworkStatus.isWifiOnly returns true.
                // Otherwise a toast is shown and the service is not called.
                if(NetworkStatus.isWifiOnly(mContext)){
                    try {
                        downloadService.addDownloadItems(Arrays.asList(resourceId));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        ToastUtil.showShort(mContext, "开启下载失败");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShort(mContext, "开启下载失败");
                    }
                }else{
                    ToastUtil.showShort(mContext, "当前为非WIFI状体，不能开启下载!");
                }
                break;
            default:
                break;
            }
        }else{
            // Reached when the tapped view has no video or the video has an empty id.
            ToastUtil.showShort(mContext, "操作异常!");
        }
        
    }
}
