/* Plain stand-in for the server's maintenance mode listener. */
package com.inet.persistence;

/**
 * Is told when the server shuts down for maintenance.
 */
public interface MaintenanceModeListener
{
    /**
     * Called when the server shuts down for maintenance.
     */
    void shutdown();
}
