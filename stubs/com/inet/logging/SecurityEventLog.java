/* Replacement of the server's security event log: writes each event to the logger "SecurityEvent". */
package com.inet.logging;

/**
 * The events of the security log.
 */
public enum SecurityEventLog
{
    /**
     * A user has logged in.
     */
    UserLogin;

    /**
     * Writes the event to the security log.
     */
    public void log()
    {
        LogManager.getLogger( "SecurityEvent" ).info( name() );
    }
}
