/* Plain stand-in for the server's maintenance mode: keeps the listeners and tells them of the maintenance shutdown. */
package com.inet.persistence;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The maintenance mode of the server.
 */
public class MaintenanceMode
{
    private static final List<MaintenanceModeListener> LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * @param listener is told when the server shuts down for maintenance
     */
    public static void addListener( MaintenanceModeListener listener )
    {
        LISTENERS.add( listener );
    }

    /**
     * Tells all listeners that the server shuts down for maintenance.
     */
    public static void shutdown()
    {
        for( MaintenanceModeListener listener : LISTENERS )
        {
            listener.shutdown();
        }
    }
}
