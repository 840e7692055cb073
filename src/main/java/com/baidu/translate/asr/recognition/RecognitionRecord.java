/*
 * Holds one stored recognition result with package-private fields, so only code in this package,
 * such as the response parser and converter, can fill it.
 */
package com.baidu.translate.asr.recognition;

public class RecognitionRecord {

	String id; // 与本次请求相关联的 ID
	String fromLang, toLang;
	String srcText, dstText;
	int errorCode;
	String errorMsg;

	public RecognitionRecord() {}

	public String getDstText() {
		return dstText;
	}

	public String getToLang() {
		return toLang;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getId() {
		return id;
	}

	public String getSrcText() {
		return srcText;
	}

	public String getFromLang() {
		return fromLang;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

}
