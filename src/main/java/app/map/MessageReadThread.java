/*
 * Reports a message as read in the background. It sends the phone id and the message's read id to
 * the server, then sets the message's marked flag to true only on HTTP 200.
 * MessageItem.startMarking sets marked before starting this thread, so an error reply or any
 * exception turns it back to false.
 */
package app.map;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.Settings;
import unnamed.Log;

final class MessageReadThread extends Thread {

    private MessageItem message;

    MessageReadThread(MessageItem item) {
        super();
        message = item;
    }

    public void run() {
        HttpConnection con = null;
        try {
            StringBuffer url = new StringBuffer("http://mobile.tracker.example/messages").append('?');
            url.append("client_id=").append(Settings.getPhoneId());
            url.append("&read_message_id=").append(message.getReadId());
            con = (HttpConnection) Connector.open(url.toString());
            if (con.getResponseCode() == HttpConnection.HTTP_OK) {
                message.setMarked(true);
            } else {
                message.setMarked(false);
            }
        } catch (SecurityException e) {
            message.setMarked(false);
            Log.error(null, e);
        } catch (Exception e) {
            message.setMarked(false);
            Log.error("Message::setRead", e);
        } finally {
            // Runs whether or not the request succeeded: it closes the connection, ignoring close
            // errors, and drops the message's worker reference.
            try {
                if (con != null) {
                    con.close();
                }
            } catch (IOException e) {
            }
            if (message.getWorker() != null) {
                message.setWorker(null);
            }
        }
    }
}
