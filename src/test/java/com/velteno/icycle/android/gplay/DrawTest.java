/*
 * Robolectric tests that drive MainActivity's renderer through its extension as JS would. They
 * build little-endian binary messages with a four-byte tag and send them with onBinaryMessage,
 * where create messages use tag 1 and draw messages tag 0. Each test runs onDrawFrame by hand,
 * then checks the resource maps and the program's location lookups. Other tests check that touches
 * and surface sizes are posted to JS, as listed by MainActivityTest.posted(), and that a font load
 * finishes even when its asset is missing.
 */
package com.velteno.icycle.android.gplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Buffers have room to spare; send copies only up to the write position, so unused bytes never
     * reach the activity.
     */
    private static ByteBuffer message(int tag) {
        ByteBuffer buffer = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        return buffer.putInt(tag);
    }

    private static ByteBuffer putBytes(ByteBuffer buffer, byte[] bytes) {
        return buffer.putInt(bytes.length).put(bytes);
    }

    private void send(ByteBuffer buffer) {
        activity._extension.onBinaryMessage(1, Arrays.copyOf(buffer.array(), buffer.position()));
    }

    @Test
    public void createThenDrawMakesTheResourcesAndRendersAFrame() {
        ByteBuffer create = message(1);
        // Program id 1 from the sources "vertex" and "fragment", each as a length-prefixed block.
        putBytes(putBytes(create.putInt(4).putInt(1), "vertex".getBytes()), "fragment".getBytes());
        // Texture id 2: 2x2 at mip level 0, so 2 * 2 * 4 = 16 RGBA bytes.
        putBytes(create.putInt(1).putInt(2).putInt(2).putInt(2).putInt(0), new byte[16]);
        // Vertex buffer id 3: start 0 and 4 vertices in 32 bytes, which gives an 8-byte stride.
        putBytes(create.putInt(2).putInt(3).putInt(0).putInt(4), new byte[32]);
        // Index buffer id 4: 12 bytes, i.e. six 16-bit indices, enough for two triangles.
        putBytes(create.putInt(3).putInt(4), new byte[12]);
        send(create);

        ByteBuffer draw = message(0);
        draw.putInt(1).putFloat(0).putFloat(0).putFloat(0).putFloat(1);
        draw.putInt(2).putInt(1);
        // Program constants of type 2, one vector of four floats.
        draw.putInt(3).putInt(2).putInt(1).putFloat(1).putFloat(2).putFloat(3).putFloat(4);
        // Attribute 0 from vertex buffer 3 at offset 0 in format 1, two floats per vertex.
        draw.putInt(4).putInt(0).putInt(3).putInt(0).putInt(1);
        draw.putInt(5).putInt(0).putInt(GLES20.GL_CLAMP_TO_EDGE).putInt(GLES20.GL_LINEAR).putInt(GLES20.GL_LINEAR);
        draw.putInt(6).putInt(0).putInt(2);
        // Two triangles from index 0 of buffer 4, six indices in all.
        draw.putInt(7).putInt(4).putInt(0).putInt(2);
        send(draw);
        // The GL argument is unused by the renderer, so null is passed; this frame runs the queued
        // create and then draw commands.
        activity.onDrawFrame(null);

        OpenGLESProgramm program = activity._programs.get(1);
        assertArrayEquals(new String[] {"vertex", "fragment"}, program.programStrings);
        assertNotEquals(0, program.handle);
        OpenGLESTexture texture = activity._textures.get(2);
        assertEquals(2, texture.width);
        assertEquals(2, texture.height);
        assertEquals(16, texture.byteData.length);
        assertEquals(4, activity._vertexBuffers.get(3).numVertex);
        assertEquals(32, activity._vertexBuffers.get(3).byteData.length);
        assertEquals(12, activity._indexBuffers.get(4).byteData.length);
        // "vc", "fs0" and "va0" were looked up (GL answers 0 here); "fc" was not
        assertEquals(0, program._uniforms[2][0]);
        assertEquals(0, program._uniforms[1][1]);
        assertEquals(0, program._attribs[0]);
        assertEquals(-1, program._uniforms[0][0]);
        assertTrue(MainActivityTest.posted().contains("{\"name\":\"render\"}"));

        ByteBuffer mip = message(1);
        // A second upload to texture 2 at mip level 1, 1x1 with 4 bytes, which must keep the first
        // handle.
        putBytes(mip.putInt(1).putInt(2).putInt(1).putInt(1).putInt(1), new byte[4]);
        send(mip);
        activity.onDrawFrame(null);
        assertEquals(texture.handle, activity._textures.get(2).handle);
        assertEquals(1, activity._textures.get(2).miplevel);

        // A tag of 2 is neither create nor draw and is expected to log an error under "main".
        send(message(2));
        assertEquals("ERROR. recieved invalid binary message from js", ShadowLog.getLogsForTag("main").get(0).msg);
    }

    @Test
    public void touchesAndTheSurfaceSizeReachJavaScript() {
        // One ACTION_DOWN pointer at (10, 20) should arrive as 24 bytes: action, index 0, count 1,
        // id 0, then both coordinates.
        activity.mGLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        ByteBuffer expected = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        expected.putInt(MotionEvent.ACTION_DOWN).putInt(0).putInt(1).putInt(0).putFloat(10f).putFloat(20f);
        List<String> posted = MainActivityTest.posted();
        assertEquals(Arrays.toString(expected.array()), posted.get(posted.size() - 1));

        // The GL argument is unused, so null is passed; the size should reach JS as "1280;720".
        activity.onSurfaceChanged(null, 1280, 720);
        assertTrue(MainActivityTest.posted().contains("{\"name\":\"updateSize\",\"data\":\"1280;720\"}"));
    }

    @Test
    public void aMissingFontTextureStillFinishes() throws InterruptedException {
        activity._extension.onMessage(1, "{\"name\":\"loadAdditionalFont\",\"data\":\"9;fonts/missing.png\"}");
        String finished = "{\"name\":\"additionalTextureIsFinished\"}";
        // The font load runs on the GL thread, so this polls up to 100 times at 50 ms, about five
        // seconds, for the finished message.
        for (int i = 0; i < 100 && !MainActivityTest.posted().contains(finished); i++) {
            Thread.sleep(50);
        }
        assertTrue(MainActivityTest.posted().contains(finished));
    }
}
