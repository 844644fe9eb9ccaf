package app.process;

import java.io.File;

/**
 * Native task whose command runs under the running JVM's own java launcher.
 */
public class JavaTask
extends NativeTask
{
	protected JavaTask( ProcessManager manager, String name, int level)
	{ super( manager, name, level); }
	
	/**
	 * Prepends this JVM's java launcher path, so command holds only the arguments; an empty array
	 * runs java alone.
	 */
	public void setCommand( String[] command)
	{
		String[] javaCommand = new String[command.length + 1];
		
		javaCommand[0] = System.getProperty( "java.home") + File.separator + "bin" + File.separator + "java";
		System.arraycopy( command, 0, javaCommand, 1, command.length);
		super.setCommand( javaCommand);
	}
}
