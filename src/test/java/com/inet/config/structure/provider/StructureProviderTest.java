/*
 * Tests the helpers a structure provider inherits by subclassing the provider itself, so each test
 * calls translate, the add...To methods and isDesigner directly. The add calls read fixed
 * settings, collect properties in insertion order, serialize them with the library's Json writer
 * and read them back with Gson. The comparison then checks each property against expected JSON.
 * Positions are checked apart from content: first against steps of 100 by index, then removed
 * before each object comparison. One test changes the global configuration's application value, so
 * that change outlives the test.
 */
package com.inet.config.structure.provider;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.model.ConfigAction;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.config.structure.model.SliderConfigProperty.SliderBound;
import com.inet.config.structure.model.TreeConfigPropertyNode;
import com.inet.config.structure.model.UnitConfigProperty.Unit;
import com.inet.lib.json.Json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * A provider of the tests, with its bundle i18n/ConfigStructure beside it.
 */
public class StructureProviderTest extends AbstractStructureProvider
{
    /**
     * Each key names an entry of the settings map below, except TABLE, which has no entry there;
     * the class argument is the value type of the key.
     */
    static final ConfigKey NAME = new ConfigKey( "name", null, String.class );

    static final ConfigKey PORT = new ConfigKey( "port", null, Integer.class );

    static final ConfigKey FLAGS = new ConfigKey( "flags", null, Integer.class );

    static final ConfigKey ENABLED = new ConfigKey( "enabled", null, Boolean.class );

    static final ConfigKey TIMEOUT = new ConfigKey( "timeout", null, Long.class );

    static final ConfigKey MODE = new ConfigKey( "mode", null, String.class );

    static final ConfigKey TABLE = new ConfigKey( "table", null, String.class );

    /**
     * English locale and text values for six keys; flags is 5, binary 101, so the bit with value 4
     * is set, which the bit-mask assertions rely on.
     */
    final ConfigStructureSettings settings = new ConfigStructureSettings( Locale.ENGLISH, Map.of( "name", "Alice", "port", "80",
        "flags", "5", "enabled", "true", "timeout", "60", "mode", "b" ) );

    /**
     * Going through the library's writer checks exactly what it emits; the bytes are read back as
     * UTF-8 into a Gson array so single fields can be compared.
     */
    static JsonArray toJson( Set<ConfigProperty> properties ) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Json().toJson( properties, out );
        return JsonParser.parseString( out.toString( StandardCharsets.UTF_8 ) ).getAsJsonArray();
    }

    @Test
    public void translates()
    {
        // With settings, the locale comes from the settings, English here, and both arguments are
        // filled into the pattern.
        assertEquals( "Hello Bob, you have 3 messages", translate( settings, "greeting", "Bob", 3 ) );
        assertEquals( "Hallo Bob, du hast 3 Nachrichten", translate( Locale.GERMAN, "greeting", "Bob", 3 ) );
        // no bundle for French: the base bundle
        assertEquals( "Name", translate( Locale.FRENCH, "name" ) );
        // An unknown key does not throw; it comes back wrapped in dollar signs.
        assertEquals( "$missing$", translate( settings, "missing" ) );
        // The broken key, given an argument, likewise yields its key wrapped in dollar signs.
        assertEquals( "$broken$", translate( settings, "broken", 1 ) );
    }

    @Test
    public void addsTypedProperties() throws IOException
    {
        // A LinkedHashSet keeps insertion order, so JSON index i is the i-th add call below, which
        // every index in the assertions depends on.
        Set<ConfigProperty> set = new LinkedHashSet<>();
        addTo( set, NAME, settings );
        // 8080 ends up as the placeholder while the value stays 80 from the settings; the label is
        // the dollar marker, so the bundle has no label for port.
        addTo( set, PORT, settings, "8080" );
        addPasswordTo( set, NAME, "secret", settings );
        // flags is 5, binary 101, so bit 4 is set: the plain mask shows true and the flipped one
        // false, both under the key flags.4.
        addBitMaskTo( set, FLAGS, settings, 4 );
        addFlippedBitMaskTo( set, FLAGS, settings, 4 );
        addBooleanTo( set, ENABLED, settings );
        // The stored 60 is passed through unchanged; the unit list is only appended, each unit
        // with its factor.
        addUnitTo( set, TIMEOUT, settings, List.of( new Unit( "s", "seconds", 1 ), new Unit( "m", "minutes", 60 ) ) );
        // The explicit value a wins over the stored b; the next call, without a value, shows the
        // stored b.
        addSelectTo( set, MODE, "a", settings, List.of( new LocalizedKey( "a", "A" ), new LocalizedKey( "b", "B" ) ) );
        addSelectTo( set, MODE, settings, List.of( new LocalizedKey( "b", "B" ) ) );
        // The settings have no file entry, so no value is expected, and the missing tooltip gives
        // the dollar marker.
        addFileTo( set, "file", settings, "/default", "/base", new String[] { "*.txt" } );
        addDirectoryTo( set, "folder", settings, "/default", "/base", "/data" );
        // Three columns with no sizes given are expected to get 33 each.
        addTableTo( set, "table", "Table", settings, List.<String[]> of( new String[] { "a", "b", "c" } ), (ConfigAction[])null,
                    new ConfigProperty( 0, "c1", "SimpleText", "C1", null, null, null ),
                    new ConfigProperty( 0, "c2", "SimpleText", "C2", null, null, null ),
                    new ConfigProperty( 0, "c3", "SimpleText", "C3", null, null, null ) );
        // Explicit sizes 70 and 30 are kept, and empty rows still give empty rows and columns
        // arrays.
        addTableTo( set, TABLE, "Table", settings, List.of(), new int[] { 70, 30 } );
        addTableTo( set, "table", "Table", settings, List.of(), new ConfigAction[] { new ConfigAction( "add", "Add" ) }, "Actions" );
        // The leaf is expected with an empty children array, not without the member.
        addTreeTo( set, MODE, "Tree", settings, new TreeConfigPropertyNode( "root", "Root", new TreeConfigPropertyNode( "leaf", "Leaf" ) ) );
        addListTo( set, MODE, "List", settings, List.of( "x", "y" ) );
        // The max bound with a null label is expected with no label member, and the port tooltip
        // falls back to the dollar marker.
        addSliderTo( set, PORT, settings, new SliderBound( 0, "min" ), new SliderBound( 100, null ), true );
        // Expected with only its key and type.
        addTo( set, "secret", "Hidden", settings );

        JsonArray json = toJson( set );
        // Eighteen add calls give eighteen entries: the set keeps properties whose keys repeat,
        // such as name, flags.4, mode and table.
        assertEquals( 18, json.size() );
        for( int i = 0; i < json.size(); i++ )
        {
            // Positions count up in steps of 100 in the order of adding: 0, 100, 200 and so on.
            assertEquals( i * 100, json.get( i ).getAsJsonObject().get( "position" ).getAsInt() );
        }
        assertJson( json, 0, "{'key':'name','type':'SimpleText','label':'Name','value':'Alice','tooltip':'Your name','placeholder':'Enter a name'}" );
        assertJson( json, 1, "{'key':'port','type':'FixNumber','label':'$port$','value':'80','placeholder':'8080'}" );
        assertJson( json, 2, "{'key':'name','type':'Password','label':'Name','value':'secret','tooltip':'Your name','placeholder':'Enter a name'}" );
        assertJson( json, 3, "{'key':'flags.4','type':'Boolean','label':'Bit four','value':'true'}" );
        assertJson( json, 4, "{'key':'flags.4','type':'Boolean','label':'Bit four','value':'false'}" );
        assertJson( json, 5, "{'key':'enabled','type':'Boolean','checkboxLabel':'Enabled','value':'true'}" );
        assertJson( json, 6, "{'key':'timeout','type':'FixNumber','label':'Timeout','value':'60','units':[{'key':'s','displayName':'seconds','factor':1},{'key':'m','displayName':'minutes','factor':60}]}" );
        assertJson( json, 7, "{'key':'mode','type':'SimpleText','label':'Mode','value':'a','options':[{'key':'a','displayName':'A'},{'key':'b','displayName':'B'}]}" );
        assertJson( json, 8, "{'key':'mode','type':'SimpleText','label':'Mode','value':'b','options':[{'key':'b','displayName':'B'}]}" );
        assertJson( json, 9, "{'key':'file','type':'File','label':'File','tooltip':'$file.tooltip$','directory':false,'filter':['*.txt'],'defaultPath':'/default','basePath':'/base'}" );
        assertJson( json, 10, "{'key':'folder','type':'Directory','label':'Folder','value':'/data','tooltip':'The folder','directory':true,'defaultPath':'/default','basePath':'/base'}" );
        assertJson( json, 11, "{'key':'table','type':'Table','label':'Table','rows':[['a','b','c']],'columnSizes':[33,33,33],'columns':[{'position':0,'key':'c1','type':'SimpleText','label':'C1'},{'position':0,'key':'c2','type':'SimpleText','label':'C2'},{'position':0,'key':'c3','type':'SimpleText','label':'C3'}]}" );
        assertJson( json, 12, "{'key':'table','type':'Table','label':'Table','rows':[],'columns':[],'columnSizes':[70,30]}" );
        assertJson( json, 13, "{'key':'table','type':'Table','label':'Table','rows':[],'columns':[],'actions':[{'key':'add','label':'Add'}],'placeholder':'Actions'}" );
        assertJson( json, 14, "{'key':'mode','type':'Tree','label':'Mode','root':{'key':'root','label':'Root','children':[{'key':'leaf','label':'Leaf','children':[]}]}}" );
        assertJson( json, 15, "{'key':'mode','type':'List','label':'Mode','value':['x','y']}" );
        assertJson( json, 16, "{'key':'port','type':'Slider','label':'$port$','value':'80','tooltip':'$port.tooltip$','min':{'value':0,'label':'min'},'max':{'value':100},'showNumberField':true}" );
        assertJson( json, 17, "{'key':'secret','type':'Hidden'}" );
    }

    /**
     * It removes position from the element itself, so the position loop must run before any call.
     * Single quotes become double so the expected JSON can be written inline. Gson objects compare
     * as maps, so member order does not matter.
     */
    static void assertJson( JsonArray json, int index, String expected )
    {
        JsonObject object = json.get( index ).getAsJsonObject();
        object.remove( "position" );
        assertEquals( JsonParser.parseString( expected.replace( '\'', '"' ) ), object, "property " + index );
    }

    @Test
    public void nonNumericBitMaskValueIsHandedOn() throws IOException
    {
        Set<ConfigProperty> set = new LinkedHashSet<>();
        // German locale, and a flags value that is not a number.
        ConfigStructureSettings text = new ConfigStructureSettings( Locale.GERMAN, Map.of( "flags", "abc" ) );
        addBitMaskTo( set, FLAGS, text, 4 );
        addFlippedBitMaskTo( set, FLAGS, text, 4 );
        addTo( set, NAME, text );
        JsonArray json = toJson( set );
        // Both the plain and the flipped mask hand on the text abc unchanged instead of failing.
        assertJson( json, 0, "{'key':'flags.4','type':'Boolean','label':'Bit four','value':'abc'}" );
        assertJson( json, 1, "{'key':'flags.4','type':'Boolean','label':'Bit four','value':'abc'}" );
        // The label comes from the German bundle while tooltip and placeholder come out in
        // English. No value is expected, and name has no entry in these settings.
        assertJson( json, 2, "{'key':'name','type':'SimpleText','label':'Name (de)','tooltip':'Your name','placeholder':'Enter a name'}" );
    }

    @Test
    public void designerFollowsTheApplication()
    {
        ConfigurationManager config = ConfigurationManager.getInstance();
        // False while no application is set, then true for the designer name and still true after
        // switching to Other; the global configuration keeps the last value for later tests.
        assertFalse( isDesigner() );
        config.put( ConfigKey.APPLICATION, "i-net Designer" );
        assertTrue( isDesigner() );
        config.put( ConfigKey.APPLICATION, "Other" );
        assertTrue( isDesigner() );
    }

    @Test
    public void validationMessageKeepsItsValues()
    {
        ConfigValidationMsg msg = new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid, "Too large", PORT );
        assertEquals( ConfigValidationMsg.Type.Invalid, msg.getType() );
        assertEquals( "Too large", msg.getMsg() );
        // The key is taken from the ConfigKey's name.
        assertEquals( "port", msg.getKey() );
        // The cast selects the String overload, and a null key stays null.
        assertNull( new ConfigValidationMsg( ConfigValidationMsg.Type.Restart, "Restart", (String)null ).getKey() );
    }
}
