package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;
import com.cytezo.system.GameFramework;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import unnamed.TreeNode;

/**
 * The start: runs delusionvoice under Robolectric and plays the host's part. It registers the
 * billing stand-in, builds the activity, hands GameFramework a 640x960 surface with the GL10
 * stand-in (no GL thread runs under Robolectric), then draws a frame and idles the main looper
 * about every 33 ms of real time. It follows the script in -Dinput= (commands split by ';'):
 * wait N (frames), tap X Y and swipe X0 Y0 X1 Y1 (640x960 design units), back, click NAME (a
 * view id of the open layout), set NAME VALUE (TimePicker H:MM, SeekBar progress), dialog
 * positive|negative|neutral (latest dialog), tilt ROLL PITCH (orientation readings for a second),
 * pause, resume, network off|on, restart (a new launch in this process), shot FILE (PNG of the
 * window and any open dialog), and prints the scene tree's top nodes when they change, each clip
 * played, each dialog shown or closed, each URL opened, the save bytes that changed and
 * "finished" when the activity finishes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h960dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class StartApp {
    public ActivityController<delusionvoice> controller;
    public delusionvoice activity;
    public GameFramework game;
    /** Every line reported so far, for tests to read. */
    public final List<String> log = new ArrayList<>();
    private GL10 gl;
    private long lastIdle;
    private String scenes = "";
    private int clips;
    private byte[] save;
    private boolean paused, finished;
    private long sensorNanos;
    private NetworkInfo network;
    private final List<Dialog> shown = new ArrayList<>();
    private final Set<Dialog> closed = new HashSet<>();

    @Test
    public void start() throws Exception {
        String input = System.getProperty("input", "");
        if (input.startsWith("${")) input = ""; // no -Dinput= given
        boot();
        run(input);
        run("pause");
    }

    /** Builds the activity and hands GameFramework its surface. */
    public void boot() throws Exception {
        BillingStandIn.register(RuntimeEnvironment.getApplication());
        // The device has an orientation sensor; the activity listens to it while resumed.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        }
        controller = Robolectric.buildActivity(delusionvoice.class).setup();
        activity = controller.get();
        game = AbstractActivity.gameFramework;
        surface();
        // A device's GL thread draws while the render thread starts up; the first frames here
        // wait for its texture table as a device's slower first frames do.
        for (long end = System.nanoTime() + 5000000000L; game.textureInfos == null && System.nanoTime() < end;) {
            Thread.yield();
        }
        lastIdle = System.currentTimeMillis();
        clips = ShadowALSource.played.size(); // an earlier test's clips are not this run's
        paused = finished = false;
        save = null; // the new launch's save, as it is loaded
        report();
    }

    /** Hands GameFramework a new surface, as a device does on each start and resume. */
    private void surface() {
        gl = GL10StandIn.create();
        game.onSurfaceCreated(gl, null);
        game.onSurfaceChanged(gl, 640, 960);
    }

    /** Runs a script of commands split by ';' or new lines. */
    public void run(String input) throws Exception {
        for (String command : input.split("[;\n]")) {
            String[] w = command.trim().split("\\s+");
            switch (w[0]) {
            case "":
                break;
            case "wait":
                for (int n = Integer.parseInt(w[1]); n > 0; n--) frame();
                break;
            case "tap":
                tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                break;
            case "swipe":
                swipe(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
                break;
            case "tilt":
                tilt(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                break;
            case "pause":
                if (!paused) controller.pause();
                paused = true;
                break;
            case "resume":
                if (!paused) break;
                paused = false;
                controller.resume();
                surface();
                break;
            case "restart":
                run("pause");
                controller.stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
                boot();
                break;
            case "set":
                set(view(w[1]), w[2]);
                frame();
                break;
            case "network":
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (w[1].equals("off")) {
                    if (cm.getActiveNetworkInfo() != null) network = cm.getActiveNetworkInfo();
                    shadowOf(cm).setActiveNetworkInfo(null);
                } else if (network != null) {
                    shadowOf(cm).setActiveNetworkInfo(network);
                }
                break;
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                frame();
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                frame();
                break;
            case "click":
                click(w[1]);
                frame();
                break;
            case "dialog":
                Dialog d = ShadowDialog.getLatestDialog();
                int which = w[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
                    : w[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                ((AlertDialog) d).getButton(which).performClick();
                frame();
                break;
            case "shot":
                shot(w[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + command);
            }
        }
    }

    /** Draws frames until a line holding that text is reported; false after max frames. */
    public boolean until(String text, int max) throws InterruptedException {
        return until(0, text, max);
    }

    /** As until(text, max), looking only at the lines from index from on. */
    public boolean until(int from, String text, int max) throws InterruptedException {
        for (int n = 0, seen = from; n <= max; n++) {
            for (; seen < log.size(); seen++) if (log.get(seen).contains(text)) return true;
            if (n < max) frame();
        }
        return false;
    }

    /** Draws frames until done holds; false after max frames. */
    public boolean until(BooleanSupplier done, int max) throws InterruptedException {
        for (int n = 0; !done.getAsBoolean(); n++) {
            if (n == max) return false;
            frame();
        }
        return true;
    }

    /** One frame: GameFramework draws (while resumed), then the main looper runs what is due by real time. */
    public void frame() throws InterruptedException {
        long start = System.currentTimeMillis();
        if (!paused) game.onDrawFrame(gl);
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastIdle));
        lastIdle = now;
        report();
        long rest = 33 - (System.currentTimeMillis() - start);
        if (rest > 0) Thread.sleep(rest);
    }

    /** A finger down for 3 frames, then up, through the activity's touch dispatch. */
    public void tap(float x, float y) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < 3; i++) frame();
        touch(down, MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** A finger moved from (x0,y0) to (x1,y1) over three frames, then lifted. */
    public void swipe(float x0, float y0, float x1, float y1) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x0, y0);
        frame();
        touch(down, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        frame();
        touch(down, MotionEvent.ACTION_UP, x1, y1);
        frame();
    }

    /** A touch event at (x,y) in design units, through the activity's touch dispatch. */
    public void touch(long down, int action, float x, float y) {
        int[] at = new int[2];
        game.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
            at[0] + x * GameFramework.scale, at[1] + y * GameFramework.scale, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** An orientation reading held for a second: the sensor reports it each frame to its listeners. */
    public void tilt(float roll, float pitch) throws InterruptedException {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        for (int i = 0; i < 30; i++) {
            sensorNanos += 33000000L;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setTimestamp(sensorNanos).setValues(new float[] {0, pitch, roll}).build());
            frame();
        }
    }

    /** What a user's drag does: a TimePicker turned to H:MM, a SeekBar dragged to a progress. */
    private static void set(View view, String value) {
        if (view instanceof TimePicker) {
            String[] t = value.split(":");
            ((TimePicker) view).setHour(Integer.parseInt(t[0]));
            ((TimePicker) view).setMinute(Integer.parseInt(t[1]));
            return;
        }
        SeekBar bar = (SeekBar) view;
        float x = bar.getPaddingLeft() + Integer.parseInt(value) * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / (float) bar.getMax();
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Clicks the view of that id name, looked up in the topmost open layout first. */
    public void click(String name) {
        view(name).performClick();
    }

    /** The view of that id name, looked up in the topmost open layout first. */
    public View view(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = null;
        ViewGroup layouts = activity.stretchContainer;
        for (int i = layouts == null ? 0 : layouts.getChildCount(); view == null && --i >= 0;) {
            view = layouts.getChildAt(i).findViewById(id);
        }
        for (int i = shown.size(); view == null && --i >= 0;) {
            if (shown.get(i).isShowing()) view = shown.get(i).findViewById(id);
        }
        if (view == null) view = activity.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + name);
        return view;
    }

    private void shot(String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog d : shown) {
            if (!d.isShowing()) continue;
            View v = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - v.getWidth()) / 2f, (root.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Prints what changed since the last report. */
    private void report() {
        String now = game.spriteManager == null ? "" : describe(game.spriteManager, 2);
        if (!now.equals(scenes)) print("scene: " + (scenes = now));
        synchronized (ShadowALSource.played) {
            while (clips < ShadowALSource.played.size()) {
                print("clip: " + ShadowALSource.played.get(clips++));
            }
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!shown.contains(d) && d.isShowing()) {
                shown.add(d);
                print("dialog: " + text(d));
            }
        }
        for (Dialog d : shown) {
            if (!d.isShowing() && closed.add(d)) print("dialog closed: " + text(d));
        }
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) print("url: " + i.getDataString());
        }
        if (delusionvoice.saveData != null) {
            byte[] bytes = delusionvoice.saveData.bytes;
            if (save == null) save = new byte[bytes.length];
            StringBuilder changed = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] != save[i]) changed.append(' ').append(i).append('=').append(bytes[i] & 255);
            }
            if (changed.length() > 0) print("save:" + changed);
            save = Arrays.copyOf(bytes, bytes.length);
        }
        if (!finished && activity.isFinishing()) {
            finished = true;
            print("finished");
        }
    }

    private void print(String line) {
        log.add(line);
        System.out.println(line);
    }

    private static String text(Dialog d) {
        if (d instanceof AlertDialog) {
            ShadowAlertDialog a = shadowOf((AlertDialog) d);
            return '"' + String.valueOf(a.getTitle()) + "\" \"" + a.getMessage() + '"';
        }
        CharSequence title = shadowOf(d).getTitle();
        return d.getClass().getSimpleName() + (title == null || title.length() == 0 ? "" : " \"" + title + '"');
    }

    /** Class names of a node's children in key order, with theirs in brackets, depth levels deep. */
    private static String describe(TreeNode node, int depth) {
        Map<Object, Object> children = node.children == null ? Map.of() : new TreeMap<Object, Object>(node.children);
        StringBuilder s = new StringBuilder();
        for (Object child : children.values()) {
            if (s.length() > 0) s.append(' ');
            s.append(child.getClass().getSimpleName());
            String inner = depth > 1 ? describe((TreeNode) child, depth - 1) : "";
            if (!inner.isEmpty()) s.append('[').append(inner).append(']');
        }
        return s.toString();
    }
}
