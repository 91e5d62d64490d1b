/*
 * Value holder for one texture resource. It adds width, height, mip level and index to the data
 * and handle kept by the OpenGLESRessource base.
 */
package com.velteno.icycle.android.gplay;

class OpenGLESTexture extends OpenGLESRessource {
    public int width = 0;
    public int height = 0;
    public int miplevel = 0;
    public int index = 0;

    public OpenGLESTexture(int _width, int _height, int _index, int _miplevel, byte[] _data, int _handle) {
        super(_data, _handle);
        width = _width; height = _height;
        index = _index;
        miplevel = _miplevel;
    }
}
