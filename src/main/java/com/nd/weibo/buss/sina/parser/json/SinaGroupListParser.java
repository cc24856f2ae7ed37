/*
 * Parses the text that a Sina request left in receive into SinaGroup objects, reusing one
 * SinaGroupParser for each element of lists and keeping the server's order.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.type.SinaGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sina's friendships/groups answer: the groups are under "lists".
 */
public class SinaGroupListParser
{
    public ArrayList<SinaGroup> parse(StringBuilder receive) throws JSONException
    {
        // A missing lists key or a body that is not JSON throws JSONException.
        JSONArray lists = new JSONObject(receive.toString()).getJSONArray("lists");
        ArrayList<SinaGroup> groups = new ArrayList<SinaGroup>();
        SinaGroupParser parser = new SinaGroupParser();
        for (int i = 0; i < lists.length(); i++)
        {
            groups.add(parser.parse(lists.getJSONObject(i)));
        }
        return groups;
    }
}
