/*
 * Drives the app under Robolectric by playing the system's part around it. start() binds the music
 * service, describes every media source to the player and launches MainActivity. settle() then
 * advances the main looper in 50 ms rounds, while follow() turns each activity that the top one
 * starts into a new controller on fStack, or records it in fOutside when it leaves the package.
 * fStack and fRequests grow and shrink together, so a finishing activity's result reaches the
 * activity below it with the code it was started with. Steps act on top() and then settle, and
 * screen() reports what shows and saves a PNG of it.
 */
package com.telvaria.efpe.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.telvaria.efpe.MainActivity;
import com.telvaria.efpe.services.BackgroundSoundService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: hosts the app under Robolectric in place of a phone. It launches MainActivity as the
 * launcher does, plays the system's part (the music service bound, media known to the player,
 * activities started, stopped and their results handed back) and runs the steps that the
 * efpe.do property lists, separated by ';', printing the screen and saving it as a PNG after
 * each:
 *   tap X Y | swipe X1 Y1 X2 Y2 | click ID | type ID TEXT | back | ok | wait MS | pick FILE
 * pick answers the gallery (or any app outside this one that was asked for a result) with FILE.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Controllers of the app's own activities in start order; the last is the top one, and it is
     * the only one that follow() watches for new starts.
     */
    private final LinkedList<ActivityController<? extends Activity>> fStack = new LinkedList<>();
    /**
     * The request code each activity in fStack was started with, at the same index; a negative
     * code means that no result is handed back when it finishes.
     */
    private final LinkedList<Integer> fRequests = new LinkedList<>();
    /**
     * The latest request sent to no component or to another package; it stays pending until
     * answer() delivers a result, and screen() reports it while it is set.
     */
    private ShadowActivity.IntentForResult fOutside;
    private BackgroundSoundService fService;
    /**
     * How many toasts screen() has already reported, so each toast appears in one screen only.
     */
    private int fToasts;
    /**
     * Number of the next screenshot file, counting from 0 for each host.
     */
    private int fShot;

    @Test
    public void run() throws Exception {
        AppHost host = start();
        System.out.println(host.screen());
        // An unset property gives an empty string, so only the start screen is printed; empty
        // pieces from doubled or trailing ';' are skipped.
        for (String step : System.getProperty("efpe.do", "").split(";")) {
            if (step.trim().length() > 0) {
                // Splitting into at most three parts lets the last part keep its spaces, as TEXT
                // and FILE need; swipe rejoins its coordinates from the second and third parts.
                host.step(step.trim().split(" ", 3));
                System.out.println("> " + step.trim() + "\n" + host.screen());
            }
        }
    }

    /** Starts the app: the music service, the media and MainActivity as the launcher starts it. */
    public static AppHost start() {
        // Every data source is described to the shadow player as 3000 ms long with no preparation
        // delay, so no source needs registering one by one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AppHost host = new AppHost();
        host.fService = Robolectric.buildService(BackgroundSoundService.class).create().get();
        // Registering the binder of this instance for the service's component makes the app's
        // bindService calls connect to it rather than to a service the app creates.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BackgroundSoundService.class), host.fService.onBind(null));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() takes MainActivity through create, start and resume to visible.
        host.fStack.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        // The code -1 keeps fRequests as long as fStack and sends no result when MainActivity
        // finishes.
        host.fRequests.add(-1);
        // A first round runs work posted during start-up and follows any activity that work
        // starts.
        host.settle(0);
        return host;
    }

    public BackgroundSoundService service() {
        return fService;
    }

    public Activity top() {
        return fStack.isEmpty() ? null : fStack.getLast().get();
    }

    /** What the app last asked of an app outside it, or null. */
    public Intent outside() {
        return fOutside == null ? null : fOutside.intent;
    }

    /** Runs the app for ms of its time, following its activities; its own threads get real time too. */
    public void settle(long ms) {
        // One round per 50 ms of looper time, counting t = 0: settle(0) runs one round, and
        // settle(1000) runs 21 rounds and advances the clock 1050 ms.
        for (long t = 0; t <= ms; t += 50) {
            try {
                // A short real sleep gives the app's background threads time to post their results
                // before the looper runs.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Following both before and after the clock moves catches starts and finishes from
            // work already queued and from work falling due in this 50 ms.
            follow();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
        }
    }

    /** Takes the posts of the app's own threads (network) as they come, for up to 10 s of real time. */
    public void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, for at most 200 rounds of 50 ms real sleep,
        // about 10 s; each settle(0) also moves the looper clock 50 ms, and running out of time
        // returns silently, so callers check the state themselves.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            settle(0);
        }
    }

    private void follow() {
        // Running due tasks first lets the top activity record its starts and finishes before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Repeats until a pass changes nothing; a newly pushed activity is checked on the next
        // pass, so chains of starts and finishes are followed through.
        for (boolean changed = true; changed && !fStack.isEmpty(); ) {
            changed = false;
            ActivityController<? extends Activity> c = fStack.getLast();
            // Each started intent is handed out once.
            ShadowActivity.IntentForResult next = shadowOf(c.get()).getNextStartedActivityForResult();
            // Only an intent naming a class in the app's own package runs here as a new activity;
            // any other, including one without a component, counts as a request outside the app.
            if (next != null && next.intent.getComponent() != null
                    && next.intent.getComponent().getPackageName().equals(c.get().getPackageName())) {
                // As on a device, onUserLeaveHint is sent unless the intent carries
                // FLAG_ACTIVITY_NO_USER_ACTION.
                if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) == 0) {
                    c.userLeaving();
                }
                // The caller pauses before the new activity resumes and stops only after it is set
                // up, matching the platform's order of calls.
                c.pause();
                ActivityController<? extends Activity> n = Robolectric.buildActivity(activityClass(next.intent), next.intent);
                fStack.add(n.setup());
                fRequests.add(next.requestCode);
                c.stop();
                changed = true;
            } else if (next != null) {
                // Only the latest outside request is kept; changed stays false, so the loop ends.
                fOutside = next;
            } else if (c.get().isFinishing()) {
                // A finishing top activity is taken to destroyed and popped together with its
                // request code.
                c.pause().stop().destroy();
                fStack.removeLast();
                int request = fRequests.removeLast();
                if (!fStack.isEmpty()) {
                    ActivityController<? extends Activity> caller = fStack.getLast();
                    // Only a caller that asked with a non-negative code gets onActivityResult,
                    // with the finished activity's result code and data, before it restarts and
                    // resumes.
                    if (request >= 0) {
                        ShadowActivity s = shadowOf(c.get());
                        shadowOf(caller.get()).callOnActivityResult(request, s.getResultCode(), s.getResultIntent());
                    }
                    caller.restart().resume();
                }
                // When the last activity finishes, the stack empties, the loop stops and top()
                // returns null.
                changed = true;
            }
            // Tasks posted by these lifecycle calls run before the next pass looks at the top
            // again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A class missing from the class path becomes an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers what the app asked of an app outside it. */
    public void answer(int resultCode, Intent data) {
        // Requires a pending outside request; the result goes to whichever activity is on top now,
        // then the request is cleared and the app runs for a second.
        shadowOf(top()).callOnActivityResult(fOutside.requestCode, resultCode, data);
        fOutside = null;
        settle(1000);
    }

    public void step(String... s) throws Exception {
        switch (s[0]) {
        case "tap": touch(f(s[1]), f(s[2]), f(s[1]), f(s[2])); break;
        case "swipe":
            // "swipe 10 400 10 100" arrives as [swipe, 10, 400 10 100]; rejoining and splitting
            // again gives the four coordinates.
            String[] p = (s[1] + " " + s[2]).split(" ");
            touch(f(p[0]), f(p[1]), f(p[2]), f(p[3]));
            break;
        case "click": view(s[1]).performClick(); break;
        // Sets the text directly, without key events.
        case "type": ((TextView) view(s[1])).setText(s[2]); break;
        case "back":
            // Back goes to the top activity as a down and then an up key event, as a key press
            // arrives.
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            break;
        case "ok": ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); break;
        // wait returns after its own settle, skipping the second of settling that every other step
        // gets.
        case "wait": settle(Long.parseLong(s[1])); return;
        // The path is rebuilt from the second and third parts so that it can hold spaces: "pick
        // /tmp/my photo.png" gives /tmp/my photo.png.
        case "pick": answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(s[1] + (s.length > 2 ? " " + s[2] : ""))))); break;
        default: throw new IllegalArgumentException("Unknown step: " + s[0]);
        }
        settle(1000);
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }

    /** A touch on the screen from one point to another, in the app's window. */
    public void touch(float x1, float y1, float x2, float y2) {
        // All events share t as their down time, and their event times run from t to t + 320.
        long t = SystemClock.uptimeMillis();
        Activity a = top();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // A tap skips these moves; a swipe gets five, each a fifth further along: from (0,100) to
        // (100,100) they fall at x = 20, 40, 60, 80, 100, 20 ms apart.
        for (int i = 1; i <= 5 && (x1 != x2 || y1 != y2); i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        // A swipe holds still at its end, so that it doesn't fling.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x2, y2, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, x2, y2, 0));
        // Tasks posted by the touch run before returning; callers settle for later work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The topmost shown view with that id name in the top activity. */
    public View view(String id) {
        int n = top().getResources().getIdentifier(id, "id", top().getPackageName());
        View found = null;
        for (View v : views(top().getWindow().getDecorView(), new ArrayList<View>())) {
            // The walk is pre-order and later matches replace earlier ones, so the last shown
            // match in tree order wins.
            if (v.getId() == n && v.isShown()) found = v;
        }
        if (found == null) throw new IllegalStateException("No view " + id + " shows");
        return found;
    }

    private static ArrayList<View> views(View v, ArrayList<View> list) {
        // Depth-first pre-order: a parent comes before its children, and children come in index
        // order.
        list.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), list);
        }
        return list;
    }

    /** The shown screen as text, also saved as target/screen-N.png. */
    public String screen() throws IOException {
        StringBuilder b = new StringBuilder();
        // With no activity left, nothing is drawn or saved, and the counters stay as they are.
        if (top() == null) return "The app has closed.\n";
        b.append("Activity: ").append(top().getClass().getSimpleName()).append('\n');
        for (View v : views(top().getWindow().getDecorView(), new ArrayList<View>())) {
            // Only shown views with ids from the app's own package are listed, which leaves out
            // views whose ids come from the framework's package.
            if (v.getId() > 0 && v.isShown() && top().getResources().getResourcePackageName(v.getId()).equals(top().getPackageName())) {
                b.append("  ").append(top().getResources().getResourceEntryName(v.getId()))
                        .append(" (").append(v.getClass().getSimpleName()).append(')');
                if (v instanceof TextView) b.append(": ").append(((TextView) v).getText());
                // The drawable's resource id is 0 for a drawable not loaded from a resource, and
                // then nothing is appended.
                int picture = v instanceof ImageView && ((ImageView) v).getDrawable() != null
                        ? shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() : 0;
                if (picture > 0) b.append(": ").append(top().getResources().getResourceEntryName(picture));
                if (v instanceof WebView) b.append(": ").append(((WebView) v).getUrl());
                if (v instanceof VideoView) b.append(": ").append(shadowOf((VideoView) v).getVideoURIString())
                        .append(((VideoView) v).isPlaying() ? " playing" : "");
                b.append('\n');
            }
        }
        // Only the latest dialog is checked, only while it shows, and it is read as an
        // AlertDialog.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            b.append("Alert: ").append(shadowOf((AlertDialog) d).getTitle()).append(" / ").append(shadowOf((AlertDialog) d).getMessage()).append('\n');
        }
        // Reports at most the newest toast since the last screen: if two appeared, only the second
        // one's text is printed.
        if (ShadowToast.shownToastCount() > fToasts) {
            fToasts = ShadowToast.shownToastCount();
            b.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        if (fOutside != null) b.append("Asked outside the app: ").append(fOutside.intent).append('\n');
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create
        // directories, so target must exist.
        File file = new File("target/screen-" + (fShot++) + ".png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        b.append("Saved ").append(file.getAbsolutePath()).append('\n');
        return b.toString();
    }
}
