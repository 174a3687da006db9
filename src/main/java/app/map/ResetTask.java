/*
 * Timer task that cancels the MapCanvas message timer, clears that field, blanks the message and
 * calls clearRedraw with false.
 */
package app.map;

import java.util.TimerTask;

final class ResetTask extends TimerTask {
    private MapCanvas owner;

    ResetTask(MapCanvas caller) {
        owner = caller;
    }
    
    public final void run() {
        MapCanvas.getMessageTimer(owner).cancel();
        MapCanvas.clearMessageTimer(owner, null);
        MapCanvas.setMessage(owner, "");
        MapCanvas.clearRedraw(owner, false);
    }
}
