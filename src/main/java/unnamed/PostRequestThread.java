/*
 * Sends one form-encoded POST on its own thread. On HTTP 200 it stores the response stream in the
 * owner, lets the owner parse it, then calls the owner's listener onStart; any other status goes
 * to the owner's onError. Exceptions only raise alerts: a security failure shows the alert whose
 * command exits, an I/O failure shows the no-internet message. The finally block closes the input
 * stream, the output stream and the connection, runs the garbage collector, and clears the owner's
 * worker.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class PostRequestThread extends Thread
{
	private LoginClient owner;
	private final String url;
	private final String req;

	PostRequestThread(LoginClient controller, String url, String req)
	{
		owner = controller;
		this.url = url;
		this.req = req;
	}

	/**
	 * One run of thread
	 */
	public final void run() {

		// Input HTTP connection
		HttpConnection hc = null;
		// Output stream
		DataOutputStream os = null;

		try
		{
			// Open HTTP connection
			hc = (HttpConnection)
			     Connector.open(url,Connector.READ_WRITE);

			hc.setRequestMethod(HttpConnection.POST);

			// Setup HTTP connection
			hc.setRequestProperty("Connection", "close");
			// Content-Length is the character count of req, so it matches the bytes written when
			// each character encodes to one byte.
			hc.setRequestProperty("Content-Length",
			                      String.valueOf(req.length()));
			hc.setRequestProperty("Content-Type",
			                      "application/x-www-form-urlencoded" );

			// Write request
			os = hc.openDataOutputStream();
			os.write(req.getBytes());

			// Any status other than 200 goes to the owner as an error.
			if (hc.getResponseCode() == HttpConnection.HTTP_OK) {

				// Open input stream
				owner.input = hc.openInputStream();

				owner.parse(owner.input);

				owner.listener.onStart();
			} else {
				owner.onError(new IOException("HTTP " + hc.getResponseCode()));
			}
		}
		catch (SecurityException ex1)
		{
			AppContext.showSecurityError(ex1);
		}
		catch (IOException e)
		{
			AppContext.showError(Messages.getString(Messages.NO_INTERNET), e);
			// Clearing os makes the finally block skip closing the output stream after an I/O
			// failure.
			os = null;
		}
		catch (Exception ex)
		{
			AppContext.showError("XMLLoginParser::parseLoginURL: Exception", ex);
		}

		finally
		{
			// Cleanup
			Runtime.getRuntime().gc();

			if (owner.input != null)
			{
				try
				{
					owner.input.close();
					Runtime.getRuntime().gc();
				}
				catch (Exception e)
				{
					AppContext.showError("XMLLoginParser::loginPostURL Failed to close is", e);
				}
			}

			if (os != null)
			{
				try
				{
					os.close();
					Runtime.getRuntime().gc();
				}
				catch (Exception e2)
				{
					AppContext.showError("XMLLoginParser::loginPostURL Failed to close os", e2);
				}
			}

			if (hc != null)
			{
				try
				{
					hc.close();
					Runtime.getRuntime().gc();
				}
				catch (Exception e)
				{
					AppContext.showError("XMLLoginParser::loginPostURL Failed to close hc", e);
				}
			}

			// Runs on every outcome, so the owner's worker reference is cleared once this request
			// ends.
			if (LoginClient.getWorker(owner) != null)
				LoginClient.clearWorker(owner, null);
		}
	}
}
