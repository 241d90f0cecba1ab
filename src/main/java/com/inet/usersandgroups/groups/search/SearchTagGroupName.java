package com.inet.usersandgroups.groups.search;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.tokenizers.TextSearchTokenizer;

/**
 * The tag of the group's id, under the cache key groupname.
 */
@InternalApi
public class SearchTagGroupName extends SearchTag
{
    /**
     * Creates the tag.
     */
    public SearchTagGroupName()
    {
        super( "groupname", SearchDataType.ID, new TextSearchTokenizer(), 10, "group", false );
    }
}
