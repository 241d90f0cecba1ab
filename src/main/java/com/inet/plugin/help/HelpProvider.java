package com.inet.plugin.help;

import com.inet.annotations.PublicApi;

/**
 * Provides the help of a plug-in.
 */
@PublicApi
public interface HelpProvider
{
    /**
     * @return the priority of the help; providers should not share one
     */
    int getPriority();

    /**
     * @return the package that holds the help
     */
    String getHelpPackage();
}
