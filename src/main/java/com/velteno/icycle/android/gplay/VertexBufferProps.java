/*
 * Plain holder for a vertex attribute's size, type code and normalized flag, all set by the
 * constructor.
 */
package com.velteno.icycle.android.gplay;

class VertexBufferProps {

    public int size;
    public int type;
    public boolean normalized;

    public VertexBufferProps(int _size, int _type, boolean _normalized) {
        size = _size;
        type = _type;
        normalized = _normalized;
    }

}
