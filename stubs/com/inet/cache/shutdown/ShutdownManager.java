/* Replacement of the base library's shutdown manager: a JVM shutdown hook for each finalizer. */
package com.inet.cache.shutdown;

/**
 * Runs the finalizers when the JVM shuts down.
 */
public class ShutdownManager
{
    /**
     * @param finalizer runs when the JVM shuts down
     */
    public static void add( ShutdownFinalizer finalizer )
    {
        Runtime.getRuntime().addShutdownHook( new Thread( finalizer::onShutdown, "Shutdown finalizer" ) );
    }
}
