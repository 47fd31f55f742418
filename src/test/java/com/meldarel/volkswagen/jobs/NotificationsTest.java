package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.notifications.NotificationDetailActivity;
import com.meldarel.volkswagen.controllers.notifications.NotificationsActivity;
import com.meldarel.volkswagen.model.dao.Notification;
import com.meldarel.volkswagen.model.database.DatabaseManager;
import com.meldarel.volkswagen.model.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The notifications tile, the notifications of the user's car from the stand-in, one read
 * and one deleted, and the unread count on the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Activity mMain;

    @Before
    public void signIn() throws Exception {
        Host.backend();
        mMain = Host.signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class, mMain.getClass());
    }

    @Test
    public void theCarsNotificationsAreListedReadAndDeletedAndTheMenuCountFollows() throws Exception {
        Activity notifications = openNotifications();
        ListView list = (ListView) notifications.findViewById(R.id.notifications_list_view);
        List<String> titles = Host.texts(list);
        assertTrue(titles.containsAll(Arrays.asList("Bienvenido a Mi Volkswagen", "Campaña de servicio")));
        assertFalse(titles.contains("Nuevo modelo de otra línea"));
        notifications.finish();
        assertEquals("2", backToMenu());

        notifications = openNotifications();
        list = (ListView) notifications.findViewById(R.id.notifications_list_view);
        swipe(row(list, "Campaña de servicio"), 0);
        Activity detail = Host.follow();
        assertEquals(NotificationDetailActivity.class, detail.getClass());
        assertTrue(Host.texts(detail.findViewById(android.R.id.content))
                .contains("Agenda la revisión gratuita de tu auto en tu concesionaria."));
        detail.finish();

        View welcome = row(list, "Bienvenido a Mi Volkswagen");
        swipe(welcome, -welcome.findViewById(R.id.delete_layout).getWidth());
        swipe(welcome, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, DatabaseManager.getInstance(mMain).getDaoSession().getNotificationDao().count());
        notifications.finish();
        assertEquals("0", backToMenu());
    }

    @Test
    public void aSwipeShorterThanHalfTheDeleteButtonSnapsBackAndTheRowStays() throws Exception {
        Activity notifications = openNotifications();
        ListView list = (ListView) notifications.findViewById(R.id.notifications_list_view);
        View welcome = row(list, "Bienvenido a Mi Volkswagen");
        int deleteWidth = welcome.findViewById(R.id.delete_layout).getWidth();

        swipe(welcome, -deleteWidth / 3);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) welcome.findViewById(R.id.container_layout).getLayoutParams()).leftMargin);
        // Not in delete mode: a tap where the delete button would be opens the notification.
        swipe(welcome, 0);
        assertEquals(NotificationDetailActivity.class, Host.follow().getClass());
        assertEquals(2, DatabaseManager.getInstance(mMain).getDaoSession().getNotificationDao().count());
    }

    /** A scroll begun on a row that shows its delete button closes the row, so a tap there then opens the notification. */
    @Test
    public void aScrollBegunOnAnOpenRowClosesItAndATapThereOpensTheNotification() throws Exception {
        Activity notifications = openNotifications();
        ListView list = (ListView) notifications.findViewById(R.id.notifications_list_view);
        View welcome = row(list, "Bienvenido a Mi Volkswagen");
        swipe(welcome, -welcome.findViewById(R.id.delete_layout).getWidth());
        // The list takes the vertical scroll over, and the row's gesture is cancelled.
        long down = SystemClock.uptimeMillis();
        welcome.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        welcome.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));

        swipe(welcome, 0);
        assertEquals(NotificationDetailActivity.class, Host.follow().getClass());
        assertEquals(2, DatabaseManager.getInstance(mMain).getDaoSession().getNotificationDao().count());
    }

    /** A notification that arrives with the screen's request is listed first, under the count of new ones. */
    @Test
    public void aNewlyArrivedNotificationIsListedFirst() throws Exception {
        openNotifications().finish();
        backToMenu();
        List<Notification> stored = Session.getInstance(mMain).getUser().getNotificationList();
        Notification welcome = stored.get(0).getTitle().equals("Bienvenido a Mi Volkswagen") ? stored.get(0) : stored.get(1);
        stored.remove(welcome);
        welcome.delete();

        Activity notifications = openNotifications();
        final ListView list = (ListView) notifications.findViewById(R.id.notifications_list_view);
        Host.idleUntil(() -> list.getAdapter().getCount() == 2);
        Host.idle();
        assertEquals("Bienvenido a Mi Volkswagen", ((Notification) list.getAdapter().getItem(0)).getTitle());
        assertEquals("1", ((TextView) notifications.findViewById(R.id.new_notifications_counter_text_view)).getText().toString());
    }

    /** Once every notification is deleted, the screen says there are none and the list takes touches again. */
    @Test
    public void deletingEveryNotificationShowsTheEmptyScreen() throws Exception {
        Activity notifications = openNotifications();
        ListView list = (ListView) notifications.findViewById(R.id.notifications_list_view);
        for (String title : Arrays.asList("Bienvenido a Mi Volkswagen", "Campaña de servicio")) {
            View row = row(list, title);
            swipe(row, -row.findViewById(R.id.delete_layout).getWidth());
            swipe(row, 0);
        }
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, notifications.findViewById(R.id.no_new_notifications_layout).getVisibility());
        assertTrue(list.isEnabled());
    }

    /** The tile, and the list once the stand-in's answer has arrived. */
    private Activity openNotifications() throws Exception {
        mMain.findViewById(R.id.notifications_layout).performClick();
        Activity notifications = Host.follow();
        assertEquals(NotificationsActivity.class, notifications.getClass());
        final ListView list = (ListView) notifications.findViewById(R.id.notifications_list_view);
        Host.idleUntil(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        Host.idle();
        return notifications;
    }

    /** Back on the menu, as when the screen on top closes; returns the unread count shown. */
    private String backToMenu() {
        Host.toFront(mMain);
        return ((TextView) mMain.findViewById(R.id.notfications_text_view)).getText().toString();
    }

    /**
     * A finger put down near the row's right edge and lifted dx pixels further (0: a tap there, where
     * the delete button shows in delete mode).
     */
    private static void swipe(View row, int dx) {
        float x = row.getWidth() - 10;
        float y = row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0) {
            row.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        Host.idle();
    }

    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.notification_title_text_view)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
