package com.nd.android.u.weibo.util;

/**
 * 按目标尺寸采样读取图片，见 com.nd.android.u.utils.ImageResizer
 */
public class ImageResizer extends com.nd.android.u.utils.ImageResizer {
}
