/*
 * Builds the main, GPS and misc screens at launch and starts the client id check. The result comes
 * back through LoginHandler to showStartup. On success it creates the map manager and unit list
 * and enables the full main menu; otherwise it shows the login form with the server's message.
 * Most screen changes go through setScreen, which records currentScreen so startApp can restore
 * it. Other methods open the remaining screens, the file browser and alerts, start a
 * ScreenController sync when none has a route, and hand URLs to the platform.
 */
package app.map;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppContext;
import unnamed.Log;
import unnamed.LoginClient;
import unnamed.Messages;
import unnamed.ScreenController;
import tvp.storage.WaypointList;

public class MobileMain extends MIDlet {

    private Display display;
    private MainScreen mainScreen;
    private LoginForm loginForm;
    private GpsScreen optionsScreen;
    private MiscMenuCanvas miscScreen;
    private InfoCanvas aboutScreen;
    private FileBrowser fileBrowser;

    private UnitListScreen unitListScreen;
    private MapManager mapManager;
    private WaypointList waypointList;
    private LoginHandler loginHandler;
    private Displayable currentScreen;
    private ScreenController syncTask;

    public MobileMain() {
        super();
        System.out.print(getAppProperty("MIDlet-Name"));
        System.out.println(" " + getAppProperty("MIDlet-Version"));
        System.out.println(getAppProperty("MIDlet-Vendor"));
        display = Display.getDisplay(this);

        // AppContext gets the MIDlet and display before any screen is built, since screens such as
        // InfoCanvas read properties through it.
        AppContext.setMidlet(this);
        AppContext.setDisplay(display);

        loginHandler = new LoginHandler(this);
        mainScreen = new MainScreen(this);
        mainScreen.start();

        mainScreen.setStatusText(Messages.getString(Messages.LOADING));
        currentScreen = mainScreen;

        optionsScreen = new GpsScreen(this);
        miscScreen = new MiscMenuCanvas(this);
        waypointList = new WaypointList(this);

        mainScreen.setStatusText(Messages.getString(Messages.CHECKING_ACCOUNT));
        // Runs last because, with no valid stored id, LoginHandler calls showStartup at once,
        // which needs mainScreen to exist.
        loginHandler.validateClientId();

    }

    public final void openUrl(String url) {
        try {
            platformRequest(url);
            // The MIDlet exits whenever platformRequest returns. Only a
            // ConnectionNotFoundException keeps it running and shows an alert instead.
            notifyDestroyed();
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
            showAlert(Messages.getString(Messages.ERROR_TITLE), e.toString());
        }
    }

    public void startApp() {
        // MicroEmulator takes the focus from a Form that is set current again while shown, so
        // the screen is set only after the screens already asked for, and only if it is not shown.
        // One shown before startApp (the register form) may have been drawn while the launcher
        // was MicroEmulator's current MIDlet: setting its ticker again draws it now.
        display.callSerially(new Runnable() {
            public void run() {
                if (display.getCurrent() != currentScreen)
                    display.setCurrent(currentScreen);
                else
                    currentScreen.setTicker(currentScreen.getTicker());
            }
        });
    }

    public final void registerPhone(String clientId, String phoneVendor) {
        mainScreen.setStatusText(Messages.getString(Messages.REGISTERING));
        setScreen(mainScreen);

        try {
            String url = "http://mobile.tracker.example/login";
            LoginClient client = new LoginClient();
            client.setListener(loginHandler);
            client.sendLogin(url, clientId, phoneVendor);
        } catch (Exception e) {
            Log.error("Login::registerPhone", e);
        }
    }

    public final void showStartup(boolean loggedIn, String clientId) {
        if (loggedIn) {
            mainScreen.setStatusText(Messages.getString(Messages.ACCOUNT_VERIFIED));

            mapManager = new MapManager(this);
            unitListScreen = new UnitListScreen(this, mapManager);

            currentScreen = mainScreen;
            mainScreen.enableFullMenu();
            mainScreen.showActiveMessage();

        } else {
            // The login form is built on the first failure and shown again on later ones. Its
            // status gets clientId, which after a refused login holds the server's error text.
            if (loginForm == null) {
                loginForm = new LoginForm(this);
            } else {
                loginForm.show();
            }
            loginForm.setStatus(clientId);
        }
    }

    /**
     * @return scaled display width.
     */
    public final int getScaledWidth() {
        // Twice the main screen's size, so a 240-pixel-wide screen gives 480.
        return (mainScreen.getWidth() << 1);
    }

    /**
     * @return scaled display height.
     */
    public final int getScaledHeight() {
        return (mainScreen.getHeight() << 1);
    }

    /**
     * Method to return the display instance
     *
     * @return Display
     */
    public final Display getDisplay() {
        return display;
    }

    public final void refreshData() {
        // Needs a successful login first, because unitListScreen and mapManager are created only
        // in showStartup.
        unitListScreen.show();
        unitListScreen.display();
    }

    public final void showWaypoints(int lat, int lon, boolean fromOptions) {
        waypointList.show(fromOptions, mapManager, lat, lon);
    }

    public final void showFileBrowser(String action) {
        fileBrowser = new FileBrowser(this);
        // Sets the display directly rather than through setScreen, so currentScreen still names
        // the previous screen for startApp.
        display.setCurrent(fileBrowser);
        fileBrowser.startBrowse(action);

    }

    public final synchronized void startSync() {
        // Synchronized so two callers cannot both find no running sync and start two controllers.
        // A controller whose hasRoute is false is replaced.
        if (!isSyncRunning()) {
            syncTask = new ScreenController(optionsScreen);
            syncTask.show();
        }
    }

    public final boolean isSyncRunning() {
        return ((syncTask != null) && (syncTask.hasRoute()));
    }

    public final ScreenController getSync() {
        return syncTask;
    }

    public void pauseApp() {
        // Asks to be resumed at once instead of staying paused.
        resumeRequest();
    }

    public void destroyApp(boolean unconditional) {
        if (syncTask != null) {
            syncTask.showRoute();
        }
        System.gc();
        notifyDestroyed();
    }

    public final void showMainScreen() {
        setScreen(mainScreen);
    }

    public final void showAboutScreen() {
        System.gc();
        if (aboutScreen == null) {
            aboutScreen = new InfoCanvas(this);
        }
        aboutScreen.start();
        setScreen(aboutScreen);
    }

    public final void showOptionsScreen() {
        System.gc();
        optionsScreen.start();
        setScreen(optionsScreen);
    }

    public final void showMiscScreen() {
        System.gc();
        miscScreen.start();
        setScreen(miscScreen);
    }

    public final void showAlert(String title, String message) {
        Alert alert = new Alert(title, message, null, null);
        // Stays until the user dismisses it. Going through setScreen makes the alert the
        // currentScreen.
        alert.setTimeout(Alert.FOREVER);
        setScreen(alert);
    }

    public final void setScreen(Displayable screen) {
        currentScreen = screen;
        display.setCurrent(currentScreen);
    }
}
