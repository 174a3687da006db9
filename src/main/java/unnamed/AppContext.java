/*
 * Holds application-wide static state (the MIDlet, its Display and an int of flags) that startup
 * code sets and any class can read, wraps application and system property lookups with fallbacks,
 * and shows error alerts. setMidlet must run before getAppProperty, and setDisplay before the
 * color queries and both alert methods, since none of them checks for null.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AppContext
{
	private static MIDlet midlet;
	private static Display display;
	private static int flags;

	private AppContext()
	{
	}

	public static void setMidlet(MIDlet midlet)
	{
		AppContext.midlet = midlet;
	}

	public static MIDlet getMidlet()
	{
		return midlet;
	}

	public static void setDisplay(Display display)
	{
		AppContext.display = display;
	}

	public static void setFlags(int flags)
	{
		AppContext.flags = flags;
	}

	public static int getFlags()
	{
		return flags;
	}

	/**
	 * Any failure, including a MIDlet that was never set, comes back as the exception's text
	 * instead of being thrown.
	 */
	public static String getAppProperty(String key)
	{
		try
		{
			return midlet.getAppProperty(key);
		}
		catch (Exception ex)
		{
			return ex.toString();
		}
	}

	/**
	 * Gives the property value or "Unknown": an absent property makes the equals call throw a
	 * NullPointerException, and the catch turns that into "Unknown".
	 */
	private static String getSystemProperty(String key)
	{
		String result = null;
		try
		{
			result = System.getProperty(key).equals(null)
			         ? "Unknown"
			         : System.getProperty(key);
		}
		catch (Exception ex)
		{
			result = "Unknown";
		}
		return result;
	}

	public static String getConfiguration()
	{
		return getSystemProperty("microedition.configuration");
	}

	public static String getEncoding()
	{
		return getSystemProperty("microedition.encoding");
	}

	/**
	 * Tries six vendor-specific keys in turn and moves on while the result is shorter than 10
	 * characters. "Unknown" has 7, so a missing key always falls through to the next one, and the
	 * last key's result is returned even if it is short.
	 */
	public static String getImei()
	{
		String imei = getSystemProperty("com.sonyericsson.imei");
		if (imei.length() < 10)
			imei = getSystemProperty("com.nokia.mid.imei");

		if (imei.length() < 10)
			imei = getSystemProperty("phone.imei");

		if (imei.length() < 10)
			imei = getSystemProperty("com.nokia.IMEI");

		if (imei.length() < 10)
			imei = getSystemProperty("com.siemens.IMEI");

		if (imei.length() < 10)
			imei = getSystemProperty("IMEI");

		return imei;
	}

	public static String getPlatform()
	{
		return getSystemProperty("microedition.platform");
	}

	public static String getProfiles()
	{
		return getSystemProperty("microedition.profiles");
	}

	public static String getLocale()
	{
		return getSystemProperty( "microedition.locale" );
	}

	public static String getJtwiVersion()
	{
		return getSystemProperty( "microedition.jtwi.version" );
	}

	public static String getSmscAddress()
	{
		return getSystemProperty( "wireless.messaging.sms.smsc" );
	}

	/**
	 * Both display queries read the Display given to setDisplay and fail if it was never set.
	 */
	public static int getNumColors()
	{
		return display.numColors();
	}

	public static int getNumAlphaLevels()
	{
		return display.numAlphaLevels();
	}

	/**
	 * Logs the failure and shows the message in an error alert until the user dismisses it.
	 */
	public static void showError(String message, Throwable t)
	{
		Log.error(message, t);
		Alert alert = new Alert(Messages.getString(Messages.ERROR_TITLE), message, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert);
	}

	/**
	 * The platform refused a protected API; the alert's only command ends the application.
	 */
	public static void showSecurityError(SecurityException e)
	{
		Log.error("Security", e);
		Alert alert = new Alert(Messages.getString(Messages.ERROR_TITLE), e.toString(), null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(new Command(Messages.getString(Messages.EXIT), Command.EXIT, 0));
		alert.setCommandListener(new ExitCommandListener());
		display.setCurrent(alert);
	}
}
