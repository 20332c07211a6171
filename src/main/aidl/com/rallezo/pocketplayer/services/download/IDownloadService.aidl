package com.rallezo.pocketplayer.services.download;

interface IDownloadService {
    List<String> addDownloadItems(in List<String> resourceIds);
    void start();
    List<String> delDownloadItems(in List<String> resourceIds);
    void stopDownloadItems(in List<String> resourceIds);
    void stopAll();
    boolean isDownloading();
    void showNotify(String title, int ntfid);
}
