/*
 * Turns a JSON array of file objects, or the list array inside a server reply, into a
 * FileInfoList, using FileInfoParser for each element.
 */
package com.nd.teamfile.sdk.parser.json;

import com.nd.teamfile.sdk.type.FileInfoList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件列表：文件对象的数组，或服务器整表应答 {"list": [文件对象...]}
 */
public class FileInfoListParser {
    public FileInfoList parse(JSONArray array) throws JSONException {
        FileInfoList list = new FileInfoList();
        FileInfoParser parser = new FileInfoParser();
        for (int i = 0; i < array.length(); i++) {
            // Any bad element throws and abandons the whole list.
            list.add(parser.parse(array.getJSONObject(i)));
        }
        return list;
    }

    public FileInfoList parseServerData(JSONObject json) throws JSONException {
        return parse(json.getJSONArray("list"));
    }
}
