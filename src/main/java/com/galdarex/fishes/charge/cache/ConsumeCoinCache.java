/*
 * Replays coin-consumption requests saved to a file, sending them one at a time through
 * RightsManager. restoreQueue does anything only while a network is available: it parses the saved
 * ConsumeCoinInfo, empties the in-memory queue, deletes the file and queues the saved list before
 * sending the head. submitConsume then chains from the listener, removing the head after each
 * reply and sending the next, so only one request is in flight at a time.
 */
package com.galdarex.fishes.charge.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.bl.bizinterface.model.ConsumeCoinInfo;
import com.galdarex.fishes.bl.tts.ControlQueue;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.PathConfig;

import java.io.File;

public class ConsumeCoinCache {
    private Context context;
    private static ConsumeCoinCache instance;
    /**
     * The head of this queue is always the request awaiting a reply; it is removed only when that
     * reply arrives.
     */
    ControlQueue consumeQueue;

    public ConsumeCoinCache(Context context){
        this.context = context;
        consumeQueue = new ControlQueue();
    }

    /**
     * Lazy singleton; only the context from the first call is kept.
     */
    public static ConsumeCoinCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ConsumeCoinCache.class){
                if (instance == null) {
                    instance = new ConsumeCoinCache(context);
                }
            }
        }
        return instance;
    }

    public void restoreQueue(){
        if (CommonUtils.isNetworkAvailable(context)){
            String path = PathConfig.consumeCachePath();
            File file = new File(path);
            if (file.exists()){
                Gson gson = new Gson();
                ConsumeCoinInfo consumeinfo = gson.fromJson(CommonUtils.readFileContent(path,"consumeCache"), ConsumeCoinInfo.class);
                consumeQueue.clear();
                // The file is deleted before anything is sent, so a later call finds nothing to
                // replay even if these requests fail.
                file.delete();
                if(consumeinfo != null && consumeinfo.list != null){
                    for(int i=0;i<consumeinfo.list.size();i++){
                        consumeQueue.enQueue(consumeinfo.list.get(i));
                    }
                    // Only the head is sent here; the listener sends the rest in order.
                    ConsumeCoinInfo info = (ConsumeCoinInfo) consumeQueue.QueuePeek();
                    submitConsume(info.consumecoins, info.descinfo, info.consumetype);
                }
            }
        }
    }

    private void submitConsume(String consumecoins, String descinfo, String consumetype) {
        RightsManager.getInstance(context).consumeCoins(new RightsManager.ConsumeListener() {
            @Override
            public void onConsumeSuccess() {
                consumeQueue.deQueue();
                if(!consumeQueue.QueueEmpty()){
                    ConsumeCoinInfo curinfo = (ConsumeCoinInfo) consumeQueue.QueuePeek();
                    submitConsume(curinfo.consumecoins, curinfo.descinfo, curinfo.consumetype);
                }
            }
            // A failure is handled like a success: the entry is dropped and the next one is sent,
            // so each saved request is tried once.
            @Override
            public void onConsumeFailed() {
                consumeQueue.deQueue();
                if(!consumeQueue.QueueEmpty()){
                    ConsumeCoinInfo curinfo = (ConsumeCoinInfo) consumeQueue.QueuePeek();
                    submitConsume(curinfo.consumecoins, curinfo.descinfo, curinfo.consumetype);
                }
            }
        }, consumecoins, descinfo, consumetype);
    }
}
