package com.baidu.translate.asr.recognition.model;

/**
 * 表名 recognition_result
 * 字段一览
 * <ul>
 *     <li>_id           TEXT PRIMARY KEY NOT NULL
 *     <li>error_code    INTEGER
 *     <li>error_msg     TEXT
 *     <li>lang_from     TEXT
 *     <li>lang_to       TEXT
 *     <li>asr_result    TEXT
 *     <li>trans_result  TEXT
 * </ul>
 */
public class RecognitionEntity {

	/**
	 * Comments show the column name and a sample value.
	 */
	public String id;         // "_id": "123456"
	public int errorCode;     // "error_code": 1234,
	public String errorMsg;   // "error_msg": "ERROR_MSG"
	public String fromLang;   // "lang_from": "zh"
	public String toLang;     // "lang_to": "en"
	public String srcText;    // "asr_result": "我是中国人"
	public String dstText;    // "trans_result": "I am Chinese."

}
