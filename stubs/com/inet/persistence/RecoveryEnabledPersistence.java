/* Plain stand-in for the server's persistence that knows a recovery: no recovery happens here, so it uses the same folder. */
package com.inet.persistence;

/**
 * The persistence that is used while a recovery runs.
 */
public class RecoveryEnabledPersistence extends Persistence
{
    private static final RecoveryEnabledPersistence INSTANCE = new RecoveryEnabledPersistence();

    /**
     * @return the persistence
     */
    public static RecoveryEnabledPersistence getInstance()
    {
        return INSTANCE;
    }
}
