package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import app.map.ContactInfo;
import app.map.LoginHandler;
import app.map.PositionMap;
import app.map.ProgressSink;
import app.map.Sample;

/**
 * Load the map data for a specified URL and drive the verious 
 * progress indicators.
 */
public class MapLoader implements LoadListener, StateWriter {
	

	/** The class name used in log messages */
	private String logTag;

	/** The asynchronous image loading task */
	private HttpDownloadWorker imageLoader;

	/** The listener to the progress of the loading process */
	private ProgressSink progress;

	/** The callback object */
	private StatusListener callback;

	/** Local models of the different data received from the server */
	private boolean cancelled;
	private boolean complete;
	private ContactInfo unitInfo;
	private String mapName;
	private int mapX, mapY, mapWidth, mapHeight;
	private Vector positions;
	private Image mapImage;

	/** The URL to download the XML from */
	private String url;
	
	/** True if there is a map to load */
	private boolean hasMap;
	
	/** The parser loading the XML */
	private AsyncStreamReader parser;

	/** The number of retries to get the map */
	private int retryCount = 0;

	/** The timeout timer, checking to see if the operation has stalled */
	private Timer timer;

	/** If the operation has timed out, this is true */
	private boolean timedOut = false;
	

	/**
	 * Instantiate a new MapLoader. Call restart() to initiate the loading 
	 * process.
	 *  
	 * @param cBack Callback to use for finish notification.
	 * @param prog The listener to the loading progress for a map.
	 * @param url The URL to obtain XML data from.
	 */
	public MapLoader(StatusListener cBack, ProgressSink prog, String url) {
		this.logTag = toString();
		this.progress = prog;
		this.callback = cBack;
		this.url = url;

		complete = false;
		cancelled = false;
		hasMap = true;
		positions = new Vector();

		progress.setProgress(0, 1);
		progress.setStatus(Messages.getString(Messages.LOADING_PLAIN));
	}

	
	
	/**
	 * Use this method to restart the loading process. The instance
	 * data will not be cleared, only the threads restarted.
	 */
	public final void restart() {

		this.progress.setProgress(0, 1);
		this.progress.setStatus(Messages.getString(Messages.LOADING_PLAIN));
		
		startLoad();
	}

	
	
	/**
	 * Implements the actual loading of XML data. Called from the restart()
	 * or the onError() methods.
	 */
	private void startLoad() {
		
		TimerTask task = new MapTimeoutTask(this);

		this.timer = new Timer();
		// The MapTimeoutTask fires once after this delay, which is in milliseconds.
		this.timer.schedule(task, 30000000L);
		
		// Each load or retry makes a new parser; only this reference is kept.
		this.parser = new TellusReader();
		this.parser.setListener(this);
		this.parser.start(this.url);
		
	}

	/**
	 * Cancels the loading operation.
	 */
	public final void cancel() {

		this.cancelled = true;

		// A running image download is cancelled and reports back through onStop, which calls
		// finish; otherwise finish runs now.
		if (this.imageLoader != null && this.imageLoader.isRunning()) {
			this.imageLoader.cancel();
		} else {
			finish();
		}
	}

	
	
	/**
	 * Completes the loading process. Unless already complete, this method
	 * invokes stop() in the callback, or onLoadFailed(4) if the operation
	 * has timed out.
	 */
	private synchronized void finish() {

		// The complete flag keeps stop() from reaching the callback more than once.
		if (complete) {
			return;
		}

		// A timed-out load reports failure kind 4 and leaves complete unset, so a later finish can
		// still report.
		if (this.timedOut) {
			this.callback.onLoadFailed(4);
			return;
		}

		this.callback.stop();
		this.complete = true;
	}

	
	
	/**
	 * Element 0 names the record type; the indices below follow from it.
	 */
	public final void onLoaded(String[] stringArray) {

		// Each parsed record cancels the stall timer, so only the first record stops the timeout.
		this.timer.cancel();

		try {

			// unit records need at least 11 elements; index 1 must be an integer.
			if (stringArray[0].equals("unit")) {								// The units information
				this.progress.setStatus(Messages.getString(Messages.LOADING_PLAIN) + ".");
				this.unitInfo = new ContactInfo(Integer.parseInt(stringArray[1]));
				this.unitInfo.setName(stringArray[2]);
				this.unitInfo.setCoordinateX(stringArray[3]);
				this.unitInfo.setCoordinateY(stringArray[4]);
				if (stringArray[5] != null) {
					this.unitInfo.setBarks(stringArray[5]);
				}
				if ( (stringArray[6] != null) && (stringArray[6].equals("true")) ) {
					this.unitInfo.setBarkWarning(true);
				} else {
					this.unitInfo.setBarkWarning(false);
				}
				if (stringArray[7] != null) {
					this.unitInfo.setBattery(Integer.parseInt(stringArray[7]));
				}
				if (stringArray[8] != null) {
					this.unitInfo.setBalance(stringArray[8]);
				}
				// The last two values are only parsed, not stored
				if (stringArray[9] != null) {
					Integer.parseInt(stringArray[9]);
				}
				if (stringArray[10] != null) {
					Integer.parseInt(stringArray[10]);
				}
			} else if (stringArray[0].equals("position")) {						// A position item
				this.progress.setStatus(Messages.getString(Messages.LOADING_PLAIN) + "..");
				// position records carry a long at index 1 and two ints after it.
				this.positions.addElement(new Sample(Long.parseLong(stringArray[1]),
						Integer.parseInt(stringArray[2]), Integer.parseInt(stringArray[3])));
			} else if (stringArray[0].equals("map")) {							// Map information
				this.progress.setStatus(Messages.getString(Messages.LOADING_PLAIN) + ". .");
				// The literal no-map-to-load clears hasMap, so no image is fetched and writeState
				// leaves the map bounds alone.
				if (stringArray[1].equals("no-map-to-load")) {
					this.hasMap = false;
				} else {
					this.mapName = stringArray[1];
					this.mapX = Integer.parseInt(stringArray[2]);
					this.mapY = Integer.parseInt(stringArray[3]);
					this.mapWidth = Integer.parseInt(stringArray[4]);
					this.mapHeight = Integer.parseInt(stringArray[5]);
				}	
			}
		} catch (Throwable e) {
			Log.error(this.logTag + "::itemParsed()", e);
		}
	}
	
	
	
	public final void onStart() {

		// A cancel that arrives during parsing finishes here rather than starting the image
		// download.
		if (this.cancelled) {
			finish();
			return;
		}

		this.progress.setStatus(Messages.getString(Messages.LOADING_PLAIN) + "...");
		
		if (this.hasMap == true) {
			
			String uri = this.mapName;
			
			try {
		        // mapName is passed as the image URI.
		        this.imageLoader = new HttpDownloadWorker(this, this.progress, uri);
		        this.imageLoader.start();
		    }
		    catch (Throwable e) {
		    	// If the image download cannot start, failure kind 2 is reported.
		    	this.callback.onLoadFailed(2);
		        Log.error(this.logTag + "::loadMapImage()", e);
		        
		    }
		} else {
			this.callback.start();
		}
	}

	
	
	public final void onFinish() {
		this.callback.onLoadFailed(1);
	}

	
	
	public final void onError(IOException error) {

		// We've got an error. Its stall timer is done with: a retry starts its own.
		if (this.timer != null) {
			this.timer.cancel();
		}
		this.retryCount++;
		if (this.retryCount <= 1) {
			startLoad();
		} else { 
			this.callback.onLoadFailed(1);
		}
	}

	
	
	public final void onResponse(byte[] data) {
		
		boolean result = false;
		
		// Log our CRC16 checksum for debugging
        Crc16 crcCalc = new Crc16();
        // data must not be null, since its length is read before decoding.
        Log.debug(this.logTag + "::networkResponse() Image CRC16: " + crcCalc.computeCrc(data, data.length, 65535) + " Length: " + data.length);
        
		try {
			this.mapImage = decodeImage(data);
			if (this.mapImage != null) {
				result = true;
			} else {
				this.callback.onLoadFailed(3);
			}
		} catch (Throwable e) {
			result = false;
			// Interval 3 is reported when the bytes give no image, whether decoding throws or
			// returns null.
			this.callback.onLoadFailed(3);
			Log.error(this.logTag + "::networkResponse()", e);
		}
		
		if (result) {
			this.callback.start();
		}
	}
	
	
	
	/**
	 * Creates an alert describing the given error. A failed image download that was not
	 * cancelled is reported as failure kind 2, as other failed loads are; complete keeps the onStop
	 * that follows from leaving that report.
	 *
	 * @param error
	 */
	public final void showException(IOException error) {
		Alert alert = new Alert("Exception", error.toString(), null, null);
		alert.setTimeout(Alert.FOREVER);
		if (!this.cancelled) {
			this.callback.onLoadFailed(2);
			this.complete = true;
		}
	}



	public final void onStop() {
		finish();
	}

	
	
	/**
	 * Decodes the image data.
	 *
	 * @param d The encoded image data
	 * @return The decoded Image, or null if anything went wrong
	 */
	private Image decodeImage(byte d[]) {
		
		Image img = null;

		// Decode image from data
		try {
			img = Image.createImage(d, 0, d.length);
		} catch (Exception e) {
			Log.error(this.logTag + "::getImage()", e);
		}
		if (img == null) {
			return null;
		}
		
		return img;
	}
	
	
	
	public final void writeState(final PositionMap map) {
		
		// Bounds and image apply only when a map was announced; hosts and positions always apply.
		if(this.hasMap) {
			map.setBounds(this.mapX, this.mapY, this.mapWidth, this.mapHeight);
			map.setMapImage(this.mapImage);
		}
		
		map.setHost(this.unitInfo);
		map.setPositions(this.positions);
		
		map.applyZoom();
	}



	/**
	 * Gives the timeout task access to the timer.
	 */
	static Timer getTimer(MapLoader loader) {
		return loader.timer;
	}



	/**
	 * Lets the timeout task clear the timer.
	 */
	static void clearTimer(MapLoader loader, Timer timer) {
		loader.timer = null;
	}



	/**
	 * Marks the operation as timed out and cancels it.
	 */
	static void timeOut(MapLoader loader) {
		loader.timedOut = true;
		loader.cancel();
	}



	public MapLoader() {
	}



	/**
	 * Rounds a value to the given number of decimals (0 to 7).
	 */
	public static double round(double value, int decimals) {
		// decimals is clamped to the range 0 to 7.
		if (decimals < 0) {
			decimals = 0;
		}
		if (decimals > 7) {
			decimals = 7;
		}
		double factor = LoginHandler.pow(10.0, decimals);
		// Adding half a unit and then truncating through int rounds positive values half up, for
		// example 2.345 with 2 decimals gives 234.5 + 0.5 = 235, so 2.35. Results beyond the int
		// range overflow.
		return (int) ((value + 0.5 / factor) * factor) / factor;
	}



	/**
	 * Hyperbolic sine.
	 */
	public static double sinh(double x) {
		return (LoginHandler.pow(Math.E, x) - LoginHandler.pow(Math.E, -x)) / 2.0;
	}



	/**
	 * Hyperbolic cosine.
	 */
	public static double cosh(double x) {
		return (LoginHandler.pow(Math.E, x) + LoginHandler.pow(Math.E, -x)) / 2.0;
	}
}
