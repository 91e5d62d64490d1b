/*
 * Holds a GL object handle with an optional byte array and byte range.
 */
package com.velteno.icycle.android.gplay;

class OpenGLESRessource 
{
    public int handle;
	public byte[] byteData;
	public int startByte;
	public int numBytes;
	
	public OpenGLESRessource(byte[] _byteData, int _handle) 
	{		
		byteData = _byteData;
		handle = _handle;		
	}
}
