package com.inet.search.command;

import com.inet.annotations.InternalApi;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Identifies the searches of one requester, e.g. the searches while a user types. Of the searches with equal
 * identifiers only the newest gives a result: searches are equal by their identifier, and the timestamp tells which
 * is newer.
 */
@InternalApi
public class SearchID
{
    private final String identifier;

    private final long timestamp;

    /**
     * @param identifier the identifier of the requester
     * @param timestamp the time of the request; a larger value is newer
     */
    public SearchID( @Nonnull String identifier, long timestamp )
    {
        this.identifier = Objects.requireNonNull( identifier );
        this.timestamp = timestamp;
    }

    /**
     * @return the time of the request
     */
    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof SearchID && identifier.equals( ((SearchID)obj).identifier );
    }

    @Override
    public int hashCode()
    {
        return identifier.hashCode();
    }
}
