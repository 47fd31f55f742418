package com.meldarel.volkswagen;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.database.DatabaseManager;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.model.sync_manager.SyncManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the start and the tests: the backend stand-in up, activities started from the intents
 * that the app sends, the main looper run.
 */
public final class Host {

    private Host() {
    }

    /**
     * Starts the backend stand-in with its initial data, and forgets the app's singletons of the previous test
     * (Robolectric keeps static fields from one test to the next; a device starts a new process).
     */
    public static void backend() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        for (Class<?> cls : new Class<?>[] {DatabaseManager.class, Session.class, NetworkManager.class,
                SyncManager.class, SharedPreferencesHelper.class, AnalyticsHelper.class}) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (work on other threads, such as requests, included). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The launcher, then the welcome screen once its first run has loaded the vehicle catalogue (20 s after the
     * welcome screen opens), as a user who waits for it sees it.
     */
    public static Activity firstRun() throws Exception {
        launch();
        final Activity home = follow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        idleUntil(() -> DatabaseManager.getInstance(home).getDaoSession().getVehicleDao().count() > 0);
        return home;
    }

    /** The sign-in form, reached as a user does: the welcome screen's sign-in button after the first run. */
    public static Activity openSignIn() throws Exception {
        firstRun().findViewById(R.id.sign_in_button).performClick();
        return follow();
    }

    /** Signs in through the screens as a user does; returns the activity that the sign-in opens. */
    public static Activity signIn(String email, String password) throws Exception {
        Activity signIn = openSignIn();
        ((TextView) signIn.findViewById(R.id.email_edit_text)).setText(email);
        ((TextView) signIn.findViewById(R.id.password_edit_text)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        Activity main = null;
        long end = System.currentTimeMillis() + 10000;
        while (main == null && System.currentTimeMillis() < end) {
            idle();
            main = follow();
        }
        return main;
    }

    /** Starts the screens the app asks for until one of the class is up (and still open), and returns it. */
    public static Activity open(Class<? extends Activity> cls) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Activity found = null;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                if (found != null && !found.isFinishing()) {
                    return found;
                }
                idle();
            } else if (next.getComponent() != null) {
                Activity started = start(next);
                if (started.getClass() == cls) {
                    found = started;
                }
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The result of a finished screen, delivered to the screen that started it for a result, as the system does. */
    public static void back(Activity activity, Activity finished) {
        idle();
        assertTrue(finished.isFinishing());
        shadowOf(activity).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** Taps the row at the position (headers counted) of the list, and returns the screen that opens. */
    public static Activity row(Activity activity, int listId, int position) throws Exception {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        return follow();
    }

    /** Opens a picker from the form's row, taps the entry that shows the text, and hands the result back. */
    public static void pick(Activity form, int position, int pickerListId, String text) throws Exception {
        Activity picker = row(form, R.id.fields_list_view, position);
        ListView list = (ListView) picker.findViewById(pickerListId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (texts(view).contains(text)) {
                list.performItemClick(view, i, list.getItemIdAtPosition(i));
                back(form, picker);
                return;
            }
        }
        throw new AssertionError(text + " not in the picker");
    }

    /** The error banner's text view: the only text view of the screen without an id. */
    public static TextView banner(View view) {
        if (view instanceof TextView && view.getId() == View.NO_ID) {
            return (TextView) view;
        }
        TextView found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && found == null; i++) {
                found = banner(((ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }

    /** Starts the activity of the intent as the system would, runs the looper and returns it. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        // An activity that finishes in onCreate is not started, as on a device.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        idle();
        return controller.get();
    }

    /** The screen as the system rebuilds it from its saved state after the process was killed; returns the new one. */
    public static Activity restore(Activity activity) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        Activity restored = Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
        idle();
        return restored;
    }

    /** The launcher activity, started by the intent that a launcher sends. */
    public static Activity launch() throws ClassNotFoundException {
        android.content.Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activities that the app asked for since the last call and returns the last one (or null). */
    public static Activity follow() throws ClassNotFoundException {
        Activity last = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue;
            }
            last = start(next);
        }
        return last;
    }

    /** Runs the main looper, and the work that other threads hand to it, for a while. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The screen below comes back to the front once the one on top has closed: paused, stopped, restarted, resumed. */
    public static void toFront(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        idle();
    }

    /** A button of the screen's custom action bar. */
    public static View actionBarButton(Activity activity, int id) {
        return activity.getActionBar().getCustomView().findViewById(id);
    }

    /** The title shown in the screen's custom action bar. */
    public static String title(Activity activity) {
        return ((TextView) actionBarButton(activity, R.id.action_bar_title_text_view)).getText().toString();
    }

    /** Every text shown by the views under root. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
