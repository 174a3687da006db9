/*
 * Runs the screens for setting up a GPS connection. The constructor records the current screen,
 * builds a splash with a cancel command and a DataLoader that reports back here. show displays the
 * splash and starts loading. Loader callbacks then show a device list, store the connection and
 * notify the PageCallback, report failure, or return to the recorded screen. onConnection calls
 * are passed to an optional ConnectionCallback.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import app.map.ListScreen;
import app.map.MapCallback;
import app.map.SplashCanvas;

public final class ScreenController implements DeviceListener, ConnectionCallback, CommandListener, MapCallback
{
	private GpsConnection route;
	private DataLoader view;
	private PageCallback listener;
	private ListScreen listScreen;
	private SplashCanvas splash;
	private Displayable previousDisplayable;
	private Command exitCommand;
	private ConnectionCallback callback;


	public ScreenController(PageCallback listener)
	{
		// Captured at construction, so cancel and onComplete return to the screen shown before
		// this controller was built, not the one current when show ran.
		this.previousDisplayable = Display.getDisplay(AppContext.getMidlet()).getCurrent();

		this.listener = listener;

		this.splash = new SplashCanvas();
		splash.setStatus(Messages.getString( Messages.SEARCHING_GPS ));

		this.exitCommand = new Command(
			Messages.getString(Messages.CANCEL_GPS), Command.CANCEL, 0);

		splash.addCommand(exitCommand);
		splash.setCommandListener(this);

		view = new DataLoader(this);
	}

	public final void show()
	{
		Display display = Display.getDisplay(AppContext.getMidlet());
		display.setCurrent(splash);

		// The loadRemote argument is the opposite of record flag 4.
		if(Settings.getRecordFlag(4)) {
			view.loadRemote(false);
		} else {
			view.loadRemote(true);
		}

	}

	/**
	 * The listener is told of success only after the connection is stored and sent to, so hasRoute
	 * is already true when onGpsConnected runs.
	 */
	public final void onConnected(GpsConnection route)
	{
		this.route = route;
		route.send(this, 1, -1, -1);
		// onGpsConnected is signalled once a route is set.
		listener.onGpsConnected();
	}

	public final void onDevices(String[][] route)
	{
		listScreen = new ListScreen(this);
		listScreen.setItems(route);
		listScreen.show();
	}


	public final void onDone() {
		listener.onGpsFailed();
	}


	public final void onComplete() {
		restorePrevious();
	}

	public final void onStatus( String status )
	{
		view.loadWithQuery( status );
	}


	private void restorePrevious() {
		Display.getDisplay(AppContext.getMidlet()).setCurrent(previousDisplayable);
	}

	public final void commandAction(Command c, Displayable src) {

		if (c == exitCommand)  {
			restorePrevious();
		}
	}

	public final boolean hasRoute() {
		return route != null;
	}

	/**
	 * With no callback set, or after clearCallback, onConnection calls are dropped.
	 */
	public final void setCallback(ConnectionCallback callback) {
		this.callback = callback;
	}

	public final void clearCallback() {
		this.callback = null;
	}

	public final void onConnection(GpsConnection route, MapSource listener) {
		if (callback != null) {
			callback.onConnection(route, listener);
		}
	}

	/**
	 * Needs a connection from onConnected; route is null until then, so check hasRoute first.
	 */
	public final void showRoute() {
		route.stop();
	}

}
