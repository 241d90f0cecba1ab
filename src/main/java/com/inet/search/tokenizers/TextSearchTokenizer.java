/*
 * Turns a value into tokens by recursing into collections and splitting the text of any other
 * value at white space. The mode bits pick whole words, their letter-and-digit parts, or both. The
 * LinkedHashSet keeps the order in which tokens are first found and drops duplicates.
 */
package com.inet.search.tokenizers;

import com.inet.annotations.InternalApi;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Splits text into its words and their parts. Every word is kept, however short.
 */
@InternalApi
public class TextSearchTokenizer implements SearchTokenizer
{
    @Override
    @Nonnull
    public Set<String> tokens( Object value, int mode )
    {
        Set<String> tokens = new LinkedHashSet<>();
        if( value instanceof Collection )
        {
            for( Object element : (Collection<?>)value )
            {
                tokens.addAll( tokens( element, mode ) );
            }
        }
        else if( value != null )
        {
            for( String word : value.toString().split( "\\s+" ) )
            {
                // Leading white space makes split give an empty first word, which is skipped here.
                if( (mode & 1) != 0 && !word.isEmpty() )
                {
                    tokens.add( word );
                }
                if( (mode & 2) != 0 )
                {
                    // With mode 3, "foo-bar" gives "foo-bar", "foo" and "bar"; a word such as "--"
                    // gives no parts, so only bit 1 keeps it.
                    for( String part : word.split( "[^\\p{L}\\p{N}]+" ) )
                    {
                        if( !part.isEmpty() )
                        {
                            tokens.add( part );
                        }
                    }
                }
            }
        }
        return tokens;
    }
}
