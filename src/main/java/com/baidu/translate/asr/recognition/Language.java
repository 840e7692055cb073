/*
 * Maps each supported language to a short service code and a Chinese display name, and groups the
 * constants into two fixed subsets, basic and extended. Membership checks scan those subsets by
 * code, so they accept raw code strings as well as constants. Every basic language is also
 * extended, so isBasic implies isExtended.
 */
package com.baidu.translate.asr.recognition;

import java.util.Locale;

public enum  Language {

	Chinese      ("zh",  "中文"),
	English      ("en",  "英语"),
	Cantonese    ("yue", "粤语"),
	Japanese     ("jp",  "日语"),

	Korean       ("kor", "韩语"),
	French       ("fra", "法语"),
	Spanish      ("spa", "西班牙语"),
	Thai         ("th",  "泰语"),
	Arabic       ("ara", "阿拉伯语"),
	Russian      ("ru",  "俄语"),
	Portuguese   ("pt",  "葡萄牙语"),
	German       ("de",  "德语"),

	Italian      ("it",  "意大利语"),
	Greek        ("el",  "希腊语"),
	Dutch        ("nl",  "荷兰语"),
	Polish       ("pl",  "波兰语"),
	Bulgarian    ("bul", "保加利亚语"),
	Estonian     ("est", "爱沙尼亚语"),
	Danish       ("dan", "丹麦语"),
	Finnish      ("fin", "芬兰语"),
	Czech        ("cs",  "捷克语"),
	Romanian     ("rom", "罗马尼亚语"),
	Slovene      ("slo", "斯洛文尼亚语"),
	Swedish      ("swe", "瑞典语"),
	Hungarian    ("hu",  "匈牙利语"),
	Vietnamese   ("vie", "越南语"),
	TraditionalChinese("cht", "繁体中文"),
	ClassicalChinese("wyw", "文言文");

	/**
	 * Scanned by isBasicCode; the order is the order getBasicLanguages returns.
	 */
	private static Language[] basicLanguages = new Language[] {
			Chinese, English, Cantonese, Japanese
	};

	private static Language[] extendedLanguages = new Language[] {
			Chinese, English, Cantonese, Japanese,
			Korean, Arabic, Thai,
			French, Portuguese,
			Russian, German,
			Spanish
	};

	private final String code;
	private final String displayName;

	private Language(final String code, final String displayName) {
		this.code = code;
		this.displayName = displayName;
	}

	public boolean isExtended() {
		return isExtendedCode(code);
	}

	public boolean isBasic() {
		return isBasicCode(code);
	}

	public String getCode() {
		return code;
	}

	/**
	 * Linear scan by exact code match; a null or unknown code returns false.
	 */
	public static boolean isBasicCode(String code) {
		for (Language lang : basicLanguages) {
			if (lang.code.equals(code)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isExtendedCode(String code) {
		for (Language lang : extendedLanguages) {
			if (lang.code.equals(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the same array the membership check scans, not a copy.
	 */
	public static Language[] getBasicLanguages() {
		return basicLanguages;
	}

	public static Language[] getExtendedLanguages() {
		return extendedLanguages;
	}

	public String getDisplayName() {
		// Uses the Chinese name only when the default locale's language is "zh"; otherwise it
		// falls back to the constant name, e.g. "Japanese".
		return Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage()) ? displayName : name();
	}

}
