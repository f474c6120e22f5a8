package com.dm.liuliu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.mitalia.commonutils.utils.CommonAppUtils;
import com.mitalia.commonutils.utils.ThreadPoolHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import okhttp3.Dispatcher;

/**
 * The host's part of a run: starts the backend replacement on loopback and points the app's host
 * setting at it, then drives the app's activities under Robolectric as a device would (grants or
 * denies the permission prompt, runs the looper, starts each activity the app starts, delivers
 * results, finishes). Used by the start (AppStart) and by the tests.
 */
public final class AppDriver {
    private static BackendServer server;

    /** The one backend replacement of this JVM; sets the system property AppConfig.HOST reads. */
    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start(Integer.getInteger("backend.port", 0));
            System.setProperty("liuliu.host", server.host());
        }
        return server;
    }

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final List<Object> answeredPrompts = new ArrayList<>();
    private int serviceStarts;
    /** Answer to the permission prompt. */
    public boolean grantPermissions = true;

    public AppDriver() {
        server();
    }

    /** Starts the manifest's launcher activity, as the launcher icon does. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity of the intent on top, then lets the app run until it is quiet. */
    public Activity start(Intent intent) {
        push(intent, null, -1);
        settle();
        return top();
    }

    /** Starts the app with the introduction already seen and logs in on the login screen. */
    public Activity loginAs(String mobile, String password) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtils.setPrefBoolean(context, "isFirstEnter", false);
        PreferenceUtils.setPrefInt(context, "lastVersonCode", CommonAppUtils.getVersionCode(context));
        launch();
        type("login_username_edit", mobile);
        type("login_password_edit", password);
        tap("login_btn_login");
        return top();
    }

    /** The back key on the screen on top (down and up, as a device sends it). */
    public void back() {
        Activity activity = top();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The window of the screen on top gains focus, as a device gives it once the window is shown. */
    public void focus() {
        stack.get(stack.size() - 1).controller.windowFocusChanged(true);
        settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, Entry caller, int requestCode) {
        try {
            ComponentName component = intent.getComponent();
            if (component == null) {
                component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
            }
            if (component == null) {
                return; // not an activity of this device (e.g. the framework's permission prompt)
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                // a cleared task: every screen in it is finished and destroyed before the new one starts
                Entry resumed = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                while (!stack.isEmpty()) {
                    Entry cleared = stack.remove(stack.size() - 1);
                    cleared.controller.get().finish();
                    if (cleared == resumed) { // those below the top are stopped already
                        cleared.controller.pause().stop();
                    }
                    cleared.controller.destroy();
                }
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).controller.get().getClass() == cls) {
                        while (stack.size() > i + 1) {
                            stack.get(stack.size() - 1).controller.get().finish();
                            pop(stack.get(stack.size() - 1));
                        }
                        stack.get(i).controller.newIntent(intent);
                        return;
                    }
                }
            }
            Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.controller.pause();
            }
            stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), caller, requestCode));
            if (below != null) {
                below.controller.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void pop(Entry entry) {
        boolean wasTop = stack.indexOf(entry) == stack.size() - 1;
        stack.remove(entry);
        Activity finished = entry.controller.get();
        ShadowActivity shadow = shadowOf(finished);
        if (entry.caller != null && stack.contains(entry.caller) && entry.requestCode >= 0) {
            shadowOf(entry.caller.controller.get()).receiveResult(finished.getIntent(),
                    shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop) { // those below the top are stopped already
            entry.controller.pause().stop();
        }
        entry.controller.destroy();
        if (wasTop && !stack.isEmpty() && stack.get(stack.size() - 1) == entry.caller) {
            entry.caller.controller.restart().resume();
        } else if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    /** Runs the looper and follows the app (prompts, started and finished activities) until it is quiet. */
    public void settle() {
        settle(15000);
    }

    public void settle(long maxMillis) {
        long deadline = System.currentTimeMillis() + maxMillis;
        int quiet = 0;
        // quiet for a second of the looper's clock (screens load 500 ms after they show)
        while (quiet < 10 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = networkBusy() || !shadowOf(Looper.getMainLooper()).isIdle();
            // a finishing screen is destroyed once the answers it waits for are in, as on a fast network
            boolean acted = answerPrompts() | followStarts() | followServices() | (!busy && dropFinished());
            if (acted || busy) {
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Waits for the app's worker thread, then tells whether requests are still out. */
    private static boolean networkBusy() {
        try {
            ThreadPoolHelper.getInstanceSingleThreadExecutor().submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            return true;
        }
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0;
    }

    private boolean answerPrompts() {
        boolean acted = false;
        for (Entry entry : new ArrayList<>(stack)) {
            Activity activity = entry.controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || answeredPrompts.contains(request)) {
                continue;
            }
            answeredPrompts.add(request);
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            if (grantPermissions) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            }
            System.out.println((grantPermissions ? "granted " : "denied ") + String.join(", ", request.requestedPermissions));
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            acted = true;
        }
        return acted;
    }

    private boolean followStarts() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return false;
        }
        int requestCode = -1;
        ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null
                : shadowOf(top()).peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent.filterEquals(next)) {
            shadowOf(top()).getNextStartedActivityForResult();
            requestCode = forResult.requestCode;
        }
        System.out.println("start " + next);
        push(next, stack.isEmpty() ? null : stack.get(stack.size() - 1), requestCode);
        return true;
    }

    @SuppressWarnings("unchecked")
    private boolean followServices() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (next == null || next.getComponent() == null) {
            return false;
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
            System.out.println("service " + next);
            Robolectric.buildService(cls, next).create().startCommand(0, ++serviceStarts);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private boolean dropFinished() {
        for (Entry entry : new ArrayList<>(stack)) {
            if (entry.controller.get().isFinishing()) {
                System.out.println("finish " + entry.controller.get().getClass().getSimpleName());
                pop(entry);
                return true;
            }
        }
        return false;
    }

    public <T extends View> T view(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        T view = id == 0 ? null : activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view @id/" + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** Taps the view with that id on the screen on top, then lets the app run. */
    public void tap(String idName) {
        View v = view(idName);
        System.out.println("tap " + idName + " -> " + v.performClick());
        settle();
    }

    public void type(String idName, String text) {
        EditText edit = view(idName);
        edit.setText(text);
    }

    /** Writes the view tree of the screen on top to standard output. */
    public void dump() {
        Activity activity = top();
        System.out.println("== screen: " + (activity == null ? "none" : activity.getClass().getName()));
        if (activity != null) {
            dump(activity.getWindow().getDecorView(), "");
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() == View.GONE) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " @id/" + v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException ignored) {
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + " [" + v.getWidth() + "x" + v.getHeight()
                + (v.getVisibility() == View.VISIBLE ? "" : " invisible") + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Writes a PNG of the screen on top. */
    public File png(File out) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        return out;
    }
}
