package com.quariro.mead.os.df;

/**
 * <br>功能简述:在app调用下载广告后，用于接受网盟返回的下载状态等消息
 */
public interface DiyAppNotify {
	
	/**
	 * <br>当开始下载广告时回调.
	 * @param adId -- int型 广告id.
	 * */
	void onDownloadStart(int adId);
	
	/**
	 * <br>当广告下载成功后回调.
	 * @param adId -- int型 广告id.
	 * */
	void onDownloadSuccess(int adId);
	
	/**
	 * <br>当广告下载失败后回调.
	 * @param adId -- int型 广告id.
	 * */
	void onDownloadFailed(int adId);
	
	/**
	 * <br>当广告成功安装到手机后回调.
	 * @param adId -- int型 广告id
	 * */
	void onInstallSuccess(int adId);
	
    /**
     * <br>当广告下载进度变化时回调.
     * @param adId -- int型 广告id
     * @param downloadSize - 已下载字节数
     * @param totalSize - 目标文件总字节数
     * @param percent - 已下载百分比
     * @param downloadSpeed - 当前下载速度
     */
    void onDownloadProgressUpdate(int adId, long downloadSize, long totalSize, int percent,long downloadSpeed);
    
}
