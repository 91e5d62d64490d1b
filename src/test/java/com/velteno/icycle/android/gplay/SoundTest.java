/*
 * Robolectric tests of the sound path, from a playSound message or a binary command through
 * MainActivity to the MediaService intents it starts, and on to MediaPlayer or SoundPool playback.
 * Robolectric only queues started services, so deliver() takes them from ShadowApplication and
 * hands them to a service built apart in start(). Results are read by reflection from the
 * service's players map and from SoundPoolManager's _soundPool and _streams, so those field names
 * are relied on.
 */
package com.velteno.icycle.android.gplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.velteno.icycle.android.gplay.utils.SoundPoolManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private MainActivity activity;
    private ShadowApplication application;
    private MediaService service;

    @Before
    public void start() {
        // Every data source gets a 1000 ms duration and a 0 ms preparation delay, so the shadow
        // players can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.loadSoundPool();
        application = shadowOf(activity.getApplication());
        // This one service, created once per test, receives every delivered intent; create() runs
        // its onCreate.
        service = Robolectric.buildService(MediaService.class).create().get();
    }

    /** Delivers the service intents that the activity started, as Android would. */
    private void deliver() {
        // Each getNextStartedService call removes the intent it returns, so this delivers every
        // queued intent once, in start order, and stops at null.
        for (Intent intent; (intent = application.getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 0);
        }
    }

    private MediaPlayer player(int id) {
        // Keyed by the id from the message; null means that id has no player.
        Map<Integer, MediaPlayer> players = ReflectionHelpers.getField(service, "players");
        return players.get(id);
    }

    private static SoundPool pool() {
        return ReflectionHelpers.getField(SoundPoolManager.getInstance(), "_soundPool");
    }

    private static Set<Integer> streams() {
        return ReflectionHelpers.getField(SoundPoolManager.getInstance(), "_streams");
    }

    private void playSound(String name, int id) {
        // The data value is itself JSON inside a string, hence the doubled escapes: for
        // Chimes01.wav and id 1 it decodes to
        // {"name":"Chimes01.wav","id":1,"volume":0.5,"loop":true}. Every call asks for volume 0.5
        // and a loop.
        activity._extension.onMessage(1, "{\"name\":\"playSound\",\"data\":\"{\\\"name\\\":\\\"" + name
                + "\\\",\\\"id\\\":" + id + ",\\\"volume\\\":0.5,\\\"loop\\\":true}\"}");
        deliver();
    }

    @Test
    public void playSoundMessagesPlayLongSoundsInAPlayerAndShortOnesInThePool() {
        playSound("Chimes01.wav", 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(1)).getState());
        assertTrue(player(1).isLooping());
        assertEquals(0.5f, shadowOf(player(1)).getLeftVolume(), 0);

        playSound("Ice Spike-1.wav", 2);
        // Ice Spike-1.wav goes to the pool as R.raw.icespike1, and loop true arrives there as -1,
        // which SoundPool repeats without end.
        assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.icespike1));
        assertEquals(-1, shadowOf(pool()).getResourcePlaybacks(R.raw.icespike1).get(0).loop);

        playSound("Nothing.wav", 3);
        // An unknown file name leaves no player under its id.
        assertNull(player(3));
    }

    @Test
    public void binarySoundCommandsPlayStopAndUpdate() {
        byte[] name = "Chimes01.wav".getBytes();
        // Size: a 4-byte prefix, 20 bytes of play fields plus the 12 name bytes, 16 for the update
        // and 8 for the stop, 60 in all, written little-endian.
        ByteBuffer bytes = ByteBuffer.allocate(4 + 20 + name.length + 8 + 16).order(ByteOrder.LITTLE_ENDIAN);
        bytes.put(new byte[] {100, 0, 0, 0});
        // Play: code 1, id 7, volume 0.5, loop 0, then the name length and the name bytes.
        bytes.putInt(1).putInt(7).putFloat(0.5f).putInt(0).putInt(name.length).put(name);
        // Update is code 3 with id, volume and loop; stop is code 2 with only an id, as the
        // intents asserted below show.
        bytes.putInt(3).putInt(7).putFloat(0.25f).putInt(0);
        bytes.putInt(2).putInt(7);
        activity._extension.onBinaryMessage(1, bytes.array());

        // onBinaryMessage only queues the intents, so they are read here without deliver(), in the
        // order the commands were written.
        Intent play = application.getNextStartedService();
        assertEquals(MediaService.ACTION_PLAY, play.getAction());
        assertEquals("Chimes01.wav", play.getStringExtra("fileName"));
        assertEquals(7, play.getIntExtra("id", 0));
        assertEquals(0.5f, play.getFloatExtra("volume", 0), 0);
        // The default of true makes this prove that loop 0 arrived as false.
        assertFalse(play.getBooleanExtra("loop", true));
        Intent update = application.getNextStartedService();
        assertEquals(MediaService.ACTION_UPDATE, update.getAction());
        assertEquals(0.25f, update.getFloatExtra("volume", 0), 0);
        Intent stop = application.getNextStartedService();
        assertEquals(MediaService.ACTION_STOP, stop.getAction());
        assertEquals(7, stop.getIntExtra("id", 0));
    }

    @Test
    public void stopAndUpdateReachThePlaybackOfTheirId() {
        playSound("Chimes01.wav", 1);
        playSound("Bubble01.wav", 2);
        MediaPlayer player = player(1);

        activity.updateSound(1, 0.25f, true);
        deliver();
        assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0);

        activity.stopSound(1);
        deliver();
        assertNull(player(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // The one stream left is Bubble01.wav's, still playing in the pool.
        assertEquals(1, streams().size());

        activity.stopSound(2);
        deliver();
        assertTrue(streams().isEmpty());
    }

    @Test
    public void aSecondPlayOfAnIdStopsItsLoopAndKeepsTheNewerPlayer() {
        playSound("Chimes01.wav", 1);
        MediaPlayer loop = player(1);
        // A second play of id 1 ends the looping player it replaces.
        playSound("Chimes01.wav", 1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());

        activity.playSound("Chimes01.wav", 2, 0.5f, false);
        deliver();
        MediaPlayer first = player(2);
        activity.playSound("Chimes01.wav", 2, 0.5f, false);
        deliver();
        MediaPlayer second = player(2);
        // The first player finishing must not remove id 2's entry, which now maps to the second
        // player.
        shadowOf(first).invokeCompletionListener();
        assertEquals(second, player(2));
    }

    @Test
    public void muteReleasesEverySoundAndPlaysNothingUntilUnmuted() {
        playSound("Chimes01.wav", 1);
        MediaPlayer player = player(1);

        activity._extension.onMessage(1, "{\"name\":\"mute\"}");
        // Mute stops MediaService; Robolectric does not destroy it, so onDestroy is called by
        // hand, which releases the player.
        assertTrue(application.getNextStoppedService().getComponent().getClassName().endsWith("MediaService"));
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        activity.playSound("Chimes01.wav", 1, 0.5f, false);
        // While muted, playSound starts no service.
        assertNull(application.getNextStartedService());

        activity._extension.onMessage(1, "{\"name\":\"unmute\"}");
        activity.playSound("Chimes01.wav", 1, 0.5f, false);
        assertEquals(MediaService.ACTION_PLAY, application.getNextStartedService().getAction());
        assertEquals("done", activity._extension.onSyncMessage(1, "{\"name\":\"releaseSounds\"}"));
    }

    @Test
    public void pauseAndResumeTellJavaScriptToSilenceAndRestoreSound() {
        // A separate activity with its own controller, so it can be paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause();
        List<String> posted = MainActivityTest.posted();
        // posted() holds every message logged so far, so only the last one is checked.
        assertEquals("{\"name\":\"disableSound\"}", posted.get(posted.size() - 1));
        controller.resume();
        posted = MainActivityTest.posted();
        assertEquals("{\"name\":\"enableSound\"}", posted.get(posted.size() - 1));
    }
}
