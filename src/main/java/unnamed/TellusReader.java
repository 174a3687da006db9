/*
 * Fetches an XML document from a URL and turns it into flat String arrays for the listener. start
 * arms a 10-second timeout task on a Timer and starts a ConnectionThread for the URL, passing this
 * reader to both. It overrides the base start, so the base thread field stays unset and worker
 * holds the thread instead. parse walks the tellus root: each unit, map and position element
 * becomes one array for listener.onLoaded, whose first entry names the kind. messages are handed
 * to MessageManager, and other elements are skipped. A ParseException ends parsing with
 * listener.onFinish, while other IOExceptions propagate to the caller.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;

import javax.microedition.io.HttpConnection;

public final class TellusReader extends AsyncStreamReader {

    //--- Private Data Members ----------------------------------------------------------------

    /** Current web connection if any */
     HttpConnection connection = null;

    /** Current thread if any */
    Thread worker;

    /** Websession timeout timer if any */
    Timer timer;

     /** Flag to signal that data retrieval from webserver is finished  */
    boolean finished = false;
     /** Stream associated with the web connection if any */
     InputStream stream;

    //--- Public Methods ----------------------------------------------------------------------

    public final void start(String url) {

        // do not try to parse anything if no valid url is given
        if (url == null || url.length() == 0) throw new IllegalArgumentException("Invalid URL");
        
        // The URL is echoed to standard output before fetching.
        System.out.println(url);
        
        // start a timer to cancel this read
          timer = new Timer();
          // The task gets this reader so it can act on the fields of the running fetch.
          ConnectionTimeoutTask timerTask = new ConnectionTimeoutTask(this);

      // start a new reader thread
          worker = new ConnectionThread(this, url);
        
        // The timeout task fires 10000 ms after this call. Because it is scheduled before the
        // worker starts, the delay covers the whole fetch.
        timer.schedule(timerTask, 10000);
          worker.start();
        
    }

      /**
     * Loads the information for this object from a given InputStream.
     * The stream is parsed sequentially; a ParseException ends parsing
     * and is reported to the listener as finished.
     * 
     * @param in
     *            the InputStream that provides the data.
     * @throws IOException
     *             if anything goes wrong.
     */
     public final void parse(InputStream in) throws IOException 
    {
        
        String elementName;
        String subelementName;
        String[] elements;
             // These hold the current record's values. Each record kind resets its own set before
             // reading, so a missing child yields null instead of the previous record's value.
             // coordinatex and coordinatey are shared by unit and position records.
             String id = null;
             String name = null;
             String coordinatex = null;
             String coordinatey = null;
             String battery = null;
             String barks = null;
             String barkwarn = null;
             String balance = null;
             String sharecode1 = null;
             String sharecode2 = null;
             String timestamp = null;
             String url = null;
             String maxx = null;
             String maxy = null;
             String minx = null;
             String miny = null;
        // Stays true until the closing tellus end tag is read at top level.
        boolean go = true;

        try 
        {
            // parse all components sequentially; event type 64 is a start tag, 16 an end tag
            InputStreamReader reader = new InputStreamReader(in);
            
            // The event stream reads from the raw stream through InputStreamReader with the
            // platform default charset.
            XmlReader events = new XmlReader(reader);
            
            // Leading ignorable events are skipped so that expect sees the root element first.
            events.skipIgnored();

            // If the first remaining event is not a start tag named tellus, expect throws a
            // ParseException. The catch below then calls onFinish without any record having been
            // loaded.
            events.expect(64, null, "tellus");

            
            while (go) {
                // Each top-level iteration reads one event, and only start tags are dispatched.
                // Text and end tags fall through to the tellus check.
                ParseEvent event = events.next();
                if (event.getType() == 64) {

                    elementName = event.getName();
                    

                    if (elementName.equals("unit"))
                    {
                        id = null;
                        name = null;
                        coordinatex = null;
                        coordinatey = null;
                        barks = null;
                        barkwarn = null;
                        battery = null;
                        balance = null;
                        sharecode1 = null;
                        sharecode2 = null;
                        
                        // The loop reads events until the first end tag named unit. A recognised
                        // child consumes one more event as its text. For example, <id>42</id>
                        // stores "42" from the text event, and the following </id> is read and
                        // ignored on the next pass. Unrecognised children are read through event
                        // by event.
                        while (! (event.getType() == 16 &&
                                elementName.equals(event.getName()))) {

                               event = events.next();
                               
                               if(event.getType() == 64 && event.getName().equals("id")) {
                                  event=events.next();
                                  id = event.getText();
                                  
                                  
                               }
                               else if(event.getType() == 64 && event.getName().equals("name")) {
                                  event=events.next();
                                  name = event.getText();
                                  
                               }
                               else if(event.getType() == 64 && event.getName().equals("coordinatex")) {
                                  event=events.next();
                                  coordinatex = event.getText();
                                  
                               }
                               else if(event.getType() == 64 && event.getName().equals("coordinatey")) {
                                  event=events.next();
                                  coordinatey = event.getText();
                                  
                               }
                               else if(event.getType() == 64 && event.getName().equals("barks")) {
                                  event=events.next();
                                  barks = event.getText();
                               }
                               else if(event.getType() == 64 && event.getName().equals("bark_warn")) {
                                  event=events.next();
                                  barkwarn = event.getText();
                                  
                               }
                               else if(event.getType() == 64 && event.getName().equals("battery")) {
                                  event=events.next();
                                  battery = event.getText();
                                  
                               }
                               else if(event.getType() == 64 && event.getName().equals("balance")) {
                                  event=events.next();
                                  balance = event.getText();
                                  
                               }
                               else if(event.getType() == 64 && event.getName().equals("sharecode1")) {
                                  event=events.next();
                                  sharecode1 = event.getText();
                                  
                               }
                               else if(event.getType() == 64 && event.getName().equals("sharecode2")) {
                                  event=events.next();
                                  sharecode2 = event.getText();
                               }

                        }

                        // The layout is fixed at 11 entries: 0 "unit", 1 id, 2 name, 3
                        // coordinatex, 4 coordinatey, 5 barks, 6 barkwarn, 7 battery, 8 balance, 9
                        // sharecode1, 10 sharecode2. Listeners read values by position, so
                        // reordering this array breaks them.
                        elements = new String[]{ "unit", id,
                              name, coordinatex, coordinatey, barks, barkwarn, battery, 
                              balance, sharecode1, sharecode2 };
                        // onLoaded is called on the parsing thread, once for each unit element,
                        // before parsing continues.
                        listener.onLoaded(elements);
                    }
                    else if (elementName.equals("map"))
                    {
                        // A map record resets its five values. It reads url and the bounds until
                        // the map end tag, using the same one-text-event rule as units.
                        url = null;
                        maxx = null;
                        maxy = null;
                        minx = null;
                        miny = null;
                        
                        while (! (event.getType() == 16 &&
                                elementName.equals(event.getName()))) {

                               event = events.next();

                               if(event.getType() == 64 && event.getName().equals("url")) {
                                  event=events.next();
                                  url = event.getText();
                                  
                                  
                               }
                               else if(event.getType() == 64 && event.getName().equals("maxx")) {
                                  event=events.next();
                                  maxx = event.getText();
                                  
                               }
                               else if(event.getType() == 64 && event.getName().equals("maxy")) {
                                  event=events.next();
                                  maxy = event.getText();
                                  
                               }
                               else if(event.getType() == 64 && event.getName().equals("minx")) {
                                  event=events.next();
                                  minx = event.getText();
                                  
                               }
                               else if(event.getType() == 64 && event.getName().equals("miny")) {
                                  event=events.next();
                                  miny = event.getText();
                               }
                               

                        }

                        // Six entries: 0 "map", 1 url, 2 maxx, 3 maxy, 4 minx, 5 miny.
                        elements = new String[]{"map", url,
                                maxx, maxy, minx, miny };
                        listener.onLoaded(elements);
                    }
                    else if (elementName.equals("positions"))
                    {
                        // The positions loop runs until a positions end tag appears. Each position
                        // child emits one record, and every other child element is skipped.
                        boolean inPositions = true;
                        
                        while ( inPositions ) {


                               event = events.next();

                               if(event.getType() == 64) {

                                   subelementName = event.getName();

                                   if(subelementName.equals("position")) {
                                       timestamp = null;
                                       coordinatex = null;
                                       coordinatey = null;

                                       // Children timestamp, x and y are collected until the
                                       // position end tag. x and y are stored in the coordinate
                                       // variables shared with units.
                                       while(!(event.getType() == 16 && subelementName.equals(event.getName()))) {

                                           event = events.next();

                                            if(event.getType() == 64 && event.getName().equals("timestamp")) {
                                              event=events.next();
                                              timestamp = event.getText();


                                             }
                                            else if(event.getType() == 64 && event.getName().equals("x")) {
                                              event=events.next();
                                              coordinatex = event.getText();

                                             }
                                             else if(event.getType() == 64 && event.getName().equals("y")) {
                                              event=events.next();
                                              coordinatey = event.getText();

                                            }

                                      }

                                      // Four entries: 0 "position", 1 timestamp, 2 x, 3 y.
                                      elements = new String[]{"position", timestamp, coordinatex, coordinatey};
                                      listener.onLoaded(elements);
                                      
                                   }
                                   else {
                                       // An unknown child is skipped up to the first end tag with
                                       // the same name. A nested element of that same name would
                                       // therefore end the skip early.
                                       while(!(event.getType() == 16 && subelementName.equals(event.getName()))) {
                                           event=events.next();
                                       }
                                   }
                               }

                               // This check runs after every event. A position loop stops on its
                               // own end tag, not on </positions>, so the positions end tag is
                               // found on a later pass of this loop.
                               if((event.getType() == 16 && event.getName().equals("positions"))) {
                                inPositions = false;
                               }
                               

                        }
                    }
                    else if (elementName.equals("messages"))
                    {
                    	// MessageManager reads from the same event stream. Afterwards, event still
                    	// refers to the messages start tag, so parsing resumes at whatever event
                    	// it left next.
                    	app.map.MessageManager.parseMessages( events ); // delegate
                    }
                    else 
                    {
                        // An unknown top-level element is skipped to its first matching end tag.
                        while (! (event.getType() == 16 &&
                                elementName.equals(event.getName()))) event = events.next();
                    }
                }

                // This is the normal end of the loop. On this path parse returns without calling
                // listener.onFinish, because only the ParseException path calls it.
                if (event.getType() == 16 && event.getName().equals("tellus")) go = false;

            }
        }
        catch (ParseException px)
        {
            // signal to listener that we're done
            listener.onFinish();
        }
    
    }

    //--- Protected Methods (AsyncStreamReader interface) -------------------------------------

    protected final void onError(IOException error) {
        // Read failures from the fetch are forwarded to the listener's onError.
        listener.onError(error);
    }
}
