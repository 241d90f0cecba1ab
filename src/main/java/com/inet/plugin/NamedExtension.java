package com.inet.plugin;

import com.inet.annotations.PublicApi;

/**
 * An extension that is looked up by its name.
 */
@PublicApi
public interface NamedExtension
{
    /**
     * @return the name of the extension
     */
    String getExtensionName();
}
