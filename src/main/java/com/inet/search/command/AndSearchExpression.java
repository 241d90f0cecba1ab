package com.inet.search.command;

import com.inet.annotations.InternalApi;

import java.util.ArrayList;

/**
 * Matches what all of its expressions match.
 */
@InternalApi
public class AndSearchExpression extends ArrayList<SearchExpression> implements SearchExpression
{
    @Override
    public Type getType()
    {
        return Type.And;
    }
}
