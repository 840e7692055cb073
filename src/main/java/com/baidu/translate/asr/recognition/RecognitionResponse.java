/*
 * Parses a JSON reply from the service into a response and copies it into a RecognitionRecord.
 * Empty input gives null, and malformed JSON is logged and also gives null. A parsed response
 * holds either error fields or languages and texts, never both.
 */
package com.baidu.translate.asr.recognition;

import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognitionResponse {

	public String uuid; // 与本次请求相关联的 ID
	public String fromLang, toLang;
	public String srcText, dstText;

	public int errorCode;
	public String errorMsg;

	public boolean finished;

	public static RecognitionResponse parse(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return parseObject(new JSONObject(json));
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		return null;
	}

	private static RecognitionResponse parseObject(JSONObject json) {
		RecognitionResponse result = new RecognitionResponse();

		// optInt yields 0 for a missing key, so any nonzero key makes the result nonzero;
		// error_code 3 with errno 5 gives 7.
		int errorCode = json.optInt("error_code") | json.optInt("error")
				| json.optInt("errno");
		int asrErrorCode = json.optInt("asr_error");
		if (errorCode != 0) {
			result.errorCode = errorCode;
			// optString gives "" for a missing key, so an empty error_msg falls back to errmsg.
			result.errorMsg = json.optString("error_msg");
			if (TextUtils.isEmpty(result.errorMsg)) {
				result.errorMsg = json.optString("errmsg");
			}
		} else if (asrErrorCode != 0) {
			result.errorCode = asrErrorCode;
		} else {
			result.fromLang = json.optString("from");
			result.toLang = json.optString("to");

			final StringBuilder srcBuilder = new StringBuilder();
			final StringBuilder dstBuilder = new StringBuilder();
			final JSONArray resultArray = json.optJSONArray("trans_result");
			// A missing trans_result runs zero iterations and leaves both texts as empty strings,
			// not null.
			for (int i = 0; i < (resultArray == null ? 0 : resultArray.length()); i++) {
				final JSONObject itemJson = resultArray.optJSONObject(i);
				final String src = itemJson.optString("src");
				final String dst = itemJson.optString("dst");
				// Empty pieces are skipped and the rest are joined by newlines; src values "a",
				// "", "b" become "a\nb".
				if (!TextUtils.isEmpty(src)) {
					if (srcBuilder.length() != 0) {
						srcBuilder.append("\n");
					}
					srcBuilder.append(src);
				}
				if (!TextUtils.isEmpty(dst)) {
					if (dstBuilder.length() != 0) {
						dstBuilder.append("\n");
					}
					dstBuilder.append(dst);
				}
			}

			result.srcText = srcBuilder.toString();
			result.dstText = dstBuilder.toString();
		}

		return result;
	}

	public RecognitionRecord toRecord() {
		// The generated id is kept on the response, so repeated calls give records with the same
		// id.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
		}
		RecognitionRecord result = new RecognitionRecord();
		result.id = uuid;
		result.errorMsg = errorMsg;
		result.fromLang = fromLang;
		result.toLang = toLang;
		result.srcText = srcText;
		result.dstText = dstText;
		result.errorCode = errorCode;

		return result;
	}
}
