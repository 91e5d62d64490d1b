/*
 * Robolectric tests for the Play Games, billing and analytics calls that JS reaches through JSON
 * messages of name and data. logs("Games") lists what the Games calls recorded, and
 * MainActivityTest.posted() lists what was posted back to JS. The tests check that Games calls
 * happen only while connected, that store prices and purchase results come back as JS messages,
 * and that a stat missing a key never reaches analytics.
 */
package com.velteno.icycle.android.gplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.velteno.icycle.android.gplay.MainActivityTest.logs;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void send(String name, String data) {
        // Wraps name and data in the {"name", "data"} JSON the extension parses; data is inserted
        // as is, so it must not contain quotes.
        activity._extension.onMessage(1, "{\"name\":\"" + name + "\",\"data\":\"" + data + "\"}");
    }

    @Test
    public void signedInAchievementsScoresAndBoardsReachGames() {
        send("submitScore", "10");
        // Before signIn the client is not connected, so the score is dropped.
        assertTrue(logs("Games").isEmpty());

        send("signIn", "");
        assertTrue(MainActivityTest.posted().contains("{\"name\":\"onConnected\"}"));
        send("submitAchievement", "2");
        // Achievement 99 has no id, so only achievement 2 is unlocked, and the expected log holds
        // just that and the score.
        send("submitAchievement", "99");
        send("submitScore", "1200");
        assertEquals(List.of("unlock " + activity.getString(R.string.achievement_2),
                "submitScore " + activity.getString(R.string.leaderboard_id) + " 1200"), logs("Games"));

        send("viewLeaderboard", "");
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", shadowOf(activity).getNextStartedActivity().getAction());
        send("openAchievements", "");
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());

        send("signOut", "");
        assertTrue(MainActivityTest.posted().contains("{\"name\":\"onDisconnect\"}"));
        // After signOut these calls must add no Games entry and start no activity.
        send("submitAchievement", "1");
        send("viewLeaderboard", "");
        assertEquals(3, logs("Games").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storePricesAndPurchasesAnswerJavaScript() {
        send("ShowIAP", "");
        List<String> posted = MainActivityTest.posted();
        assertEquals("{\"name\":\"updatePrices\",\"data\":\"{\\\"product_placeholder\\\":\\\"\\\"}\"}",
                posted.get(posted.size() - 2));
        assertEquals("{\"name\":\"openIAP\"}", posted.get(posted.size() - 1));

        // requestPurchase goes through onSyncMessage; its answer is the empty string, and the
        // outcome arrives separately as purchaseResult, here not purchased.
        assertEquals("", activity._extension.onSyncMessage(1, "{\"name\":\"requestPurchase\",\"data\":\"coins\"}"));
        posted = MainActivityTest.posted();
        assertEquals("{\"name\":\"purchaseResult\",\"data\":\"{\\\"product\\\":\\\"coins\\\",\\\"purchased\\\":false}\"}",
                posted.get(posted.size() - 1));
    }

    @Test
    public void statsReachAnalyticsUnlessAKeyIsMissing() {
        // The data is itself JSON of event, param and value; it becomes a "level" event with id=3.
        activity._extension.onMessage(1,
                "{\"name\":\"submitStat\",\"data\":\"{\\\"event\\\":\\\"level\\\",\\\"param\\\":\\\"id\\\",\\\"value\\\":\\\"3\\\"}\"}");
        assertEquals(List.of("level Bundle[{id=3}]"), logs("FirebaseAnalytics"));

        // Without a value no event is logged, and the data is expected in the "Extension" log
        // instead.
        activity._extension.onMessage(1,
                "{\"name\":\"submitStat\",\"data\":\"{\\\"event\\\":\\\"level\\\",\\\"param\\\":\\\"id\\\"}\"}");
        assertEquals(1, logs("FirebaseAnalytics").size());
        assertTrue(logs("Extension").contains("{\"event\":\"level\",\"param\":\"id\"}"));
    }
}
