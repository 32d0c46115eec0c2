/*
 * Streams one fixed URL through a MediaPlayer. play builds a new player, prepares it
 * asynchronously and starts it once it is prepared, with Globals' spinner shown in the meantime.
 * stop hides the spinner, then stops and releases the player. Each play replaces the held
 * MediaPlayer, so stop acts only on the most recent one. A released player cannot be reused, so
 * playing again needs a new play call.
 */
package sk.galredex.galredex;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.IOException;

public class RadioPlayer
{
    private MediaPlayer player;
    private ProgressBar progress_bar;
    private Globals G;

    public void play()
    {
        this.G = Globals.getInstance();
        // Main.onCreate sets the spinner; a service the system recreated without Main has none. It
        // stays visible until the stream is prepared.
        if (Globals.getSpinner() != null)
        {
            Globals.getSpinner().setVisibility (View.VISIBLE);
        }
        this.initializePlayer();
        // prepareAsync returns at once and buffering continues in the background.
        this.player.prepareAsync();
        this.player.setOnPreparedListener (new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared (MediaPlayer mp)
            {
            if (Globals.getSpinner() != null)
            {
                Globals.getSpinner().setVisibility (View.INVISIBLE);
            }
            // MediaPlayer may only start once it is prepared, which is why start runs inside this
            // callback.
            player.start();
            }
        });
    }

    public void stop()
    {
        Globals.getSpinner().setVisibility (View.INVISIBLE);
        this.player.stop();
        // After release this MediaPlayer is unusable, so the next play builds a fresh one in
        // initializePlayer.
        this.player.release();
    }

    private void initializePlayer()
    {
        this.player = new MediaPlayer();

        // Each exception that setDataSource can throw is printed and then ignored.
        try
        {
            this.player.setDataSource ("https://mojaudio.stream/proxy/msirka/stream");
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        this.player.setOnBufferingUpdateListener (new MediaPlayer.OnBufferingUpdateListener()
        {
            public void onBufferingUpdate (MediaPlayer mp, int percent)
            {
                // percent is the buffered share of the stream, from 0 to 100, and is only logged.
                Log.i ("Buffering", "" + percent);
            }
        });
    }
}
