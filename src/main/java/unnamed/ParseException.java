/*
 * An I/O exception whose message ends in " @line:col", with "ParseException" used when the text is
 * null; printStackTrace also prints the wrapped cause.
 */
package unnamed;

import java.io.IOException;

public class ParseException extends IOException
{
	private Exception cause;

	public ParseException(String s, Exception cause, int line, int col)
	{
		super( (s == null ? "ParseException" : s) + " @" + line + ":" + col);
		this.cause = cause;
	}

	public void printStackTrace()
	{
		super.printStackTrace();
		if (cause != null)
		{
			cause.printStackTrace();
		}
	}
}
