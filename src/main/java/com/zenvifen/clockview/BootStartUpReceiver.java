/*
 * Starts ClockService once the device reports that booting has finished, so the service is
 * launched without the user opening the app.
 */
package com.zenvifen.clockview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BootStartUpReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean isBootCompleted = intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED);

        try
        {
            // Any broadcast other than BOOT_COMPLETED is ignored.
            if(isBootCompleted)
            {
                Intent startIntent = new Intent(context.getApplicationContext(), ClockService.class);

                // From Android O on, a service started from the background must use
                // startForegroundService, and that service must then call startForeground promptly
                // or the system stops it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.getApplicationContext().startForegroundService(startIntent);
                else
                    context.getApplicationContext().startService(startIntent);
            }
        }
        catch(IllegalStateException ils) {}
        catch(RuntimeException e) {}
        catch(Exception e) {}
    }
}
