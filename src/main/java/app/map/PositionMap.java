package app.map;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.AppContext;
import unnamed.Log;
import unnamed.ConnectionCallback;
import unnamed.Coordinate;
import unnamed.GpsConnection;
import unnamed.ScreenController;
import unnamed.Settings;
import unnamed.UtmConverter;
import unnamed.Messages;
import unnamed.MapSource;

/**
 * Class that represents a map and implements actions related to and around it.
 *
 */
public final class PositionMap implements ConnectionCallback {

	/**
	 * Map position state, zoom level and GPS track for one contact, drawn as sprites scaled from
	 * UTM bounds into the map image.
	 */
	private MapManager session;

	/**
	* Contact related
	*/
	private ContactInfo host;    // Contact shown on this map
	private int maxX, maxY;      // Max coordinates
	private int minX, minY;

	private int width, height;   // Map image size

	private Vector positions;     // The actual position list

	private int index = -1;      // Current position index, -1 before the first
	
	public boolean rotateMode;
	
	private int startX, startY;  // Used for distance calculation
	private int distance;
	public int totalDistance;	 // GPS tracking
	private int lastX, lastY;
	private int prevLon, prevLat;
	public int gpsLat, gpsLon;   // In UTM coordinates
	
	/**
	* Resources
	*/
	private Sprite mapSprite;            // Resources
	private Sprite[] numberSprites;
	private Sprite waveSprite;
	private Image mapImage;              // Map image

	private final Image blankImage = Image.createRGBImage(new int[] { 0 }, 1, 1, true);

	/**
	 * Indexed by zoomIndex/rangeIndex; higher indices are smaller spans, so zoomIn moves toward
	 * the end of the array.
	 */
	private int[] ranges = {100000, 50000, 10000, 5000, 2000, 1000};// Zoom ranges
	private int history = 30;    // Number of positions to request from server

	/**
	 * zoomIndex changes only in applyZoom, so a zoom that never completes leaves the shown range
	 * unchanged.
	 */
	private int zoomIndex = 3;   // The one currently loaded
	private int rangeIndex = 3;	 // The next one to load
	private boolean zoomPending = false;
	private String zoomType = "";// Zoom direction sent to the server

	private ScreenController listener;
	
	/**
	 * GPS related
	 */
	private Sprite gpsSprite;
	private Coordinate gpsFix;
	private Sprite outOfBoundsSprite;

	/**
	 * Create a new position map
	 */
	public PositionMap(MapManager session, int width, int height) {
		this.session = session;
		this.width = width;
		this.height = height;
		this.loadPositionSprites();
	}

	/**
	 * Setup a new contact
	 *
	 * @param host Contact shown on this map
	 */
	public final void setHost(ContactInfo host) {
		this.host = host;
	}

	/**
	 * Update our collection of positions
	 *
	 * @param positions List of positions
	 */
	public final void setPositions(Vector positions) {
		// -1 means "before the first position"; nextPosition steps to 0 on its first call.
		this.index = -1;
		this.positions = positions;
		this.zoomType = "";
	}

	public final void setBounds(int maxX, int maxY, int minX, int minY) {
		this.maxX = maxX;
		this.maxY = maxY;
		this.minX = minX;
		this.minY = minY;
	}

	public final String buildUrl() {
		try {
			String url = "http://mobile.example/get-position?unit_id=" + this.session.getUnitId();

			// Account for panning and zooming
			if (this.zoomPending) {
				url += "&zoom_type=" + zoomType;
			} else if ((this.maxX != 0) && (this.maxY != 0) && (this.minX != 0) && (this.minY != 0)) {
				url += "&maxx=" + this.maxX + "&maxy=" + this.maxY + "&minx=" + this.minX + "&miny=" + this.minY;
			}

			url += "&width=" + this.width + "&height=" + this.height;
			// Uses rangeIndex, not zoomIndex, so a pending zoom requests the new range before
			// applyZoom commits it.
			url += "&range=" + this.ranges[this.rangeIndex];
			url += "&client_id=" + Settings.getPhoneId();
			url += "&history=" + this.history;
			return url;
		} catch (Throwable t) {
			Log.error("Map::getParseUrl()", t);
			return "";
		}
	}

	public final String getHostName() {
		return this.host.getName();
	}

	public final ContactInfo getHost() {
		return this.host;
	}

	public final void resetIndex() {
		this.index = -1;
	}
	
	private boolean nextPosition() {
		try {
			// Starting from -1, an empty list returns false without moving the index.
			if ((this.index == -1) && (this.positions.size() > 0)) {
				this.index++;
				return true;
			} else if (this.index < (this.positions.size() - 1)) {
				this.index++;
				return true;
			}
			return false;
		} catch (Throwable t) {
			Log.error("Map::nextPosition()", t);
			return false;
		}
	}
	
	public final Object getPosition(int index) {
		try {
			return this.positions.elementAt(index);
		} catch (Throwable t) {
			Log.error("Map::getPosition()", t);
			return new Object();
		}
	}

	public final boolean hasNextPosition() {
		// Iteration stops once index passes history, so at most history + 2 positions are visited
		// even if the list is longer.
		if (this.index <= this.history) {
			if (this.nextPosition())
				return true;
		}
		return false;
	}
	
	public final Sprite getPositionSprite() {
		return buildPositionSprite(this.index);
	}

	/**
	 * Build the correct sprite based on the current position. Used for drawing
	 * the map
	 *
	 * @return Sprite object for the position at the given index
	 */
	private Sprite buildPositionSprite(int index) {
		// Sprites exist for up to 10 positions, the rest share the last one
		int spriteIndex = index;
		// Index 0 gets the needle and indices 1 to 9 their digit; everything from 10 on shares the
		// "rest" sprite.
		if (index > 10)
			spriteIndex = 10;

		try {
			Sample sample = (Sample)this.getPosition(index);

			/*
			 * For calculating distance we store the first sample.
			 */
			if (index == 0) {
				this.startX = sample.getX();
				this.startY = sample.getY();
			}
			
			// Bounds are exclusive: a sample exactly on the edge is treated as outside and drawn
			// blank.
			if (sample.getX() > this.minX &&
				sample.getX() < this.maxX &&
				sample.getY() > this.minY &&
				sample.getY() < this.maxY) {
				
				int x = scaleX(sample.getX());
				int y = scaleY(sample.getY());
				
				Sprite pos = new Sprite(this.numberSprites[spriteIndex]);
			    // The first call is overwritten by the next line; only (x, y) takes effect.
			    pos.setRefPixelPosition(9, 9);
				pos.setRefPixelPosition(x, y);
				
				if ((x <= getMapWidth()) && (y <=
					this.getMapHeight()) && (x >= 0) && (y >= 0) &&	this.numberSprites.length > 0) {
					return pos; 
				} else {
					return new Sprite(blankImage);					
				}	
			} else {
				return new Sprite(blankImage);    			
			}		
		} catch (Throwable t) {
			Log.error("Map::getPositionSprite()", t);
			return new Sprite(blankImage);
		}
	}

	/**
	 * Load sprites used to represent the current position in the queue
	 */
	private boolean loadPositionSprites() {
		String numberImages;
	
		try {
			// With 64 or fewer alpha levels we pick the no-alpha image versions
			Image.createImage("/error.png");   
			numberImages = "/dots/number/";
			if (AppContext.getNumAlphaLevels() <= 64)
				numberImages += "na/";
	
			/* Number images */
			this.numberSprites = new Sprite[11];         // We manage up to 10 sprites,rest>10

			this.numberSprites[0] = new Sprite(Image.createImage("/plastic-needle-extra-outline.png"));
			this.numberSprites[0].defineReferencePixel(16, 45);			
			
			this.numberSprites[1] = new Sprite(Image.createImage(numberImages + "1.png"));
			this.numberSprites[1].defineReferencePixel(9, 9);
			this.numberSprites[2] = new Sprite(Image.createImage(numberImages + "2.png"));
			this.numberSprites[2].defineReferencePixel(9, 9);
			this.numberSprites[3] = new Sprite(Image.createImage(numberImages + "3.png"));
			this.numberSprites[3].defineReferencePixel(9, 9);
			this.numberSprites[4] = new Sprite(Image.createImage(numberImages + "4.png"));
			this.numberSprites[4].defineReferencePixel(9, 9);
			this.numberSprites[5] = new Sprite(Image.createImage(numberImages + "5.png"));
			this.numberSprites[5].defineReferencePixel(9, 9);
			this.numberSprites[6] = new Sprite(Image.createImage(numberImages + "6.png"));
			this.numberSprites[6].defineReferencePixel(9, 9);
			this.numberSprites[7] = new Sprite(Image.createImage(numberImages + "7.png"));
			this.numberSprites[7].defineReferencePixel(9, 9);
			this.numberSprites[8] = new Sprite(Image.createImage(numberImages + "8.png"));
			this.numberSprites[8].defineReferencePixel(9, 9);
			this.numberSprites[9] = new Sprite(Image.createImage(numberImages + "9.png"));
			this.numberSprites[9].defineReferencePixel(9, 9);
			this.numberSprites[10] = new Sprite(Image.createImage(numberImages + "rest.png"));
			this.numberSprites[10].defineReferencePixel(9, 9);
					
			// Each wave frame is 128x128 and its reference pixel is the frame centre.
			if (AppContext.getNumAlphaLevels() <= 64)
				this.waveSprite = new Sprite(Image.createImage("/wave/wave-na.png"), 128, 128);
			else
				this.waveSprite = new Sprite(Image.createImage("/wave/wave.png"), 128, 128);
	
			this.waveSprite.defineReferencePixel(64, 64);

			this.gpsSprite = new Sprite(Image.createImage("/plastic-needle-extra-outline-blue.png"));
			this.gpsSprite.defineReferencePixel(16, 45);			
			
			this.outOfBoundsSprite = new Sprite(Image.createImage("/marker-blue.png"));
			this.outOfBoundsSprite.defineReferencePixel(18, 18);

			// On failure every later sprite stays null and the getters fall back through their
			// catch blocks.
			return true;
		} catch (Throwable t) {
			Log.error("Map::loadPositionSprites()", t);
			return false;
		}
	}

	/**
	 * Create the map sprite. Used for display
	 *
	 * @return Boolean indicating success or error
	 */
	public final boolean loadMapSprite() {
		try {
			this.mapSprite = null;
			// Throws when no image has been set; the catch then keeps mapSprite null.
			this.mapSprite = new Sprite(this.mapImage); 
			return true;
		} catch (Throwable t) {
			Log.error("Map::loadMapSprite()", t);
			return false;
		}
	}

	/**
	 * Set the current map image
	 *
	 * @param mapImage image to set
	 */
	public final void setMapImage(Image mapImage) {
		this.mapImage = null;
		this.mapImage = mapImage;
	}

	/**
	 * Return the current map sprite
	 *
	 * @return current Sprite for the map
	 */
	public final Sprite getMapSprite() {
		try {
			return this.mapSprite;
		} catch (Throwable t) {
			Log.error("Map::getMapSprite()", t);
			return new Sprite(Image.createImage(this.width, this.height));
		}
	}

	/**
	 * Return the current gps marker sprite to display
	 *
	 * @return current Sprite of the current gps position
	 */
	public final Sprite getGpsSprite() {
		try {
			this.updateGpsSprite();
			return this.gpsSprite;
		} catch (Throwable t) {
			Log.error("Map::getGpsSprite()", t);
			return new Sprite(Image.createImage(this.width, this.height));
		}
	}
	
	public final Sprite getGpsOutOfBounds() {
		try {
			this.updateGpsSprite();
			return this.outOfBoundsSprite;
		} catch (Throwable t) {
			Log.error("Map::getGpsOutOfBounds()", t);
			return new Sprite(Image.createImage(this.width, this.height));
		}
	}
	
	/**
	 * Convert map coordinate into screen coordinate
	 * 
	 * @param coordY map coordinate
	 * @return y screen coordinate
	 */
	public final int toScreenY(int coordY) {
		return scaleY(coordY);
	}
	
	/**
	 * Convert map coordinate into screen coordinate
	 * 
	 * @param coordX map coordinate
	 * @return x screen coordinate
	 */
	public final int toScreenX(int coordX) {		
		return scaleX(coordX);
	}
	
	/**
	 * Update the tracked distance and the gps sprite positions
	 */
	private void updateGpsSprite() {
		if (this.gpsFix != null) {
			UtmConverter utm = new UtmConverter(this.gpsFix.getLatitude(), this.gpsFix.getLongitude());
			
			try {
				this.gpsLat = (int)utm.getNorthing();
				this.gpsLon = (int)utm.getEasting();
				
				// Update the track
				double delta = Math.sqrt(
					(double)(this.prevLat - this.gpsLat) * (this.prevLat - this.gpsLat) + 
					(double)(this.prevLon - this.gpsLon) * (this.prevLon - this.gpsLon));
				
				// Fixes closer than 5 UTM units to the last kept point are ignored, so jitter does
				// not add distance; prevLat/prevLon move only when a step is counted. A kept point of
				// (0, 0) is none yet (no stored track, no fix before), so the first fix only becomes it.
				if (delta > 5) {
					if ((this.prevLat != 0) || (this.prevLon != 0))
						this.totalDistance += (int)delta;
					this.prevLon = this.gpsLon;
					this.prevLat = this.gpsLat;
				}
				
				int x = scaleX((int)utm.getEasting());
				int y = scaleY((int)utm.getNorthing());
				this.gpsSprite.setRefPixelPosition(x, y);			
				
				// A coordinate of exactly 0 counts as unplaced: the needle is hidden and (100,
				// 100) is used so the in-bounds check passes.
				if ((x == 0) || (y == 0)) {
					this.gpsSprite.setRefPixelPosition(-100, -100);
					x = 100;
					y = 100;
				}
				
				// The top 10 pixels and bottom lineHeight strip are kept clear; outside that the
				// needle is hidden and the marker is clamped to the edge instead.
				if ((x > 0) && (x <= this.getMapWidth() - 1) && (y >= 10) && (y <= this.getMapHeight() - MapCanvas.lineHeight)) {
					this.outOfBoundsSprite.setRefPixelPosition(-100, -100);
				} else {
					if (x < 0)
						x = 0;
					if (y < 0)
						y = 0;
					if (x > this.getMapWidth())
						x = this.getMapWidth();
					if (y > this.getMapHeight() - MapCanvas.lineHeight)
						y = this.getMapHeight() - MapCanvas.lineHeight;
					
					
					this.outOfBoundsSprite.setRefPixelPosition(x, y);
					this.gpsSprite.setRefPixelPosition(-100, -100);
				}
			} catch (Throwable t) {
				Log.error("Map::updateGpsSpritePosition()", t);
			}
		}
	}

	/**
	 * Retrieve the map image width
	 *
	 * @return The map sprite width
	 */
	public final int getMapWidth() {
		int width = 0;

		try {
			width = this.mapImage.getWidth();
		} catch (Throwable t) {
			Log.error("Map::getWidth()", t);
		}

		// Never returns less than 1, so the scale factors in scaleX/scaleY stay finite when no
		// image is loaded.
		if (width <= 0)
			width = 1;

		return width;
	}

	/**
	 * Retrieve the map image height
	 *
	 * @return The map sprite height
	 */
	public final int getMapHeight() {
		int height = 0;

		try {
			height = this.mapImage.getHeight();
		} catch (Throwable t) {
			Log.error("Map::getHeight()", t);
		}

		if (height <= 0)
			height = 1;

		return height;
	}


	/**
	 * Convert a UTM coordinate to a point in the image
	 *
	 * @param x East coordinate
	 * @return Corresponding image x position
	 */
	private int scaleX(int x) {
		// Example: minX 1000, maxX 3000, width 200 gives 0.1 px per unit, so x 2000 maps to 100;
		// equal bounds give an infinite scale.
		float lonDiff = (float)this.getLonSpan();         // Region given
		float widthScale = this.getMapWidth() / lonDiff;  // Display area
		return (int)((x - this.minX) * widthScale);
	}

	/**
	* Convert a UTM coordinate to a point in the image
	*
	* @param y North coordinate
	* @return Corresponding image y position
	*/
	private int scaleY(int y) {
		float latDiff = (float)(this.maxY - this.minY);
		float heightScale = this.getMapHeight() / latDiff;
		int newY = (int)((y - this.minY) * heightScale);
		// Screen y grows downward while northing grows upward, so the result is flipped against
		// the image height.
		return this.getMapHeight() - newY;
	}

	/**
	* Zoom to the specific level
	*
	* @param index Index into the zoom ranges
	* @return Boolean indicating success
	*/
	private boolean setZoom(int index) {
		// Out-of-range requests are rejected and leave zoomType and zoomPending untouched.
		if ((index >= this.ranges.length) || (index < 0)) {
			return false;
		} else {
			// A lower index is a larger span, which is why it counts as zooming out.
			if (this.zoomIndex > index)   // We zoom out
				this.zoomType = "OUT";
			else                            // We zoom in
				this.zoomType = "IN";

			this.rangeIndex = index;
			this.zoomPending = true;
			return true;
		}
	}

	/**
	* Zoom to a smaller span (more precise)
	*/
	public final boolean zoomIn() {
		return setZoom(this.zoomIndex + 1);
	}

	/**
	* Zoom to a bigger span (less precise)
	*/
	public final boolean zoomOut() {
		return setZoom(this.zoomIndex - 1);
	}

	/**
	* Inform the map that the requested zoom is ready
	*/
	public final void applyZoom() {
		this.zoomPending = false;
		this.zoomIndex = this.rangeIndex;
	}

	public final int getLonSpan() {
		return this.maxX - this.minX;
	}

	public final int getCenterX() {
		try {
			Sample sample = (Sample)this.getPosition(0);
			if ((sample.getX() > this.minX) &&
				(sample.getX() < this.maxX) &&
				(sample.getY() > this.minY) &&
				(sample.getY() < this.maxY)) {
				
				// In rotate mode with a fix the view centres on the GPS position, but only while
				// sample 0 is inside the bounds.
				if (this.rotateMode && hasGpsFix())
					return this.scaleX(gpsLon);
				return this.scaleX(sample.getX());
			} else {
				return (this.getMapWidth() / 2);
			}
		} catch (Exception e) {
			return (this.getMapWidth() / 2);
		}
	}

	public final int getCenterY() {
		try {
			Sample sample = (Sample)this.getPosition(0);
			if ((sample.getX() > this.minX) &&
				(sample.getX() < this.maxX) &&
				(sample.getY() > this.minY) &&
				(sample.getY() < this.maxY)) {
				
				if (this.rotateMode && hasGpsFix())
					return this.scaleY(gpsLat);
				return this.scaleY(sample.getY());
			} else {
				return (this.getMapHeight() / 2);
			}
		} catch (Exception e) {
			return (this.getMapHeight() / 2);
		}
	}

	/**
	 * Returns the wave sprite placed on the first position.
	 *
	 * @return Sprite that represents the wave
	 */
	public final Sprite getWaveSprite() {
		try {
			// Two fresh position sprites are built just to read the reference point of position 0;
			// a blank sprite gives (0, 0).
			this.waveSprite.setRefPixelPosition(
					this.buildPositionSprite(0).getRefPixelX(),
					this.buildPositionSprite(0).getRefPixelY());

			return this.waveSprite;
		} catch (Exception e) {
			return this.waveSprite;
		}
	}

	public final void setListener(ScreenController route) {
		this.listener = route;
		this.listener.setCallback(this);
	}

	public final boolean hasListener() {
		return (this.listener != null);
	}

	/**
	* Check if we have a valid fix
	*/
	public final boolean hasGpsFix() {
		return (this.gpsFix != null);
	}
	
	/**
	 * Callback from gps locator. Used when a new location is received
	 */
	public final void onConnection(GpsConnection provider, MapSource mapLocation) {
		Coordinate map = mapLocation.getMap();
		if (map != null) {			
			this.gpsFix = map;
			this.updateGpsSprite();	
		}
	}

	public final double getGpsLat() {
		try {
			return this.gpsFix.getLatitude();
		} catch (Exception e) {
			return 0;
		}
	}

	public final double getGpsLon() {
		try {
			return this.gpsFix.getLongitude();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 *  Recalculate the distance covered
	 */
	public final void updateDistance() {
		// A lastX of 0 means nothing has been loaded yet, so the stored state in settings slots 7
		// to 9 is read once.
		if (this.lastX == 0) {
			try {
				this.distance = Integer.parseInt(Settings.getRecordValue(7));
				this.lastX = Integer.parseInt(Settings.getRecordValue(8));
				this.lastY = Integer.parseInt(Settings.getRecordValue(9));
			} catch (Exception e) { }
		}

		boolean valid = false;

		// Walks from the current index back to 0; once the saved last point is found, each further
		// sample adds its distance and becomes the new last point.
		for (int i = this.index; i >= 0; --i) {
			Sample sample = (Sample)this.getPosition(i);

			if ((sample.getX() == this.lastX) && (sample.getY() == this.lastY) || valid) {
				// Step from the saved last point to the previous position; later passes are on
				// the next one already
				if (i != 0 && !valid)
					i--;
				valid = true;

				Sample sample2 = (Sample)this.getPosition(i);
				double xDiff = this.lastX - sample2.getX();
				double yDiff = this.lastY - sample2.getY();
				double diff = Math.sqrt(yDiff * yDiff + xDiff * xDiff);
				this.distance += (int)diff;

				// Save the updated distance info
				Settings.setRecordValue(7, "" + this.distance);
				this.lastX = sample2.getX();
				Settings.setRecordValue(8, "" + this.lastX);
				this.lastY = sample2.getY();
				Settings.setRecordValue(9, "" + this.lastY);
			}
		}
	}

	public final void resetDistance() {
		// Distance restarts from the first sample stored by buildPositionSprite, and settings 7 to
		// 9 are written at once.
		Settings.setRecordValue(7, "0");
		this.distance = 0;
		this.lastX = this.startX;
		Settings.setRecordValue(8, "" + this.lastX);
		this.lastY = this.startY;
		Settings.setRecordValue(9, "" + this.lastY);
	}
	
	public final void resetTrack() {
		this.totalDistance = 0;
		this.prevLon = this.gpsLon;
		this.prevLat = this.gpsLat;
	}
	
	public final void saveTrack() {
		Settings.setRecordValue(10, "" + this.totalDistance);
		Settings.setRecordValue(11, "" + this.prevLon);
		Settings.setRecordValue(12, "" + this.prevLat);
	}
	
	public final void restoreTrack() {
		// Missing or unparsable stored values fall back to 0 distance and the current GPS point.
		this.rotateMode = Settings.getRecordFlag(5);
		
		try {
			this.totalDistance = Integer.parseInt(Settings.getRecordValue(10));
		} catch (Exception e) { 
			this.totalDistance = 0;
		}
		try {
			this.prevLon = Integer.parseInt(Settings.getRecordValue(11));
		} catch (Exception e) { 
			this.prevLon = this.gpsLon;
		}
		try {
			this.prevLat = Integer.parseInt(Settings.getRecordValue(12));
		} catch (Exception e) { 
			this.prevLat = this.gpsLat;
		}
	}

	/**
	* Return the translated compass direction between the GPS position
	* and the first position
	*/
	public final String getCompassDirection(int lastDistance) {

		// Retrieve our latitude/longitude from the current location
		UtmConverter locationUtm = new UtmConverter(this.getGpsLat(), this.getGpsLon());

		Sample startPos = (Sample)this.getPosition(0);
		// Both values are plain differences in UTM metres, so the heading ignores grid
		// convergence.
		double northing = startPos.getY() - locationUtm.getNorthing();
		double easting = startPos.getX() - locationUtm.getEasting();
		
		// Handle rotation
		if (this.rotateMode) {
			northing = locationUtm.getNorthing() - startPos.getY();  
			easting = locationUtm.getEasting() - startPos.getX();
		}

		// Can't divide by zero
		double heading = 0;    // Our heading in degrees
		// Easting 0 is handled separately to avoid dividing by zero; the sign of northing then
		// picks 0 or 180.
		if (easting == 0.00) {
			if (northing >= 0.00)
				heading = 0.00;
			else
				heading = 180.00;
		}
		else if (easting > 0.00)
			heading = 90 + Math.toDegrees(LoginHandler.atan(northing / easting));
		else
			heading = 270 + Math.toDegrees(LoginHandler.atan(northing / easting));

		// Parse the heading
		heading += 22.5;   // Make the arrows change in the middle of two directions

		// North
		if (heading < 45)
			return Messages.getString(Messages.NORTH);
		else if (heading < 90)       // Northwest
			return Messages.getString(Messages.NORTH) + Messages.getString(Messages.WEST);
		else if (heading < 135)      // West
			return Messages.getString(Messages.WEST);
		else if (heading < 180)      // Southwest
			return Messages.getString(Messages.SOUTH) + Messages.getString(Messages.WEST);
		else if (heading < 225)      // South
			return Messages.getString(Messages.SOUTH);
		else if (heading < 270)      // Southeast
			return Messages.getString(Messages.SOUTH) + Messages.getString(Messages.EAST);
		else if (heading < 315)      // East
			return Messages.getString(Messages.EAST);
		else if (heading < 360)      // Northeast
			return Messages.getString(Messages.NORTH) + Messages.getString(Messages.EAST);

		// Nothing detected, returning default
		return Messages.getString(Messages.NORTH);
	}
}
