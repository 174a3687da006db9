/*
 * Runnable that passes the text captured at construction to the given FileBrowser's loadWaypoints
 * when run.
 */
package app.map;

final class ShowMessageTask implements Runnable {
    private final String text;
    private FileBrowser screen;

    ShowMessageTask(FileBrowser scr, String msg) {
        screen = scr;
        text = msg;
    }

    public void run() {
        screen.loadWaypoints(text);
    }
}
