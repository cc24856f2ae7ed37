/*
 * Builds a ServerCapacity from a JSON object; both capacity and used are required, so a missing
 * one throws JSONException.
 */
package com.nd.teamfile.sdk.parser.json;

import com.nd.teamfile.sdk.type.ServerCapacity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 容量：{"capacity": 总字节数, "used": 已用字节数}
 */
public class CapacityParser {
    public ServerCapacity parse(JSONObject json) throws JSONException {
        ServerCapacity capacity = new ServerCapacity();
        capacity.setCapacity(json.getLong("capacity"));
        capacity.setUsedSize(json.getLong("used"));
        return capacity;
    }
}
