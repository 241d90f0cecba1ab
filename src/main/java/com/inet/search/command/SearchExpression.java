package com.inet.search.command;

import com.inet.annotations.InternalApi;

/**
 * A part of a search: a condition, or an And or Or of other expressions.
 */
@InternalApi
public interface SearchExpression
{
    /**
     * The kinds of expressions.
     */
    public static enum Type
    {
        /**
         * A {@link SearchCondition}.
         */
        Condition,
        /**
         * An {@link AndSearchExpression}.
         */
        And,
        /**
         * An {@link OrSearchExpression}.
         */
        Or
    }

    /**
     * @return the kind of this expression
     */
    Type getType();

    /**
     * @return true if this expression holds no condition
     */
    boolean isEmpty();
}
