/*
 * Value holder for a vertex buffer resource. It adds a start vertex and a vertex count to the
 * base's data and handle.
 */
package com.velteno.icycle.android.gplay;

class OpenGLESVertexBuffer extends OpenGLESRessource {
    public int startVertex = 0;
    public int numVertex = 0;

    public OpenGLESVertexBuffer(int _startVertex, int _numVertex, byte[] _data, int _handle) {
        super(_data, _handle);
        startVertex = _startVertex;
        numVertex = _numVertex;
    }
}
