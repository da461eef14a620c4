/*
 * Stands in for the Android system's activity and service manager under Robolectric, which plays
 * the rest of the device. Robolectric runs one activity or service when asked; a device also
 * starts the services the app starts, launches the activities it starts (keeping a back stack,
 * returning results, resuming the one below when one finishes), and lets time pass while worker
 * threads talk to the servers. This class does that and no more, plus what a user does with the
 * screen: read its texts, tap, type, press Back, take a screenshot. The package gets one signing
 * certificate, as an installed app has. Under @GraphicsMode(NATIVE) the windows also draw their
 * frames as time passes (Robolectric's real draw traversals), which screenshot() needs.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.MenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Device {

    /** Something the test waits for. */
    public interface Condition {
        boolean holds();
    }

    private static final long STEP_MS = 20;
    private static final int QUIET_STEPS = 5;
    private static final long SETTLE_MS = 15000;

    /** An activity on the back stack and who started it for a result. */
    private static final class Task {
        final ActivityController<? extends Activity> controller;
        final Task caller;
        final int requestCode;
        boolean resumed;
        boolean stopped;

        Task(ActivityController<? extends Activity> controller, Task caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
    private final List<Task> stack = new ArrayList<Task>();
    private final Map<String, ServiceController<? extends Service>> services =
            new LinkedHashMap<String, ServiceController<? extends Service>>();
    private final Map<String, Integer> lastStartIds = new LinkedHashMap<String, Integer>();
    private final List<Intent> outside = new ArrayList<Intent>();
    private ShadowActivity anyActivity;
    private int nextStartId;

    public Device() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("luul host device certificate".getBytes())};
        // an installed app holds the permissions its manifest asks for; this device has no Play services
        shadowOf(app).grantPermissions(info.requestedPermissions);
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        if (ShadowView.useRealGraphics()) {
            // windows draw their frames as time passes, which also runs the views' animations
            ShadowView.setUseRealDrawTraversals(true);
        }
    }

    // ------------------------------------------------------------------ launcher

    /** Starts the manifest's MAIN/LAUNCHER activity as the launcher does, then settles. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo found = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setPackage(null);
        main.setComponent(new ComponentName(app.getPackageName(), found.activityInfo.name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(main, null, -1);
        settle();
        return top();
    }

    // ------------------------------------------------------------------ time passing

    /** Lets the device run until nothing is pending (or 15 s have passed). */
    public void settle() {
        run(null, SETTLE_MS);
    }

    /** Lets the device run until the condition holds; fails after timeoutMs. */
    public void waitFor(Condition condition, long timeoutMs) {
        run(condition, timeoutMs);
    }

    private void run(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        int quiet = 0;
        while (true) {
            boolean busy = step();
            if (condition != null && condition.holds()) {
                return;
            }
            if (condition == null) {
                quiet = busy || workersBusy() ? 0 : quiet + 1;
                if (quiet >= QUIET_STEPS) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                if (condition != null) {
                    throw new AssertionError("condition not met after " + timeoutMs + " ms; screen: " + screenTexts());
                }
                return;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // time on the device passes as it does here
            mainLooper.idleFor(Duration.ofMillis(STEP_MS));
        }
    }

    /** One round of the system's work; true if anything happened. */
    private boolean step() {
        boolean busy = false;
        if (!mainLooper.isIdle()) {
            mainLooper.idle();
            busy = true;
        }
        busy |= startServices();
        busy |= stopServices();
        busy |= startActivities();
        busy |= finishActivities();
        return busy;
    }

    /** A thread of the app's own code that is running (not waiting or sleeping), e.g. in a request. */
    private boolean workersBusy() {
        String pkg = app.getPackageName() + ".";
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = e.getKey().getState();
            if (e.getKey() == Thread.currentThread() || (state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED)) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().startsWith(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ services

    private boolean startServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            any = true;
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                System.err.println("Device: no service in the manifest for " + intent);
                continue;
            }
            String name = info.serviceInfo.name;
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(Device.<Service>classOf(name), intent).create();
                services.put(name, controller);
            }
            int startId = ++nextStartId;
            lastStartIds.put(name, startId);
            controller.withIntent(intent).startCommand(0, startId);
        }
        return any;
    }

    /** The app stops its services only with stopSelf. */
    private boolean stopServices() {
        boolean any = false;
        for (String name : new ArrayList<String>(services.keySet())) {
            ShadowService shadow = shadowOf(services.get(name).get());
            int id = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
            // stopSelf(startId) stops only when no later start has come in
            if (shadow.isStoppedBySelf() && (id <= 0 || id >= lastStartIds.get(name))) {
                services.remove(name).destroy();
                any = true;
            }
        }
        return any;
    }

    /** The class the manifest names. */
    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> classOf(String name) {
        try {
            return (Class<? extends T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("manifest names a missing class " + name, e);
        }
    }

    /** The running instance of a started service, or null. */
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    // ------------------------------------------------------------------ activities

    private boolean startActivities() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            any = true;
            int requestCode = -1;
            ShadowActivity.IntentForResult forResult;
            // the same starts, with their request codes, in the same order
            while (anyActivity != null && (forResult = anyActivity.getNextStartedActivityForResult()) != null) {
                if (forResult.intent == intent) {
                    requestCode = forResult.requestCode;
                    break;
                }
            }
            startActivity(intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), requestCode);
        }
        return any;
    }

    private void startActivity(Intent intent, Task caller, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls = Device.<Activity>classOf(info.activityInfo.name);
        if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP))
                == Intent.FLAG_ACTIVITY_REORDER_TO_FRONT && bringToFront(cls, intent)) {
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // an instance already on the stack is finished with all above it, then started anew
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).activity().getClass() == cls) {
                    for (int j = stack.size() - 1; j >= i; j--) {
                        stack.get(j).activity().finish();
                    }
                    while (finishActivities()) {
                        // all of them
                    }
                    break;
                }
            }
        }
        Task below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (requestCode >= 0 && caller != null) {
            shadowOf(controller.get()).setCallingActivity(caller.activity().getComponentName());
        }
        anyActivity = shadowOf(controller.get());
        Task task = new Task(controller, requestCode >= 0 ? caller : null, requestCode);
        stack.add(task);
        controller.setup().windowFocusChanged(true);
        task.resumed = true;
        if (below != null && !below.stopped) {
            if (!below.activity().isFinishing()) {
                below.controller.saveInstanceState(new Bundle());
            }
            below.controller.stop();
            below.stopped = true;
        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT: a running instance of the class moves to the top of the stack
     * and gets the intent through onNewIntent. False when there is none.
     */
    private boolean bringToFront(Class<? extends Activity> cls, Intent intent) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Task task = stack.get(i);
            if (task.activity().getClass() != cls || task.activity().isFinishing()) {
                continue;
            }
            Task top = stack.get(stack.size() - 1);
            if (task != top) {
                if (top.resumed) {
                    top.controller.pause();
                    top.resumed = false;
                }
                stack.remove(i);
                stack.add(task);
            }
            task.controller.newIntent(intent);
            if (task != top) {
                if (task.stopped) {
                    task.controller.restart();
                    task.stopped = false;
                }
                task.controller.resume().topActivityResumed(true).windowFocusChanged(true);
                task.resumed = true;
                top.controller.saveInstanceState(new Bundle());
                top.controller.stop();
                top.stopped = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes the topmost finished activity off the stack as Android does; when it was on top it
     * returns its result and the one below comes back. True if there was one.
     */
    private boolean finishActivities() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Task task = stack.get(i);
            if (!task.activity().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            if (task.resumed) {
                task.controller.pause();
                task.resumed = false;
            }
            stack.remove(i);
            Task newTop = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (wasTop && newTop != null && newTop.stopped) {
                newTop.controller.restart();
                newTop.stopped = false;
            }
            if (task.caller != null && stack.contains(task.caller)) {
                ShadowActivity finished = shadowOf(task.activity());
                shadowOf(task.caller.activity()).internalCallDispatchActivityResult(
                        null, task.requestCode, finished.getResultCode(), finished.getResultIntent());
            }
            if (wasTop && newTop != null && !newTop.activity().isFinishing()) {
                newTop.controller.resume().topActivityResumed(true).windowFocusChanged(true);
                newTop.resumed = true;
            }
            if (!task.stopped) {
                task.controller.stop();
            }
            task.controller.destroy();
            return true;
        }
        return false;
    }

    /** Turns the device: the foreground activity is made again from its saved state, as the system does. */
    public void rotate() {
        stack.get(stack.size() - 1).controller.recreate();
        settle();
    }

    /** The foreground activity, or null when none is left. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** The activities on the back stack, bottom first. */
    public List<Activity> backStack() {
        List<Activity> list = new ArrayList<Activity>();
        for (Task task : stack) {
            list.add(task.activity());
        }
        return list;
    }

    /** Intents for other apps (browser, mail, ...) that the app started, oldest first. */
    public List<Intent> outsideIntents() {
        return outside;
    }

    // ------------------------------------------------------------------ alarms

    /** Fires every alarm that is set, as if its time had come, then settles. */
    public void fireAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) {
            alarms.fireAlarm(alarm);
        }
        settle();
    }

    // ------------------------------------------------------------------ the screen

    /** Showing dialogs of the foreground activity, the topmost last. */
    public List<Dialog> dialogs() {
        List<Dialog> list = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && owner(dialog.getContext()) == top() && top() != null) {
                list.add(dialog);
            }
        }
        return list;
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Window roots on screen, the topmost first. */
    private List<View> windows() {
        List<View> roots = new ArrayList<View>();
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * The texts shown: the activity's window, then its dialogs (TextView/Button texts, EditText
     * hints, and the description of a tappable picture in brackets).
     */
    public List<String> screenTexts() {
        List<String> texts = new ArrayList<String>();
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            collectTexts(roots.get(i), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = text(view);
        if (text != null) {
            texts.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** What a view shows as text: its text, an empty field's hint, "[description]" of a tappable picture. */
    private static String text(View view) {
        CharSequence text = null;
        if (view instanceof TextView) {
            text = ((TextView) view).getText();
            if (view instanceof EditText && text.length() == 0) {
                text = ((TextView) view).getHint();
            }
        } else if (view.isClickable() && view.getContentDescription() != null) {
            text = "[" + view.getContentDescription() + "]";
        }
        return text == null || text.toString().strip().length() == 0 ? null : text.toString().strip();
    }

    /** The shown view with this id, looking at the topmost window first. */
    public View find(int id) {
        for (View root : windows()) {
            View view = find(root, id, null);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on screen: " + screenTexts());
    }

    /**
     * The shown view showing this text (or hint), looking at the topmost window first; a list
     * holding a row with that text further down is scrolled to it, as a user would.
     */
    public View find(String text) {
        for (int tries = 0; tries < 2; tries++) {
            for (View root : windows()) {
                View view = find(root, 0, text);
                if (view != null) {
                    return view;
                }
            }
            if (!scrollTo(text)) {
                break;
            }
        }
        throw new AssertionError("no \"" + text + "\" on screen: " + screenTexts());
    }

    private boolean scrollTo(String text) {
        List<AbsListView> lists = new ArrayList<AbsListView>();
        for (View root : windows()) {
            collectLists(root, lists);
        }
        for (AbsListView list : lists) {
            for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
                List<String> texts = new ArrayList<String>();
                collectTexts(list.getAdapter().getView(position, null, list), texts);
                if (texts.contains(text)) {
                    list.setSelection(position);
                    settle();
                    return true;
                }
            }
        }
        return false;
    }

    private static void collectLists(View view, List<AbsListView> lists) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AbsListView) {
            lists.add((AbsListView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectLists(group.getChildAt(i), lists);
            }
        }
    }

    private static View find(View view, int id, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (text == null ? view.getId() == id : text.equals(text(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void click(int id) {
        click(find(id));
    }

    public void click(String text) {
        click(find(text));
    }

    /** A tap on the view: it reaches the innermost clickable view around it, or its list row. */
    public void click(View view) {
        View target = view;
        while (target != null) {
            ViewParent parent = target.getParent();
            if (target.isClickable()) {
                if (!target.isEnabled()) {
                    throw new AssertionError("disabled: " + target);
                }
                target.performClick();
                break;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                break;
            }
            target = parent instanceof View ? (View) parent : null;
        }
        if (target == null) {
            throw new AssertionError("nothing to tap at " + view);
        }
        settle();
    }

    /** Types into the shown text field with this id (replacing what it holds). */
    public void type(int id, String text) {
        View view = find(id);
        if (!(view instanceof EditText) || !view.isEnabled()) {
            throw new AssertionError("not a text field one can type in: " + view);
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        settle();
    }

    /**
     * Picks an item of the foreground activity's options menu (or the action bar's home button,
     * android.R.id.home) as the action bar does.
     */
    public void clickMenuItem(int id) {
        Activity activity = top();
        MenuItem item;
        if (id == android.R.id.home) {
            if (activity.getActionBar() == null || (activity.getActionBar().getDisplayOptions()
                    & (android.app.ActionBar.DISPLAY_HOME_AS_UP | android.app.ActionBar.DISPLAY_SHOW_HOME)) == 0) {
                throw new AssertionError("the action bar shows no home button");
            }
            item = new ActionMenuItem(activity, 0, android.R.id.home, 0, 0, activity.getTitle());
        } else {
            Menu menu = new MenuBuilder(activity);
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
            item = menu.findItem(id);
            if (item == null || !item.isVisible() || !item.isEnabled()) {
                throw new AssertionError("no menu item " + app.getResources().getResourceEntryName(id) + " to pick");
            }
        }
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        settle();
    }

    /** The Back key, to the topmost window. */
    public void pressBack() {
        List<Dialog> dialogs = dialogs();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        if (!dialogs.isEmpty()) {
            Dialog dialog = dialogs.get(dialogs.size() - 1);
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else {
            top().dispatchKeyEvent(down);
            top().dispatchKeyEvent(up);
        }
        settle();
    }

    /** Draws the foreground window, with its dialogs over it, into a PNG. */
    public void screenshot(File png) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // a moment passes so that running animations end
        mainLooper.idleFor(Duration.ofSeconds(1));
        decor.draw(canvas);
        for (Dialog dialog : dialogs()) {
            View view = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        png.getAbsoluteFile().getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
