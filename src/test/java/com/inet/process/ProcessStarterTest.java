/*
 * Checks ProcessStarter from the outside by launching a separate JVM that runs Main. Main hands
 * its arguments to ProcessStarter.start and returns when that call answers true. Otherwise it
 * records heap size, locale and pid in a numbered file in the test's temporary folder. The test
 * first stores VM preferences in a preferences root shared by every JVM it starts. It then reads
 * the run files to check that those preferences took effect, that the process restarted, and that
 * a child ends when its parent is destroyed.
 */
package com.inet.process;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts a first VM that starts its child through ProcessStarter.
 */
public class ProcessStarterTest
{
    private static final Path PREFS = Paths.get( System.getProperty( "java.io.tmpdir" ), "processstarter-prefs" );

    /**
     * Set before any Preferences call in this JVM, so the node written in startFirstVM lands in
     * the same folder that the started JVMs receive through -Djava.util.prefs.userRoot.
     */
    static
    {
        System.setProperty( "java.util.prefs.userRoot", PREFS.toString() );
    }

    @TempDir
    Path temp;

    /**
     * The application: the first VM starts the child; the child records its VM options, asks for one restart, and
     * then ends with 7 or waits.
     */
    public static class Main
    {
        public static void main( String[] args ) throws Exception
        {
            // When start answers true, main ends here; only a run where it answers false goes on
            // to write a run file.
            if( ProcessStarter.start( Main.class, args, "User/" + args[1] ) )
            {
                return;
            }
            Path dir = Paths.get( args[0] );
            // The run number is the count of files already in the folder plus one: an empty folder
            // gives run1, and the run after it gives run2.
            int run = dir.toFile().list().length + 1;
            // Writes three space-separated values, the max heap in MiB, language_country and the
            // pid, which the tests split on spaces and read by position.
            Files.writeString( dir.resolve( "run" + run ), Runtime.getRuntime().maxMemory() / (1024 * 1024) + " "
                + System.getProperty( "user.language" ) + "_" + System.getProperty( "user.country" ) + " "
                + ProcessHandle.current().pid() );
            // In "wait" mode the child stays alive for two minutes, long enough for the test to
            // destroy its parent first.
            if( args[2].equals( "wait" ) )
            {
                Thread.sleep( 120_000 );
            }
            // Run one exits with 100 and any later run with 7; the restart test expects run1 and
            // run2 to exist and the first VM to end with 7.
            System.exit( run == 1 ? 100 : 7 );
        }
    }

    private Process startFirstVM( String name, String mode ) throws Exception
    {
        // Each test uses its own node name, which is also passed to Main as args[1] and given to
        // start as "User/" plus the name.
        Preferences node = Preferences.userRoot().node( "/com/inet/report/config/cc/" + name );
        node.put( "vm.maxHeapMemory", "123" );
        node.put( "vm.user.language", "fr" );
        node.put( "vm.user.country", "CA" );
        node.flush();
        String java = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
        // Output of the started JVM is discarded, so the run files are the only results the tests
        // read.
        return new ProcessBuilder( java, "-Djava.util.prefs.userRoot=" + PREFS, "-cp", System.getProperty( "java.class.path" ),
                                   Main.class.getName(), temp.toString(), name, mode ).redirectOutput( ProcessBuilder.Redirect.DISCARD )
            .redirectError( ProcessBuilder.Redirect.DISCARD ).start();
    }

    @Test
    public void startsRestartsAndEndsWithTheChild() throws Exception
    {
        Process first = startFirstVM( "restart", "exit" );
        assertTrue( first.waitFor( 120, TimeUnit.SECONDS ) );
        assertEquals( 7, first.exitValue() );
        for( String run : List.of( "run1", "run2" ) )
        {
            String[] values = Files.readString( temp.resolve( run ) ).split( " " );
            long maxMemory = Long.parseLong( values[0] );
            // The heap is set to 123, but the JVM may report a little less as maxMemory, so any
            // value from 101 to 129 MiB passes.
            assertTrue( maxMemory > 100 && maxMemory < 130, values[0] );
            assertEquals( "fr_CA", values[1] );
        }
    }

    @Test
    public void childEndsWhenTheParentEnds() throws Exception
    {
        Process first = startFirstVM( "wait", "wait" );
        Path run = temp.resolve( "run1" );
        // Polls up to 600 times at 100 ms, about 60 seconds, until run1 exists and is not empty,
        // so the pid can be read whole.
        for( int i = 0; i < 600 && (!Files.exists( run ) || Files.size( run ) == 0); i++ )
        {
            Thread.sleep( 100 );
        }
        long pid = Long.parseLong( Files.readString( run ).split( " " )[2] );
        ProcessHandle child = ProcessHandle.of( pid ).orElseThrow();
        // Destroys only the first VM; the child found by its recorded pid then has 60 seconds to
        // end on its own.
        first.destroy();
        child.onExit().get( 60, TimeUnit.SECONDS );
        assertFalse( child.isAlive() );
    }
}
