/*
 * Sends a client-id or login form to a URL on a PostRequestThread and parses the XML reply. Both
 * senders append the same device and client fields from buildConfigParams, and startRequest keeps
 * the thread in worker, which the static helpers read and clear. parse walks a tellus document:
 * the children of login become a status, client_id and message array for the inherited listener's
 * onLoaded, messages goes to MessageManager, and other elements are skipped. onError forwards an
 * I/O error to the listener.
 */
package unnamed;

import app.map.MessageManager;
import app.map.Sample;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class LoginClient extends AsyncStreamReader {
    InputStream input;

    private Thread worker;

    /**
     * The body starts with client_id=<phone id>; the phone id is appended without URL-encoding,
     * unlike every other value.
     */
    public final void sendClientId(String url) {
        startRequest(url, new StringBuffer("client_id=").append(Settings.getPhoneId()).toString() + "&"
                + buildConfigParams());
    }

    /**
     * The body starts UserID=<encoded id>&UserPW=<encoded pw>&Configuration=..., with each
     * credential URL-encoded.
     */
    public final void sendLogin(String url, String userId, String pw) {
        startRequest(url, new StringBuffer(
                new StringBuffer("UserID=").append(Sample.urlEncode(userId)).toString() + 
                "&UserPW=").append(Sample.urlEncode(pw)).toString() + "&"
                + buildConfigParams());
    }

    /**
     * Builds the shared fields in a fixed order: Configuration, Encoding, IMEI, JtwiVersion,
     * Locale, Platform, Profiles, SMSC, then ClientName and ClientVersion from the MIDlet-Name and
     * MIDlet-Version properties, then numColors and numAlphaLevels. Every value is URL-encoded,
     * and there is no leading or trailing ampersand.
     */
    private static String buildConfigParams() {
        return new StringBuffer(new StringBuffer(new StringBuffer(new StringBuffer(
                new StringBuffer(
                        new StringBuffer(
                                new StringBuffer(
                                        new StringBuffer(
                                                new StringBuffer(
                                                        new StringBuffer(
                                                                new StringBuffer(
                                                                        new StringBuffer(
                                                                                new StringBuffer(
                                                                                        "Configuration=")
                                                                                        .append(Sample.urlEncode(AppContext.getConfiguration()))
                                                                                        .toString() + 
                                                                                        "&Encoding=")
                                                                                .append(Sample.urlEncode(AppContext.getEncoding()))
                                                                                .toString() + 
                                                                                "&IMEI=")
                                                                        .append(Sample.urlEncode(AppContext.getImei())).toString() + 
                                                                        "&JtwiVersion=")
                                                                .append(Sample.urlEncode(AppContext.getJtwiVersion()))
                                                                .toString() + 
                                                                "&Locale=")
                                                        .append(Sample.urlEncode(AppContext.getLocale())).toString() + 
                                                        "&Platform=").append(
                                        Sample.urlEncode(AppContext.getPlatform())).toString())
                                                .append("&Profiles=")
                                                .append(Sample.urlEncode(AppContext.getProfiles()))
                                                .toString() + "&SMSC=").append(
                                Sample.urlEncode(AppContext.getSmscAddress())).toString() + 
                                "&ClientName=").append(
                        Sample.urlEncode(AppContext.getAppProperty("MIDlet-Name"))).toString() + 
                        "&ClientVersion=").append(
                Sample.urlEncode(AppContext.getAppProperty("MIDlet-Version"))).toString() + 
                "&numColors=").append(
                Sample.urlEncode(String.valueOf(AppContext.getNumColors())))
                .toString() + "&numAlphaLevels=").append(
        Sample.urlEncode(String.valueOf(AppContext.getNumAlphaLevels())))
                .toString()).toString();
    }

    /**
     * Replaces any earlier worker reference without stopping that thread; the full form body is
     * passed as the second argument.
     */
    private void startRequest(String url, String configParams) {
        this.worker = new PostRequestThread(this, url, configParams);
        this.worker.start();
    }

    public final void parse(InputStream reader) {
        try {
            InputStreamReader isr = new InputStreamReader(reader);
            XmlReader xmlParser = new XmlReader(isr);
            xmlParser.skipIgnored();
            xmlParser.expect(64, null, "tellus");
            boolean contentFound = false;
            String tagValue = null;
            // 64 marks a start tag, 16 an end tag
            while (!contentFound) {
                ParseEvent nextTag = xmlParser.next();
                if (nextTag.getType() == 64) {
                    tagValue = nextTag.getName();
                    if (tagValue.equals("login")) {
                        String status = null, client_id = null;
                        String message = null;
                        // Reads up to the matching login end tag. Each known child's text comes
                        // from the event after its start tag, and a child that never appears stays
                        // null in the array.
                        while (nextTag.getType() != 16 || !nextTag.getName().equals(tagValue)) {
                            nextTag = xmlParser.next();
                            if (nextTag.getType() == 64 && nextTag.getName().equals("status")) {
                                status = (nextTag = xmlParser.next()).getText();
                            } else if (nextTag.getType() == 64 && nextTag.getName().equals("client_id")) {
                                client_id = (nextTag = xmlParser.next()).getText();
                            } else if (nextTag.getType() == 64 && nextTag.getName().equals("message")) {
                                message = (nextTag = xmlParser.next()).getText();
                            }
                        }
                        String[] results = { status, client_id, message };                    
                        listener.onLoaded(results);                    
                    } else if (tagValue.equals("messages")) {
                    	// The parser itself is handed to MessageManager for the messages element.
                    	MessageManager.parseMessages(xmlParser);
                    } else {
                        // An element that is not recognized is skipped by reading up to the end
                        // tag with the same name.
                        while (nextTag.getType() != 16 || !nextTag.getName().equals(tagValue)) {
                            nextTag = xmlParser.next();
                        }
                    }
                }
                // Only the tellus end tag stops the loop; events that are not start tags are
                // otherwise passed over.
                if (nextTag.getType() == 16 && nextTag.getName().equals("tellus")) {
                    contentFound = true;
                }
            }
        } catch (Exception e) {
            // Any exception, malformed XML included, is only logged, so neither onLoaded nor
            // onError is called.
            Log.error("XMLLoginParser::parse", e);
        }
    }

    protected final void onError(IOException e) {
        listener.onError(e);
    }

    static Thread getWorker(LoginClient loginClient) {
        return loginClient.worker;
    }

    /**
     * Clears the worker whatever thread is passed in.
     */
    static void clearWorker(LoginClient loginClient, Thread t) {
        loginClient.worker = null;
    }
}
