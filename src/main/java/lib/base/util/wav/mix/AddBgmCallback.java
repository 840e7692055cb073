/*
 * Neither callback carries a reason or any data; callers learn only the outcome.
 */
package lib.base.util.wav.mix;

/**
 * Result of mixing the background music into a work.
 */
public interface AddBgmCallback {
    void onSuccess();

    void onFailed();
}
