/*
 * Shows a full-screen help view from its own drawing thread. A header and footer are drawn once
 * after each metrics reset, and a middle area is repainted every 20 ms with a key hint and the
 * current message in a large font. Key presses and game-key states set short-lived messages
 * through showMessage, whose timer task later resets them through the static accessors at the end.
 * Dragging the pointer moves offsetX and offsetY relative to the press point. quit hands control
 * back to MobileMain and stops the loop, and start may be called again to restart it.
 */
package app.map;

import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.Messages;
import unnamed.TextLines;

public final class ViewerCanvas extends GameCanvas implements Runnable {
    private MobileMain main;
    private Thread thread;
    private Graphics graphics;
    private boolean splashDrawn = false;
    private boolean running;

    private long frameDelay;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private int pageIndex;
    private int headerHeight;
    private int footerHeight;
    private String message = "";
    private Timer timer;
    
    private int pressX;
    private int pressY;
    private int baseOffsetX;
    private int baseOffsetY;

    public ViewerCanvas(MobileMain main) {
        super(true);

        try {
            this.main = main;

            setFullScreenMode(true);
            
            initMetrics();
            
            frameDelay = 20;
    	} catch(Throwable t) {
    	}
    }
    
    /**
     * Called at the start of run, on a size change and on showNotify. Clearing splashDrawn makes
     * the next frame redraw the header and footer for the new size. Any failure leaves the old
     * values.
     */
    private void initMetrics() {
    	splashDrawn = false;
    	
        try {
	        width = getWidth();
	        height = getHeight();
	        pageIndex = 0;
	        graphics = getGraphics();
	        graphics.setFont(Font.getFont(Font.FACE_SYSTEM , Font.STYLE_PLAIN, Font.SIZE_SMALL));
	        headerHeight = graphics.getFont().getHeight() + 1;
	        // + binds tighter than <<, so this is (font height + 1) * 2; a 14 px font gives 30.
	        footerHeight = graphics.getFont().getHeight() + 1<<1;
        } catch(Throwable t) {
    	}
    }

    public final void start() {
    	splashDrawn = false;
        running = true;
        // A thread is created on the first call and after quit. Later calls just set running again.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }
    
    /**
     * delay counts tenths of a second: 3 gives 300 ms and 1 gives 100 ms. Because run calls this
     * every frame while a direction key is held, the timer is replaced each time and the message
     * stays until about 100 ms after release.
     */
    private void showMessage(int delay, String msg) {
    	message = msg;
        
        TimerResetTask resetTask = new TimerResetTask(this);
        // The reset still pending from an earlier call ends with its Timer thread.
        Timer previous = timer;
        if (previous != null)
            previous.cancel();
        timer = new Timer();
        timer.schedule(resetTask, delay * 100);
    }

    /**
     * Clearing thread makes the identity check in the run loop fail, so the loop ends after its
     * current frame, and the next start creates a fresh thread.
     */
    private void quit() {
        main.showMiscScreen();
        running = false;
        thread = null;
    }
    
    protected final void keyPressed(int keyCode) {
        // -37 and -36 show zoom hints for 300 ms; -6, -7 and -11 leave the view.
        switch (keyCode) {
            case -37:
                showMessage(3, Messages.getString(Messages.ZOOM_OUT_KEY));
                break;
            case -36:
                showMessage(3, Messages.getString(Messages.ZOOM_IN_KEY));
                break;
            case -6:
            case -7:
            case -11:
	            quit();
	            break;
        }
    }

    /**
     * Stores the press point and the current offsets as the base for dragging. A press in the
     * bottom font-height row, where the exit bar is drawn, quits.
     */
    protected final void pointerPressed(int x, int y) {
        pressX = x;
        pressY = y;
        baseOffsetX = offsetX;
        baseOffsetY = offsetY;
        
        if (y >= height - getGraphics().getFont().getHeight()) {
            quit();
        }
    }
    
    /**
     * The offset moves opposite to the finger: pressing at x 100 and dragging to x 70 adds 30 to
     * offsetX.
     */
    protected final void pointerDragged(int x, int y) {
    	if (this.hasPointerMotionEvents()) {
	        offsetX = baseOffsetX + pressX - x;
	        offsetY = baseOffsetY + pressY - y;
	        repaint();
    	}
    }
    
    /**
     * Sets the final offset without the motion-events check.
     */
    protected final void pointerReleased(int x, int y) {
    	offsetX = baseOffsetX + pressX - x;
	    offsetY = baseOffsetY + pressY - y;
    }

    protected final void sizeChanged(int sizeWidth, int sizeHeight) {
        initMetrics();
    }
    
    protected final void showNotify() {
        initMetrics();
    }

    public final void run() {
    	try {
	        initMetrics();
	
	        // The identity check ends a loop whose thread was dropped by quit, even if start set
	        // running again before that loop woke.
	        while (running && thread == Thread.currentThread()) {
	            int keyStates = getKeyStates();
	            
	            if (keyStates != 0) {
	            	// Direction and fire bits are tested separately, so when several are pressed
	            	// the last matching message wins; for example, left plus up leaves the pan-up
	            	// text.
	            	if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
	                  showMessage(1, Messages.getString(Messages.PAN_LEFT));
	            	}
	                if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
	                	showMessage(1, Messages.getString(Messages.PAN_RIGHT));
	                }
	                if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
	                	showMessage(1, Messages.getString(Messages.PAN_UP));
	                }
	                if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
	                	showMessage(1, Messages.getString(Messages.PAN_DOWN));
	                }
	            	if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
	                  showMessage(1, Messages.getString(Messages.SHOW_MENU));
	            	}
	            	// The game A, C and D checks use equality, so each fires only when that key is
	            	// the only one pressed.
	            	if (keyStates == GameCanvas.GAME_D_PRESSED) {
	                  showMessage(1, Messages.getString(Messages.LOAD_RECENT_POSITIONS));
	            	}
	                if (keyStates == GameCanvas.GAME_A_PRESSED) {
	                    showMessage(1, Messages.getString(Messages.ZOOM_IN_KEY));
	                }
	                if (keyStates == GameCanvas.GAME_C_PRESSED) {
	                    showMessage(1, Messages.getString(Messages.ZOOM_OUT_KEY));
	                }
	            }
	
	            Graphics g = graphics;
	            int color;
	
	            // The header and footer are drawn once per metrics reset; only the area between
	            // them is cleared each frame.
	            if (!splashDrawn) {
	                g.setColor(0xdddddd);
	                g.fillRect(0, 0, getWidth(), getHeight());
	
	                g.setColor(0);
	                drawOutlinedText(g, Messages.getString(Messages.UNIT_NAME), 1, 0, Graphics.TOP | Graphics.LEFT);
	                drawOutlinedText(g, Messages.getString(Messages.LAST_POSITION), 1, height - g.getFont().getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
	                
	                // Exit key highlight
	                color = g.getColor();
	                g.setColor(0);
	                g.fillRect(0, height - g.getFont().getHeight(), width, g.getFont().getHeight() + 1);
	                g.setColor(0xdddddd);
	                drawOutlinedText(g, Messages.getString(Messages.EXIT_SHORT), width / 2,  height, Graphics.BOTTOM | Graphics.HCENTER);
	                g.setColor(color);
	                
	                drawOutlinedText(g, Messages.getString(Messages.SCREEN_WIDTH_KM), getWidth() - 1, height - g.getFont().getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
	                
	                color = g.getColor();
	                String ct = Messages.getString(Messages.CURRENT_TIME);
	                int ctl = g.getFont().stringWidth(ct) + 3;
	                g.setColor(0xdddddd);
	                g.fillRect(width - ctl, 0, ctl, g.getFont().getHeight());
	                g.setColor(color);
	                drawOutlinedText(g, ct, width - 1, 0, Graphics.TOP | Graphics.RIGHT);
	
	                splashDrawn = true;
	            }
	
	            g.setColor(0xffffff);
	            // Clearing only the middle band each frame erases the previous message without
	            // touching the header or footer.
	            g.fillRect(0, headerHeight, width, height - (headerHeight + footerHeight));
	
	            g.setColor(0);
	            
	            int lineY = headerHeight + 10;
	            TextLines tw = new TextLines(g.getFont(), Messages.getString(Messages.KEY_HINT), width - 20);
	            while (tw.hasMoreElements()) {
	                drawOutlinedText(g, tw.nextElement().toString(),
	                	width / 2, lineY, Graphics.TOP | Graphics.HCENTER);
	                lineY += g.getFont().getHeight();
	            }
	            
	            lineY = height / 2;
	            Font font = g.getFont();
	            
	            g.setFont(Font.getFont(Font.FACE_SYSTEM , Font.STYLE_PLAIN, Font.SIZE_LARGE));
	            tw = new TextLines(g.getFont(), message, width - 20);
	            while (tw.hasMoreElements()) {
	                drawOutlinedText(g, tw.nextElement().toString(),
	                	width / 2, lineY, Graphics.BASELINE | Graphics.HCENTER);
	                lineY += g.getFont().getHeight();
	            }
	            
	            g.setFont(font);
	
	            flushGraphics();
	
	            try {
	                Thread.sleep(frameDelay);
	            } catch (InterruptedException ignored) { }
	        }
    	} catch(Exception e) {
    	}
    }
    
    /**
     * Draws the text four times in the inverse colour, each offset one pixel diagonally, then once
     * in the current colour on top, so black text gets a white outline. The caller's colour is
     * restored.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
        int color = g.getColor();
        
        g.setColor(0xffffff - color);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);

        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
    
    /**
     * These static accessors give classes in the package access to the timer and message fields;
     * clearTimer always sets the field to null.
     */
    static Timer getTimer(ViewerCanvas canvas) {
    	return canvas.timer;
    }
    
    static void clearTimer(ViewerCanvas canvas, Timer timer) {
    	canvas.timer = null;
    }
    
    static void setMessage(ViewerCanvas canvas, String text) {
    	canvas.message = text;
    }
}
