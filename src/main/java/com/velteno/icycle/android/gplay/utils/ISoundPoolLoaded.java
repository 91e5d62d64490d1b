package com.velteno.icycle.android.gplay.utils;

/**
 * Callback for when the sound pool has loaded
 */
public interface ISoundPoolLoaded {
    /**
     * Only success is reported through this interface.
     */
    public void onSuccess();
}
