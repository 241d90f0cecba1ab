package com.inet.usersandgroups.groups.search;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.tokenizers.TextSearchTokenizer;

/**
 * The tag of the name of the group's type.
 */
@InternalApi
public class SearchTagGroupType extends SearchTag
{
    /**
     * Creates the tag.
     */
    public SearchTagGroupType()
    {
        super( "grouptype", SearchDataType.String, new TextSearchTokenizer(), 10, "type", true );
    }
}
