/*
 * Mutable message posted on RxBus: tag holds an event name such as RxEventNames.START_RECORD, and
 * the other fields are optional payloads that a sender sets by hand and a receiver reads back.
 */
package com.galdarex.fishes.business.rxbus;

import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.bl.bizinterface.model.CloudDetails;
import com.galdarex.fishes.bl.bizinterface.model.CouponInfos;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;

import java.util.List;

public class TagMessage {
    public String tag;

    /**
     * This TrackInfo is the imported api.session class; the single-type import hides the
     * same-named class in this package.
     */
    private TrackInfo callback;

    private CouponInfos couponInfos;

    /**
     * cloudRecord and mp3Info have package access, so code in this package can read or set them
     * without the accessors.
     */
    DownloadTask cloudRecord;

    private String title;

    private List<CloudDetails> cloudDetails;

    public TagMessage(String tag) {
        this.tag = tag;
    }

    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    Mp3Info mp3Info;

    public void setMp3Info(Mp3Info info) {
        mp3Info = info;
    }

    public List<CloudDetails> getCloudDetails() {
        return cloudDetails;
    }

    public void setCouponInfos(CouponInfos couponInfos) {
        this.couponInfos = couponInfos;
    }

    public CouponInfos getCouponInfos() {
        return couponInfos;
    }

    public DownloadTask getCloudRecord() {
        return cloudRecord;
    }

    public void setCallback(TrackInfo callback) {
        this.callback = callback;
    }

    /**
     * total, position and extra are public and have no accessors; left unset they read 0, 0 and
     * null.
     */
    public int total;
    public int position;
    public String extra;

    /**
     * Kept apart from cloudDetails; each list setter stores the given list itself, not a copy.
     */
    private List<CloudDetails> localCloudDetails;

    public List<CloudDetails> getLocalCloudDetails() {
        return localCloudDetails;
    }

    public Mp3Info getMp3Info() {
        return mp3Info;
    }

    public void setCloudDetails(List<CloudDetails> cloudDetails) {
        this.cloudDetails = cloudDetails;
    }

    public TrackInfo getCallback() {
        return callback;
    }

    public void setCloudRecord(DownloadTask cloudRecord) {
        this.cloudRecord = cloudRecord;
    }

    public void setLocalCloudDetails(List<CloudDetails> localCloudDetails) {
        this.localCloudDetails = localCloudDetails;
    }
}
