package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.Image;

import java.util.List;

/**
 * 个人相册Dao接口
 */
public interface AlbumDao {

    /**
     * 插入相册图片
     * @param image 图片实体
     * @return Image ID
     */
    public long insertImage(Image image);

    /**
     * 验证图片是否存在
     * @param file_dna 图片ID
     * @param userid 图片OWNERID
     * @return 是否存在
     */
    public boolean isExists(String file_dna,long userid);

    /**
     * 查找相关图片
     * @param file_dna 图片ID
     * @return
     */
    public Image findImage(String file_dna);

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //用户相册操作

    /**
     * 组装插入相册图片
     * @param images
     * @return
     */
    public long insertAlbum(List<Image> images);

    /**
     * 查询相册图片
     * @param ownerId
     * @return
     */
    public List<Image> findAlbum(long ownerId);

    /**
     * 删除个人相册
     * @param ownerId
     * @return
     */
    public boolean deleteAlbum(long ownerId);


    /**
     * 删除某张图片
     * @param ownerId
     * @param file_dna
     * @return
     */
    public boolean deleteAlbum(long ownerId,String file_dna);

}
