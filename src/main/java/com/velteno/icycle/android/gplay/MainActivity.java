/*
 * Hosts the game: a Crosswalk web view runs the JavaScript, and this activity answers the calls
 * that LoaderHandlerExtension forwards from it. It draws with GLES 2.0, plays sounds through
 * MediaService, and reaches Play Games, billing and Firebase Analytics. Startup runs onCreate,
 * then the sound pool load, whose onSuccess loads the first page. Calls from JS queue binary
 * create and draw messages under the activity's lock. Each onDrawFrame on the GL thread takes both
 * queues, runs their create messages before their draw messages, then calls the extension's
 * render. GL resources live in id-keyed maps, and draw commands for constants, attributes and
 * textures use the program picked by an earlier setProgram.
 */
package com.velteno.icycle.android.gplay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.vending.billing.BillingService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velteno.icycle.android.gplay.utils.AchievementsHelper;
import com.velteno.icycle.android.gplay.utils.ExtentionHelper;
import com.velteno.icycle.android.gplay.utils.ISoundPoolLoaded;
import com.velteno.icycle.android.gplay.utils.LocalizationHelper;
import com.velteno.icycle.android.gplay.utils.SoundPoolManager;
import com.velteno.icycle.android.gplay.xwalkExtensions.LoaderHandlerExtension;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The start. A hidden web view runs the game's JavaScript, which talks to this activity through
 * LoaderHandlerExtension; the activity draws what it sends with GLES 2.0 and plays its sounds
 * through MediaService.
 */
public class MainActivity extends Activity implements GLSurfaceView.Renderer, ISoundPoolLoaded {
    /**
     * Request codes passed to startActivityForResult for the Play Games screens.
     */
    private static final int REQUEST_ACHIEVEMENTS = 1;
    private static final int REQUEST_LEADERBOARD = 2;

    /** vertex formats of setVertexBufferAt: float1, float2, float3, float4, bytes4 */
    private static final VertexBufferProps[] VERTEX_FORMATS = new VertexBufferProps[] {
        new VertexBufferProps(1, GLES20.GL_FLOAT, false),
        new VertexBufferProps(2, GLES20.GL_FLOAT, false),
        new VertexBufferProps(3, GLES20.GL_FLOAT, false),
        new VertexBufferProps(4, GLES20.GL_FLOAT, false),
        new VertexBufferProps(4, GLES20.GL_UNSIGNED_BYTE, true)
    };

    /**
     * Public so that tests can dispatch touches to it; it stays INVISIBLE until JS calls
     * setReadyState.
     */
    public GLSurfaceView mGLSurfaceView;
    /**
     * Package-private so that tests can inject messages through onMessage, onSyncMessage and
     * onBinaryMessage; it is created in onCreate before the touch listener can first fire.
     */
    LoaderHandlerExtension _extension;
    private XWalkView _xWalkView;
    private GoogleApiClient _googleApiClient;
    private BillingService _billingService;
    private FirebaseAnalytics _firebaseAnalytics;

    /**
     * Captured once in onCreate, before updateLocale can change the default locale, so these keep
     * the device's own language and country for LocalizationHelper and setInitState.
     */
    private String _systemLanguage;
    private String _systemCountry;
    /**
     * Set by mute and cleared by unmute; it gates only playSound, so stop and update commands
     * still reach MediaService while muted.
     */
    private boolean _muted;

    /** binary messages waiting for the next frame */
    private List<byte[]> _createMessages = new ArrayList<byte[]>();
    /**
     * Guarded by the activity's monitor; onDrawFrame swaps in a fresh list instead of clearing, so
     * adds never touch a list the GL thread is reading.
     */
    private List<byte[]> _drawMessages = new ArrayList<byte[]>();

    /** GL resources by the ids JS gave them, used on the GL thread only */
    Map<Integer, OpenGLESTexture> _textures = new HashMap<Integer, OpenGLESTexture>();
    Map<Integer, OpenGLESVertexBuffer> _vertexBuffers = new HashMap<Integer, OpenGLESVertexBuffer>();
    Map<Integer, OpenGLESRessource> _indexBuffers = new HashMap<Integer, OpenGLESRessource>();
    Map<Integer, OpenGLESProgramm> _programs = new HashMap<Integer, OpenGLESProgramm>();
    /**
     * Four texture units, indexed by the sampler number in setSamplerStateAt and setTextureAt; a
     * null slot means setTexture leaves the texture's parameters as they are.
     */
    private Sampler[] _samplers = new Sampler[4];
    /**
     * Set by draw command 2 and read by commands 3, 4 and 6 and by setTexture, so those commands
     * need a setProgram earlier in the same or an earlier frame.
     */
    private OpenGLESProgramm _currentProgram;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sound pool load starts last; the web page is only loaded from onSuccess once every
        // sample has loaded.
        super.onCreate(savedInstanceState);
        _systemLanguage = Locale.getDefault().getLanguage();
        _systemCountry = Locale.getDefault().getCountry();

        mGLSurfaceView = new GLSurfaceView(this);
        // Requests an ES 2.0 context to match the GLES20 calls the renderer makes.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setEGLConfigChooser(new MyConfigChooser(1, 4));
        mGLSurfaceView.setRenderer(this);
        // Frames are drawn only when rendering is requested, not continuously, so queued messages
        // wait until the next requested frame.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Every touch is encoded by touchBytes and forwarded to JS; returning true consumes the
        // event so the view keeps receiving the rest of the gesture.
        mGLSurfaceView.setOnTouchListener((view, event) -> {
            _extension.sendTouchEvent(touchBytes(event));
            return true;
        });
        mGLSurfaceView.setVisibility(View.INVISIBLE);

        _extension = new LoaderHandlerExtension(ExtentionHelper.loadJS("LoaderHandler.js", this), this);
        _xWalkView = new XWalkView(this);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(_xWalkView);
        // Added after the web view, so in the FrameLayout the GL surface sits on top of it.
        layout.addView(mGLSurfaceView);
        setContentView(layout);

        // Connection state is relayed to JS; signIn triggers onConnected, and a suspension is
        // reported as onDisconnect.
        _googleApiClient = new GoogleApiClient(this, new GoogleApiClient.ConnectionCallbacks() {
            public void onConnected(Bundle connectionHint) {
                _extension.onConnected();
            }

            public void onConnectionSuspended(int cause) {
                _extension.onDisconnect();
            }
        });
        _billingService = new BillingService();
        _firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        SoundPoolManager.getInstance().loadSounds(this, this);
    }

    /** The sound pool has loaded: the game's page starts. */
    @Override
    public void onSuccess() {
        loadPage("file:///android_asset/www/index.html");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The GL surface must be paused and resumed with the activity so its render thread and
        // context follow the lifecycle.
        mGLSurfaceView.onPause();
        _extension.disableSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.onResume();
        _extension.enableSound();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity; JS decides what back means.
        _extension.onBackPressed();
    }

    /** Touches as bytes: action, action index, pointer count, then id, x, y of each pointer. */
    private static byte[] touchBytes(MotionEvent event) {
        int count = event.getPointerCount();
        // Header of three ints plus three 4-byte values per pointer: one pointer gives 12 + 12 =
        // 24 bytes, e.g. ACTION_DOWN, index 0, count 1, id 0, x 10.0, y 20.0.
        ByteBuffer buffer = ByteBuffer.allocate(12 + 12 * count).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(event.getActionMasked()).putInt(event.getActionIndex()).putInt(count);
        for (int i = 0; i < count; i++) {
            buffer.putInt(event.getPointerId(i)).putFloat(event.getX(i)).putFloat(event.getY(i));
        }
        return buffer.array();
    }

    /*
     * Messages from JS
     */
    public String setInitState() {
        // Language and country joined by a semicolon, e.g. "en;US".
        return _systemLanguage + ";" + _systemCountry;
    }

    public void setReadyState() {
        // View visibility must change on the UI thread, while JS calls can arrive on another
        // thread.
        runOnUiThread(() -> mGLSurfaceView.setVisibility(View.VISIBLE));
    }

    public void introHasFinished() {
        runOnUiThread(() -> getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    public void startIcycle1() {
        // Both game pages replace the current page in the same web view.
        loadPage("file:///android_asset/www/game1/index.html");
    }

    public void startIcycle2() {
        loadPage("file:///android_asset/www/game2/index.html");
    }

    private void loadPage(String url) {
        // The web view is driven from the UI thread; a null second argument loads the URL itself.
        runOnUiThread(() -> _xWalkView.load(url, null));
    }

    public void updateLocale(int id) {
        Locale locale = LocalizationHelper.getLocaleById(id, _systemLanguage, _systemCountry);
        // Changes both the JVM default locale and the resources configuration, so later getString
        // calls use the chosen language.
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    public void showTermsOfService() {
        viewUrl(R.string.terms_of_service_url);
    }

    public void showPrivacyPolicy() {
        viewUrl(R.string.privacy_policy_url);
    }

    public void showEndUserLicenseAgreement() {
        viewUrl(R.string.eula_url);
    }

    /**
     * Opens the URL held in the given string resource in whichever app handles ACTION_VIEW.
     */
    private void viewUrl(int urlId) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlId))));
    }

    public void playSound(String name, int id, float volume, boolean loop) {
        // Muted plays are dropped here rather than sent to the service.
        if (_muted) {
            return;
        }
        // Each sound command is a separate startService call to MediaService, identified by action
        // and the JS-given id.
        startService(soundIntent(MediaService.ACTION_PLAY, id).putExtra("fileName", name)
                .putExtra("volume", volume).putExtra("loop", loop));
    }

    public void stopSound(int id) {
        startService(soundIntent(MediaService.ACTION_STOP, id));
    }

    public void updateSound(int id, float volume, boolean loop) {
        startService(soundIntent(MediaService.ACTION_UPDATE, id).putExtra("volume", volume).putExtra("loop", loop));
    }

    private Intent soundIntent(String action, int id) {
        return new Intent(this, MediaService.class).setAction(action).putExtra("id", id);
    }

    /** Stopping MediaService releases its players and the pool's streams. */
    public void releaseSounds() {
        // Stopping the service ends every sound at once, whatever its id.
        stopService(new Intent(this, MediaService.class));
    }

    public void mute() {
        _muted = true;
        releaseSounds();
    }

    public void unmute() {
        _muted = false;
    }

    /** Sound commands: 1 play (id, volume, loop, name), 2 stop (id), 3 update (id, volume, loop). */
    public void parseSoundCommands(byte[] bytes) {
        // Each command is a code and an id followed by its payload; a loop flag travels as an int,
        // where only 1 means true.
        ByteBuffer buffer = commands(bytes);
        while (buffer.hasRemaining()) {
            int code = buffer.getInt();
            int id = buffer.getInt();
            switch (code) {
                case 1:
                    float volume = buffer.getFloat();
                    boolean loop = buffer.getInt() == 1;
                    playSound(readString(buffer), id, volume, loop);
                    break;
                case 2:
                    stopSound(id);
                    break;
                case 3:
                    updateSound(id, buffer.getFloat(), buffer.getInt() == 1);
                    break;
                default:
                    // An unknown code ends parsing of the whole message, because the length of its
                    // payload, and so where the next command starts, is unknown.
                    Log.e("main", "unknown sound command " + code);
                    return;
            }
        }
    }

    public void signIn() {
        // Connecting is what fires onConnected in the callbacks set in onCreate.
        _googleApiClient.connect();
    }

    public void signOut() {
        Games.signOut(_googleApiClient);
        _googleApiClient.disconnect();
        // JS is told of the disconnect directly, since the connection callbacks report only a
        // suspension.
        _extension.onDisconnect();
    }

    public void submitAchievement(int achievement) {
        // Maps the game's achievement number to a string resource; -1 means no such achievement,
        // and the unlock is skipped.
        int id = AchievementsHelper.getAchievementId(achievement, R.string.class);
        // Every Games call is skipped while not connected, so scores and unlocks made before
        // sign-in are not kept.
        if (id != -1 && _googleApiClient.isConnected()) {
            Games.Achievements.unlock(_googleApiClient, getString(id));
        }
    }

    public void submitScore(int score) {
        if (_googleApiClient.isConnected()) {
            Games.Leaderboards.submitScore(_googleApiClient, getString(R.string.leaderboard_id), score);
        }
    }

    public void viewLeaderboard() {
        if (_googleApiClient.isConnected()) {
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(_googleApiClient,
                    getString(R.string.leaderboard_id)), REQUEST_LEADERBOARD);
        }
    }

    public void openAchievements() {
        if (_googleApiClient.isConnected()) {
            startActivityForResult(Games.Achievements.getAchievementsIntent(_googleApiClient), REQUEST_ACHIEVEMENTS);
        }
    }

    public void submitStat(String event, String param, String value) {
        // Sends one event with a single string parameter, e.g. event "level" with id=3.
        Bundle params = new Bundle();
        params.putString(param, value);
        _firebaseAnalytics.logEvent(event, params);
    }

    public void ShowIAP() {
        JSONObject prices = new JSONObject();
        try {
            // Builds an object of product name to price over the products in R.array.iap_products.
            for (String product : getResources().getStringArray(R.array.iap_products)) {
                prices.put(product, _billingService.getPrice(product));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Prices are sent before openIAP, so JS has them when the store opens.
        _extension.updatePrices(prices.toString());
        _extension.openIAP();
    }

    public String requestPurchase(String product) {
        JSONObject result = new JSONObject();
        try {
            result.put("product", product);
            // The purchase outcome is reported to JS as purchaseResult; the empty return is the
            // synchronous answer to the call.
            result.put("purchased", _billingService.purchase(this, product));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _extension.sendPurchaseResult(result.toString());
        return "";
    }

    public void loadAdditionalFont(final String data) {
        // Texture creation must run on the GL thread, where the context is current. JS is told the
        // font is finished even when the asset is missing, since loadAssetTexture only logs that
        // case.
        mGLSurfaceView.queueEvent(() -> {
            loadAssetTexture(data);
            _extension.additionalTextureIsFinished();
        });
    }

    public void loadAdditionalFontLanguageSwitch(final String data) {
        mGLSurfaceView.queueEvent(() -> {
            loadAssetTexture(data);
            _extension.additionalTextureIsFinishedLanguageSwitch();
        });
    }

    /** data is "textureId;asset path": the image becomes that texture's level 0. */
    private void loadAssetTexture(String data) {
        // "9;fonts/missing.png" gives texture id 9 and asset path fonts/missing.png.
        String[] parts = data.split(";");
        try (InputStream stream = getAssets().open(parts[1])) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // The bitmap's raw pixels are copied out and uploaded as RGBA unsigned bytes at mip
            // level 0 under the given id.
            ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(pixels);
            createTexture(Integer.parseInt(parts[0]), bitmap.getWidth(), bitmap.getHeight(), 0, pixels.array());
        } catch (IOException e) {
            Log.e("main", "missing texture asset " + parts[1]);
        }
    }

    public synchronized void addGLESCreateBytes(byte[] bytes, int length) {
        // Only the first length bytes are kept, and the copy means later writes to the caller's
        // array don't reach the queue.
        _createMessages.add(Arrays.copyOf(bytes, length));
    }

    public synchronized void addGLESDrawBytes(byte[] bytes, int length) {
        _drawMessages.add(Arrays.copyOf(bytes, length));
    }

    /*
     * Renderer
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The resources come from JS's create messages.
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport follows the surface, and JS gets the new size, e.g. 1280 and 720 as
        // "1280;720".
        GLES20.glViewport(0, 0, width, height);
        _extension.updateSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        List<byte[]> createMessages;
        List<byte[]> drawMessages;
        // Both queues are swapped out under the same lock used by the add methods; the GL work
        // below then runs outside the lock, so JS calls are not blocked by rendering.
        synchronized (this) {
            createMessages = _createMessages;
            drawMessages = _drawMessages;
            _createMessages = new ArrayList<byte[]>();
            _drawMessages = new ArrayList<byte[]>();
        }
        // Create messages run first, so draws queued in the same frame can use resources created
        // in it.
        for (byte[] message : createMessages) {
            runCreateCommands(message);
        }
        for (byte[] message : drawMessages) {
            runDrawCommands(message);
        }
        // Tells JS the frame has run.
        _extension.render();
    }

    /** The commands of a binary message, after its four byte tag. */
    private static ByteBuffer commands(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Skips the four-byte tag; everything after it is read as little-endian commands.
        buffer.position(4);
        return buffer;
    }

    private static byte[] readBytes(ByteBuffer buffer) {
        // A byte block is an int length followed by that many bytes, e.g. 6 then the six bytes of
        // "vertex".
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return bytes;
    }

    private static String readString(ByteBuffer buffer) {
        return new String(readBytes(buffer), StandardCharsets.UTF_8);
    }

    /** Create commands: 1 texture, 2 vertex buffer, 3 index buffer, 4 program; each starts with its id. */
    private void runCreateCommands(byte[] message) {
        ByteBuffer buffer = commands(message);
        while (buffer.hasRemaining()) {
            int code = buffer.getInt();
            int id = buffer.getInt();
            // Texture payload: width, height, mip level, bytes. Vertex buffer: start vertex,
            // vertex count, bytes. Index buffer: bytes. Program: vertex then fragment source. A
            // reused id replaces the map entry.
            switch (code) {
                case 1:
                    int width = buffer.getInt();
                    int height = buffer.getInt();
                    int miplevel = buffer.getInt();
                    createTexture(id, width, height, miplevel, readBytes(buffer));
                    break;
                case 2:
                    int startVertex = buffer.getInt();
                    int numVertex = buffer.getInt();
                    byte[] vertices = readBytes(buffer);
                    _vertexBuffers.put(id, new OpenGLESVertexBuffer(startVertex, numVertex, vertices,
                            createBuffer(GLES20.GL_ARRAY_BUFFER, vertices)));
                    break;
                case 3:
                    byte[] indices = readBytes(buffer);
                    _indexBuffers.put(id, new OpenGLESRessource(indices, createBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indices)));
                    break;
                case 4:
                    String[] programStrings = new String[] {readString(buffer), readString(buffer)};
                    _programs.put(id, new OpenGLESProgramm(programStrings, createProgram(programStrings)));
                    break;
                default:
                    // As with sounds, an unknown code stops the rest of the message, because the
                    // next command's start can't be found.
                    Log.e("main", "unknown create command " + code);
                    return;
            }
        }
    }

    /** An id seen before keeps its GL texture, so its other mip levels land in the same one. */
    private void createTexture(int id, int width, int height, int miplevel, byte[] bytes) {
        OpenGLESTexture texture = _textures.get(id);
        int[] handle = new int[1];
        // Reusing the handle lets a later mip level, e.g. level 1 at 1x1 with 4 bytes, fill the
        // same GL texture; the stored record then holds the latest level's size, level and bytes.
        if (texture != null) {
            handle[0] = texture.handle;
        } else {
            GLES20.glGenTextures(1, handle, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, miplevel, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(bytes));
        _textures.put(id, new OpenGLESTexture(width, height, id, miplevel, bytes, handle[0]));
    }

    private static int createBuffer(int target, byte[] bytes) {
        int[] handle = new int[1];
        GLES20.glGenBuffers(1, handle, 0);
        GLES20.glBindBuffer(target, handle[0]);
        // Uploads the bytes once with GL_STATIC_DRAW and leaves the buffer bound to target.
        GLES20.glBufferData(target, bytes.length, ByteBuffer.wrap(bytes), GLES20.GL_STATIC_DRAW);
        return handle[0];
    }

    /** programStrings: the vertex and the fragment shader's source. */
    private static int createProgram(String[] programStrings) {
        int program = GLES20.glCreateProgram();
        int[] types = new int[] {GLES20.GL_VERTEX_SHADER, GLES20.GL_FRAGMENT_SHADER};
        // Order matters: index 0 compiles as the vertex shader and index 1 as the fragment shader.
        for (int i = 0; i < 2; i++) {
            int shader = GLES20.glCreateShader(types[i]);
            GLES20.glShaderSource(shader, programStrings[i]);
            GLES20.glCompileShader(shader);
            GLES20.glAttachShader(program, shader);
        }
        GLES20.glLinkProgram(program);
        return program;
    }

    /**
     * Draw commands: 1 clear, 2 setProgram, 3 setProgramConstants, 4 setVertexBufferAt,
     * 5 setSamplerStateAt, 6 setTextureAt, 7 drawTriangles.
     */
    private void runDrawCommands(byte[] message) {
        ByteBuffer buffer = commands(message);
        while (buffer.hasRemaining()) {
            int code = buffer.getInt();
            // Unlike create and sound commands, draw commands carry no id after the code; each
            // reads its own arguments.
            switch (code) {
                case 1:
                    GLES20.glClearColor(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
                    // Clears colour, depth and stencil together with the colour just read.
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
                    break;
                case 2:
                    _currentProgram = _programs.get(buffer.getInt());
                    GLES20.glUseProgram(_currentProgram.handle);
                    break;
                case 3:
                    int programType = buffer.getInt();
                    int count = buffer.getInt();
                    // Count is a number of four-float vectors, so count 1 reads four floats, e.g.
                    // 1, 2, 3, 4, sent with glUniform4fv.
                    float[] constants = new float[count * 4];
                    for (int i = 0; i < constants.length; i++) {
                        constants[i] = buffer.getFloat();
                    }
                    GLES20.glUniform4fv(_currentProgram.getUniformLocation(programType, -1), count, constants, 0);
                    break;
                case 4:
                    int index = buffer.getInt();
                    OpenGLESVertexBuffer vertexBuffer = _vertexBuffers.get(buffer.getInt());
                    int offset = buffer.getInt();
                    // The format index picks from VERTEX_FORMATS, e.g. 1 gives two floats per
                    // vertex.
                    VertexBufferProps props = VERTEX_FORMATS[buffer.getInt()];
                    int location = _currentProgram.getAttribLocation(index);
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer.handle);
                    GLES20.glEnableVertexAttribArray(location);
                    GLES20.glVertexAttribPointer(location, props.size, props.type, props.normalized,
                            vertexBuffer.byteData.length / vertexBuffer.numVertex, offset);
                    break;
                case 5:
                    int sampler = buffer.getInt();
                    // The state is only stored here; it reaches GL when setTextureAt next binds a
                    // texture on this sampler, so it must come first.
                    _samplers[sampler] = new Sampler(buffer.getInt(), buffer.getInt(), buffer.getInt());
                    break;
                case 6:
                    setTexture(buffer.getInt(), _textures.get(buffer.getInt()));
                    break;
                case 7:
                    OpenGLESRessource indexBuffer = _indexBuffers.get(buffer.getInt());
                    int first = buffer.getInt();
                    int triangles = buffer.getInt();
                    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.handle);
                    // Indices are 16-bit, so the byte offset is first * 2 and the count is three
                    // per triangle: 2 triangles from 0 read 6 indices, 12 bytes.
                    GLES20.glDrawElements(GLES20.GL_TRIANGLES, triangles * 3, GLES20.GL_UNSIGNED_SHORT, first * 2);
                    break;
                default:
                    Log.e("main", "unknown draw command " + code);
                    return;
            }
        }
    }

    private void setTexture(int sampler, OpenGLESTexture texture) {
        // Binds to unit GL_TEXTURE0 + sampler, so sampler numbers run from 0 to 3 to match
        // _samplers.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + sampler);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.handle);
        Sampler state = _samplers[sampler];
        if (state != null) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, state.wrap);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, state.wrap);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, state.filter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, state.mipfilter);
        }
        // Points the program's sampler uniform for this unit at the unit number.
        GLES20.glUniform1i(_currentProgram.getUniformLocation(1, sampler), sampler);
    }
}
