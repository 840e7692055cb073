/*
 * Keeps one process-wide copy of the catalogue in three volatile fields. The constructor fills the
 * categories and actors from the cache files, loadData replaces them from the server and rewrites
 * the cache, and the lookups read whichever copy is current. The categories are cached as the
 * server's raw text and the actors as Gson output of the parsed object. Sample works stay in
 * memory only. The lookups read mAnchorDetails once into a local, so a reply arriving mid-loop
 * cannot swap the list under them.
 */
package com.galdarex.fishes.bl.tts;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.api.request.CommentTypeLoader;
import com.galdarex.fishes.api.request.PermissionChecker;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetails;
import com.galdarex.fishes.bl.bizinterface.model.AnchorTypes;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;

import text.util.chars.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The real-person dubbing catalogue: the actor categories (request 1083), the actors with their
 * demo recordings (request 1084 with no type) and the sample works (request 1084 with type "1").
 * Categories and actors are kept in real_type.data and real_anchors.data under the config
 * directory, so the screens open with the last copy before the server answers.
 */
public class RealAnchorManager {

    /**
     * Volatile, so the double-checked locking in instance() never publishes a half-built manager.
     */
    private static volatile RealAnchorManager mSelf;
    private final Context mContext = MyApplication.getInstance();

    private volatile AnchorTypes mAnchorTypes;
    private volatile AnchorDetails mAnchorDetails;
    private volatile AnchorDetails mSampleDetails;

    private RealAnchorManager() {
        // Runs on whichever thread first calls instance() and reads both files synchronously. An
        // unreadable or malformed file leaves its field null instead of failing construction.
        Gson jsonParser = new Gson();
        String types = FileUtil.readTextFile(typesFilePath());
        if (!StringUtil.isEmptyText(types)) {
            try {
                mAnchorTypes = jsonParser.fromJson(types, AnchorTypes.class);
            } catch (Exception e) {
                mAnchorTypes = null;
            }
        }
        String anchors = FileUtil.readTextFile(anchorsFilePath());
        if (!StringUtil.isEmptyText(anchors)) {
            try {
                mAnchorDetails = jsonParser.fromJson(anchors, AnchorDetails.class);
            } catch (Exception e) {
                mAnchorDetails = null;
            }
        }
    }

    /**
     * The unlocked check keeps later calls free of locking. The second check, inside the lock,
     * stops two threads making the first call at the same time from both building a manager.
     */
    public static RealAnchorManager instance() {
        if (mSelf == null) {
            synchronized (RealAnchorManager.class) {
                if (mSelf == null)
                    mSelf = new RealAnchorManager();
            }
        }
        return mSelf;
    }

    private static String typesFilePath() {
        return PathConfig.internalConfDirPath() + "real_type.data";
    }

    private static String anchorsFilePath() {
        return PathConfig.internalConfDirPath() + "real_anchors.data";
    }

    /**
     * Asks the server for the categories and the actors again and keeps what it sends.
     */
    public void loadData() {
        new PermissionChecker(mContext).checkPermission(new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                // Kept only when the reply parses with a non-null items list, so an error reply
                // leaves the previous categories and cache in place. The raw data, not a
                // re-serialized copy, is what goes to real_type.data.
                AnchorTypes types = new Gson().fromJson(data, AnchorTypes.class);
                if (types != null && types.getItems() != null) {
                    mAnchorTypes = types;
                    FileUtil.writeTextToFile(typesFilePath(), data, false);
                }
            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFailed(String url, String message) {
                CallbackDispatcher.notifyFailed(this, url, message);
            }
        });
        new CommentTypeLoader(mContext).loadReplyTypes(null, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                AnchorDetails anchorDetails = new Gson().fromJson(data, AnchorDetails.class);
                // Only a reply with a non-null anchors list replaces the actors; setAnchorDetails
                // then also rewrites the cache file.
                if (anchorDetails != null && anchorDetails.getAnchors() != null) {
                    setAnchorDetails(anchorDetails);
                }
            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFailed(String url, String message) {
                CallbackDispatcher.notifyFailed(this, url, message);
            }
        });
    }

    public AnchorTypes getAnchorTypes() {
        return mAnchorTypes;
    }

    public AnchorDetails getAnchors() {
        return mAnchorDetails;
    }

    public AnchorDetails getSample() {
        return mSampleDetails;
    }

    /**
     * Keeps the actors the server sent and writes them to real_anchors.data.
     */
    public void setAnchorDetails(AnchorDetails anchorDetails) {
        // The field is set before the file write, so readers see the new actors right away. A null
        // argument clears the memory copy but leaves the file, which the next start loads again.
        mAnchorDetails = anchorDetails;
        if (anchorDetails != null) {
            FileUtil.writeTextToFile(anchorsFilePath(), new Gson().toJson(anchorDetails), false);
        }
    }

    public void setSampleDetails(AnchorDetails sampleDetails) {
        // Memory only: sample works are never written to disk, so they are null after each start
        // until set again.
        mSampleDetails = sampleDetails;
    }

    /**
     * The actors of one category; type "0" (the "all anchors" entry) or null gives all of them.
     * An actor's type may list several categories separated by commas.
     */
    public List<AnchorDetails.AnchorsBean> getAnchorsByType(String type) {
        List<AnchorDetails.AnchorsBean> anchors = new ArrayList<>();
        // Read once into a local, so the whole loop uses one catalogue even if loadData replaces
        // it meanwhile.
        AnchorDetails details = mAnchorDetails;
        if (details == null || details.getAnchors() == null) {
            return anchors;
        }
        for (AnchorDetails.AnchorsBean anchor : details.getAnchors()) {
            // Type "0" or null adds every entry, including entries whose anchor is null.
            if (type == null || "0".equals(type)) {
                anchors.add(anchor);
            } else if (anchor.getAnchor() != null && anchor.getAnchor().getType() != null
                    && Arrays.asList(anchor.getAnchor().getType().split(",")).contains(type)) {
                // Type "2" matches an actor typed "1,2,5" (the split gives 1, 2 and 5) but not one
                // typed "12". The parts are not trimmed, so " 2" does not match "2".
                anchors.add(anchor);
            }
        }
        return anchors;
    }

    /**
     * The actor with this id, or null when the catalogue no longer has it.
     */
    public AnchorDetails.AnchorsBean getAnchorById(String id) {
        AnchorDetails details = mAnchorDetails;
        if (details == null || details.getAnchors() == null) {
            // With no catalogue yet, before any cache file or reply, the result is null, just as
            // for an unknown id.
            return null;
        }
        for (AnchorDetails.AnchorsBean anchor : details.getAnchors()) {
            // The first match wins when several entries share an id.
            if (anchor.getAnchor() != null && Objects.equals(id, anchor.getAnchor().getId())) {
                return anchor;
            }
        }
        return null;
    }

    /**
     * Position of the actor in the full list; an unknown id gives 0, the first actor.
     */
    public int getPositionById(String id) {
        AnchorDetails details = mAnchorDetails;
        if (details == null || details.getAnchors() == null) {
            return 0;
        }
        List<AnchorDetails.AnchorsBean> anchors = details.getAnchors();
        for (int i = 0; i < anchors.size(); i++) {
            if (anchors.get(i).getAnchor() != null && Objects.equals(id, anchors.get(i).getAnchor().getId())) {
                return i;
            }
        }
        // Not found and first place both give 0, so callers cannot tell an unknown id from the
        // actor at position 0.
        return 0;
    }
}
