/*
 * Robolectric tests that play the JavaScript side of MainActivity. They call its extension's
 * onMessage and onSyncMessage as the page would, then check the GL view, the loaded page, window
 * flags, the locale, started intents and the messages posted back. The XWalkExtension stub logs
 * each posted message as the instance id, a space and the message, so logs and posted read them
 * back from ShadowLog. loadSoundPool marks every sound loaded, which is what lets the start page
 * load, and SoundTest and Start reuse it.
 */
package com.velteno.icycle.android.gplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.velteno.icycle.android.gplay.utils.SoundPoolManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.xwalk.core.XWalkView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // setup() runs create, start, postCreate, resume and visible, so each test begins with a
        // fresh, resumed activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The messages posted to JS so far, without their instance id. */
    static List<String> posted() {
        List<String> messages = new ArrayList<String>();
        for (String message : logs("XWalkExtension")) {
            // Drops everything up to and including the first space, so '1
            // {"name":"onBackPressed"}' gives '{"name":"onBackPressed"}'; a message with no space
            // is kept whole, since indexOf gives -1.
            messages.add(message.substring(message.indexOf(' ') + 1));
        }
        return messages;
    }

    /** Reports every sound of the pool loaded, as the pool would. */
    static void loadSoundPool() {
        // _soundPool is a private field read by reflection, so renaming it in SoundPoolManager
        // breaks these tests only at run time.
        SoundPool pool = ReflectionHelpers.getField(SoundPoolManager.getInstance(), "_soundPool");
        for (int resId : MediaService.sounds.values()) {
            // Fires the pool's load listener once for each resource id, reporting each as a
            // successful load.
            shadowOf(pool).notifyResourceLoaded(resId, true);
        }
    }

    private String loadedUrl() {
        XWalkView webView = ReflectionHelpers.getField(activity, "_xWalkView");
        // The XWalkView stub extends WebView and its load() calls loadUrl, so the WebView shadow
        // records the address; it is null while nothing has been loaded.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void startJoinsTheGlViewTheExtensionAndThePageOnceThePoolHasLoaded() {
        GLSurfaceView view = activity.mGLSurfaceView;
        assertTrue(ReflectionHelpers.getField(view, "mEGLConfigChooser") instanceof MyConfigChooser);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertTrue(activity._extension.jsApi.contains("sendSyncMessage"));
        // Nothing is loaded until the pool reports its sounds.
        assertNull(loadedUrl());

        loadSoundPool();
        assertEquals("file:///android_asset/www/index.html", loadedUrl());
    }

    @Test
    public void unreadableMessagesAreIgnored() {
        // Neither bad JSON nor JSON without a name may throw; the sync handler answers an empty
        // string for a truncated body or an unknown name.
        activity._extension.onMessage(1, "not json");
        activity._extension.onMessage(1, "{\"data\":\"1\"}");
        assertEquals("", activity._extension.onSyncMessage(1, "{\"name\":"));
        assertEquals("", activity._extension.onSyncMessage(1, "{\"name\":\"unknown\"}"));
    }

    @Test
    public void initStateScreenFlagLoaderPagesAndBack() {
        // The answer is the default locale's language and country joined by a semicolon, e.g.
        // 'en;US'.
        String system = Locale.getDefault().getLanguage() + ";" + Locale.getDefault().getCountry();
        assertEquals(system, activity._extension.onSyncMessage(1, "{\"name\":\"setInitState\"}"));

        activity._extension.onMessage(1, "{\"name\":\"introHasFinished\"}");
        int flags = activity.getWindow().getAttributes().flags;
        // Tests only the keep-screen-on bit, since other window flags may be set too.
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Each start message loads its game's page, and the second replaces the first.
        activity._extension.onMessage(1, "{\"name\":\"startIcycle1\"}");
        assertEquals("file:///android_asset/www/game1/index.html", loadedUrl());
        activity._extension.onMessage(1, "{\"name\":\"startIcycle2\"}");
        assertEquals("file:///android_asset/www/game2/index.html", loadedUrl());

        activity._extension.onMessage(1, "{\"name\":\"setReadyState\"}");
        assertEquals(View.VISIBLE, activity.mGLSurfaceView.getVisibility());

        activity.onBackPressed();
        // The back key reaches the page as a posted onBackPressed message.
        assertTrue(posted().contains("{\"name\":\"onBackPressed\"}"));
    }

    @Test
    public void updateLocaleSetsTheGamesLanguageAndFallsBackToTheSystemOne() {
        // Saved first because the handler changes the JVM-wide default locale, not just the
        // activity's configuration.
        Locale system = Locale.getDefault();
        activity._extension.onMessage(1, "{\"name\":\"updateLocale\",\"data\":\"2\"}");
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Data '0' brings back the locale captured before the first change.
        activity._extension.onMessage(1, "{\"name\":\"updateLocale\",\"data\":\"0\"}");
        assertEquals(system, Locale.getDefault());
        assertEquals(system, activity.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void legalPagesAndShowUrlOpenTheirAddresses() {
        String[] names = {"showTermsOfService", "showPrivacyPolicy", "showEndUserLicenseAgreement"};
        int[] urls = {R.string.terms_of_service_url, R.string.privacy_policy_url, R.string.eula_url};
        // getNextStartedActivity removes intents in start order, so each pass reads the intent its
        // own message just started.
        for (int i = 0; i < names.length; i++) {
            activity._extension.onSyncMessage(1, "{\"name\":\"" + names[i] + "\"}");
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(activity.getString(urls[i]), intent.getDataString());
        }
        activity._extension.onSyncMessage(1, "{\"name\":\"showUrl\",\"data\":\"https://example.org/help\"}");
        assertEquals("https://example.org/help", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
