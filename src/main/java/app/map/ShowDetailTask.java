/*
 * Runnable that passes the text captured at construction to the given FileBrowser's saveWaypoints.
 */
package app.map;

final class ShowDetailTask implements Runnable {
    private final String text;
    private FileBrowser screen;

    ShowDetailTask(FileBrowser scr, String msg) {
        screen = scr;
        text = msg;
    }

    public void run() {
        screen.saveWaypoints(text);
    }
}
