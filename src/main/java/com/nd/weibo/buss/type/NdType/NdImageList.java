/*
 * An ArrayList of NdImage items that can be used wherever a BaseType is expected.
 */
package com.nd.weibo.buss.type.NdType;

import com.nd.weibo.buss.type.BaseType;

import java.util.ArrayList;

/** Nd图片列表 */
public class NdImageList extends ArrayList<NdImage> implements BaseType {

    private static final long serialVersionUID = 1L;

}
