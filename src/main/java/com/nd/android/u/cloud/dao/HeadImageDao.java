package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.HeaderImage;

import java.util.ArrayList;

/**
 * 用户头像缓存信息Dao接口
 */
public interface HeadImageDao {

    /**
     * 插入用户头像缓存信息
     * @param headerImage HeaderImage对象
     * @return
     */
    public long insertHeadImage(HeaderImage headerImage);

    /**
     * 插入用户头像缓存信息
     * @param list  用户图像缓存列表
     * @return
     */
    public long insertHeadImage(ArrayList<HeaderImage> list);

    /**
     * 查找用户头像缓存信息
     * @param id 用户ID
     * @return
     */
    public HeaderImage findHeaderImage(long id);

    /**
     * 判断用户头像缓存信息是否存在
     * @param id
     * @return
     */
    public boolean isExists(long id);

    /**
     * 删除用户头像缓存信息
     * @param id 用户ID
     * @return
     */
    public boolean deleteHeadImage(long id);

    /**
     * 获取缓存的头像的最大的更新时间
     * @return
     */
    public long getMaxShowUpdateTime(long id);


    /**
     * Only the user id is passed, unlike insertHeadImage, so no HeaderImage fields from the caller
     * reach this update.
     */
    public void updateHeadImage(long id);
}
