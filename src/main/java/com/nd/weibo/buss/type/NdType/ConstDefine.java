package com.nd.weibo.buss.type.NdType;

/** 常量定义 */
public class ConstDefine {
    /** 公司/部门 查询类型 SOCIETY_GETTYPE */
    public class SocietyConst {
        /** 我的公司或部门 */
        public static final int SGET_ALL = 0;

        /** 我加入的公司或部门 */
        public static final int SGET_MY_JOIN = 1;

        /** 我管理的公司或部门 */
        public static final int SGET_MY_MANAGEMENT = 2;

        /** 所有公司 */
        public static final int CGET_ALL = 10;

    }

    /** 签到结果 */
    public class SignResultConst {
        /** 签過 */
        public static final int CODE_ISSIGN = 169;
    }

    /** 用户关系命令 */
    public class AttentionConst {
        /** 关注 */
        public static final int CMY_ATTENTION = 1;

        /** 取消关注 */
        public static final int CMY_FANS = 2;
    }

    /** 个人第三方关联信息Key */
    public class PersonThirdConst {
        /** 性别 */
        public static final String KEY_GENDER = "thirdinfo[gender]";

        /** 生日 */
        public static final String KEY_BDAY = "thirdinfo[bday]";

        /** 移动电话 */
        public static final String KEY_MOBILEPHONE = "thirdinfo[mobilephone]";

        /** 邮箱 */
        public static final String KEY_EMAIL = "thirdinfo[email]";

        /** 家庭省份 */
        public static final String KEY_PROVINCE = "thirdinfo[home_province]";

        /** 家庭城市 */
        public static final String KEY_CITY = "thirdinfo[home_city]";

        /** 个性签名 */
        public static final String KEY_SIGNATURE = "thirdinfo[signature]";

        /** 联系方式是否公开 */
        public static final String KEY_CONTACT_OPEN = "thirdinfo[contact_open]";
    }

    /** 默认生日字符串 */
    public static final String NULL_BIRTHDAY = "0000-00-00";
}
