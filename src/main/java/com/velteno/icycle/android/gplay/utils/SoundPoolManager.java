package com.velteno.icycle.android.gplay.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.velteno.icycle.android.gplay.MediaService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Plays the short sounds of MediaService.sounds from one shared sound pool.
 */
public class SoundPoolManager {
    private static SoundPoolManager _instance;

    private SoundPool _soundPool;
    /** sample ids of the loaded sounds MAP<resid,sampleid> */
    private Map<Integer, Integer> _samples = new HashMap<Integer, Integer>();
    /** streams started and not yet stopped */
    private Set<Integer> _streams = new HashSet<Integer>();
    private int _loaded;

    public static synchronized SoundPoolManager getInstance() {
        if (_instance == null) {
            _instance = new SoundPoolManager();
        }
        return _instance;
    }

    /**
     * Loads every sound of MediaService.sounds; the listener hears once the last load completes.
     */
    public void loadSounds(Context context, final ISoundPoolLoaded listener) {
        _soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        _samples.clear();
        _streams.clear();
        _loaded = 0;
        _soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (++_loaded == _samples.size()) {
                    listener.onSuccess();
                }
            }
        });
        for (Integer resId : MediaService.sounds.values()) {
            _samples.put(resId, _soundPool.load(context, resId, 1));
        }
    }

    public int playSound(int resId, float volume, boolean loop) {
        int streamId = _soundPool.play(_samples.get(resId), volume, volume, 1, loop ? -1 : 0, 1f);
        _streams.add(streamId);
        return streamId;
    }

    public void stop(int streamId) {
        _soundPool.stop(streamId);
        _streams.remove(streamId);
    }

    public void setVolume(int streamId, float volume) {
        _soundPool.setVolume(streamId, volume, volume);
    }

    /**
     * Stops every stream started; the loaded sounds stay for later plays.
     */
    public void release() {
        for (Integer streamId : _streams) {
            _soundPool.stop(streamId);
        }
        _streams.clear();
    }
}
