/*
 * Draws one of two command menus over the scrolling canvas, chosen by menuState. "No" gives the
 * first list: a new ViewerCanvas, the settings list, or back to the main screen. "Yes" gives the
 * settings list: save or load through the file browser, or back to the first list. onStart
 * rebuilds the CommandMenu and the logo from menuState each time, and commandAction switches the
 * state and calls onStart again. onUpdate and the pointer handlers pass input to the menu while it
 * is visible, or reopen it when it is hidden.
 */
package app.map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Messages;
import unnamed.ScrollCanvas;

/**
 * This is the screen where all the menu items takes place.
 */
public final class MiscMenuCanvas extends ScrollCanvas implements CommandListener {

    private MobileMain owner;

    private CommandMenu menu;
    private String action;
    private Command openCommand;
    private Command yesCommand;
    private Command saveCommand;
    private Command loadCommand;
    private Command noCommand;
    private Command exitCommand;
    /**
     * Kept between visits. Leaving by the soft key from the settings list leaves it at "Yes", so
     * the settings list is what onStart builds next.
     */
    private String menuState;

    /**
     * Creates a new instance.
     */
    public MiscMenuCanvas(MobileMain display) {
        super();
        setTitle("MISC");
        owner = display;

        // With autoFlush off, onDraw calls flushGraphics itself after painting the menu.
        autoFlush = false;

        openCommand = new Command(Messages.getString(Messages.HELP), Command.OK, 0);
        yesCommand = new Command(Messages.getString(Messages.SETTINGS), Command.OK, 0);
        saveCommand = new Command(Messages.getString(Messages.SAVE_TO_FILE), Command.OK, 0);
        loadCommand = new Command(Messages.getString(Messages.LOAD_FROM_FILE), Command.ITEM, 0);
        exitCommand = new Command(Messages.getString(Messages.BACK), Command.ITEM, 0);
        noCommand = new Command(Messages.getString(Messages.BACK), Command.ITEM, 0);

        menuState = "No"; // menu state of the first menu

        this.text = "";
    }

    public final void onStart() {

        text = "";
        if (menuState.equals("No")) {
            // The menu spans the full width and the height less one font line, is anchored
            // bottom-centre, and starts with back selected.
            menu = new CommandMenu(this, graphics, new Command[]{openCommand,
                yesCommand, exitCommand}, getWidth(),
                    getHeight() - graphics.getFont().getHeight(),
                    Graphics.HCENTER + Graphics.BOTTOM);
            menu.selectCommand(exitCommand);
            try {
                logo = Image.createImage("/Misc.png");
            } catch (Throwable t) {
            }
        } else {
            menu = new CommandMenu(this, graphics, new Command[]{saveCommand,
                loadCommand, noCommand}, getWidth(),
                    getHeight() - graphics.getFont().getHeight(),
                    Graphics.HCENTER + Graphics.BOTTOM);
            menu.selectCommand(noCommand);
            try {
                logo = Image.createImage("/Settings.png");
            } catch (Throwable t) {
            }
        }

        menu.headerColor = 0xffffff;
        menu.itemColor = 0xffffff;
        menu.selectedColor = 0xcc0000;
        menu.selectedTextColor = 0xffffff;

        menu.show();
    }

    /**
     * Stops the game loop.
     */
    private void stopLoop() {
        text = "";
        super.stop();
    }

    /**
     * Actions when a command has been clicked by the user.
     */
    public final void commandAction(Command c, Displayable scr) {

        // Commands are compared by identity, so exitCommand and noCommand stay distinct even
        // though they share a label.
        if (c == openCommand) {
            ViewerCanvas screen = new ViewerCanvas(owner);
            screen.start();
            owner.setScreen(screen);
        }

        if (c == yesCommand) {
            menuState = "Yes";
            onStart();
        }

        if (c == saveCommand) {
            // action records which operation the file browser is opened for, "save" or "load".
            action = "save";
            owner.showFileBrowser(action);
        }

        if (c == loadCommand) {
            action = "load";
            owner.showFileBrowser(action);
        }

        if (c == noCommand) {
            menuState = "No";
            onStart();
        }

        if (c == exitCommand) {
            stopLoop();
            owner.showMainScreen();
        }
    }

    protected final void keyPressed(int key) {
        if (key == -11) { // right soft key
            stopLoop();
            owner.showMainScreen();
        }
    }

    protected final void onUpdate() {

        int key = getKeyStates();

        if (menu.isVisible()) {
            if (!keysChanged()) {
                return;
            }
            // The menu receives key states only on frames where keysChanged reports a change.
            menu.handleKey(key);
        } else {
            if (!keysChanged()) {
                return;
            }
            if ((key & FIRE_PRESSED) != 0) {
                menu.show();
            }
        }
        saveKeys();
    }

    protected final void pointerPressed(int x, int y) {
        if (menu.isVisible()) {
            menu.pointerPressed(x, y);
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (menu.isVisible()) {
            menu.pointerDragged(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        // A release while the menu is hidden brings it back, just as fire does in onUpdate.
        if (menu.isVisible()) {
            menu.pointerReleased(x, y);
        } else {
            menu.show();
        }
    }

    protected final void onDraw(Graphics g) {
        super.onDraw(g);
        if (menu.isVisible()) {
            menu.paint();
        }
        flushGraphics();
    }
}
