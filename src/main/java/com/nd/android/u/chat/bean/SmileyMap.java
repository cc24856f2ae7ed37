/*
 * Maps each emoticon drawable resource id to the bracketed text token that stands for it in
 * message text, in one static table filled when the class is initialized.
 */
package com.nd.android.u.chat.bean;

import com.nd.android.u.chat.R;

import java.util.HashMap;

/*
 * 表情字符和图片对应映射表
 */
public class SmileyMap {

    /**
     * Built as an anonymous HashMap subclass whose instance initializer makes 54 put calls.
     * Because the keys are resource ids, finding the drawable for a token means scanning the
     * values. Iteration order follows HashMap, not the order of the puts.
     */
    public static final HashMap<Integer, String> SMILEY_MAP = new HashMap<Integer, java.lang.String>() {

        // Declared because the anonymous subclass inherits Serializable from HashMap.
        private static final long serialVersionUID = 1L;

        {
            // put replaces the value on an equal key, so a drawable given twice keeps only the
            // last token put for it.
            put(R.drawable.nd_wx, "[微笑]");
            put(R.drawable.nd_pz, "[撇嘴]");
            put(R.drawable.nd_s, "[色]");
            put(R.drawable.nd_fd, "[发呆]");
            put(R.drawable.nd_dy, "[得意]");
            put(R.drawable.nd_ll, "[流泪]");
            put(R.drawable.nd_hx, "[害羞]");
            put(R.drawable.nd_bz, "[闭嘴]");
            put(R.drawable.nd_shui, "[睡]");
            put(R.drawable.nd_dk, "[大哭]");
            put(R.drawable.nd_gg, "[尴尬]");
            put(R.drawable.nd_fn, "[愤怒]");
            put(R.drawable.nd_tp, "[调皮]");
            put(R.drawable.nd_cy, "[呲牙]");
            put(R.drawable.nd_jy, "[惊讶]");
            put(R.drawable.nd_ng, "[难过]");
            put(R.drawable.nd_kuk, "[酷酷]");
            put(R.drawable.nd_lengh, "[冷汗]");
            put(R.drawable.nd_zk, "[抓狂]");
            put(R.drawable.nd_tu, "[吐]");
            put(R.drawable.nd_tx, "[偷笑]");
            put(R.drawable.nd_ka, "[可爱]");
            put(R.drawable.nd_by, "[白眼]");
            put(R.drawable.nd_am, "[暧昧]");
            put(R.drawable.nd_jie, "[饥饿]");
            put(R.drawable.nd_kun, "[困]");
            put(R.drawable.nd_jk, "[惊恐]");
            put(R.drawable.nd_lh, "[流汗]");
            put(R.drawable.nd_hunx, "[欢笑]");
            put(R.drawable.nd_db, "[大兵]");
            put(R.drawable.nd_fendou, "[奋斗]");
            put(R.drawable.nd_zhm, "[咒骂]");
            put(R.drawable.nd_yiw, "[疑问]");
            put(R.drawable.nd_xu, "[嘘]");
            put(R.drawable.nd_yun, "[晕]");
            put(R.drawable.nd_zhem, "[折磨]");
            put(R.drawable.nd_shuai, "[衰]");
            put(R.drawable.nd_kl, "[骷髅]");
            put(R.drawable.nd_qiao, "[敲]");
            put(R.drawable.nd_zj, "[再见]");
            put(R.drawable.nd_ch, "[出汗]");
            put(R.drawable.nd_kb, "[抠鼻]");
            put(R.drawable.nd_gz, "[鼓掌]");
            put(R.drawable.nd_qd, "[糗大了]");
            put(R.drawable.nd_huaix, "[坏笑]");
            put(R.drawable.nd_zhh, "[左哼哼]");
            put(R.drawable.nd_yhh, "[右哼哼]");
            put(R.drawable.nd_hq, "[哈欠]");
            put(R.drawable.nd_bs, "[鄙视]");
            put(R.drawable.nd_wq, "[委屈]");
            put(R.drawable.nd_kk, "[快哭了]");
            put(R.drawable.nd_yx, "[阴险]");
            put(R.drawable.nd_qq, "[亲亲]");
            put(R.drawable.nd_xia, "[吓]");
        }
    };

}
