/*
 * Requests the anchor category list through ShareRequest.request and parses the raw reply into an
 * AnchorTypes model with AnchorCatalogProtocol.types. It then reports either that model or an
 * error text to an AnchorTypesCallback. The Disposable that fetchAnchorTypes returns goes to the
 * caller, who can dispose it to drop the pending request.
 */
package com.galdarex.fishes.api.request;

import io.reactivex.rxjava3.disposables.Disposable;

import android.content.Context;

import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.bl.bizinterface.model.AnchorTypes;
import com.galdarex.fishes.bl.tts.AnchorCatalogProtocol;

/**
 * 主播分类API请求器
 */
public class AnchorTypesFetcher extends BaseApi {
    
    public interface AnchorTypesCallback {
        void onSuccess(AnchorTypes anchorTypes);
        void onFailed(String descInfo);
    }
    
    /**
     * Stores the context in the field inherited from BaseApi; fetchAnchorTypes reads it when it
     * builds the request.
     */
    public AnchorTypesFetcher(Context context) {
        this.context = context;
    }
    
    /**
     * 请求主播分类数据
     */
    public Disposable fetchAnchorTypes(AnchorTypesCallback callback) {
        return ShareRequest.request(context, ShareApiPath.RESOURCE_API.getPath(),
                "12001", "{\"featureCode\":\"ttsAnchor\",\"parentId\":0,\"version\":\"0\"}",
                "9.0", "assets", new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                AnchorTypes anchorTypes;
                // If AnchorCatalogProtocol.types rejects the reply with IllegalArgumentException,
                // the caller gets that exception's message, and the return stops onSuccess from
                // also firing.
                try {
                    anchorTypes = AnchorCatalogProtocol.types(data);
                } catch (IllegalArgumentException e) {
                    callback.onFailed(e.getMessage());
                    return;
                }
                callback.onSuccess(anchorTypes);
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }

            @Override
            public void onFailed(String errorType, String errorMessage) {
                callback.onFailed(errorMessage);
            }
        });
    }
}
