package com.inet.usersandgroups.api.takeout;

/**
 * Entry with text date.
 *
 */
public class TextTakeoutDataEntry extends AbstractTakeoutDataEntry
{
    private String label;

    /**
     * Static and shared by all text entries, and always text here.
     */
    private static TakeoutDataType type = TakeoutDataType.text;

    private String[] data;

    /**
     * Constructor to create a text data entry with simple value.
     *
     * @param label the label
     * @param data the data of the text or a list of lines
     */
    public TextTakeoutDataEntry( String label, String... data )
    {
        super();
        this.label = label;
        // The varargs array is stored as passed. No arguments give an empty array, and a caller
        // passing its own array shares it.
        this.data = data;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel()
    {
        return label;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getData()
    {
        return data;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TakeoutDataType getType()
    {
        return type;
    }

}
