/*
 * Screen for viewing and editing the signed-in user's vehicle profile: model, version, year,
 * mileage, chassis number and a financing switch. A map cache holds the working values; an inner
 * adapter renders five fixed rows from it, and each row opens a picker activity whose result is
 * written back into the cache. Picking a model clears version and year, and picking a version
 * clears year. Saving compares the cache with the stored owned vehicle and preferences, validates
 * the selection and posts it to the network manager; on success the local owned vehicle is
 * replaced and the activity closes. Back asks for confirmation when unsaved changes exist.
 */
package com.meldarel.volkswagen.controllers.profile.my_volkswagen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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

public class MyVolkswagenFragment extends Fragment {
    /**
     * Chassis value copied from the cache each time getSelectedVehicle runs; requestProfileUpdate
     * sends it and the success handler stores it in preferences, so it must be refreshed by that
     * call first.
     */
    private String chasisCambio = "";

    /**
     * Each constant's ordinal (0 to 4) is the request code passed to startActivityForResult and
     * matched again in onActivityResult.
     */
    private enum RequestCode {
        RequestCodeVehicleModel,
        RequestCodeVehicleVersion,
        RequestCodeVehicleYearModel,
        RequestCodeMileage,
        RequestCodeChasis
    }

    /**
     * Keys of the vehicle data cache; initVehicleDataCache puts all five, so the map always has
     * five entries even when some values are null.
     */
    private enum MyVolkswagenDataField {
        MyVolkswagenDataFieldVehicleModel,
        MyVolkswagenDataFieldVehicleVersion,
        MyVolkswagenDataFieldVehicleYear,
        MyVolkswagenDataFieldVehicleMileage,
        MyVolkswagenDataFieldVehicleChasis
    }

    /**
     * Adapter over the shared cache map; it reads the live map, so changes made in
     * onActivityResult show after notifyDataSetChanged.
     */
    private class MyVolkswagenSectionsAdapter extends BaseAdapter {
        private Context mContext;
        private HashMap<MyVolkswagenDataField,Object> mVehicleData;
        private boolean mIsEnabled;

        public MyVolkswagenSectionsAdapter(Context context, HashMap<MyVolkswagenDataField,Object> vehicleData) {
            mContext = context;
            mVehicleData = vehicleData;
            mIsEnabled = true;
        }

        @Override
        public int getCount() {
            // Equals five in practice, because the cache stores every key, null values included;
            // HashMap counts null-valued entries.
            return mVehicleData.size();
        }

        @Override
        public Object getItem(int position) {
            // Row identity is the position itself; getItemId also returns it, which the click
            // handler relies on to tell rows apart.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // One flag governs every row; while it is false the list treats all rows as disabled
            // and delivers no clicks.
            return isEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return isEnabled();
        }

        public int getRowHeight() {
            // Fixed row height of 50 dp converted to pixels for the current screen.
            return DensityHelper.dpToPx(mContext, 50);
        }

        /**
         * Reuses recycled rows through the view holder stored in the tag, then fills the label and
         * value by position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            MyVolkswagenSectionListItemViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflated without a parent, so the root layout params from XML are dropped; the
                // explicit AbsListView params below supply width and the fixed height.
                rowView = inflater.inflate(R.layout.list_item_profile_field_and_value, null);

                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        getRowHeight()
                );
                rowView.setLayoutParams(layoutParams);

                // Both text views share the same typeface, loaded once per newly inflated row.
                Typeface headlineBook = FontHelper.getVWHeadlineBook(mContext);

                holder = new MyVolkswagenSectionListItemViewHolder();

                holder.fieldNameTextView = (TextView)rowView.findViewById(R.id.field_name_text_view);
                holder.fieldNameTextView.setTypeface(headlineBook);

                holder.fieldValueTextView = (TextView)rowView.findViewById(R.id.field_value_text_view);
                holder.fieldValueTextView.setTypeface(headlineBook);

                holder.accessoryImageView = (ImageView)rowView.findViewById(R.id.accessory_image_view);
                holder.accessoryImageView.setImageResource(R.drawable.ic_arrow);

                holder.separatorView = rowView.findViewById(R.id.separator_view);

                rowView.setTag(holder);
            } else {
                holder = (MyVolkswagenSectionListItemViewHolder)rowView.getTag();
            }

            // Positions 0 and 1 are handled in this chain and 2 to 4 in the next; each position
            // matches exactly one branch, and values missing from the cache show as empty text.
            if (position == 0) {
                holder.fieldNameTextView.setText(R.string.model);
                Model model = (Model)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
                holder.fieldValueTextView.setText(model != null ? model.getName() : "");
            } else if (position == 1) {
                holder.fieldNameTextView.setText(R.string.version);
                Version version = (Version)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
                holder.fieldValueTextView.setText(version != null ? version.getName() : "");
            }

            if (position == 2) {
                holder.fieldNameTextView.setText(R.string.year);
                YearModel yearModel = (YearModel)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);
                holder.fieldValueTextView.setText(yearModel != null ? yearModel.getYear().toString() : "");
            } else if (position == 3) {
                holder.fieldNameTextView.setText(R.string.mileage);
                Integer lastMileageRegistered = (Integer)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage);
                // Fallback text taken from the mileage saved in preferences, formatted with
                // grouping separators.
                String mileageTo = String.format("%,d", SharedPreferencesHelper.getInstance(getContext()).getMileageRegister());
                // A nonzero cached mileage wins; for example 15000 shows as 15,000 in an English
                // locale, while 0 shows the preferences value instead.
                holder.fieldValueTextView.setText(lastMileageRegistered != 0 ?String.format("%,d", lastMileageRegistered) : mileageTo);
            } else if (position == 4) {
                holder.fieldNameTextView.setText(R.string.chasis);
                String lastChasisRegistered = (String)mVehicleData.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis);
                // Shows the cached chassis string directly; initVehicleDataCache sets it to an
                // empty string rather than null.
                holder.fieldValueTextView.setText(lastChasisRegistered);
            }
            return rowView;
        }

        public boolean isEnabled() {
            return mIsEnabled;
        }

        /**
         * Called by disableUserInterface and enableUserInterface around the profile update
         * request.
         */
        public void setIsEnabled(boolean enabled) {
            mIsEnabled = enabled;
        }

        private class MyVolkswagenSectionListItemViewHolder {
            TextView fieldNameTextView;
            TextView fieldValueTextView;
            ImageView accessoryImageView;
            View separatorView;
        }
    }

    /**
     * Owned vehicle read from the session at creation; null when the user has none, which
     * dataChanged treats as changed.
     */
    private OwnedVehicle mOwnedVehicle;
    /**
     * Working copy of the editable values, shared with the adapter and the pickers' result
     * handling.
     */
    private HashMap<MyVolkswagenDataField,Object> mVehicleDataCache;

    private MyVolkswagenSectionsAdapter mMyVolkswagenSectionsAdapter;
    /**
     * False while an update request is in flight; the activity back-press listener checks it.
     */
    private boolean mIsUserInterfaceEnabled;
    private ImageButton mActionBarBackButton;
    private ImageButton mActionBarSaveButton;

    private TextView lblHaveFinancial;
    private Switch switchHaveFinancial;

    private ListView mFieldsListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once; later saves replace the session's owned vehicle but this field is not
        // reassigned, since the activity closes on success.
        mOwnedVehicle = Session.getInstance(getActivity()).getUser().getOwnedVehicle();

        mIsUserInterfaceEnabled = true;

        // The listener returns true in every case, consuming the back press; while the interface
        // is disabled the press is simply ignored.
        if (getActivity() instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity)getActivity()).setOnActivityBackPressListener(new SingleFragmentActivity.OnActivityBackPressListener() {
                @Override
                public boolean onActivityBackPress() {
                    if (mIsUserInterfaceEnabled) {
                        handleBack();
                    }

                    return true;
                }
            });
        }

        // The cache must exist before onCreateView builds the adapter over it.
        initVehicleDataCache();
        initActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_volkswagen, container, false);
        final SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());

        lblHaveFinancial = (TextView) rootView.findViewById(R.id.lblHaveFinancial);
        lblHaveFinancial.setTypeface(FontHelper.getVWHeadlineBook(getActivity()));
        switchHaveFinancial = (Switch) rootView.findViewById(R.id.switchHaveFinancial);
        // The listener does nothing; the switch state is read only when comparing for changes and
        // when building the request.
        switchHaveFinancial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        // A stored value of 1 means financing; any other stored value leaves the switch off.
        if (sharedPreferencesHelper.dataVersionForKey("com.meldarel.volkswagen.kHaveFinancial") == 1){
            switchHaveFinancial.setChecked(true);
        } else {
            switchHaveFinancial.setChecked(false);
        }

        LinearLayout headerView = (LinearLayout)inflater.inflate(R.layout.list_item_data_reminder_header, null);
        TextView reminderTextView = (TextView)headerView.findViewById(R.id.reminder_text_view);
        reminderTextView.setTypeface(FontHelper.getVWHeadlineBook(getActivity()));
        reminderTextView.setText(R.string.update_your_vehicle_data);

        mFieldsListView = (ListView)rootView.findViewById(R.id.fields_list_view);
        // Header is added before setAdapter and marked not selectable, so tapping it triggers
        // nothing.
        mFieldsListView.addHeaderView(headerView, null, false);
        mMyVolkswagenSectionsAdapter = new MyVolkswagenSectionsAdapter(getActivity(), mVehicleDataCache);
        mFieldsListView.setAdapter(mMyVolkswagenSectionsAdapter);
        // An empty drawable selector so tapped rows show no highlight.
        mFieldsListView.setSelector(R.drawable.bg_empty);
        mFieldsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses id rather than position because the header shifts positions by one; the
                // header wrapper reports the adapter's own ids, so rows give 0 to 4 while the
                // header is not clickable.
                if (id == 0) {
                    Intent intent = new Intent(getActivity(), VehicleModelsActivity.class);
                    Model model = (Model)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
                    String modelUniqueIdentifier = model != null ? model.getUniqueIdentifier() : null;
                    // Passes the current model identifier, or null when none is selected, with the
                    // action bar colours for the picker.
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.model_id", modelUniqueIdentifier);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.action_bar_background_color_id", R.color.blue_color_1587e7);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.action_bar_text_color_id", R.color.blue_color_002b50);
                    startActivityForResult(intent, RequestCode.RequestCodeVehicleModel.ordinal());
                } else if (id == 1) {
                    Intent intent = new Intent(getActivity(), VehicleVersionsActivity.class);
                    Model model = (Model)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
                    Version version = (Version)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_version_activity.model_id", model != null ? model.getUniqueIdentifier() : null);
                    // The version id goes under a key with the models-activity prefix;
                    // onActivityResult reads the result back under the same key.
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.version_id", version != null ? version.getUniqueIdentifier() : null);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_version_activity.action_bar_background_color_id", R.color.blue_color_1587e7);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_version_activity.action_bar_text_color_id", R.color.blue_color_002b50);
                    startActivityForResult(intent, RequestCode.RequestCodeVehicleVersion.ordinal());
                } else if (id == 2) {
                    Intent intent = new Intent(getActivity(), VehicleYearModelsActivity.class);
                    Version version = (Version)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
                    YearModel yearModel = (YearModel)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.version_id", version != null ? version.getUniqueIdentifier() : null);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.year_model_id", yearModel != null ? yearModel.getId() : null);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.action_bar_background_color_id", R.color.blue_color_1587e7);
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.action_bar_text_color_id", R.color.blue_color_002b50);
                    startActivityForResult(intent, RequestCode.RequestCodeVehicleYearModel.ordinal());
                } else if (id == 3) {
                    Intent intent = new Intent(getActivity(), ChangeVehicleMileageActivity.class);
                    // Sends the cached mileage Integer as the starting value for the mileage
                    // editor.
                    intent.putExtra("com.meldarel.volkswagen.controllers.services.mileage_activity.extra_mileage", (Integer)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage));
                    startActivityForResult(intent, RequestCode.RequestCodeMileage.ordinal());
                }else if (id == 4) {
                    Intent intent = new Intent(getActivity(), ChasisActivity.class);
                    // The chassis travels under the name-activity key, the same key read back from
                    // the result.
                    intent.putExtra("com.meldarel.volkswagen.controllers.register.name_activity.name", (String) mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis));
                    startActivityForResult(intent, RequestCode.RequestCodeChasis.ordinal());
                }
                // Applied after every row tap, since each of the five rows starts an activity.
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        if (getActivity() instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity)getActivity()).initErrorBanner((RelativeLayout) rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers leave the cache untouched and trigger no redraw.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.RequestCodeVehicleModel.ordinal()) {
                String modelId = data.getStringExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.model_id");
                Model model = Model.fetchWithUniqueIdentifier(getActivity(), modelId);
                // Version and year depend on the model, so a new model clears both and the user
                // must pick them again.
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel, model);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion, null);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear, null);
                String modelTag = StringHelper.getTagFormattedString(model.getName());
                // Analytics state path for a model pick is "perfil/modelo"; the model name tag is
                // the selection.
                String stateTag = String.format("%s/modelo", "perfil");
                AnalyticsHelper.getInstance(getActivity()).trackSelection(modelTag, stateTag);
            } else if (requestCode == RequestCode.RequestCodeVehicleVersion.ordinal()) {
                String versionId = data.getStringExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.version_id");
                Model model = (Model)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
                Version version = Version.fetchWithUniqueIdentifier(getActivity(), versionId);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion, version);
                // A new version invalidates only the year; the state path becomes
                // "perfil/modelo/<model tag>/version".
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear, null);
                String modelTag = StringHelper.getTagFormattedString(model.getName());
                String versionTag = StringHelper.getTagFormattedString(version.getName());
                String stateTag = String.format("%s/modelo/%s/version", "perfil", modelTag);
                AnalyticsHelper.getInstance(getActivity()).trackSelection(versionTag, stateTag);
            } else if (requestCode == RequestCode.RequestCodeVehicleYearModel.ordinal()) {
                // Falls back to -1 when the picker returns no year id.
                Long yearModelId = data.getLongExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.year_model_id", -1l);
                Model model = (Model)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
                Version version = (Version)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
                YearModel yearModel = YearModel.fetchWithId(getActivity(), yearModelId);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear, yearModel);
                String modelTag = StringHelper.getTagFormattedString(model.getName());
                String versionTag = StringHelper.getTagFormattedString(version.getName());
                String yearModelTag = yearModel.getYear().toString();
                // Year picks are tracked under "perfil/modelo/<model tag>/version/<version
                // tag>/anio" with the year as selection.
                String stateTag = String.format("%s/modelo/%s/version/%s/anio", "perfil", modelTag, versionTag);
                AnalyticsHelper.getInstance(getActivity()).trackSelection(yearModelTag, stateTag);
            } else if (requestCode == RequestCode.RequestCodeMileage.ordinal()) {
                // Defaults to 0 when the extra is missing, which the mileage row then shows as the
                // preferences value.
                Integer mileage = data.getIntExtra("com.meldarel.volkswagen.controllers.services.mileage_activity.extra_mileage", 0);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage, mileage);
            } else if (requestCode == RequestCode.RequestCodeChasis.ordinal()) {
                String chasis = data.getStringExtra("com.meldarel.volkswagen.controllers.register.name_activity.name");
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis, chasis);
            }

            // Rebinds every visible row from the updated cache.
            mMyVolkswagenSectionsAdapter.notifyDataSetChanged();
        }
    }

    private void initVehicleDataCache() {
        // Fills every key so the adapter count stays five; any exception flags the model, version
        // and year data as out of sync and aborts creation.
        try {
            mVehicleDataCache = new HashMap<MyVolkswagenDataField,Object>();
            if (mOwnedVehicle != null) {
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel, mOwnedVehicle.getVehicle().getModel());
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion, mOwnedVehicle.getVehicle().getVersion());
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear, mOwnedVehicle.getVehicle().getYearModel());
                // Stores 0 when the owned vehicle has no mileage; otherwise intValue drops any
                // fraction of the stored value.
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage, mOwnedVehicle.getMileage() != null ? mOwnedVehicle.getMileage().intValue() : new Integer(0).intValue());
                String gptmd = SharedPreferencesHelper.getInstance(getContext()).getChasisProfile();
                // The stored chassis is replaced by an empty string when it equals, ignoring case,
                // the literal marker checked here.
                gptmd = gptmd.equalsIgnoreCase("Error GPTMD")? "" : gptmd;
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis, gptmd);
            } else {
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel, null);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion, null);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear, null);
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage, new Integer(0));
                mVehicleDataCache.put(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis, "");
            }
        } catch (Exception e) {
            //Al detectar una excepcion marcamos los datos de modelo, version y año del vehiculo como desincronizados
            SharedPreferencesHelper.getInstance(getActivity()).setModelVersionYearIsOutOfSync(true);
            e.printStackTrace();
            // Rethrown unchecked so fragment creation fails instead of showing an incomplete
            // screen.
            throw new RuntimeException("owned vehicle is missing at my volkswagen");
        }
    }

    /**
     * Returns the catalogue vehicle matching the cached model, version and year, or null if any of
     * the three is missing.
     */
    private Vehicle getSelectedVehicle() {
        Model model = (Model)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleModel);
        Version version = (Version)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
        YearModel yearModel = (YearModel)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);
        // Refreshed before the completeness check, so the chassis copy is current even when this
        // returns null.
        chasisCambio = (String)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis);
        if (model == null || version == null || yearModel == null) {
            return null;
        }

        return Vehicle.fetch(getActivity(), model, yearModel, version);
    }

    /**
     * True when there is no owned vehicle, when the selection is incomplete, or when model,
     * version, year, financing switch or mileage differ. The chassis is not compared here. The
     * switch is compared against its stored state but not persisted here.
     */
    private boolean dataChanged() {
        Vehicle vehicle = getSelectedVehicle();
        Integer mileage = (Integer)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage);

        if (mOwnedVehicle != null) {
            Vehicle ownedVehicleVehicle = mOwnedVehicle.getVehicle();
            // Mileage comparison is done as Integer objects with equals, so 0 against a cached 0
            // counts as unchanged.
            Integer ownedVehicleMileage = mOwnedVehicle.getMileage() != null ? mOwnedVehicle.getMileage().intValue() : 0;
            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
            int phfStatus = sharedPreferencesHelper.dataVersionForKey("com.meldarel.volkswagen.kHaveFinancial");
            int swippeStatus = switchHaveFinancial.isChecked()? 1 : 0;
            // Any difference in model, version or year identifiers, financing state or mileage
            // marks the data as changed; an incomplete selection also does.
            return vehicle == null ||
                    !ownedVehicleVehicle.getModelUniqueIdentifier().equals(vehicle.getModelUniqueIdentifier()) ||
                    !ownedVehicleVehicle.getVersionUniqueIdentifier().equals(vehicle.getVersionUniqueIdentifier()) ||
                    !ownedVehicleVehicle.getYearModelId().equals(vehicle.getYearModelId()) ||
                    phfStatus != swippeStatus||
                    !ownedVehicleMileage.equals(mileage);
        }

        // Without an owned vehicle every save attempt goes through validation and every back press
        // asks for confirmation.
        return true;
    }

    private void initActionBar() {
        ActionBar actionBar = getActivity().getActionBar();
        // Sets up and wires the custom bar only when it is not already this application layout;
        // otherwise the button fields are left as they were.
        if (actionBar.getCustomView() == null ||
                actionBar.getCustomView().getId() != R.id.action_bar_application) {
            if (getActivity() instanceof SingleFragmentActivity) {
                ((SingleFragmentActivity)getActivity()).initActionBar(
                        R.layout.action_bar_application,
                        R.id.action_bar_application,
                        R.color.blue_color_1587e7,
                        R.color.blue_color_002b50,
                        R.string.my_volkswagen
                );
            }

            // Buttons are looked up in the custom view after initActionBar has installed it.
            mActionBarBackButton = (ImageButton)actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
            mActionBarBackButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
            mActionBarBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            });

            mActionBarSaveButton = (ImageButton)actionBar.getCustomView().findViewById(R.id.right_action_bar_image_button);
            mActionBarSaveButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
            mActionBarSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The save button runs the full compare, validate and send flow.
                    startProfileUpdateProcess();
                }
            });
        }
    }

    private void finishActivity() {
        getActivity().finish();
        // The exit animation is set right after finish so it applies to this closing transition.
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Saves when anything tracked differs, otherwise simply closes.
     */
    private void startProfileUpdateProcess() {
        SharedPreferencesHelper sharedPrefsHelper = SharedPreferencesHelper.getInstance(getContext());
        String gptmd= sharedPrefsHelper.getChasisProfile();
        String gptmdCambio = (String)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleChasis);
        // dataChanged() compares the switch with its stored state; requestProfileUpdate sends it
        // and stores it once the update succeeds. Chassis edits are caught by the separate comparison
        // against the stored profile value; TextUtils.equals treats two nulls as equal.
        if (dataChanged() || !TextUtils.equals(gptmd, gptmdCambio)) {
            Version version = (Version)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleVersion);
            YearModel yearModel = (YearModel)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleYear);
            // Version and year must both be set before sending; the banner message depends on
            // which is missing.
            if (version == null || yearModel == null) {
                String errorMessage = null;
                if (version == null && yearModel == null) {
                    // Both missing: the plural template receives the two field names joined by the
                    // localized "and", all in lower case.
                    String fields = String.format("%s %s %s", getString(R.string.vehicle_version).toLowerCase(), getString(R.string.and).toLowerCase(), getString(R.string.vehicle_year_model).toLowerCase());
                    errorMessage = String.format(getString(R.string.fields_cannot_be_empty_error), fields);
                } else if (yearModel == null) {
                    // Only the year missing: the singular template receives just the year field
                    // name.
                    String fields = getString(R.string.vehicle_year_model).toLowerCase();
                    errorMessage = String.format(getString(R.string.field_cannot_be_empty_error), fields);
                }
                if (getActivity() instanceof SingleFragmentActivity) {
                    ((SingleFragmentActivity) getActivity()).showErrorBannerWithMessage(errorMessage);
                }
            } else {
                if (getActivity() instanceof SingleFragmentActivity) {
                    ((SingleFragmentActivity)getActivity()).hideErrorBanner();
                }
                // The banner is hidden before sending so stale errors do not stay on screen.
                requestProfileUpdate();
            }
        } else {
            // Nothing to save, so the screen closes with no request.
            finishActivity();
        }
    }

    private void handleBack() {
        // Unsaved changes require confirmation; accepting discards them and closes, cancelling
        // keeps the screen open.
        if (dataChanged()) {
            AlertDialog alertDialog = AlertDialog.newInstance(
                    getString(R.string.alert),
                    getString(R.string.changes_will_be_lost_warning),
                    getString(R.string.cancel),
                    getString(R.string.accept)
            );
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
     * Blocks the action bar buttons, list clicks and back press while a request is pending.
     */
    private void disableUserInterface() {
        mActionBarBackButton.setEnabled(false);
        mActionBarSaveButton.setEnabled(false);
        mMyVolkswagenSectionsAdapter.setIsEnabled(false);
        mIsUserInterfaceEnabled = false;
    }

    /**
     * Restores all controls after a failed request.
     */
    private void enableUserInterface() {
        mActionBarBackButton.setEnabled(true);
        mActionBarSaveButton.setEnabled(true);
        mMyVolkswagenSectionsAdapter.setIsEnabled(true);
        mIsUserInterfaceEnabled = true;
    }

    private void signOut() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Session session = Session.getInstance(getActivity());
                session.signOut();
            }
        };
        // Signs out three seconds later through a handler on the calling thread's looper.
        handler.postDelayed(runnable, 3000);
    }

    private void requestProfileUpdate() {
        NetworkManager networkManager = NetworkManager.getInstance(getActivity());
        // Called first so chasisCambio is refreshed before the chassis parameter below reads it.
        final Vehicle vehicle = getSelectedVehicle();
        final Integer mileage = (Integer)mVehicleDataCache.get(MyVolkswagenDataField.MyVolkswagenDataFieldVehicleMileage);
        // Switch state captured at send time; the success handler stores this value, not a later
        // toggle.
        final int financialStatus = switchHaveFinancial.isChecked() ? 1 : 0;
        // The listener is set on the shared manager instance before the request is issued, so it
        // receives this request's outcome.
        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                try {
                    boolean profileUpdated = false;

                    // A missing or false "updated" flag is handled as a failure through the catch
                    // block below.
                    if (!jsonObject.isNull("updated")) {
                        profileUpdated = jsonObject.getBoolean("updated");
                    }

                    if (!profileUpdated) {
                        throw new Exception();
                    }

                    User user = Session.getInstance(getActivity()).getUser();

                    OwnedVehicle oldOwnedVehicle = user.getOwnedVehicle();
                    // The user's reference is cleared before the old owned vehicle and its
                    // dependents are deleted, then a new one is created for the selected vehicle.
                    user.setOwnedVehicle(null);
                    if (oldOwnedVehicle != null) {
                        oldOwnedVehicle.cascadeDelete();
                    }

                    OwnedVehicle newOwnedVehicle = OwnedVehicle.create(getActivity(), vehicle, user);
                    // Mileage is stored as a double on the new owned vehicle and persisted with
                    // update.
                    newOwnedVehicle.setMileage(mileage.doubleValue());
                    newOwnedVehicle.update();

                    // These flags mark vehicle, catalogue and service data as needing a fresh sync
                    // after the vehicle changed.
                    SharedPreferencesHelper.getInstance(getActivity()).setVehicleDataIsOutOfSync(true);
                    SharedPreferencesHelper.getInstance(getActivity()).setCatalogInitialSyncPerformed(false);
                    SharedPreferencesHelper.getInstance(getActivity()).setServicesInitialSyncPerformed(false);
                    SharedPreferencesHelper.getInstance(getActivity()).setChasisProfile(chasisCambio);
                    // The financing choice is persisted only here, after the server confirmed the
                    // update.
                    SharedPreferencesHelper.getInstance(getActivity()).saveDataVersion(financialStatus, "com.meldarel.volkswagen.kHaveFinancial");

                    if (getActivity() instanceof SingleFragmentActivity) {
                        ((SingleFragmentActivity)getActivity()).hideActivityIndicator();
                    }

                    finishActivity();
                } catch (Exception e) {
                    // Failure handling waits one second, then re-enables the interface, hides the
                    // spinner and shows a generic processing error.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            enableUserInterface();
                            if (getActivity() instanceof SingleFragmentActivity) {
                                ((SingleFragmentActivity)getActivity()).hideActivityIndicator();
                                ((SingleFragmentActivity)getActivity()).showErrorBannerWithMessage(getString(R.string.processing_data_error));
                            }
                        }
                    };
                    handler.postDelayed(runnable, 1000);
                }
            }

            @Override
            public void onRequestSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onRequestFail(final Exception exception, JSONObject jsonObject) {
                // Network or server failures show the exception's localized message after the same
                // one second delay.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        enableUserInterface();
                        if (getActivity() instanceof SingleFragmentActivity) {
                            ((SingleFragmentActivity)getActivity()).hideActivityIndicator();
                            ((SingleFragmentActivity)getActivity()).showErrorBannerWithMessage(exception.getLocalizedMessage());
                        }
                    }
                };
                handler.postDelayed(runnable, 1000);
            }
        });

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());

        HashMap<String,Object> requestParams = new HashMap<String,Object>();
        // Both gateway tokens from preferences authenticate the request alongside the vehicle
        // fields.
        requestParams.put("token", sharedPreferencesHelper.getGWToken());
        requestParams.put("user_token", sharedPreferencesHelper.getGWUserToken());
        requestParams.put("model_id", vehicle.getModelUniqueIdentifier());
        requestParams.put("version_id", vehicle.getVersionUniqueIdentifier());
        // The year value comes from the vehicle's year model, not from the cache directly.
        requestParams.put("year_model", vehicle.getYearModel().getYear());
        requestParams.put("mileage", mileage);
        // Falls back to the stored chassis number when no new one was entered
        if(chasisCambio != null && !chasisCambio.isEmpty()){
            requestParams.put("chassis_number", chasisCambio);
        }
        else{
            requestParams.put("chassis_number", SharedPreferencesHelper.getInstance(getContext()).getChasisProfile());
        }
        // Sends 1 or 0 from the current switch state.
        requestParams.put("financiamiento", financialStatus);

        if (getActivity() instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity)getActivity()).showActivityIndicator();
        }

        // Disabled before sending so the user cannot resubmit or leave while the request runs.
        disableUserInterface();
        // The endpoint URL comes from a string resource.
        networkManager.request(requestParams, getString(R.string.profile_update_url));
    }
}
