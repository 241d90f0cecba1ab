/* Plain stand-in for the server's authentication provider type: the sign-in itself is not rebuilt. */
package com.inet.authentication;

/**
 * A way to authenticate users.
 */
public interface AuthenticationProvider
{
}
