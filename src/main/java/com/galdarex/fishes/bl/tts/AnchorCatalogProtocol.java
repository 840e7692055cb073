/*
 * Parses two kinds of server JSON responses into model objects. types turns a category list into
 * AnchorTypes, and resources or categoryResources turn an anchor page into AnchorDetail entries.
 * Each response must carry code "0". Every field is read as a trimmed string, with missing or
 * non-primitive fields becoming empty. Entries without an id or name are skipped, and duplicates
 * are dropped. Any parsing failure, including a structural mismatch, is rethrown as
 * IllegalArgumentException with a user-facing retry message, so callers handle a single exception
 * type.
 */
package com.galdarex.fishes.bl.tts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;
import com.galdarex.fishes.bl.bizinterface.model.AnchorTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** 主播库协议的确定性提取器；不包含 UI、缓存或资源下载逻辑。 */
public final class AnchorCatalogProtocol {
    private AnchorCatalogProtocol() {
    }

    /**
     * A missing code reads as "" and fails the check, and a non-object top level makes
     * getAsJsonObject throw.
     */
    private static JsonObject root(String json) {
        JsonObject r = new JsonParser().parse(json).getAsJsonObject();
        if (!"0".equals(text(r, "code"))) throw new IllegalArgumentException();
        return r;
    }

    private static String text(JsonObject o, String n) {
        JsonElement e = o.get(n);
        // Missing, null, object and array values all read as "", so callers test for emptiness
        // instead of null.
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    /**
     * Splits on commas, trims, and drops blanks and duplicates while keeping first-seen order,
     * e.g. " 3, ,9,3" becomes "3,9".
     */
    private static String normalizeTypes(String source) {
        Set<String> types = new LinkedHashSet<>();
        for (String t : source.split(",")) if (!t.trim().isEmpty()) types.add(t.trim());
        StringBuilder r = new StringBuilder();
        for (String t : types) {
            if (r.length() > 0) r.append(',');
            r.append(t);
        }
        return r.toString();
    }

    public static AnchorTypes types(String json) {
        try {
            JsonArray items = root(json).getAsJsonArray("data");
            List<AnchorTypes.ItemsBean> r = new ArrayList<>();
            Set<String> ids = new HashSet<>();
            for (JsonElement e : items) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                // The display name prefers elegantName and falls back to categoryName. An item
                // with no id, no type or no name is dropped, and so is an id already seen.
                String id = text(o, "id"), type = normalizeTypes(text(o, "categoryType"));
                String name = text(o, "elegantName");
                if (name.isEmpty()) name = text(o, "categoryName");
                if (id.isEmpty() || type.isEmpty() || name.isEmpty() || !ids.add(id)) continue;
                AnchorTypes.ItemsBean i = new AnchorTypes.ItemsBean();
                i.setId(id);
                i.setType(type);
                i.setName(name);
                i.setTag(text(o, "tag"));
                r.add(i);
            }
            // An empty result counts as bad data, so a successful return always holds at least one
            // item.
            if (r.isEmpty()) throw new IllegalArgumentException();
            AnchorTypes t = new AnchorTypes();
            t.setStatus("0");
            t.setItems(r);
            return t;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("主播分类数据异常，请重试", e);
        }
    }

    /**
     * Absolute URLs pass through, and protocol-relative ones get https. A relative path is joined
     * to base with exactly one slash, e.g. base "cdn/a/" and value "/x.png" give "cdn/a/x.png".
     */
    private static String avatar(String base, String value) {
        if (value.isEmpty() || value.startsWith("https://") || value.startsWith("http://")) return value;
        if (value.startsWith("//")) return "https:" + value;
        if (base.isEmpty()) return value;
        return base.replaceAll("/+$", "") + "/" + value.replaceAll("^/+", "");
    }

    public static List<AnchorDetail> resources(String json) {
        return resources(json, false);
    }

    public static List<AnchorDetail> categoryResources(String json) {
        return resources(json, true);
    }

    private static List<AnchorDetail> resources(String json, boolean category) {
        try {
            JsonObject data = root(json).getAsJsonObject("data"), page = data;
            JsonArray items = page.getAsJsonArray("list"), source = items;
            // A total larger than the list length means the response holds only part of the data,
            // so it is rejected.
            if (page.has("total") && !page.get("total").isJsonNull()
                    && page.get("total").getAsInt() > source.size()) throw new IllegalArgumentException();
            List<AnchorDetail> r = new ArrayList<>();
            Set<String> ids = new HashSet<>();
            for (JsonElement e : source) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                String id = text(o, "anchorid"), name = text(o, "name");
                // Only entries with vaild "1" are kept. Duplicates are keyed on the id and name
                // pair, so the same id with a different name is kept twice.
                if (id.isEmpty() || name.isEmpty() || !"1".equals(text(o, "vaild")) || !ids.add(id + "\n" + name)) continue;
                AnchorDetail a = new AnchorDetail();
                AnchorDetail.AnchorBean b = new AnchorDetail.AnchorBean();
                b.setId(id);
                b.setName(name);
                b.setType(normalizeTypes(text(o, "type")));
                b.setUrl(text(o, "introduceurl"));
                b.setDesc(text(o, "description"));
                b.setCharacter(text(o, "character"));
                b.setGender(text(o, "gender"));
                // Language defaults to "zh" when absent.
                b.setLg(text(o, "lg").isEmpty() ? "zh" : text(o, "lg"));
                b.setVaild("1");
                b.setIssvip(text(o, "issvip"));
                b.setIssrt(text(o, "issrt"));
                b.setTag(text(o, "tag"));
                // The avatar prefix is read once from the page's data object, not from each entry.
                b.setIcon(avatar(text(data, "avatarUrlPrefix"), text(o, "icon")));
                b.setPrice(text(o, "price"));
                a.setAnchor(b);
                List<AnchorDetail.SampleBean> samples = new ArrayList<>();
                // Missing or non-array samples leave an empty, non-null list, which the caches'
                // validity checks require.
                if (o.has("samples") && o.get("samples").isJsonArray())
                    for (JsonElement se : o.getAsJsonArray("samples")) {
                        if (!se.isJsonObject()) continue;
                        JsonObject so = se.getAsJsonObject();
                        AnchorDetail.SampleBean s = new AnchorDetail.SampleBean();
                        s.setUrl(text(so, "sampleurl"));
                        s.setName(text(so, "name"));
                        s.setStyle(text(so, "style"));
                        s.setDegree(text(so, "degree"));
                        samples.add(s);
                    }
                a.setSample(samples);
                r.add(a);
            }
            // An empty result is an error for the full list. For a category it is accepted only
            // when the source list is empty or every entry is an object with an explicit vaild
            // other than "1".
            if (r.isEmpty()) {
                if (!category) throw new IllegalArgumentException();
                for (JsonElement e : source) {
                    if (!e.isJsonObject()) throw new IllegalArgumentException();
                    String v = text(e.getAsJsonObject(), "vaild");
                    if (v.isEmpty() || "1".equals(v)) throw new IllegalArgumentException();
                }
            }
            return r;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("主播资源数据异常，请重试", e);
        }
    }
}
