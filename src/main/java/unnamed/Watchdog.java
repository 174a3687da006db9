package unnamed;

final class Watchdog extends Thread {
    private boolean interrupted = false;

    private boolean cancelled = false;

    private Thread target;

    /**
     * The ms constructor argument is ignored; the timeout is always 3100 milliseconds.
     */
    private short timeout = 3100;

    Watchdog(Thread target, short ms) {
        this.target = target;
    }

    public final synchronized void wakeUp() {
        // Interrupting this thread ends the current wait, so either the timeout is skipped or the
        // next cycle starts.
        interrupt();
    }

    // Interrupts the target thread unless woken up or cancelled before the timeout
    public final synchronized void run() {
        while (!cancelled) {
            // Each cycle times out once, then parks in wait() until woken up again.
            interrupted = false;
            try {
                wait(timeout);
            } catch (InterruptedException e) {
                interrupted = true;
            }
            if (!interrupted) {
                target.interrupt();
            }
            try {
                if (!cancelled) {
                    wait();
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    public final synchronized void cancel(boolean result) {
        // Cancelling ends the current wait and the thread; the result argument is ignored.
        cancelled = true;
        interrupted = true;
        interrupt();
    }
}
