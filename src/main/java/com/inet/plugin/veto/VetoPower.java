package com.inet.plugin.veto;

import com.inet.annotations.PublicApi;

import javax.annotation.Nullable;

/**
 * A part of the server that can refuse requests while it is not ready for them.
 */
@PublicApi
public interface VetoPower
{
    /**
     * @return why requests are refused now, or null if they are not
     */
    @Nullable
    String getVetoReason();
}
