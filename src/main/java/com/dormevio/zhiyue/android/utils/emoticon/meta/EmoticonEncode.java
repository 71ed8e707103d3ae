/*
 * Builds a fixed table of emoticons once, when the class loads. Each entry pairs a text code with
 * a drawable resource id, and the table is indexed by that code in map so text can be matched to
 * an image. getEmoticons returns the ordered table and getEmoticon looks one entry up by its code.
 * getEmoticonDrawable loads a resource's drawable, sizes it to a square, and caches it per
 * resource id and size, so repeated requests share one Drawable instance.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dormevio.zhiyue.android.R;

import java.util.HashMap;

public class EmoticonEncode {

    /**
     * Must equal the number of assignments in the static block. With fewer slots, datas[i++] runs
     * past the end and the class fails to initialise. With more, null slots are left and the
     * indexing loop throws on them.
     */
    static final int EMOTICON_COUNT = 52;

    /**
     * Filled only by the static block; looking up a code not in the table, or null, returns null.
     */
    static HashMap<String, Emoticon> map =
            new HashMap<String, Emoticon>();

    /**
     * The order of the assignments below is the order getEmoticons returns.
     */
    static Emoticon[] datas =
            new Emoticon[EMOTICON_COUNT];

    static {
        // i advances with each assignment, so slots fill from 0 to 51 in order; the loop below
        // then reuses the same variable.
        int i = 0;
        datas[i++] = new Emoticon("\u5fae\u7b11", R.drawable.cutt_emoticon_weixiao_001);
        datas[i++] = new Emoticon("\u53f9\u6c14", R.drawable.cutt_emoticon_tanqi_002);
        datas[i++] = new Emoticon("\u592a\u559c\u6b22", R.drawable.cutt_emoticon_taixihuan_003);
        datas[i++] = new Emoticon("\u5492\u9a82", R.drawable.cutt_emoticon_zhouma_004);
        datas[i++] = new Emoticon("\u9177", R.drawable.cutt_emoticon_ku_005);
        datas[i++] = new Emoticon("\u5927\u54ed", R.drawable.cutt_emoticon_daku_006);
        datas[i++] = new Emoticon("\u5356\u840c", R.drawable.cutt_emoticon_maimeng_007);
        datas[i++] = new Emoticon("\u5472\u7259\u5927\u7b11", R.drawable.cutt_emoticon_ciyadaxiao_008);
        datas[i++] = new Emoticon("\u5927\u7b11", R.drawable.cutt_emoticon_daxiao_009);
        datas[i++] = new Emoticon("\u793a\u7231", R.drawable.cutt_emoticon_shiai_010);
        datas[i++] = new Emoticon("\u5077\u7b11", R.drawable.cutt_emoticon_touxiao_011);
        datas[i++] = new Emoticon("\u8c03\u76ae", R.drawable.cutt_emoticon_tiaopi_012);
        datas[i++] = new Emoticon("\u95ed\u5634", R.drawable.cutt_emoticon_bizui_013);
        datas[i++] = new Emoticon("\u7761\u89c9", R.drawable.cutt_emoticon_shuijiao_014);
        datas[i++] = new Emoticon("\u9119\u89c6", R.drawable.cutt_emoticon_bishi_015);
        datas[i++] = new Emoticon("\u65e0\u8bed", R.drawable.cutt_emoticon_wuyu_016);
        datas[i++] = new Emoticon("\u6316\u9f3b\u5c4e", R.drawable.cutt_emoticon_wabisi_017);
        datas[i++] = new Emoticon("\u4e0d\u8bb2\u7406", R.drawable.cutt_emoticon_bujiangli_018);
        datas[i++] = new Emoticon("\u751f\u75c5", R.drawable.cutt_emoticon_shengbing_019);
        datas[i++] = new Emoticon("\u9752\u7b4b", R.drawable.cutt_emoticon_qingjng_020);
        datas[i++] = new Emoticon("\u6124\u6012", R.drawable.cutt_emoticon_fennu_021);
        datas[i++] = new Emoticon("\u6c57", R.drawable.cutt_emoticon_han_022);
        datas[i++] = new Emoticon("\u54fc\u54fc", R.drawable.cutt_emoticon_hengheng_023);
        datas[i++] = new Emoticon("\u574f\u7b11", R.drawable.cutt_emoticon_huaixiao_024);
        datas[i++] = new Emoticon("\u60ca\u8bb6", R.drawable.cutt_emoticon_jingya_025);
        datas[i++] = new Emoticon("\u53ef\u601c", R.drawable.cutt_emoticon_kelian_026);
        datas[i++] = new Emoticon("\u6293\u72c2", R.drawable.cutt_emoticon_zhuakuang_027);
        datas[i++] = new Emoticon("\u8870", R.drawable.cutt_emoticon_shuai_028);
        datas[i++] = new Emoticon("\u5455\u5410", R.drawable.cutt_emoticon_outu_029);
        datas[i++] = new Emoticon("\u9f13\u638c", R.drawable.cutt_emoticon_guzhang_030);
        datas[i++] = new Emoticon("\u59d4\u5c48", R.drawable.cutt_emoticon_weiqu_031);
        datas[i++] = new Emoticon("\u6655", R.drawable.cutt_emoticon_yun_032);
        datas[i++] = new Emoticon("\u998b\u5634", R.drawable.cutt_emoticon_chanzui_033);
        datas[i++] = new Emoticon("\u52a0\u6cb9", R.drawable.cutt_emoticon_jiayou_034);
        datas[i++] = new Emoticon("\u4eb2\u4eb2", R.drawable.cutt_emoticon_qingqing_035);
        datas[i++] = new Emoticon("\u5feb\u54ed\u4e86", R.drawable.cutt_emoticon_kuaikule_036);
        datas[i++] = new Emoticon("\u601d\u8003", R.drawable.cutt_emoticon_sikao_037);
        datas[i++] = new Emoticon("\u5618", R.drawable.cutt_emoticon_xv_038);
        datas[i++] = new Emoticon("\u7591\u95ee", R.drawable.cutt_emoticon_yiwen_039);
        datas[i++] = new Emoticon("\u94b1", R.drawable.cutt_emoticon_qian_040);
        datas[i++] = new Emoticon("\u518d\u89c1", R.drawable.cutt_emoticon_zaijian_041);
        datas[i++] = new Emoticon("\u538b\u529b\u5927", R.drawable.cutt_emoticon_yalida_042);
        datas[i++] = new Emoticon("\u732a\u5934", R.drawable.cutt_emoticon_zhutou_043);
        datas[i++] = new Emoticon("\u8349\u6ce5\u9a6c", R.drawable.cutt_emoticon_caonima_044);
        datas[i++] = new Emoticon("\u5154\u5154", R.drawable.cutt_emoticon_tutu_045);
        datas[i++] = new Emoticon("\u9ad8\u8ddf\u978b", R.drawable.cutt_emoticon_gaogenxie_046);
        datas[i++] = new Emoticon("\u5409\u4ed6", R.drawable.cutt_emoticon_jita_047);
        datas[i++] = new Emoticon("\u80dc\u5229", R.drawable.cutt_emoticon_shengli_048);
        datas[i++] = new Emoticon("\u559d\u7ea2\u9152", R.drawable.cutt_emoticon_hehongjiu_049);
        datas[i++] = new Emoticon("\u9ed18", R.drawable.cutt_emoticon_hei8_050);
        datas[i++] = new Emoticon("\u516c\u4ea4\u8f66", R.drawable.cutt_emoticon_gongjiaoche_051);
        datas[i++] = new Emoticon("\u5175", R.drawable.cutt_emoticon_bing_052);

        // Runs only after every slot is filled. If two entries returned the same code, the later
        // one would replace the earlier in map, while both would stay in datas.
        for (i = 0; i < datas.length; i++) {
            map.put(datas[i].getEmoticon(), datas[i]);
        }
    }


    /**
     * Returns the same array instance on every call, so a write into it changes the table every
     * caller sees.
     */
    public static Emoticon[] getEmoticons() {
        return datas;
    }

    public static Emoticon getEmoticon(String s) {
        return map.get(s);
    }

    /**
     * Keyed by resource id and size together; the drawable stored inside each key plays no part in
     * lookup.
     */
    private static HashMap<EmoticonDrawable, Drawable> emoticonDrawables = new HashMap<EmoticonDrawable, Drawable>();

    /**
     * A new key is built on each call and matched by value. Calling a second time with the same
     * resId and size 24 returns the cached instance with bounds 0,0,24,24, while size 32 loads and
     * caches a separate Drawable. Callers share that instance, so changing its bounds affects
     * every other holder.
     */
    public static Drawable getEmoticonDrawable(Context context, int resId, int size) {
        EmoticonDrawable ed = new EmoticonDrawable(resId, size);
        Drawable drawable = emoticonDrawables.get(ed);
        if (drawable == null) {
            // If loading or sizing throws, the exception is dropped and nothing is cached, so the
            // next call tries again. The method then returns whatever was loaded, which is null if
            // the resource lookup itself failed.
            try {
                drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, size, size);
                ed.setDrawable(drawable);
                emoticonDrawables.put(ed, drawable);
            } catch (Exception e) {
            }
        }
        return drawable;
    }

    private static class EmoticonDrawable {

        int resId;
        int size;
        Drawable drawable;

        private EmoticonDrawable(int resId, int size) {
            this.resId = resId;
            this.size = size;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public boolean equals(Object o) {
            // Two keys are equal when both resId and size match; the drawable field is ignored.
            EmoticonDrawable ob = (EmoticonDrawable) o;
            return ob.resId == this.resId && ob.size == this.size;
        }

        @Override
        public int hashCode() {
            // Hashes on resId alone, which agrees with equals because equal keys share resId. The
            // same resource at different sizes simply lands in the same bucket.
            return this.resId;
        }

    }

}
