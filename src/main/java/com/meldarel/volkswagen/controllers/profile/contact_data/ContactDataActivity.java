/*
 * Shows the signed-in user's postal address as a seven-row list and lets each row be edited in its
 * own picker or text screen. When the fragment is created it loads the session address into a
 * per-field cache, resolving state, city, zip code and neighborhood in chained lookups where each
 * uses the one before it. Results returned from the pickers overwrite cache entries, and a new
 * parent choice clears the entries that depend on it. Back and accept both compare the cache with
 * the stored address: back asks before dropping changes, and accept validates, sends the update
 * request and, on success, writes the cache into the address.
 */
package com.meldarel.volkswagen.controllers.profile.contact_data;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.controllers.register.CitiesActivity;
import com.meldarel.volkswagen.controllers.register.StatesActivity;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.Address;
import com.meldarel.volkswagen.model.dao.City;
import com.meldarel.volkswagen.model.dao.Neighborhood;
import com.meldarel.volkswagen.model.dao.State;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.dao.ZipCode;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;
import com.meldarel.volkswagen.model.session.Session;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts a single ContactDataFragment. The fragment reaches back into this activity for the
 * back-press hook, the action bar, the error banner and the activity indicator, so it only works
 * when attached to a ContactDataActivity.
 */
public class ContactDataActivity extends SingleFragmentActivity {

    /**
     * Rewritten from the session user's saved address every time the adapter builds a row.
     * startProfileUpdateProcess reads cityChange, so it holds the stored city text as of the last
     * rendered row, not a value the user picked.
     */
    private String stateChange, cityChange;

    /**
     * SingleFragmentActivity calls this to get the fragment that fills the activity.
     */
    @Override
    protected Fragment createFragment() {
        return new ContactDataFragment();
    }

    /*
     * Nested enums.
     */

    private enum RequestCode {
        /**
         * Each constant's ordinal is passed as the request code to startActivityForResult and
         * compared again in onActivityResult, giving codes 0 through 6 in the order written here.
         * Both sides call ordinal(), so reordering changes the numbers consistently.
         */
        RequestCodeStreet,
        RequestCodeOutsideNumber,
        RequestCodeInsideNumber,
        RequestCodeState,
        RequestCodeCity,
        RequestCodeZipCode,
        RequestCodeNeighborhood
    }

    /**
     * Keys for the fragment's cache map. The first three map to String values; the rest map to
     * State, City, ZipCode and Neighborhood objects, and callers cast on read according to the
     * key.
     */
    private enum ContactDataField {
        ContactDataFieldStreet,
        ContactDataFieldOutsideNumber,
        ContactDataFieldInsideNumber,
        ContactDataFieldState,
        ContactDataFieldCity,
        ContactDataFieldZipCode,
        ContactDataFieldNeighborhood
    }

    /*
     * Nested classes.
     */

    @SuppressLint("ValidFragment")
    public static class ContactDataFragment extends Fragment {

        /*
         * Attributes
         */

        private ListView mFieldsListView;

        /**
         * The session user's stored address. It is the baseline that dataChanged compares against,
         * and it is overwritten from the cache only after the server confirms an update.
         */
        private Address mAddress;
        /**
         * Holds the edited value for every ContactDataField. All seven keys are put in
         * initContactDataCache and later puts only replace values (even with null), so the map
         * always has seven entries, and the adapter uses that size as its row count.
         */
        private HashMap<ContactDataField, Object> mContactDataCache;
        /**
         * Created in onCreateView and refreshed from onActivityResult after a picker returns a
         * value.
         */
        private ContactDataSectionsAdapter mContactDataSectionsAdapter;

        /*
         * Fragment protocol
         */

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // mAddress must be assigned before initContactDataCache runs, because the cache is
            // seeded from it.
            super.onCreate(savedInstanceState);

            // Returning true from the listener tells the activity the back press was consumed, so
            // the hardware back key goes through handleBack and its unsaved-changes prompt instead
            // of closing the screen directly.
            mAddress = Session.getInstance(getActivity()).getUser().getAddress();

            ((ContactDataActivity) getActivity()).setOnActivityBackPressListener(new OnActivityBackPressListener() {
                @Override
                public boolean onActivityBackPress() {
                    handleBack();
                    return true;
                }
            });

            // The cache is filled here, before onCreateView, because the adapter built there takes
            // the map directly and reads it for every row.
            initContactDataCache();
            initActionBar();
        }

        /**
         * Builds the list with a non-selectable reminder header, binds it to the cache through the
         * adapter, and routes each row tap to the matching editor screen.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_contact_data, parent, false);

            // Inflated with a null parent, so no layout params from the list are applied at
            // inflation time.
            LinearLayout reminderHeaderView = (LinearLayout) inflater.inflate(R.layout.list_item_data_reminder_header, null);
            TextView reminderLabel = (TextView) reminderHeaderView.findViewById(R.id.reminder_text_view);
            reminderLabel.setTypeface(FontHelper.getVWHeadlineBook(getActivity()));
            reminderLabel.setText(R.string.we_want_to_know_more_from_you);

            mFieldsListView = (ListView) rootView.findViewById(R.id.fields_list_view);
            // Passing false for isSelectable stops header taps from reaching the item click
            // listener as a selectable row, but the header still shifts every row position by the
            // header count.
            mFieldsListView.addHeaderView(reminderHeaderView, null, false);
            // The adapter is a non-static inner class of ContactDataActivity, so it has to be
            // created through an activity instance with the outer-instance new syntax.
            mContactDataSectionsAdapter = ((ContactDataActivity) getActivity()).new ContactDataSectionsAdapter(getActivity(), mContactDataCache);
            mFieldsListView.setAdapter(mContactDataSectionsAdapter);
            mFieldsListView.setSelector(R.drawable.bg_empty);
            mFieldsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Converts the list position to a row index. With one header, a tap on list
                    // position 4 gives index 3, which opens the state picker.
                    int finalPosition = (position - mFieldsListView.getHeaderViewsCount());

                    if (finalPosition == 0) {
                        Intent streetActivityIntent = new Intent(getActivity(), StreetActivity.class);
                        // The current street is sent under the same extra key that
                        // onActivityResult reads back, so the editor starts with the existing
                        // value.
                        streetActivityIntent.putExtra("com.meldarel.volkswagen.controllers.profile.contact_data.street_activity.street", (String) mContactDataCache.get(ContactDataField.ContactDataFieldStreet));
                        startActivityForResult(streetActivityIntent, RequestCode.RequestCodeStreet.ordinal());
                    } else if (finalPosition == 1) {
                        Intent outsideNumberActivityIntent = new Intent(getActivity(), OutsideNumberActivity.class);
                        outsideNumberActivityIntent.putExtra("com.meldarel.volkswagen.controllers.profile.contact_data.outside_number_activity.outside_number", (String) mContactDataCache.get(ContactDataField.ContactDataFieldOutsideNumber));
                        startActivityForResult(outsideNumberActivityIntent, RequestCode.RequestCodeOutsideNumber.ordinal());
                    } else if (finalPosition == 2) {
                        Intent insideNumberActivityIntent = new Intent(getActivity(), InsideNumberActivity.class);
                        insideNumberActivityIntent.putExtra("com.meldarel.volkswagen.controllers.profile.contact_data.inside_number_activity.inside_number", (String) mContactDataCache.get(ContactDataField.ContactDataFieldInsideNumber));
                        startActivityForResult(insideNumberActivityIntent, RequestCode.RequestCodeInsideNumber.ordinal());
                    } else if (finalPosition == 3) {
                        Intent statesIntent = new Intent(getActivity(), StatesActivity.class);
                        State selectedState = (State) mContactDataCache.get(ContactDataField.ContactDataFieldState);
                        // Sends the chosen state's id, or null when none is chosen, so the picker
                        // can mark the current choice.
                        statesIntent.putExtra("com.meldarel.volkswagen.controllers.register.states_activity.state_id", selectedState != null ? selectedState.getId() : null);
                        statesIntent.putExtra("com.meldarel.volkswagen.controllers.register.states_activity.action_bar_background_color_id", R.color.blue_color_1587e7);
                        statesIntent.putExtra("com.meldarel.volkswagen.controllers.register.states_activity.action_bar_text_color_id", R.color.blue_color_002b50);
                        startActivityForResult(statesIntent, RequestCode.RequestCodeState.ordinal());
                    } else if (finalPosition == 4) {
                        Intent citiesIntent = new Intent(getActivity(), CitiesActivity.class);
                        State selectedState = (State) mContactDataCache.get(ContactDataField.ContactDataFieldState);
                        // The city picker needs the parent state's id to narrow its list. With no
                        // state chosen, the extra holds null.
                        citiesIntent.putExtra("com.meldarel.volkswagen.controllers.register.cities_activity.state_id", selectedState != null ? selectedState.getId() : null);
                        City selectedCity = (City) mContactDataCache.get(ContactDataField.ContactDataFieldCity);
                        citiesIntent.putExtra("com.meldarel.volkswagen.controllers.register.cities_activity.city_id", selectedCity != null ? selectedCity.getId() : null);
                        citiesIntent.putExtra("com.meldarel.volkswagen.controllers.register.cities_activity.action_bar_background_color_id", R.color.blue_color_1587e7);
                        citiesIntent.putExtra("com.meldarel.volkswagen.controllers.register.cities_activity.action_bar_text_color_id", R.color.blue_color_002b50);
                        startActivityForResult(citiesIntent, RequestCode.RequestCodeCity.ordinal());
                    } else if (finalPosition == 5) {
                        Intent zipCodesIntent = new Intent(getActivity(), ZipCodesActivity.class);
                        City selectedCity = (City) mContactDataCache.get(ContactDataField.ContactDataFieldCity);
                        // Zip codes are scoped by the chosen city, and neighborhoods below by the
                        // chosen zip code. Each picker receives its parent's id and the current
                        // selection's id.
                        zipCodesIntent.putExtra("com.meldarel.volkswagen.controllers.profile.contact_data.zip_codes_activity.city_id", selectedCity != null ? selectedCity.getId() : null);
                        ZipCode selectedZipCode = (ZipCode) mContactDataCache.get(ContactDataField.ContactDataFieldZipCode);
                        zipCodesIntent.putExtra("com.meldarel.volkswagen.controllers.profile.contact_data.zip_codes_activity.zip_code_id", selectedZipCode != null ? selectedZipCode.getId() : null);
                        zipCodesIntent.putExtra("com.meldarel.volkswagen.controllers.profile.contact_data.zip_codes_activity.action_bar_background_color_id", R.color.blue_color_1587e7);
                        zipCodesIntent.putExtra("com.meldarel.volkswagen.controllers.profile.contact_data.zip_codes_activity.action_bar_text_color_id", R.color.blue_color_002b50);
                        startActivityForResult(zipCodesIntent, RequestCode.RequestCodeZipCode.ordinal());
                    } else if (finalPosition == 6) {
                        Intent neighborhoodsIntent = new Intent(getActivity(), NeighborhoodsActivity.class);
                        ZipCode selectedZipCode = (ZipCode) mContactDataCache.get(ContactDataField.ContactDataFieldZipCode);
                        neighborhoodsIntent.putExtra("com.meldarel.volkswagen.controllers.profile.contact_data.neighborhoods_activity.zip_code_id", selectedZipCode != null ? selectedZipCode.getId() : null);
                        Neighborhood selectedNeighborhood = (Neighborhood) mContactDataCache.get(ContactDataField.ContactDataFieldNeighborhood);
                        neighborhoodsIntent.putExtra("com.meldarel.volkswagen.controllers.profile.contact_data.neighborhoods_activity.neighborhood_id", selectedNeighborhood != null ? selectedNeighborhood.getId() : null);
                        neighborhoodsIntent.putExtra("com.meldarel.volkswagen.controllers.profile.contact_data.neighborhoods_activity.action_bar_background_color_id", R.color.blue_color_1587e7);
                        neighborhoodsIntent.putExtra("com.meldarel.volkswagen.controllers.profile.contact_data.neighborhoods_activity.action_bar_text_color_id", R.color.blue_color_002b50);
                        startActivityForResult(neighborhoodsIntent, RequestCode.RequestCodeNeighborhood.ordinal());
                    }

                    // Runs after every tap, following whichever startActivityForResult was called,
                    // so the slide-in animation replaces the default transition.
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });

            ((ContactDataActivity) getActivity()).initErrorBanner((RelativeLayout)rootView);

            return rootView;
        }

        /**
         * Handles results from the seven editor screens. Only RESULT_OK updates the cache; any
         * other result leaves it as it was.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == RequestCode.RequestCodeStreet.ordinal()) {
                    String street = data.getStringExtra("com.meldarel.volkswagen.controllers.profile.contact_data.street_activity.street");
                    mContactDataCache.put(ContactDataField.ContactDataFieldStreet, street);
                } else {
                    if (requestCode == RequestCode.RequestCodeOutsideNumber.ordinal()) {
                        String outsideNumber = data.getStringExtra("com.meldarel.volkswagen.controllers.profile.contact_data.outside_number_activity.outside_number");
                        mContactDataCache.put(ContactDataField.ContactDataFieldOutsideNumber, outsideNumber);
                    } else {
                        if (requestCode == RequestCode.RequestCodeInsideNumber.ordinal()) {
                            String insideNumber = data.getStringExtra("com.meldarel.volkswagen.controllers.profile.contact_data.inside_number_activity.inside_number");
                            mContactDataCache.put(ContactDataField.ContactDataFieldInsideNumber, insideNumber);
                        } else {
                            if (requestCode == RequestCode.RequestCodeState.ordinal()) {
                                // getLongExtra returns 0 when the extra is missing, and that 0 is
                                // then passed to the lookup. The returned State replaces the
                                // cached one.
                                Long stateId = data.getLongExtra("com.meldarel.volkswagen.controllers.register.states_activity.state_id", 0);
                                State state = State.fetchWithId(getActivity(), stateId);
                                mContactDataCache.put(ContactDataField.ContactDataFieldState, state);
                                // A new state invalidates everything below it, so city, zip code
                                // and neighborhood are set to null. The keys stay in the map, and
                                // the row count stays seven.
                                mContactDataCache.put(ContactDataField.ContactDataFieldCity, null);
                                mContactDataCache.put(ContactDataField.ContactDataFieldZipCode, null);
                                mContactDataCache.put(ContactDataField.ContactDataFieldNeighborhood, null);
                            } else {
                                if (requestCode == RequestCode.RequestCodeCity.ordinal()) {
                                    Long cityId = data.getLongExtra("com.meldarel.volkswagen.controllers.register.cities_activity.city_id", 0);
                                    City city = City.fetchWithId(getActivity(), cityId);
                                    mContactDataCache.put(ContactDataField.ContactDataFieldCity, city);
                                    // Picking a city clears only the zip code and neighborhood,
                                    // and picking a zip code clears only the neighborhood, keeping
                                    // each level consistent with its parent.
                                    mContactDataCache.put(ContactDataField.ContactDataFieldZipCode, null);
                                    mContactDataCache.put(ContactDataField.ContactDataFieldNeighborhood, null);
                                } else {
                                    if (requestCode == RequestCode.RequestCodeZipCode.ordinal()) {
                                        Long zipCodeId = data.getLongExtra("com.meldarel.volkswagen.controllers.profile.contact_data.zip_codes_activity.zip_code_id", 0);
                                        ZipCode zipCode = ZipCode.fetch(getActivity(), zipCodeId);
                                        mContactDataCache.put(ContactDataField.ContactDataFieldZipCode, zipCode);
                                        mContactDataCache.put(ContactDataField.ContactDataFieldNeighborhood, null);
                                    } else {
                                        if (requestCode == RequestCode.RequestCodeNeighborhood.ordinal()) {
                                            Long neighborhoodId = data.getLongExtra("com.meldarel.volkswagen.controllers.profile.contact_data.neighborhoods_activity.neighborhood_id", 0);
                                            Neighborhood neighborhood = Neighborhood.fetch(getActivity(), neighborhoodId);
                                            mContactDataCache.put(ContactDataField.ContactDataFieldNeighborhood, neighborhood);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Redraws the rows so the new value, and any cleared dependent values, appear
                // immediately.
                mContactDataSectionsAdapter.notifyDataSetChanged();
            }

            // Runs for every result, including cancelled ones, so returning from any editor
            // removes an error banner left over from an earlier save attempt.
            if (getActivity() instanceof SingleFragmentActivity) {
                ((SingleFragmentActivity)getActivity()).hideErrorBanner();
            }
        }

        /*
         * Private methods.
         */

        private void initContactDataCache() {
            // Seeds the cache from the stored address. The text fields are copied as they are.
            // State is looked up by its stored name, city by name inside that State, zip code by
            // code inside that City, and neighborhood by name inside that ZipCode, so each lookup
            // gets the previous lookup's result as its parent.
            mContactDataCache = new HashMap<>();
            mContactDataCache.put(ContactDataField.ContactDataFieldStreet, mAddress.getStreet());
            mContactDataCache.put(ContactDataField.ContactDataFieldOutsideNumber, mAddress.getOutsideNumber());
            mContactDataCache.put(ContactDataField.ContactDataFieldInsideNumber, mAddress.getInsideNumber());
            State state = State.fetchWithName(getActivity(), mAddress.getState());
            mContactDataCache.put(ContactDataField.ContactDataFieldState, state);
            City city = City.fetch(getActivity(), mAddress.getCity(), state);
            mContactDataCache.put(ContactDataField.ContactDataFieldCity, city);
            ZipCode zipCode = ZipCode.fetch(getActivity(), mAddress.getZipCode(), city);
            mContactDataCache.put(ContactDataField.ContactDataFieldZipCode, zipCode);
            Neighborhood neighborhood = Neighborhood.fetch(getActivity(), mAddress.getNeighborhood(), zipCode);
            mContactDataCache.put(ContactDataField.ContactDataFieldNeighborhood, neighborhood);

        }

        /**
         * Reports whether any cached field differs from the stored address. Entity entries are
         * reduced to the same text the address stores (name, or code for zip codes) before
         * comparing. Each field is a null-safe inequality: with a cached null street and a stored
         * "", the first clause is false and the second is true, so it counts as changed. Two nulls
         * count as unchanged, and equal strings count as unchanged.
         */
        private boolean dataChanged() {
            String street = (String) mContactDataCache.get(ContactDataField.ContactDataFieldStreet);
            String outsideNumber = (String) mContactDataCache.get(ContactDataField.ContactDataFieldOutsideNumber);
            String insideNumber = (String) mContactDataCache.get(ContactDataField.ContactDataFieldInsideNumber);
            State state = (State) mContactDataCache.get(ContactDataField.ContactDataFieldState);
            // A null entity compares as null, so a cleared city counts as changed whenever the
            // address still has a city name.
            String stateAux = (state != null) ? state.getName() : null;
            City city = (City) mContactDataCache.get(ContactDataField.ContactDataFieldCity);
            String cityAux = (city != null) ? city.getName() : null;
            ZipCode zipCode = (ZipCode) mContactDataCache.get(ContactDataField.ContactDataFieldZipCode);
            String zipCodeAux = (zipCode != null) ? zipCode.getCode() : null;
            Neighborhood neighborhood = (Neighborhood) mContactDataCache.get(ContactDataField.ContactDataFieldNeighborhood);
            String neighborhoodAux = (neighborhood != null) ? neighborhood.getName() : null;

            boolean streetChanged = (street != null && !street.equals(mAddress.getStreet())) ||
                                    (mAddress.getStreet() != null && !mAddress.getStreet().equals(street));
            boolean outsideNumberChanged = (outsideNumber != null && !outsideNumber.equals(mAddress.getOutsideNumber())) ||
                                           (mAddress.getOutsideNumber() != null && !mAddress.getOutsideNumber().equals(outsideNumber));
            boolean insideNumberChanged = (insideNumber != null && !insideNumber.equals(mAddress.getInsideNumber())) ||
                                          (mAddress.getInsideNumber() != null && !mAddress.getInsideNumber().equals(insideNumber));
            boolean stateChanged = (stateAux != null && !stateAux.equals(mAddress.getState())) ||
                                   (mAddress.getState() != null && !mAddress.getState().equals(stateAux));
            boolean cityChanged = (cityAux != null && !cityAux.equals(mAddress.getCity())) ||
                                  (mAddress.getCity() != null && !mAddress.getCity().equals(cityAux));
            boolean zipCodeChanged = (zipCodeAux != null && !zipCodeAux.equals(mAddress.getZipCode())) ||
                                     (mAddress.getZipCode() != null && !mAddress.getZipCode().equals(zipCodeAux));
            boolean neighborhoodChanged = (neighborhoodAux != null && !neighborhoodAux.equals(mAddress.getNeighborhood())) ||
                                          (mAddress.getNeighborhood() != null && !mAddress.getNeighborhood().equals(neighborhoodAux));


            return (streetChanged || outsideNumberChanged || insideNumberChanged || stateChanged || cityChanged || zipCodeChanged || neighborhoodChanged);
        }

        /**
         * Sets up the custom action bar only when its current custom view is not already the
         * application bar layout. The left button runs the same handleBack path as the hardware
         * back key, and the right button starts the save.
         */
        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();
            // If the bar already shows that layout, the whole block is skipped, including the
            // button icons and click listeners.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                ((ContactDataActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_1587e7, R.color.blue_color_002b50, R.string.contact_info);
                ImageButton leftActionBarImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                leftActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
                leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleBack();
                    }
                });
                ImageButton rightActionBarImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_action_bar_image_button);
                rightActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
                rightActionBarImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startProfileUpdateProcess();
                    }
                });
            }
        }

        /**
         * overridePendingTransition has to come right after finish() for the slide-out animation
         * to apply to this exit.
         */
        private void finishActivity() {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        /**
         * With unsaved changes, shows a confirmation dialog. Only the accept result closes the
         * screen; cancel leaves the user editing. With no changes, the screen closes at once.
         */
        private void handleBack() {
            if (dataChanged()) {
                AlertDialog alertDialog = AlertDialog.newInstance(getString(R.string.alert), getString(R.string.changes_will_be_lost_warning), getString(R.string.cancel), getString(R.string.accept));
                alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
                    @Override
                    public void onAlertDialogResult(AlertDialog.AlertDialogResult alertDialogResult) {
                        if (alertDialogResult == AlertDialog.AlertDialogResult.AlertDialogResultAccept) {
                            finishActivity();
                        }
                    }
                });
                alertDialog.show(getActivity().getSupportFragmentManager());

            } else {
                finishActivity();
            }
        }

        /**
         * Decides among closing, showing a validation error, or sending the update. Closing
         * happens only when nothing changed and the cached city name, or cityChange when no city
         * is cached, matches cityChange. Otherwise both state and city must be set before the
         * request goes out.
         */
        private void startProfileUpdateProcess() {

            City cityrr = (City) mContactDataCache.get(ContactDataField.ContactDataFieldCity);
            // A missing city becomes "", and the empty check then swaps in the stored city text.
            // With no cached city and cityChange "Foo", cityaux becomes "Foo" and matches. In that
            // case dataChanged sees the null city against a stored "Foo" and returns true, so the
            // flow still reaches validation.
            String cityaux = (cityrr != null) ? cityrr.getName() : "";
            if(cityaux.isEmpty()){
                cityaux = ((ContactDataActivity) getActivity()).cityChange;
            }
            if (!dataChanged() && (cityaux == null ? ((ContactDataActivity) getActivity()).cityChange == null : cityaux.equals(((ContactDataActivity) getActivity()).cityChange))) {
                finishActivity();
            } else {
                State state = (State) mContactDataCache.get(ContactDataField.ContactDataFieldState);
                City city = (City) mContactDataCache.get(ContactDataField.ContactDataFieldCity);
                if (state == null || city == null) {
                    String errorMessage = null;
                    // Chooses the message by which of the two is missing. Both missing gives the
                    // plural message with the lowercased state, "and" and city words joined by
                    // spaces. Only state missing gives the single-field message with the state
                    // word. Only city missing gives the field-not-match message.
                    if (state == null && city == null) {
                        String stateLowercase = getString(R.string.state).toLowerCase();
                        String andLowercase = getString(R.string.and).toLowerCase();
                        String cityLowercase = getString(R.string.city).toLowerCase();
                        String fields = String.format("%s %s %s", stateLowercase, andLowercase, cityLowercase);
                        errorMessage = String.format(getString(R.string.fields_cannot_be_empty_error), fields);
                    } else {
                        if (state == null) {
                            String stateLowercase = getString(R.string.state).toLowerCase();
                            errorMessage = String.format(getString(R.string.field_cannot_be_empty_error), stateLowercase);
                        } else  {
                            errorMessage = getString(R.string.field_not_match_error);
                        }
                    }
                    if (getActivity() instanceof SingleFragmentActivity) {
                        ((SingleFragmentActivity)getActivity()).showErrorBannerWithMessage(errorMessage);
                    }
                } else {
                    // Validation passed, so any earlier error banner is removed before the request
                    // starts.
                    if (getActivity() instanceof SingleFragmentActivity) {
                        ((SingleFragmentActivity) getActivity()).hideErrorBanner();
                    }
                    requestProfileUpdate();
                }
            }
        }

        /**
         * Posts every cached field plus the two stored tokens to the profile update URL, with a
         * spinner shown while it runs. On a confirmed success the address is rewritten from the
         * cache and saved, and the screen closes. Any other outcome leaves the screen open and
         * shows an error banner.
         */
        private void requestProfileUpdate() {
            // Captured in a final local so the anonymous callbacks can reach the activity without
            // calling getActivity() again.
            final ContactDataActivity activity = (ContactDataActivity) getActivity();
            NetworkManager networkManager = NetworkManager.getInstance(getActivity());
            // The listener is set on the instance returned by getInstance before request is
            // called, so this screen's callbacks handle the response.
            networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    try {
                        // A missing or JSON-null "updated" field counts as false, and false is
                        // sent to the catch block by the thrown Exception. Any exception from the
                        // setters or from update() ends up in that same error path.
                        boolean updated = !response.isNull("updated") ? response.getBoolean("updated") : false;
                        if (updated) {
                            String street = (String) mContactDataCache.get(ContactDataField.ContactDataFieldStreet);
                            mAddress.setStreet(street);
                            String outsideNumber = (String) mContactDataCache.get(ContactDataField.ContactDataFieldOutsideNumber);
                            mAddress.setOutsideNumber(outsideNumber);
                            String insideNumber = (String) mContactDataCache.get(ContactDataField.ContactDataFieldInsideNumber);
                            mAddress.setInsideNumber(insideNumber);
                            State state = (State) mContactDataCache.get(ContactDataField.ContactDataFieldState);
                            // The address stores text, so each entity is reduced to its name, or
                            // to its code for the zip code, matching what dataChanged compares
                            // against on the next visit.
                            mAddress.setState(state != null ? state.getName() : null);
                            City city = (City) mContactDataCache.get(ContactDataField.ContactDataFieldCity);
                            mAddress.setCity(city != null ? city.getName() : null);
                            ZipCode zipCode = (ZipCode) mContactDataCache.get(ContactDataField.ContactDataFieldZipCode);
                            mAddress.setZipCode(zipCode != null ? zipCode.getCode() : null);
                            Neighborhood neighborhood = (Neighborhood) mContactDataCache.get(ContactDataField.ContactDataFieldNeighborhood);
                            mAddress.setNeighborhood(neighborhood != null ? neighborhood.getName() : null);
                            // Saves the changed address after all seven setters have run, so the
                            // whole address is saved in one call.
                            mAddress.update();
                            activity.hideActivityIndicator();
                            activity.finish();
                            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        } else {
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        // The error display is posted with a 1000 ms delay, so the spinner stays
                        // up for about a second before the banner appears.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideActivityIndicator();
                                activity.showErrorBannerWithMessage(getString(R.string.processing_data_error));
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onRequestSuccess(JSONArray response) {
                    // Do nothing.
                }

                @Override
                public void onRequestFail(final Exception e, JSONObject response) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideActivityIndicator();
                            // Shows the exception's localized message on the banner after the same
                            // 1000 ms delay used for the processing error.
                            activity.showErrorBannerWithMessage(e.getLocalizedMessage());
                        }
                    }, 1000);
                }
            });
            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
            HashMap<String, Object> params = new HashMap<>();
            // Both tokens come from shared preferences and go with every update.
            params.put("token", sharedPreferencesHelper.getGWToken());
            params.put("user_token", sharedPreferencesHelper.getGWUserToken());
            String street = (String) mContactDataCache.get(ContactDataField.ContactDataFieldStreet);
            // Null cache entries are sent as empty strings, so every parameter key is always
            // present in the request.
            params.put("street", street != null ? street : "");
            String outsideNumber = (String) mContactDataCache.get(ContactDataField.ContactDataFieldOutsideNumber);
            params.put("street_number", outsideNumber != null ? outsideNumber : "");
            String insideNumber = (String) mContactDataCache.get(ContactDataField.ContactDataFieldInsideNumber);
            params.put("inner_number", insideNumber != null ? insideNumber : "");
            State state = (State) mContactDataCache.get(ContactDataField.ContactDataFieldState);
            // Each entity sends its unique identifier alongside its name, not the local id used
            // for the picker extras.
            params.put("state_id", state != null ? state.getUniqueIdentifier() : "");
            params.put("state", state != null ? state.getName() : "");
            City city = (City) mContactDataCache.get(ContactDataField.ContactDataFieldCity);
            params.put("city_id", city != null ? city.getUniqueIdentifier() : "");
            params.put("city", city != null ? city.getName() : "");
            ZipCode zipCode = (ZipCode) mContactDataCache.get(ContactDataField.ContactDataFieldZipCode);
            params.put("postal_code", zipCode != null ? zipCode.getCode() : "");
            Neighborhood neighborhood = (Neighborhood) mContactDataCache.get(ContactDataField.ContactDataFieldNeighborhood);
            params.put("neighborhood", neighborhood != null ? neighborhood.getName() : "");
            // The spinner is shown before the request is issued, and every response path above
            // hides it again.
            activity.showActivityIndicator();
            networkManager.request(params, getString(R.string.profile_update_url));
        }
    }

    /**
     * Turns the fragment's cache map into seven rows, each a field label, its value and an arrow.
     * It shares the map with the fragment rather than keeping its own copy, so
     * notifyDataSetChanged shows cache edits directly.
     */
    private class ContactDataSectionsAdapter extends BaseAdapter {

        /*
         * Attributes.
         */

        private Context mContext;
        private HashMap<ContactDataField, Object> mContactData;

        /*
         * Constructor.
         */

        public ContactDataSectionsAdapter(Context context, HashMap<ContactDataField, Object> contactData) {
            this.mContext = context;
            this.mContactData = contactData;
        }

        /*
         * Public methods.
         */

        public int getRowHeight() {
            // Fixes every row at 50 dp, converted to pixels for the current screen density.
            return DensityHelper.dpToPx(mContext, 50);
        }

        /*
         * Overridden BaseAdapter methods.
         */

        @Override
        public int getCount() {
            // Always 7, because the shared map keeps all seven keys once seeded.
            return this.mContactData.size();
        }

        /**
         * Rows have no backing item objects, so the position itself serves as the item and the id.
         */
        @Override
        public Object getItem(int position) {
            return new Integer(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills a row from the cache according to its position, 0 through 6, in the same order the
         * fragment's click handler uses. It also refreshes the activity's stateChange and
         * cityChange from the session user on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PersonalDataListItemViewHolder personalDataListItemViewHolder;

            User user=Session.getInstance(mContext).getUser();
            stateChange=user.getAddress().getState();
            cityChange=user.getAddress().getCity();


            // View holder pattern: a new row is inflated and its subviews looked up once, then
            // stored in the tag. Recycled rows get the holder back from the tag and only have
            // their text reset below.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_profile_field_and_value, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getRowHeight()));

                Typeface VWHeadlineBook = FontHelper.getVWHeadlineBook(mContext);

                personalDataListItemViewHolder = new PersonalDataListItemViewHolder();

                personalDataListItemViewHolder.fieldNameTextView = (TextView) convertView.findViewById(R.id.field_name_text_view);
                personalDataListItemViewHolder.fieldNameTextView.setTypeface(VWHeadlineBook);

                personalDataListItemViewHolder.fieldValueTextView= (TextView) convertView.findViewById(R.id.field_value_text_view);
                personalDataListItemViewHolder.fieldValueTextView.setTypeface(VWHeadlineBook);

                personalDataListItemViewHolder.accessoryImageView = (ImageView) convertView.findViewById(R.id.accessory_image_view);
                personalDataListItemViewHolder.accessoryImageView.setImageResource(R.drawable.ic_arrow);

                personalDataListItemViewHolder.separatorView = convertView.findViewById(R.id.separator_view);

                convertView.setTag(personalDataListItemViewHolder);
            } else {
                personalDataListItemViewHolder = (PersonalDataListItemViewHolder)convertView.getTag();
            }


            if (position == 0) {
                personalDataListItemViewHolder.fieldNameTextView.setText(R.string.street);
                String street = (String) mContactData.get(ContactDataField.ContactDataFieldStreet);
                personalDataListItemViewHolder.fieldValueTextView.setText(street != null ? street : "");
            } else if (position == 1) {
                personalDataListItemViewHolder.fieldNameTextView.setText(R.string.outside_number);
                String outsideNumber = (String) mContactData.get(ContactDataField.ContactDataFieldOutsideNumber);
                personalDataListItemViewHolder.fieldValueTextView.setText(outsideNumber != null ? outsideNumber : "");
            }
            // Starts a second if chain, but each position matches only one branch, so every row
            // still gets exactly one label and value.
            if (position == 2) {
                personalDataListItemViewHolder.fieldNameTextView.setText(R.string.inner_number);
                String insideNumber = (String) mContactData.get(ContactDataField.ContactDataFieldInsideNumber);
                personalDataListItemViewHolder.fieldValueTextView.setText(insideNumber != null ? insideNumber : "");
            } else if (position == 3) {
                personalDataListItemViewHolder.fieldNameTextView.setText(R.string.state);
                State state = (State) mContactData.get(ContactDataField.ContactDataFieldState);
                // When no State is cached, the row shows the saved address's state text instead,
                // so a state name that did not resolve to a State still appears.
                if(state==null){
                    String statep = user.getAddress().getState();
                    personalDataListItemViewHolder.fieldValueTextView.setText(statep != null ? statep : "");
                }
                else{
                    personalDataListItemViewHolder.fieldValueTextView.setText(state != null ? state.getName() : "");
                }
            } else if (position == 4) {
                personalDataListItemViewHolder.fieldNameTextView.setText(R.string.city);
                City city = (City) mContactData.get(ContactDataField.ContactDataFieldCity);
                // Same fallback for the city. After a new state is picked and the cached city is
                // cleared, this row shows the saved city text until a new city is chosen.
                if(city==null){
                    String cityol=user.getAddress().getCity();
                    personalDataListItemViewHolder.fieldValueTextView.setText(cityol != null ? cityol : "");
                }
                else{
                    personalDataListItemViewHolder.fieldValueTextView.setText(city != null ? city.getName() : "");

                }
            } else if (position == 5) {
                personalDataListItemViewHolder.fieldNameTextView.setText(R.string.zip_code);
                ZipCode zipCode= (ZipCode) mContactData.get(ContactDataField.ContactDataFieldZipCode);
                // Zip code and neighborhood have no fallback; a null entry shows an empty value.
                personalDataListItemViewHolder.fieldValueTextView.setText(zipCode != null ? zipCode.getCode() : "");
            } else if (position == 6) {
                personalDataListItemViewHolder.fieldNameTextView.setText(R.string.neighborhood);
                Neighborhood neighborhood = (Neighborhood) mContactData.get(ContactDataField.ContactDataFieldNeighborhood);
                personalDataListItemViewHolder.fieldValueTextView.setText(neighborhood != null ? neighborhood.getName() : "");
            }


            return convertView;
        }

        /*
         * Nested PersonalDataListItemViewHolder class.
         */

        private class PersonalDataListItemViewHolder {
            /**
             * Subviews cached per row so recycled rows skip repeated findViewById calls.
             */
            TextView fieldNameTextView;
            TextView fieldValueTextView;
            ImageView accessoryImageView;
            View separatorView;
        }
    }
}
