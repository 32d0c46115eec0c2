/*
 * Single-screen activity with one button that starts or stops BgService and keeps
 * Globals.is_playing in step with it. The button's tag holds the current state: "stop" while idle
 * and "play" while playing. onResume rebuilds the icon and the tag from is_playing, because the
 * service can outlive the activity. onCreate also hands the spinner to Globals so RadioPlayer can
 * show it while buffering.
 */
package sk.galredex.galredex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

public class Main extends AppCompatActivity implements View.OnClickListener
{
    private ImageButton playStop;
    private Globals G;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.main);

        this.G = Globals.getInstance();
        Globals.setSpinner (findViewById(R.id.spinner));

        this.playStop = findViewById (R.id.playStop);
        this.playStop.setOnClickListener (this);
        // The activity starts out idle, and onResume, which always follows onCreate, overwrites
        // this from is_playing.
        this.playStop.setTag ("stop");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (this.G.is_playing == false)
        {
            this.playStop.setBackgroundResource (R.drawable.play);
            this.playStop.setTag ("stop");
        }
        else
        {
            this.playStop.setBackgroundResource (R.drawable.stop);
            this.playStop.setTag ("play");
        }
    }

    public void onClick (View v)
    {
        // Tag "stop" means nothing is playing, so this click starts the service.
        if (this.playStop.getTag() == "stop")
        {
            Intent serviceIntent = new Intent (Main.this, BgService.class);

            startService (serviceIntent);
            // The flag is set at once rather than waiting for the stream, so onResume shows the
            // stop icon even while the stream is still preparing.
            this.G.is_playing = true;

            this.playStop.setBackgroundResource (R.drawable.stop);
            this.playStop.setTag ("play");
        }
        else
        {
            Intent serviceIntent = new Intent (Main.this, BgService.class);
            // Stopping the service runs BgService.onDestroy, which stops and releases the player
            // and cancels the notification.
            stopService (serviceIntent);
            this.G.is_playing = false;

            this.playStop.setBackgroundResource (R.drawable.play);
            this.playStop.setTag ("stop");
        }
    }

    @Override
    protected void onDestroy()
    {
        // Closing the activity for good also ends playback and resets the flag.
        Intent serviceIntent = new Intent (Main.this, BgService.class);
        stopService (serviceIntent);
        this.G.is_playing = false;

        // The manager is only set once playback has been started
        if (Globals.getNotificationManager() != null)
        {
            Globals.getNotificationManager().cancelAll();
        }

        super.onDestroy();
    }
}
