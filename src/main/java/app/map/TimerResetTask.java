package app.map;

import java.util.Timer;
import java.util.TimerTask;

final class TimerResetTask extends TimerTask {

    private MessageScreen owner = null;

    TimerResetTask(MessageScreen screen) {
        super();
        owner = screen;
    }
    public void run() {
        if (owner.getTimer() != null) {
            owner.getTimer().cancel();
            owner.setTimer((Timer) null);
        }
        owner.setText("");
    }

}
