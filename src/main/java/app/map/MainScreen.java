/*
 * Runs the start screen: a black canvas with an optional logo, a status line at the bottom and a
 * bottom-anchored command menu, plus three overlay panels for incoming messages, a version prompt
 * and download choices. Input and drawing share one priority order: the login panel first, then
 * the account menu, then the download menu, and the main menu only when none of these is visible.
 * Messages come from MessageManager, and showActiveMessage picks which overlay to open. The
 * overlay commands step through the remaining active messages before closing, and menu choices are
 * forwarded to MobileMain.
 */
package app.map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppContext;
import unnamed.Messages;
import unnamed.Settings;

public final class MainScreen extends GameLoopCanvas implements Runnable, CommandListener {
    private MobileMain main;
        
    private Command closeCommand = new Command(Messages.getString(Messages.SELECT_UNIT), Command.ITEM, 0);
    private Command optionsCommand = new Command(Messages.getString(Messages.GPS), Command.ITEM, 0);
    private Command helpCommand = new Command(Messages.getString(Messages.MISC), Command.ITEM, 0);
    private Command aboutCommand = new Command(Messages.getString(Messages.ABOUT), Command.ITEM, 0);
    private Command quitCommand = new Command(Messages.getString(Messages.EXIT_MENU), Command.EXIT, 0);
    
    private Command refreshCommand = new Command(Messages.getString(Messages.NEXT), Command.OK, 0);
    private Command cancelCommand = new Command(Messages.getString(Messages.CANCEL_ALT), Command.CANCEL, 0);
    
    private Command retryCommand = new Command(Messages.getString(Messages.DOWNLOAD), Command.ITEM, 0);
    private Command resetCommand = new Command(Messages.getString(Messages.REMIND_LATER), Command.ITEM, 0);
    private Command saveCommand = new Command(Messages.getString(Messages.DONT_REMIND), Command.ITEM, 0);

    private Command mapJadCommand = new Command(Messages.getString(Messages.CERTIFICATE), Command.ITEM, 0);
    private Command mapUsigJadCommand = new Command(Messages.getString(Messages.UNSIGNED), Command.ITEM, 0);
    private Command mapJarCommand = new Command(Messages.getString(Messages.JAR_FILE), Command.ITEM, 0);
    
	private Image logo;
	private String statusText;
	
	private CommandMenu mainMenu;
	private CommandMenu2 loginPanel;
	private MessageItem account;
	
    private boolean showFullMenu = false;
	
	private CommandMenu accountMenu;
	private CommandMenu downloadMenu;
    
    /**
     * graphics must be assigned before buildMenu and the overlay menus are created, because each
     * of them reads its font height from it.
     */
    public MainScreen(MobileMain main) {
        super(true);
        
        setFullScreenMode(true);
        setTitle("TVP Mobile Viewer");
        this.main = main;
        
        graphics = getGraphics();
        
        buildMenu();

        loginPanel = new CommandMenu2(this,
        	graphics,
        	new Command[] {
        		refreshCommand,
        		cancelCommand
        	},
        	getWidth(),
        	getHeight(),
        	Graphics.HCENTER | Graphics.VCENTER);
        
        // Both version menus are one font line shorter than the screen, like the main menu.
        accountMenu = new CommandMenu(this, 
        		graphics, new Command[] {
        		retryCommand,
        		resetCommand,
        		saveCommand
        	}, 
        	getWidth(), 
        	getHeight() - graphics.getFont().getHeight(), 
        	Graphics.HCENTER | Graphics.VCENTER);
        
        downloadMenu = new CommandMenu(this, 
        	graphics, new Command[] {
        		mapJadCommand,
        		mapUsigJadCommand,
        		mapJarCommand
        	}, 
        	getWidth(), 
        	getHeight() - graphics.getFont().getHeight(), 
        	Graphics.HCENTER | Graphics.VCENTER);
        
        // A missing or unreadable logo is ignored; logo stays null and onDraw skips it.
        try {
            logo = Image.createImage(AppContext.getAppProperty("MobileViewer-Logo"));
        } catch (Throwable t) {
        }
    }

    public final void setStatusText(String msg) {
        statusText = msg;
        repaint();
    }

    /**
     * When the first active message has no body, the login panel shows its sender, its subject and
     * the active count. With a body equal to stored record 13, no overlay opens; any other body
     * fills in and opens the version menu. In both body cases the login panel is hidden.
     */
    public final void showActiveMessage() {
    	if(MessageManager.hasActive()) {
    		account = MessageManager.firstActive();
    		if(account.getBody()!=null) {
    			// Record 13 holds the body saved by saveCommand, so a body that was already saved
    			// is not offered again.
    			if(Settings.getRecordValue(13).equals(account.getBody())) {
    				this.account = MessageManager.firstActive();
    			} else {
    				downloadMenu.setTitle(Messages.getString(Messages.DOWNLOAD_CHOICES));
    				downloadMenu.setSubtitle(Messages.getString(Messages.DOWNLOAD_HELP));
    				accountMenu.setTitle(Messages.getString(Messages.NEW_VERSION));
    				accountMenu.setSubtitle(Messages.getString(Messages.CONTACT_VERSION_PREFIX) + account.getBody() + Messages.getString(Messages.DOWNLOAD_VERSION_SUFFIX));
                    this.accountMenu.show();
    			}
    			loginPanel.hide();
    		} else {
    			this.loginPanel.setTitle(account.getSender());
    			this.loginPanel.setSubtitle(account.getSubject());
    			this.loginPanel.setPage(MessageManager.countActive());
    			this.loginPanel.show();
    		}
    	}
    }

    protected final void sizeChanged(int width, int height) {
        buildMenu();
        repaint();
    }
    
    /**
     * Runs each time the screen becomes visible, so a message that arrived while another screen
     * was shown is presented on return.
     */
    protected final void showNotify() {
        repaint();
        showActiveMessage();
    }
    
    /**
     * Rebuilding replaces mainMenu with a new five-command menu.
     */
    public final void enableFullMenu() {
    	showFullMenu = true;
    	buildMenu();
    }

    /**
     * The menu gets the screen width and the height minus one font line, anchored at the bottom,
     * which leaves the last line for statusText. It reads graphics, so that field must already be
     * set.
     */
    private void buildMenu() {
    	if(showFullMenu) {
	        mainMenu = new CommandMenu(this, graphics, new Command[] {
	            closeCommand,
	            optionsCommand,
	            helpCommand,
	            aboutCommand,
	            quitCommand
	        }, getWidth(), getHeight() - graphics.getFont().getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
    	} else {
	        mainMenu = new CommandMenu(this, graphics, new Command[] {
	            quitCommand
	        }, getWidth(), getHeight() - graphics.getFont().getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
    	}
    	
        // Black fill and border, white items and a red selected entry match the black background
        // that onDraw paints.
        mainMenu.fillColor = 0;
        mainMenu.borderColor = 0;
        mainMenu.selectedTextColor = 0xffffff;
        mainMenu.itemColor = 0xffffff;
        mainMenu.selectedColor = 0xcc0000;
    }

    /**
     * Commands are compared by identity, so each if matches at most one command and the checks can
     * stay independent.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.closeCommand) {
        	// Sync starts only when record flag 3 is set. Data is refreshed in both cases, and any
        	// failure in either call is dropped.
        	try {
        		if(Settings.getRecordFlag(3)) {
        			main.startSync();
        		}
        		main.refreshData();
        	} catch (Exception e) {
        		//ignore
        	}
        }
    	if (command == this.optionsCommand) {
            main.showOptionsScreen();
        }
        if (command == this.helpCommand) {
            main.showMiscScreen();
        }
        if (command == this.aboutCommand) {
            main.showAboutScreen();
        }
        if (command == this.quitCommand) {
            main.notifyDestroyed();
        }
        // account is set by showActiveMessage before the login panel is shown. startMarking is
        // called on it before hasActive is checked again, so the next active message, if there is
        // one, replaces the current one.
        if(command == this.refreshCommand) {
        	account.startMarking();
        	if (MessageManager.hasActive()) {
        		showActiveMessage();
        	} else {
        		this.loginPanel.hide();
        	}
        }

        if(command == this.cancelCommand) {
        	this.loginPanel.hide();
        }
        
        // Retry swaps the version menu for the download choices.
        if(command == this.retryCommand) {
            this.accountMenu.hide();
            this.downloadMenu.show();
        }
        
        if(command == this.resetCommand) {
        	account.startMarking();
        	this.accountMenu.hide();
        	if (MessageManager.hasActive()) {
        		showActiveMessage();
        	}
        }
        
        // Saving stores the body as record 13, so showActiveMessage will skip the version menu for
        // this body later.
        if(command == this.saveCommand) {
        	Settings.setRecordValue(13, account.getBody());
        	account.startMarking();
        	if (MessageManager.hasActive()) {
        		showActiveMessage();
        	} else {
        		this.accountMenu.hide();
        	}
        }
        
        if(command == this.mapJadCommand) {
        	main.openUrl("http://downloads.example/download/tvp-mobile-map.jad");
        }

        if(command == this.mapUsigJadCommand) {
        	main.openUrl("http://downloads.example/download/tvp-mobile-map-usig.jad");
        }

        if(command == this.mapJarCommand) {
        	main.openUrl("http://downloads.example/download/tvp-mobile-map.jar");
        }
        
    }
    
    /**
     * Key code -11 exits through notifyDestroyed from any state, even while an overlay is open.
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode == -11)  {
        	main.notifyDestroyed();
        }
    }
    
    /**
     * Polled from the game loop. Only the topmost visible overlay receives keys, and it gets them
     * only when keysChanged reports a change; saveKeys is called after each handling.
     */
    protected final void onUpdate() {
        int keyStates = getKeyStates();
	    if (loginPanel.isVisible()) {
	        if(this.keysChanged()) {
	        	loginPanel.handleKeys(keyStates);
	            this.saveKeys();
	        }
	        return;
	    }
        if (accountMenu.isVisible()) {
        	if(this.keysChanged()){
        		accountMenu.handleKey(keyStates);
        		this.saveKeys();
        	}
        	return;
        }
        if (downloadMenu.isVisible()) {
        	if(this.keysChanged()){
                downloadMenu.handleKey(keyStates);
                this.saveKeys();
        	}
        	return;
        }
        if(this.keysChanged()){
        	mainMenu.handleKey(keyStates);
            this.saveKeys();
        }
	}

    /**
     * Painted back to front: the background, the logo one font line from the top, the status text
     * on the bottom edge, the main menu, then the overlays in the reverse of the input order, so
     * the login panel ends up on top.
     */
    protected final void onDraw(Graphics g) {
        g.setColor(0);
        g.setFont(Settings.FONT_SMALL);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (logo != null)
            g.drawImage(logo, getWidth() / 2, g.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
        
        if (statusText != null) {
            g.setColor(0xffffff);
            g.drawString(statusText, getWidth() / 2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        }
        
        mainMenu.paint();

        if(accountMenu.isVisible()) accountMenu.paint();
        if (downloadMenu.isVisible()) downloadMenu.paint();
        if (loginPanel.isVisible()) loginPanel.paint();
        
        flushGraphics();
    } 

    /**
     * Pointer events follow the same priority as onUpdate: the first visible overlay consumes the
     * event, and nothing below it sees it.
     */
    protected final void pointerPressed(int x, int y) {
	    if (loginPanel.isVisible()) {
	        loginPanel.onPointerPressed(x, y);
	        return;
	    }
        if (accountMenu.isVisible()) {
        	accountMenu.pointerPressed(x, y);
        	return;
        }
        if (downloadMenu.isVisible()) {
        	downloadMenu.pointerPressed(x, y);
        	return;
        }
    	mainMenu.pointerPressed(x, y);
    }
    
    protected final void pointerDragged(int x, int y) {
	    if (loginPanel.isVisible()) {
	        loginPanel.onPointerReleased(x, y);
	        return;
	    }
        if (accountMenu.isVisible()) {
        	accountMenu.pointerDragged(x, y);
        	return;
        }
        if (downloadMenu.isVisible()) {
        	downloadMenu.pointerDragged(x, y);
        	return;
        }
    	mainMenu.pointerDragged(x, y);
    }
    
    protected final void pointerReleased(int x, int y) {
	    if (loginPanel.isVisible()) {
	        loginPanel.onPointerClicked(x, y);
	        return;
	    }
        if (accountMenu.isVisible()) {
        	accountMenu.pointerReleased(x, y);
        	return;
        }
        if (downloadMenu.isVisible()) {
        	downloadMenu.pointerReleased(x, y);
        	return;
        }
    	mainMenu.pointerReleased(x, y);
    }

    public final void onStart() {
    }
}
