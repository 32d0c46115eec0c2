/*
 * Runs the app once through open, play, preparation and stop, printing after each step what the
 * button, spinner, playing flag, stream state and notifications show. Main's started and stopped
 * service requests are read from its shadow, and the test carries them out.
 */
package sk.galredex.galredex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start in its host, Robolectric (mvn -q test -Dtest=Start); not one of the tests. It does the host's part and
 * no more: ShadowMediaPlayer stands in for the station's stream, and the service that Main asks for is started and
 * destroyed here. It prints what the screen and the notification show.
 */
@RunWith (RobolectricTestRunner.class)
public class Start
{
    // Set by the create listener; it stays null until play creates a player, so print leaves out
    // the stream state before then.
    private MediaPlayer stream;

    @Test
    public void start()
    {
        // The same one-hour stream with a 1000 ms preparation delay as in MainTest, so the
        // one-second idle below finishes preparation.
        ShadowMediaPlayer.addMediaInfo (DataSource.toDataSource ("https://mojaudio.stream/proxy/msirka/stream"), new ShadowMediaPlayer.MediaInfo (3600000, 1000));
        ShadowMediaPlayer.setCreateListener ((player, shadow) -> stream = player);
        Main main = Robolectric.buildActivity (Main.class).setup().get();
        print ("Opened", main);

        main.findViewById (R.id.playStop).performClick();
        ServiceController<BgService> service = Robolectric.buildService (BgService.class, shadowOf (main).getNextStartedService()).create().startCommand (0, 1);
        print ("Tapped play, the stream prepares", main);
        // After this step the print should show the stream STARTED and the spinner hidden.
        shadowOf (Looper.getMainLooper()).idleFor (Duration.ofSeconds (1));
        print ("Stream prepared", main);

        main.findViewById (R.id.playStop).performClick();
        // The service is destroyed only if Main actually asked to stop it, because Robolectric
        // does not destroy it on its own.
        if (shadowOf (main).getNextStoppedService() != null) service.destroy();
        print ("Tapped stop", main);
    }

    private void print (String when, Main main)
    {
        View button = main.findViewById (R.id.playStop);
        System.out.println (when + ":");
        // getResourceEntryName turns the drawable's resource id into its name, so the output reads
        // play or stop rather than a number.
        System.out.println ("  button: " + main.getResources().getResourceEntryName (shadowOf (button.getBackground()).getCreatedFromResId())
                + ", spinner: " + (main.findViewById (R.id.spinner).getVisibility() == View.VISIBLE ? "showing" : "hidden")
                + ", playing: " + Globals.getInstance().is_playing + (stream == null ? "" : ", stream: " + shadowOf (stream).getState()));
        for (Notification n : shadowOf (main.getSystemService (NotificationManager.class)).getAllNotifications())
        {
            // Marks notifications that carry FLAG_ONGOING_EVENT, the flag MainTest expects while
            // playing.
            System.out.println ("  notification: " + n.extras.getString (Notification.EXTRA_TITLE) + " | " + n.extras.getString (Notification.EXTRA_TEXT)
                    + ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " (ongoing)" : ""));
        }
    }
}
