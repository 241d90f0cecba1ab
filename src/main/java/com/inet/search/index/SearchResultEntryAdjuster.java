package com.inet.search.index;

import com.inet.annotations.InternalApi;
import com.inet.search.DisplayNameCustomizer;
import com.inet.search.ResultLineFactory;
import com.inet.search.SearchResultEntry;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchExpression;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Prepares the hits of a search for display and sorting: their result lines, display name and cache entry. The
 * second result line shows the first field of the user's own terms that the display name does not show.
 *
 * @param <ID> the id type
 */
@InternalApi
public class SearchResultEntryAdjuster<ID>
{
    private final ResultLineFactory resultLineFactory;

    private final DisplayNameCustomizer displayNameCustomizer;

    private final String secondLineKey;

    /**
     * @param resultLineFactory builds the result lines
     * @param displayNameCustomizer gives the display names
     * @param engine the engine that found the hits
     * @param userTerms the expressions of the user's own search phrase
     */
    public SearchResultEntryAdjuster( @Nonnull ResultLineFactory resultLineFactory,
                                      @Nonnull DisplayNameCustomizer displayNameCustomizer,
                                      @Nonnull IndexSearchEngine<ID> engine, @Nonnull AndSearchExpression userTerms )
    {
        this.resultLineFactory = resultLineFactory;
        this.displayNameCustomizer = displayNameCustomizer;
        this.secondLineKey = findSecondLineKey( engine, userTerms );
    }

    /**
     * @return the tag of the first condition with a field that the display name does not show, or null
     */
    @Nullable
    private String findSecondLineKey( IndexSearchEngine<ID> engine, AndSearchExpression userTerms )
    {
        for( SearchExpression term : userTerms )
        {
            if( term.getType() == SearchExpression.Type.Condition )
            {
                String field = ((SearchCondition)term).getLeftOperand();
                if( field != null && engine.getTag( field ) != null
                    && !displayNameCustomizer.getFieldsIncludedInDisplayName().contains( field ) )
                {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Prepares a hit.
     *
     * @param entry the hit
     * @param entryData the values of its entry, keyed by tag name
     */
    public void processEntry( @Nonnull SearchResultEntry<ID> entry, @Nonnull Map<String, Object> entryData )
    {
        entry.setResultLinesFactory( resultLineFactory );
        entry.setCacheEntry( entryData );
        entry.setDisplayName( displayNameCustomizer.getDisplayName( entryData ) );
        entry.setFieldsInculdeInDisplayName( displayNameCustomizer.getFieldsIncludedInDisplayName() );
        entry.setFieldKeyForSecondResultLine( secondLineKey );
    }
}
