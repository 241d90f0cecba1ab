package com.inet.search.veto;

import com.inet.annotations.InternalApi;
import com.inet.plugin.veto.VetoPower;
import com.inet.search.index.IndexSearchEngine;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Refuses requests until the first build of a search index has finished, and after it failed.
 */
@InternalApi
public class SearchIndexVeto implements VetoPower
{
    private volatile IndexSearchEngine<?> engine;

    private volatile Boolean succeeded;

    /**
     * The index starts to be built.
     *
     * @param engine the engine whose index is built
     */
    public void setStatusToStartingInitOfIndex( @Nonnull IndexSearchEngine<?> engine )
    {
        this.engine = engine;
        succeeded = null;
    }

    /**
     * The index is ready.
     */
    public void setStatusToFinishedInitOfIndex()
    {
        succeeded = Boolean.TRUE;
    }

    /**
     * The index could not be built.
     */
    public void setStatusToFailedInitOfIndex()
    {
        succeeded = Boolean.FALSE;
    }

    @Override
    @Nullable
    public String getVetoReason()
    {
        if( succeeded == null )
        {
            IndexSearchEngine<?> engine = this.engine;
            int count = engine == null ? -1 : engine.getRunningIndexCount();
            return "The search index is being built" + (count < 0 ? "." : ": " + count + " entries indexed.");
        }
        return succeeded.booleanValue() ? null : "The search index could not be built.";
    }
}
