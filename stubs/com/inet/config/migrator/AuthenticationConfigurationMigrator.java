/* Plain stand-in for the server's migrator of the authentication settings. */
package com.inet.config.migrator;

/**
 * Moves the authentication settings of an older version to the current one.
 */
public class AuthenticationConfigurationMigrator implements ConfigurationMigrator
{
}
