/*
 * Lets the signed-in user register a car by entering its model, version, model year, mileage and
 * chassis, and send these to the server. All five values live in one map that the list adapter
 * shows as five rows. Tapping a row opens a picker activity, and onActivityResult writes the
 * chosen value back into the map and refreshes the list. Picking a model clears version and year,
 * and picking a version clears year, so dependent choices stay consistent. Save checks that all
 * five values are set and posts them with the financing switch state. Back compares the entries
 * with the session's owned vehicle and asks for confirmation when they differ.
 */
package com.meldarel.volkswagen.controllers.autos;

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
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialogAuto;
import com.meldarel.volkswagen.controllers.profile.my_volkswagen.ChangeVehicleMileageActivity;
import com.meldarel.volkswagen.controllers.register.ChasisActivity;
import com.meldarel.volkswagen.controllers.register.VehicleModelsActivity;
import com.meldarel.volkswagen.controllers.register.VehicleVersionsActivity;
import com.meldarel.volkswagen.controllers.register.VehicleYearModelsActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.helpers.StringHelper;
import com.meldarel.volkswagen.model.dao.Model;
import com.meldarel.volkswagen.model.dao.OwnedVehicle;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.dao.Vehicle;
import com.meldarel.volkswagen.model.dao.Version;
import com.meldarel.volkswagen.model.dao.YearModel;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;
import com.meldarel.volkswagen.model.session.Session;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The back listener, error banner and activity indicator work only when the host is a
 * SingleFragmentActivity; each use is guarded by an instanceof check, so another host silently
 * skips them.
 */
public class AddAutoFragment extends Fragment
{
    /**
     * Built in onCreateView over the same map object as mVehicleDataCache, so it must be notified
     * after each change to that map.
     */
    private MyVolkswagenSectionsAdapter mMyVolkswagenSectionsAdapter;
    /**
     * The user's current vehicle from the session, read once in onCreate and used only as the
     * baseline in dataChanged; when it is null, every back press counts as a change.
     */
    private OwnedVehicle mOwnedVehicle;
    /**
     * Holds one entry per MyVolkswagenDataField, each starting as null: a Model, Version,
     * YearModel, Integer mileage and String chassis. Every read casts to these types, so storing
     * another type under a key fails with ClassCastException at the next read.
     */
    private HashMap<MyVolkswagenDataField, Object> mVehicleDataCache;
    /**
     * Carries a non-selectable header above the field rows, so click positions are one higher than
     * row indexes while item ids are not.
     */
    private ListView mFieldsListView;
    /**
     * Assigned when initActionBar sets up the custom bar; disableUserInterface and
     * enableUserInterface toggle both together.
     */
    private ImageButton mActionBarBackButton, mActionBarSaveButton;
    /**
     * False from the moment a save request is sent until its response arrives; while false,
     * hardware back presses skip handleBack.
     */
    private boolean mIsUserInterfaceEnabled;
    private TextView lblHaveFinancial;
    /**
     * chasisCambio is overwritten with the cached chassis each time getSelectedVehicle runs.
     */
    private String chasisCambio = "", chasisInitial;
    private Switch switchHaveFinancial;
    /**
     * Mirrors the financing switch through its listener and is what requestAutoAdd sends as
     * have_financial; dataChanged reads the switch directly instead.
     */
    private boolean haveFinancila = false;
    private int concessionary_id, id_auto;
    /**
     * Reads the baseline vehicle, hooks back presses, builds the data cache and sets up the action
     * bar. The cache must exist here because onCreateView, which runs later, hands it to the
     * adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mOwnedVehicle = Session.getInstance(getActivity()).getUser().getOwnedVehicle();

        mIsUserInterfaceEnabled = true;

        if (getActivity() instanceof SingleFragmentActivity)
        {
            ((SingleFragmentActivity) getActivity()).setOnActivityBackPressListener(new SingleFragmentActivity.OnActivityBackPressListener() {
                @Override
                public boolean onActivityBackPress()
                {
                    // The listener returns true in both branches; while a request is pending the
                    // press skips handleBack, so it cannot finish the activity mid-request.
                    if (mIsUserInterfaceEnabled) handleBack();

                    return true;
                }
            });
        }

        initVehicleDataCache();
        initActionBar();
    }

    /**
     * Inflates the form, wires the financing switch and the field list, and attaches the host's
     * error banner to the root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_my_volkswagen, container, false);

        SharedPreferencesHelper.getInstance(getActivity());
        lblHaveFinancial = (TextView) rootView.findViewById(R.id.lblHaveFinancial);
        lblHaveFinancial.setTypeface(FontHelper.getVWHeadlineBook(getActivity()));
        switchHaveFinancial = (Switch) rootView.findViewById(R.id.switchHaveFinancial);
        switchHaveFinancial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only the field changes here; the state is persisted only when dataChanged saves
                // it or sent when requestAutoAdd reads it.
                haveFinancila = isChecked;
            }
        });

        LinearLayout headerView = (LinearLayout)inflater.inflate(R.layout.list_item_data_reminder_header, null);
        TextView headerTextView = (TextView)headerView.findViewById(R.id.reminder_text_view);
        headerTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
        headerTextView.setText(R.string.text_auto_edit);

        mFieldsListView = (ListView) rootView.findViewById(R.id.fields_list_view);
        // Added before setAdapter, which older ListView versions require for headers; passing
        // false for isSelectable keeps taps on it from producing an item click.
        mFieldsListView.addHeaderView(headerView, null, false);
        // The cache map itself is passed, not a copy, which is what lets onActivityResult update
        // rows just by editing the map and calling notifyDataSetChanged.
        mMyVolkswagenSectionsAdapter = new MyVolkswagenSectionsAdapter(getActivity(), mVehicleDataCache);
        mFieldsListView.setAdapter(mMyVolkswagenSectionsAdapter);
        mFieldsListView.setSelector(R.drawable.bg_empty);
        mFieldsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Branches on id rather than position. With the header present, the wrapping
                // header adapter reports the inner adapter's getItemId, which is the row index 0
                // to 4. Example: tapping the Version row gives position 2 but id 1.
                if (id == 0)
                {
                    // Vehicle model.
                    Intent intent = new Intent(getActivity(), VehicleModelsActivity.class);

                    Model currentVehicleModel = (Model) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
                    // Stays null when no model has been chosen yet, and that null is passed on as
                    // the extra.
                    String currentModelId = null;

                    if (currentVehicleModel != null)
                    {
                        currentModelId = currentVehicleModel.getUniqueIdentifier();
                    }

                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.model_id", currentModelId);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.action_bar_background_color_id", R.color.blue_color_1587e7);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.action_bar_text_color_id", R.color.blue_color_002b50);

                    // Request codes are RequestCode ordinals, so this result comes back to
                    // onActivityResult with code 0.
                    startActivityForResult(intent, RequestCode.RequestCodeVehicleModel.ordinal());

                    // Clears any validation banner left by an earlier failed save before leaving
                    // the screen.
                    if (getActivity() instanceof SingleFragmentActivity)
                    {
                        ((SingleFragmentActivity) getActivity()).hideErrorBanner();
                    }
                }
                else if (id == 1)
                {
                    // Vehicle version.
                    Intent intent = new Intent(getActivity(), VehicleVersionsActivity.class);

                    // The version picker receives the current model id so it can list that model's
                    // versions; with no model chosen, a null id is sent.
                    Model currentVehicleModel = (Model) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
                    Version currentVehicleVersion = (Version) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
                    String currentVehicleModelId = null;
                    String currentVehicleVersionId = null;

                    if (currentVehicleModel != null)
                    {
                        currentVehicleModelId = currentVehicleModel.getUniqueIdentifier();
                    }

                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_version_activity.model_id", currentVehicleModelId);

                    if (currentVehicleVersion != null)
                    {
                        currentVehicleVersionId = currentVehicleVersion.getUniqueIdentifier();
                    }

                    // This version key sits under vehicle_models_activity, and onActivityResult
                    // reads the result back with that same key.
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.version_id", currentVehicleVersionId);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_version_activity.action_bar_background_color_id", R.color.blue_color_1587e7);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_version_activity.action_bar_text_color_id", R.color.blue_color_002b50);

                    startActivityForResult(intent, RequestCode.RequestCodeVehicleVersion.ordinal());

                    if (getActivity() instanceof SingleFragmentActivity)
                    {
                        ((SingleFragmentActivity) getActivity()).hideErrorBanner();
                    }
                }
                else if (id == 2)
                {
                    // Vehicle year model.
                    Intent intent = new Intent(getActivity(), VehicleYearModelsActivity.class);

                    Version currentVehicleVersion = (Version) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
                    YearModel currentVehicleYearModel = (YearModel) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);
                    String currentVehicleVersionId = null;
                    // Boxed Long, so the extra stays null until a year has been chosen.
                    Long currentVehicleYearModelId = null;

                    if (currentVehicleVersion != null)
                    {
                        currentVehicleVersionId = currentVehicleVersion.getUniqueIdentifier();
                    }

                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.version_id", currentVehicleVersionId);

                    if(currentVehicleYearModel != null)
                    {
                        currentVehicleYearModelId = currentVehicleYearModel.getId();
                    }

                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.year_model_id", currentVehicleYearModelId);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.action_bar_background_color_id", R.color.blue_color_1587e7);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.action_bar_text_color_id", R.color.blue_color_002b50);

                    // Comes back to onActivityResult with request code 2.
                    startActivityForResult(intent, RequestCode.RequestCodeVehicleYearModel.ordinal());

                    if (getActivity() instanceof SingleFragmentActivity)
                    {
                        ((SingleFragmentActivity)getActivity()).hideErrorBanner();
                    }
                }
                else if (id == 3)
                {
                    // Mileage.
                    Intent intent = new Intent(getActivity(), ChangeVehicleMileageActivity.class);
                    // Passes the cached mileage, which is null until a mileage result has arrived.
                    intent.putExtra("com.meldarel.volkswagen.controllers.services.mileage_activity.extra_mileage", (Integer)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage));

                    startActivityForResult(intent, RequestCode.RequestCodeMileage.ordinal());

                    if (getActivity() instanceof SingleFragmentActivity)
                    {
                        ((SingleFragmentActivity)getActivity()).hideErrorBanner();
                    }
                }
                else if(id == 4)
                {
                    // Chassis.
                    Intent intent = new Intent(getActivity(), ChasisActivity.class);

                    // The chassis picker uses the name_activity.name key both for its input and
                    // for its result.
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.name_activity.name", (String)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis));

                    startActivityForResult(intent, RequestCode.RequestCodeChasis.ordinal());

                    if (getActivity() instanceof SingleFragmentActivity)
                    {
                        ((SingleFragmentActivity)getActivity()).hideErrorBanner();
                    }
                }

                // Runs after whichever branch started a picker, applying the slide-left transition
                // to it.
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // The cast requires the inflated layout's root to be a RelativeLayout.
        if (getActivity() instanceof SingleFragmentActivity)
        {
            SingleFragmentActivity singleFragmentActivity = (SingleFragmentActivity)getActivity();
            singleFragmentActivity.initErrorBanner((RelativeLayout)rootView);
        }


        return rootView;
    }

    /**
     * Cancelled or failed pickers leave the cache untouched because of the early return. For
     * RESULT_OK, the request code selects which entry to replace, and the list is refreshed at the
     * end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }

        if (requestCode == RequestCode.RequestCodeVehicleModel.ordinal())
        {
            String currentModelId = data.getStringExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.model_id");
            // Looks up the full Model by the returned id; getName is called on the result for
            // analytics, so the lookup has to find it.
            Model currentVehicle = Model.fetchWithUniqueIdentifier(getActivity(), currentModelId);
            mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel, currentVehicle);
            // A new model invalidates the earlier version and year, so both are cleared and their
            // rows show empty until picked again.
            mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion, null);
            mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear, null);

            String title = StringHelper.getTagFormattedString(currentVehicle.getName());
            // The analytics section for a model choice is "perfil/modelo".
            String section = String.format("%s/modelo", "perfil");

            AnalyticsHelper.getInstance(getActivity()).trackSelection(title, section);
        }
        else if (requestCode == RequestCode.RequestCodeVehicleVersion.ordinal())
        {
            String currentVersionId = data.getStringExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.version_id");
            // The cached model is read only to build the analytics path. For a model name M after
            // StringHelper formatting, the section becomes "perfil/modelo/M/version".
            Model currentModel = (Model) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
            Version currentVersion = Version.fetchWithUniqueIdentifier(getActivity(), currentVersionId);
            mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion, currentVersion);
            // Changing version clears only the year; the model is kept.
            mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear, null);

            String modelName = StringHelper.getTagFormattedString(currentModel.getName());
            String title = StringHelper.getTagFormattedString(currentVersion.getName());
            String section = String.format("%s/modelo/%s/version", "perfil", modelName);

            AnalyticsHelper.getInstance(getActivity()).trackSelection(title, section);
        }
        else if (requestCode == RequestCode.RequestCodeVehicleYearModel.ordinal())
        {
            // -1L is the fallback when the extra is absent, and it is passed to fetchWithId as is.
            Long currentYearModelId = data.getLongExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.year_model_id", -1L);
            Model currentModel = (Model) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
            Version currentVersion = (Version) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
            YearModel currentYearModel = YearModel.fetchWithId(getActivity(), currentYearModelId);
            mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear, currentYearModel);

            String modelName = StringHelper.getTagFormattedString(currentModel.getName());
            String versionName = StringHelper.getTagFormattedString(currentVersion.getName());
            // The tracked title is the year's string form, and the section nests model and version
            // names under "perfil".
            String title = currentYearModel.getYear().toString();
            String section = String.format("%s/modelo/%s/version/%s/anio", "perfil", modelName, versionName);

            AnalyticsHelper.getInstance(getActivity()).trackSelection(title, section);
        }
        else if (requestCode == RequestCode.RequestCodeMileage.ordinal())
        {
            // A missing extra is read as 0, which startAutoAddProcess then accepts as a set
            // mileage.
            Integer currentMileage = data.getIntExtra("com.meldarel.volkswagen.controllers.services.mileage_activity.extra_mileage", 0);
            mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage, currentMileage);
        }
        else if (requestCode == RequestCode.RequestCodeChasis.ordinal())
        {
            String chasis = data.getStringExtra("com.meldarel.volkswagen.controllers.register.name_activity.name");
            // Stored exactly as returned; an empty string is kept and passes the null check in
            // startAutoAddProcess.
            mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis, chasis);
        }

        // Runs for every RESULT_OK response, including request codes that match no branch.
        mMyVolkswagenSectionsAdapter.notifyDataSetChanged();
    }


    // -------------------------------------------------------------------------------
    // region Helper methods
    // -------------------------------------------------------------------------------

    private void initVehicleDataCache()
    {
        // Creates the map with all five keys mapped to null. HashMap keeps keys with null values,
        // so size() is 5 and the adapter shows five empty rows from the start. If anything here
        // throws, the model/version/year data is flagged as out of sync in shared preferences and
        // the error is rethrown as a RuntimeException, which aborts onCreate.
        try
        {
            mVehicleDataCache = new HashMap<>();

            mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel, null);
            mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion, null);
            mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear, null);
            mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage, null);
            mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis, null);
        }
        catch (Exception exception)
        {
            SharedPreferencesHelper.getInstance(getActivity()).setModelVersionYearIsOutOfSync(true);
            exception.printStackTrace();
            throw new RuntimeException("owned vehicle is missing at my volkswagen");
        }
    }

    /**
     * Returns the catalogue Vehicle matching the chosen model, year and version, or null when any
     * of the three is unset. It also copies the cached chassis into chasisCambio on every call.
     */
    private Vehicle getSelectedVehicle()
    {
        Vehicle vehicleInDataCache = null;

        Model currentModel = (Model) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
        Version currentVersion = (Version) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
        YearModel currentYearModel = (YearModel) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);

        // Overwritten on each call, with null when no chassis is set.
        chasisCambio = (String) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis);

        if (currentModel != null && currentVersion != null && currentYearModel != null)
        {
            vehicleInDataCache = Vehicle.fetch(getActivity(), currentModel, currentYearModel, currentVersion);
        }

        return vehicleInDataCache;
    }

    /**
     * Tells handleBack whether leaving now would discard edits. The result starts as true and
     * becomes false only when every compared value matches the owned vehicle.
     */
    private boolean dataChanged()
    {
        boolean dataChanged = true;

        Vehicle selectedVehicle = getSelectedVehicle();
        Integer mileage = (Integer) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage);

        if (mOwnedVehicle != null)
        {
            Vehicle ownedVehicle = mOwnedVehicle.getVehicle();
            // A null owned mileage is compared as 0. The cached mileage is null until picked, and
            // Integer.equals(null) is false, so an unpicked mileage makes the match fail.
            Integer ownedMileage = mOwnedVehicle.getMileage() != null ? mOwnedVehicle.getMileage().intValue() : 0;

            SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance(getActivity());
            // The stored flag is read before the current switch state is saved, so the comparison
            // uses the previous value; saving first would make the two always equal. Example:
            // stored 0 and switch on gives isChecked 1, 1 is saved, dataVersion 0 differs from 1,
            // so the data counts as changed. The save happens on every call that has an owned
            // vehicle.
            int dataVersion = spHelper.dataVersionForKey("com.meldarel.volkswagen.kHaveFinancial");
            int isChecked = switchHaveFinancial.isChecked() ? 1 : 0;
            spHelper.saveDataVersion(isChecked, "com.meldarel.volkswagen.kHaveFinancial");

            // The null check on selectedVehicle comes first, so short-circuiting keeps its getters
            // from ever being called on null.
            if (selectedVehicle != null && ownedVehicle.getModelUniqueIdentifier().equals(selectedVehicle.getModelUniqueIdentifier()) && ownedVehicle.getVersionUniqueIdentifier().equals(selectedVehicle.getVersionUniqueIdentifier()) && ownedVehicle.getYearModelId().equals(selectedVehicle.getYearModelId()) && dataVersion == isChecked && ownedMileage.equals(mileage))
            {
                dataChanged = false;
            }
        }

        return dataChanged;
    }

    // endregion

    // -------------------------------------------------------------------------------
    // region Actionbar methods
    // -------------------------------------------------------------------------------

    private void initActionBar()
    {
        // Installs the application bar only when no custom view is present or it has a different
        // id, then takes its left and right image buttons as back and save. getActionBar must
        // return a bar here.
        ActionBar actionBar = getActivity().getActionBar();

        if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application)
        {
            if (getActivity() instanceof SingleFragmentActivity)
            {
                ((SingleFragmentActivity)getActivity()).initActionBar(R.layout.action_bar_application,
                        R.id.action_bar_application,
                        R.color.white_color_ffffff,
                        R.color.black_color_000000,
                        R.string.my_volkswagen);
            }

            // Read from the action bar after the host has installed the application layout, so the
            // custom view must be in place by this point.
            mActionBarBackButton = (ImageButton)actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
            mActionBarBackButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_dark));
            mActionBarBackButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    handleBack();
                }
            });

            mActionBarSaveButton = (ImageButton)actionBar.getCustomView().findViewById(R.id.right_action_bar_image_button);
            mActionBarSaveButton.setImageDrawable(getResources().getDrawable(R.drawable.guardar));
            mActionBarSaveButton.setScaleType(ImageView.ScaleType.FIT_XY);
            mActionBarSaveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Save only validates and sends; it does not compare the entries with the
                    // owned vehicle.
                    startAutoAddProcess();
                }
            });
        }
    }

    // endregion

    // -------------------------------------------------------------------------------
    // region Profile data methods
    // -------------------------------------------------------------------------------

    private void finishActivity()
    {
        // overridePendingTransition is called right after finish so the slide-right animation
        // applies to this exit.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Clears any previous banner, then sends the request only when all five cached values are
     * non-null; otherwise it shows validation_all_auto in the error banner. Example: model,
     * version and year chosen but no mileage leaves mileage null, so only the banner appears.
     */
    private void startAutoAddProcess()
    {
        boolean areAllRequirementsMet = false;

        Model currentModel = (Model) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
        Version currentVersion = (Version) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
        YearModel currentYearModel = (YearModel) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);
        Integer currentMileage = (Integer) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage);
        String chasis_edit = (String) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis);

        if (getActivity() instanceof SingleFragmentActivity)
        {
            ((SingleFragmentActivity) getActivity()).hideErrorBanner();
        }

        // Checks only for null, so an empty chassis string or a mileage of 0 passes.
        if (currentModel != null && currentVersion != null && currentYearModel != null && currentMileage != null && chasis_edit != null)
        {
            areAllRequirementsMet = true;
        }

        if (areAllRequirementsMet)
        {
            requestAutoAdd();
        }
        else
        {
            String message = getString(R.string.validation_all_auto);

            if (getActivity() instanceof SingleFragmentActivity)
            {
                ((SingleFragmentActivity) getActivity()).showErrorBannerWithMessage(message);
            }
        }
    }

    /**
     * When dataChanged reports edits, a cancel/accept dialog appears and only Accept finishes the
     * activity; any other result leaves the form open. Each call also stores the switch state
     * through dataChanged.
     */
    private void handleBack()
    {
        if (dataChanged())
        {
            AlertDialog alertDialog = AlertDialog.newInstance(getString(R.string.alert),
                    getString(R.string.changes_will_be_lost_warning),
                    getString(R.string.cancel),
                    getString(R.string.accept));

            alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener()
            {
                @Override
                public void onAlertDialogResult(AlertDialog.AlertDialogResult alertDialogResult)
                {
                    if (alertDialogResult == AlertDialog.AlertDialogResult.AlertDialogResultAccept)
                    {
                        finishActivity();
                    }
                }
            });

            alertDialog.show(getActivity().getSupportFragmentManager());
        }
        else
        {
            finishActivity();
        }
    }

    /**
     * Disables both bar buttons, disables every list row through the adapter flag, and clears the
     * flag checked by the back listener; requestAutoAdd calls this just before sending.
     */
    private void disableUserInterface()
    {
        mActionBarBackButton.setEnabled(false);
        mActionBarSaveButton.setEnabled(false);
        mMyVolkswagenSectionsAdapter.setIsEnabled(false);
        mIsUserInterfaceEnabled = false;
    }

    /**
     * Called at the start of both the success and the failure callback.
     */
    private void enableUserInterface()
    {
        mActionBarBackButton.setEnabled(true);
        mActionBarSaveButton.setEnabled(true);
        mMyVolkswagenSectionsAdapter.setIsEnabled(true);
        mIsUserInterfaceEnabled = true;
    }

    // endregion

    private void signOut()
    {
        // Defers Session.signOut by 3000 ms on a Handler bound to the calling thread's looper;
        // getActivity is evaluated only when the runnable runs.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Session.getInstance(getActivity()).signOut();
            }
        }, 3000);
    }

    // -------------------------------------------------------------------------------
    // region Network connection methods
    // -------------------------------------------------------------------------------

    private void requestAutoAdd()
    {
        // Reads the five values that startAutoAddProcess has just checked for null, registers a
        // response listener on the NetworkManager instance, and only then sends the request.
        final Model currentModel = (Model) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
        final Version currentVersion = (Version) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
        final YearModel currentYearModel = (YearModel) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);
        final Integer currentMileage = (Integer) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage);
        final String chasis_edit = (String) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis);

        final NetworkManager networkManager = NetworkManager.getInstance(getActivity());
        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener()
        {
            @Override
            public void onRequestSuccess(JSONArray jsonArray){}

            @Override
            public void onRequestSuccess(JSONObject jsonObject)
            {
                enableUserInterface();
                try
                {
                    // A missing or JSON-null "created" is treated as false. A false value is
                    // turned into an exception so the same catch block shows the error for a
                    // negative answer and for a parse failure.
                    Boolean is_created = jsonObject.isNull("created") ? false : jsonObject.getBoolean("created");
                    if(is_created)
                    {
                        AlertDialogAuto autoEditDialog = AlertDialogAuto.newInstance("Excelente", "Tu auto se agrego exitosamente",
                                "Aceptar");
                        autoEditDialog.setOnAlertDialogResultListener(new AlertDialogAuto.OnAlertDialogResultListener()
                        {
                            @Override
                            public void onAlertDialogResult(AlertDialogAuto.AlertDialogResult alertDialogResult)
                            {
                                // Only the dismiss result continues. AutosActivity is started with
                                // FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in the task
                                // comes forward with the activities above it removed, and this
                                // activity is then finished.
                                if (alertDialogResult == AlertDialogAuto.AlertDialogResult.AlertDialogResultDismiss)
                                {
                                    Intent intent = new Intent(getContext(), AutosActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finishActivity();
                                }
                            }
                        });
                        autoEditDialog.show(getActivity().getSupportFragmentManager());
                    }
                    else
                    {
                        throw new Exception();
                    }
                }
                catch (Exception exception)
                {
                    // The error banner is posted 1000 ms later; by then the indicator has already
                    // been hidden by the block below.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (getActivity() instanceof SingleFragmentActivity)
                            {
                                ((SingleFragmentActivity) getActivity()).hideActivityIndicator();
                                String errorMessage = getString(R.string.processing_data_error);
                                ((SingleFragmentActivity) getActivity()).showErrorBannerWithMessage(errorMessage);
                            }
                        }
                    }, 1000);
                }

                // Runs after both the success-dialog path and the error path, so the indicator
                // goes away at once on any object response.
                if (getActivity() instanceof SingleFragmentActivity)
                {
                    ((SingleFragmentActivity) getActivity()).hideActivityIndicator();
                }
            }

            @Override
            public void onRequestFail(final Exception error, JSONObject jsonObject)
            {
                // The interface is re-enabled at once, while the indicator is hidden and the
                // error's localized message shown 1000 ms later.
                enableUserInterface();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (getActivity() instanceof SingleFragmentActivity)
                        {
                            ((SingleFragmentActivity)getActivity()).hideActivityIndicator();
                            ((SingleFragmentActivity)getActivity()).showErrorBannerWithMessage(error.getLocalizedMessage());
                        }
                    }
                }, 1000);

            }
        });

        User loggedInUser = Session.getInstance(getActivity()).getUser();

        // Every value except user_id is sent as a string. Example: year 2018 becomes "2018" and
        // mileage 15000 becomes "15000"; "actual" is always "false".
        HashMap<String, Object> userData = new HashMap<>();
        userData.put("user_id", loggedInUser.getUniqueIdentifier());
        userData.put("model_id", currentModel.getUniqueIdentifier());
        userData.put("version_id", currentVersion.getUniqueIdentifier());
        userData.put("year", currentYearModel.getYear().toString());
        userData.put("mileage", currentMileage.toString());
        userData.put("chasis", chasis_edit);
        userData.put("actual", "false");
        userData.put("have_financial", haveFinancila ? "true" : "false");

        // The interface is disabled before the request goes out and the indicator is shown after
        // it; the callbacks reverse both.
        disableUserInterface();
        networkManager.request(userData, getString(R.string.auto_add_url));

        if (getActivity() instanceof SingleFragmentActivity)
        {
            ((SingleFragmentActivity)getActivity()).showActivityIndicator();
        }
    }

    // endregion

    // -------------------------------------------------------------------------------
    // region Inner classes
    // -------------------------------------------------------------------------------

    private class MyVolkswagenSectionsAdapter extends BaseAdapter
    {
        /**
         * mVehicleData is the fragment's cache map, and getCount returns its size. getView fills
         * positions 0 to 4 only, so a new key also needs a branch there.
         */
        private Context mContext;
        private HashMap<MyVolkswagenDataField, Object> mVehicleData;
        /**
         * Gates every row through isEnabled and areAllItemsEnabled; ListView does not deliver
         * clicks for rows reported as disabled.
         */
        private boolean mIsEnabled;


        public MyVolkswagenSectionsAdapter(Context context, HashMap<MyVolkswagenDataField, Object> data)
        {
            mContext = context;
            mVehicleData = data;

            mIsEnabled = true;
        }

        @Override
        public int getCount()
        {
            return mVehicleData.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the row position boxed as an Integer.
            return new Integer(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id equals the row index, which the click listener relies on to identify rows
            // despite the header offset.
            return position;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            // Reported from the same flag, so rows are all enabled or all disabled together.
            return isEnabled();
        }

        @Override
        public boolean isEnabled(int position)
        {
            return isEnabled();
        }

        public boolean isEnabled()
        {
            return mIsEnabled;
        }

        public void setIsEnabled(boolean isEnabled)
        {
            mIsEnabled = isEnabled;
        }

        /**
         * 50 dp converted to pixels for the display; on a screen with density 2.0 that is 100 px.
         */
        public int getRowHeight()
        {
            return DensityHelper.dpToPx(mContext, 50);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            MyVolkswagenSectionListItemViewHolder holder;

            // New rows are inflated and their views cached in a holder stored as the tag. Recycled
            // rows reuse that holder, so the branches below must set both texts for each position.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_profile_field_and_value, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getRowHeight()));

                Typeface typeface = FontHelper.getVWHeadlineBook(mContext);

                holder = new MyVolkswagenSectionListItemViewHolder();
                holder.fieldNameTextView = (TextView)convertView.findViewById(R.id.field_name_text_view);
                holder.fieldNameTextView.setTypeface(typeface);

                holder.fieldValueTextView = (TextView)convertView.findViewById(R.id.field_value_text_view);
                holder.fieldValueTextView.setTypeface(typeface);

                holder.accessoryImageView = (ImageView)convertView.findViewById(R.id.accessory_image_view);
                holder.accessoryImageView.setImageResource(R.drawable.ic_arrow);

                holder.separatorView = convertView.findViewById(R.id.separator_view);

                convertView.setTag(holder);
            }
            else
            {
                holder = (MyVolkswagenSectionListItemViewHolder)convertView.getTag();
            }

            // Row order is fixed by position here: 0 model, 1 version, 2 year, 3 mileage, 4
            // chassis, matching the ids the click listener handles.
            if (position == 0)
            {
                holder.fieldNameTextView.setText(R.string.model);

                Model model = (Model)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
                holder.fieldValueTextView.setText(model != null ? model.getName() : "");
            }
            else if (position == 1)
            {
                holder.fieldNameTextView.setText(R.string.version);

                Version version = (Version)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
                holder.fieldValueTextView.setText(version != null ? version.getName() : "");
            }

            if (position == 2)
            {
                holder.fieldNameTextView.setText(R.string.year);

                YearModel yearModel = (YearModel)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);
                holder.fieldValueTextView.setText(yearModel != null ? yearModel.getYear().toString() : "");
            }
            else if (position == 3)
            {
                holder.fieldNameTextView.setText(R.string.mileage);

                Integer mileage = (Integer) mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage);
                // "%,d" groups thousands with the default locale's separator; for example, 15000
                // becomes "15,000" in an English locale.
                holder.fieldValueTextView.setText(mileage != null ? String.format("%,d", mileage) : "");
            }
            else if(position == 4)
            {
                // The label is a literal here rather than a string resource.
                holder.fieldNameTextView.setText("Chasis");

                String chasis_e = (String)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis);
                holder.fieldValueTextView.setText(chasis_e == null ? "" : chasis_e);
            }

            return convertView;
        }


        private class MyVolkswagenSectionListItemViewHolder
        {
            TextView fieldNameTextView;
            TextView fieldValueTextView;
            ImageView accessoryImageView;
            View separatorView;
        }
    }

    /**
     * Keys of the cache map. Each constant put in initVehicleDataCache adds one to the adapter's
     * row count.
     */
    private enum MyVolkswagenDataField
    {
        MyVolkswagenDataFieldVehicleModel,
        MyVolkswagenDataFieldVehicleVersion,
        MyVolkswagenDataFieldVehicleYear,
        MyVolkswagenDataFieldVehicleMileage,
        MyVolkswagenDataFieldVehicleChasis
    }

    /**
     * Picker request codes are the ordinals of these constants, 0 to 5. This class only compares
     * them through ordinal(), so the enum order determines the numbers.
     */
    private enum RequestCode
    {
        RequestCodeVehicleModel,
        RequestCodeVehicleVersion,
        RequestCodeVehicleYearModel,
        RequestCodeMileage,
        RequestCodeChasis,
        RequestCodeConcessionaire
    }

    // endregion
}
