/*
 * Drives loading and showing of the map for the current unit id. loadMap starts a MapLoader that
 * reports to the splash screen or, for a silent refresh, to the map canvas. start finishes a load
 * by handing the tracker's data to the canvas, and onLoadFailed turns the splash into an error
 * screen. A non-null loader marks a load in progress, previousScreen holds the screen to return
 * to, and loadedUnitId tells showMap whether the current unit is already loaded.
 */
package app.map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import unnamed.Log;
import unnamed.MapLoader;
import unnamed.Messages;
import unnamed.Settings;
import unnamed.StatusListener;

public final class MapManager implements StatusListener, CommandListener {

	/**
	 * Used as the method prefix in each error log.
	 */
	private final String tag = this.toString();
	private MobileMain app;
	private MapCanvas mapView;
	private PositionMap tracker;
	MapLoader loader;
	private SplashCanvas loadingScreen;
	private Command loadCommand;
	private Command stopCommand;
	private int unitId;
	private int loadedUnitId;
	private Displayable previousScreen;

	public MapManager(MobileMain app) {
		try {
			this.app = app;
			this.tracker = new PositionMap(this, app.getScaledWidth(), app.getScaledHeight());
			this.loadingScreen = new SplashCanvas();
			this.loadCommand = new Command(Messages.getString(Messages.CANCEL_SHORT), Command.CANCEL, 0);
			this.stopCommand = new Command(Messages.getString(Messages.OK), Command.OK, 0);
			this.loadingScreen.addCommand(loadCommand);
			this.loadingScreen.setCommandListener(this);
			this.mapView = new MapCanvas(this);
		}
		catch (Throwable error) {
			Log.error(tag + "::MapManager()", error);
		}
	}

	/**
	 * loadCommand cancels the running load, and the loader is kept only when the map view was the
	 * previous screen. stopCommand, added after a failure, returns to that screen, restarts the
	 * map view if it stopped, and puts the cancel command back.
	 */
	public final void commandAction(Command command, Displayable canvas) {
		if (command == loadCommand) {
			loader.cancel();
			if (previousScreen != mapView)
				loader = null;
		}
		else if (command == stopCommand) {
			app.setScreen(previousScreen);
			if (previousScreen == mapView && !mapView.isRunning())
				mapView.start();
			else
				loader = null;
			loadingScreen.removeCommand(stopCommand);
			loadingScreen.addCommand(loadCommand);
		}
	}

	public final void setUnitId(int unitId) {
		try {
			this.unitId = unitId;
		}
		catch (Throwable error) {
			Log.error(tag + "::setUnitId()", error);
		}
	}

	public final int getUnitId() {
		return unitId;
	}

	public final void showMap() {
		try {
			// A changed unit id, or one whose load has not yet succeeded, loads again instead of
			// showing the old map.
			if (mapView == null || loadedUnitId != unitId) {
				loadMap(false);
				return;
			}
			if (!mapView.isRunning()) {
				mapView.initCanvas();
				mapView.start();
			}
			previousScreen = app.getDisplay().getCurrent();
			if (app.isSyncRunning())
				tracker.setListener(app.getSync());
			mapView.buildLayers();
			app.setScreen(mapView);
		}
		catch (Throwable error) {
			Log.error(tag + "::showMap()", error);
		}
	}

	public final void goBack() {
		app.refreshData();
	}

	public final void showWaypoints() {
		app.showWaypoints(tracker.gpsLat, tracker.gpsLon, false);
	}

	public final MobileMain getApp() {
		return app;
	}

	public final void loadMap(boolean refreshing) {
		// Ignored while a load is running, so a second call before start, cancel or stop clears
		// loader starts nothing.
		if (loader == null) {
			previousScreen = app.getDisplay().getCurrent();
			System.gc();
			if (refreshing) {
				System.out.println("Load map (silent)");
				app.setScreen(mapView);
				loader = new MapLoader(this, mapView, tracker.buildUrl());
			}
			else {
				System.out.println("Load map");
				app.setScreen(loadingScreen);
				loader = new MapLoader(this, loadingScreen, tracker.buildUrl());
			}
			// The loader is built against the tracker's URL first and only then restarted.
			loader.restart();
			tracker.updateDistance();
		}
	}

	public final void start() {
		loader.writeState(tracker);
		if (tracker.loadMapSprite()) {
			mapView.setMapData(tracker);
			if (Settings.getRecordFlag(6))   // auto reload, as the map's Yes/No question set it
				mapView.scheduleRefresh(60);

			// Cleared before gc so the finished loader can be reclaimed and loadMap can start
			// again.
			loader = null;
			System.gc();

			if (app.isSyncRunning())
				tracker.setListener(app.getSync());
			mapView.initCanvas();
			mapView.start();
			app.setScreen(mapView);
			// Recorded only on success, so showMap retries the load after a failure.
			loadedUnitId = unitId;
		}
		else {
			// Cleared on failure too, so a later loadMap is not blocked.
			loader = null;
			app.showAlert(Messages.getString(Messages.ERROR_TITLE), Messages.getString(Messages.MAP_LOAD_FAILED));
		}
		tracker.updateDistance();
	}

	public final void onLoadFailed(int kind) {
		// Kinds other than 1 to 4 leave the status text as it was; every kind swaps the cancel
		// command for the stop command.
		if (kind == 1)
			loadingScreen.setStatus(Messages.getString(Messages.MAP_LOAD_FAILED_RETRY));
		else if (kind == 3)
			loadingScreen.setStatus(Messages.getString(Messages.MAP_IMAGE_FAILED));
		else if (kind == 2)
			loadingScreen.setStatus(Messages.getString(Messages.MAP_DOWNLOAD_FAILED));
		else if (kind == 4)
			loadingScreen.setStatus(Messages.getString(Messages.SERVER_CONNECT_FAILED));

		loadingScreen.addCommand(stopCommand);
		loadingScreen.removeCommand(loadCommand);
	}

	public final void stop() {
		app.setScreen(previousScreen);
		if (previousScreen == mapView && !mapView.isRunning())
			mapView.start();
	}
}
