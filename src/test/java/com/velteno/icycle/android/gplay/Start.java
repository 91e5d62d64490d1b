/*
 * Replays a script against MainActivity. Each line of the messages file names a kind of input and
 * its argument, and is fed to the extension or the activity. Every service start, service stop and
 * activity start that the line caused is then printed. A MediaService is made on the first start
 * intent and dropped when stopped, so intents reach it much as Android would deliver them.
 */
package com.velteno.icycle.android.gplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start example (README): Robolectric starts MainActivity, and this plays the web runtime's
 * part with the lines of the file named by -Dmessages.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // Sends every log line to standard output, so posted messages, page loads and stub calls
        // show up in the trace.
        ShadowLog.stream = System.out;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.loadSoundPool();
        ShadowApplication application = shadowOf(activity.getApplication());
        MediaService service = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            // Splits off the first word: 'sync {"name":"setInitState"}' gives 'sync' and the JSON;
            // a word the switch does not know is echoed and otherwise ignored.
            String[] parts = line.trim().split(" ", 2);
            System.out.println("> " + line);
            switch (parts[0]) {
                case "async":
                    activity._extension.onMessage(1, parts[1]);
                    break;
                case "sync":
                    System.out.println("answer: " + activity._extension.onSyncMessage(1, parts[1]));
                    break;
                case "binary":
                    // Spaces are removed so the hex may be grouped, e.g. '0a ff' becomes {10, -1}.
                    activity._extension.onBinaryMessage(1, bytes(parts[1].replace(" ", "")));
                    break;
                case "frame":
                    // Draws one frame with a null GL object.
                    activity.onDrawFrame(null);
                    break;
                case "back":
                    activity.onBackPressed();
                    break;
            }
            for (Intent intent; (intent = application.getNextStartedService()) != null; ) {
                if (service == null) {
                    service = Robolectric.buildService(MediaService.class).create().get();
                }
                System.out.println("service: " + intent.toUri(0));
                service.onStartCommand(intent, 0, 0);
            }
            for (Intent intent; (intent = application.getNextStoppedService()) != null && service != null; ) {
                System.out.println("service stopped");
                service.onDestroy();
                service = null;
            }
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("started activity: " + intent.toUri(0));
            }
        }
    }

    private static byte[] bytes(String hex) {
        // Two hex digits per byte; an odd last digit is ignored, and the cast wraps values above
        // 7f, so 'ff' gives -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
