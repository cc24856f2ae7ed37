/*
 * Maps one rate-limit entry between four JSON keys and the ApiRateLimit fields. Both directions
 * use the same keys, so toJSONObject of a parsed entry yields those keys again; remaining_hits
 * corresponds to remain.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.type.ApiRateLimit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of api_rate_limits in Sina's rate_limit_status. The reset time is shared by all
 * entries, so RateLimitStatusParser sets it.
 */
public class ApiRateLimitParser extends AbstractObjParser<ApiRateLimit>
{
    @Override
    public ApiRateLimit parse(JSONObject json) throws JSONException
    {
        ApiRateLimit limit = new ApiRateLimit();
        // Each get throws JSONException on a missing or mistyped key, so one incomplete entry
        // fails the whole parse.
        limit.setName(json.getString("api"));
        limit.setLimit(json.getInt("limit"));
        limit.setLimitTimeUnit(json.getString("limit_time_unit"));
        limit.setRemain(json.getInt("remaining_hits"));
        return limit;
    }

    @Override
    public JSONObject toJSONObject(ApiRateLimit t) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("api", t.getName());
        json.put("limit", t.getLimit());
        json.put("limit_time_unit", t.getLimitTimeUnit());
        json.put("remaining_hits", t.getRemain());
        return json;
    }
}
