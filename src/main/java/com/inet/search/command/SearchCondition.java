package com.inet.search.command;

import com.inet.annotations.InternalApi;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Single atom search condition
 */
@InternalApi
public class SearchCondition implements SearchExpression
{

    /**
     * Operators of a search condition.
     */
    public static enum SearchTermOperator
    {
        /**
         * Declaration order defines ordinal() and values() order.
         */
        Equals, //
        KeyEquals, //
        StartsWith, //
        Contains, //
        GT, GE, LT, LE//

    }

    private final String leftOperand;

    private final SearchTermOperator operator;

    private final Comparable<?> rightOperand;

    /**
     * @param leftOperand can be null
     * @param searchTermOperator
     * @param rightOperand never null
     */
    @SuppressWarnings({"javadoc"})
    public SearchCondition( @Nullable String leftOperand, @Nonnull SearchTermOperator searchTermOperator,
                            @Nonnull Comparable<?> rightOperand )
    {
        // The operator and right operand must be non-null. A null left operand is allowed and kept
        // as is.
        Objects.requireNonNull( searchTermOperator );
        Objects.requireNonNull( rightOperand );
        this.leftOperand = leftOperand;
        this.operator = searchTermOperator;
        this.rightOperand = rightOperand;
    }

    /**
     * @return identifier for the field where search should be performed, can be null
     */
    @Nullable
    public String getLeftOperand()
    {
        return leftOperand;
    }

    /**
     * @return searchTermOperator
     */
    @Nonnull
    public SearchTermOperator getOperator()
    {
        return operator;
    }

    /**
     * @return pattern
     */
    @Nonnull
    public Comparable<?> getRightOperand()
    {
        return rightOperand;
    }

    @Override
    public Type getType()
    {
        return Type.Condition;
    }

    /**
     * @return false as this is never empty
     * @see com.inet.search.command.SearchExpression#isEmpty()
     */
    @Override
    public boolean isEmpty()
    {
        // A condition always holds one term, so it is never empty.
        return false;
    }

    /**
     * @return hash
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Uses the same three fields as equals, so equal conditions hash alike.
        return Objects.hash( leftOperand, operator, rightOperand );
    }

    /**
     * @param obj object
     * @return equal
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( Object obj )
    {
        // Exact class match: a subclass instance never equals a SearchCondition, even with
        // identical operands.
        if( obj != null && obj.getClass() == SearchCondition.class )
        {
            SearchCondition sc = (SearchCondition)obj;
            return Objects.equals( leftOperand, sc.leftOperand ) //
                && Objects.equals( operator, sc.operator ) //
                && Objects.equals( rightOperand, sc.rightOperand );
        }
        return false;
    }
}
