package com.inet.config.structure.provider;

import com.inet.annotations.InternalApi;
import com.inet.classloader.LoaderUtils;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.BooleanConfigProperty;
import com.inet.config.structure.model.ConfigAction;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.model.FileConfigProperty;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.config.structure.model.SelectConfigProperty;
import com.inet.config.structure.model.SliderConfigProperty;
import com.inet.config.structure.model.TableConfigProperty;
import com.inet.config.structure.model.TreeConfigProperty;
import com.inet.config.structure.model.TreeConfigPropertyNode;
import com.inet.config.structure.model.UnitConfigProperty;
import com.inet.lib.list.PairList;
import com.inet.logging.LogManager;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Default implementation for {@link ConfigStructureProvider} which need to add settings to {@link ConfigStructure} to
 * the list.
 * 
 */
@InternalApi
public abstract class AbstractStructureProvider implements ConfigStructureProvider
{
    /**
     * A single flag shared by every provider. It is derived from the APPLICATION config value, and
     * isDesigner() reads it.
     */
    private static ConfigValue<Boolean> designerFlag = new ConfigValue<Boolean>( ConfigKey.APPLICATION )
    {
        @Override
        protected Boolean convert( @Nonnull String value ) throws IllegalArgumentException
        {
            // Only the exact application name "i-net Designer" counts as the designer; the match
            // is case-sensitive.
            boolean isDesigner = value.equals( "i-net Designer" );
            // For a non-designer value, whatever get() reports at that moment is kept when it is
            // non-null. So a non-designer value never switches an already set flag.
            if( !isDesigner && get() != null )
            {
                return get();
            }
            return isDesigner;
        }
    };

    protected static final String CATEGORY_GROUP_SYSTEM = "categorygroup.system";

    protected static final String CATEGORY_GROUP_SECURITY = "categorygroup.security";

    protected static final String CATEGORY_GROUP_COMPONENTS = "categorygroup.components";

    /**
     * Fixed at construction; every translate and label lookup of this provider reads from this
     * bundle.
     */
    private final String bundleName;

    /**
     * When set, this is called as a static method before each bundle lookup.
     */
    private static Method translateHook;

    /**
     * Create the default provider.
     */
    protected AbstractStructureProvider()
    {
        this( null );
    }

    /**
     * Create a provider that reads text from the passed bundle.
     * 
     * @param bundleName the identifier of the bundle
     */
    protected AbstractStructureProvider( @Nullable String bundleName )
    {
        if( bundleName == null )
        {
            String name = getClass().getName();
            // The default bundle sits in an i18n subpackage next to the concrete class:
            // "a.b.MyProvider" gives "a.b.i18n.ConfigStructure". For a class in the default
            // package, lastIndexOf gives -1, so the name becomes "i18n.ConfigStructure".
            bundleName = name.substring( 0, name.lastIndexOf( '.' ) + 1 ) + "i18n.ConfigStructure";
        }
        this.bundleName = bundleName;
    }

    /**
     * Check if the current environment is used in the designer. Uses the {@link ConfigKey#APPLICATION} config key to
     * determine if the designer is running.
     * 
     * @return true, if the designer is running
     */
    public static boolean isDesigner()
    {
        return designerFlag.get();
    }

    /**
     * By default no {@link ConfigConditionAction} will be added to the list.
     */
    @Override
    public void addConditionsTo( @Nonnull List<ConfigConditionAction> conditions, @Nonnull String categoryKey,
                                 boolean isAdvancedMode, @Nonnull ConfigStructureSettings settings )
    {
        // normally no ConditionActions will be added to the list
    }

    /**
     * By default no actions will be executed.
     */
    @Override
    public void action( @Nonnull String actionKey, @Nonnull ArrayList<ConfigValidationMsg> messages,
                        @Nonnull ConfigStructureSettings settings )
    {
        // normally no actions will be executed
    }

    /**
     * By default nothing is saved and the passed key and value are ignored.
     */
    @Override
    public ConfigStructure.SaveState save( String key, String value, @Nonnull ConfigStructureSettings settings )
    {
        return ConfigStructure.SaveState.NONE;
    }

    @Override
    @Nullable
    public List<LocalizedKey> getSelectValues( @Nonnull String key, String baseURL, ConfigStructureSettings settings )
    {
        // Null means this provider offers no select values for the key.
        return null;
    }

    @Nonnull
    private String getBundleString( ResourceBundle bundle, String key ) throws MissingResourceException
    {
        // The hook is only observed. Its return value is discarded, and the bundle is always asked
        // afterwards.
        if( translateHook != null )
        {
            try
            {
                translateHook.invoke( null, this, bundle, key );
            }
            catch( Throwable th )
            {
                // Any hook failure is logged and swallowed, so a broken hook never stops
                // translation.
                LogManager.getConfigLogger().error( th );
            }
        }
        // Throws MissingResourceException for an unknown key; every caller catches it.
        return bundle.getString( key );
    }

    /**
     * Read the text of the passed key from the resource bundle of this provider and format it with the passed values
     * using the {@link MessageFormat} semantic.
     * 
     * @param settings the settings to get the locale from
     * @param key the key to the text
     * @param values optional values to be searched and replaced in the translated text
     * @return the translated text, or the key with '$' on both sides of the key if the resource bundle does not contain
     *         the key
     * @see MessageFormat
     */
    @Nonnull
    public String translate( @Nonnull ConfigStructureSettings settings, String key, Object... values )
    {
        // The locale comes from the settings, so texts follow the language of the current request.
        return translate( settings.getLocale(), key, values );
    }

    /**
     * Read the text of the passed key from the resource bundle of this provider and format it with the passed values
     * using the {@link MessageFormat} semantic.
     * 
     * @param locale Locale to use. Must not {@code null}.
     * @param key the key to the text
     * @param values optional values to be searched and replaced in the translated text
     * @return the translated text, or the key with '$' on both sides of the key if the resource bundle does not contain
     *         the key
     * @see MessageFormat
     */
    @Nonnull
    public String translate( @Nonnull Locale locale, String key, Object... values )
    {
        ResourceBundle res = LoaderUtils.getBundle( bundleName, locale, this );
        try
        {
            // The text is run through MessageFormat even with no values. Single quotes in bundle
            // texts therefore act as quoting and must be doubled to appear.
            return MessageFormat.format( getBundleString( res, key ), values );
        }
        catch( MissingResourceException | IllegalArgumentException ex )
        {
            // Both a missing key and a malformed pattern give a visible marker instead of an
            // exception: key "foo" gives "$foo$".
            return '$' + key + '$';
        }
    }

    /**
     * Get the default type for the passed key
     * 
     * @param key the ConfigKey of the entry
     * @return the default type
     */
    @Nonnull
    protected String getDefaultType( ConfigKey key )
    {
        // The switch uses the fully qualified class name of the key's value type.
        switch( key.getType().getName() )
        {
            case "java.lang.String":
                return "SimpleText";
            case "java.lang.Integer":
                // Integer and Long share one input type, so the UI does not tell them apart.
                return "FixNumber";
            case "java.lang.Long":
                return "FixNumber";
            case "java.lang.Double":
                return "FloatNumber";
            case "java.lang.Boolean":
                return "Boolean";
            default:
                // Unknown value types pass their class name through as the type string, for
                // example "java.io.File".
                return key.getType().getName();
        }
    }

    /**
     * Simple method to add {@link ConfigProperty} to the settings list. The correct type will be used followed by the
     * actual value.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     */
    protected void addTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                          @Nonnull ConfigStructureSettings settings )
    {
        // Takes the current value from the settings, with no units or options, so the plain
        // property branch is built.
        addProperty( configProperties, configKey, getDefaultType( configKey ), settings, null, null );
    }

    /**
     * For the key and the passed bitMask a property of type {@link Boolean} will be created from the actual bit
     * state.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param bitMask the bitMask
     */
    protected void addBitMaskTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                                 @Nonnull ConfigStructureSettings settings, int bitMask )
    {
        String settingsValue = settings.getValue( configKey );
        try
        {
            // A null or non-numeric value throws here; it is logged and handed on unchanged
            // instead of as "true"/"false".
            int setting = Integer.parseInt( settingsValue );
            // The bit test is true when any masked bit is set: value 5 (binary 101) with mask 4
            // gives "true", with mask 2 gives "false".
            settingsValue = "" + ( ( setting & bitMask ) != 0 );
        }
        catch( NumberFormatException nfe )
        {
            LogManager.getConfigLogger().error( nfe );
        }
        // Each bit gets its own property key, the config key plus "." plus the decimal mask, for
        // example "key.4". Several bits of one value can therefore be listed side by side.
        addPropertyWithActions( configProperties, configKey.getKey() + "." + bitMask, settingsValue,
                                "Boolean", settings, null, null, null, null, null, null, null );
    }

    /**
     * For the key and the passed flippedBitMask a property of type {@link Boolean} will be created from the actual
     * bit state.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param flippedBitMask the flipped bitMask -> true if bit is Zero
     */
    protected void addFlippedBitMaskTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                                        @Nonnull ConfigStructureSettings settings, int flippedBitMask )
    {
        String settingsValue = settings.getValue( configKey );
        try
        {
            Integer setting = Integer.valueOf( settingsValue );
            // The result is inverted: value 5 with mask 2 gives "true" because the bit is clear,
            // and with mask 4 gives "false".
            settingsValue = "" + ( ( setting.intValue() & flippedBitMask ) == 0 );
        }
        catch( NumberFormatException nfe )
        {
            LogManager.getConfigLogger().error( nfe );
        }
        // Same key scheme as addBitMaskTo, so a plain and a flipped property for the same mask
        // would share one key.
        addPropertyWithActions( configProperties, configKey.getKey() + "." + flippedBitMask, settingsValue,
                                "Boolean", settings, null, null, null, null, null, null, null );
    }

    /**
     * Add settings entry to this provider.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param placeholder if the value is empty, add this text as gray placeholder
     */
    protected void addTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                          @Nonnull ConfigStructureSettings settings, String placeholder )
    {
        String type = getDefaultType( configKey );
        // A non-null placeholder here skips the bundle lookup of the ".placeholder" text.
        addPropertyWithActions( configProperties, configKey.getKey(), settings.getValue( configKey ), type, settings,
                                null, null, null, null, null, placeholder, null );
    }

    /**
     * Add to the settings an entry with a specific type.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param type the type
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     */
    protected void addTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                          @Nonnull String type, @Nonnull ConfigStructureSettings settings )
    {
        addProperty( configProperties, configKey, type, settings, null, null );
    }

    /**
     * Add to the settings an entry with a specific type and a placeholder.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param type the type
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param placeholder text in the field with gray text, if the value is empty
     */
    protected void addTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                          @Nonnull String type, @Nonnull ConfigStructureSettings settings, String placeholder )
    {
        addPropertyWithActions( configProperties, configKey.getKey(), settings.getValue( configKey ), type, settings,
                                null, null, null, null, null, placeholder, null );
    }

    /**
     * Add to the config list an entry with a specific key and type.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param key string key of the value
     * @param type property type
     * @param settings the important settings
     */
    protected void addTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key, @Nonnull String type,
                          @Nonnull ConfigStructureSettings settings )
    {
        // No value is passed, so the property starts empty. The null placeholder lets the bundle
        // supply one.
        addTo( configProperties, key, type, null, settings, null );
    }

    /**
     * Add to the settings an entry with a specific key, type and value.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param key string key of the value
     * @param type property type
     * @param value the value
     * @param settings the important settings
     */
    protected void addTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key, @Nonnull String type,
                          String value, @Nonnull ConfigStructureSettings settings )
    {
        addPropertyWithActions( configProperties, key, value, type, settings, null, null, null, null, null, null,
                                null );
    }

    /**
     * Add to the settings an entry with a specific key, type and value.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param key string key of the value
     * @param type property type
     * @param value the value
     * @param settings the important settings
     * @param placeholder text in the field with gray text, if the value is empty
     */
    protected void addTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key, @Nonnull String type,
                          String value, @Nonnull ConfigStructureSettings settings, String placeholder )
    {
        addPropertyWithActions( configProperties, key, value, type, settings, null, null, null, null, null,
                                placeholder, null );
    }

    /**
     * Add config entry of type PASSWORD.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param value the password itself
     * @param settings the important settings
     */
    protected void addPasswordTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                                  @Nonnull String value, @Nonnull ConfigStructureSettings settings )
    {
        // The passed value is used instead of the stored setting. The caller decides what the
        // field shows.
        addPropertyWithActions( configProperties, configKey.getKey(), value, "Password", settings,
                                null, null, null, null, null, null, null );
    }

    /**
     * Add this setting as {@link UnitConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param units these units are available to choose from
     */
    protected void addUnitTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                              @Nonnull ConfigStructureSettings settings, @Nonnull List<UnitConfigProperty.Unit> units )
    {
        addUnitTo( configProperties, configKey, settings, units, null );
    }

    /**
     * Add this setting as {@link UnitConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param units these units are available to choose from
     * @param placeholder text in the field with gray text, if the value is empty
     */
    protected void addUnitTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                              @Nonnull ConfigStructureSettings settings, @Nonnull List<UnitConfigProperty.Unit> units,
                              String placeholder )
    {
        String type = getDefaultType( configKey );
        // The unit list makes addPropertyDetailed build a UnitConfigProperty whatever the type
        // string says.
        addPropertyWithActions( configProperties, configKey.getKey(), settings.getValue( configKey ), type, settings,
                                units, null, null, null, null, placeholder, null );
    }

    /**
     * Add this setting as {@link UnitConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param key the key of the {@link ConfigProperty}
     * @param value the value of the {@link ConfigProperty}
     * @param type the type of the {@link UnitConfigProperty}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param units these units are available to choose from
     */
    protected void addUnitTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key, String value,
                              @Nonnull String type, @Nonnull ConfigStructureSettings settings,
                              @Nonnull List<UnitConfigProperty.Unit> units )
    {
        addPropertyWithActions( configProperties, key, value, type, settings, units, null, null, null, null, null,
                                null );
    }

    /**
     * Add this setting as {@link UnitConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param key the key of the {@link ConfigProperty}
     * @param value the value of the {@link ConfigProperty}
     * @param type the type of the {@link UnitConfigProperty}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param units these units are available to choose from
     * @param placeholder text in the field with gray text, if the value is empty
     */
    protected void addUnitTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key, String value,
                              @Nonnull String type, @Nonnull ConfigStructureSettings settings,
                              @Nonnull List<UnitConfigProperty.Unit> units, String placeholder )
    {
        addPropertyWithActions( configProperties, key, value, type, settings, units, null, null, null, null,
                                placeholder, null );
    }

    /**
     * Add this setting as {@link SelectConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param value the value of the {@link ConfigProperty}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param options the options available to choose from
     */
    protected void addSelectTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                                String value, @Nonnull ConfigStructureSettings settings,
                                @Nonnull List<LocalizedKey> options )
    {
        String type = getDefaultType( configKey );
        // The value is taken from the caller, not from the settings.
        addPropertyWithActions( configProperties, configKey.getKey(), value, type, settings, null, options, null, null,
                                null, null, null );
    }

    /**
     * Add this setting as {@link SelectConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param key the key of the {@link ConfigProperty}
     * @param value the value of the {@link ConfigProperty}
     * @param type of the {@link SelectConfigProperty}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param options the options available to choose from
     */
    protected void addSelectTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key, String value,
                                @Nonnull String type, @Nonnull ConfigStructureSettings settings,
                                @Nonnull List<LocalizedKey> options )
    {
        addPropertyWithActions( configProperties, key, value, type, settings, null, options, null, null, null, null,
                                null );
    }

    /**
     * Add this setting as {@link SelectConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param options the options available to choose from
     */
    protected void addSelectTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                                @Nonnull ConfigStructureSettings settings, @Nonnull List<LocalizedKey> options )
    {
        // Unlike the overload with an explicit value, this reads the current value from the
        // settings.
        addProperty( configProperties, configKey, getDefaultType( configKey ), settings, null, options );
    }

    /**
     * Add this setting as {@link FileConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param defaultPath the path used to browse
     * @param basePath the basePath for relative paths
     * @param filter A filter definition.
     */
    protected void addFileTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                              @Nonnull ConfigStructureSettings settings, String defaultPath, String basePath,
                              String filter[] )
    {
        // Only the key's string name is kept; the current value is read from the settings.
        addFileTo( configProperties, configKey.getKey(), settings, defaultPath, basePath, filter );
    }

    /**
     * Add this setting as {@link FileConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the key of the config entry
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param defaultPath the path used to browse
     * @param basePath the basePath for relative paths
     * @param filter the filter
     */
    protected void addFileTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String configKey,
                              @Nonnull ConfigStructureSettings settings, String defaultPath, String basePath,
                              String filter[] )
    {
        addFileTo( configProperties, configKey, settings, defaultPath, basePath, filter, settings.getValue( configKey ) );
    }

    /**
     * Add this setting as {@link FileConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the key of the config entry
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param defaultPath the path used to browse
     * @param basePath the basePath for relative paths
     * @param filter the filter
     * @param value the value as String
     */
    protected void addFileTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String configKey,
                              @Nonnull ConfigStructureSettings settings, String defaultPath, String basePath,
                              String filter[], String value )
    {
        // The position is taken before the add: the first entry gets 0 and the next 100. Unlike
        // addPropertyDetailed, label and tooltip go through translate(), so a missing tooltip
        // shows "$key.tooltip$" and not null.
        configProperties.add( new FileConfigProperty( configProperties.size() * 100, configKey, false,
                                                      translate( settings, configKey ), value,
                                                      translate( settings, configKey + ".tooltip" ), null, filter,
                                                      defaultPath, basePath ) );
    }

    /**
     * Add this setting as directory {@link FileConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the key of the config entry
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param defaultPath the path used to browse
     * @param basePath the basePath for relative paths
     * @param value the value as String
     */
    protected void addDirectoryTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String configKey,
                                   @Nonnull ConfigStructureSettings settings, String defaultPath, String basePath,
                                   String value )
    {
        // The true flag asks for a directory, and no filter is passed. Label and tooltip fall back
        // to "$...$" markers the same way as for files.
        configProperties.add( new FileConfigProperty( configProperties.size() * 100, configKey, true,
                                                      translate( settings, configKey ), value,
                                                      translate( settings, configKey + ".tooltip" ), null, null,
                                                      defaultPath, basePath ) );
    }

    /**
     * Add this setting as {@link TableConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param type of the {@link TableConfigProperty}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param rows A list of rows of the table. Each line has the number of column entries and the values inside are
     *            Strings with the keys of the selectable values in the table.
     * @param columns the columns
     */
    protected void addTableTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                               @Nonnull String type, @Nonnull ConfigStructureSettings settings, List<String[]> rows,
                               ConfigProperty... columns )
    {
        // The cast to int[] is needed because a bare null would fit both the int[] and the String
        // overload and fail to compile.
        addTableTo( configProperties, configKey.getKey(), type, settings, rows, null, (int[])null, columns );
    }

    /**
     * Add this setting as {@link TableConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param type of the {@link TableConfigProperty}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param rows A list of rows of the table. Each line has the number of column entries and the values inside are
     *            Strings with the keys of the selectable values in the table.
     * @param columnSizes list of relative table column sizes
     * @param columns the columns
     */
    protected void addTableTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                               @Nonnull String type, @Nonnull ConfigStructureSettings settings, List<String[]> rows,
                               int[] columnSizes, ConfigProperty... columns )
    {
        // The declared int[] type of columnSizes already picks the column-size overload.
        addTableTo( configProperties, configKey.getKey(), type, settings, rows, null, columnSizes, columns );
    }

    /**
     * Add this setting as {@link TableConfigProperty} with equally sized columns.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param key string key of the value
     * @param type of the {@link TableConfigProperty}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param rows A list of rows of the table. Each line has the number of column entries and the values inside are
     *            Strings with the keys of the selectable values in the table.
     * @param actions table action buttons with i18n label
     * @param columns the columns
     */
    protected void addTableTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key,
                               @Nonnull String type, @Nonnull ConfigStructureSettings settings, List<String[]> rows,
                               ConfigAction[] actions, ConfigProperty... columns )
    {
        // Equal shares of 100 with integer division: 3 columns give 33 each, 99 in total, and 7
        // give 14 each, 98 in total. With no columns the array is empty.
        int[] columnSizes = new int[columns.length];
        for( int i = 0; i < columnSizes.length; i++ )
        {
            columnSizes[i] = 100 / columnSizes.length;
        }
        // A table has no single value, so null is passed. The non-null rows decide that a
        // TableConfigProperty is built.
        addPropertyDetailed( configProperties, key, null, type, settings, null, null, rows, columns, columnSizes,
                             actions, null, null );
    }

    /**
     * Add this setting as {@link TableConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param key string key of the value
     * @param type of the {@link TableConfigProperty}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param rows A list of rows of the table. Each line has the number of column entries and the values inside are
     *            Strings with the keys of the selectable values in the table.
     * @param actions table action buttons with i18n label
     * @param columnSizes list of relative table column sizes
     * @param columns the columns
     */
    protected void addTableTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key,
                               @Nonnull String type, @Nonnull ConfigStructureSettings settings, List<String[]> rows,
                               ConfigAction[] actions, int[] columnSizes, ConfigProperty... columns )
    {
        addPropertyDetailed( configProperties, key, null, type, settings, null, null, rows, columns, columnSizes,
                             actions, null, null );
    }

    /**
     * Add table
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param key the key of the {@link TableConfigProperty}
     * @param type of the {@link TableConfigProperty}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param rows the rows
     * @param actions table action buttons with i18n label
     * @param configActionsLabel the i18n label for a column showing the actions
     * @param columns the properties of the columns
     */
    protected void addTableTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key,
                               @Nonnull String type, @Nonnull ConfigStructureSettings settings, List<String[]> rows,
                               ConfigAction[] actions, String configActionsLabel, ConfigProperty... columns )
    {
        // The actions label travels in the placeholder argument, which ends up as the table's
        // placeholder. No column sizes are passed here.
        addPropertyWithActions( configProperties, key, null, type, settings, null, null, rows, columns, actions,
                                configActionsLabel, null );
    }

    /**
     * Add a tree.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the key of the {@link TreeConfigProperty}
     * @param type of the {@link TreeConfigProperty}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param root the root node of the tree
     */
    protected void addTreeTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                              @Nonnull String type, @Nonnull ConfigStructureSettings settings,
                              TreeConfigPropertyNode root )
    {
        // The non-null root yields a TreeConfigProperty, since no units, options or rows are
        // passed.
        addPropertyWithActions( configProperties, configKey.getKey(), null, type, settings, null, null, null, null,
                                null, null, root );
    }

    /**
     * Add a list property.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the key of the property
     * @param type of the property
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param value the actual value of the save setting
     */
    protected void addListTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                              @Nonnull String type, @Nonnull ConfigStructureSettings settings, Object value )
    {
        // The value may be any object and is passed through as is. No units, options or rows are
        // given, so this ends in the plain property branch.
        addPropertyWithActions( configProperties, configKey.getKey(), value, type, settings, null, null, null, null,
                                null, null, null );
    }

    /**
     * Add this attribute to a boolean instance of {@link BooleanConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     */
    protected void addBooleanTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                                 @Nonnull ConfigStructureSettings settings )
    {
        // The empty placeholder is deliberately non-null. It skips the ".placeholder" lookup and
        // picks the second BooleanConfigProperty form, with the label in the other slot.
        addPropertyWithActions( configProperties, configKey.getKey(), settings.getValue( configKey ),
                                "Boolean", settings, null, null, null, null, null, "", null );
    }

    /**
     * Add a {@link SliderConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param min the {@link SliderConfigProperty.SliderBound} of the min value
     * @param max the {@link SliderConfigProperty.SliderBound} of the max value
     * @param showNumberField show the current value
     */
    protected void addSliderTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                                @Nonnull ConfigStructureSettings settings, SliderConfigProperty.SliderBound min,
                                SliderConfigProperty.SliderBound max, boolean showNumberField )
    {
        // The label and tooltip are translated. A missing tooltip key shows as "$key.tooltip$"
        // rather than null.
        configProperties.add( new SliderConfigProperty( configProperties.size() * 100, configKey.getKey(),
                                                        translate( settings, configKey.getKey() ),
                                                        settings.getValue( configKey ),
                                                        translate( settings, configKey.getKey() + ".tooltip" ), min,
                                                        max, showNumberField ) );
    }

    /**
     * Add a {@link SliderConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param value the value of the {@link SliderConfigProperty}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param min the {@link SliderConfigProperty.SliderBound} of the min value
     * @param max the {@link SliderConfigProperty.SliderBound} of the max value
     * @param showNumberField show the current value
     */
    protected void addSliderTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                                String value, @Nonnull ConfigStructureSettings settings,
                                SliderConfigProperty.SliderBound min, SliderConfigProperty.SliderBound max,
                                boolean showNumberField )
    {
        // Same as the overload above, but shows the passed value instead of the stored setting.
        configProperties.add( new SliderConfigProperty( configProperties.size() * 100, configKey.getKey(),
                                                        translate( settings, configKey.getKey() ), value,
                                                        translate( settings, configKey.getKey() + ".tooltip" ), min,
                                                        max, showNumberField ) );
    }

    /**
     * Add a {@link SliderConfigProperty}.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param configKey the {@link ConfigKey}
     * @param settings the actual configuration saved in a {@link ConfigStructureSettings}
     * @param min the {@link SliderConfigProperty.SliderBound} of the min value
     * @param max the {@link SliderConfigProperty.SliderBound} of the max value
     * @param showNumberField show the current value
     * @param tooltip the tooltip shown at hover
     */
    protected void addSliderTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey configKey,
                                @Nonnull ConfigStructureSettings settings, SliderConfigProperty.SliderBound min,
                                SliderConfigProperty.SliderBound max, boolean showNumberField, String tooltip )
    {
        // The tooltip is used verbatim, not looked up in the bundle.
        configProperties.add( new SliderConfigProperty( configProperties.size() * 100, configKey.getKey(),
                                                        translate( settings, configKey.getKey() ),
                                                        settings.getValue( configKey ), tooltip, min, max,
                                                        showNumberField ) );
    }

    /**
     * Add this setting with the current value of the passed key.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param key the identifier
     * @param type the type
     * @param settings the setting
     * @param units these units are available to choose from
     * @param options the options available to choose from
     */
    private void addProperty( @Nonnull Set<ConfigProperty> configProperties, @Nonnull ConfigKey key,
                              @Nonnull String type, @Nonnull ConfigStructureSettings settings,
                              List<UnitConfigProperty.Unit> units, List<LocalizedKey> options )
    {
        // Every ConfigKey-based helper that has no value of its own ends here, reading the current
        // value from the settings.
        addPropertyWithActions( configProperties, key.getKey(), settings.getValue( key ), type, settings, units, options,
                                null, null, null, null, null );
    }

    private void addPropertyWithActions( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key,
                                         Object value, @Nonnull String type, @Nonnull ConfigStructureSettings settings,
                                         List<UnitConfigProperty.Unit> units, List<LocalizedKey> options,
                                         List<String[]> rows, ConfigProperty[] table, ConfigAction[] actions,
                                         String placeholder, TreeConfigPropertyNode root )
    {
        // No column sizes are passed, so tables built this way get null sizes.
        addPropertyDetailed( configProperties, key, value, type, settings, units, options, rows, table, null, actions,
                             placeholder, root );
    }

    /**
     * Add this setting as a property whose kind depends on the passed arguments.
     * 
     * @param configProperties the list containing all {@link ConfigProperty}s
     * @param key the identifier
     * @param value the value of the {@link ConfigProperty}
     * @param type the type
     * @param settings the setting
     * @param units these units are available to choose from
     * @param options the options available to choose from
     * @param rows the rows
     * @param table the properties of the columns
     * @param columnSizes list of relative table column sizes
     * @param actions table action buttons with i18n label
     * @param placeholder text in the field with gray text, if the value is empty
     * @param root the root node of the tree, if this is a tree
     */
    private void addPropertyDetailed( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String key, Object value,
                                      @Nonnull String type, @Nonnull ConfigStructureSettings settings,
                                      List<UnitConfigProperty.Unit> units, List<LocalizedKey> options,
                                      List<String[]> rows, ConfigProperty[] table, int[] columnSizes,
                                      ConfigAction[] actions, String placeholder, TreeConfigPropertyNode root )
    {
        String label;
        ConfigProperty configProperty;

        // Positions step by 100 in the order of adding, taken before the add. The gaps leave room
        // for entries placed between them.
        int position = configProperties.size() * 100;

        // The bundle follows the settings' locale.
        final ResourceBundle bundle = LoaderUtils.getBundle( bundleName, settings.getLocale(), this );


        try
        {
            label = "Hidden".equals( type ) ? null : getBundleString( bundle, key );
        }
        catch( MissingResourceException e )
        {
            // A missing label shows as "$key$", the same marker translate() uses.
            label = '$' + key + '$';
        }

        String tooltip;

        try
        {
            tooltip = getBundleString( bundle, key + ".tooltip" );
        }
        catch( MissingResourceException e )
        {
            // Unlike the label, a missing tooltip is left out entirely.
            tooltip = null;
        }

        // A placeholder passed by the caller, even an empty one, wins over the bundle text.
        if( placeholder == null )
        {
            try
            {
                placeholder = getBundleString( bundle, key + ".placeholder" );
            }
            catch( MissingResourceException e )
            {
                // ignore
            }
        }

        // The order decides the kind when several are given: units, then options, then rows, then
        // root. For example, options passed together with units are ignored.
        if( units != null )
        {
            configProperty = new UnitConfigProperty( position, key, type, label, value, tooltip, units, placeholder );
        }
        else if( options != null )
        {
            // Select properties carry no placeholder, even if one was found.
            configProperty = new SelectConfigProperty( position, key, type, label, value, tooltip, options );
        }
        else if( rows != null )
        {
            configProperty = new TableConfigProperty( position, key, type, label, tooltip, rows, table, columnSizes,
                                                      actions, placeholder );
        }
        else if( root != null )
        {
            configProperty = new TreeConfigProperty( position, key, type, label, tooltip, root );
        }
        else
        {
            // The Boolean check is exact and case-sensitive; any other type string gives a plain
            // ConfigProperty.
            if( "Boolean".equals( type ) )
            {
                // With no placeholder, the label goes into the first text slot. Otherwise it moves
                // to the second, and the placeholder itself is not passed on.
                if( placeholder == null )
                {
                    configProperty = new BooleanConfigProperty( position, key, type, label, null, tooltip, value );
                }
                else
                {
                    configProperty = new BooleanConfigProperty( position, key, type, null, label, tooltip, value );
                }
            }
            else
            {
                configProperty = new ConfigProperty( position, key, type, label, value, tooltip, placeholder );
            }
        }
        configProperties.add( configProperty );
    }

    /**
     * Collect the condition actions of the passed category in advanced mode.
     * 
     * @param categoryKey the key of the category
     * @param settings the saved settings values
     * @return the list of condition actions
     */
    protected List<ConfigConditionAction> getConditions( @Nonnull String categoryKey,
                                                         @Nonnull ConfigStructureSettings settings )
    {
        ArrayList<ConfigConditionAction> conditions = new ArrayList<>();
        // Always asks for advanced mode, so conditions kept out of basic mode are included too.
        addConditionsTo( conditions, categoryKey, true, settings );
        return conditions;
    }

    @Override
    public PairList<String, String> getCategoryVetoes( boolean isAdvancedMode, ConfigStructureSettings settings )
    {
        // A new empty list on each call means no vetoes.
        return new PairList<>();
    }

    @Override
    public String getApplicationKey()
    {
        // Null means this provider names no application.
        return null;
    }
}
