/* Plain stand-in for the server's login processor: the sign-in itself is not rebuilt. */
package com.inet.authentication;

/**
 * The process that signs a user in.
 */
public class LoginProcessor
{
}
