/* Replacement of the base library's globally unique id: a random UUID, written as 32 hex digits. */
package com.inet.id;

import java.util.UUID;

/**
 * A globally unique id.
 */
public final class GUID
{
    private final String id;

    /**
     * Creates a new unique id.
     */
    public GUID()
    {
        this.id = UUID.randomUUID().toString().replace( "-", "" );
    }

    @Override
    public String toString()
    {
        return id;
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof GUID && id.equals( ((GUID)obj).id );
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }
}
