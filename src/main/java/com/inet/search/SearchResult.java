package com.inet.search;

import com.inet.annotations.InternalApi;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The hits of a search.
 *
 * @param <ID> the id type
 */
@InternalApi
public class SearchResult<ID>
{
    private final List<SearchResultEntry<ID>> entries;

    private final boolean partialResult;

    /**
     * @param entries the hits
     * @param partialResult true if there are more hits than these
     */
    public SearchResult( @Nonnull List<? extends SearchResultEntry<ID>> entries, boolean partialResult )
    {
        this.entries = new ArrayList<>( entries );
        this.partialResult = partialResult;
    }

    /**
     * @return the hits
     */
    @Nonnull
    public List<SearchResultEntry<ID>> getEntries()
    {
        return entries;
    }

    /**
     * @return true if there are more hits than the entries
     */
    public boolean isPartialResult()
    {
        return partialResult;
    }
}
