package app.process;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static log of the process library and its callers. Debug lines are written only when debug is
 * enabled; by default lines go to standard error, and a subclass set with setLogger writes them
 * elsewhere.
 */
public class Log
{
	/**
	 * setLogger replaces this, and every level method writes through it.
	 */
	private static Log logger = new Log();
	/**
	 * False by default, so debug calls write nothing until setDebugEnabled(true).
	 */
	private static boolean debugEnabled;
	
	
	/**
	 * A null log makes every later write throw NullPointerException.
	 */
	public static void setLogger( Log log)
	{ Log.logger = log; }
	
	public static void setDebugEnabled( boolean enabled)
	{ Log.debugEnabled = enabled; }
	
	public static void debug( Object message)
	{
		if( Log.debugEnabled)
			Log.logger.write( Log.format( "DEBUG", message));
	}
	
	public static void info( Object message)
	{ Log.logger.write( Log.format( "INFO", message)); }
	
	public static void warn( Object message)
	{ Log.logger.write( Log.format( "WARN", message)); }
	
	public static void error( Object message)
	{ Log.logger.write( Log.format( "ERROR", message)); }
	
	public static void fatal( Object message)
	{ Log.logger.write( Log.format( "FATAL", message)); }
	
	// A Throwable is written with its stack trace
	private static String format( String level, Object message)
	{
		if( message instanceof Throwable)
		{
			StringWriter trace = new StringWriter();
			
			((Throwable)message).printStackTrace( new PrintWriter( trace, true));
			// The StringWriter's toString supplies the trace text appended below.
			message = trace;
		}
		
		// Example: warn("x") gives "WARN: x", with no timestamp added.
		return level + ": " + message;
	}
	
	/** Writes one line; subclasses override it to write elsewhere */
	protected void write( String line)
	{ System.err.println( line); }
}
