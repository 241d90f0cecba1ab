/* Plain stand-in for the server's anonymous authentication: the sign-in itself is not rebuilt. */
package com.inet.permissions;

import com.inet.authentication.AuthenticationProvider;

/**
 * The authentication of users who do not sign in.
 */
public class AnonymousAuthenticationProvider implements AuthenticationProvider
{
}
