/*
 * Sends Google Analytics screen views and tap or select events through a single Tracker built from
 * the R.xml.global_tracker configuration. getInstance creates the one shared instance on first use
 * with double-checked locking. Every later call returns that instance, whatever Context is passed.
 * Screen names and event labels all start with "vw_app/", and events always use the category
 * "user_interface_action".
 */
package com.meldarel.volkswagen.helpers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldarel.volkswagen.R;

public class AnalyticsHelper
{
	public static final String kFindMyVolkswagenScreen = "localiza_mi_vw";
	public static final String kMaintenanceTipScreen = "servicios/tips";
	public static final String kFinancialServicesScreen = "vw_financial_services";
	public static final String kSitesScreen = "sitios";
	public static final String kNotificationsScreen = "notificaciones";
	public static final String kDirectoryScreen = "directorio";
	public static final String kCatalogScreen = "catalogos";
	public static final String kServicesScreen = "servicios";
	public static final String kParkimeterScreen = "parquimetro";
	public static final String kProfileScreen = "perfil";
	public static final String kStatusScreen = "servicios/indicadores";
	public static final String kSignInScreen = "inicio_sesion";
	public static final String kRegisterScreen = "registro";


	public static final String kTapAction = "tap";
	public static final String kSelectAction = "select";

	public static final String kUserInterfaceCategory = "user_interface_action";

	private static final String kTagPrefix =  "vw_app";

	private Tracker mGlobalTracker;

	private Context mApplicationContext;

	/**
	 * volatile makes the fully built instance visible to other threads that read it outside the
	 * lock in getInstance.
	 */
	private static volatile AnalyticsHelper sSharedInstance;

	private AnalyticsHelper(Context context)
	{
		// Only the application context is kept, so the long-lived singleton holds no reference to
		// the activity that created it.
		this.mApplicationContext = context.getApplicationContext();
		this.mGlobalTracker = GoogleAnalytics.getInstance(this.mApplicationContext).newTracker(R.xml.global_tracker);
	}

	public static AnalyticsHelper getInstance(Context context)
	{
		// The first null check skips the lock once the instance exists. The second, inside the
		// lock, stops two threads that both saw null from each building a tracker.
		if(sSharedInstance == null)
		{
			synchronized (AnalyticsHelper.class)
			{
				if(sSharedInstance == null)
				{
					sSharedInstance = new AnalyticsHelper(context);
				}
			}
		}
		return sSharedInstance;
	}

    public void trackScreen(String tag)
    {
        // For kStatusScreen this gives "vw_app/servicios/indicadores". The name set on the tracker
        // also stays for hits sent after this one.
        String customNameBuilder = String.format("%s/%s",kTagPrefix,tag);
        mGlobalTracker.setScreenName(customNameBuilder);
        mGlobalTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

	public void trackTap(String label,String category)
	{
		// The label is the prefix, the category, then the label formatted by StringHelper. For
		// example, category "catalogos" gives "vw_app/catalogos/" followed by the formatted label.
		// The event's own category is always user_interface_action and its action is "tap".
		String customNameBuilder = String.format("%s/%s/%s",kTagPrefix,category,StringHelper.getTagFormattedString(label));
		mGlobalTracker.send(new HitBuilders.EventBuilder().setCategory(kUserInterfaceCategory).setAction(kTapAction).setLabel(customNameBuilder).build());

	}

	public void trackSelection(String label,String category)
	{
		// Same label layout as trackTap, but with the "select" action.
		String customNameBuilder = String.format("%s/%s/%s",kTagPrefix,category,StringHelper.getTagFormattedString(label));
		mGlobalTracker.send(new HitBuilders.EventBuilder().setCategory(kUserInterfaceCategory).setAction(kSelectAction).setLabel(customNameBuilder).build());

	}
}
