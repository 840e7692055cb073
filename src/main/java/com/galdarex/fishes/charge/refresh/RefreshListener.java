package com.galdarex.fishes.charge.refresh;

/**
 * A cache that reloads its data when told to; HomeActivity and the sample screens call
 * onRefresh on each one (ChargeCache, CharCache, SamplesManager).
 */
public abstract class RefreshListener {

    /**
     * @param arg what to refresh, e.g. "text" for the text samples; empty for everything
     */
    public abstract void onRefresh(String arg);
}
