package com.inet.usersandgroups.api.takeout;

/**
 * Entry with url date.
 *
 *
 */
public class UrlTakeoutDataEntry extends AbstractTakeoutDataEntry
{
    private String label;

    /**
     * Static and shared by all URL entries, and always url here.
     */
    private static TakeoutDataType type = TakeoutDataType.url;

    private String[] data;

    /**
     * Tells whether the URLs in data are absolute for the server (true) or relative (false). It
     * applies to every URL in this entry.
     */
    private boolean absolut;

    /**
     * Constructor to create a url data entry with simple value.
     *
     * @param label the label
     * @param absolut true if the url is a absolut url for the server, false if the url is a relative url.
     * @param data the data of the url
     */
    public UrlTakeoutDataEntry( String label, boolean absolut, String... data )
    {
        super();
        this.label = label;
        this.absolut = absolut;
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

    /**
     * Is the url a absolut url for the server.
     *
     * @return true if the url is a absolut url for the server, false if the url is a relative url.
     */
    public boolean isAbsolut()
    {
        return absolut;
    }
}
