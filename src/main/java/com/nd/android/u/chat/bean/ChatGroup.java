/*
 * Identifies a chat group by a string key plus a numeric type, so two instances with the same key
 * but different types are different groups. Static getters supply the type codes, two of which
 * depend on ChatConfiguration.isOAPClinet, and getGroupKeyPre prefixes the key with the current
 * ChatConfiguration.mUid.
 */
package com.nd.android.u.chat.bean;

import com.nd.android.u.chat.ChatConfiguration;

/*
 * 本地聊天群基本数据。
 * 区分不同群对象，通过groupkey和群类型判断是同一个群对象
 */
public class ChatGroup {

    private String groupKey;
    private int groupType;

    public ChatGroup() {
    }

    public ChatGroup(String groupkey, int grouptype) {
        groupKey = groupkey;
        groupType = grouptype;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String key) {
        groupKey = key;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int type) {
        groupType = type;
    }

    /*
     * 获取群类型，是否讨论组
     */
    static public int getDiscussionGroupType() {
        return 2;
    }

    /*
     * 获取群类型，是否一般的群
     */
    static public int getNormalGroupType() {
        // The flag is read on every call, so the result follows isOAPClinet at call time: 0 when
        // it is true, 4096 (1024 * 4) when it is false.
        return ChatConfiguration.isOAPClinet ? 0 : 1024 * 4;
    }

    /*
     * 获取群类型，是否部门群
     */
    static public int getDepartGroupType() {
        // Like getNormalGroupType, the flag is read per call: 10 when isOAPClinet is true,
        // otherwise 5106.
        return ChatConfiguration.isOAPClinet ? 10 : 5106;
    }

    /*
     * 获取群类型，单位群
     */
    static public int getUntidGroupType() {
        return 20;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret;
        if (o instanceof ChatGroup) {
            ChatGroup other = (ChatGroup) o;
            // A null groupKey makes equals false even against the same instance, while hashCode
            // still gives such a group 31 * groupType.
            ret = groupType == other.groupType && groupKey != null
                    && groupKey.equals(other.getGroupKey());
        } else {
            ret = super.equals(o);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // 与equals一致：相同类型和key的群有相同的哈希值
        return 31 * groupType + (groupKey != null ? groupKey.hashCode() : 0);
    }

    public String getGroupKeyPre() {
        // With mUid 100 and groupKey "55" this yields "100-55"; a null key appends the text
        // "null".
        return new StringBuilder().append(ChatConfiguration.mUid).append("-")
                .append(groupKey).toString();
    }

}
