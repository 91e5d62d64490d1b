/*
 * Plain holder for three sampler settings, wrap, filter and mipfilter, as integer codes set by the
 * constructor.
 */
package com.velteno.icycle.android.gplay;

class Sampler {
    public int wrap;
    public int filter;
    public int mipfilter;

    public Sampler(int _wrap, int _filter, int _mipfilter) {
        this.wrap = _wrap;
        this.filter = _filter;
        this.mipfilter = _mipfilter;
    }
}
