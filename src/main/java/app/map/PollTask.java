/*
 * Timer task for MapCanvas: while the canvas is running, it stops the refresh, then reloads the
 * map through the controller if no refresh timer remains.
 */
package app.map;

import java.util.TimerTask;

final class PollTask extends TimerTask {
    private MapCanvas owner;
            
    PollTask(MapCanvas caller) {
        owner = caller;
    }
    
    public final void run() {
        if (owner.isRunning()) {
        	MapCanvas.stopRefresh(owner);
            if (MapCanvas.getRefreshTimer(owner) == null) {
            	MapCanvas.getController(owner).loadMap(true);
            }
        }
    }
}
