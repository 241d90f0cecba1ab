package com.inet.usersandgroups.groups.search;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.tokenizers.TextSearchTokenizer;

/**
 * The tag of the ids of the group's members.
 */
@InternalApi
public class SearchTagMemberId extends SearchTag
{
    /**
     * Creates the tag.
     */
    public SearchTagMemberId()
    {
        super( "memberid", SearchDataType.ID, new TextSearchTokenizer(), 10, "member", false );
    }
}
