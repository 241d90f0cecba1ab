package com.inet.usersandgroups.api.takeout;

/**
 * The kinds of data of a take-out entry.
 */
public enum TakeoutDataType
{
    /**
     * Lines of text.
     */
    text,
    /**
     * URLs.
     */
    url,
    /**
     * The header of a table.
     */
    tableheader
}
