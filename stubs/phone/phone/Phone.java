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
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.quatera.android.alice.MainActivity;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.SceneObject;
import com.quatera.android.alice.gameobject.common.SelectiveButton;
import com.quatera.android.alice.gameobject.common.TextObject;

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
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("default", text));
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
        try {
            Field field = AndroidGraphics.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(graphics);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
            List<Spot> texts = new ArrayList<>();
            walk(stage, stage.getRoot(), texts);
            for (Spot spot : texts) {
                out.append("text \"").append(spot.label).append("\" @").append(spot.x).append(',').append(spot.y).append('\n');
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

    @SuppressWarnings("unchecked")
    private static List<SceneObject> scenes(RootStage stage) {
        try {
            Field field = stage.sceneStack.getClass().getDeclaredField("stack");
            field.setAccessible(true);
            return new ArrayList<>((List<SceneObject>) field.get(stage.sceneStack));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void walk(RootStage stage, Actor actor, List<Spot> texts) {
        if (!actor.isVisible()) {
            return;
        }
        if (actor instanceof TextObject) {
            String text = text((TextObject) actor);
            if (!text.isEmpty()) {
                add(texts, stage, actor, text);
            }
        }
        if (actor.getListeners().size > 0 && actor.isTouchable() && reachable(stage, actor)) {
            add(touchables, stage, actor, label(actor));
        }
        if (actor instanceof Group) {
            for (Actor child : children(actor)) {
                walk(stage, child, texts);
            }
        }
    }

    private static void add(List<Spot> list, RootStage stage, Actor actor, String label) {
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        stage.stageToScreenCoordinates(centre);
        int x = Math.round(centre.x), y = Math.round(centre.y);
        if (x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT) {
            list.add(new Spot(label.replace('\n', ' '), x, y));
        }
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

    private static String text(TextObject object) {
        try {
            Field field = TextObject.class.getDeclaredField("text");
            field.setAccessible(true);
            return (String) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
