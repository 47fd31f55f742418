/*
 * Lets the signed-in user edit one registered car (model, version, year, mileage, chassis,
 * concessionaire and a financing switch) and send the edited values to the server. onCreate reads
 * the starting values from the fragment arguments, keeps a second copy of them as a baseline, and
 * fills mVehicleDataCache, which the list adapter reads to draw one row per field. Tapping a row
 * starts a picker activity for a result, and onActivityResult writes the picked value back into
 * the cache, clears the fields that depend on it and redraws the list. The action bar buttons call
 * validateChanges to compare the cache with the baseline. Save also checks that the model,
 * version, year and mileage chain is complete, then updateAutoprocess posts the values through
 * NetworkManager with the interface disabled until a response arrives.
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
import android.util.Log;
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
import android.widget.Switch;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialogAuto;
import com.meldarel.volkswagen.controllers.profile.my_volkswagen.ChangeVehicleMileageActivity;
import com.meldarel.volkswagen.controllers.register.ChasisActivity;
import com.meldarel.volkswagen.controllers.register.ConcessionaireActivity;
import com.meldarel.volkswagen.controllers.register.VehicleModelsActivity;
import com.meldarel.volkswagen.controllers.register.VehicleVersionsActivity;
import com.meldarel.volkswagen.controllers.register.VehicleYearModelsActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.helpers.StringHelper;
import com.meldarel.volkswagen.model.dao.Concessionaire;
import com.meldarel.volkswagen.model.dao.Model;
import com.meldarel.volkswagen.model.dao.OwnedVehicle;
import com.meldarel.volkswagen.model.dao.Vehicle;
import com.meldarel.volkswagen.model.dao.Version;
import com.meldarel.volkswagen.model.dao.YearModel;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;
import com.meldarel.volkswagen.model.session.Session;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The arguments bundle must be set before onCreate, which reads it without a null check, and a
 * signed-in session user is assumed. onCreateView must run before any click or result handler,
 * because those use the list, adapter and switch created there.
 */
public class EditAutoFragment extends Fragment {

    private ListView mFieldsListView;
    /**
     * Built over the same map instance as mVehicleDataCache, so every write to the cache shows in
     * the list once notifyDataSetChanged is called.
     */
    private MyVolkswagenSectionsAdapter mMyVolkswagenSectionsAdapter;
    private OwnedVehicle mOwnedVehicle;
    /**
     * Holds Model, Version and YearModel objects for the first three keys, an Integer for mileage,
     * and Strings for the chassis and the concessionaire name. Both branches of
     * initVehicleDataCache put all six keys, so the adapter always reports six rows.
     */
    private HashMap<MyVolkswagenDataField, Object> mVehicleDataCache;
    private ImageButton mActionBarBackButton;
    private ImageButton mActionBarSaveButton;
    /**
     * Read by the activity back-press listener. While it is false, during a request, a system back
     * press neither prompts nor leaves.
     */
    private boolean mIsUserInterfaceEnabled;

    /**
     * Server id of the car being edited, set in initVehicleDataCache and sent as id_auto.
     */
    private int id_auto;
    /**
     * Only the argument value 1 is sent as "true". Any other value, including a missing argument
     * read as 0, sends "false".
     */
    private int actual = 0;
    /**
     * Overwritten with the cached chassis each time getSelectedVehicle runs.
     */
    private String chasisCambio = "";
    private TextView lblHaveFinancial;
    private Switch switchHaveFinancial;
    /**
     * Financing flag as received, where 1 means yes. It sets the switch's first state and is the
     * baseline validateChanges compares the switch against.
     */
    private int haveFinancial;
    private boolean haveChangeFinantial;

    /**
     * The fields through concecionary_init are copied straight from the arguments and never
     * changed, so validateChanges can tell whether anything was edited.
     */
    private int auto_id_init;
    private int model_id_init;
    private int version_id_init;
    private int year_init;
    private int mileage_init;
    private String chasis_init;
    private String concecionary_init;
    private String concessionary_id;
    private String chasisInitial;
    /**
     * Unique identifier of the chosen concessionaire, while the cache keeps only its display name.
     * The concessionaire picker is opened with it, and updateAutoprocess sends it as c_number.
     */
    private String finalconcionary;
    /**
     * Each constant's ordinal is used as its picker's startActivityForResult request code and is
     * matched again in onActivityResult, so the codes follow declaration order.
     */
    private enum RequestCode {

        RequestCodeVehicleModel,
        RequestCodeVehicleVersion,
        RequestCodeVehicleYearModel,
        RequestCodeMileage,
        RequestCodeChasis,
        RequestCodeConcessionaire

    }

    /**
     * Ordinals equal the adapter row positions and item ids. The click listener compares the row
     * id with each ordinal, and getView hardcodes positions 0 to 5 in this order, so reordering
     * the constants means changing both.
     */
    private enum MyVolkswagenDataField {

        MyVolkswagenDataFieldVehicleModel,
        MyVolkswagenDataFieldVehicleVersion,
        MyVolkswagenDataFieldVehicleYear,
        MyVolkswagenDataFieldVehicleMileage,
        MyVolkswagenDataFieldVehicleChasis,
        MyVolkswagenDataFieldConcessionaire
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Whether this is null decides if initVehicleDataCache looks up the argument values or
        // starts with empty fields.
        mOwnedVehicle = Session.getInstance(getActivity()).getUser().getOwnedVehicle();
        mIsUserInterfaceEnabled = true;

        // Only a SingleFragmentActivity host gets this hook. The listener returns true in both
        // cases, and with the interface enabled it always shows the discard dialog, even when
        // nothing was edited, unlike the toolbar back button.
        if (getActivity() instanceof SingleFragmentActivity) {

            ((SingleFragmentActivity)getActivity()).setOnActivityBackPressListener(new SingleFragmentActivity.OnActivityBackPressListener() {
                @Override
                public boolean onActivityBackPress() {

                    if (mIsUserInterfaceEnabled) {

                        EditAutoFragment.this.handleBack();
                    }
                    return true;
                }
            });
        }

        Bundle arguments = this.getArguments();
        // Per Bundle, a missing int key reads as 0 and a missing string as null, and these values
        // go straight into the lookups in initVehicleDataCache.
        int id_auto = arguments.getInt("auto_id");
        int model_id = arguments.getInt("model_id");
        int version_id = arguments.getInt("version_id");
        int year = arguments.getInt("year");
        int mileage = arguments.getInt("mileage");
        String chasis = arguments.getString("chasis");
        String concessionary_id = arguments.getString("concessionary_id_");
        int have_financial = arguments.getInt("have_financial_");
        actual = arguments.getInt("actual");
        haveFinancial = have_financial;
        this.concessionary_id = concessionary_id;


        // The same keys are read a second time to keep an untouched baseline, because the locals
        // above only seed the cache.
        auto_id_init  = arguments.getInt("auto_id");
        model_id_init  = arguments.getInt("model_id");
        version_id_init  = arguments.getInt("version_id");
        year_init  = arguments.getInt("year");
        mileage_init   = arguments.getInt("mileage");
        chasis_init = arguments.getString("chasis");
        concecionary_init = arguments.getString("concessionary_id_");



        initVehicleDataCache(id_auto,
                model_id,
                version_id,
                year,
                mileage,
                chasis,
                concessionary_id);

        // Runs in onCreate, so the action bar buttons exist before the list view is built.
        this.initActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is later cast to RelativeLayout for initErrorBanner, so this layout's root
        // must be one.
        View view = inflater.inflate(R.layout.fragment_my_volkswagen, container, false);
        SharedPreferencesHelper.getInstance(this.getActivity());

        this.lblHaveFinancial = (TextView) view.findViewById(R.id.lblHaveFinancial);
        lblHaveFinancial.setTypeface(FontHelper.getVWHeadlineBook(this.getActivity()));
        this.switchHaveFinancial = (Switch) view.findViewById(R.id.switchHaveFinancial);
        // Only haveFinancial == 1 turns the switch on. After that, save and validateChanges read
        // the switch directly.
        switchHaveFinancial.setChecked(haveFinancial == 1);

        LinearLayout view2 = (LinearLayout) inflater.inflate(R.layout.list_item_data_reminder_header, null);
        TextView welcomeTextView = (TextView) view2.findViewById(R.id.reminder_text_view);
        welcomeTextView.setTypeface(FontHelper.getVWHeadlineSemibold(this.getActivity()));
        welcomeTextView.setText(R.string.text_auto_edit);

        mFieldsListView = (ListView) view.findViewById(R.id.fields_list_view);
        // Passing false for isSelectable makes the header unclickable. ListView wraps the adapter,
        // and the id given to onItemClick comes from the wrapped adapter's getItemId, so ids stay
        // 0 to 5 even though the header shifts every position by one.
        mFieldsListView.addHeaderView(view2, null, false);
        mMyVolkswagenSectionsAdapter = new MyVolkswagenSectionsAdapter(this.getActivity(), mVehicleDataCache);
        mFieldsListView.setAdapter(mMyVolkswagenSectionsAdapter);
        mFieldsListView.setSelector(R.drawable.bg_empty);
        mFieldsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Compares the row id rather than the position for that reason. Tapping the
                // version row gives position 2 but id 1, which matches
                // MyVolkswagenDataFieldVehicleVersion.
                if (id == MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel.ordinal()) {
                    Intent intent = new Intent(EditAutoFragment.this.getActivity(), VehicleModelsActivity.class);
                    // Passes the cached model's id, or null when no model is cached.
                    String modelId = null;
                    Model model2 = (Model)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
                    if (model2 != null) {

                        modelId = model2.getUniqueIdentifier();
                    }
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.model_id", modelId);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.action_bar_background_color_id", R.color.blue_color_1587e7);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.action_bar_text_color_id", R.color.blue_color_002b50);
                    EditAutoFragment.this.startActivityForResult(intent, EditAutoFragment.RequestCode.RequestCodeVehicleModel.ordinal());
                } else if (id == MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion.ordinal()) {
                    Intent intent = new Intent(EditAutoFragment.this.getActivity(), VehicleVersionsActivity.class);
                    Model model2 = (Model)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
                    Version version2 = (Version)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
                    // The version picker gets the cached model's id, or null when the model was
                    // cleared.
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_version_activity.model_id", model2 != null ? model2.getUniqueIdentifier() : null);
                    String versionId = null;
                    if (version2 != null) {

                        versionId = version2.getUniqueIdentifier();
                    }
                    // The version id goes out under the vehicle_models_activity key, and
                    // onActivityResult reads the reply with that same key.
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.version_id", versionId);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_version_activity.action_bar_background_color_id", R.color.blue_color_1587e7);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_version_activity.action_bar_text_color_id", R.color.blue_color_002b50);
                    EditAutoFragment.this.startActivityForResult(intent, EditAutoFragment.RequestCode.RequestCodeVehicleVersion.ordinal());
                } else if (id == MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear.ordinal()) {
                    Intent intent = new Intent(EditAutoFragment.this.getActivity(), VehicleYearModelsActivity.class);
                    Version version2 = (Version)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
                    YearModel yearModel2 = (YearModel)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.version_id", version2 != null ? version2.getUniqueIdentifier() : null);
                    // Sends the cached YearModel's getId, and the reply is read back as a long
                    // with a default of -1.
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.year_model_id", yearModel2 != null ? yearModel2.getId() : null);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.action_bar_background_color_id", R.color.blue_color_1587e7);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.action_bar_text_color_id", R.color.blue_color_002b50);
                    EditAutoFragment.this.startActivityForResult(intent, EditAutoFragment.RequestCode.RequestCodeVehicleYearModel.ordinal());
                } else if (id == MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage.ordinal()) {
                    Intent intent = new Intent(EditAutoFragment.this.getActivity(), ChangeVehicleMileageActivity.class);
                    // The cached mileage goes out as an Integer extra, and the reply uses the same
                    // key with a default of 0.
                    intent.putExtra("com.meldarel.volkswagen.controllers.services.mileage_activity.extra_mileage", (Integer)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage));
                    EditAutoFragment.this.startActivityForResult(intent, EditAutoFragment.RequestCode.RequestCodeMileage.ordinal());
                }
                else if (id == MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis.ordinal()) {
                    Intent intent = new Intent(EditAutoFragment.this.getActivity(), ChasisActivity.class);
                    // The chassis goes out under the name_activity key, which is also the key read
                    // back in onActivityResult.
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.name_activity.name", (String)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis));
                    EditAutoFragment.this.startActivityForResult(intent, EditAutoFragment.RequestCode.RequestCodeChasis.ordinal());
                }
                else if (id == MyVolkswagenDataField.MyVolkswagenDataFieldConcessionaire.ordinal()) {
                    Intent intent = new Intent(EditAutoFragment.this.getActivity(), ConcessionaireActivity.class);
                    // Sends the concessionaire's identifier, not the name shown in the row.
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.concessionaire_activity.concessionaire_id", finalconcionary);
                    EditAutoFragment.this.startActivityForResult(intent, EditAutoFragment.RequestCode.RequestCodeConcessionaire.ordinal());
                }

                // Runs after every click, whichever branch started its activity.
                EditAutoFragment.this.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        if (this.getActivity() instanceof SingleFragmentActivity) {

            ((SingleFragmentActivity) this.getActivity()).initErrorBanner((RelativeLayout) view);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker leaves the cache untouched. On RESULT_OK, data is assumed to be
        // non-null.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == RequestCode.RequestCodeVehicleModel.ordinal()) {
                String modelUniqueIdentifier = data.getStringExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.model_id");
                Model model = Model.fetchWithUniqueIdentifier(getActivity(), modelUniqueIdentifier);
                // A new model invalidates the version and the year, so both are cleared. Save then
                // refuses to submit until they are picked again.
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel, model);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion, null);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear, null);

                String modelName = StringHelper.getTagFormattedString(model.getName());
                // Tracks the tag-formatted model name under the state "perfil/modelo".
                String state = String.format("%s/modelo", "perfil");
                AnalyticsHelper.getInstance(getActivity()).trackSelection(modelName, state);

            } else if (requestCode == RequestCode.RequestCodeVehicleVersion.ordinal()) {

                String versionUniqueIdentifier = data.getStringExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.version_id");
                Model model = (Model)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
                Version version = Version.fetchWithUniqueIdentifier(getActivity(), versionUniqueIdentifier);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion, version);
                // A new version clears only the year, and the cached model stays.
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear, null);

                String modelName = StringHelper.getTagFormattedString(model.getName());
                String versionName = StringHelper.getTagFormattedString(version.getName());
                // The state nests the model tag, giving "perfil/modelo/<model tag>/version".
                String state = String.format("%s/modelo/%s/version", "perfil", modelName);
                AnalyticsHelper.getInstance(getActivity()).trackSelection(versionName, state);

            } else if (requestCode == RequestCode.RequestCodeVehicleYearModel.ordinal()) {

                Long yearModelId = data.getLongExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.year_model_id", -1L);
                Model model = (Model)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
                Version version = (Version)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
                // When the extra is missing, -1 is passed on to fetchWithId.
                YearModel yearModel = YearModel.fetchWithId(getActivity(), yearModelId);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear, yearModel);

                String modelName = StringHelper.getTagFormattedString(model.getName());
                String versionName = StringHelper.getTagFormattedString(version.getName());
                // The label is the plain year, so 2019 gives "2019", tracked under
                // "perfil/modelo/<model>/version/<version>/anio".
                String yearModelName = yearModel.getYear().toString();
                String state = String.format("%s/modelo/%s/version/%s/anio", "perfil", modelName, versionName);
                AnalyticsHelper.getInstance(getActivity()).trackSelection(yearModelName, state);

            } else if (requestCode == RequestCode.RequestCodeMileage.ordinal()) {
                // When the extra is missing, 0 is stored, and the mileage row then shows the
                // registered mileage instead.
                Integer mileage = data.getIntExtra("com.meldarel.volkswagen.controllers.services.mileage_activity.extra_mileage", 0);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage, mileage);

            }
            else if (requestCode == RequestCode.RequestCodeChasis.ordinal()) {
                String name = data.getStringExtra("com.meldarel.volkswagen.controllers.register.name_activity.name");
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis, name);

            }

            else if (requestCode == RequestCode.RequestCodeConcessionaire.ordinal()) {
                String concessionaire = data.getStringExtra("com.meldarel.volkswagen.controllers.register.concessionaire_activity.concessionaire_id");
                // The identifier is kept apart for the request, while the cache gets the name that
                // the row and validateChanges use.
                finalconcionary = concessionaire;
                Concessionaire concessionaireObject = Concessionaire.fetchWithUniqueIdentifier(this.getContext(), concessionaire);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldConcessionaire, concessionaireObject.getName());

            }

            // Redraws only when a result was accepted.
            mMyVolkswagenSectionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the six cache keys from the given values and records id_auto for the update request.
     */
    private void initVehicleDataCache(int id_auto,int model_id,
                                      int version_id,
                                      int year,
                                      int mileage,
                                      String chasis,
                                      String concessionaire) {
        try{
            mVehicleDataCache = new HashMap<MyVolkswagenDataField, Object>();
            this.id_auto = id_auto;
            // With an owned vehicle, model and version are looked up by their ids turned into
            // strings, and the year is looked up by year number, not by YearModel id.
            if (mOwnedVehicle != null) {

                Model model = Model.fetchWithUniqueIdentifier(getActivity(), String.valueOf(model_id));
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel, model);
                Version version = Version.fetchWithUniqueIdentifier(getActivity(), String.valueOf(version_id));
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion, version);
                YearModel yearModel = YearModel.fetchWithYear(getActivity(), year);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear, yearModel);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage, mileage);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis, chasis);
                chasisInitial = chasis;

                // An unknown identifier leaves the name as "", while finalconcionary keeps the raw
                // argument even when the lookup finds nothing.
                Concessionaire concessionaire1 = Concessionaire.fetchWithUniqueIdentifier(this.getContext(),concessionaire);

                finalconcionary = concessionaire;

                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldConcessionaire,
                        (concessionaire1 == null)?"":concessionaire1.getName());

            } else {

                // Without an owned vehicle, every key is still put with an empty value, so the
                // adapter count stays at six.
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel, null);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion, null);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear, null);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage, new Integer(0));
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis, "");
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldConcessionaire, "");
            }

        }catch (Exception e){
            // Any exception in the lookups marks the stored model, version and year as out of
            // sync, then is rethrown unchecked, so fragment creation fails.
            SharedPreferencesHelper.getInstance(this.getActivity()).setModelVersionYearIsOutOfSync(true);
            e.printStackTrace();
            throw new RuntimeException("owned vehicle is missing at my volkswagen");
        }
    }

    /**
     * Returns null unless model, version and year are all cached, otherwise the Vehicle record
     * that combines them. The chassis is copied into chasisCambio before the null check, so it is
     * updated even when null is returned.
     */
    private Vehicle getSelectedVehicle() {

        Model model = (Model)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
        Version version = (Version)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
        YearModel yearModel = (YearModel)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);

        chasisCambio = (String)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis);

        if (model == null || version == null || yearModel == null) {
            return null;
        }
        Vehicle vehicle = Vehicle.fetch(getActivity(), model, yearModel, version);
        return vehicle;
    }

    /**
     * Starts as true and turns false only when there is an owned vehicle, the selection resolves
     * to a Vehicle, and model id, version id, year model id, financing flag and mileage all match.
     * With no owned vehicle it always reports a change.
     */
    private boolean dataChanged() {
        boolean dataChanged = true;
        Vehicle selectedVehicle = getSelectedVehicle();
        Integer mileage = (Integer)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage);
        if (mOwnedVehicle != null) {

            Vehicle vehicle = mOwnedVehicle.getVehicle();
            Integer ownedVehicleMileage = mOwnedVehicle.getMileage().intValue();
            SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(this.getActivity());

            // Reads the previous financing flag stored under this key, then saves the switch's
            // current value under the same key, so the preference is overwritten on every call
            // whatever the outcome.
            int oldDataVersion = prefs.dataVersionForKey("com.meldarel.volkswagen.kHaveFinancial");
            int newDataVersionos = (switchHaveFinancial.isChecked()) ? 1:0;
            prefs.saveDataVersion(newDataVersionos, "com.meldarel.volkswagen.kHaveFinancial");

            // Mileage is compared with Integer.equals, so 12000 against 12000 counts as unchanged
            // and 12000 against 12500 as changed.
            if (selectedVehicle != null &&
                    vehicle.getModelUniqueIdentifier().equals(selectedVehicle.getModelUniqueIdentifier()) &&
                    vehicle.getVersionUniqueIdentifier().equals(selectedVehicle.getVersionUniqueIdentifier()) &&
                    vehicle.getYearModelId().equals(selectedVehicle.getYearModelId()) && oldDataVersion == newDataVersionos && ownedVehicleMileage.equals(mileage)) {
                dataChanged = false;
            }
        }
        return dataChanged;
    }

    private void initActionBar() {

        ActionBar actionBar = this.getActivity().getActionBar();
        // Skips all setup when the action bar already shows the custom view whose id is
        // action_bar_application, so repeat calls don't attach listeners twice.
        if (!(actionBar.getCustomView() != null && actionBar.getCustomView().getId() == R.id.action_bar_application)) {
            if (this.getActivity() instanceof SingleFragmentActivity)
                ((SingleFragmentActivity)this.getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.white_color_ffffff, R.color.black_color_000000, R.string.my_volkswagen);

            // Both buttons are looked up inside the custom view and kept in fields so the
            // interface can be disabled and enabled around the request.
            mActionBarBackButton = (ImageButton)actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
            mActionBarBackButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_dark));
            mActionBarBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ask for confirmation only when something was edited
                    if (validateChanges()) {
                        EditAutoFragment.this.handleBack();
                    } else {
                        EditAutoFragment.this.finishActivity();
                    }

                }
            });

            mActionBarSaveButton = (ImageButton)actionBar.getCustomView().findViewById(R.id.right_action_bar_image_button);
            mActionBarSaveButton.setImageDrawable(getResources().getDrawable(R.drawable.check));
            mActionBarSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Save does nothing at all unless validateChanges reports an edit.
                    if (validateChanges()) {
                        boolean submit = true;
                        String message = null;


                        Model model = (Model)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
                        Version version = (Version)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
                        YearModel yearModel = (YearModel)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);
                        Integer mileage = (Integer)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage);

                        // Checks the chain in order (version, then year, then mileage), and the
                        // first gap found sets the message. For example, after a new model is
                        // picked the version is null, so the version message is shown. The checks
                        // only apply when a model is cached. The banner is hidden in every branch
                        // so an old error never stays up.
                        if (model != null && version == null) {
                            submit = false;
                            message = "Version no puede estar vacio";
                            if (EditAutoFragment.this.getActivity() instanceof SingleFragmentActivity) {
                                ((SingleFragmentActivity)EditAutoFragment.this.getActivity()).hideErrorBanner();
                            }
                        } else if (model != null && version != null && yearModel == null) {
                            submit = false;
                            message = "A\u00f1o no puede esta vacio";
                            if (EditAutoFragment.this.getActivity() instanceof SingleFragmentActivity) {
                                ((SingleFragmentActivity)EditAutoFragment.this.getActivity()).hideErrorBanner();
                            }
                        } else if (model != null && version != null && yearModel != null && mileage == null) {
                            submit = false;
                            message = "KM no puede estar vacio";
                            if (EditAutoFragment.this.getActivity() instanceof SingleFragmentActivity) {
                                ((SingleFragmentActivity)EditAutoFragment.this.getActivity()).hideErrorBanner();
                            }
                        } else {
                            if (EditAutoFragment.this.getActivity() instanceof SingleFragmentActivity) {
                                ((SingleFragmentActivity)EditAutoFragment.this.getActivity()).hideErrorBanner();
                            }
                        }
                        // Only a complete chain sends the request. Otherwise the message chosen
                        // above is shown in the error banner.
                        if (submit) {
                            EditAutoFragment.this.updateAutoprocess();
                        } else {
                            if (EditAutoFragment.this.getActivity() instanceof SingleFragmentActivity) {
                                ((SingleFragmentActivity)EditAutoFragment.this.getActivity()).showErrorBannerWithMessage(message);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Finishes the host activity and plays the right-push transition, the reverse of the left push
     * used when a picker opens.
     */
    private void finishActivity() {

        this.getActivity().finish();
        this.getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Returns true when any field differs from the baseline. The concessionaire is compared by
     * name: the initial identifier is looked up again on each call, and its name, or "" when it is
     * not found, is compared with the cached name. For example, a baseline mileage of 12000
     * against a cached 12500, or the switch moved from 1 to 0, returns true.
     */
    public boolean validateChanges(){
        boolean changes = false;
        Model model = (Model)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
        Version version = (Version)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
        YearModel yearModel = (YearModel)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);
        Integer mileage = (Integer)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage);
        String chasis = (String)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis);
        String concessionaire = (String)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldConcessionaire);
        Concessionaire concessionaireObject = Concessionaire.fetchWithUniqueIdentifier(this.getContext(),concecionary_init);

        int fin = haveFinancial;
        int fin2 = (switchHaveFinancial.isChecked()) ? 1 : 0;

        String coms = (concessionaireObject == null)?"":concessionaireObject.getName();

        // The model id is parsed to int to match the int baseline. version == null and yearModel
        // == null are tested before their ids and year are read, so a field cleared by a new model
        // counts as a change instead of being dereferenced.
        if(model_id_init != Integer.parseInt(model.getUniqueIdentifier()) ||
                version == null || version_id_init != Integer.parseInt(version.getUniqueIdentifier())||
                yearModel == null || year_init != yearModel.getYear() ||
                mileage_init != mileage||
                !(chasis.contentEquals(chasis_init)) ||
                fin != fin2 ||
                !(concessionaire.contentEquals(coms))){

            changes = true;
        }


        return changes;
    }

    /**
     * Accept leaves without saving, and cancel only dismisses the dialog.
     */
    private void handleBack() {

        AlertDialog alertDialog = AlertDialog.newInstance(getString(R.string.alert), getString(R.string.changes_will_be_lost_warning), getString(R.string.cancel), getString(R.string.accept));
        alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
            @Override
            public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {

                if (result == AlertDialog.AlertDialogResult.AlertDialogResultAccept) {

                    EditAutoFragment.this.finishActivity();
                }
            }
        });
        alertDialog.show(this.getActivity().getSupportFragmentManager());
    }

    /**
     * Turns off both action bar buttons and every list row, and makes the back-press listener
     * ignore presses. Called just before the request is sent.
     */
    private void disableUserInterface() {

        mActionBarBackButton.setEnabled(false);
        mActionBarSaveButton.setEnabled(false);
        mMyVolkswagenSectionsAdapter.setIsEnabled(false);
        mIsUserInterfaceEnabled = false;
    }

    /**
     * Called by every request callback, so the screen is usable again whatever the outcome.
     */
    private void enableUserInterface() {

        mActionBarBackButton.setEnabled(true);
        mActionBarSaveButton.setEnabled(true);
        mMyVolkswagenSectionsAdapter.setIsEnabled(true);
        mIsUserInterfaceEnabled = true;
    }

    /**
     * Rows are the fixed edit fields rather than items of a collection, and getItem only boxes the
     * position.
     */
    private class MyVolkswagenSectionsAdapter extends BaseAdapter {

        private Context mContext;
        private HashMap<MyVolkswagenDataField, Object> mVehicleData;
        private boolean mIsEnabled;

        public MyVolkswagenSectionsAdapter(Context context, HashMap<MyVolkswagenDataField, Object> vehicleData) {

            mContext = context;
            mVehicleData = vehicleData;
            mIsEnabled = true;
        }

        @Override
        public int getCount() {

            // Always six, because every path that builds the map puts all six keys.
            return mVehicleData.size();
        }

        @Override
        public long getItemId(int position) {

            // The position doubles as the id, which the click listener matches with the field
            // ordinals.
            return position;
        }

        @Override
        public Object getItem(int position) {

            return new Integer(position);
        }

        @Override
        public boolean areAllItemsEnabled() {

            // A single flag enables or disables every row, so while it is false, rows ignore taps.
            return this.isEnabled();
        }

        @Override
        public boolean isEnabled(int position) {

            return this.isEnabled();
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {

            MyVolkswagenSectionListItemViewHolder holder;

            if (itemView == null) {

                itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_profile_field_and_value, null);
                // Fixes the row height only on newly inflated rows, and recycled rows keep the
                // height they got then.
                itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.getRowHeight()));
                Typeface typeFace = FontHelper.getVWHeadlineBook(mContext);
                holder = new MyVolkswagenSectionListItemViewHolder();
                holder.fieldNameTextView = (TextView)itemView.findViewById(R.id.field_name_text_view);
                holder.fieldNameTextView.setTypeface(typeFace);
                holder.fieldValueTextView = (TextView)itemView.findViewById(R.id.field_value_text_view);
                holder.fieldValueTextView.setTypeface(typeFace);
                holder.accessoryImageView = (ImageView)itemView.findViewById(R.id.accessory_image_view);
                holder.accessoryImageView.setImageResource(R.drawable.ic_arrow);
                holder.separatorView = itemView.findViewById(R.id.separator_view);

                itemView.setTag(holder);

            } else {

                holder = (MyVolkswagenSectionListItemViewHolder)itemView.getTag();
            }

            // Positions are handled in if/else pairs (0 and 1, 2 and 3, 4 and 5), so each position
            // fills exactly one branch.
            if (position == 0) {

                holder.fieldNameTextView.setText(R.string.model);
                Model selectedModel = (Model)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
                holder.fieldValueTextView.setText((selectedModel != null) ? selectedModel.getName() : "");
            } else if (position == 1) {

                holder.fieldNameTextView.setText(R.string.version);
                Version selectedVersion = (Version)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
                holder.fieldValueTextView.setText((selectedVersion != null) ? selectedVersion.getName() : "");
            }

            if (position == 2) {

                holder.fieldNameTextView.setText(R.string.year);
                YearModel selectedYearModel = (YearModel)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);
                holder.fieldValueTextView.setText((selectedYearModel != null) ? selectedYearModel.getYear().toString() : "");
            } else if (position == 3) {

                holder.fieldNameTextView.setText(R.string.mileage);
                Integer mileage = (Integer)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage);

                // Falls back to the registered mileage when none is set
                String texxt = String.format("%,d", SharedPreferencesHelper.getInstance(EditAutoFragment.this.getContext()).getMileageRegister());
                // Unboxes the cached Integer. %,d adds the default locale's grouping separator, so
                // 15000 shows as "15,000" in an English locale.
                holder.fieldValueTextView.setText(mileage != 0 ? String.format("%,d", mileage) : texxt);

            }

            if (position == 4) {

                holder.fieldNameTextView.setText(R.string.chasis);
                String chasis = (String)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis);
                holder.fieldValueTextView.setText(chasis);

            }

            else if (position == 5) {

                holder.fieldNameTextView.setText(R.string.concessionaire);
                // Shows the cached concessionaire name, which is "" when the lookup found nothing.
                String chasis = (String)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldConcessionaire);
                holder.fieldValueTextView.setText(chasis);

            }

            return itemView;
        }

        public int getRowHeight() {

            // The 50 dp row height converted to pixels for the current screen.
            return DensityHelper.dpToPx(mContext, 50);
        }

        public boolean isEnabled() {
            return mIsEnabled;
        }

        public void setIsEnabled(boolean isEnabled) {
            mIsEnabled = isEnabled;
        }

        /**
         * Stored in each row's tag so recycled rows skip the findViewById calls.
         */
        private class MyVolkswagenSectionListItemViewHolder {

            public TextView fieldNameTextView;
            public TextView fieldValueTextView;
            public ImageView accessoryImageView;
            public View separatorView;
        }
    }

    private void signOut() {

        // Signs the session out 3000 ms later, posted on a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Session.getInstance(EditAutoFragment.this.getActivity()).signOut();
            }
        }, 3000);
    }

    /**
     * Reads the cached values, registers the response listener, builds the parameters as strings,
     * disables the interface, sends the request and shows the activity indicator. Model, version,
     * year and mileage are dereferenced without checks, which the save button's chain checks cover
     * when a model is cached.
     */
    public void updateAutoprocess(){

        int autoID = id_auto;
        Model model = (Model)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
        Version version = (Version)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
        YearModel yearModel = (YearModel)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);
        Integer mileage = (Integer)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage);

        String chasis = (String)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis);
        String concecionaria = (String)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldConcessionaire);


        // The user id is stored as a string, parsed to int here and turned back into a string for
        // the params.
        int userID =Integer.parseInt(Session.getInstance(this.getContext()).getUser().getUniqueIdentifier());

        NetworkManager netManager = NetworkManager.getInstance(this.getContext());
        // The listener is set on the instance from getInstance before the request, so the response
        // callbacks reach this fragment.
        netManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess(JSONArray response) {
                Log.d("GPTMD", "onRequestSuccess JSONArray");
                // A JSONArray reply only re-enables the interface.
                enableUserInterface();
            }

            @Override
            public void onRequestSuccess(JSONObject response) {
                Log.d("GPTMD", "onRequestSuccess");
                enableUserInterface();


                // The success dialog appears only when "updated" is present and true. Otherwise
                // the interface is re-enabled and nothing else happens, and a failing getBoolean
                // is only logged.
                if (!response.isNull("updated")){
                    try{
                        if(response.getBoolean("updated")){

                            final AlertDialogAuto alertDialog = AlertDialogAuto.newInstance("Excelente","Se modifico el auto exitosamente" ,"Aceptar");
                            alertDialog.setOnAlertDialogResultListener(new AlertDialogAuto.OnAlertDialogResultListener() {
                                @Override
                                public void onAlertDialogResult(AlertDialogAuto.AlertDialogResult result) {
                                    if (result == AlertDialogAuto.AlertDialogResult.AlertDialogResultDismiss) {

                                        Intent i = new Intent(getContext(), AutosActivity.class);
                                        // CLEAR_TOP brings an AutosActivity already on the task's
                                        // stack back to the front and removes the activities above
                                        // it, and this screen is then finished too.
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        EditAutoFragment.this.finishActivity();
                                    }
                                }
                            });
                            alertDialog.show(EditAutoFragment.this.getActivity().getSupportFragmentManager());

                        }}catch (Exception e){
                        Log.d("GPTMD", "error on succcess");
                    }
                }
            }

            @Override
            public void onRequestFail(final Exception e, JSONObject jsonObject) {
                Log.e("GPTMD", "onRequestFail");
                enableUserInterface();
                // As on the add screen, the indicator is hidden and the error shown 1000 ms later,
                // once the indicator has zoomed in.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (EditAutoFragment.this.getActivity() instanceof SingleFragmentActivity) {
                            ((SingleFragmentActivity)EditAutoFragment.this.getActivity()).hideActivityIndicator();
                            ((SingleFragmentActivity)EditAutoFragment.this.getActivity()).showErrorBannerWithMessage(e.getLocalizedMessage());
                        }
                    }
                }, 1000);
            }
        });

        String url = this.getContext().getString(R.string.auto_update_url);
        HashMap<String, Object> params = new HashMap<String, Object>();


        params.put("id_auto", String.valueOf(autoID));
        params.put("user_id", String.valueOf(userID));
        params.put("model_id", model.getUniqueIdentifier());
        params.put("version_id", version.getUniqueIdentifier());
        params.put("year", String.valueOf(yearModel.getYear()));
        params.put("mileage", mileage.toString());
        params.put("chasis", chasis);
        String cs = "";
        // A literal "null" string becomes an empty c_number. equals is called on finalconcionary,
        // so it must be non-null here.
        if(finalconcionary.equals("null")){
            cs = "";
        }else{
            cs = finalconcionary;
        }
        params.put("c_number", cs);
        // Booleans are sent as "true" or "false" strings, with actual true only for the value 1.
        params.put("actual", (actual==1)?"true":"false");
        params.put("have_financial", (switchHaveFinancial.isChecked()) ? "true" : "false");

        // Disabled before sending so another save tap or back press cannot act while waiting, and
        // each callback re-enables the interface.
        disableUserInterface();
        netManager.request(params, url);
        if (this.getActivity() instanceof SingleFragmentActivity) {

            ((SingleFragmentActivity)this.getActivity()).showActivityIndicator();
        }
    }
}
