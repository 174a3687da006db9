/*
 * Parses message elements from an XML event stream into one static list shared by all callers,
 * then answers queries over it. parseMessages builds a MessageItem for each message that has both
 * a title and a text, and passes it to addMessage, which drops a markable message whose read id is
 * already stored. The query methods filter the list: unmarked non-local messages count as active
 * overall, and unmarked local ones count per unit. Nothing in this class removes entries, so
 * messages build up across parse calls.
 */
package app.map;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import unnamed.ParseEvent;
import unnamed.XmlReader;

public final class MessageManager {

	// Event types reported by the XML reader
	private static final int START_TAG = 64;
	private static final int END_TAG = 16;

	private static Vector messages = new Vector();

	/**
	 * Linear scan over all stored messages, so each addition costs time in proportion to the list
	 * size.
	 */
	private static void addMessage(MessageItem message) {
		// A markable message is stored only once per read id
		if (message.isMarkable()) {
			int markId = message.getReadId();
			boolean exists = false;
			for (Enumeration e = MessageManager.messages.elements(); e
					.hasMoreElements()
					&& !exists;) {
				MessageItem m = (MessageItem) e.nextElement();
				if (m.isMarkable() && m.getReadId() == markId)
					exists = true;
			}
			if (exists)
				return;
		}
		MessageManager.messages.addElement(message);
	}

	private static MessageItem[] getActive() {
		Enumeration e = MessageManager.messages.elements();
		Vector v = new Vector();
		MessageItem tmp;
		while (e.hasMoreElements()) {
			tmp = (MessageItem) e.nextElement();
			if (!tmp.isMarked() && !tmp.isLocal()) {
				v.addElement(tmp);
			}
		}
		MessageItem[] result = new MessageItem[v.size()];
		v.copyInto(result);
		return result;
	}

	public static boolean hasActive() {
		return MessageManager.getActive().length > 0;
	}

	public static boolean hasActiveForUnit(int unitId) {
		return MessageManager.getActiveForUnit(unitId).length > 0;
	}

	public static int countActive() {
		return MessageManager.getActive().length;
	}

	public static int countActiveForUnit(int unitId) {
		return MessageManager.getActiveForUnit(unitId).length;
	}

	/**
	 * Call hasActive first; with no active messages, index 0 of the empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static MessageItem firstActive() {
		return MessageManager.getActive()[0];
	}

	/**
	 * Same precondition as firstActive, checked with hasActiveForUnit.
	 */
	public static MessageItem firstActiveForUnit(int unitId) {
		return MessageManager.getActiveForUnit(unitId)[0];
	}

	/**
	 * Matches the unit id against the message's unit id, and only for local, unmarked messages.
	 */
	private static MessageItem[] getActiveForUnit(int unitId) {
		Enumeration e = MessageManager.messages.elements();
		Vector v = new Vector();
		MessageItem tmp;
		while (e.hasMoreElements()) {
			tmp = (MessageItem) e.nextElement();
			if (!tmp.isMarked() && tmp.isLocal()
					&& tmp.getUnitId() == unitId) {
				v.addElement(tmp);
			}
		}
		MessageItem[] result = new MessageItem[v.size()];
		v.copyInto(result);
		return result;
	}

	public static void parseMessages(XmlReader p) throws IOException {
		try {
			String tag;
			boolean run = true;
			ParseEvent event;
			// Runs until the closing messages tag is seen; start tags for any other element are
			// consumed up to their end tag.
			while (run) {
				event = p.next();
				if (event.getType() == START_TAG) {
					tag = event.getName();
					if (tag.equals("message")) {
						String xmlTitle = null, xmlText = null, xmlUnitId = null, xmlNewVersion = null, xmlMessageId = null, xmlTimestamp = null, xmlMessageType = null;
						// Reads the children of one message until its own end tag; each known
						// child takes its text from the very next event, which is assigned back to
						// event so the loop condition sees it.
						while (event.getType() != END_TAG || !event.getName().equals(tag)) {
							event = p.next();
							if ((event.getType() == START_TAG) && event.getName().equals("title"))
								xmlTitle = (event = p.next()).getText();
							else if (event.getType() == START_TAG && event.getName().equals("text"))
								xmlText = (event = p.next()).getText();
							else if (event.getType() == START_TAG && event.getName().equals("unit_id"))
								xmlUnitId = (event = p.next()).getText();
							else if (event.getType() == START_TAG && event.getName().equals("message_id"))
								xmlMessageId = (event = p.next()).getText();
							else if (event.getType() == START_TAG && event.getName().equals("timestamp"))
								xmlTimestamp = (event = p.next()).getText();
							else if (event.getType() == START_TAG
									&& event.getName().equals("message_type"))
								xmlMessageType = (event = p.next()).getText();
							else if (event.getType() == START_TAG
									&& event.getName().equals("newVersion"))
								xmlNewVersion = (event = p.next()).getText();
						}
						System.out
								.println(new StringBuffer().append("Message: ").append(
										xmlTitle).toString());
						System.out.println(new StringBuffer().append("\t").append(
								xmlText).toString());
						if (xmlTitle != null && xmlText != null) {
							MessageItem template;
							// A unit id selects the unit form, which also parses the message id
							// and timestamp as integers; a missing or non-numeric value makes
							// Integer.parseInt throw NumberFormatException, which leaves this
							// method.
							if (xmlUnitId != null)
								template = new MessageItem(xmlTitle, xmlText,
										Integer.parseInt(xmlUnitId), Integer
												.parseInt(xmlMessageId),
										Integer.parseInt(xmlTimestamp),
										xmlMessageType);
							else
								template = new MessageItem(xmlTitle, xmlText,
										xmlNewVersion);

							MessageManager.addMessage(template);
						}
					} else {
						// Skip any other element up to its end tag
						while (event.getType() != END_TAG || !event.getName().equals(tag))
							event = p.next();
					}
				}
				// Checked after every event, including the end tag on which an inner loop stopped.
				if ((event.getType() == END_TAG) && event.getName().equals("messages"))
					run = false;
			}
		} catch (NullPointerException e) {
			// A NullPointerException stops parsing; messages added before it stay stored.
			System.err.println(new StringBuffer().append(
					"MessageManager::parseXMLMessage: Exception: ").append(
					e.toString()).toString());
		}
	}
}
