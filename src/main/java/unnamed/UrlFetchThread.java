package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches one URL on its own thread and passes the response body to the owning parser.
 */
final class UrlFetchThread extends Thread {

  private AsyncStreamReader owner;
  private final String url;

  UrlFetchThread(AsyncStreamReader parser, String url) {
    owner = parser;
    this.url = url;
  }

  /**
   * One run of thread
   */
  public final void run() {

    // Input HTTP connection
    HttpConnection hc = null;

    try {

      // Open HTTP connection
      hc = (HttpConnection) Connector.open(url);

      // Setup connection
      hc.setRequestProperty("Connection", "close");

      // Any response other than 200 goes to the owner as an error.
      if (hc.getResponseCode() == HttpConnection.HTTP_OK) {

        // Open input stream
        owner.input = hc.openInputStream();

        // Process
        owner.parse(owner.input);

        // Notify listener
        owner.listener.onStart();
      } else {
        owner.onError(new IOException("HTTP " + hc.getResponseCode()));
      }
    }
    catch (SecurityException ex1) {
      AppContext.showSecurityError(ex1);
    }
    catch (IOException e) {
      AppContext.showError("XMLMessageParser::parseURL", e);
      // IO and other errors go to the owner's handleError; a security error is only shown.
      owner.onError(e);
    }
    catch (Exception ex2) {
      AppContext.showError("XMLMessageParser::parseURL", ex2);
      owner.onError(new IOException(ex2.toString()));
    }
    finally {
      // Cleanup
      Runtime.getRuntime().gc();
      // The owner's input field stays set after closing, so a later fetch on the same owner meets
      // a stream that is already closed.
      if (owner.input != null) {
        try {
          owner.input.close();
          Runtime.getRuntime().gc();
        }
        catch (Exception e) {
          AppContext.showError("XMLMessageParser::parseURL Failed to close is", e);
        }
      }
      if (hc != null)	{
        try {
          hc.close();
          Runtime.getRuntime().gc();
        }
        catch (Exception e) {
          AppContext.showError("XMLMessageParser::parseURL Failed to close hc", e);
        }
      }
      // Clears the owner's worker reference so another fetch can start.
      if (AsyncStreamReader.getWorker(owner) != null) {
        AsyncStreamReader.setWorker(owner, null);
      }
    }
  }
}
