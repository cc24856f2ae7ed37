package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.DownloadInfo;

import java.util.List;

/**
 * 下载记录Dao接口
 */
public interface DownloadInfoDao {
	
	/**
	 * These methods find the record by its download url, while getInfoByappid finds it by an int
	 * appid.
	 */
	public void saveInfos(List<DownloadInfo> infos);
	public DownloadInfo getInfo(String url);
	public int getSizeByUrl(String url);
	public void updataInfos(String url);
	public void updataInfo(int now, String url);
	public boolean delete(String url);
	
	/**
	 * 判断是否有该记录
	 * @param url 要下载的url
	 * @return
	 */
	public boolean isHasInfors(String url);
	/**
	 * 获取唯一一条记录
	 * @param appid 应用ID
	 * @return
	 */
	public DownloadInfo getInfoByappid(int appid);
	/**
	 * 保存一条记录
	 * @param info
	 */
	public void saveInfo(DownloadInfo info);
}
