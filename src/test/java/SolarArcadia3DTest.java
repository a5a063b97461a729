/*
 * Starts the JavaFX platform once, launches one SolarArcadia3D on a stage and counts pulses with
 * an AnimationTimer. Tests fire key events on the FX thread through fx, wait for frames with
 * waitFrames, and read private fields by reflection. Every test shares the one app, so a test that
 * toggles a setting presses its key again to leave the start state behind.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import javafx.animation.AnimationTimer;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.PerspectiveCamera;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.media.MediaPlayer;
import javafx.scene.paint.Color;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.Sphere;
import javafx.scene.text.Text;
import javafx.scene.transform.Rotate;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 起動したSolarArcadia3Dにキーを送り、シーングラフを読むテスト.
 */
class SolarArcadia3DTest {
    /**
     * Index of the body whose label the tests expect to read 地球 or Earth, so it depends on the
     * order of the app's bodies list.
     */
    static final int EARTH = 3;
    /**
     * Bumped on the FX thread each pulse and read from the test thread, hence atomic.
     */
    static final AtomicLong frames = new AtomicLong();
    static SolarArcadia3D app;
    static Stage stage;

    @BeforeAll
    static void start() throws Exception {
        // Platform.startup may run only once per JVM, which is why it sits in a static @BeforeAll.
        Platform.startup(() -> { });
        app = new SolarArcadia3D();
        stage = fx(() -> {
            Stage s = new Stage();
            app.start(s);
            // AnimationTimer handlers run once per pulse, so a rise in this counter means frames
            // have been processed.
            new AnimationTimer() { @Override public void handle(long now) { frames.incrementAndGet(); } }.start();
            return s;
        });
    }

    /**
     * Blocks the test thread until the callable has run on the FX thread; a failed assertion
     * inside comes back wrapped in an ExecutionException, and more than 60 seconds gives a
     * TimeoutException, both failing the test.
     */
    static <T> T fx(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        Platform.runLater(task);
        return task.get(60, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /**
     * All presses go out in one FX task, then two more pulses are awaited so per-frame work sees
     * the new state.
     */
    static void press(KeyCode code, int times) throws Exception {
        fx(() -> {
            for (int i = 0; i < times; i++) {
                // Only the key code matters here: no character, text or modifiers.
                Event.fireEvent(stage.getScene(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false));
            }
            return null;
        });
        waitFrames(2);
    }

    /**
     * Polls every 5 ms and has no timeout, so a platform that stops pulsing hangs the test.
     */
    static void waitFrames(int n) throws InterruptedException {
        long end = frames.get() + n;
        while (frames.get() < end) {
            Thread.sleep(5);
        }
    }

    static List<CelestialBody> bodies() throws Exception { return field(app, "bodies"); }

    static String text(String name) throws Exception { return fx(() -> ((Text) field(app, name)).getText()); }

    /**
     * Bodies of other categories are skipped, and a category with no bodies counts as matching.
     */
    static boolean orbitsVisible(CelestialBody.Category c, boolean visible) throws Exception {
        return fx(() -> bodies().stream().filter(b -> b.getCategory() == c)
                .allMatch(b -> b.getOrbitGroup().isVisible() == visible));
    }

    /** Earth's orbital step in degrees per frame. */
    static double earthStep() throws Exception {
        Callable<double[]> snap = () -> {
            Node n = bodies().get(EARTH).getNode();
            return new double[] { frames.get(), Math.toDegrees(Math.atan2(n.getTranslateZ(), n.getTranslateX())) };
        };
        double[] s0 = fx(snap);
        waitFrames(3);
        double[] s1 = fx(snap);
        // IEEEremainder folds the angle change into about ±180, so crossing the atan2 seam from
        // 179.9 to -179.7 gives 0.4 rather than -359.6; it is then divided by the frames that
        // passed between the two snapshots.
        return Math.IEEEremainder(s1[1] - s0[1], 360) / (s1[0] - s0[0]);
    }

    @Test
    void startShowsJapaneseLabelsAndEllipticalAndCometOrbits() throws Exception {
        assertEquals("Solar Arcadia3D 3D", stage.getTitle());
        Text earth = bodies().get(EARTH).getTextLabel();
        assertEquals("地球", earth.getText());
        assertTrue(((Pane) field(app, "pane2D")).getChildren().contains(earth));
        assertTrue(orbitsVisible(CelestialBody.Category.ELLIPTICAL, true));
        assertTrue(orbitsVisible(CelestialBody.Category.COMET, true));
        assertTrue(orbitsVisible(CelestialBody.Category.PLANET, false));
    }

    @Test
    void planetsMoveAndLabelsSitAtTheirProjectedPoints() throws Exception {
        Point3D p0 = fx(() -> bodies().get(EARTH).getNode().localToParent(Point3D.ZERO));
        waitFrames(3);
        assertNotEquals(p0, fx(() -> bodies().get(EARTH).getNode().localToParent(Point3D.ZERO)));
        // Turning the view first checks labels somewhere other than the start view; the RIGHT
        // presses below undo it.
        press(KeyCode.LEFT, 10);
        int checked = fx(() -> {
            int n = 0;
            for (CelestialBody b : bodies()) {
                Text label = b.getTextLabel();
                if (label != null && label.isVisible()) {
                    // JavaFX's own projection of the body through the sub scene's camera
                    Point3D s = b.getNode().localToScene(0, 0, 0, true);
                    // The label sits 6 pixels right of the body's projected point; the 1-pixel
                    // tolerance absorbs rounding between the hand-made projection and JavaFX's.
                    assertEquals(s.getX() + 6, label.getLayoutX(), 1.0);
                    assertEquals(s.getY(), label.getLayoutY(), 1.0);
                    n++;
                }
            }
            return n;
        });
        press(KeyCode.RIGHT, 10);
        // Placed after the view is turned back, and guards against a pass in which no label was
        // visible.
        assertTrue(checked > 0);
    }

    @Test
    void labelsBehindTheCameraAreHidden() throws Exception {
        // Sedna starts ahead of the camera and moves slowly; half a turn puts it behind.
        CelestialBody sedna = bodies().stream()
                .filter(b -> b.getTextLabel() != null && b.getTextLabel().getText().equals("セドナ")).findFirst().get();
        assertTrue(sedna.getTextLabel().isVisible());
        // At the 6 degrees per press that arrowsTurnTheWorld expects, 90 presses turn the world
        // 540 degrees, a half turn.
        press(KeyCode.LEFT, 90);
        assertFalse(sedna.getTextLabel().isVisible());
        press(KeyCode.RIGHT, 90);
        assertTrue(sedna.getTextLabel().isVisible());
    }

    @Test
    void spaceTogglesLabels() throws Exception {
        press(KeyCode.SPACE, 1);
        // Bodies without a label are ignored.
        assertTrue(fx(() -> bodies().stream().allMatch(b -> b.getTextLabel() == null || !b.getTextLabel().isVisible())));
        press(KeyCode.SPACE, 1);
        assertTrue(fx(() -> bodies().stream().anyMatch(b -> b.getTextLabel() != null && b.getTextLabel().isVisible())));
    }

    @Test
    void keys123ToggleOrbitsByCategory() throws Exception {
        // Planet orbits start hidden, so one press shows them; NUMPAD2 shows that keypad digits
        // are expected to work as well.
        press(KeyCode.DIGIT1, 1);
        assertTrue(orbitsVisible(CelestialBody.Category.PLANET, true));
        press(KeyCode.NUMPAD2, 1);
        assertTrue(orbitsVisible(CelestialBody.Category.ELLIPTICAL, false));
        press(KeyCode.DIGIT3, 1);
        assertTrue(orbitsVisible(CelestialBody.Category.COMET, false));
        assertTrue(orbitsVisible(CelestialBody.Category.PLANET, true));
        // Three more presses bring back the start state: planets hidden, elliptical and comet
        // orbits shown.
        press(KeyCode.DIGIT1, 1);
        press(KeyCode.DIGIT2, 1);
        press(KeyCode.DIGIT3, 1);
        assertTrue(orbitsVisible(CelestialBody.Category.COMET, true));
    }

    @Test
    void key0SetsEveryOrbit() throws Exception {
        // From the mixed start state the first press is expected to show every orbit and the
        // second to hide every one.
        press(KeyCode.DIGIT0, 1);
        for (CelestialBody.Category c : CelestialBody.Category.values()) {
            assertTrue(orbitsVisible(c, true));
        }
        press(KeyCode.DIGIT0, 1);
        for (CelestialBody.Category c : CelestialBody.Category.values()) {
            assertTrue(orbitsVisible(c, false));
        }
        // Showing elliptical and comet orbits again restores the start state.
        press(KeyCode.DIGIT2, 1);
        press(KeyCode.DIGIT3, 1);
    }

    @Test
    void arrowsTurnTheWorld() throws Exception {
        Group pane3D = field(app, "pane3D");
        // Assumes every transform on pane3D is a Rotate, with the X turn listed before the Y turn.
        Callable<List<Double>> angles = () -> pane3D.getTransforms().stream().map(t -> ((Rotate) t).getAngle()).toList();
        press(KeyCode.UP, 3);
        press(KeyCode.RIGHT, 1);
        assertEquals(List.of(2.0, -6.0), fx(angles));
        press(KeyCode.DOWN, 3);
        press(KeyCode.LEFT, 1);
        assertEquals(List.of(0.0, 0.0), fx(angles));
    }

    @Test
    void pageUpAndDownChangeTheFieldOfViewWithinItsLimits() throws Exception {
        // One PAGE_UP takes the start value 75 to 74; the limits are 5 and 160, and 85 presses
        // down from 160 return to 75.
        PerspectiveCamera camera = field(app, "camera");
        press(KeyCode.PAGE_UP, 1);
        assertEquals(74.0, camera.getFieldOfView());
        assertTrue(text("textZoom").contains("[FOV: 74.0]"));
        press(KeyCode.PAGE_UP, 100);
        assertEquals(5.0, camera.getFieldOfView());
        press(KeyCode.PAGE_DOWN, 200);
        assertEquals(160.0, camera.getFieldOfView());
        assertTrue(text("textZoom").contains("[FOV: 160.0]"));
        press(KeyCode.PAGE_UP, 85);
        assertEquals(75.0, camera.getFieldOfView());
    }

    @Test
    void lSwitchesTheLanguage() throws Exception {
        press(KeyCode.L, 1);
        assertEquals("Arrow Keys: Rotate Camera (X/Y)", text("textMove"));
        assertEquals("Earth", bodies().get(EARTH).getTextLabel().getText());
        press(KeyCode.L, 1);
        assertEquals("カーソルキー：カメラ回転操作 （Ｘ／Ｙ）", text("textMove"));
        assertEquals("地球", bodies().get(EARTH).getTextLabel().getText());
    }

    @Test
    void hTogglesTheKeyGuide() throws Exception {
        VBox keyGuide = field(app, "keyGuide");
        press(KeyCode.H, 1);
        assertFalse(keyGuide.isVisible());
        press(KeyCode.H, 1);
        assertTrue(keyGuide.isVisible());
    }

    @Test
    void aAndZScaleTimeWithinItsLimits() throws Exception {
        // At time scale 1 Earth is expected to advance 0.2 degrees per frame; the scale is
        // expected to stay between 0.01 and 50.
        double step = earthStep();
        assertEquals(0.2, step, 1e-6);
        press(KeyCode.A, 1);
        assertEquals("Time Scale A-UP/Z-DOWN: 1.20 x", text("textSpeedInfo"));
        assertEquals(step * 1.2, earthStep(), 1e-6);
        press(KeyCode.A, 30);
        assertEquals("Time Scale A-UP/Z-DOWN: 50.00 x", text("textSpeedInfo"));
        press(KeyCode.Z, 60);
        assertEquals("Time Scale A-UP/Z-DOWN: 0.01 x", text("textSpeedInfo"));
        assertEquals(step * 0.01, earthStep(), 1e-6);
        Field f = SolarArcadia3D.class.getDeclaredField("timeScale");
        f.setAccessible(true);
        // Writing the field alone is not relied on to reach the bodies, so an A and a Z press
        // follow, and the step must then be back at 0.2.
        f.set(app, 1.0);
        press(KeyCode.A, 1);
        press(KeyCode.Z, 1);
        assertEquals(step, earthStep(), 1e-6);
    }

    @Test
    void dMovesTheCameraHeightOnlyWhileOn() throws Exception {
        // The camera height is expected to change each frame only while D is on; the second press
        // leaves it off.
        PerspectiveCamera camera = field(app, "camera");
        Callable<Double> height = camera::getTranslateY;
        double y0 = fx(height);
        waitFrames(3);
        assertEquals(y0, fx(height));
        press(KeyCode.D, 1);
        assertNotEquals(y0, fx(height));
        press(KeyCode.D, 1);
        double y1 = fx(height);
        waitFrames(3);
        assertEquals(y1, fx(height));
    }

    @Test
    void ellipticalOrbitsKeepTheirOffsetAndInclination() {
        // With a = 100, b = 50, offset 30 and angle 0 the start point is (100 − 30, 0, 0) = (70,
        // 0, 0); one update at speed 90 gives angle 90 and (0 − 30, 0, 50). The empty names leave
        // no label, so update stops before projecting.
        EllipticalBody flat = new EllipticalBody("", "", 100, 50, 90, 30, 0, 0, 1, null, Color.WHITE);
        assertEquals(new Point3D(70, 0, 0), flat.getNode().localToParent(Point3D.ZERO));
        flat.update(0, 0, 0, 1, true);
        assertEquals(-30, flat.getNode().getTranslateX(), 1e-9);
        assertEquals(50, flat.getNode().getTranslateZ(), 1e-9);
        // At angle 90 the flat point is (−30, 0, 50); a 90-degree turn about X moves the 50 from Z
        // onto Y, and only its size is checked so the sign convention of Rotate does not matter.
        CometBody steep = new CometBody("", "", 100, 50, 90, 30, 90, 90, 1, Color.WHITE);
        assertEquals(50, Math.abs(steep.getNode().getTranslateY()), 1e-9);
        assertEquals(0, steep.getNode().getTranslateZ(), 1e-9);
    }

    @Test
    void deepSpaceSurroundsTheSystemAndTheWindStreamsOut() throws Exception {
        Group pane3D = field(app, "pane3D");
        List<Sphere> spheres = fx(() -> pane3D.getChildren().stream().filter(n -> n instanceof Sphere).map(n -> (Sphere) n).toList());
        // Picked by position, so the sky sphere at the origin is left out despite its radius.
        Predicate<Sphere> oort = s -> s.localToParent(Point3D.ZERO).magnitude() > 30000;
        assertEquals(500, spheres.stream().filter(oort).count());
        // The sky is expected to be the last sphere added to pane3D.
        Sphere sky = spheres.get(spheres.size() - 1);
        assertTrue(sky.getRadius() > 100000 && sky.getCullFace() == CullFace.NONE);

        SpaceWind wind = field(app, "spaceWind");
        boolean cameBack = fx(() -> {
            boolean back = false;
            // The slowest particle, at 1.5 per step, needs 527 steps to pass 800 from 10, so 600
            // steps make every particle restart at least once.
            for (int step = 0; step < 600; step++) {
                double[] before = Arrays.stream(wind.particles).mapToDouble(s -> s.localToParent(Point3D.ZERO).magnitude()).toArray();
                wind.updateSpaceWind();
                for (int i = 0; i < before.length; i++) {
                    double d = wind.particles[i].localToParent(Point3D.ZERO).magnitude();
                    // Each step must either move a particle outward or put it exactly at the
                    // restart distance.
                    assertTrue(d > before[i] || Math.abs(d - SpaceWind.START_DISTANCE) < 1e-6);
                    // Only a restart can bring a particle closer, so this records that at least
                    // one happened.
                    back |= d < before[i];
                }
            }
            return back;
        });
        assertTrue(cameBack);
    }

    @Test
    void musicLoopsAndAMissingTrackLeavesItsSlotEmpty() throws Exception {
        MediaPlayer[] players = field(app, "backgroundMusics");
        for (MediaPlayer p : players) {
            assertEquals(MediaPlayer.INDEFINITE, p.getCycleCount());
            assertTrue(p.getVolume() >= 0.1 && p.getVolume() <= 0.2);
            assertTrue(p.getRate() >= 0.4 && p.getRate() <= 0.8);
        }
        // Playback starts asynchronously, so the status is polled for up to 200 × 50 ms, 10
        // seconds.
        for (int i = 0; i < 200 && !List.of(players).stream().allMatch(p -> p.getStatus() == MediaPlayer.Status.PLAYING); i++) {
            Thread.sleep(50);
        }
        for (MediaPlayer p : players) {
            assertEquals(MediaPlayer.Status.PLAYING, p.getStatus());
        }

        SolarArcadia3D other = new SolarArcadia3D();
        // The test expects this unknown name to leave slot 3 empty while slot 2 is filled.
        other.musicFileNames[1] = "no_such_track.wav";
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // The message is expected on System.err, which is captured only while the second app
        // starts.
        System.setErr(new PrintStream(err, true, "UTF-8"));
        Stage second = fx(() -> { Stage s = new Stage(); other.start(s); return s; });
        System.setErr(stderr);
        MediaPlayer[] slots = field(other, "backgroundMusics");
        // The second stage is hidden and its players stopped so its music does not run on beside
        // the first app; empty slots are skipped.
        fx(() -> { second.hide(); Arrays.stream(slots).filter(p -> p != null).forEach(MediaPlayer::stop); return null; });
        assertTrue(err.toString("UTF-8").contains("音楽ファイルが見つかりません: no_such_track.wav"));
        assertNotNull(slots[2]);
        assertNull(slots[3]);
    }
}
