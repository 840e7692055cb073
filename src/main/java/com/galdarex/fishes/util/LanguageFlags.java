/*
 * Maps a language code to a flag resource id in R.mipmap. It compares codes exactly and
 * case-sensitively, top to bottom, so the first matching branch wins. Several codes share a flag:
 * "zh", "yue", "cht" and "wyw" all give flag_c_china. Many codes without their own image, and any
 * code not listed, fall back to flag_c_usa.
 */
package com.galdarex.fishes.util;

import com.galdarex.fishes.R;

public class LanguageFlags {
    /**
     * A null code throws NullPointerException at the first equals call. An empty or differently
     * cased code, such as "EN", matches nothing and returns flag_c_usa.
     */
    public static int flagForLanguage(String languageCode) {

        if(languageCode.equals("zh")) return R.mipmap.flag_c_china;
        else if(languageCode.equals("en")) return R.mipmap.flag_c_english;
        else if(languageCode.equals("yue")) return R.mipmap.flag_c_china;
        else if(languageCode.equals("jp")) return R.mipmap.flag_c_japan;
        else if(languageCode.equals("kor")) return R.mipmap.flag_c_korea;
        else if(languageCode.equals("fra")) return R.mipmap.flag_c_french;
        else if(languageCode.equals("spa")) return R.mipmap.flag_c_spanish;
        else if(languageCode.equals("th")) return R.mipmap.flag_c_thailand;
        else if(languageCode.equals("ara")) return R.mipmap.flag_c_saudi;
        else if(languageCode.equals("ru")) return R.mipmap.flag_c_russia;
        else if(languageCode.equals("pt")) return R.mipmap.flag_c_portugal;
        else if(languageCode.equals("de")) return R.mipmap.flag_c_german;
        else if(languageCode.equals("it")) return R.mipmap.flag_c_italy;
        else if(languageCode.equals("el")) return R.mipmap.flag_c_usa;
        else if(languageCode.equals("nl")) return R.mipmap.flag_c_usa;
        else if(languageCode.equals("pl")) return R.mipmap.flag_c_polish;
        else if(languageCode.equals("bul")) return R.mipmap.flag_c_usa;
        else if(languageCode.equals("est")) return R.mipmap.flag_c_usa;
        else if(languageCode.equals("dan")) return R.mipmap.flag_c_danish;
        else if(languageCode.equals("fin")) return R.mipmap.flag_c_usa;
        else if(languageCode.equals("cs")) return R.mipmap.flag_c_usa;
        else if(languageCode.equals("rom")) return R.mipmap.flag_c_roman;
        else if(languageCode.equals("slo")) return R.mipmap.flag_c_usa;
        else if(languageCode.equals("rom")) return R.mipmap.flag_c_usa;
        else if(languageCode.equals("swe")) return R.mipmap.flag_c_usa;
        else if(languageCode.equals("hu")) return R.mipmap.flag_c_usa;
        else if(languageCode.equals("vie")) return R.mipmap.flag_c_usa;
        else if(languageCode.equals("cht")) return R.mipmap.flag_c_china;
        else if(languageCode.equals("wyw")) return R.mipmap.flag_c_china;
        else return R.mipmap.flag_c_usa;
    }


}
