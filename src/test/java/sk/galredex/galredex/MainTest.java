/*
 * Robolectric tests that press Main's play/stop button and then act for the system: they start
 * BgService from the intent Main asked for and advance the main looper until the shadow
 * MediaPlayer finishes preparing. open() resets the shared Globals, registers the stream's media
 * info and records every MediaPlayer created, so state() can read the newest one. play() is the
 * common path, checking the preparing screen on the way. The tests then check the button, the
 * spinner, the player state, the notification, and the stop, close and restart paths.
 */
package sk.galredex.galredex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Each job run from Main as the app joins it; the test does the host's part: the stream and the service. */
@RunWith (RobolectricTestRunner.class)
public class MainTest
{
    // Holds players in creation order, so a later play() adds a second entry rather than reusing
    // the first.
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void open()
    {
        // Globals outlives each test, as it outlives an activity in the app's process
        Globals.getInstance().is_playing = false;
        // Without this reset a manager left by an earlier test would stay, and each test must
        // start like an app that has never played.
        Globals.setNotificationManager (null);
        // MediaInfo takes a duration of 3600000 ms (one hour) and a preparation delay of 1000 ms,
        // so prepareAsync on this URL completes one second of looper time later.
        ShadowMediaPlayer.addMediaInfo (DataSource.toDataSource ("https://mojaudio.stream/proxy/msirka/stream"), new ShadowMediaPlayer.MediaInfo (3600000, 1000));
        ShadowMediaPlayer.setCreateListener ((player, shadow) -> players.add (player));
        // setup() runs Main through create, start and resume, so the button and spinner are laid
        // out before any assertion.
        controller = Robolectric.buildActivity (Main.class).setup();
        main = controller.get();
    }

    private void assertScreen (int background, int spinner)
    {
        // The background is compared by the drawable resource it was inflated from, since Drawable
        // instances themselves cannot be compared.
        assertEquals (background, shadowOf (main.findViewById (R.id.playStop).getBackground()).getCreatedFromResId());
        assertEquals (spinner, main.findViewById (R.id.spinner).getVisibility());
    }

    private State state()
    {
        // Always the most recently created player; it throws if the stream was never opened.
        return shadowOf (players.get (players.size() - 1)).getState();
    }

    private List<Notification> notifications()
    {
        return shadowOf (main.getSystemService (NotificationManager.class)).getAllNotifications();
    }

    /** Taps play, starts the service that Main asked for and lets the stream prepare. */
    private ServiceController<BgService> play()
    {
        main.findViewById (R.id.playStop).performClick();
        // Robolectric only records startService calls and runs nothing, so the test takes the
        // intent and builds the service itself.
        Intent started = shadowOf (main).getNextStartedService();
        assertNotNull (started);
        // Flags 0 and start id 1, as for the first start of a service.
        ServiceController<BgService> service = Robolectric.buildService (BgService.class, started).create().startCommand (0, 1);
        // Before the looper advances, the button already offers stop and the spinner shows while
        // the player is still PREPARING.
        assertScreen (R.drawable.stop, View.VISIBLE);
        assertEquals (State.PREPARING, state());
        // One second equals the preparation delay set in open(), which is just enough for the
        // player to reach STARTED.
        shadowOf (Looper.getMainLooper()).idleFor (Duration.ofSeconds (1));
        return service;
    }

    @Test
    public void opensWithPlayButtonAndHiddenSpinner()
    {
        assertScreen (R.drawable.play, View.INVISIBLE);
        assertEquals ("stop", main.findViewById (R.id.playStop).getTag());
    }

    @Test
    public void playStartsTheServiceWhichStreamsTheStation()
    {
        play();

        assertTrue (Globals.getInstance().is_playing);
        assertScreen (R.drawable.stop, View.INVISIBLE);
        assertEquals (State.STARTED, state());

        // The listener is read from MediaPlayer's private field so the test can fire a 42% update
        // directly, then expect that number logged under the tag Buffering.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField (players.get (0), "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate (players.get (0), 42);
        assertEquals ("42", ShadowLog.getLogsForTag ("Buffering").get (0).msg);
    }

    @Test
    public void playingShowsAnOngoingNotificationThatOpensMain() throws Exception
    {
        play();

        Notification notification = notifications().get (0);
        assertEquals ("Rádio Radosť", notification.extras.getString (Notification.EXTRA_TITLE));
        assertEquals ("My šírime radosť", notification.extras.getString (Notification.EXTRA_TEXT));
        assertTrue ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull (notification.getLargeIcon());
        assertEquals (R.drawable.notification_icon, notification.getSmallIcon().getResId());

        notification.contentIntent.send();
        // The reopened Main is built from the activity intent the PendingIntent started, and it
        // shows stop because playback is still running.
        main = Robolectric.buildActivity (Main.class, shadowOf (RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertScreen (R.drawable.stop, View.INVISIBLE);
    }

    @Test
    public void aServiceRestartedWithoutTheScreenPlaysAndTheOpenedScreenOffersStop()
    {
        // The system recreates the sticky service in a new process, where no screen has set the spinner
        Globals.setSpinner (null);
        // No intent is given, as when the system restarts the service on its own.
        Robolectric.buildService (BgService.class).create().startCommand (0, 1);
        shadowOf (Looper.getMainLooper()).idleFor (Duration.ofSeconds (1));
        assertEquals (State.STARTED, state());

        // A freshly opened screen shows stop with no tap, taking that state from the running
        // service.
        main = Robolectric.buildActivity (Main.class).setup().get();
        assertScreen (R.drawable.stop, View.INVISIBLE);
    }

    @Test
    public void stopEndsPlaybackAndPlayingAgainUsesAFreshPlayer()
    {
        ServiceController<BgService> service = play();

        main.findViewById (R.id.playStop).performClick();
        assertNotNull (shadowOf (main).getNextStoppedService());
        // Robolectric does not act on stopService, so the test destroys the service; the player
        // must reach END, the flag must clear and the notification must go.
        service.destroy();

        assertFalse (Globals.getInstance().is_playing);
        assertEquals (State.END, state());
        assertTrue (notifications().isEmpty());
        assertScreen (R.drawable.play, View.INVISIBLE);

        play();
        // A second player shows that playing again creates a new one, because the first has ended.
        assertEquals (2, players.size());
        assertEquals (State.STARTED, state());
    }

    @Test
    public void closingStopsPlaybackAndTheReopenedScreenOffersPlay()
    {
        controller.destroy(); // never played: no notification manager yet
        controller = Robolectric.buildActivity (Main.class).setup();
        main = controller.get();

        ServiceController<BgService> service = play();
        // Closing the screen while playing must request the service stop and clear the
        // notification before the service itself is destroyed.
        controller.destroy();
        assertNotNull (shadowOf (main).getNextStoppedService());
        assertTrue (notifications().isEmpty());
        service.destroy();
        assertEquals (State.END, state());

        main = Robolectric.buildActivity (Main.class).setup().get();
        assertScreen (R.drawable.play, View.INVISIBLE);
    }
}
