/*
 * Runs playback in the background. Each start command stores a new RadioPlayer in the Globals
 * singleton, starts it and posts an ongoing notification that opens Main. Destroying the service
 * stops that player and clears the app's notifications. The player and the notification manager
 * live in Globals, so onDestroy relies on onStartCommand having run earlier in the same process.
 * Binding is not offered, since onBind returns null.
 */
package sk.galredex.galredex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class BgService extends Service
{
    private Globals G;

    public int onStartCommand (Intent intent, int flags, int startId)
    {
        this.G = Globals.getInstance();
        // Set here too: a service the system recreated in a new process plays without Main setting it.
        this.G.is_playing = true;
        this.G.setPlayer (new RadioPlayer());
        this.G.getPlayer().play();
        showNotification();

        // START_STICKY asks the system to recreate the service after killing its process, which
        // calls onStartCommand again, possibly with a null intent that this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        this.G.getPlayer().stop();
        hideNotification();

        super.onDestroy();
    }

    @Override
    public IBinder onBind (Intent intent)
    {
        return null;
    }

    private void showNotification()
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder (this);
        mBuilder.setLargeIcon (BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        mBuilder.setSmallIcon (R.drawable.notification_icon);
        mBuilder.setContentTitle ("Rádio Radosť");
        mBuilder.setContentText ("My šírime radosť");
        mBuilder.setOngoing (true);

        Intent resultIntent = new Intent (this, Main.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create (this);
        stackBuilder.addParentStack (Main.class);
        stackBuilder.addNextIntent (resultIntent);
        // Recent Android versions reject PendingIntents that lack a mutability flag, so
        // FLAG_IMMUTABLE is set here.
        PendingIntent resultPendingIntent = PendingIntent.getActivity (this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent (resultPendingIntent);

        // The manager is kept in Globals so that hideNotification and Main.onDestroy can later
        // remove notification 0, the only one this code posts.
        this.G.setNotificationManager ((NotificationManager) getSystemService (NOTIFICATION_SERVICE));
        this.G.getNotificationManager().notify (0, mBuilder.build());
    }

    private void hideNotification()
    {
        this.G.getNotificationManager().cancelAll();
    }
}
