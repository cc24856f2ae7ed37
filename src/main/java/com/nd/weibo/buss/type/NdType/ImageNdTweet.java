/*
 * Stores a tweet's image list as JSON array text in the inherited data1 field. getImage parses
 * that text back through ImageListparser, and setImageList converts the list with the same parser
 * before storing it.
 */
package com.nd.weibo.buss.type.NdType;

import com.nd.weibo.buss.nd.parser.json.ImageListparser;

import org.json.JSONArray;
import org.json.JSONException;

/** 有图片信件父类 */
public class ImageNdTweet extends NdTweet {

    public ImageNdTweet() {

    }

    /**
     * 取图片列表
     * 
     * @return 返回图片列表
     */
    public NdImageList getImage() {
        // Changes made to the returned list are not written back; call setImageList to store them
        // in data1.
        String strJson = super.getData1();
        if (strJson != null) {
            try {
                return new ImageListparser().parse(new JSONArray(strJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A null result means data1 was null or its text was not valid JSON; the parse error is
        // only printed.
        return null;
    }

    /**
     * 设置图片列表
     * 
     * @param imglist 要设置的列表
     */
    public void setImageList(NdImageList imglist) {
        try {
            JSONArray json = new ImageListparser().toJSONArray(imglist);
            setData1(json.toString());
        } catch (JSONException e) {
            // If conversion fails, setData1 is never reached, so data1 keeps its previous value.
            e.printStackTrace();
        }
    }

}
