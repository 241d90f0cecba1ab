/* Replacement of the base library's logger: hands on to java.util.logging. */
package com.inet.logging;

import java.util.logging.Level;

/**
 * Writes messages and errors of one area.
 */
public class Logger
{
    private final java.util.logging.Logger logger;

    Logger( java.util.logging.Logger logger )
    {
        this.logger = logger;
    }

    /**
     * @param msg a debug message
     */
    public void debug( String msg )
    {
        logger.fine( msg );
    }

    /**
     * @param th a throwable of interest when debugging
     */
    public void debug( Throwable th )
    {
        logger.log( Level.FINE, th.toString(), th );
    }

    /**
     * @param msg an information
     */
    public void info( String msg )
    {
        logger.info( msg );
    }

    /**
     * @param msg an error message
     */
    public void error( String msg )
    {
        logger.severe( msg );
    }

    /**
     * @param th an error
     */
    public void error( Throwable th )
    {
        logger.log( Level.SEVERE, th.toString(), th );
    }
}
