package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.Coordinate;
import unnamed.MapSource;
import unnamed.ScreenController;
import unnamed.Settings;

/** PositionMap: the zoom ranges, the bounds and the scaling of positions into the map image. */
public class PositionMapTest {

    private PositionMap map;

    @Before
    public void setUp() throws Exception {
        MobileMain main = (MobileMain) Phone.start("app.map.MobileMain", StartupTest.manifest());
        // 352 and 440 are the width and height the map asks for; every URL check below expects
        // exactly these two values.
        map = new PositionMap(new MapManager(main), 352, 440);
    }

    @After
    public void tearDown() throws Exception {
        Phone.stop();
    }

    /** Map 1000..2000 east, 1000..1500 north, drawn 200x100: 5 m a pixel both ways. */
    private void loaded(Sample... positions) {
        // The arguments go max east, max north, min east, min north, the order the URL in the
        // scaling test lists them.
        map.setBounds(2000, 1500, 1000, 1000);
        map.setMapImage(Image.createImage(200, 100));
        map.setPositions(new Vector<Sample>(Arrays.asList(positions)));
    }

    private ArrayList<Sprite> sprites() {
        ArrayList<Sprite> sprites = new ArrayList<Sprite>();
        while (map.hasNextPosition()) sprites.add(map.getPositionSprite());
        return sprites;
    }

    @Test
    public void zoomGoesThroughTheSixRangesAndStopsAtBothEnds() {
        assertTrue(map.buildUrl().contains("?unit_id=0&width=352&height=440&range=5000&"));
        assertTrue(map.zoomIn());
        assertTrue(map.buildUrl().contains("&zoom_type=IN&width=352&height=440&range=2000&"));
        assertTrue(map.zoomIn()); // that zoom never loaded: still one step from the range shown
        assertTrue(map.buildUrl().contains("&range=2000&"));
        // applyZoom makes the requested range the shown one; only after it does the next zoomIn
        // step further.
        map.applyZoom();
        assertTrue(map.zoomIn());
        map.applyZoom();
        // At the smallest range zoomIn returns false and leaves no zoom pending, so no zoom_type
        // goes into the URL.
        assertFalse(map.zoomIn());
        assertFalse(map.buildUrl().contains("zoom_type"));
        // The six ranges are 1000, 2000, 5000, 10000, 50000 and 100000; the map starts at 5000,
        // the third.
        for (int range : new int[] {2000, 5000, 10000, 50000, 100000}) {
            assertTrue(map.zoomOut());
            assertTrue(map.buildUrl().contains("&zoom_type=OUT&width=352&height=440&range=" + range + "&"));
            map.applyZoom();
        }
        assertFalse(map.zoomOut());
    }

    @Test
    public void positionsAreScaledIntoTheImageAndThoseNotInsideTheBoundsDrawnBlank() {
        loaded(new Sample(30, 1750, 1400), new Sample(20, 1000, 1200), new Sample(10, 1500, 1600));
        // (1750 - 1000) / 5 = 150.
        assertEquals(150, map.toScreenX(1750));
        // Y counts down from the top edge: (1500 - 1400) / 5 = 20.
        assertEquals(20, map.toScreenY(1400)); // north is up
        // The south edge lands on the image height: (1500 - 1000) / 5 = 100.
        assertEquals(100, map.toScreenY(1000));
        assertTrue(map.buildUrl().contains("?unit_id=0&maxx=2000&maxy=1500&minx=1000&miny=1000&width="));
        ArrayList<Sprite> sprites = sprites();
        // Positions outside the bounds still get a sprite, a 1-pixel one, so the count matches the
        // input.
        assertEquals(3, sprites.size());
        assertEquals(32, sprites.get(0).getWidth()); // the newest is the needle, its tip on the spot
        assertEquals(150, sprites.get(0).getRefPixelX());
        assertEquals(20, sprites.get(0).getRefPixelY());
        // An easting equal to the minimum counts as outside.
        assertEquals(1, sprites.get(1).getWidth()); // on the west edge
        assertEquals(1, sprites.get(2).getWidth()); // north of the map
        // The wave sits on the newest position, like the needle.
        assertEquals(150, map.getWaveSprite().getRefPixelX());
        assertEquals(150, map.getCenterX());
        assertEquals(20, map.getCenterY());

        // With the newest position outside, the centre is the image's middle: 200 / 2 = 100, 100 /
        // 2 = 50.
        loaded(new Sample(30, 2100, 1400)); // the newest east of the map: the image's middle
        assertEquals(100, map.getCenterX());
        assertEquals(50, map.getCenterY());
    }

    @Test
    public void theUnitDistanceCountsFromTheResetPositionToNewerOnes() throws Exception {
        // A one-slot array lets the lambda report back; besides digits, only a single NUL
        // character counts as a good read.
        String[] misread = {null}; // the map's frame loop reads record 7 all the while, as here
        Thread frames = new Thread(() -> {
            while (!Thread.interrupted()) {
                String distance = Settings.getRecordValue(7);
                if (distance == null || !distance.matches("[0-9]+|\\x00")) misread[0] = distance;
            }
        });
        frames.start();
        loaded(new Sample(20, 1500, 1250), new Sample(10, 1200, 1100));
        sprites();
        // The reset zeroes record 7 and stores the newest easting, 1500, in record 8.
        map.resetDistance();
        assertEquals("0", Settings.getRecordValue(7));
        assertEquals("1500", Settings.getRecordValue(8));
        loaded(new Sample(30, 1800, 1650), new Sample(20, 1500, 1250), new Sample(10, 1200, 1100));
        sprites();
        map.updateDistance();
        // From (1500, 1250) to (1800, 1650): sqrt(300² + 400²) = 500.
        assertEquals("500", Settings.getRecordValue(7)); // 300 east, 400 north
        map.updateDistance(); // the same positions again add nothing
        // join makes the thread's write to misread visible before it is checked.
        frames.interrupt();
        frames.join();
        assertEquals("500", Settings.getRecordValue(7));
        assertEquals("1800", Settings.getRecordValue(8));
        assertEquals(null, misread[0]);

        // 1800 is the last counted easting; each of the three newer steps is sqrt(300² + 400²) =
        // 500, so 500 + 1500 = 2000.
        loaded(new Sample(60, 2700, 1250), new Sample(50, 2400, 1650), new Sample(40, 2100, 1250),
                new Sample(30, 1800, 1650), new Sample(20, 1500, 1250)); // three newer, each 500 from the last
        sprites();
        map.updateDistance();
        assertEquals("2000", Settings.getRecordValue(7));
    }

    private void fix(double latitude) {
        map.onConnection(null, new MapSource() {
            public Coordinate getMap() { return new Coordinate(latitude, 18.07, 0); }
            public long getTimestamp() { return 0; }
        });
    }

    @Test
    public void theOwnTrackStartsAtTheFirstFixAndAUnitWithoutPositionsIsDrawnWithIt() throws Exception {
        map.updateDistance(); // as the first load does, before any positions came
        map.restoreTrack(); // a fresh phone: no track stored
        // The first fix only starts the track, so the total stays 0.
        fix(59.33);
        assertEquals(0, map.totalDistance);
        fix(59.3327); // 300 m north
        // 0.0027 degrees of latitude is about 300 m; 10 m either way is allowed.
        assertTrue(map.totalDistance + " m", map.totalDistance > 290 && map.totalDistance < 310);

        loaded(); // the unit has no positions; the map of the one shown before stays
        ContactInfo unit = new ContactInfo(16);
        unit.setName("Luna");
        map.setHost(unit);
        map.setListener(new ScreenController(null)); // the GPS is connected
        MapCanvas canvas = (MapCanvas) Phone.field(Phone.field(map, "session"), "mapView");
        map.loadMapSprite();
        canvas.setMapData(map);
        canvas.initCanvas();
        // paintMap is private; one frame drawn through it must not throw for a unit without
        // positions.
        Method frame = MapCanvas.class.getDeclaredMethod("paintMap", Graphics.class);
        frame.setAccessible(true);
        try {
            frame.invoke(canvas, Phone.field(canvas, "graphics"));
        } catch (InvocationTargetException e) {
            // Rethrown so the failure shows what paintMap itself threw, not the reflection
            // wrapper.
            throw (Exception) e.getCause();
        }
    }
}
