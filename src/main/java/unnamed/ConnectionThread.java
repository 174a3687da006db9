/*
 * Runs on its own thread: it opens an HTTP connection to the URL and, on a 200 response, streams
 * the body into the parser, sets its finished flag and calls the listener's onStart. The
 * connection and stream are stored on the parser, so a timeout task holding that parser can close
 * them. A non-200 code or a failure goes to the parser's onError, except a SecurityException,
 * which is only logged. The finally block closes the stream, then the connection, then clears the
 * parser's worker.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Downloads the XML from a URL and hands it to the parser.
 */
final class ConnectionThread extends Thread {
	
	
	private final String url;
	
	/** The parser instance */
	private TellusReader parser;
	

	/**
	 * Constructor.
	 */
	ConnectionThread(TellusReader parser, String url) {
		
		this.parser = parser;
		this.url = url;
	}
	
	
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		
		try {
			parser.connection = (HttpConnection)Connector.open(this.url); 
			parser.connection.setRequestProperty("Connection", "close");
			
			if (parser.connection.getResponseCode() == HttpConnection.HTTP_OK) {
				
				parser.stream = parser.connection.openInputStream();
				
				parser.parse(parser.stream);
				// Set before onStart so a timeout firing later sees the download as finished and
				// leaves the connection alone.
				parser.finished = true;
				parser.listener.onStart();
				
			} else {
				parser.onError(new IOException("HTTP " + parser.connection.getResponseCode()));
			}
		} catch(SecurityException e) {
			// Logged only, so no onError call and no retry follows.
			Log.error(null, e);
		} catch(InterruptedIOException ioid) {
			System.out.println("XMLPositionParser::parseURL - InterruptedIOException");
			parser.onError(ioid);
		} catch(IOException ioe) {
			System.out.println("XMLPositionParser::parseURL - IOException");
			parser.onError(ioe);
		} catch(Exception e) {
			System.out.println("XMLPositionParser::parseURL - Exception");
			parser.onError(new IOException(e.toString()));
		}finally {
			Runtime.getRuntime().gc();

			if (parser.stream != null) {
				try {
					parser.stream.close();
					Runtime.getRuntime().gc();
				} catch (Exception e) {
					Log.error("XMLPositionParser::parseURL Failed to close is", e);
				}
			}

			if (parser.connection != null) {
				try {
					parser.connection.close();
					Runtime.getRuntime().gc();
				} catch (Exception e) {
					Log.error("XMLPositionParser::parseURL Failed to close hc", e);
				}
			}

			if (parser.worker != null) {
				parser.worker = null;
			}
		}
	}
}
