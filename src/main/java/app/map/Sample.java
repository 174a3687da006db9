/*
 * Holds one timed position and offers a URL percent encoder.
 */
package app.map;

/**
 * Immutable record of a position: its time and its map coordinates x (easting) and y (northing).
 */
public class Sample {

	private long time;
	private int x;
	private int y;

	public Sample() {
	}

	public Sample(long t, int x, int y) {
		time = t;
		this.x = x;
		this.y = y;
	}

	public final long getTime() {
		return time;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	/**
	 * Letters and digits pass through; every other char becomes % and its lowercase hex, with a
	 * zero added below 0x10, so a space gives %20 and a tab %09. The loop ends when charAt runs
	 * past the end, and the catch returns the text; null gives null.
	 */
	public static String urlEncode(String s) {
		if (s != null) {
			StringBuffer sb = new StringBuffer();
			int i = 0;
			try {
				while (true) {
					int c = s.charAt(i++);
					if (!(((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')))) {
						sb.append("%");
						if (c <= 0x0F)
							sb.append("0");
						sb.append(Integer.toHexString(c));
					}
					else {
						sb.append((char) c);
					}
				}
			}
			catch (Exception e) {
				return sb.toString();
			}
		}
		return null;
	}
}
