/* Replacement of the base library's logging: hands on to java.util.logging. */
package com.inet.logging;

/**
 * Gives the loggers of the application.
 */
public class LogManager
{
    /**
     * @return the logger for configuration messages
     */
    public static Logger getConfigLogger()
    {
        return getLogger( "Configuration" );
    }

    /**
     * @return the logger for application messages
     */
    public static Logger getApplicationLogger()
    {
        return getLogger( "Application" );
    }

    /**
     * @param name the name of the logger
     * @return the logger with that name
     */
    public static Logger getLogger( String name )
    {
        return new Logger( java.util.logging.Logger.getLogger( name ) );
    }
}
