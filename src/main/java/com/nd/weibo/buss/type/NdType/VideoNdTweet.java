package com.nd.weibo.buss.type.NdType;

/** 视频 */
public class VideoNdTweet extends NdTweet {
    public VideoNdTweet() {

    }

    /**
     * 取视频站点
     * 
     * @return 返回站点名称
     */
    public String getVideoHost() {
        // The base slots map to data1 for the host, data2 for the page URL and data3 for the cover
        // URL. Other subclasses read data1 differently.
        return super.getData1();
    }

    /**
     * 设置视频站点
     * 
     * @param host 要设置的站点名称
     */
    public void setVideoHost(String host) {
        super.setData1(host);
    }

    /**
     * 取视频页面URL
     * 
     * @return 返回视频URL
     */
    public String getVideoUrl() {
        return super.getData2();
    }

    /**
     * 设置视频页面URL
     * 
     * @param url 要设置的的视频URL
     */
    public void setVideoUrl(String url) {
        super.setData2(url);
    }

    /**
     * 取视频的预览图/封面
     * 
     * @return 返回图片URL
     */
    public String getVideoImg() {
        return super.getData3();
    }

    /**
     * 设置视频的预览图/封面
     * 
     * @param url 要设置的图片URL
     */
    public void setVideoImg(String url) {
        super.setData3(url);
    }

}
