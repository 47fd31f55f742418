/*
 * Runs the cars screen end to end under Robolectric. setUp signs in, taps the cars tile and waits
 * until the list holds only its starting car. Each test then fills the add or edit form field by
 * field, saves it and reads the list again. Every screen that a click opens is taken with
 * Host.follow before its views are used, and list contents are always awaited with Host.idleUntil
 * because they load after the screen appears. The private helpers share no state; each works only
 * on the activity passed to it.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.autos.AddAutoActivity;
import com.meldarel.volkswagen.controllers.autos.AutosActivity;
import com.meldarel.volkswagen.controllers.autos.EditAutoActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialogAuto;
import com.meldarel.volkswagen.controllers.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The autos tile lists the user's cars from the stand-in; a car is added, another edited, and the list
 * shows both changes.
 */
@RunWith(RobolectricTestRunner.class)
public class AutosTest {

    /**
     * The cars list opened in setUp, already showing its single starting row; every test begins
     * from it.
     */
    private Activity mAutos;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        Activity main = Host.signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class, main.getClass());
        main.findViewById(R.id.autos_layout).performClick();
        mAutos = Host.follow();
        assertEquals(AutosActivity.class, mAutos.getClass());
        // The list fills after the activity starts, so the test waits for exactly one row rather
        // than reading the adapter at once.
        Host.idleUntil(() -> rows(mAutos).size() == 1);
        assertEquals("Jetta 2017 / 3VWDEMO0000000001", rows(mAutos).get(0));
    }

    @Test
    public void addAndEditShowInTheList() throws Exception {
        // The action bar's right button on the list opens the add form.
        mAutos.getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button).performClick();
        Activity add = Host.follow();
        assertEquals(AddAutoActivity.class, add.getClass());
        // Form positions 1 to 5 are model, version, year, mileage and chassis. Model is picked
        // before version because re-picking a model clears the version, as the third test shows.
        Host.pick(add, 1, R.id.vehicle_models_list_view, "Golf");
        Host.pick(add, 2, R.id.vehicle_versions_list_view, "GTI");
        Host.pick(add, 3, R.id.vehicle_year_models_list_view, "2016");
        // 1500 is written into the six digit pickers by mileage, lowest digit first.
        mileage(add, 4, 1500);
        chassis(add, 5, "3VWGOLF0000000002");
        // save checks the success text and that the form is finishing, so the follow below returns
        // the list again.
        save(add, "Tu auto se agrego exitosamente");
        Activity autos = Host.follow();
        // The new car is appended, so the list grows to two and it appears second.
        Host.idleUntil(() -> rows(autos).size() == 2);
        assertEquals("Golf 2016 / 3VWGOLF0000000002", rows(autos).get(1));

        ListView list = find(autos.getWindow().getDecorView());
        // Position 0 is the car from setUp; clicking it opens the edit form instead of adding.
        list.performItemClick(null, 0, 0);
        Activity edit = Host.follow();
        assertEquals(EditAutoActivity.class, edit.getClass());
        // Only the chassis is changed. Position 5 is the same chassis field as in the add form.
        chassis(edit, 5, "3VWDEMO0000000009");
        save(edit, "Se modifico el auto exitosamente");
        Activity edited = Host.follow();
        // Two rows and a new chassis on row 0 show that the edit replaced the first car rather
        // than adding a third.
        Host.idleUntil(() -> rows(edited).size() == 2 && rows(edited).get(0).endsWith("3VWDEMO0000000009"));
    }

    @Test
    public void addRefusesAMissingField() throws Exception {
        mAutos.getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button).performClick();
        Activity add = Host.follow();
        // Only the model is set, so version, year, mileage and chassis are still empty when save
        // is pressed.
        Host.pick(add, 1, R.id.vehicle_models_list_view, "Golf");
        add.getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button).performClick();
        String message = add.getString(R.string.validation_all_auto);
        Host.idleUntil(() -> Host.texts(add.getWindow().getDecorView()).contains(message));
        // The validation message must appear while the form stays open rather than finishing.
        assertFalse(add.isFinishing());
    }

    /** Re-picking the car's own model clears its version, and save asks for the version instead of crashing. */
    @Test
    public void editWithTheSameModelRepickedAsksForTheVersion() throws Exception {
        find(mAutos.getWindow().getDecorView()).performItemClick(null, 0, 0);
        Activity edit = Host.follow();
        // Picking Golf first makes the Jetta pick a change back to the car's own model.
        Host.pick(edit, 1, R.id.vehicle_models_list_view, "Golf");
        Host.pick(edit, 1, R.id.vehicle_models_list_view, "Jetta");
        Host.actionBarButton(edit, R.id.right_action_bar_image_button).performClick();
        Host.idleUntil(() -> Host.texts(edit.getWindow().getDecorView()).contains("Version no puede estar vacio"));
        assertFalse(edit.isFinishing());
    }

    /** An update that fails shows the error and stops the indicator; the editor stays open. */
    @Test
    public void aFailedUpdateShowsTheError() throws Exception {
        find(mAutos.getWindow().getDecorView()).performItemClick(null, 0, 0);
        Activity edit = Host.follow();
        chassis(edit, 5, "3VWDEMO0000000009");
        // The server is stopped only after the chassis is typed, so only the save request meets
        // the failure.
        BackendServer.stop();
        Host.actionBarButton(edit, R.id.right_action_bar_image_button).performClick();
        String message = edit.getString(R.string.no_internet_connection_error);
        Host.idleUntil(() -> Host.texts(edit.getWindow().getDecorView()).contains(message));
        // One more idle lets work queued after the message run before the indicator is checked.
        Host.idle();
        assertEquals(View.INVISIBLE, Host.actionBarButton(edit, R.id.circular_activity_indicator).getVisibility());
        assertFalse(edit.isFinishing());
    }

    // # helpers

    private static ListView find(View view) {
        // Searches depth first in child order and returns the first ListView it meets, or null
        // when the tree has none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = find(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The rows of the cars list, as "first line / second line". */
    private static List<String> rows(Activity autos) {
        // Each row is built through the adapter's getView rather than read from laid-out children,
        // so rows off screen count too. Each row needs both text1 and text2. For the starting car
        // the result is "Jetta 2017 / 3VWDEMO0000000001".
        ListView list = find(autos.getWindow().getDecorView());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " / "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    private static void mileage(Activity form, int position, int km) throws Exception {
        // Opens the mileage picker from the form's field row. Host.back at the end returns to the
        // form.
        Activity picker = Host.row(form, R.id.fields_list_view, position);
        int[] ids = {R.id.first_digit_number_picker, R.id.second_digit_number_picker, R.id.third_digit_number_picker,
                R.id.fourth_digit_number_picker, R.id.fifth_digit_number_picker, R.id.sixth_digit_number_picker};
        // Writes km one digit at a time, starting from the units. For 1500 the pickers get 0, 0,
        // 5, 1, 0, 0 from first to sixth. Any digits above the sixth are dropped.
        for (int id : ids) {
            ((NumberPicker) picker.findViewById(id)).setValue(km % 10);
            km /= 10;
        }
        // Accepting the picker before going back makes the form keep the value.
        picker.getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button).performClick();
        Host.back(form, picker);
    }

    private static void chassis(Activity form, int position, String chassis) throws Exception {
        // Uses the same open, set, accept and return sequence as mileage, with one text field
        // instead.
        Activity picker = Host.row(form, R.id.fields_list_view, position);
        ((TextView) picker.findViewById(R.id.name_edit_text)).setText(chassis);
        picker.getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button).performClick();
        Host.back(form, picker);
    }

    /** Saves the form, waits for the success dialog with the message and closes it. */
    private static void save(Activity form, String message) {
        form.getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button).performClick();
        // The dialog fragment is added only after the save request answers, so dialog is polled
        // until it is no longer null.
        Host.idleUntil(() -> dialog(form) != null);
        View dialog = dialog(form);
        assertEquals(message, ((TextView) dialog.findViewById(R.id.message_text_view)).getText().toString());
        dialog.findViewById(R.id.dismiss_button).performClick();
        Host.idle();
        // Closing the success dialog must finish the form, which returns the caller to the list.
        assertTrue(form.isFinishing());
    }

    private static View dialog(Activity activity) {
        // Casts to FragmentActivity, so the forms must be support fragment activities. Returns
        // null both when no fragment carries the tag and when it has no view yet.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(AlertDialogAuto.DEFAULT_FRAGMENT_TAG);
        return dialog == null ? null : dialog.getView();
    }
}
