/*
 * Forwards custom analytics events to the Umeng MobclickAgent in three forms: a bare event name, a
 * name with one string value, or a name with a map of parameters. Each method first logs its input
 * when DebugLog.enabled is set, and then drops the event if the name is empty.
 */
package com.galdarex.fishes.config;

import lib.log.core.Logger;

import com.google.gson.Gson;


import text.util.chars.StringUtil;


import android.content.Context;

import com.galdarex.fishes.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 用于统计UMeng事件消息上报
 */
public class EventReporter
{
    /**
     * 自定义事件，用于记录一些附加的关键值
     *
     * @param name 关键字
     * @param msg  值
     */
    public static void reportEventWithValue(Context ctx, String name, String msg)
    {
        // Logging comes before the empty check, so debug output still shows names that are then
        // dropped.
        if (DebugLog.enabled)
            Logger.log(name);
        if (StringUtil.isEmptyText(name))
            return;
        MobclickAgent.onEvent(ctx, name, msg);
    }

    /**
     * 统计用的自定义事件
     *
     * @param name 关键字
     */
    public static void reportEvent(Context ctx, String name)
    {
        if (DebugLog.enabled)
            Logger.log(name);
        if (StringUtil.isEmptyText(name))
            return;
        MobclickAgent.onEvent(ctx, name);
    }

    /**
     * 统计用的自定义事件
     * @param eventId 事件ID
     * @param params 事件参数
     */
    public static void reportEventWithParams(Context ctx, String eventId, HashMap<String, String> params)
    {
        if (DebugLog.enabled) {
            Logger.log(eventId);
            Logger.log(new Gson().toJson(params));
        }
        if (StringUtil.isEmptyText(eventId))
            return;
        MobclickAgent.onEvent(ctx, eventId, params);
    }
}
