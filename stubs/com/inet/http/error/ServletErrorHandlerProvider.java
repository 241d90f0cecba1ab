/* Plain stand-in for the server's error handler provider type of the web dispatcher. */
package com.inet.http.error;

/**
 * Provides the handling of errors of web requests.
 */
public interface ServletErrorHandlerProvider
{
}
