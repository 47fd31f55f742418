/*
 * Shows the signed-in user's cars in a list that is built in code and refilled from the server.
 * The fragment sets up the action bar in onCreate, builds the list and its adapter in
 * onCreateView, and asks for the cars in onResume, so the adapter exists before the first answer
 * arrives. requestAutos parses the answer into a new list that replaces mAutos. Both the adapter
 * and the row click read mAutos at call time, and success or failure is shown through the hosting
 * activity's error banner.
 */
package com.meldarel.volkswagen.controllers.autos;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.Model;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;
import com.meldarel.volkswagen.model.session.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's cars from list_autos_url. A row opens the car in EditAutoActivity and the
 * action-bar add button opens AddAutoActivity. Both forms come back here with CLEAR_TOP after a
 * save, which recreates this screen; the list is asked for again whenever the screen resumes.
 */
public class AutosActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // Each host builds a fresh fragment with an empty list, which the first onResume fills.
        return new AutosFragment();
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after super has finished the activity, because it only
        // applies to the transition started just before it.
        super.onBackPressed();
        // Opened from the menu like the other tiles, so it leaves with the same fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @SuppressLint("ValidFragment")
    public static class AutosFragment extends Fragment {

        /**
         * Starts empty, so the list has no rows until the first answer. It is only ever replaced
         * as a whole on a successful answer and never added to, so the adapter and the click
         * listener always see one complete list.
         */
        private List<Auto> mAutos = new ArrayList<Auto>();
        /**
         * Created in onCreateView. requestAutos is called from onResume, after the view exists,
         * and relies on this being set before it calls notifyDataSetChanged.
         */
        private AutosAdapter mAutosAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Done in onCreate, before the view is built, so the bar is set up once per fragment
            // rather than on every resume.
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RelativeLayout rootView = new RelativeLayout(getActivity());
            rootView.setBackgroundColor(Color.WHITE);

            ListView autosListView = new ListView(getActivity());
            mAutosAdapter = new AutosAdapter();
            autosListView.setAdapter(mAutosAdapter);
            autosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes mAutos directly. It matches the row because the adapter
                    // builds its rows from the same list in the same order.
                    startEditAutoActivity(mAutos.get(position));
                }
            });
            rootView.addView(autosListView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // Added after the list, so the banner is drawn over its top rows.
            ((AutosActivity) getActivity()).initErrorBanner(rootView);

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();

            // Also runs on the way back from the add and edit forms, so changes show at once.
            requestAutos();
        }

        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();

            // The bar is built and its buttons wired only when the current custom view is not this
            // layout. If it already is, the bar and the listeners bound earlier are left as they
            // are.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                ((AutosActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application,
                        R.color.white_color_ffffff, R.color.black_color_000000, R.string.autos_title);

                ImageButton backButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_dark));
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });

                ImageButton addButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_action_bar_image_button);
                addButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_input_add));
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), AddAutoActivity.class));
                        // Pushes left on the way forward, unlike the fade used to leave this
                        // screen.
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
            }
        }

        private void finishActivity() {
            getActivity().finish();
            // Called right after finish so the fade replaces the default exit animation, the same
            // pair onBackPressed uses.
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        /**
         * The extras are the ones EditAutoActivity reads. Note the register prefix of the id key.
         */
        private void startEditAutoActivity(Auto auto) {
            Intent intent = new Intent(getActivity(), EditAutoActivity.class);
            // Model, version and mileage are kept as text in Auto and parsed back to int here, so
            // a model_id of "12" goes out as 12. The dealer stays text, and the id, year and flags
            // go out as int.
            intent.putExtra("com.meldarel.volkswagen.controllers.register.autos_activity.auto_id", auto.getId().intValue());
            intent.putExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_model_id_autos", Integer.parseInt(auto.getModelId()));
            intent.putExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_version_id_autos", Integer.parseInt(auto.getVersionId()));
            intent.putExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_year_autos", auto.getAnio().intValue());
            intent.putExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_mileage_autos", Integer.parseInt(auto.getKm()));
            intent.putExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_chasis_autos", auto.getChasis());
            intent.putExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_concessionary_autos", auto.getConcessionaryId());
            intent.putExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_have_financial_autos", auto.getHaveFinancial().intValue());
            intent.putExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_actual_autos", auto.getActual().intValue());

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        private void requestAutos() {
            // Cast once and captured, since the callbacks run after this method returns and need
            // the activity's banner methods.
            final AutosActivity activity = (AutosActivity) getActivity();
            NetworkManager networkManager = NetworkManager.getInstance(getActivity());
            // The listener is set before the request below is made, so the answer to that request
            // reaches these callbacks.
            networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {
                @Override
                public void onRequestSuccess(JSONObject jsonObject) {
                    // The list always comes as an array.
                }

                @Override
                public void onRequestSuccess(JSONArray jsonArray) {
                    try {
                        // Parsed into a new list first, so a JSONException on any car leaves
                        // mAutos untouched and the rows never mix old cars with part of a new
                        // answer.
                        List<Auto> autos = new ArrayList<Auto>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            autos.add(autoFromJson(jsonArray.getJSONObject(i)));
                        }
                        // The field is swapped before notifyDataSetChanged, so getCount and
                        // getView read the new list when the rows redraw. An empty array empties
                        // the list.
                        mAutos = autos;
                        mAutosAdapter.notifyDataSetChanged();
                        // Success clears any banner left by an earlier failure.
                        activity.hideErrorBanner();
                    } catch (JSONException exception) {
                        // A malformed answer keeps the list shown before.
                        activity.showErrorBannerWithMessage(activity.getString(R.string.processing_data_error));
                    }
                }

                @Override
                public void onRequestFail(Exception error, JSONObject jsonObject) {
                    // The error's localized message is shown as it is, and the JSON body passed
                    // with the failure is not read.
                    activity.showErrorBannerWithMessage(error.getLocalizedMessage());
                }
            });

            HashMap<String, Object> params = new HashMap<String, Object>();
            // The server is asked for the cars of the session user, identified by that user's
            // uniqueIdentifier.
            params.put("user_id", Session.getInstance(getActivity()).getUser().getUniqueIdentifier());
            networkManager.request(params, activity.getString(R.string.list_autos_url));
        }

        /**
         * Reads one car of the answer. The flags come as booleans and are kept as 1 or 0, and the
         * mileage is kept as a whole number of kilometres. A null dealer is read as the text
         * "null", which the edit form sends as an empty c_number.
         */
        private Auto autoFromJson(JSONObject autoJsonObject) throws JSONException {
            Auto auto = new Auto();
            auto.setId(autoJsonObject.getInt("id"));
            auto.setUserId(autoJsonObject.getString("user_id"));
            auto.setModelId(autoJsonObject.getString("model_id"));
            auto.setVersionId(autoJsonObject.getString("version_id"));
            auto.setAnio(autoJsonObject.getLong("anio"));
            // Read as an int and stored as text, so 15230 gives "15230" and a fractional 15230.9
            // is cut to "15230" by getInt.
            auto.setKm(String.valueOf(autoJsonObject.getInt("km")));
            auto.setChasis(autoJsonObject.getString("chasis"));
            auto.setConcessionaryId(autoJsonObject.getString("c_number"));
            auto.setActual(autoJsonObject.getBoolean("actual") ? 1 : 0);
            auto.setHaveFinancial(autoJsonObject.getBoolean("have_financial") ? 1 : 0);
            return auto;
        }

        /**
         * One two-line row per car: model name and year, then the chassis number.
         */
        private class AutosAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return mAutos.size();
            }

            @Override
            public Object getItem(int position) {
                return mAutos.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row id is just its position. The click listener also goes by position, not
                // by this id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only a newly inflated row gets its typefaces, since a recycled row keeps them.
                // Both texts are set below on every call.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_2, parent, false);
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                    ((TextView) convertView.findViewById(android.R.id.text2)).setTypeface(FontHelper.getVWHeadlineBook(getActivity()));
                }

                Auto auto = mAutos.get(position);
                // A model missing from the local catalogue shows the year alone.
                Model model = Model.fetchWithUniqueIdentifier(getActivity(), auto.getModelId());
                // The trailing space separates name and year, so a model named "Alpha" with year
                // 2014 shows "Alpha 2014".
                String modelName = (model != null) ? model.getName() + " " : "";

                ((TextView) convertView.findViewById(android.R.id.text1)).setText(modelName + auto.getAnio());
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(auto.getChasis());

                return convertView;
            }
        }
    }

}
