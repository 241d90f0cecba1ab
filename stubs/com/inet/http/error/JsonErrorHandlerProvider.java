/* Plain stand-in for the server's handling of errors of JSON requests. */
package com.inet.http.error;

/**
 * Handles the errors of JSON requests.
 */
public class JsonErrorHandlerProvider implements ServletErrorHandlerProvider
{
}
