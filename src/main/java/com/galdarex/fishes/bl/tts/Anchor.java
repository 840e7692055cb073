/*
 * Wraps an AnchorDetail with an optional drawable icon and answers questions about the wrapped
 * anchor's type, gender and language code. It also offers a static mapping from a language code to
 * a display label. Every query reads through mDetail.getAnchor(), so a detail must be set before
 * any query is called. clone copies the wrapper and gives the copy its own clone of the detail, so
 * the copy and the original do not share one detail object.
 */
package com.galdarex.fishes.bl.tts;

import lib.log.core.Logger;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;

import java.util.Arrays;
import java.util.List;

public class Anchor implements Cloneable {

    private static final String MAN = "1";
    public final static String SOFTTAG = "soft_";
    public final static String BDTAG = "bd_";
    public final static String SBCTAG = "sbc_";
    public final static String TXTAG = "tx_";
    public final static String ALITAG = "al_";
    public final static String ALLONGITAG = "als_";
    public final static String YZSTAG = "xzs_";
    public final static String XZSTAG = "xzs_";
    public static final String ZH = "ZH";
    public static final String ZH_CHAR = "普通话";
    public static final String ZH_EN = "ZH_EN";
    public static final String ZH_EN_CHAR = "中英双语";
    public static final String EN = "EN";
    public static final String EN_CHAR = "英语";
    public static final String ZH_XG = "ZH_XG";
    public static final String ZH_XG_CHAR = "粤语";

    private static final String TAG = Anchor.class.getSimpleName();
    /**
     * -1 marks "no icon set", and getIcon then falls back to the default avatar drawable, so an
     * explicit icon must not be -1.
     */
    private int mIcon = -1;
    private AnchorDetail mDetail;

    public Anchor(AnchorDetail detail) {
        mDetail = detail;
    }

    public Anchor(AnchorDetail detail, int icon) {
        mDetail = detail;
        mIcon = icon;
    }

    public AnchorDetail getDetail() {
        return mDetail;
    }

    public int getIcon() {
        if (-1 == mIcon) {
            return R.drawable.avatar_default;
        } else {
            return mIcon;
        }
    }

    /**
     * Matches only the exact type "6", so a comma list such as "6,9" is not a child; isEmotion, by
     * contrast, splits the list.
     */
    public boolean isChild() {
        return "6".equals(mDetail.getAnchor().getType());
    }

    public boolean isEmotion() {
        // The type is a comma-separated list, e.g. "3,9" splits to [3, 9] and returns true. A null
        // anchor or type throws inside the try, which is logged and gives false.
        try {
            List<String> typeList = Arrays.asList(mDetail.getAnchor().getType().split(","));
            return typeList.contains("9");
        } catch (Exception e) {
            Logger.log("type is null");
        }
        return false;
    }

    public boolean isForeigner() {
        // Compares case-insensitively against "EN", so "en" counts as foreign but "zh_en" does
        // not.
        return mDetail.getAnchor().getLg().toUpperCase().equals(EN);
    }

    /**
     * Gender "1" means man, and any other value, including null, gives false.
     */
    public boolean isMan() {
        return MAN.equals(mDetail.getAnchor().getGender());
    }

    public void setDetail(AnchorDetail detail) {
        mDetail = detail;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        Anchor anchor = null;
        try {
            anchor = (Anchor) super.clone();
            anchor.setDetail((AnchorDetail) this.getDetail().clone()); //重新设置一个对象.
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return anchor;
    }

    /**
     * Upper-cases the code before matching, so "zh_xg" maps to the Cantonese label. Any unknown
     * code falls back to the Mandarin label.
     */
    public static String getLanguage(String type) {
        final String languageUpper = type.toUpperCase();
        if (ZH.equals(languageUpper)) {
            return ZH_CHAR;
        } else if (ZH_EN.equals(languageUpper)) {
            return ZH_EN_CHAR;
        } else if (EN.equals(languageUpper)) {
            return EN_CHAR;
        } else if (ZH_XG.equals(languageUpper)) {
            return ZH_XG_CHAR;
        } else {
            return ZH_CHAR;
        }
    }
}
