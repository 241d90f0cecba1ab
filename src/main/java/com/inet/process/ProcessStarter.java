/*
 * Relaunches the running JVM as a child process with the same VM arguments, classpath, main class
 * and program arguments, adding a restart marker property and optional heap and locale options
 * read from preferences. A background thread in the parent waits for the child, launches it again
 * when it exits with the restart code, and otherwise ends the parent with the child's exit code. A
 * shutdown hook closes the child's standard input and waits up to 30 seconds for it. In the child,
 * the marker makes start() run a monitor thread that reads standard input until end of stream and
 * then exits, so the child stops once the parent side closes. With a debugger or JMX remote
 * management configured, nothing is relaunched.
 */
package com.inet.process;

import com.inet.annotations.InternalApi;
import com.inet.lib.util.PreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.annotation.Nullable;

/**
 * Starts the server.
 */
@InternalApi
public class ProcessStarter
{

    /**
     * True if a debugger or JMX remote management is configured for this VM.
     */
    public static final boolean DEBUG = isDebugging();

    /**
     * The property to enable the restart with exit code mode.
     */
    public static final String RESTART_EXITCODE = "restart.exitcode";

    /**
     * Exit code by which the child asks to be launched again; it is also passed as the value of
     * the marker property, whose mere presence identifies the child.
     */
    private static final int RESTART_EXITVALUE = 100;

    /**
     * @param mainClass the main class
     * @param args the arguments for the main class
     * @param config the configuration as preferences root and node name separated by a slash, can be null
     * @return true if the application can run
     */
    public static boolean start( Class<?> mainClass, String[] args, String config )
    {
        // A false result, here and at the end, tells the caller to run the application in this
        // process; true is returned only after a child launch was started.
        if( DEBUG )
        {
            return false;
        }
        // Without the marker property this is the original launcher, so it spawns the child
        // instead of running the application.
        if( System.getProperty( RESTART_EXITCODE ) == null )
        {
            // The launch runs on its own thread, so this returns at once while the parent stays
            // alive waiting for the child.
            restartWithChildProcess( mainClass, args, config );
            return true;
        }

        Thread thread = new Thread( new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // if parent process exists, we wait for end.
                    while( System.in.read() != -1 )
                    {
                        Thread.sleep( 100 );
                    }
                }
                catch( Throwable e )
                {
                    e.printStackTrace();
                }
                // stop me at parent ends.
                System.out.println( "Parent process terminated. Stopping myself!" );
                // Exits with code 0 however the read ended, whether by end of stream or by an
                // exception.
                System.exit( 0 );
            }
        }, "Server Starter Monitor" );
        thread.setPriority( Thread.MIN_PRIORITY );
        thread.start();
        return false;
    }

    private static void restartWithChildProcess( final Class<?> mainClass, final String[] args,
                                                 final String application )
    {
        // A one-element array lets the worker thread hand the started process to the shutdown
        // hook; each relaunch creates its own holder and hook, and earlier hooks keep their
        // already ended process.
        final Process[] processHolder = new Process[1];
        Thread thread = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    List<String> command = new ArrayList<>();
                    String javaHome = System.getProperty( "java.home" );
                    command.add( javaHome + File.separator + "bin" + File.separator + "java" );

                    RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
                    List<String> inputArguments = runtimeMxBean.getInputArguments();
                    for( String argument : inputArguments )
                    {
                        if( !argument.startsWith( "-agentlib:jdwp=" ) )
                        {
                            command.add( argument );
                        }
                    }
                    // Passes this VM's classpath to the child as the java.class.path property.
                    command.add( "-Djava.class.path=" + runtimeMxBean.getClassPath() );
                    command.add( "-D" + RESTART_EXITCODE + "=" + RESTART_EXITVALUE );
                    // Preference options come after the inherited arguments, so a stored heap size
                    // follows any inherited -Xmx.
                    addPreferenceVmOptions( command, application );
                    command.add( mainClass.getName() );
                    command.addAll( Arrays.asList( args ) ); // NOSONAR

                    ProcessBuilder builder = new ProcessBuilder( command );
                    // The child's output and errors go to this console, while its standard input
                    // stays a pipe from this process; the child's monitor thread reads that pipe.
                    builder.redirectOutput( ProcessBuilder.Redirect.INHERIT );
                    builder.redirectError( ProcessBuilder.Redirect.INHERIT );
                    Process process = processHolder[0] = builder.start();

                    process.waitFor();

                    // Example: exit code 100 starts a fresh child through a new call; any other
                    // code, such as 0 or 1, ends this JVM with that same code.
                    switch( process.exitValue() )
                    {
                        case RESTART_EXITVALUE:
                            restartWithChildProcess( mainClass, args, application );
                            break;
                        default:
                            System.exit( process.exitValue() );
                            break;
                    }
                }
                catch( IOException | InterruptedException e )
                {
                    e.printStackTrace();
                }
            }
        } );
        thread.start();
        // Closing the child's input gives its monitor end of stream, which makes the child exit;
        // the wait is capped at 30 seconds so shutdown cannot hang indefinitely.
        Runtime.getRuntime().addShutdownHook( new Thread( new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    Process process = processHolder[0];
                    process.getOutputStream().close();
                    long start = System.currentTimeMillis();
                    process.waitFor( 30, TimeUnit.SECONDS );
                    System.out.println( "Sub process stopped after: " + (System.currentTimeMillis() - start) + " ms" );
                }
                catch( Throwable e )
                {
                    e.printStackTrace();
                }
            }
        } ) );
    }

    /**
     * Adds the VM options stored in the preferences of the application to the command.
     * @param command the command line of the child process
     * @param application preferences root and node name separated by a slash, can be null
     */
    private static void addPreferenceVmOptions( List<String> command, @Nullable final String application )
    {
        try
        {
            if( application == null )
            {
                return;
            }
            // Example: "System/Server" selects the system root and node "Server"; any root name
            // other than System, compared ignoring case, selects the user root.
            String applicationName = application.trim();
            int slashIndex = applicationName.indexOf( '/' );
            if( slashIndex < 0 )
            {
                // the path is not valid.
                return;
            }
            String rootName = applicationName.substring( 0, slashIndex );
            applicationName = applicationName.substring( slashIndex + 1 );

            Preferences root;
            if( rootName.equalsIgnoreCase( "System" ) )
            {
                root = PreferencesUtils.systemRoot();
            }
            else
            {
                root = PreferencesUtils.userRoot();
            }
            Preferences ccnode = root.node( "/com/inet/report/config/cc" );
            // Checking existence first means the node is only read, never created, when it is
            // missing.
            if( ccnode.nodeExists( applicationName ) )
            {
                Preferences node = ccnode.node( applicationName );
                String maxMem = node.get( "vm.maxHeapMemory", null );
                if( maxMem != null && !maxMem.isEmpty() )
                {
                    try
                    {
                        // The parse only validates: "2048" adds -Xmx2048m, while "2g" throws and
                        // is skipped.
                        Integer.parseInt( maxMem );
                        // add max memory
                        command.add( "-Xmx" + maxMem + "m" );
                    }
                    catch( Throwable e )
                    {
                        // invalid number
                        e.printStackTrace( System.err );
                    }
                }

                String language = node.get( "vm.user.language", null );
                if( language != null && !language.isEmpty() )
                {
                    command.add( "-Duser.language=" + language );
                }

                String country = node.get( "vm.user.country", null );
                if( country != null && !country.isEmpty() )
                {
                    command.add( "-Duser.country=" + country );
                }
            }
        }
        catch( Throwable e )
        {
            // this should be reported but should not abort the application.
            e.printStackTrace( System.err );
        }
    }

    /**
     * @return true if a debugger or JMX remote management is configured
     */
    private static boolean isDebugging()
    {
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        List<String> arguments = runtimeMxBean.getInputArguments();
        for( String arg : arguments )
        {
            // Matches by prefix, so every JMX property such as
            // -Dcom.sun.management.jmxremote.port=9010 also counts as debugging.
            if( arg.startsWith( "-agentlib:jdwp=" )
                || arg.startsWith( "-Dcom.sun.management.jmxremote" ) )
            {
                return true;
            }
        }
        return false;
    }
}
