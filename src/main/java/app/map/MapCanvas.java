/*
 * Shows a scrollable, zoomable map on a full-screen game canvas and sends keys, pointer gestures
 * and menu commands to it. setMapData must run first: it builds the sprite layers that initCanvas,
 * start and paintMap all read. initCanvas runs on showNotify and sizeChanged and builds the
 * overlay menus. start then spawns a thread whose run loop polls keys, gives them to the visible
 * overlay or scrolls the view, and repaints through paintMap every frameDelay ms. Commands chosen
 * in the menus reach commandAction, which changes settings, resets the track, or asks the
 * MapManager to reload, zoom or leave, while two Timers clear status messages and drive automatic
 * reloads.
 */
package app.map;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

import net.sourceforge.floggy.persistence.FloggyException;
import net.sourceforge.floggy.persistence.ObjectSet;
import net.sourceforge.floggy.persistence.PersistableManager;

import tvp.storage.Waypoint;

import unnamed.AppContext;
import unnamed.Log;
import unnamed.Messages;
import unnamed.MapLoader;
import unnamed.Settings;
import unnamed.UtmConverter;

/**
 * Runnable provides the paint loop, and this canvas is passed as the first argument to every menu
 * it builds, so chosen commands come back through commandAction; setStatus and setProgress serve
 * ProgressSink.
 */
public final class MapCanvas extends GameCanvas implements Runnable, CommandListener,
        ProgressSink
{
    /**
     * Loop flag for run(); stop() clears it, and the loop ends after its current pass.
     */
    private boolean running;
    /**
     * False makes paintMap redraw the caption and status strips on the next frame; paintMap sets
     * it true at the end of every frame.
     */
    private boolean painted = false;
    /**
     * While true, frames with a GPS fix recenter the view through centerView; any scroll key or a
     * drag of more than 3 pixels clears it.
     */
    private boolean centerOnUnit;
    
    /**
     * Milliseconds slept after each frame and each scroll step: 20 ms allows at most 50 frames a
     * second, and at 6 pixels per step a held key scrolls about 300 pixels a second.
     */
    private long frameDelay;
    private int width;
    private int height;
    /**
     * Top-left corner of the view window in map pixels; clampViewport pulls it back inside the map
     * after drags and scrolls.
     */
    private int viewX;
    private int viewY;
    /**
     * Set to zero in initCanvas; the message drawing in paintMap uses a local of the same name.
     */
    private int offset;
    private int fontHeight;
    private int keyStates;
    /**
     * Height of the small font, static and so shared by every instance; the two lines of this
     * height at the bottom are kept free of map for the position and distance texts.
     */
    static public int lineHeight;
    
    /**
     * Status text drawn over the map; the empty string means no message, and any other value
     * forces a full strip redraw on every frame.
     */
    private String message = "";
    private Timer messageTimer;
    
    /**
     * Non-null while an automatic reload is pending; paintMap schedules a new one only when this
     * is null.
     */
    private Timer refreshTimer;
    
    /**
     * Set to 1 by a press on the map. A drag beyond 3 pixels or a release over a menu sets it back
     * to 0, so only a still tap opens the main menu.
     */
    private int tapPending;
    
    /**
     * When true, paintMap advances the wave sprite one frame on every frame.
     */
    private boolean animating = false;
    
    private Sprite waveSprite;
    
    /**
     * Press point and the view origin at that moment; a drag places the view by its offset from
     * the press point, measured against this origin rather than step by step.
     */
    private int pressX;
    private int pressY;
    private int dragStartX;
    private int dragStartY;
    
    private MapManager controller;
    private PositionMap data;
    
    private Graphics graphics;
    
    private Thread thread;
    private PersistableManager db;
    
    private CommandMenu mainMenu;
    private StatusBar layerPanel;
    private CommandMenu2 exitMenu;
    
    private CommandMenu2 settingsMenu;
    private CommandMenu2 trackMenu;
    private CommandMenu2 alertMenu;
    
    private Command toggleCommand;
    private Command showCommand;
    private Command backCommand;
    private Command forwardCommand;
    private Command locateCommand;
    private Command reloadCommand;
    private Command centerCommand;
    private Command closeCommand;
    private Command quitCommand;
    private Command cancelCommand;
    
    private Command nextCommand;
    private Command dismissCommand;
    private Command enableCommand;
    private Command disableCommand;
    private Command onCommand;
    private Command offCommand;
    private Command hideCommand;
    private Command startCommand;
    private Command stopCommand;
    
    /**
     * Key state from the previous poll; overlays get keys only when the state changes, so a held
     * key acts once. start sets it to -1 so the first poll always counts as a change.
     */
    private int lastKeys = 0;
    
    private LayerManager layers;
    
    private CommandMenu2 unitMenu;
    /**
     * Message now shown in unitMenu; nextCommand calls startMarking on it before fetching the next
     * one.
     */
    private MessageItem unitMessage;
    
    /**
     * Only prepares state: GameCanvas(true) suppresses key events for game-action keys, so run()
     * reads those by polling. Any failure is logged, and fields not yet set stay null.
     */
    public MapCanvas(MapManager controller)
    {
        super(true);
        try
        {
            db = PersistableManager.getInstance();
            this.controller = controller;
            setFullScreenMode(true);
            
            // Labels do not follow the field names, for example backCommand shows the ZOOM_IN
            // text; commandAction matches each command by identity, so the label key only decides
            // what the user reads.
            toggleCommand = new Command(Messages.getString(Messages.CENTER_ACTION),
                Command.SCREEN, 0);
            showCommand = new Command(Messages.getString(Messages.RELOAD_POSITIONS),
                Command.SCREEN, 0);
            backCommand = new Command(Messages.getString(Messages.ZOOM_IN),
                Command.SCREEN, 0);
            forwardCommand = new Command(Messages.getString(Messages.ZOOM_OUT),
                Command.SCREEN, 0);
            locateCommand = new Command(Messages.getString(Messages.UNIT_STATUS),
                Command.SCREEN, 0);
            reloadCommand = new Command(Messages.getString(Messages.MY_WAYPOINTS),
                Command.SCREEN, 0);
            centerCommand = new Command(Messages.getString(Messages.EXIT_COMMAND),
                Command.SCREEN, 0);
            closeCommand = new Command(Messages.getString(Messages.SELECT_UNIT_TITLE),
                Command.SCREEN, 0);
            quitCommand = new Command(Messages.getString(Messages.EXIT_TITLE),
                Command.SCREEN, 0);
            cancelCommand = new Command(Messages.getString(Messages.CANCEL),
                Command.SCREEN, 0);
            
            // OK and CANCEL types, unlike the SCREEN commands above; only the unit-message menu
            // uses these two.
            nextCommand = new Command(Messages.getString(Messages.NEXT), Command.OK,
                0);
            dismissCommand = new Command(Messages.getString(Messages.CANCEL_ALT),
                Command.CANCEL, 0);
            enableCommand = new Command(Messages.getString(Messages.UNIT), Command.SCREEN,
                0);
            disableCommand = new Command(Messages.getString(Messages.OWN),
                Command.SCREEN, 0);
            onCommand = new Command(Messages.getString(Messages.UNIT), Command.SCREEN,
                0);
            offCommand = new Command(Messages.getString(Messages.OWN), Command.SCREEN,
                0);
            hideCommand = new Command(Messages.getString(Messages.CANCEL),
                Command.SCREEN, 0);
            startCommand = new Command(Messages.getString(Messages.YES),
                Command.SCREEN, 0);
            stopCommand = new Command(Messages.getString(Messages.NO),
                Command.SCREEN, 0);
            
            frameDelay = 20;
        }
        catch (Throwable ex)
        {
            Log.error("MapCanvas::MapCanvas()", ex);
        }
    }
    
    /**
     * Rebuilds every overlay from scratch on each showNotify and sizeChanged, so menu state such
     * as visibility resets each time. It reads data.getHost(), so setMapData must have run first.
     * Any failure is logged and leaves the later overlays unbuilt.
     */
    public final void initCanvas()
    {
        try
        {
            width = this.getWidth();
            height = this.getHeight();
            offset = 0;
            
            // Create offscreen buffer.
            graphics = getGraphics();
            graphics.setFont(Settings.FONT_SMALL);
            
            // Drawing goes into the GameCanvas buffer from getGraphics and reaches the screen only
            // on flushGraphics; fontHeight and lineHeight both come from this small font, so they
            // are equal.
            fontHeight = graphics.getFont().getHeight();
            lineHeight = graphics.getFont().getHeight();
            
            // Build main menu.
            mainMenu = new CommandMenu(this, graphics,
                new Command[]
                {
                    toggleCommand, showCommand, backCommand, forwardCommand,
                    locateCommand, reloadCommand, centerCommand, closeCommand
                },
                width, height, Graphics.HCENTER | Graphics.VCENTER);
            // Colors are 0xRRGGBB values for the main menu's fill, header, item text and
            // selection.
            mainMenu.fillColor = 0xdddddd;
            mainMenu.headerColor = 0xffffff;
            mainMenu.selectedTextColor = 0;
            mainMenu.itemColor = 0;
            mainMenu.selectedColor = 0xff6600;
            
            // Build layers display panel.
            layerPanel = new StatusBar(graphics, data.getHost(), width, height);
            
            exitMenu = new CommandMenu2(this, graphics,
                new Command[]
                {
                    cancelCommand, quitCommand
                },
                width, height, Graphics.HCENTER | Graphics.VCENTER);
            // The exit question ends with the MIDlet-Name application property.
            exitMenu.setTitle(Messages.getString(Messages.CONFIRM_EXIT) +
                AppContext.getAppProperty("MIDlet-Name"));
            
            unitMenu = new CommandMenu2(this, graphics,
                new Command[]
                {
                    nextCommand, dismissCommand
                },
                this.getWidth(), this.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
            
            settingsMenu = new CommandMenu2(this, graphics,
                new Command[]
                {
                    enableCommand, disableCommand
                },
                this.getWidth(), this.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
            settingsMenu.setTitle(Messages.getString(Messages.CENTER_QUESTION));
            
            trackMenu = new CommandMenu2(this, graphics,
                new Command[]
                {
                    onCommand, offCommand, hideCommand
                },
                this.getWidth(), this.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
            trackMenu.setTitle(
                Messages.getString(Messages.RESET_DISTANCE_QUESTION));
            
            alertMenu = new CommandMenu2(this, graphics,
                new Command[]
                {
                    startCommand, stopCommand
                },
                this.getWidth(), this.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
            alertMenu.setTitle(
                Messages.getString(Messages.AUTO_RELOAD_QUESTION));
            
            // Hide menu on startup.
            mainMenu.hide();
            layerPanel.hide();
            exitMenu.hide();
            
            settingsMenu.hide();
            trackMenu.hide();
            alertMenu.hide();
            
            // Runs after every overlay has been hidden, so unitMenu can open right away when the
            // host unit has active messages.
            updateUnitMenu();
            centerView();
            painted = false;
        }
        catch (Throwable ex)
        {
            Log.error("MapCanvas::init()", ex);
        }
    }
    
    /**
     * Reads data and waveSprite, so setMapData must come first. After stop() the thread field is
     * null, so the next start spawns a fresh thread; a call while the thread field is still set
     * only sets running.
     */
    public final void start()
    {
        // The wave sprite goes back to frame 0 either way; only a host reporting isBarkWarning
        // makes paintMap animate it.
        if (data.getHost().isBarkWarning())
        {
            waveSprite.setFrame(0);
            animating = true;
        }
        else
        {
            waveSprite.setFrame(0);
            animating = false;
        }
        
        // Counterpart of the saveTrack calls made just before the main menu opens.
        data.restoreTrack();
        
        lastKeys = -1;
        painted = false;
        running = true;
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }
    
    public final boolean isRunning()
    {
        return running;
    }
    
    /**
     * Keeps only one reset pending: a new message cancels the previous timer, so the countdown
     * starts over. setStatus passes 1 second and the zoom limits pass 5, scheduled as 5 * 1000 =
     * 5000 ms.
     */
    private void showMessageFor(int seconds, String msg)
    {
        // Show message.
        message = msg;
        
        // Cancel previous messageTimer.
        if (messageTimer != null)
        {
            messageTimer.cancel();
            messageTimer = null;
        }
        
        // Schedule a task to remove the message when finished.
        ResetTask mt = new ResetTask(this);
        messageTimer = new Timer();
        messageTimer.schedule(mt, seconds * 1000);
    }
    
    /**
     * Does not wait for the thread; run() finishes its current frame, paint included, before it
     * sees running false.
     */
    private void stop()
    {
        thread = null;
        running = false;
    }
    
    /**
     * Each pass reads the polled key bits and gives them to the first visible overlay in a fixed
     * order: unit, exit, settings, track, alert, layer panel, main menu. With no overlay, the bits
     * drive the map. Then the pass paints and sleeps frameDelay.
     */
    public final void run()
    {
        while (running)
        {
            keyStates = getKeyStates();
            if (unitMenu.isVisible())
            {
                if (keyStates != lastKeys)
                {
                    unitMenu.handleKeys(keyStates);
                    lastKeys = keyStates;
                }
            }
            else if (exitMenu.isVisible())
            {
                if (keyStates != lastKeys)
                {
                    exitMenu.handleKeys(keyStates);
                    lastKeys = keyStates;
                }
            }
            else if (settingsMenu.isVisible())
            {
                if (keyStates != lastKeys)
                {
                    settingsMenu.handleKeys(keyStates);
                    lastKeys = keyStates;
                }
            }
            else if (trackMenu.isVisible())
            {
                if (keyStates != lastKeys)
                {
                    trackMenu.handleKeys(keyStates);
                    lastKeys = keyStates;
                }
            }
            else if (alertMenu.isVisible())
            {
                if (keyStates != lastKeys)
                {
                    alertMenu.handleKeys(keyStates);
                    lastKeys = keyStates;
                }
            }
            else if (layerPanel.isVisible())
            {
                // Check for key presses.
                if (keyStates != lastKeys)
                {
                    // Only fire closes the layer panel; other keys are recorded and ignored.
                    if ((keyStates & FIRE_PRESSED) != 0)
                    {
                        layerPanel.hide();
                        painted = false;
                    }
                    lastKeys = keyStates;
                }
            }
            else if (mainMenu.isVisible())
            {
                if (keyStates != lastKeys)
                {
                    mainMenu.handleKey(keyStates);
                    lastKeys = keyStates;
                }
            }
            else
            {
                // Scrolling runs on every poll while keys are held, not only on changes. Each
                // inner loop repeats only while that one direction bit is the whole key state, so
                // a diagonal hold does not scroll. Each step moves 6 pixels and paints through
                // paintScrolling.
                if (keyStates != 0)
                {
                    painted = false;
                    
                    if ((keyStates & LEFT_PRESSED) > 0)
                    {
                        centerOnUnit = false;
                        while (getKeyStates() == LEFT_PRESSED)
                        {
                            viewX -= 6;
                            paintScrolling();
                        }
                    }
                    if ((keyStates & RIGHT_PRESSED) > 0)
                    {
                        centerOnUnit = false;
                        while (getKeyStates() == RIGHT_PRESSED)
                        {
                            viewX += 6;
                            paintScrolling();
                        }
                    }
                    if ((keyStates & UP_PRESSED) > 0)
                    {
                        centerOnUnit = false;
                        while (getKeyStates() == UP_PRESSED)
                        {
                            viewY -= 6;
                            paintScrolling();
                        }
                    }
                    if ((keyStates & DOWN_PRESSED) > 0)
                    {
                        centerOnUnit = false;
                        while (getKeyStates() == DOWN_PRESSED)
                        {
                            viewY += 6;
                            paintScrolling();
                        }
                    }
                }
                
                // These fire once per change. Fire saves the track before showing the main menu.
                // The game A, C and D checks use ==, so each acts only when that key is the only
                // one held.
                if (keyStates != lastKeys)
                {
                    if ((keyStates & FIRE_PRESSED) > 0)
                    {
                        data.saveTrack();
                        mainMenu.show();
                    }
                    
                    if (keyStates == GAME_D_PRESSED)
                    {
                        // Stops the loop before asking the controller to load the map with true.
                        stop();
                        controller.loadMap(true);
                    }
                    if (keyStates == GAME_A_PRESSED)
                    {
                        zoomIn();
                    }
                    if (keyStates == GAME_C_PRESSED)
                    {
                        zoomOut();
                    }
                    
                    lastKeys = keyStates;
                }
            }
            
            paintMap(graphics);
            
            try
            {
                Thread.sleep(frameDelay);
            }
            catch (InterruptedException ex)
            {
                Log.error("MapCanvas::run()", ex);
            }
        }
    }
    
    /**
     * LayerManager paints index 0 on top, and append adds at the bottom, so position sprites cover
     * the wave and both cover the map sprite appended last. resetIndex rewinds data before the
     * hasNextPosition loop, which appends one sprite per pass.
     */
    public final void buildLayers()
    {
        layers = null; // Clear old.
        
        layers = new LayerManager();
        
        data.resetIndex();
        while (data.hasNextPosition())
        {
            layers.append(data.getPositionSprite());
        }
        
        // Also add the wave.
        waveSprite = data.getWaveSprite();
        layers.append(waveSprite);
        
        layers.append(data.getMapSprite());
    }
    
    /**
     * Must run before initCanvas and start, which both read data and the layers built here.
     */
    public final void setMapData(PositionMap data)
    {
        this.data = data;
        buildLayers();
    }
    
    /**
     * Puts the map's center point at the middle of the screen: getCenterX 500 and width 240 give
     * viewX = 500 - 120 = 380. A NullPointerException, as when data is still null, leaves the view
     * unchanged.
     */
    private void centerView()
    {
        try
        {
            viewX = data.getCenterX() - width / 2;
            viewY = data.getCenterY() - height / 2;
        }
        catch (NullPointerException ignore)
        {
        }
    }
    
    /**
     * When data.zoomIn() returns true, the loop stops and the controller loads the map with false;
     * otherwise the limit message shows for 5 seconds and the map stays.
     */
    private void zoomIn()
    {
        if (data.zoomIn())
        {
            stop();
            controller.loadMap(false);
        }
        else
        {
            showMessageFor(5, Messages.getString(Messages.ZOOM_IN_LIMIT));
        }
    }
    
    /**
     * Same flow as zoomIn, using data.zoomOut() and the zoom-out limit message.
     */
    private void zoomOut()
    {
        if (data.zoomOut())
        {
            stop();
            controller.loadMap(false);
        }
        else
        {
            showMessageFor(5, Messages.getString(Messages.ZOOM_OUT_LIMIT));
        }
    }
    
    private boolean hasUnitMessage()
    {
        return MessageManager.hasActiveForUnit(data.getHost().getUnitId());
    }
    
    /**
     * Shows the host unit's first active message, with its sender as the title and its subject as
     * the subtitle; setPage gets the count of active messages. With none, the menu is left as it
     * is.
     */
    private void updateUnitMenu()
    {
        if (hasUnitMessage())
        {
            unitMessage = MessageManager.firstActiveForUnit(data.getHost().getUnitId());
            unitMenu.setTitle(unitMessage.getSender());
            unitMenu.setSubtitle(unitMessage.getSubject());
            unitMenu.setPage(MessageManager.countActiveForUnit(data.getHost().getUnitId()));
            unitMenu.show();
        }
    }
    
    /**
     * The delay is always 60000 ms, whatever the argument. Each call cancels the pending refresh,
     * then creates a new Timer in refreshTimer.
     */
    public final void scheduleRefresh(int seconds)
    {
        // Cancelling first keeps a single PollTask pending.
        cancelRefresh();
        PollTask mt = new PollTask(this);
        refreshTimer = new Timer();
        refreshTimer.schedule(mt, 60000);
    }
    
    /**
     * Clearing the field lets paintMap schedule a fresh refresh later.
     */
    private void cancelRefresh()
    {
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
    
    /**
     * Lighter paint used while a scroll key is held: clamp, draw only the map layers and flush,
     * skipping waypoints, strips and overlays. With height 320 and 16-pixel fonts, the window is
     * 320 - 48 = 272 pixels tall, drawn from y 16.
     */
    private void paintScrolling()
    {
        // Force viewport in bounds.
        clampViewport();
        
        layers.setViewWindow(viewX, viewY, width,
            height - (fontHeight + (lineHeight << 1)));
        layers.paint(graphics, 0, fontHeight);
        flushGraphics();
        
        try
        {
            Thread.sleep(frameDelay);
        }
        catch (InterruptedException ex)
        {
            Log.error("MapCanvas::run()", ex);
        }
    }
    
    /**
     * Gets the key codes that GameCanvas(true) does not suppress. Overlays are checked in the
     * order exit, settings, track, alert, layer panel, main menu; while one is open, every key is
     * consumed and only -11 does anything.
     */
    protected final void keyPressed(int keyCode)
    {
        // Handle command menu.
        if (exitMenu.isVisible())
        {
            // Key code -11 closes the open overlay, and the key press ends there.
            if (keyCode == -11)
            {
                exitMenu.hide();
                painted = false;
            }
            return;
        }
        
        if (settingsMenu.isVisible())
        {
            if (keyCode == -11)
            {
                settingsMenu.hide();
                painted = false;
            }
            return;
        }
        
        if (trackMenu.isVisible())
        {
            if (keyCode == -11)
            {
                trackMenu.hide();
                painted = false;
            }
            return;
        }
        
        if (alertMenu.isVisible())
        {
            if (keyCode == -11)
            {
                alertMenu.hide();
                painted = false;
            }
            return;
        }
        else if (layerPanel.isVisible())
        {
            if (keyCode == -11)
            {
                layerPanel.hide();
                painted = false;
            }
            return;
        }
        else if (mainMenu.isVisible())
        {
            if (keyCode == -11)
            {
                mainMenu.hide();
                painted = false;
            }
            return;
        }
        
        // Handle zoom and back keys.
        switch (keyCode)
        {
            case -37:
                zoomOut();
                break;
                
            case -36:
                zoomIn();
                return;
                
            case -11:
                controller.goBack();
                return;
        }
    }
    
    /**
     * A press over an open overlay goes only to that overlay; otherwise the press records where
     * the gesture starts, for pointerDragged and pointerReleased.
     */
    protected final void pointerPressed(int x, int y)
    {
        // Handle menu clicking.
        if (exitMenu.isVisible())
        {
            exitMenu.onPointerPressed(x, y);
            return;
        }
        if (settingsMenu.isVisible())
        {
            settingsMenu.onPointerPressed(x, y);
            return;
        }
        if (trackMenu.isVisible())
        {
            trackMenu.onPointerPressed(x, y);
            return;
        }
        if (alertMenu.isVisible())
        {
            alertMenu.onPointerPressed(x, y);
            return;
        }
        if (unitMenu.isVisible())
        {
            unitMenu.onPointerPressed(x, y);
            return;
        }
        if (mainMenu.isVisible())
        {
            mainMenu.pointerPressed(x, y);
            return;
        }
        
        // Store pointer pressed coords, so we can
        // check for dragging in pointerDragged()
        pressX = x;
        pressY = y;
        
        dragStartX = viewX;
        dragStartY = viewY;
        
        tapPending = 1;
    }
    
    /**
     * Acts only on devices that report pointer motion. On the map the view follows the finger from
     * the press point: pressing at x 100 and dragging to 60 gives viewX = dragStartX + 40, so the
     * map slides left under the finger.
     */
    protected final void pointerDragged(int x, int y)
    {
        if (hasPointerMotionEvents())
        {
            // Handle menu clicking.
            if (exitMenu.isVisible())
            {
                exitMenu.onPointerReleased(x, y);
            }
            else if (settingsMenu.isVisible())
            {
                settingsMenu.onPointerReleased(x, y);
            }
            else if (trackMenu.isVisible())
            {
                trackMenu.onPointerReleased(x, y);
            }
            else if (alertMenu.isVisible())
            {
                alertMenu.onPointerReleased(x, y);
            }
            else if (unitMenu.isVisible())
            {
                unitMenu.onPointerReleased(x, y);
            }
            else if (mainMenu.isVisible())
            {
                mainMenu.pointerDragged(x, y);
            }
            else
            {
                // On move, we move the viewport in the same direction as the
                // finger is dragged.
                viewX = dragStartX + pressX - x;
                viewY = dragStartY + pressY - y;
                paintScrolling();
            }
            
            // Cancel pointerReleased() if pointer is moved.
            if (pressX > x && pressX - x > 3)
            {
                centerOnUnit = false;
                tapPending = 0;
            }
            if (pressX < x && x - pressX > 3)
            {
                centerOnUnit = false;
                tapPending = 0;
            }
            if (pressY > y && pressY - y > 3)
            {
                centerOnUnit = false;
                tapPending = 0;
            }
            if (pressY < y && y - pressY > 3)
            {
                centerOnUnit = false;
                tapPending = 0;
            }
        }
    }
    
    /**
     * Any release closes the layer panel. Otherwise a visible overlay gets the click. With none, a
     * tap saves the track and opens the main menu, while a drag sets the final view position,
     * which paintMap clamps on the next frame.
     */
    protected final void pointerReleased(int x, int y)
    {
        if (layerPanel.isVisible())
        {
            tapPending = 0;
            layerPanel.hide();
            painted = false;
            return;
        }
        
        // Handle menu clicking.
        if (exitMenu.isVisible())
        {
            tapPending = 0;
            exitMenu.onPointerClicked(x, y);
            return;
        }
        if (settingsMenu.isVisible())
        {
            tapPending = 0;
            settingsMenu.onPointerClicked(x, y);
            return;
        }
        if (trackMenu.isVisible())
        {
            tapPending = 0;
            trackMenu.onPointerClicked(x, y);
            return;
        }
        if (alertMenu.isVisible())
        {
            tapPending = 0;
            alertMenu.onPointerClicked(x, y);
            return;
        }
        if (unitMenu.isVisible())
        {
            tapPending = 0;
            unitMenu.onPointerClicked(x, y);
            return;
        }
        if (mainMenu.isVisible())
        {
            tapPending = 0;
            mainMenu.pointerReleased(x, y);
            return;
        }
        
        if (tapPending != 0)
        {
            data.saveTrack();
            mainMenu.show();
        }
        else
        {
            // On move, we move the viewport in the same direction
            // as the finger is dragged.
            viewX = dragStartX + pressX - x;
            viewY = dragStartY + pressY - y;
        }
    }
    
    /**
     * Each branch matches one command by identity, and the Command objects are distinct, so at
     * most one branch fires. Every call ends by clearing painted, so the next frame redraws the
     * strips around whatever changed.
     */
    public final void commandAction(Command c, Displayable d)
    {
        if (c == toggleCommand)
        {
            mainMenu.hide();
            
            // Reads the okPressed and cancelPressed flags on mainMenu: ok opens the settings
            // question, cancel opens the track question, and neither recenters on the unit. The
            // flag read is cleared so the next choice starts fresh.
            if (mainMenu.okPressed)
            {
                mainMenu.okPressed = false;
                settingsMenu.show();
            }
            else if (mainMenu.cancelPressed)
            {
                mainMenu.cancelPressed = false;
                trackMenu.show();
            }
            else
            {
                centerOnUnit = true;
                centerView();
            }
        }
        // enableCommand stores false in setting record 5 and turns rotateMode off; disableCommand
        // stores true and turns it on. Both then recenter.
        if (c == enableCommand)
        {
            Settings.setRecordFlag(5, false);
            data.rotateMode = false;
            
            settingsMenu.hide();
            
            centerOnUnit = true;
            centerView();
        }
        if (c == disableCommand)
        {
            Settings.setRecordFlag(5, true);
            data.rotateMode = true;
            
            settingsMenu.hide();
            
            centerOnUnit = true;
            centerView();
        }
        // onCommand resets the distance total and offCommand resets the track; hideCommand only
        // closes the question.
        if (c == onCommand)
        {
            data.resetDistance();
            trackMenu.hide();
        }
        if (c == offCommand)
        {
            data.resetTrack();
            trackMenu.hide();
        }
        if (c == hideCommand)
        {
            trackMenu.hide();
        }
        if (c == showCommand)
        {
            mainMenu.hide();
            
            // An ok flag on mainMenu opens the automatic-reload question; otherwise the map is
            // reloaded now with true.
            if (mainMenu.okPressed)
            {
                mainMenu.okPressed = false;
                alertMenu.show();
            }
            else
            {
                controller.loadMap(true);
            }
        }
        if (c == startCommand)
        {
            // Record 6 is the flag paintMap checks before scheduling a refresh; the first refresh
            // is scheduled here and the map reloads at once.
            Settings.setRecordFlag(6, true);
            
            mainMenu.hide();
            alertMenu.hide();
            
            scheduleRefresh(60);
            controller.loadMap(true);
        }
        if (c == stopCommand)
        {
            Settings.setRecordFlag(6, false);
            
            mainMenu.hide();
            alertMenu.hide();
        }
        if (c == backCommand)
        {
            mainMenu.hide();
            zoomIn();
        }
        if (c == forwardCommand)
        {
            mainMenu.hide();
            zoomOut();
        }
        if (c == locateCommand)
        {
            mainMenu.hide();
            layerPanel.show();
        }
        if (c == reloadCommand)
        {
            // The loop stops before the waypoint screen is shown; start must run again on return.
            stop();
            mainMenu.hide();
            controller.showWaypoints();
        }
        if (c == centerCommand)
        {
            mainMenu.hide();
            exitMenu.show();
        }
        if (c == quitCommand)
        {
            stop();
            // Ends the whole MIDlet through the controller's app.
            controller.getApp().notifyDestroyed();
        }
        if (c == closeCommand)
        {
            // Stops the loop, then hands control back through controller.goBack.
            stop();
            mainMenu.hide();
            controller.goBack();
        }
        if (c == cancelCommand)
        {
            exitMenu.hide();
        }
        if (c == nextCommand)
        {
            // The shown message is marked first, so hasUnitMessage then tells whether another
            // remains to be shown.
            unitMessage.startMarking();
            
            if (hasUnitMessage())
            {
                updateUnitMenu();
            }
            else
            {
                unitMenu.hide();
            }
        }
        if (c == dismissCommand)
        {
            unitMenu.hide();
        }
        
        painted = false;
    }
    
    /**
     * initCanvas reads width and height again itself, so w and h are not used.
     */
    protected final void sizeChanged(int w, int h)
    {
        initCanvas();
    }
    
    protected final void showNotify()
    {
        initCanvas();
    }
    
    /**
     * Left and top are checked before right and bottom, so a map smaller than the view ends with a
     * negative origin. With width 240 and map width 1000, viewX 800 gives 800 + 1 + 240 = 1041 >
     * 1000, so viewX becomes 760 and the map's right edge meets the screen's.
     */
    private void clampViewport()
    {
        if (viewX < 0)
        {
            viewX = 0;
        }
        if (viewY < 0)
        {
            viewY = 0;
        }
        if (viewX + 1 + width > data.getMapWidth())
        {
            viewX = data.getMapWidth() - width;
        }
        // This bound subtracts the caption and the two text lines, as the view window does, so the
        // map's last line is the window's last.
        if (viewY + 1 + (height - (fontHeight + (lineHeight << 1))) >
            data.getMapHeight())
        {
            viewY = data.getMapHeight() -
                (height - (fontHeight + (lineHeight << 1)));
        }
    }
    
    /**
     * Paints one whole frame: map layers, waypoint markers, then, when needed, the caption and
     * status strips, then the clock, then any visible overlays, and one flushGraphics at the end.
     * Being synchronized, calls on this canvas run one at a time.
     */
    private synchronized void paintMap(Graphics g)
    {
        if (!mainMenu.isVisible())
        {
            /*
             * Restart the automatic reload when no load is running.
             */
            if ((controller.loader == null))
            {
                // Scheduled only when record 6 is set and no refresh is pending, so frames do not
                // keep restarting the 60-second wait.
                if ((refreshTimer == null) &&
                    Settings.getRecordFlag(6))
                {
                    scheduleRefresh(60);
                }
            }
            
            // Paint layer manager.
            layers.setViewWindow(viewX, viewY, width,
                height - (fontHeight + (lineHeight << 1)));
            layers.paint(g, 0, fontHeight);
            
            try
            {
                // Every frame reads all stored Waypoint objects through the Floggy manager, with
                // no filter or order; a FloggyException is printed and the frame goes on without
                // markers.
                ObjectSet waypoints = db.find(
                    tvp.storage.Waypoint.class, null, null);
                for (int i = 0; i < waypoints.size(); i++)
                {
                    Waypoint w = (Waypoint)waypoints.get(i);
                    String text = w.name;
                    int lat = w.latitude;
                    int lon = w.longitude;
                    // Map positions become screen positions by subtracting the view origin; y adds
                    // lineHeight, and markers are drawn upward from y, two lines tall.
                    int x = data.toScreenX(lon) - viewX;
                    int y = data.toScreenY(lat) - viewY + lineHeight;
                    
                    //Draw a round rect
                    if( y <= height - (lineHeight << 1) && y - (lineHeight << 1) >= fontHeight)
                    {
                        // The pin shows only when it fits between the top caption and the bottom
                        // two lines: with height 320, lineHeight 16 and fontHeight 16, y must lie
                        // between 48 and 288.
                        g.setColor(0xcc0033);
                        g.fillRoundRect(x, y - (lineHeight << 1), 3, lineHeight << 1, 30, 10);
                    }
                    
                    //Draw the waypoint name
                    if( y <= height - lineHeight && y - (lineHeight << 1) >= fontHeight)
                    {
                        // The label's lower limit is one line looser (y up to 304 in that
                        // example). Its box is the text width plus 3 pixels wide, starting just
                        // right of the 3-pixel pin.
                        g.setColor(0xffcc00);
                        g.fillRoundRect(x + 3, y - (lineHeight << 1), g.getFont().stringWidth(text) + 3, lineHeight, lineHeight, 2);
                        g.setColor(0x000000);
                        g.drawString(text, x + 5, y - (lineHeight << 1), Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
            catch (FloggyException ex)
            {
                System.out.println("Error! DBase struct has been changed");
                
            }
            
            // Check if we need to draw all (once) to erase sprite tails.
            if( !painted
                || animating
                || data.hasGpsFix()
                || message != "") // Clear lines to erase sprite tails.
            {
                // Draw caption and distance strips.
                g.setColor( 0xdddddd );
                // Top band one font high; the bottom band starts one line above the screen bottom
                // and is two lines tall, so part of it falls past the edge.
                g.fillRect(0, 0, this.getWidth(), g.getFont().getHeight() );
                g.fillRect(
                    0,
                    height - lineHeight,
                    this.getWidth(),
                    (g.getFont().getHeight() << 1) );
                
                // Draw caption outline text.
                g.setFont(Settings.FONT_SMALL);
                g.setColor( 0x000000 );
                
                g.setFont(Settings.FONT_SMALL_BOLD);
                // Host name in bold at the top left, then the font returns to small for the other
                // strip texts.
                drawOutlinedText( g, data.getHostName(), 1, 0,Graphics.LEFT | Graphics.TOP );
                
                g.setFont(Settings.FONT_SMALL);
                
                // Draw last track date and time text.
                drawUnitDateTime(g);
                
                // Draw zoom text.
                drawOutlinedText(
                    g,
                    "" + (float) data.getLonSpan() / 2 / 100 / 10 + " km",
                    this.getWidth() - 1,
                    height - 1,
                    Graphics.RIGHT | Graphics.BOTTOM);
                
                // Animate the wave sprite.
                if (animating)
                {
                    try
                    {
                        waveSprite.nextFrame();
                    }
                    catch (Exception ex)
                    {
                        System.out.println("wave: " + ex.toString());
                    }
                }
                
                // Draw message string.
                if (message != "")
                {
                    g.setFont(Settings.FONT_MEDIUM_BOLD);
                    g.setColor( 0x000000 );
                    
                    int offset = 10;
                    drawOutlinedText(
                        g,
                        message,
                        offset,
                        offset + g.getFont().getHeight(),
                        Graphics.LEFT | Graphics.TOP);
                }
                
                // Add the GPS sprites when there is a fix.
                if (data.hasGpsFix())
                {
                    // LayerManager.insert first removes a layer already present, so repeating this
                    // every frame keeps one copy of each GPS sprite, the second inserted sitting
                    // above the first; they appear from the next layers.paint on.
                    layers.insert(data.getGpsSprite(), 1);
                    layers.insert(data.getGpsOutOfBounds(), 1);
                }
                
                // Draw own position
                g.setFont(Settings.FONT_SMALL);
                g.setColor(0xdddddd);
                // Clears the own-position line, which sits two lines above the bottom, before its
                // text is drawn.
                g.fillRect(0, height - (lineHeight << 1), this.getWidth(),
                    g.getFont().getHeight());
                g.setColor(0x000000);
                // Distance and direction need the unit's newest position; a unit without
                // positions has none, and the line stays empty.
                if (data.hasListener() && data.getPosition(0) instanceof Sample)
                {
                    String text;
                    int lastColor = g.getColor();
                    int capPos = height - (lineHeight << 1);
                    
                    // Converts the GPS fix to UTM and takes the straight-line distance to the
                    // newest sample's X and Y: 300 east and 400 north give sqrt(90000 + 160000) =
                    // 500, shown as 500m.
                    UtmConverter utm = new UtmConverter(
                        data.getGpsLat(), data.getGpsLon());
                    Sample s = (Sample) data.getPosition(0);
                    double nsDist = utm.getNorthing() -
                        s.getY();
                    double ewDist = utm.getEasting() -
                        s.getX();
                    float dist = (float) Math.sqrt(ewDist * ewDist + nsDist * nsDist);
                    int _dist = (int) dist;
                    
                    // The km distance...
                    float distKm = dist / 1000;
                    
                    if (data.hasGpsFix())
                    {
                        if (centerOnUnit)
                        {
                            centerView();
                        }
                        
                        short unit = Messages.UNIT_SHORT;
                        if (!data.rotateMode)
                        {
                            unit = Messages.ME;
                        }
                        
                        // Up to 999 the whole number of meters is shown; from 1000 on, distKm
                        // (1500 gives 1.5) goes through MapLoader.round with 1. The compass
                        // direction from getCompassDirection(0) follows in both cases.
                        if (_dist <= 999)
                        {
                            text = Messages.getString(unit) + " " + _dist + "m " +
                                data.getCompassDirection(0);
                        }
                        else
                        {
                            text = Messages.getString(unit) + " " + MapLoader.round(distKm, 1) +
                                "km " + data.getCompassDirection(0);
                        }
                    }
                    else
                    {
                        // Without a fix the line shows the acquiring text, and the view is not
                        // recentered.
                        text = Messages.getString(Messages.ACQUIRING_POSITION);
                    }
                    
                    g.setColor(lastColor);
                    drawOutlinedText(g, text, 1, capPos, Graphics.LEFT | Graphics.TOP);
                }
                // The distance total is drawn on every full redraw, whether or not a listener or
                // sample exists.
                drawUnitDistance(g);
            }
            
            // Draw time string.
            g.setFont(Settings.FONT_SMALL);
            g.setColor(0x000000);
            {
                int lastColor = g.getColor();
                
                Date date = new Date();
                String text = StatusBar.formatTime(date.getTime());
                int space = 3;
                int tw = g.getFont().stringWidth(text) + space;
                g.setColor(0xdddddd);
                g.fillRect(width - tw, 0, tw, g.getFont().getHeight());
                g.setColor(lastColor);
                drawOutlinedText(g, text, width - 1, 0, Graphics.RIGHT | Graphics.TOP);
            }
        }
        else
        {
            // While the main menu is open, the automatic reload is cancelled and only the menu is
            // drawn over the buffer; the branch above schedules the reload again once the menu
            // closes.
            cancelRefresh();
            mainMenu.paint();
        }
        // Overlays paint after the map in this fixed order, so a later one covers an earlier one.
        if (layerPanel.isVisible())
        {
            layerPanel.paint();
        }
        if (exitMenu.isVisible())
        {
            exitMenu.paint();
        }
        if (settingsMenu.isVisible())
        {
            settingsMenu.paint();
        }
        if (trackMenu.isVisible())
        {
            trackMenu.paint();
        }
        if (alertMenu.isVisible())
        {
            alertMenu.paint();
        }
        if (unitMenu.isVisible())
        {
            unitMenu.paint();
        }
        
        // Clamped after drawing, so a view set by pointerReleased or a drag is corrected before
        // the next frame uses it.
        clampViewport();
        painted = true;
        this.flushGraphics();
    }
    
    /**
     * Draws the newest sample's time at the bottom left as year-month-day plus
     * StatusBar.formatTime. The sample stores seconds, so the value is multiplied by 1000 for
     * Date. Any exception, such as no Sample at index 0, is logged and the text is skipped.
     */
    private void drawUnitDateTime(Graphics g)
    {
        try
        {
            Sample s = (Sample) data.getPosition(0);
            Date date = new Date(s.getTime() * 1000L);
            
            // Build the date text by hand.
            StringBuffer strings = new StringBuffer();
            final long milisec = date.getTime();
            final Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(milisec));
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            month = month + 1; // Calendar counts months as: 0-11 instead of 1-12.
            // Each part below 10 gets a leading zero: month index 2 becomes 3 and prints as 03.
            strings.append(year < 10 ? "0" : "");
            strings.append(year);
            strings.append("-");
            strings.append(month < 10 ? "0" : "");
            strings.append(month);
            strings.append("-");
            strings.append(day < 10 ? "0" : "");
            strings.append(day);
            
            strings.append(" ");
            strings.append(StatusBar.formatTime(date.getTime()));
            drawOutlinedText(
                g, strings.toString(), 1, height - 1, Graphics.BOTTOM | Graphics.LEFT );
        }
        catch (Throwable ex)
        {
            Log.error("MapCanvas::drawUnitLastPositionDateTime()", ex);
        }
    }
    
    /**
     * With rotateMode off, the total comes from setting record 7 as an integer and stays 0 if that
     * value is missing or not a number. With it on, the total is data.totalDistance, prefixed by
     * the no-GPS text when no listener is attached.
     */
    private void drawUnitDistance(Graphics g)
    {
        float dist = 0;
        short unit = Messages.EMPTY;
        if (!data.rotateMode)
        {
            String savedDistance = Settings.getRecordValue(7);
            try
            {
                dist = Integer.parseInt(savedDistance);
            }
            catch (Exception ignore)
            {
            }
        }
        else
        {
            dist = data.totalDistance;
            if (!data.hasListener())
            {
                unit = Messages.NO_GPS_CONNECTED;
            }
        }
        
        String text;
        // Up to 999 prints whole meters; above that, dist / 1000 goes through MapLoader.round with
        // 1, so 2500 gives the value from round(2.5, 1) followed by km.
        if (dist <= 999)
        {
            text = Messages.getString(unit) +
                Messages.getString(Messages.TOTAL) + " " +
                (int) dist + "m ";
        }
        else
        {
            text = Messages.getString(unit) +
                Messages.getString(Messages.TOTAL) + " " +
                MapLoader.round(dist / 1000, 1) + "km ";
        }
        
        // Right-aligned at the screen edge on the own-position line, sharing it with the text
        // drawn from the left.
        drawOutlinedText(g, text, width, height - (lineHeight << 1), Graphics.RIGHT |
            Graphics.TOP);
    }
    
    /**
     * Draws the text four times, offset one pixel diagonally, in the complementary color, then
     * once on top in the current color, which stays set afterwards. Black text (0x000000) gets an
     * outline of 0xffffff - 0 = 0xffffff.
     */
    private static void drawOutlinedText(
        Graphics g, String text, int x, int y, int anchor)
    {
        int currentColor = g.getColor();
        g.setColor( 0xffffff - currentColor );
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.setColor(currentColor);
        g.drawString(text, x, y, anchor);
    }
    
    public final void setStatus(String msg)
    {
        // Messages from ProgressSink callers show for 1 second through showMessageFor.
        showMessageFor(1, msg);
    }
    
    public final void setProgress(int kbytes, int totalKbytes)
    {
        // Not used.
    }
    
    /**
     * Package-level access to private fields for the timer tasks, as in ViewerCanvas.
     */
    static Timer getMessageTimer(MapCanvas canvas)
    {
        return canvas.messageTimer;
    }
    
    /**
     * Clears the canvas's message timer field without cancelling that timer.
     */
    static void clearMessageTimer(MapCanvas canvas, Timer timer)
    {
        canvas.messageTimer = null;
    }
    
    static void setMessage(MapCanvas canvas, String text)
    {
        canvas.message = text;
    }
    
    /**
     * Sets painted to the given value; false makes the next frame redraw the strips.
     */
    static void clearRedraw(MapCanvas canvas, boolean painted)
    {
        canvas.painted = painted;
    }
    
    static void stopRefresh(MapCanvas canvas)
    {
        // Cancels any pending automatic reload and clears refreshTimer, so paintMap may schedule a
        // new one.
        canvas.cancelRefresh();
    }
    
    static Timer getRefreshTimer(MapCanvas canvas)
    {
        return canvas.refreshTimer;
    }
    
    static MapManager getController(MapCanvas canvas)
    {
        return canvas.controller;
    }
}
