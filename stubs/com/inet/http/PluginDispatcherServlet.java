/* Plain stand-in for the server's web dispatcher: only its session listener, which does nothing here. */
package com.inet.http;

import javax.servlet.http.HttpSessionListener;

/**
 * The servlet that dispatches requests to the plug-ins.
 */
public class PluginDispatcherServlet
{
    /**
     * Hands the session events on to the plug-ins.
     */
    public static class ProxySessionListener implements HttpSessionListener
    {
    }
}
