package com.inet.search.command;

import com.inet.annotations.InternalApi;

import java.util.ArrayList;

/**
 * Matches what any of its expressions matches.
 */
@InternalApi
public class OrSearchExpression extends ArrayList<SearchExpression> implements SearchExpression
{
    @Override
    public Type getType()
    {
        return Type.Or;
    }
}
