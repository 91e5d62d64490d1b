/*
 * Picks an EGL configuration for a GLSurfaceView that has at least a one-bit stencil buffer and at
 * least the sample buffers and samples passed to the constructor, or returns null when the display
 * offers none.
 */
package com.velteno.icycle.android.gplay;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class MyConfigChooser implements GLSurfaceView.EGLConfigChooser 
{
    private int _aa_sample_buffers = 0;
    private int _aa_samples = 0;
    
    public MyConfigChooser(int aa_sample_buffers, int aa_samples)
    {
        _aa_sample_buffers = aa_sample_buffers;
        _aa_samples = aa_samples;
    }
    
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) 
    {        
        int[] configSpec = new int[]
        {
            EGL10.EGL_STENCIL_SIZE, 1,
            EGL10.EGL_SAMPLE_BUFFERS, _aa_sample_buffers,
            EGL10.EGL_SAMPLES, _aa_samples,
            EGL10.EGL_NONE
        };
        
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
            
        // Asks for at most one match; numConfigs[0] reports how many were found, for example 0
        // when 4x MSAA is unsupported.
        egl.eglChooseConfig(display, configSpec, configs, 1, numConfigs);
        
        if (numConfigs[0] == 0) 
        {
            Log.d("test","MSAA Failed............");
            return null;
        }
        else
        {
            return configs[0];
        }
    }
}
