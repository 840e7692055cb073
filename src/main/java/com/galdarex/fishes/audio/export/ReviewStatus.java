/*
 * Turns a share-query JSON reply into review states: mapById parses it with Gson into Data,
 * converts each CloudDetails entry through from, and keys the results by work id. findByWorkId is
 * a lookup over that map, and isShareable decides from raw values whether a status is shown.
 */
package com.galdarex.fishes.audio.export;

import com.galdarex.fishes.bl.bizinterface.model.CloudDetails;
import com.galdarex.fishes.bl.bizinterface.model.Data;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

/**
 * Review state of one shared work, read from a share query reply ("data" list of works, as
 * queryShareByUser "1001" and queryShareByWork "1002" answer).
 * type is the work's "ischeck" (1: submitted for review), checkStatus its "checkstatus"
 * (0: under review, 1: passed, 2: rejected, 3: withdrawn).
 */
public class ReviewStatus {

    public int workId;
    public int type;
    public int checkStatus;
    /** Never null; "" when the reply carries no reason. */
    public String rejectReason = "";
    /** Id of the review record, sent back as "checkid" to withdraw; never null. */
    public String recordId = "";

    /**
     * A work shows its review status only once it has been uploaded (positive upload id) and
     * submitted for review, with a known check status.
     */
    public static boolean isShareable(int uploadId, int type, int checkStatus) {
        // E.g. upload id 12, type 1 and status 2 give true; upload id 0, type 0 or status 4 give
        // false.
        return uploadId > 0 && type == 1 && checkStatus >= 0 && checkStatus <= 3;
    }

    /**
     * The statuses of all works in the reply, keyed by work id. Works without a numeric id or
     * check status are left out.
     */
    public static Map<Integer, ReviewStatus> mapById(String result) {
        Map<Integer, ReviewStatus> map = new HashMap<>();
        // An empty reply makes Gson answer null, handled below; malformed JSON throws out of this
        // method.
        Data data = new Gson().fromJson(result, Data.class);
        if (data == null || data.data == null) {
            return map;
        }
        for (CloudDetails details : data.data) {
            ReviewStatus status = from(details);
            if (status != null) {
                // When two entries share an id, the later one wins.
                map.put(status.workId, status);
            }
        }
        return map;
    }

    /**
     * The status of the work with the given id in the reply, or null when the reply has none.
     */
    public static ReviewStatus findByWorkId(String result, int workId) {
        // Parses the whole reply on each call, so looking up many works is cheaper through one
        // mapById.
        return mapById(result).get(workId);
    }

    private static ReviewStatus from(CloudDetails details) {
        if (details == null || !isNumber(details.id) || !isNumber(details.checkstatus)) {
            return null;
        }
        ReviewStatus status = new ReviewStatus();
        status.workId = Integer.parseInt(details.id.trim());
        status.checkStatus = Integer.parseInt(details.checkstatus.trim());
        // A missing or non-numeric ischeck becomes 0, which isShareable treats as not submitted.
        status.type = isNumber(details.ischeck) ? Integer.parseInt(details.ischeck.trim()) : 0;
        if (details.reason != null) {
            status.rejectReason = details.reason.trim();
        }
        if (details.checkerid != null) {
            status.recordId = details.checkerid.trim();
        }
        return status;
    }

    private static boolean isNumber(String value) {
        // At most nine digits keeps parseInt from overflowing, so "10000000000" is rejected rather
        // than thrown on; surrounding spaces pass because the value is trimmed first.
        return value != null && value.trim().matches("-?[0-9]{1,9}");
    }
}
