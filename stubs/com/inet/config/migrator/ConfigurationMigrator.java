/* Plain stand-in for the server's configuration migrator type. */
package com.inet.config.migrator;

/**
 * Moves configuration values of an older version to the current one.
 */
public interface ConfigurationMigrator
{
}
