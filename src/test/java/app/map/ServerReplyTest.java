/*
 * Each document is fed through LoginClient, and what its listener receives is collected as text,
 * so one string comparison checks the whole outcome of a parse. The login tests check that the
 * answer is reduced to status, client id and message in that order, and that a cut-short or
 * foreign document gives nothing at all. The message test depends on MessageManager, which is read
 * through static methods, so its state carries from one parse to the next. The last test drives
 * XmlReader directly: entities, skipped preamble, token text and the errors at the end of input.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import unnamed.LoadListener;
import unnamed.LoginClient;
import unnamed.ParseException;
import unnamed.XmlReader;

/** The rules for reading the login answer, its messages, and the XML reader beneath. */
public class ServerReplyTest {

    /** What LoginClient hands its listener for one document. */
    private static List<String> login(String xml) throws IOException {
        // Items and errors go into the same list in the order the listener is called, so an
        // unexpected error shows up in the compared string instead of passing silently.
        List<String> got = new ArrayList<>();
        LoginClient client = new LoginClient();
        client.setListener(new LoadListener() {
            public void onStart() {}
            public void onLoaded(String[] item) { got.add(Arrays.toString(item)); }
            public void onFinish() {}
            public void onError(IOException e) { got.add("error " + e); }
        });
        // The list is returned as soon as parse returns, so every assertion relies on the
        // callbacks having been made by then.
        client.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return got;
    }

    /**
     * The timeout turns a parse that never ends on a truncated document into a failed test instead
     * of a blocked run.
     */
    @Test(timeout = 10000)
    public void loginClientGivesStatusClientIdAndMessageInThatOrder() throws Exception {
        // The message comes first in the document but last in the item, and the login nested
        // inside other, whose status is NO, is not taken.
        assertEquals("[[OK, 1001, 0123456789abcdef0123456789abcdef]]", login("<?xml version=\"1.0\"?>\n<tellus>\n"
                + " <other><login><status>NO</status></login></other>\n"
                + " <login><message>0123456789abcdef0123456789abcdef</message><status>OK</status><client_id>1001</client_id></login>\n"
                + "</tellus>").toString());
        // a refusal: empty client_id and a missing element both give null
        assertEquals("[[FAILED, null, Wrong & refused]]", login(
                "<tellus><login><status>FAILED</status><client_id></client_id><message>Wrong &amp; refused</message></login></tellus>").toString());
        // With only a status present, both other fields come back null.
        assertEquals("[[OK, null, null]]", login("<tellus><login><status>OK</status></login></tellus>").toString());
        // a document cut short or not the server's ends the parse without a result
        assertEquals("[]", login("<tellus><login><status>OK</status><client_id>10").toString());
        // Neither an item nor an error reaches the listener here, since "[]" would also fail if
        // onError had been called.
        assertEquals("[]", login("<html><body>proxy error</body></html>").toString());
    }

    @Test
    public void markableMessagesAreKeptOncePerMessageIdOthersEveryTime() throws Exception {
        // The %d is the message_id, so formatting with the same number gives the same markable
        // message twice.
        String unitMessage = "<message><title>Rex is barking</title><text>14 times</text><unit_id>77</unit_id>"
                + "<message_id>%d</message_id><timestamp>1733993400</timestamp><message_type>bark</message_type></message>";
        // Two copies with id 5, one message with no unit or id, and one with no text.
        String feed = "<tellus><messages>" + String.format(unitMessage, 5) + String.format(unitMessage, 5)
                + "<message><title>Welcome</title><text>Hello</text></message>"
                + "<message><title>No text</title></message></messages></tellus>";
        login(feed);
        assertEquals(1, MessageManager.countActiveForUnit(77));
        assertEquals(1, MessageManager.countActive()); // the welcome; the one without text is dropped

        // A message without an id is added again on every parse, so the count rises from 1 to 2;
        // the one with id 5 stays at one.
        login(feed); // the map reloads the same answer
        assertEquals(1, MessageManager.countActiveForUnit(77));
        assertEquals(2, MessageManager.countActive());

        // Once marked, id 5 is not added again, while a new id, 6, is.
        MessageManager.firstActiveForUnit(77).setMarked(true); // as MessageReadThread does once the server took it
        login(feed);
        assertEquals(0, MessageManager.countActiveForUnit(77)); // a read message does not come back
        login("<tellus><messages>" + String.format(unitMessage, 6) + "</messages></tellus>");
        assertEquals(1, MessageManager.countActiveForUnit(77));
    }

    @Test
    public void xmlReaderDecodesEntitiesSkipsWhitespaceAndFailsAtTheEnd() throws Exception {
        // The quoted attribute holds a '>' that must not end the tag.
        XmlReader r = new XmlReader(new StringReader("<?xml version='1.0'?>\n<!-- reply -->\n<!DOCTYPE tellus>\n"
                + "<tellus a=\"1>2\">\n  <t> a &amp; b &lt;&#65;&#x42;&gt; &quot;&apos; &nbsp; & c </t><e/></tellus>"));
        // skipIgnored passes the declaration, the comment and the doctype, so the root element is
        // the first thing expect meets.
        r.skipIgnored();
        r.expect(64, null, "tellus");
        assertEquals(256, r.next().getType()); // whitespace only
        assertEquals("t", r.next().getName());
        // Named and numeric references decode, while &nbsp; and a bare & stay as written, and the
        // leading and trailing spaces are kept.
        assertEquals(" a & b <AB> \"' &nbsp; & c ", r.next().getText());
        StringBuilder rest = new StringBuilder();
        // The empty element e gives both an opening and a closing token, which is why four tokens
        // print as three tags plus the root's close.
        for (int i = 0; i < 4; i++) rest.append(r.next());
        assertEquals("</t><e></e></tellus>", rest.toString());
        try {
            r.next();
            fail("read past the end");
        } catch (ParseException expected) {
        }

        // A tag cut off by the end of input must fail with a message beginning "unexpected end",
        // not return a partial token.
        r = new XmlReader(new StringReader("<tellus><login"));
        assertEquals("tellus", r.next().getName());
        try {
            r.next();
            fail("a tag cut short");
        } catch (ParseException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("unexpected end"));
        }
    }
}
