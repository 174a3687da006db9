/*
 * Log levels as fixed instances, each pairing the name toString returns with a rank, from 1 for
 * Debug to 4 for Error, that package code can compare.
 */
package unnamed;

public final class LogLevel
{
	public static final LogLevel DEBUG = new LogLevel( "Debug", 1 );
	public static final LogLevel INFO = new LogLevel( "Info", 2 );
	public static final LogLevel WARN = new LogLevel( "Warn", 3 );
	public static final LogLevel ERROR = new LogLevel( "Error", 4 );

	private String name;
	protected final int level;

	static
	{
		new LogLevel( "Off", 5 );
	}

	private LogLevel( String name, int level )
	{
		this.name = name;
		this.level = level;
	}

	public final String toString()
	{
		return name;
	}

}
