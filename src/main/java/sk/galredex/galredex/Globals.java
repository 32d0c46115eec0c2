/*
 * Process-wide singleton that lets Main, BgService and RadioPlayer share the playing flag, the
 * current player, the notification manager and Main's loading spinner. Apart from is_playing,
 * these fields are static, so they last as long as the process and are empty again after the
 * system recreates it. This is why some readers check the manager and the spinner for null.
 */
package sk.galredex.galredex;

import android.app.NotificationManager;
import android.widget.ProgressBar;

public class Globals
{
    private static Globals instance;
    private static RadioPlayer player;
    private static NotificationManager notification_manager;
    private static ProgressBar spinner;

    public boolean is_playing = false;

    // Restrict the constructor from being instantiated
    private Globals()
    {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized Globals getInstance()
    {
        if (Globals.instance == null)
        {
            Globals.instance = new Globals();
        }

        return Globals.instance;
    }

    public void setPlayer (RadioPlayer player)
    {
        this.player = player;
    }

    public RadioPlayer getPlayer()
    {
        return this.player;
    }

    public static NotificationManager getNotificationManager() { return Globals.notification_manager; }

    public static void setNotificationManager (NotificationManager notification_manager) { Globals.notification_manager = notification_manager; }

    public static ProgressBar getSpinner() { return Globals.spinner; }

    public static void setSpinner (ProgressBar spinner) { Globals.spinner = spinner; }
}
