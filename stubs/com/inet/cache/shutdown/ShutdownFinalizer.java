/* Replacement of the base library's shutdown finalizer. */
package com.inet.cache.shutdown;

/**
 * Work to do when the JVM shuts down.
 */
public interface ShutdownFinalizer
{
    /**
     * Called once when the JVM shuts down.
     */
    void onShutdown();
}
