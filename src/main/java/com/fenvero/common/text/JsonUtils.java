package com.fenvero.common.text;

import ILiL.ILiL.iiLlu4e2811LI.Llu4e28iiL_2;
import ILiL.ILiL.iiLlu4e2811LI.iiIlLlIIl_2;
import ILiL.ILiL.iiLlu4e2811LI.iu4e28lliIi;
import ILiL.ILiL.iiLlu4e2811LI.l1IllL;
import ILiL.ILiL.iiLlu4e2811LI.liii1u4e28iu4e28i.iiLlu4e2811LI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * json序列化的工具
 */
public class JsonUtils {
    /**
     * Created lazily with no locking; two threads may each build one, and the last write wins.
     */
    public static Llu4e28iiL_2 jsonParser;

    /**
     * Returns null when serialization throws l1IllL.
     */
    public static String toJson(Object obj) {
        String json = null;
        try {
            if (null == jsonParser) {
                jsonParser = new Llu4e28iiL_2();
            }
            json = jsonParser.LIl1L丨(obj);
        } catch (l1IllL e) {
        }
        return json;
    }

    /**
     * Returns null when parsing throws l1IllL; the cast is unchecked.
     */
    public static <T> T fromJson(String json, Class<T> typeOfT) {
        Object obj = null;
        try {
            if (null == jsonParser) {
                jsonParser = new Llu4e28iiL_2();
            }
            obj = jsonParser.i丨(json, typeOfT);
        } catch (l1IllL e) {
        }
        return (T) obj;
    }

    /**
     * Instance method, unlike toJson/fromJson, so a JsonUtils object is needed; returns null on
     * parse failure.
     */
    public <T> List<Map<String, T>> fromJsonListMap(String json) {
        List<Map<String, T>> obj = null;

        try {
            if (null == jsonParser) {
                jsonParser = new Llu4e28iiL_2();
            }
            obj = jsonParser.丨1(json, new iiLlu4e2811LI<List<Map<String, T>>>() {}.ILII丨1丨());
        } catch (l1IllL e) {
        }

        return obj;
    }

    public <T> Map<String, T> fromJsonMap(String json) {
        Map<String, T> obj = null;

        try {
            if (null == jsonParser) {
                jsonParser = new Llu4e28iiL_2();
            }
            obj = jsonParser.丨1(json, new iiLlu4e2811LI<Map<String, T>>() {}.ILII丨1丨());
        } catch (l1IllL e) {
        }

        return obj;
    }

    /**
     * Never returns null; on failure it returns the items parsed before the error, or an empty
     * list.
     */
    public <T> List<T> fromJsonList(String json, Class<T> classOfT) {
        List<T> list = new ArrayList<>();
        try {
            if (null == jsonParser) {
                jsonParser = new Llu4e28iiL_2();
            }
            for (iiIlLlIIl_2 element : iu4e28lliIi.ILiL(json).iiIlLlIIl()) {
                T t = jsonParser.LiliIlll(element, classOfT);
                list.add(t);
            }
        } catch (l1IllL e) {
        }
        return list;
    }
}
