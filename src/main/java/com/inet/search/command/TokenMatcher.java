package com.inet.search.command;

import com.inet.annotations.InternalApi;

import javax.annotation.Nonnull;

/**
 * A word that a search phrase may hold and that stands for a search expression.
 */
@InternalApi
public class TokenMatcher
{
    private final String token;

    private final boolean suggestedTag;

    private final SearchExpression expression;

    /**
     * @param token the word
     * @param suggestedTag true if the word is suggested like a tag name
     * @param expression what the word searches for
     */
    public TokenMatcher( @Nonnull String token, boolean suggestedTag, @Nonnull SearchExpression expression )
    {
        this.token = token;
        this.suggestedTag = suggestedTag;
        this.expression = expression;
    }

    /**
     * @return the word
     */
    @Nonnull
    public String getToken()
    {
        return token;
    }

    /**
     * @return true if the word is suggested like a tag name
     */
    public boolean isSuggestedTag()
    {
        return suggestedTag;
    }

    /**
     * @return what the word searches for
     */
    @Nonnull
    public SearchExpression getExpression()
    {
        return expression;
    }
}
