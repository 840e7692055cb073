/*
 * Keeps one shared catalog of TTS voice anchors in memory, obtained through instance(). The
 * catalog is seeded from a bundled asset, a disk cache and the user's saved selections, then
 * refreshed by two network requests that are merged only once both have arrived. Public load entry
 * points move onto the main thread through onMain. There, begin compares the published catalog
 * against the newest version reported by the category cache and remote config, and the listeners
 * queued by loadData are drained once per outcome. A generation counter makes stale callbacks from
 * abandoned loads do nothing, and per-category fetches go through their own versioned cache and
 * merge into the same list that the lookup, filter and pricing methods read.
 */
package com.galdarex.fishes.bl.tts;

import com.google.gson.Gson;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.disposables.Disposable;

import app.prefs.CacheStore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galdarex.fishes.api.session.AnchorCollectionDao;
import com.galdarex.fishes.api.request.AnchorTypesFetcher;
import com.galdarex.fishes.api.request.AnchorCatalogApi;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.bl.bizinterface.model.AnchorCollectionBean;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;
import com.galdarex.fishes.bl.bizinterface.model.AnchorTypes;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class AnchorManager {
    private final Context mContext = MyApplication.getInstance();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Disk copy of the full catalog (types plus anchor details), looked up by version in the
     * constructor and in begin and written by complete.
     */
    private final AnchorCatalogCache cache = new AnchorCatalogCache(
            new File(mContext.getCacheDir(), "anchor_catalog_v9/catalog.json"));
    /**
     * Holds the two catalog calls of the current load; it is cleared whenever a load completes,
     * fails or restarts, while categoryRequests only drops each call as it finishes.
     */
    private final CompositeDisposable requests = new CompositeDisposable();
    private final CompositeDisposable categoryRequests = new CompositeDisposable();
    private final AnchorCategoryCache categoryCache = new AnchorCategoryCache(
            new File(mContext.getCacheDir(), "anchor_categories_v9"));
    /**
     * Touched only on the main thread; entries are one-shot and are removed by deliver before they
     * are called.
     */
    private final List<ILoadListener> listeners = new ArrayList<>();

    /**
     * Replaced copy-on-write: every change builds a new list and assigns it, so a reader on
     * another thread iterating the old reference never sees it change under it.
     */
    private volatile List<Anchor> mAnchors = new ArrayList<>();
    private volatile AnchorTypes mAnchorTypes;
    /**
     * Version of the last published catalog, -1 until publish runs; begin treats a catalog as
     * fresh only when this reaches the known version.
     */
    private int catalogVersion = -1;
    private boolean isLoading;
    /**
     * Bumped by each new load, by fail and by a restart in complete; callbacks capture it as run
     * and return early once it no longer matches.
     */
    private int generation;
    /**
     * Hold whichever of the two catalog responses arrived first until the other completes the
     * pair.
     */
    private AnchorTypes pendingTypes;
    private List<AnchorDetail> pendingAnchors;
    private static volatile AnchorManager mSelf;
    /**
     * Recomputed by publish as true only when the published list has an anchor with id "al_sijia";
     * it stays true until something is published.
     */
    public boolean isSiJiaEnable = true;

    /**
     * The bundled asset fills the list first, then a disk-cached catalog replaces it wholesale if
     * present, then saved selections are re-added. The explicit restoreSelections covers the case
     * with no cache. begin is posted because the constructor may run off the main thread.
     */
    private AnchorManager() {
        mAnchors = bundled();
        AnchorCatalogCache.Entry cached = cache.get(0);
        if (cached != null) {
            publish(cached.types, cached.anchors, cached.version);
        }
        restoreSelections();
        main.post(this::begin);
    }

    /**
     * Double-checked locking; mSelf being volatile keeps a half-built instance from being seen by
     * another thread.
     */
    public static AnchorManager instance() {
        if (mSelf == null) {
            synchronized (AnchorManager.class) {
                if (mSelf == null)
                    mSelf = new AnchorManager();
            }
        }
        return mSelf;
    }

    public interface AnchorListListener {
        void onSuccess(List<Anchor> anchors);

        void onFailed(String message);
    }

    /**
     * The listener fires once, at once if the catalog is already current, otherwise when the
     * running or newly started load succeeds or fails.
     */
    public void loadData(ILoadListener listener) {
        onMain(() -> addLoadListener(listener));
    }

    public void loadAnchors() {
        onMain(this::begin);
    }

    /**
     * If the saved voice name is not in the current list, the matching entry from the bundled
     * asset is added so that the name can still be resolved.
     */
    public void loadLocalAnchor() {
        restoreSelections();
        String name = UserSettings.getInstance().getVoicePersonName();
        if (getAnchorByName(name) == null)
            bundled().stream()
                    .filter(a -> Objects.equals(name, a.getDetail().getAnchor().getName()))
                    .findFirst()
                    .ifPresent(this::remember);
    }

    public void loadAnchorsByCategory(String type, AnchorListListener listener) {
        onMain(() -> dispatchCategoryLoad(type, listener));
    }

    /**
     * Stores the full detail as JSON under the key restoreSelections reads back, so the choice
     * survives a catalog that no longer lists it; anchors missing id or name are ignored.
     */
    public void rememberSelectedAnchor(Anchor anchor) {
        if (!valid(anchor))
            return;
        CacheStore.put(mContext, "selected_anchor_v9",
                new Gson().toJson(anchor.getDetail()));
        remember(anchor);
    }

    public void removeLoadListener(ILoadListener listener) {
        onMain(() -> removeListener(listener));
    }

    public interface ILoadListener {
        void onLoadFinish();

        void onLoadFail();
    }

    /**
     * Highest of the category cache's version and the remote version clamped at 0, e.g. category 3
     * and remote -1 give 3.
     */
    private int knownCatalogVersion() {
        return Math.max(categoryCache.getVersion(),
                Math.max(0, RemoteConfig.getInstance().getAnchorDetailVersion()));
    }

    private void removeListener(ILoadListener listener) {
        listeners.remove(listener);
    }

    private void dispatchCategoryLoad(String type, AnchorListListener listener) {
        loadCategory(type, listener);
    }

    private void begin() {
        // While a load is in flight, callers only wait: the listener they queued is drained by
        // that load's deliver.
        if (isLoading)
            return;
        int version = knownCatalogVersion();
        // Up to date, e.g. catalogVersion 5 against a known 5, so listeners are answered without
        // any request.
        if (mAnchorTypes != null && catalogVersion >= version) {
            deliver(true);
            return;
        }
        AnchorCatalogCache.Entry cached = cache.get(version);
        if (cached != null) {
            publish(cached.types, cached.anchors, cached.version);
            deliver(true);
            return;
        }
        isLoading = true;
        pendingTypes = null;
        pendingAnchors = null;
        int run = ++generation;
        // The version the merged result will be stored and published under; it never drops below
        // what is already published.
        int request = Math.max(version, catalogVersion);
        track(new AnchorTypesFetcher(mContext).fetchAnchorTypes(new AnchorTypesFetcher.AnchorTypesCallback() {
            @Override
            public void onFailed(String message) {
                fail(run);
            }

            @Override
            public void onSuccess(AnchorTypes data) {
                if (run != generation)
                    return;
                pendingTypes = data;
                complete(run, request);
            }
        }));
        // If the types request has already failed, fail has reset isLoading and bumped generation,
        // so the catalog request is not started.
        if (isLoading && run == generation)
            track(new AnchorCatalogApi(mContext).fetchAllAnchors(new AnchorCatalogApi.AnchorCatalogCallback() {
                @Override
                public void onFailed(String message) {
                    fail(run);
                }

                @Override
                public void onSuccess(List<AnchorDetail> data) {
                    if (run != generation)
                        return;
                    pendingAnchors = data;
                    complete(run, request);
                }
            }));
    }

    /**
     * Reads the asset one JSON AnchorDetail per line, keeps only entries whose getVaild() is "1"
     * and gives null samples an empty list. An IO or parse error ends the read and returns
     * whatever was gathered before it.
     */
    private List<Anchor> bundled() {
        List<Anchor> data = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(mContext.getAssets().open("anchors.data"), "UTF-8"))) {
            Gson parser = new Gson();
            String line;
            while ((line = reader.readLine()) != null) {
                AnchorDetail detail = parser.fromJson(line, AnchorDetail.class);
                if (detail == null || detail.getAnchor() == null
                        || !"1".equals(detail.getAnchor().getVaild()))
                    continue;
                if (detail.getSample() == null)
                    detail.setSample(new ArrayList<>());
                data.add(new Anchor(detail));
            }
        } catch (IOException | RuntimeException ignored) {}
        return data;
    }

    private void loadCategory(String type, AnchorListListener listener) {
        // Only all-digit category ids are accepted; anything else, including null or empty, fails
        // at once without a request.
        if (type == null || !type.matches("[0-9]+")) {
            listener.onFailed("主播分类无效，请重试");
            return;
        }
        // Syncs the category cache's version with the newest known one before reading, so that get
        // is asked against the current version.
        updateCategoryCacheVersion();
        List<AnchorDetail> cached = categoryCache.get(type);
        if (cached != null) {
            listener.onSuccess(categoryAnchors(cached));
            return;
        }
        int version = categoryCache.getVersion();
        // A one-element array lets the anonymous callback reach the Disposable that is only
        // assigned after the call returns.
        final Disposable[] request = new Disposable[1];
        request[0] = new AnchorCatalogApi(mContext).fetchAnchorsByCategory(type, new AnchorCatalogApi.AnchorCatalogCallback() {
            @Override
            public void onSuccess(List<AnchorDetail> data) {
                if (request[0] != null)
                    categoryRequests.remove(request[0]);
                updateCategoryCacheVersion();
                // The version moved while the request was out, so this response belongs to an
                // older catalog; loadCategory runs again and reads the cache or fetches anew
                // instead of storing it. A failure is handled the same way.
                if (version != categoryCache.getVersion()) {
                    loadCategory(type, listener);
                    return;
                }
                categoryCache.put(type, data, version);
                listener.onSuccess(categoryAnchors(data));
            }

            @Override
            public void onFailed(String message) {
                if (request[0] != null)
                    categoryRequests.remove(request[0]);
                updateCategoryCacheVersion();
                if (version != categoryCache.getVersion()) {
                    loadCategory(type, listener);
                    return;
                }
                listener.onFailed(message);
            }
        });
        if (request[0] != null)
            categoryRequests.add(request[0]);
    }

    /**
     * Wraps each detail and merges it into the shared list, replacing an entry with the same id
     * and name in place or appending it. For example, a list [A,B] with data [B',C] becomes
     * [A,B',C] and the call returns visible([B',C]).
     */
    private List<Anchor> categoryAnchors(List<AnchorDetail> data) {
        List<Anchor> result = new ArrayList<>();
        List<Anchor> updated = new ArrayList<>(mAnchors);
        for (AnchorDetail detail : data) {
            Anchor anchor = new Anchor(detail);
            result.add(anchor);
            int position = -1;
            for (int i = 0; i < updated.size(); i++) {
                if (same(updated.get(i), detail.getAnchor())) {
                    position = i;
                    break;
                }
            }
            if (position < 0)
                updated.add(anchor);
            else
                updated.set(position, anchor);
        }
        mAnchors = updated;
        return visible(result);
    }

    private void complete(int run, int requested) {
        // Both responses of the current run must be present; the first one to arrive just returns
        // here.
        if (run != generation || pendingTypes == null || pendingAnchors == null)
            return;
        // A newer version appeared while loading, so the pair is dropped, the generation bump
        // stops late callbacks and begin starts over against the newer version.
        if (knownCatalogVersion() > requested) {
            isLoading = false;
            ++generation;
            requests.clear();
            begin();
            return;
        }
        // Persisted before publishing, so a later start can publish from disk without a request.
        cache.put(requested, pendingTypes, pendingAnchors);
        publish(pendingTypes, pendingAnchors, requested);
        isLoading = false;
        requests.clear();
        deliver(true);
    }

    private void deliver(boolean ready) {
        // Copied and cleared before calling out, so a listener that registers again from its
        // callback waits for the next load instead of being called twice.
        List<ILoadListener> copy = new ArrayList<>(listeners);
        listeners.clear();
        for (ILoadListener listener : copy) {
            if (ready)
                listener.onLoadFinish();
            else listener.onLoadFail();
        }
    }

    /**
     * Either request failing ends the whole load, and the generation bump makes the other
     * request's later callback do nothing.
     */
    private void fail(int run) {
        if (run != generation)
            return;
        isLoading = false;
        ++generation;
        requests.clear();
        pendingTypes = null;
        pendingAnchors = null;
        deliver(false);
    }

    private void addLoadListener(ILoadListener listener) {
        if (listener != null)
            listeners.add(listener);
        begin();
    }

    /**
     * Runs inline when already on the main thread, so listener and load state are only changed
     * there.
     */
    private void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper())
            action.run();
        else main.post(action);
    }

    /**
     * Replaces the list wholesale with the new catalog, then restoreSelections re-adds saved
     * choices and history entries the catalog lacks.
     */
    private void publish(AnchorTypes types, List<AnchorDetail> data, int version) {
        List<Anchor> updated = new ArrayList<>();
        for (AnchorDetail detail : data)
            updated.add(new Anchor(detail));
        mAnchors = updated;
        mAnchorTypes = types;
        catalogVersion = version;
        isSiJiaEnable = false;
        for (Anchor anchor : updated)
            if ("al_sijia".equals(anchor.getDetail().getAnchor().getId())) {
                isSiJiaEnable = true;
                break;
            }
        restoreSelections();
    }

    private void track(Disposable request) {
        if (request != null)
            requests.add(request);
    }

    /**
     * An anchor counts only with a detail, a bean, an id and a name; lookups skip anything else.
     */
    private boolean valid(Anchor anchor) {
        return anchor != null && anchor.getDetail() != null
                && anchor.getDetail().getAnchor() != null
                && anchor.getDetail().getAnchor().getId() != null
                && anchor.getDetail().getAnchor().getName() != null;
    }

    private void remember(Anchor anchor) {
        if (!valid(anchor))
            return;
        // Identity is id plus name; an anchor already present is not added twice.
        if (mAnchors.stream().anyMatch(a -> same(a, anchor.getDetail().getAnchor())))
            return;
        List<Anchor> updated = new ArrayList<>(mAnchors);
        updated.add(anchor);
        mAnchors = updated;
    }

    /**
     * Builds a minimal detail with no samples, defaulting a null type to "" and a null getLg to
     * "zh", so history entries can join the list without a catalog entry.
     */
    private void restoreHistory(List<AnchorDetail.AnchorBean> history) {
        if (history == null)
            return;
        for (AnchorDetail.AnchorBean bean : history) {
            if (bean == null || bean.getId() == null || bean.getName() == null)
                continue;
            AnchorDetail detail = new AnchorDetail();
            detail.setAnchor(bean);
            detail.setSample(new ArrayList<>());
            if (bean.getType() == null)
                bean.setType("");
            if (bean.getLg() == null)
                bean.setLg("zh");
            remember(new Anchor(detail));
        }
    }

    /**
     * Each source sits in its own try so a bad one does not skip the rest. Because remember
     * ignores duplicates, the saved selection wins over getVoiceList2, which wins over
     * getVoiceList.
     */
    private void restoreSelections() {
        try {
            AnchorDetail selected = new Gson()
                    .fromJson((String) CacheStore.get(mContext, "selected_anchor_v9", ""),
                            AnchorDetail.class);
            if (selected != null && selected.getAnchor() != null) {
                if (selected.getSample() == null)
                    selected.setSample(new ArrayList<>());
                remember(new Anchor(selected));
            }
        } catch (RuntimeException ignored) {}
        try {
            restoreHistory(UserSettings.getInstance().getVoiceList2());
        } catch (RuntimeException ignored) {}
        try {
            restoreHistory(UserSettings.getInstance().getVoiceList());
        } catch (RuntimeException ignored) {}
    }

    private boolean same(Anchor anchor, AnchorDetail.AnchorBean bean) {
        // Both id and name must match; the bean itself is not null-checked.
        return valid(anchor) && Objects.equals(anchor.getDetail().getAnchor().getId(), bean.getId())
                && Objects.equals(anchor.getDetail().getAnchor().getName(), bean.getName());
    }

    private void updateCategoryCacheVersion() {
        // Uses the published catalogVersion rather than the category cache's own version, together
        // with the remote version clamped at 0.
        categoryCache.updateVersion(Math.max(catalogVersion,
                Math.max(0, RemoteConfig.getInstance().getAnchorDetailVersion())));
    }

    /**
     * Returns the first valid anchor with that name in list order, or null.
     */
    public Anchor getAnchorByName(String name) {
        for (Anchor a : mAnchors) {
            if (!valid(a)) {
                continue;
            }
            if (Objects.equals(name, a.getDetail().getAnchor().getName())) {
                return a;
            }
        }
        return null;
    }

    public String getAnchorNameById(String id) {
        Anchor anchor = getAnchorById(id);

        // Falls back to the saved voice name when the id is unknown.
        return anchor == null ? UserSettings.getInstance().getVoicePersonName() : anchor.getDetail().getAnchor().getName();
    }

    /**
     * 根据名字获取资源
     *
     * @param name      朗读名字
     * @param wordCount 未合成的文字字数
     * @return price[0]为朗读价格，price[1]为所在档位的字数上限
     */
    public int[] getAnchorPriceById(String name, int wordCount) {
        String priceList;
        int[] price = new int[2];
        // Defaults returned when no anchor has this name or its price list is empty: the remote
        // record price and an upper bound of 1.
        price[0] = RemoteConfig.getInstance().getRecordPrice();
        price[1] = 1;
        Anchor anchor = getAnchorByName(name);

        if (anchor != null) {
            if (anchor.getDetail().getAnchor() != null) {
                priceList = anchor.getDetail().getAnchor().getPrice();
            } else {
                if (mAnchors.size() > 0) {
                    anchor = mAnchors.get(0);
                    if (anchor.getDetail().getAnchor() != null) {
                        priceList = anchor.getDetail().getAnchor().getPrice();
                    } else {
                        priceList = "20,40|50,80|100,160|300,240|1000,400|5000,560|20000,1040";
                    }
                } else {
                    priceList = "20,40|50,80|100,160|300,240|1000,400|5000,560|20000,1040";
                }
            }
            if (priceList == null || priceList.trim().isEmpty())
                return price;
            // With "20,40|50,80|100,160|..." and 60 words the tiers 0–20 and 20–50 miss and 50–100
            // hits, giving {160, 100}.
            String[] prices = priceList.split("\\|");
            // 每档格式为"字数上限,价格"，上一档的上限即本档的下限
            String lowerBound = "0";
            int bigMinPrice = 0;
            int bigPrice = 0;
            String[] pric;

            for (String item : prices) {
                pric = item.split(",");
                String upperBound = pric[0];

                if (wordCount > Integer.parseInt(lowerBound) && wordCount <= Integer.parseInt(upperBound)) {
                    price[0] = Integer.parseInt(pric[1]);
                    price[1] = Integer.parseInt(upperBound);
                    return price;
                }
                // Tracks the tier with the highest upper bound so counts beyond every tier still
                // get a price.
                if (Integer.parseInt(upperBound) > bigMinPrice) {
                    bigMinPrice = Integer.parseInt(upperBound);
                    bigPrice = Integer.parseInt(pric[1]);
                }
                lowerBound = upperBound;
            }
            // For example, 30000 words against a top tier "20000,1040" gives {1040, 20000}. A
            // count of 0 or less matches no tier, so the defaults are returned.
            if (wordCount > bigMinPrice) {
                price[0] = bigPrice;
                price[1] = bigMinPrice;
            }
        }
        return price;
    }

    /**
     * 获得主播列表，经过过滤
     */
    public List<Anchor> getShowAnchors() {
        return visible(getAnchors());
    }

    /**
     * 获取某一种类型的主播
     */
    public List<Anchor> getShowAnchorsByType(String type) {
        return visible(getAnchorsByType(type));
    }

    /**
     * 过滤主播列表，未开启显示时去掉xzs_主播
     */
    private List<Anchor> visible(List<Anchor> anchors) {
        // Read on every call, default false; while false, anchors whose id starts with "xzs_" are
        // dropped.
        boolean isShowYZS = (Boolean) CacheStore.get(mContext, "isShowYZS", Boolean.FALSE);
        List<Anchor> showAnchors = new ArrayList<>();
        for (Anchor anchor : anchors) {
            if (!isShowYZS) {
                if (!anchor.getDetail().getAnchor().getId().startsWith("xzs_")) {
                    showAnchors.add(anchor);
                }
            } else {
                showAnchors.add(anchor);
            }
        }
        return showAnchors;
    }

    /**
     * 获取所有的主播
     */
    public List<Anchor> getAnchors() {
        // A copy, so callers cannot change the shared list.
        return new ArrayList<>(mAnchors);
    }

    public List<Anchor> getAnchorCollectionsFromDbList() {
        List<Anchor> collects = new ArrayList<>();
        // Results follow the stored collection order, matched by both id and name; stored entries
        // absent from the current list are skipped.
        List<AnchorCollectionBean> collections = AnchorCollectionDao.getInstance().findAll();
        if (collections != null) {
            for (AnchorCollectionBean anchor : collections) {
                for (Anchor localAnchor : mAnchors) {
                    if (valid(localAnchor) && Objects.equals(anchor.getAnchorId(), localAnchor.getDetail().getAnchor().getId())
                            && Objects.equals(anchor.getName(), localAnchor.getDetail().getAnchor().getName())) {
                        collects.add(localAnchor);
                        break;
                    }
                }
            }
        }
        return collects;
    }

    /**
     * 获取所有的主播类型
     */
    public AnchorTypes getAnchorTypes() {
        return mAnchorTypes;
    }

    public List<Anchor> getAnchorsByType(String type) {
        List<Anchor> anchors = new ArrayList<>();
        for (final Anchor anchor : mAnchors) {
            if (!valid(anchor))
                continue;
            // The type field is a comma-separated list matched element by element, so "1,12"
            // matches "12" but not "2".
            if (anchor.getDetail().getAnchor().getType() != null
                    && Arrays.asList(anchor.getDetail().getAnchor().getType().split(",")).contains(type))
                anchors.add(anchor);
        }
        return anchors;
    }

    public List<Anchor> searchByName(String name) {
        List<Anchor> anchors = new ArrayList<>();
        // Blank queries return an empty list; otherwise the trimmed text is matched as a substring
        // of names among the visible anchors only.
        if (name == null || name.trim().isEmpty())
            return anchors;
        for (final Anchor anchor : getShowAnchors()) {
            if (anchor.getDetail().getAnchor().getName().contains(name.trim())) {
                anchors.add(anchor);
            }
        }

        return anchors;
    }

    public int getPositionById(String id) {

        for (int i = 0; i < mAnchors.size(); i++) {
            if (Objects.equals(id, mAnchors.get(i).getDetail().getAnchor().getId())) {
                return i;
            }
        }

        // An id that is not found gives 0, the same as the first position.
        return 0;
    }

    public Anchor getAnchorById(String anchor_id) {
        //适配yzs主播id
        if (anchor_id == null)
            return null;
        // Only the first "yzs" is rewritten, e.g. "yzs_a" becomes "xzs_a", so ids of that form
        // match "xzs" entries.
        if (anchor_id.startsWith("yzs")) {
            anchor_id = anchor_id.replaceFirst("yzs", "xzs");

        }
        final String name = UserSettings.getInstance().getVoicePersonName();
        // Prefers the anchor under the saved voice name when its id matches, before the first id
        // match in list order, which matters when two entries share an id with different names.
        Anchor localAnchor = getAnchorByName(name);
        if (valid(localAnchor) && Objects.equals(anchor_id, localAnchor.getDetail().getAnchor().getId()))
            return localAnchor;
        for (Anchor a : mAnchors) {
            if (!valid(a) || !Objects.equals(anchor_id, a.getDetail().getAnchor().getId()))
                continue;
            return a;
        }
        return null;
    }
}
