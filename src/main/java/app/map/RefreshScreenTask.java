/*
 * Runnable that makes the given FileBrowser show its current directory again.
 */
package app.map;

final class RefreshScreenTask implements Runnable {
    private FileBrowser screen;

    RefreshScreenTask(FileBrowser scr) {
        screen = scr;
    }

    public void run() {
        screen.showCurrentDir();
    }
}
