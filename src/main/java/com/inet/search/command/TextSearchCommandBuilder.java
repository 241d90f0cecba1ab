package com.inet.search.command;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchTag;
import com.inet.search.command.SearchCondition.SearchTermOperator;
import com.inet.search.index.IndexSearchEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds a {@link SearchCommand} from a phrase as a user types it. Every word must match:
 * <ul>
 * <li>a plain word matches the start of a value of any tag that is included in text search;</li>
 * <li><code>name:value</code> matches the start of a value of the tag with that name or display name;</li>
 * <li><code>name:</code> matches all entries that have the tag;</li>
 * <li>the token of a {@link TokenMatcher} of the engine, also as <code>token:</code>, matches its expression.</li>
 * </ul>
 * A hit's rank is the highest priority of the tags that it matched.
 */
@InternalApi
public class TextSearchCommandBuilder
{
    private final IndexSearchEngine<?> engine;

    private final String phrase;

    /**
     * @param engine the engine with the tags and token matchers
     * @param phrase the phrase of the user
     */
    public TextSearchCommandBuilder( @Nonnull IndexSearchEngine<?> engine, @Nonnull String phrase )
    {
        this.engine = engine;
        this.phrase = phrase;
    }

    /**
     * @return the command for the phrase
     */
    @Nonnull
    public SearchCommand build()
    {
        AndSearchExpression terms = new AndSearchExpression();
        Map<String, Integer> priorities = new HashMap<>();
        for( SearchTag tag : engine.getTags() )
        {
            priorities.put( tag.getTag(), Integer.valueOf( tag.getPriority() ) );
        }
        for( String word : phrase.trim().split( "\\s+" ) )
        {
            if( word.isEmpty() )
            {
                continue;
            }
            int colon = word.indexOf( ':' );
            String name = colon > 0 ? word.substring( 0, colon ) : word;
            String value = colon > 0 ? word.substring( colon + 1 ) : null;
            SearchTag tag = colon > 0 ? findTag( name ) : null;
            TokenMatcher matcher = value == null || value.isEmpty() ? findTokenMatcher( name ) : null;
            if( tag != null )
            {
                terms.add( new SearchCondition( tag.getTag(), value.isEmpty() ? SearchTermOperator.Equals
                                : SearchTermOperator.StartsWith, value ) );
            }
            else if( matcher != null )
            {
                terms.add( matcher.getExpression() );
            }
            else
            {
                terms.add( new SearchCondition( null, SearchTermOperator.StartsWith, word ) );
            }
        }
        return new SearchCommand( terms, priorities );
    }

    /**
     * @param name the name or display name of a tag, in any case
     * @return the tag or null
     */
    @Nullable
    private SearchTag findTag( String name )
    {
        for( SearchTag tag : engine.getTags() )
        {
            if( tag.getTag().equalsIgnoreCase( name ) || tag.getDisplayName().equalsIgnoreCase( name ) )
            {
                return tag;
            }
        }
        return null;
    }

    /**
     * @param token a word
     * @return the token matcher of the word, in any case, or null
     */
    @Nullable
    private TokenMatcher findTokenMatcher( String token )
    {
        List<TokenMatcher> matchers = engine.getTokenMatcher();
        if( matchers != null )
        {
            for( TokenMatcher matcher : matchers )
            {
                if( matcher.getToken().equalsIgnoreCase( token ) )
                {
                    return matcher;
                }
            }
        }
        return null;
    }
}
