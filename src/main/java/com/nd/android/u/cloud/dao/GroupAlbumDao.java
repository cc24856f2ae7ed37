package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.Image;

import java.util.List;

/**
 * 群组相册Dao接口
 */
public interface GroupAlbumDao {
	
	/**
	 * Ids come back as Long, the same type deleteImages(long, List<Long>) accepts. findImage and
	 * isExists take an image id as String, so mixing them needs a conversion.
	 */
	public List<Long> getImageIds(long groupId);

    /**
     * 插入相册图片信息
     * @param images
     * @return Image ID
     */
    public long insertImage(Image images);

    /**
     * 验证图片是否存在
     * @param file_dna 图片ID
     * @param userId 图片OWNERID
     * @param gid 群GID
     * @return 是否存在
     */
    public boolean isExists(String file_dna,long userId,long gid);

    /**
     * 查找相关图片
     * @param file_dna 图片ID
     * @return
     */
    public Image findImage(String file_dna);

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //群组相册操作

    /**
     * 边界更新时插入图片信息
     * @param images
     * @return
     */
    public long insertImages(List<Image> images);

    /**
     * 初始化与边界相册查询插入的相册信息
     * @param gid 群GID
     * @return
     */
    public List<Image> findImages(long gid);

    /**
     * 删除群组相册信息
     * @param gid 群GID
     * @return
     */
    public boolean deleteImage(long gid);


    /**
     * 删除某张图片
     * @param imageId 图片ID
     * @param gid 群GID
     * @return
     */
    public boolean deleteImage(long imageId,long gid);

    /**
     * 批量删除图片
     * @param gid
     * @param ids
     * @return
     */
    public long deleteImages(long gid,List<Long> ids);

    /**
     * 获取相册中最大的更新时间
     * @param gid 群GID
     * @return
     */
    public long getMaxUpdateTime(long gid);


}
