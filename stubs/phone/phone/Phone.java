// The phone stand-in (stubs/phone). Robolectric is the Android host here, but it has no GL thread, no
// screen, no finger and no store app. This class does what the phone does, and no more: it launches
// MainActivity as the launcher would (the game's server stand-in started first, the player's app data
// put in place); it is the GL surface (the libGDX view's renderer callbacks, about 60 frames a second
// of real time, the main looper run between frames); it is the finger and the keys (taps as
// MotionEvents to the game's view, BACK, text typed into the text input dialog, pause and resume);
// it is the screen (readout()); it runs what Android runs for the app (the services it starts, its
// alarms when due, a push message from Play services); and it offers its store app (Store) to the
// billing bind.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.quatera.android.alice.MainActivity;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.SpriteObjectBase;
import com.quatera.android.alice.gameobject.common.TextObject;
import com.quatera.android.alice.gameobject.farm.DecoObject;
import com.quatera.android.alice.gameobject.farm.FarmLayer;
import com.quatera.android.alice.gameobject.farm.LandLayer;
import com.quatera.android.alice.model.TileData;
import com.quatera.android.alice.staticdata.House;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Phone {
    /** The screen, landscape, in pixels. */
    public static final int WIDTH = 1136, HEIGHT = 640;
    private static final long FRAME_NANOS = 1_000_000_000L / 60;
    /** Frames a finger rests before it lifts: libGDX's fling speed is taken from its last ten moves. */
    private static final int REST_FRAMES = 10;
    private static final String SERVER = "com.quatera.android.alice.stub.server.GameServer";

    public final Store store;
    private final File player;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AndroidGraphics graphics;
    private View view;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0"
                    : method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);
    private long lastFrame, lastIdle;
    private boolean paused, closed;
    private final List<String> events = new ArrayList<>();
    private final List<Spot> touchables = new ArrayList<>();
    private int toastsSeen;
    private final Set<String> notificationsSeen = new HashSet<>();
    private Object lastBuyScreen;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int serviceStarts;

    /** A phone with a fresh install of the game. */
    public Phone() {
        this(null);
    }

    /** A phone whose app data is kept in the folder playerDir between runs (null: a fresh install). */
    public Phone(String playerDir) {
        player = playerDir == null ? null : new File(playerDir);
        store = Robolectric.buildService(Store.class).create().get();
    }

    /** Starts the game as the launcher does, draws its first frame and returns the readout. */
    public String start() {
        quietCloseGuard();
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        if (player != null && player.isDirectory()) {
            copy(player.toPath(), dataDir().toPath());
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(Store.BIND).setPackage(Store.PACKAGE), new ComponentName(Store.PACKAGE, Store.class.getName()),
                store.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        view = graphics.getView();
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
        lastIdle = System.nanoTime();
        frame();
        return readout();
    }

    /** As on a phone in normal use, no report of resources left unclosed (Android's CloseGuard is off). */
    private static void quietCloseGuard() {
        try {
            Class.forName("dalvik.system.CloseGuard").getMethod("setEnabled", boolean.class).invoke(null, false);
        } catch (ReflectiveOperationException e) {
            // no CloseGuard: nothing to quiet
        }
    }

    /**
     * The game's server stand-in (stubs/server), started first, before the game reads its address.
     * Its state is kept in the file -Dserver.state names; else, for a player, beside the player's folder
     * (players in one folder share a server); else in memory only. Looked up by name, so that the
     * phone builds without it.
     */
    private void startServer() {
        String file = System.getProperty("server.state");
        File state = file != null ? new File(file)
                : player != null ? new File(player.getAbsoluteFile().getParentFile(), "server-state") : null;
        try {
            Class.forName(SERVER).getMethod("start", File.class).invoke(null, state);
        } catch (ClassNotFoundException e) {
            // No server stand-in in this build.
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    /** An admin step of the server stand-in (e.g. "coupon CODE 100 5 0"), as its operator gives it. */
    private static void admin(String command) {
        try {
            Class.forName(SERVER).getMethod("admin", String.class).invoke(null, command);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException("server: " + e.getCause().getMessage(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no server stand-in", e);
        }
    }

    /** Ends the run as a player going home: the game is paused, and the player's app data kept. */
    public void stop() {
        if (activity != null && !paused && !closed) {
            pauseActivity();
        }
        if (player != null && activity != null) {
            copy(dataDir().toPath(), player.toPath());
        }
    }

    public RootStage rootStage() {
        return findRootStage();
    }

    public MainActivity activity() {
        return activity;
    }

    /** Runs one step of a script and returns the readout after it. */
    public String step(String step) {
        String[] words = step.trim().split("\\s+", 2);
        String verb = words[0].toLowerCase(Locale.ROOT);
        String arg = words.length > 1 ? words[1].trim() : "";
        if (closed && !verb.equals("wait") && !verb.equals("server") && !verb.equals("push")) {
            throw new IllegalStateException("the game is closed: " + step);
        }
        switch (verb) {
            case "wait":
                run(Double.parseDouble(arg));
                break;
            case "tap":
                String[] xy = arg.split("\\s+");
                if (xy.length == 2 && xy[0].matches("\\d+") && xy[1].matches("\\d+")) {
                    tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                } else {
                    Spot spot = find(arg);
                    tap(spot.x, spot.y);
                }
                break;
            case "drag":
                String[] ends = arg.split("\\s+");
                if (ends.length != 4) {
                    throw new IllegalArgumentException("drag takes X1 Y1 X2 Y2: " + step);
                }
                drag(Integer.parseInt(ends[0]), Integer.parseInt(ends[1]), Integer.parseInt(ends[2]), Integer.parseInt(ends[3]));
                break;
            case "pinch":
                pinch(Double.parseDouble(arg));
                break;
            case "back":
                key(KeyEvent.KEYCODE_BACK);
                break;
            case "type":
                type(arg);
                break;
            case "pause":
                pauseActivity();
                break;
            case "resume":
                resumeActivity();
                break;
            case "push":
                push(arg);
                break;
            case "server":
                admin(arg);
                events.add("server: " + arg);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        return readout();
    }

    /** Runs frames until the readout shows text, at most seconds long; true if it did. */
    public boolean waitFor(String text, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            run(0.25);
            if (readout(false).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs frames for the given seconds of real time (none while paused or closed: time passes). */
    public void run(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        do {
            frame();
            long wait = lastFrame + FRAME_NANOS - System.nanoTime();
            if (wait > 0) {
                sleep(wait);
            }
        } while (System.nanoTime() < end);
    }

    private void frame() {
        if (!paused && !closed) {
            graphics.onDrawFrame(gl);
        }
        lastFrame = System.nanoTime();
        idle();
        fireDueAlarms();
        runStartedServices();
        answerBuyScreen();
        if (!closed && activity.isFinishing()) {
            close();
        }
        collectEvents();
    }

    /** Runs the main looper, its clock moved on by the real time passed. */
    private void idle() {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, now - lastIdle)));
        lastIdle = now;
    }

    /** The alarms set by the game go off when due (wall-clock time for RTC alarms). */
    private void fireDueAlarms() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime <= now) {
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
    }

    /** The game's services that were started run, as Android runs them: created once, then each start. */
    private void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            try {
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, ++serviceStarts);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + name, e);
            }
        }
    }

    // ---- the finger and the keys

    public void tap(int x, int y) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        run(0.05);
        touch(down, MotionEvent.ACTION_UP, x, y);
        run(1.0);
    }

    private void touch(long downTime, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * One finger down at (x1, y1), moved to (x2, y2) over several frames (about 25 pixels a frame,
     * so a scroll pane follows it from the first frame), resting there for a moment before it lifts:
     * what was under (x1, y1) ends under (x2, y2), with no fling.
     */
    private void drag(int x1, int y1, int x2, int y2) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x1, y1);
        run(0.05);
        int steps = Math.max(2, (int) Math.ceil(Math.hypot(x2 - x1, y2 - y1) / 25));
        for (int i = 1; i <= steps + REST_FRAMES; i++) {
            int done = Math.min(i, steps);
            touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * done / steps, y1 + (y2 - y1) * done / steps);
            run(0);
        }
        touch(down, MotionEvent.ACTION_UP, x2, y2);
        run(1.0);
    }

    /**
     * Two fingers about the screen's centre, side by side, their distance multiplied by factor over
     * several frames; they rest before they lift, the second finger first.
     */
    private void pinch(double factor) {
        float from = (float) Math.min(400, 1000 / Math.max(1, factor));
        float to = (float) (from * factor);
        long down = SystemClock.uptimeMillis();
        fingers(down, MotionEvent.ACTION_DOWN, 1, from);
        run(0);
        fingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from);
        run(0);
        int steps = 20;
        for (int i = 1; i <= steps + REST_FRAMES; i++) {
            fingers(down, MotionEvent.ACTION_MOVE, 2, from + (to - from) * Math.min(i, steps) / steps);
            run(0);
        }
        fingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to);
        run(0);
        fingers(down, MotionEvent.ACTION_UP, 1, to);
        run(1.0);
    }

    /** A touch event of the first count fingers, placed distance apart on the screen's middle line. */
    private void fingers(long downTime, int action, int count, float distance) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = WIDTH / 2f + (i == 0 ? -distance : distance) / 2;
            coords[i].y = HEIGHT / 2f;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void key(int code) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        run(0.05);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        run(1.0);
    }

    /** Types text into the open text input dialog and confirms it. */
    private void type(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no text input dialog is open");
        }
        EditText field = findView(dialog.getWindow().getDecorView(), EditText.class);
        if (field == null) {
            throw new IllegalStateException("the open dialog has no text field");
        }
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1.0);
    }

    /** Play services delivers a push message for the game (GCM's broadcast, its text in "default"). */
    private void push(String text) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric prints the broadcast's matching receivers on standard error: not the phone's to show
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
        try {
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                    .setPackage(app.getPackageName()).putExtra("default", text));
        } finally {
            System.setErr(err);
        }
        idle();
        collectEvents();
        if (!paused && !closed) {
            run(0.1);
        }
    }

    /**
     * The activity goes to the background. libGDX's onPause waits for the GL thread to pause the
     * game, so the surface is drawn from a second thread meanwhile, as a phone's GL thread would.
     */
    private void pauseActivity() {
        if (paused) {
            return;
        }
        withGlThread(() -> controller.pause());
        paused = true;
        idle();
        collectEvents();
    }

    private void resumeActivity() {
        if (!paused) {
            return;
        }
        controller.resume();
        paused = false;
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
        run(1.0);
    }

    /** The game finished its activity: the phone closes it and shows its home screen. */
    private void close() {
        closed = true;
        if (!paused) {
            withGlThread(() -> controller.pause());
            paused = true;
        }
        controller.stop().destroy();
        events.add("app closed");
    }

    /**
     * Runs a lifecycle call of the activity as a phone does. libGDX's onPause hands the game's pause
     * to the view's GL thread (its queued event) and waits for it; when the activity finishes, it
     * also waits for a frame that disposes the game, which a phone's GL thread, rendering
     * continuously, would draw: a second thread draws it here. The call returns once the GL thread
     * has done the work handed to it.
     */
    private void withGlThread(Runnable onMain) {
        final boolean[] done = {false};
        final RuntimeException[] failed = {null};
        Thread glThread = new Thread(() -> {
            try {
                while (!done[0]) {
                    if (flag("destroy")) {
                        graphics.onDrawFrame(gl);
                    } else {
                        sleep(1_000_000L);
                    }
                }
            } catch (RuntimeException e) {
                failed[0] = e;
            }
        }, "GLThread stand-in");
        glThread.start();
        try {
            onMain.run();
            java.util.concurrent.CountDownLatch handled = new java.util.concurrent.CountDownLatch(1);
            ((android.opengl.GLSurfaceView) view).queueEvent(handled::countDown);
            // A game closing may end the view's GL thread: then there is nothing to wait for.
            if (!handled.await(closed ? 2 : 20, java.util.concurrent.TimeUnit.SECONDS) && !closed) {
                throw new IllegalStateException("the GL thread did not finish the pause");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            done[0] = true;
            try {
                glThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (failed[0] != null) {
            throw failed[0];
        }
    }

    private boolean flag(String name) {
        return (Boolean) read(graphics, name);
    }

    // ---- the store app's buy screen

    private void answerBuyScreen() {
        if (closed) {
            return;
        }
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (request != null && request != lastBuyScreen) {
            lastBuyScreen = request;
            Object[] result = store.finishBuy();
            if (result != null) {
                events.add("store: buy " + ((int) result[0] == android.app.Activity.RESULT_OK ? "paid" : "cancelled"));
                shadowOf(activity).callOnActivityResult(request.requestCode, (int) result[0], (Intent) result[1]);
            }
        }
    }

    // ---- the screen

    /** What the phone shows: the scenes open (top first), texts, touchable actors and the phone's own. */
    public String readout() {
        return readout(true);
    }

    private String readout(boolean takeEvents) {
        StringBuilder out = new StringBuilder();
        touchables.clear();
        if (closed) {
            out.append("home screen (the game is closed)\n");
        } else if (paused) {
            out.append("home screen (the game is paused)\n");
            alarms(out);
        } else {
            RootStage stage = findRootStage();
            out.append("scenes:");
            for (SceneObject scene : scenes(stage)) {
                out.append(' ').append(name(scene.getClass()));
            }
            out.append('\n');
            if (stage.gameData.touchBlockLayer.isVisible()) {
                out.append("(touches blocked)\n");
            }
            Screen screen = new Screen(stage);
            walk(screen, stage.getRoot());
            for (Spot spot : screen.texts) {
                out.append("text \"").append(spot.label).append("\" @").append(spot.x).append(',').append(spot.y).append('\n');
            }
            for (Spot spot : screen.pictures()) {
                out.append("image \"").append(spot.label).append("\" @").append(spot.x).append(',').append(spot.y).append('\n');
            }
            for (String line : screen.farm) {
                out.append(line).append('\n');
            }
            if (screen.arrow != null) {
                out.append("arrow @").append(screen.arrow.x).append(',').append(screen.arrow.y).append('\n');
            }
            for (Spot spot : screen.scrolls) {
                out.append("scroll pane @").append(spot.x).append(',').append(spot.y).append(' ').append(spot.label).append('\n');
            }
            for (Spot spot : touchables) {
                out.append("touch \"").append(spot.label).append("\" @").append(spot.x).append(',').append(spot.y).append('\n');
            }
            for (WebView web : webViews(activity.frame)) {
                if (web.getVisibility() == View.VISIBLE) {
                    out.append("web view ").append(web.getUrl()).append('\n');
                }
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                ShadowAlertDialog shadow = shadowOf(dialog);
                out.append("dialog \"").append(shadow.getTitle()).append("\" \"").append(shadow.getMessage()).append('"');
                out.append(findView(dialog.getWindow().getDecorView(), EditText.class) != null ? " with a text field\n" : "\n");
            } else {
                Dialog other = ShadowDialog.getLatestDialog();
                if (other != null && other.isShowing()) {
                    out.append("dialog ").append(other.getClass().getSimpleName()).append('\n');
                }
            }
        }
        for (String event : events) {
            out.append(event).append('\n');
        }
        if (takeEvents) {
            events.clear();
        }
        return out.toString();
    }

    /** The alarms the game has set, each with the service or receiver it starts and when it is due. */
    private static void alarms(StringBuilder out) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            long in = alarm.triggerAtTime - (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime());
            Intent intent = alarm.operation != null ? shadowOf(alarm.operation).getSavedIntent() : null;
            String what = intent == null ? "?" : intent.getComponent() != null
                    ? intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf('.') + 1)
                    : intent.getAction();
            out.append("alarm ").append(what).append(" due in ").append(duration(in));
            if (wallClock) {
                out.append(" (at ").append(new java.text.SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(alarm.triggerAtTime)).append(')');
            }
            if (alarm.interval > 0) {
                out.append(", then every ").append(duration(alarm.interval));
            }
            out.append('\n');
        }
    }

    private static String duration(long millis) {
        long seconds = Math.max(0, (millis + 999) / 1000);
        return seconds >= 60 ? seconds / 60 + " min" + (seconds % 60 > 0 ? " " + seconds % 60 + " s" : "") : seconds + " s";
    }

    private RootStage findRootStage() {
        Object processor = Gdx.input.getInputProcessor();
        if (processor instanceof com.badlogic.gdx.InputMultiplexer) {
            for (Object each : ((com.badlogic.gdx.InputMultiplexer) processor).getProcessors()) {
                if (each instanceof RootStage) {
                    return (RootStage) each;
                }
            }
        }
        throw new IllegalStateException("the game has not started");
    }

    /**
     * The scenes on the screen, top first. The game's own scene stack can't tell: a scene taken off
     * the screen pops whichever scene is on top of the stack.
     */
    private static List<SceneObject> scenes(RootStage stage) {
        List<SceneObject> found = new ArrayList<>();
        collectScenes(stage.getRoot(), found);
        java.util.Collections.reverse(found);
        return found;
    }

    private static void collectScenes(Actor actor, List<SceneObject> found) {
        if (actor instanceof SceneObject) {
            found.add((SceneObject) actor);
        }
        if (actor instanceof Group) {
            for (Actor child : children(actor)) {
                collectScenes(child, found);
            }
        }
    }

    private void walk(Screen screen, Actor actor) {
        RootStage stage = screen.stage;
        if (!actor.isVisible()) {
            return;
        }
        if (actor instanceof DecoObject) {
            farmObject(screen, (DecoObject) actor);
            return;
        }
        if (actor == stage.tutorialManager.arrow) {
            screen.arrow = spot(stage, actor, "arrow");
            return;
        }
        if (actor instanceof TextObject) {
            String text = text((TextObject) actor);
            if (!text.isEmpty()) {
                Spot spot = spot(stage, actor, text);
                if (spot != null) {
                    screen.texts.add(spot);
                }
                screen.drawn.add(new Picture(centre(stage, actor), null, null));
            }
        }
        if ((actor instanceof SpriteObjectBase || actor instanceof Image) && actor.getColor().a > 0) {
            String region = regionName(actor);
            if (region != null) {
                // a button's own face is shown by its touch line
                boolean face = actor.getParent() instanceof SelectiveButton && ((SelectiveButton) actor.getParent()).spriteObject == actor;
                screen.drawn.add(new Picture(centre(stage, actor), bounds(stage, actor), face ? null : spot(stage, actor, region)));
            }
        }
        if (actor instanceof ScrollPane) {
            // no item: a list or view a drag scrolls, shown with its size
            float[] box = bounds(stage, actor);
            Spot spot = spot(stage, actor, Math.round(box[2] - box[0]) + "x" + Math.round(box[3] - box[1]));
            if (spot != null) {
                screen.scrolls.add(spot);
            }
        } else if (actor.getListeners().size > 0 && actor.isTouchable() && reachable(stage, actor)) {
            Spot spot = spot(stage, actor, label(actor));
            if (spot != null) {
                touchables.add(spot);
            }
        }
        if (actor instanceof Group) {
            for (Actor child : children(actor)) {
                walk(screen, child);
            }
        }
    }

    /**
     * A farm object, on the player's or a visited friend's farm, or the item being placed: the name
     * the game gives it, its tile and the point a tap leads to it by (its tile's centre; a block's or
     * a market's middle), shown when that point is on the screen.
     */
    private static void farmObject(Screen screen, DecoObject deco) {
        RootStage stage = screen.stage;
        TileData td = (TileData) read(deco, "td");
        int kind = (Integer) read(deco, "kind");
        String name;
        float up = LandLayer.TILE_H / 2f;
        switch (kind) { // DecoObject's kinds: 4 market, 5 mushroom, 6 expansion sign, 7 cloud, else MarketSd items
            case 4: {
                House house = stage.dataHolders.houseHolder.findById(td.id);
                name = "market \"" + (house != null ? house.getName(stage) : td.id) + "\"";
                up = 3 * LandLayer.TILE_H / 2f;
                break;
            }
            case 5:
                name = "mushroom";
                break;
            case 6:
                name = "locked block";
                up = 0;
                break;
            case 7:
                name = td.id > 0 ? "cloud over a market" : "cloud";
                up = 0;
                break;
            default:
                name = "\"" + td.msd.getName(stage) + "\"";
        }
        Group layer = deco.getParent();
        Vector2 centre = stage.stageToScreenCoordinates(layer.localToStageCoordinates(new Vector2(deco.getX(), deco.getY() + up)));
        int x = Math.round(centre.x), y = Math.round(centre.y);
        if (x < 0 || x >= WIDTH || y < 0 || y >= HEIGHT) {
            return;
        }
        boolean placing = layer.getParent() instanceof FarmLayer && read(layer.getParent(), "moveLayer") == layer;
        StringBuilder line = new StringBuilder(placing ? "placing " : "farm ").append(name)
                .append(' ').append(td.x).append(',').append(td.y).append(" @").append(x).append(',').append(y);
        if (kind == 1 && System.currentTimeMillis() - td.baseTime >= td.msd.seconds * 1000L && !placing) {
            line.append(" ripe");
        }
        if (placing && deco.getColor().a < 1) {
            line.append(" (can't be placed here)");
        }
        screen.farm.add(line.toString());
    }

    /** The actor's centre on the screen, with its label; null when the centre is off the screen. */
    private static Spot spot(RootStage stage, Actor actor, String label) {
        Vector2 centre = centre(stage, actor);
        int x = Math.round(centre.x), y = Math.round(centre.y);
        return x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT ? new Spot(label.replace('\n', ' '), x, y) : null;
    }

    private static Vector2 centre(RootStage stage, Actor actor) {
        return stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    /** The actor's box on the screen: left, top, right, bottom. */
    private static float[] bounds(RootStage stage, Actor actor) {
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int corner = 0; corner < 4; corner++) {
            Vector2 point = actor.localToStageCoordinates(new Vector2(corner % 2 * actor.getWidth(), corner / 2 * actor.getHeight()));
            stage.stageToScreenCoordinates(point);
            box[0] = Math.min(box[0], point.x);
            box[1] = Math.min(box[1], point.y);
            box[2] = Math.max(box[2], point.x);
            box[3] = Math.max(box[3], point.y);
        }
        return box;
    }

    /**
     * A tap at the actor's centre reaches it first: nothing over it, and nothing inside it with a
     * listener of its own, takes the touch.
     */
    private static boolean reachable(RootStage stage, Actor actor) {
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (Actor hit = stage.hit(centre.x, centre.y, true); hit != null; hit = hit.getParent()) {
            if (hit == actor) {
                return true;
            }
            if (hit.getListeners().size > 0) {
                return false;
            }
        }
        return false;
    }

    /** A touchable actor's label: its text, else its image region's name (a button's, for its touch area). */
    private static String label(Actor actor) {
        Actor scope = actor.getParent() instanceof SelectiveButton ? actor.getParent() : actor;
        String text = findText(scope);
        if (text == null) {
            text = findRegion(scope);
        }
        return text != null ? text : name(actor.getClass());
    }

    private static String findText(Actor actor) {
        if (!actor.isVisible()) {
            return null;
        }
        if (actor instanceof TextObject && !text((TextObject) actor).isEmpty()) {
            return text((TextObject) actor);
        }
        if (actor instanceof Group) {
            for (Actor child : children(actor)) {
                String text = findText(child);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static String findRegion(Actor actor) {
        String name = regionName(actor);
        if (name == null && actor instanceof Group) {
            for (Actor child : children(actor)) {
                name = findRegion(child);
                if (name != null) {
                    break;
                }
            }
        }
        return name;
    }

    /** The name of the atlas region an actor draws, read from the region or sprite it holds. */
    private static String regionName(Actor actor) {
        if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable) {
            TextureRegion region = ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion();
            return region instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion) region).name : null;
        }
        for (Class<?> type = actor.getClass(); type != Actor.class && type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    Object value = java.lang.reflect.Modifier.isStatic(field.getModifiers()) ? null : field.get(actor);
                    if (value instanceof TextureAtlas.AtlasRegion) {
                        return ((TextureAtlas.AtlasRegion) value).name;
                    }
                    if (value instanceof TextureAtlas.AtlasSprite) {
                        return ((TextureAtlas.AtlasSprite) value).getAtlasRegion().name;
                    }
                    if (value instanceof TextureAtlas.AtlasRegion[] && ((TextureAtlas.AtlasRegion[]) value).length > 0
                            && ((TextureAtlas.AtlasRegion[]) value)[0] != null) {
                        return ((TextureAtlas.AtlasRegion[]) value)[0].name;
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // not readable: look on
                }
            }
        }
        return null;
    }

    /** A group's children, copied: libGDX reuses an array's iterators, so nested loops must not share them. */
    private static Actor[] children(Actor group) {
        return ((Group) group).getChildren().toArray(Actor.class);
    }

    /** A field of the game's own that the phone has no other way to see. */
    private static Object read(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name + " in " + owner.getClass());
    }

    private static String text(TextObject object) {
        return (String) read(object, "text");
    }

    private static String name(Class<?> type) {
        while (type.isAnonymousClass()) {
            type = type.getSuperclass();
        }
        return type.getSimpleName();
    }

    /** The touchable actor shown with this label: the same label, else one containing it. */
    private Spot find(String label) {
        readout(false);
        Spot found = null;
        for (Spot spot : touchables) {
            if (spot.label.equals(label)) {
                found = spot;
            }
        }
        if (found == null) {
            for (Spot spot : touchables) {
                if (spot.label.toLowerCase(Locale.ROOT).contains(label.toLowerCase(Locale.ROOT))) {
                    found = spot;
                }
            }
        }
        if (found == null) {
            throw new IllegalStateException("nothing touchable labelled \"" + label + "\" on the screen");
        }
        return found;
    }

    /** What the phone itself shows, each once: toasts, activities started, notifications posted. */
    private void collectEvents() {
        Application app = RuntimeEnvironment.getApplication();
        int toasts = shadowOf(app).getShownToasts().size();
        if (toasts > toastsSeen) {
            toastsSeen = toasts;
            events.add("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            StringBuilder line = new StringBuilder("started ");
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                line.append("chooser \"").append(intent.getCharSequenceExtra(Intent.EXTRA_TITLE)).append("\" ");
                intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            line.append(intent.getAction());
            if (intent.getData() != null) {
                line.append(' ').append(intent.getData());
            }
            if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
                line.append(" text \"").append(intent.getStringExtra(Intent.EXTRA_TEXT)).append('"');
            }
            events.add(line.toString());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : shadowOf(nm).getActiveNotifications()) {
            String key = posted.getId() + "/" + posted.getPostTime() + "/" + posted.getNotification().when;
            if (notificationsSeen.add(key)) {
                events.add("notification #" + posted.getId() + " \"" + posted.getNotification().tickerText + "\"");
            }
        }
    }

    // ---- helpers

    private File dataDir() {
        return RuntimeEnvironment.getApplication().getFilesDir().getParentFile();
    }

    private static void copy(Path from, Path to) {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path source : (Iterable<Path>) files.sorted(Comparator.naturalOrder())::iterator) {
                Path target = to.resolve(from.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("app data not copied from " + from + " to " + to, e);
        }
    }

    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<WebView> webViews(View view) {
        List<WebView> found = new ArrayList<>();
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(webViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static void sleep(long nanos) {
        try {
            Thread.sleep(nanos / 1_000_000L, (int) (nanos % 1_000_000L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What one readout finds on the screen, in drawing order. */
    private static final class Screen {
        /** An image at least this wide (pixels) that holds a text is a panel the text is written on. */
        static final int WIDE = 200;
        /** An image thinner than this (pixels) is a rule between rows. */
        static final int LINE = 12;
        final RootStage stage;
        final List<Spot> texts = new ArrayList<>();
        final List<Picture> drawn = new ArrayList<>();
        final List<String> farm = new ArrayList<>();
        final List<Spot> scrolls = new ArrayList<>();
        Spot arrow;

        Screen(RootStage stage) {
            this.stage = stage;
        }

        /**
         * The images that tell the player something: each image shown, but for a button's own face
         * (its touch line shows it), rules, and backgrounds and frames, i.e. images that another image
         * drawn later has its centre on, or wide ones that a text has (a label on an icon leaves the
         * icon listed).
         */
        List<Spot> pictures() {
            List<Spot> shown = new ArrayList<>();
            for (int i = 0; i < drawn.size(); i++) {
                Picture picture = drawn.get(i);
                if (picture.shown == null || Math.min(picture.box[2] - picture.box[0], picture.box[3] - picture.box[1]) < LINE) {
                    continue;
                }
                boolean covered = false;
                boolean wide = picture.box[2] - picture.box[0] >= WIDE;
                for (int j = i + 1; j < drawn.size() && !covered; j++) {
                    Vector2 over = drawn.get(j).centre;
                    covered = (wide || drawn.get(j).box != null) && over.x >= picture.box[0] && over.x <= picture.box[2]
                            && over.y >= picture.box[1] && over.y <= picture.box[3];
                }
                if (!covered) {
                    shown.add(picture.shown);
                }
            }
            return shown;
        }
    }

    /** A text or an image drawn: its centre, its box (images), and its readout line (images listed). */
    private static final class Picture {
        final Vector2 centre;
        final float[] box;
        final Spot shown;

        Picture(Vector2 centre, float[] box, Spot shown) {
            this.centre = centre;
            this.box = box;
            this.shown = shown;
        }
    }

    /** A place on the screen: a text or a touchable actor, with its centre in pixels. */
    static final class Spot {
        final String label;
        final int x, y;

        Spot(String label, int x, int y) {
            this.label = label;
            this.x = x;
            this.y = y;
        }
    }
}
