package com.inet.usersandgroups.api.takeout;

/**
 * An entry of the take-out of a user's data: a label with its data.
 */
public abstract class AbstractTakeoutDataEntry
{
    /**
     * @return the label
     */
    public abstract String getLabel();

    /**
     * @return the data
     */
    public abstract String[] getData();

    /**
     * @return the kind of the data
     */
    public abstract TakeoutDataType getType();
}
