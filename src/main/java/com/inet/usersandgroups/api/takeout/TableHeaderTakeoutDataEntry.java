package com.inet.usersandgroups.api.takeout;

/**
 * Entry with table header date.
 *
 */
public class TableHeaderTakeoutDataEntry extends AbstractTakeoutDataEntry
{
    private String label;

    /**
     * Static and shared by all header entries, and always tableheader here.
     */
    private static TakeoutDataType type = TakeoutDataType.tableheader;

    private String[] data;

    /**
     * Constructor to create a tableheader data entry with simple value.
     *
     * @param label the label
     * @param data the data of the tableheader
     */
    public TableHeaderTakeoutDataEntry( String label, String data )
    {
        super();
        this.label = label;
        // The header always holds exactly one element. A null data argument gives an array
        // containing one null.
        this.data = new String[]{data};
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
