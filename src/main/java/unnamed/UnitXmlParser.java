package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.map.MessageManager;

/**
 * Parses the units from the XML feed and notifies the listener.
 */
public final class UnitXmlParser extends AsyncStreamReader  {



	/**
	 * Instantiate a new UnitXmlParser.
	 */
	public UnitXmlParser() {
	}



	/** 
	 * Parses the units XML feed.
	 * 
	 * @param is input stream to a units feed
	 */
	public final void parse(InputStream is) throws IOException {
            
		// Make a XML reader and skip the document start stuff
		// (token type 64 is a start tag, 16 an end tag)
		InputStreamReader in = new InputStreamReader(is);
		XmlReader xml = new XmlReader(in);
		xml.skipIgnored();
		// The feed must open with a tellus element and then a units element.
		xml.expect(64, null, "tellus");
		xml.skipIgnored();
		xml.expect(64, null, "units");
		
		boolean cont = true;

		while (cont) {
            ParseEvent tk = xml.next();
			
			if (tk.getType() == 64) {
				String name = tk.getName();
				if (name.equals("unit")) {
					// Fetch the unit item from stream
					String id = null;
					String label = null;

					// The loop scans to the matching end tag, keeping the text after the id and
					// name start tags.
					while (true) {
						if ((tk.getType() == 16) 
								&& (tk.getName().equals(name))) {
							break;
						}

						tk = xml.next();
						if ((tk.getType() == 64) 
								&& (tk.getName().equals("id"))) {
							tk = xml.next();
							id = tk.getText();
							continue;
						}

						if ((tk.getType() == 64) 
								&& (tk.getName().equals("name"))) {
							tk = xml.next();
							label = tk.getText();
						}
						
					}
						// Send unit to listener
						String[] units = {id, label};
						listener.onLoaded(units);
					
				} else if (name.equals("messages")) {
                    MessageManager.parseMessages(xml);
				} else {
					// Skip the contents of any other element
					while ((tk.getType() != 16) || !tk.getName().equals(name)) {
						tk = xml.next();
					}
				}
			}

			// Parsing stops only at the tellus end tag; a stream ending earlier leaves the loop to
			// the reader.
			if ((tk.getType() == 16) && (tk.getName().equals("tellus"))) { 
				cont = false;
			}
		}
	}



	/** 
	 * @param error The IOException to be sent to the listener
	 */
	protected final void onError(IOException error) {
		listener.onError(error);
	}
}
