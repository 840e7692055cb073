/*
 * Copies the same seven result fields between RecognitionRecord, RecognitionEntity and
 * RecognitionResponse, each time building a new object. It sits in the record's package so it can
 * use the record's package-private fields. A null argument throws NullPointerException on the
 * first field read.
 */
package com.baidu.translate.asr.recognition;

import com.baidu.translate.asr.recognition.model.RecognitionEntity;

public class RecordConverter {

	public static RecognitionEntity toEntity(RecognitionRecord record) {
		RecognitionEntity result = new RecognitionEntity();
		result.id = record.id;
		result.errorCode = record.errorCode;
		result.errorMsg = record.errorMsg;
		result.fromLang = record.fromLang;
		result.toLang = record.toLang;
		result.srcText = record.srcText;
		result.dstText = record.dstText;
		return result;
	}

	public static RecognitionRecord toRecord(RecognitionEntity entity) {
		RecognitionRecord result = new RecognitionRecord();
		result.id = entity.id;
		result.errorCode = entity.errorCode;
		result.errorMsg = entity.errorMsg;
		result.fromLang = entity.fromLang;
		result.toLang = entity.toLang;
		result.srcText = entity.srcText;
		result.dstText = entity.dstText;
		return result;
	}

    public static RecognitionResponse toResponse(RecognitionRecord record) {
		RecognitionResponse result = new RecognitionResponse();
		// The record id becomes uuid, so a later toRecord keeps it instead of generating a random
		// one; finished stays false.
		result.uuid = record.id;
        result.errorCode = record.errorCode;
        result.errorMsg = record.errorMsg;
        result.fromLang = record.fromLang;
        result.toLang = record.toLang;
        result.srcText = record.srcText;
        result.dstText = record.dstText;
        return result;
    }
}
