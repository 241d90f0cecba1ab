package com.inet.config.structure;

import com.inet.annotations.InternalApi;

/**
 * The structure of the configuration, filled by the {@link com.inet.config.structure.provider.ConfigStructureProvider
 * ConfigStructureProviders}.
 */
@InternalApi
public class ConfigStructure
{
    /**
     * What a save of a value has done.
     */
    public static enum SaveState
    {
        /**
         * Nothing was saved.
         */
        NONE
    }
}
