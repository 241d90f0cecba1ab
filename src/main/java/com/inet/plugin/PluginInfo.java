package com.inet.plugin;

import com.inet.annotations.PublicApi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a {@link ServerPlugin}.
 */
@PublicApi
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface PluginInfo
{
    /**
     * @return the id of the plug-in
     */
    String id();

    /**
     * @return the version of the plug-in
     */
    String version();

    /**
     * @return the group of the plug-in
     */
    String group();

    /**
     * @return the flags of the plug-in, separated by ';'
     */
    String flags();
}
