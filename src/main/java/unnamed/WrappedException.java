package unnamed;

/**
 * Keeps a cause and prints its stack trace after its own.
 */
public final class WrappedException extends Exception
{
	private Throwable cause;

	public WrappedException(String msg )
	{
		super( msg );
	}

	public WrappedException(String msg, Throwable t)
	{
		super( msg );
		cause = t;
	}

	public final void printStackTrace()
	{
		super.printStackTrace();
		if (cause != null)
		{
			cause.printStackTrace();
		}
	}
}
