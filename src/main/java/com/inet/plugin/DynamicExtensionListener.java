package com.inet.plugin;

import com.inet.annotations.PublicApi;

import java.util.List;

/**
 * Is told when the extensions of a type change.
 *
 * @param <T> the type of the extensions
 */
@PublicApi
public interface DynamicExtensionListener<T>
{
    /**
     * @param extensions all extensions of the type now
     */
    void valuesChanged( List<T> extensions );
}
