/*
 * Builds a RateLimitStatus from a rate-limit response. ApiRateLimitParser parses each entry of
 * api_rate_limits, which is then stamped with the shared reset values and stored in a slot chosen
 * by its name. Two account-wide counters, ipHit and userHit, are then built by hand from top-level
 * fields. Every key is read with a strict get, so a missing field throws JSONException.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.type.ApiRateLimit;
import com.nd.weibo.buss.type.RateLimitStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateLimitStatusParser extends AbstractObjParser<RateLimitStatus>
{

    @Override
    public RateLimitStatus parse(JSONObject json) throws JSONException
    {
        RateLimitStatus rateLimitStatus = new RateLimitStatus();
        // Both reset values apply to every limit built below, whether parsed from the array or
        // built by hand.
        long remainSecond = json.getLong("reset_time_in_seconds");
        String resetTime = json.getString("reset_time");
        JSONArray apiLimitArray = json.getJSONArray("api_rate_limits");
        ApiRateLimitParser parser = new ApiRateLimitParser();
        int len = apiLimitArray.length();
        for (int i = 0; i < len; i++)
        {
            ApiRateLimit apiRateLimit = parser.parse(apiLimitArray.getJSONObject(i));
            apiRateLimit.setRemainSecond(remainSecond);
            apiRateLimit.setExceedTime(resetTime);
            // Entries whose name matches none of these paths are dropped, and if a name repeats,
            // the later entry replaces the earlier one in its slot. For /friendships/create, a
            // unit of DAYS goes to the daily slot and any other unit to the hourly slot.
            if (apiRateLimit.getName().equals("/statuses/update"))
                rateLimitStatus.setUpdate(apiRateLimit);

            else if (apiRateLimit.getName().equals("/comments/create"))
                rateLimitStatus.setComment(apiRateLimit);

            else if (apiRateLimit.getName().equals("/direct_messages/new"))
                rateLimitStatus.setDirectMessage(apiRateLimit);

            else if (apiRateLimit.getName().equals("/friendships/create"))
            {
                // 对象提效过于频繁的话，分两种情况
                // 1、H小时内最多能提效N个
                // 2、H小时内最多能提交M个
                // 并且 D天内最多能提交Z个
                if (apiRateLimit.getLimitTimeUnit().equals("DAYS"))
                    rateLimitStatus.setFriendDay(apiRateLimit);

                else
                    rateLimitStatus.setFriendHour(apiRateLimit);
            }
        }

        // ipHit and userHit always get an HOURS unit, and their limit and remaining counts come
        // straight from the top-level fields.
        ApiRateLimit ipHit = new ApiRateLimit();
        ipHit.setName("ipHit");
        ipHit.setLimit(json.getInt("ip_limit"));
        ipHit.setLimitTimeUnit("HOURS");
        ipHit.setRemainSecond(remainSecond);
        ipHit.setRemain(json.getInt("remaining_ip_hits"));
        ipHit.setExceedTime(resetTime);

        ApiRateLimit userHit = new ApiRateLimit();
        userHit.setName("userHit");
        userHit.setLimit(json.getInt("user_limit"));
        userHit.setLimitTimeUnit("HOURS");
        userHit.setRemainSecond(remainSecond);
        userHit.setRemain(json.getInt("remaining_user_hits"));
        userHit.setExceedTime(resetTime);
        rateLimitStatus.setIpHit(ipHit);
        rateLimitStatus.setUserHit(userHit);
        return rateLimitStatus;
    }

    @Override
    public JSONObject toJSONObject(RateLimitStatus t) throws JSONException
    {
        return null;
    }

}
