/*
 * TimerTask that cancels and clears the ViewerCanvas timer if one is set, then empties the canvas
 * message through ViewerCanvas's static accessors.
 */
package app.map;

import java.util.TimerTask;

final class TimerResetTask extends TimerTask {

    private ViewerCanvas owner = null;

    TimerResetTask(ViewerCanvas screen) {
        super();
        owner = screen;
    }
    public void run() {
        if (ViewerCanvas.getTimer(owner) != null) {
            ViewerCanvas.getTimer(owner).cancel();
            ViewerCanvas.clearTimer(owner, null);
        }
        ViewerCanvas.setMessage(owner, "");
    }

}
