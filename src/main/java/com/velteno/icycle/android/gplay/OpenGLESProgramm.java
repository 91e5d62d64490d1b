/*
 * Wraps a GL program handle and caches its uniform and attribute locations, querying GL with a
 * generated name on first use and returning the stored value afterwards.
 */
package com.velteno.icycle.android.gplay;

import android.opengl.GLES20;

class OpenGLESProgramm extends OpenGLESRessource
{
    public String[] programStrings;
	public int[][] _uniforms;
	public int[] _attribs;
	public String[] _uniformLocationNameDictionary;
	
	public OpenGLESProgramm(String[] _programStrings, int _handle) 
	{
		super(null, _handle);
        
		programStrings = _programStrings;
		_uniforms = new int[][] {new int[] { -1, -1, -1, -1, -1},new int[] { -1, -1, -1, -1, -1},new int[] { -1, -1, -1, -1, -1}};
        _attribs = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1};
		_uniformLocationNameDictionary = new String[] {
			"fc",
			"fs",
		    "vc"
		};
	}
	
	public int getUniformLocation(int programType, int index) 
	{
		// Slot index+1 lets index -1 mean the bare name: programType 2 with index -1 looks up "vc"
		// in slot 0, and with index 3 it looks up "vc3" in slot 4.
		if (_uniforms[programType][index + 1] != -1) 
		{
			return _uniforms[programType][index + 1];
		}
		
		String uniformName = "";
		
		if (index == -1) 
		{
			uniformName = _uniformLocationNameDictionary[programType];
		}
		else
		{
			uniformName = _uniformLocationNameDictionary[programType] + index;
		}
	
        int location = GLES20.glGetUniformLocation(handle, uniformName);
        _uniforms[programType][index + 1] = location;
        
		return location;
	}
	
	public int getAttribLocation(int index) 
	{
		if (_attribs[index] != -1) 
		{
			return _attribs[index];
		}
		
        // Attribute names run from "va0" to "va8"; a location of -1 stays uncached and is queried
        // again on the next call.
        int location = GLES20.glGetAttribLocation(handle, "va" + index);
        _attribs[index] = location;
    
        return location;
	}
}
