package com.inet.search.command;

import com.inet.annotations.InternalApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A search with its expression, boosting expressions, filters, priorities and result limit.
 */
@InternalApi
public class SearchCommand
{

    @Nonnull
    private AndSearchExpression searchExpression;

    private List<SearchExpression> boostingExpressions;

    private List<SearchExpression> visibleBoostingExpressions;

    @Nonnull
    private Map<String, Integer> priorities;

    private List<Predicate<?>> filters;

    /**
     * Default cap when setResultLimit is never called.
     */
    private int resultLimit = 500000;

    private SearchID searchId;

    /**
     * @param leftOperand the field to search in, can be null
     * @param searchTermOperator the operator
     * @param rightOperand the value to search for
     */
    public SearchCommand( @Nullable String leftOperand, @Nonnull SearchCondition.SearchTermOperator searchTermOperator,
                          @Nonnull Comparable<?> rightOperand )
    {
        this( new SearchCondition( leftOperand, searchTermOperator, rightOperand ) );
    }

    /**
     * @param searchExpression the search expression
     */
    public SearchCommand( @Nonnull SearchExpression searchExpression )
    {
        this( searchExpression, Collections.emptyMap() );
    }

    /**
     * @param searchExpression the search expression
     * @param priorities the priorities
     */
    public SearchCommand( @Nonnull SearchExpression searchExpression, @Nonnull Map<String, Integer> priorities )
    {
        // The stored expression is always an AndSearchExpression. Any other expression becomes its
        // single child, and an And expression passed in is used as is, not wrapped.
        if( searchExpression instanceof AndSearchExpression )
        {
            this.searchExpression = (AndSearchExpression)searchExpression;
        }
        else
        {
            // combine to always have that contract
            this.searchExpression = new AndSearchExpression();
            this.searchExpression.add( searchExpression );
        }
        // The map is kept as given. The one-argument constructor passes Collections.emptyMap(),
        // which is immutable.
        this.priorities = priorities;
    }

    /**
     * @param filter the filter to add
     */
    public void addFilter( Predicate<?> filter )
    {
        // The filter, boosting and visible boosting lists are created on first add, so their
        // getters return null until then.
        if( filters == null )
        {
            filters = new ArrayList<>();
        }
        this.filters.add( filter );
    }

    /**
     * @param expression the boosting expression to add
     */
    public void addBoostingExpression( SearchExpression expression )
    {
        if( boostingExpressions == null )
        {
            boostingExpressions = new ArrayList<>();
        }
        boostingExpressions.add( expression );
    }

    /**
     * @param expression the visible boosting expression to add
     */
    void addVisibleBoostingExpression( SearchExpression expression )
    {
        if( visibleBoostingExpressions == null )
        {
            visibleBoostingExpressions = new ArrayList<>();
        }
        visibleBoostingExpressions.add( expression );
    }

    /**
     * @return the searchExpression
     */
    @Nonnull
    public AndSearchExpression getSearchExpression()
    {
        return searchExpression;
    }

    /**
     * @return the boostingExpression
     */
    @Nullable
    public List<SearchExpression> getBoostingExpressions()
    {
        return boostingExpressions;
    }

    /**
     * @return the visible boosting expressions
     */
    @Nullable
    public List<SearchExpression> getVisibleBoostingExpressions()
    {
        return visibleBoostingExpressions;
    }

    /**
     * @return the priorities
     */
    @Nonnull
    public Map<String, Integer> getPriorities()
    {
        return priorities;
    }

    /**
     * @param <ID> the type of the tested IDs
     * @return list of filters
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <ID> List<Predicate<ID>> getFilters()
    {
        // Unchecked cast: the caller picks ID, and the stored predicates are not checked against
        // it.
        return (List)filters;
    }

    /**
     * @param resultLimit the resultLimit to set
     */
    public void setResultLimit( int resultLimit )
    {
        this.resultLimit = resultLimit;
    }

    /**
     * @return the resultLimit
     */
    public int getResultLimit()
    {
        return resultLimit;
    }

    /**
     * @param ID the ID to set
     */
    public void setID( @Nullable SearchID ID )
    {
        this.searchId = ID;
    }

    /**
     * @return the ID
     */
    @Nullable
    public SearchID getID()
    {
        return searchId;
    }

}
