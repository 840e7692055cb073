/*
 * Fetches the anchor catalog for the feature code "ttsAnchor", either whole or for one category,
 * through ShareRequest, and turns the reply into a list of AnchorDetail using
 * AnchorCatalogProtocol. The caller's AnchorCatalogCallback gets either the parsed list or an
 * error string. The Disposable that is returned lets the caller dispose of the pending request.
 */
package com.galdarex.fishes.api.request;

import io.reactivex.rxjava3.disposables.Disposable;

import android.content.Context;

import com.google.gson.JsonObject;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;
import com.galdarex.fishes.bl.tts.AnchorCatalogProtocol;

import java.util.List;

public class AnchorCatalogApi extends BaseApi {
    public AnchorCatalogApi(Context context) {
        this.context = context;
    }

    public interface AnchorCatalogCallback {
        void onSuccess(List<AnchorDetail> anchorDetailList);

        void onFailed(String error);
    }

    /**
     * The request body always carries the same version and paging values, and only categoryId
     * varies. When categoryId is null it is left out of the body, and the same null also picks the
     * whole-catalog parser when the reply arrives.
     */
    public Disposable fetchAnchorsByCategory(final String categoryId, final AnchorCatalogCallback callback) {
        JsonObject param = new JsonObject();
        param.addProperty("featureCode", "ttsAnchor");
        param.addProperty("version", 0);
        param.addProperty("isPage", false);
        param.addProperty("page", 1);
        param.addProperty("pageSize", 10);
        if (categoryId != null) {
            param.addProperty("categoryId", categoryId);
        }
        return ShareRequest.request(context, ShareApiPath.RESOURCE_API.getPath(),
                "12004", param.toString(), "9.0", "assets",
                new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        List<AnchorDetail> anchorDetailList;
                        try {
                            // The parser must match the shape of the query. A null categoryId, as
                            // passed by fetchAllAnchors, uses resources, and any other value uses
                            // categoryResources.
                            if (categoryId == null) {
                                anchorDetailList = AnchorCatalogProtocol.resources(result);
                            } else {
                                anchorDetailList = AnchorCatalogProtocol.categoryResources(result);
                            }
                        } catch (IllegalArgumentException e) {
                            // When the parser rejects the reply, the caller gets onFailed with the
                            // exception's message, and the return keeps onSuccess from also
                            // running.
                            callback.onFailed(e.getMessage());
                            return;
                        }
                        callback.onSuccess(anchorDetailList);
                    }

                    @Override
                    public void onFailed(String error) {
                        callback.onFailed(error);
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        // The code is dropped here, so only the message reaches the caller.
                        callback.onFailed(message);
                    }
                });
    }

    /**
     * Sends the same request with no categoryId, so the reply is parsed by resources.
     */
    public Disposable fetchAllAnchors(final AnchorCatalogCallback callback) {
        return fetchAnchorsByCategory(null, callback);
    }
}
