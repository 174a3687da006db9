package app.map;

/**
 * Storage item that represent user messages.
 */
public final class MessageItem {
    
    /**
     * The first constructor builds a non-local item that cannot be marked (read id 0); the second
     * a local, markable item whose read id is reported by MessageReadThread.
     */
    private String subject;
    private int unitId;
    private int readId;
    private String sender;
    private String body;
    private boolean marked;
    private boolean local;
    private boolean markable;
    private Thread worker;

    /**
     * Creates a new instance.
     */
    public MessageItem(String from, String text, String realtext) {
        sender = from;
        subject = text;
        body = realtext;
        marked = false;
        local = false;
        markable = false;
    }

    /**
     * Creates a new instance.
     */
    public MessageItem(String from, String text, int unitId, int id, int icon, String realtext) {
        sender = from;
        subject = text;
        this.unitId = unitId;
        readId = id;
        body = realtext;
        marked = false;
        local = true;
        markable = true;
    }

    /**
     * @return read id or 0 for other messages.
     */
    public final int getReadId() {
        return readId;
    }

    /**
     * @return flag if message is readable.
     */
    public final boolean isMarkable() {
        return markable;
    }

    /**
     * @return sender.
     */
    public final String getSender() {
        return sender;
    }

    /**
     * @return text.
     */
    public final String getSubject() {
        return subject;
    }

    /**
     * @return text.
     */
    public final String getBody() {
        return body;
    }

    /**
     * Marks a message as read in a separate thread.
     */
    public final void startMarking() {
        // marked is set before the request runs, so isMarked reads true at once; MessageReadThread
        // clears it again if the request fails.
        if (markable) {
            worker = new MessageReadThread(this);
            marked = true;
            worker.start();
        } else {
            marked = true;
        }
    }

    /**
     * @return the marked status
     */
    public final boolean isMarked() {
        return marked;
    }

    /**
     * @return local flag
     */
    public final boolean isLocal() {
        return local;
    }

    /**
     * @return unit id
     */
    public final int getUnitId() {
        return unitId;
    }

    /**
     * Non-null only while a mark request runs; the thread clears it when done.
     */
    Thread getWorker() {
        return worker;
    }

    void setWorker(Thread thread) {
        worker = thread;
    }

    void setMarked(boolean marked) {
        this.marked = marked;
    }
}
