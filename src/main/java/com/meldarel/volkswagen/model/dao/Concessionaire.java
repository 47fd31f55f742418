/*
 * Holds one concessionaire record and provides static helpers that read and write such records
 * through the ConcessionaireDao taken from the DatabaseManager singleton. The three import
 * routines walk a JSON array: each element with an "id_c" is matched to a stored record by unique
 * identifier or inserted as a new one, its non-null JSON fields are copied over, and the record is
 * written back with update. Two routines fetch the array through the NetworkManager singleton, and
 * one of these reports completion to a caller-supplied listener; the third takes an array already
 * in hand.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;
import android.util.Log;

import com.meldarel.volkswagen.Constants;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.model.database.DatabaseManager;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Concessionaire {
	
	private String uniqueIdentifier;
	private String address;
	private String contactInfo;
	/**
	 * Coordinates stay null until a JSON element supplies them; the wrapper types let a stored row
	 * keep NULL for unknown values.
	 */
	private Double latitude;
	private Double longitude;
	private String name;
	/**
	 * A null flag means no JSON element has set it yet; the allWith queries match only equality
	 * with true, so records holding null or false are both left out.
	 */
	private Boolean offersCommercialVehiclesService;
	private Boolean offersDasAutoService;
	private Boolean offersTouaregHybridService;
	private String url;
	private String zipCode;

	/**
	 * Reassigned from DatabaseManager.getInstance(context) at the start of every static helper and
	 * read only within that same call.
	 */
	private static DatabaseManager sDatabaseManager;
	
	public Concessionaire() {
		
	}

    /**
     * Used by create, which inserts a record holding only this identifier before the other fields
     * are filled in.
     */
    public Concessionaire(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
	}
    
    public Concessionaire(String uniqueIdentifier, String address, String contactInfo, Double latitude, Double longitude, String name, Boolean offersCommercialVehiclesService, Boolean offersDasAutoService, Boolean offersTouaregHybridService, String url, String zipCode){
    	this.uniqueIdentifier = uniqueIdentifier;
    	this.address = address;
    	this.contactInfo = contactInfo;
    	this.latitude = latitude;
    	this.longitude = longitude;
    	this.name = name;
    	this.offersCommercialVehiclesService = offersCommercialVehiclesService;
    	this.offersDasAutoService = offersDasAutoService;
    	this.offersTouaregHybridService = offersTouaregHybridService;
    	this.url = url;
    	this.zipCode = zipCode;

    }
    
	
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getOffersCommercialVehiclesService() {
		return offersCommercialVehiclesService;
	}

	public void setOffersCommercialVehiclesService(Boolean offersCommercialVehiclesService) {
		this.offersCommercialVehiclesService = offersCommercialVehiclesService;
	}

	public Boolean getOffersDasAutoService() {
		return offersDasAutoService;
	}

	public void setOffersDasAutoService(Boolean offersDasAutoService) {
		this.offersDasAutoService = offersDasAutoService;
	}

	public Boolean getOffersTouaregHybridService() {
		return offersTouaregHybridService;
	}

	public void setOffersTouaregHybridService(Boolean offersTouaregHybridService) {
		this.offersTouaregHybridService = offersTouaregHybridService;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * A null identifier returns null without querying; otherwise unique() yields the matching
	 * record, or null when none matches.
	 */
	public static Concessionaire fetchWithUniqueIdentifier(Context context, String identifier){
		sDatabaseManager = DatabaseManager.getInstance(context);
		ConcessionaireDao dao = sDatabaseManager.getDaoSession().getConcessionaireDao();
		Concessionaire concessionaire = null;
		if(identifier != null){
			concessionaire = dao.queryBuilder().where(ConcessionaireDao.Properties.UniqueIdentifier.eq(identifier)).unique();
		}
		return concessionaire;
	}

	public static List<Concessionaire> allWithDasAutoService(Context context){
		sDatabaseManager = DatabaseManager.getInstance(context);
		ConcessionaireDao dao = sDatabaseManager.getDaoSession().getConcessionaireDao();
		List<Concessionaire> concessionaires = dao.queryBuilder().where(ConcessionaireDao.Properties.OffersDasAutoService.eq(true)).list();
		return concessionaires;
	}
	
	public static List<Concessionaire> allWithCommercialVehiclesService(Context context){
		sDatabaseManager = DatabaseManager.getInstance(context);
		ConcessionaireDao dao = sDatabaseManager.getDaoSession().getConcessionaireDao();
		List<Concessionaire> concessionaires = dao.queryBuilder().where(ConcessionaireDao.Properties.OffersCommercialVehiclesService.eq(true)).list();
		return concessionaires;
	}

	public static List<Concessionaire> allWithTouaregHybridService(Context context){
		sDatabaseManager = DatabaseManager.getInstance(context);
		ConcessionaireDao dao = sDatabaseManager.getDaoSession().getConcessionaireDao();
		List<Concessionaire> concessionaires = dao.queryBuilder().where(ConcessionaireDao.Properties.OffersTouaregHybridService.eq(true)).list();
		return concessionaires;
	}

	/**
	 * The record is inserted at once with only its identifier set, so callers that fill more
	 * fields must call update afterwards, as the import loops do.
	 */
	public static Concessionaire create(Context context, String uniqueIdentifier) {
		sDatabaseManager = DatabaseManager.getInstance(context);
		ConcessionaireDao dao = sDatabaseManager.getDaoSession().getConcessionaireDao();
		Concessionaire concessionaire = new Concessionaire(uniqueIdentifier);
		dao.insert(concessionaire);
		return concessionaire;
    }

	public static List<Concessionaire> all(Context context) {
		sDatabaseManager = DatabaseManager.getInstance(context);
		ConcessionaireDao dao = sDatabaseManager.getDaoSession().getConcessionaireDao();
		// Returns every stored record, including ones whose service flags are still null.
		List<Concessionaire> concessionaires = dao.loadAll();
		return concessionaires;
    }
	
	/**
	 * Always returns true; the result does not reflect how many rows were removed.
	 */
	public static Boolean delete_all(Context context) {
		sDatabaseManager = DatabaseManager.getInstance(context);
		ConcessionaireDao dao = sDatabaseManager.getDaoSession().getConcessionaireDao();
		dao.deleteAll();
		return true;
	}
	
	public static void delete(Context context, Concessionaire concessionaire) {
		sDatabaseManager = DatabaseManager.getInstance(context);
		ConcessionaireDao dao = sDatabaseManager.getDaoSession().getConcessionaireDao();
		dao.delete(concessionaire);
	}
	
	public static void update(Context context, Concessionaire concessionaire) {
		sDatabaseManager = DatabaseManager.getInstance(context);
		ConcessionaireDao dao = sDatabaseManager.getDaoSession().getConcessionaireDao();
		dao.update(concessionaire);
	}
	
	/**
	 * Applies an array already in hand with the same per-element rules as the network import, with
	 * no request and no completion callback.
	 */
	public static void requestConcessionairesLocal(final Context context, JSONArray jsonArray){

        // Each element is handled on its own: a JSONException on one element is printed and the
        // loop continues with the next.
        for (int i = 0; i < jsonArray.length(); i++) {
        	Concessionaire concessionaire = null;
        	try {
        		JSONObject jsonConcessionaire = jsonArray.getJSONObject(i);
        		// Elements with no "id_c" key, or with a JSON null there, are skipped without
        		// touching the table.
        		if (!jsonConcessionaire.isNull("id_c")) {
        			String uniqueIdentifier = jsonConcessionaire.getString("id_c");
        			concessionaire = Concessionaire.fetchWithUniqueIdentifier(context, uniqueIdentifier);
        			if (concessionaire == null) {
        				concessionaire = Concessionaire.create(context, uniqueIdentifier);
        			}
        			// Only keys present with non-null values overwrite the stored field, so a
        			// partial element leaves the other stored values as they were; an element
        			// holding just id_c and name changes only the name.
        			if(!jsonConcessionaire.isNull("name"))
        				concessionaire.setName(jsonConcessionaire.getString("name"));
        			if(!jsonConcessionaire.isNull("contact_info"))
        				concessionaire.setContactInfo(jsonConcessionaire.getString("contact_info"));
        			if(!jsonConcessionaire.isNull("address"))
        				concessionaire.setAddress(jsonConcessionaire.getString("address"));
        			if(!jsonConcessionaire.isNull("uri"))
        				concessionaire.setUrl(jsonConcessionaire.getString("uri"));
        			// getDouble and getBoolean throw JSONException when the value cannot be
        			// converted, which sends control to the catch block below.
        			if(!jsonConcessionaire.isNull("latitude"))
        				concessionaire.setLatitude(jsonConcessionaire.getDouble("latitude"));
        			if(!jsonConcessionaire.isNull("longitude"))
        				concessionaire.setLongitude(jsonConcessionaire.getDouble("longitude"));
        			if(!jsonConcessionaire.isNull("das_auto_active"))
        				concessionaire.setOffersDasAutoService(jsonConcessionaire.getBoolean("das_auto_active"));
        			if(!jsonConcessionaire.isNull("commercial_vehicles_active"))
        				concessionaire.setOffersCommercialVehiclesService(jsonConcessionaire.getBoolean("commercial_vehicles_active"));
        			if(!jsonConcessionaire.isNull("touareg_hybrid_active"))
        				concessionaire.setOffersTouaregHybridService(jsonConcessionaire.getBoolean("touareg_hybrid_active"));
        			// The record is already in the table at this point, either fetched or just
        			// inserted by create, so update rather than insert writes the copied fields.
        			Concessionaire.update(context, concessionaire);
        		}
        	} catch (JSONException e) {
        		// Any record reached before the failure is deleted here, whether it was inserted
        		// in this pass or fetched from earlier data; fields set on the object but not yet
        		// updated are discarded with it.
        		if (concessionaire != null)
        			Concessionaire.delete(context, concessionaire);

        		e.printStackTrace();
        	}
         
        }	
	}
	
/**
 * Attaches a listener to the NetworkManager singleton and then requests the URL from the
 * concessionaries_url string resource; the listener is attached before the request is sent.
 */
public static void requestConcessionaires(final Context context, final Constants.OnRequestCompletionListener onRequestCompletionListener, final String str_identifier){
		
		NetworkManager manager = NetworkManager.getInstance(context);
		manager.setOnRequestListener(new NetworkManager.OnRequestListener() {
			
			@Override
			public void onRequestSuccess(JSONArray jsonArray) {
		        for (int i = 0; i < jsonArray.length(); i++) {
		        	Concessionaire concessionaire = null;
		        	// Records whether this element's row was inserted in this pass, so a failure
		        	// deletes only rows this pass created and leaves previously stored ones in
		        	// place.
		        	boolean created = false;
		        	try {
		        		JSONObject jsonConcessionaire = jsonArray.getJSONObject(i);
		        		if (!jsonConcessionaire.isNull("id_c")) {
		        			String uniqueIdentifier = jsonConcessionaire.getString("id_c");
		        			concessionaire = Concessionaire.fetchWithUniqueIdentifier(context, uniqueIdentifier);
		        			if (concessionaire == null) {
		        				concessionaire = Concessionaire.create(context, uniqueIdentifier);
		        				created = true;
		        			}
		        			if(!jsonConcessionaire.isNull("name"))
		        				concessionaire.setName(jsonConcessionaire.getString("name"));
		        			if(!jsonConcessionaire.isNull("contact_info"))
		        				concessionaire.setContactInfo(jsonConcessionaire.getString("contact_info"));
		        			if(!jsonConcessionaire.isNull("address"))
		        				concessionaire.setAddress(jsonConcessionaire.getString("address"));
		        			if(!jsonConcessionaire.isNull("uri"))
		        				concessionaire.setUrl(jsonConcessionaire.getString("uri"));
		        			if(!jsonConcessionaire.isNull("latitude"))
		        				concessionaire.setLatitude(jsonConcessionaire.getDouble("latitude"));
		        			if(!jsonConcessionaire.isNull("longitude"))
		        				concessionaire.setLongitude(jsonConcessionaire.getDouble("longitude"));
		        			if(!jsonConcessionaire.isNull("das_auto_active"))
		        				concessionaire.setOffersDasAutoService(jsonConcessionaire.getBoolean("das_auto_active"));
		        			if(!jsonConcessionaire.isNull("commercial_vehicles_active"))
		        				concessionaire.setOffersCommercialVehiclesService(jsonConcessionaire.getBoolean("commercial_vehicles_active"));
		        			if(!jsonConcessionaire.isNull("touareg_hybrid_active"))
		        				concessionaire.setOffersTouaregHybridService(jsonConcessionaire.getBoolean("touareg_hybrid_active"));
		        			Concessionaire.update(context, concessionaire);
		        		}
		        	} catch (JSONException e) {
		        		if (concessionaire != null && created)
		        			Concessionaire.delete(context, concessionaire);

		        		e.printStackTrace();
		        	}
		         
		        }	
		        // Reports success with the caller's identifier once the whole array is processed,
		        // even if some elements failed to parse; a null listener is allowed.
		        if(onRequestCompletionListener != null)
					onRequestCompletionListener.onRequestCompletion(true, str_identifier);
			}
			
			@Override
			public void onRequestSuccess(JSONObject jsonObject) {
				
			}
			
			@Override
			public void onRequestFail(Exception exception, JSONObject jsonObject) {
				// On failure nothing is stored or deleted; the caller's listener, if any, receives
				// false with the same identifier.
				Log.i(getClass().getSimpleName(), "Error: " + exception);
				if(onRequestCompletionListener != null)
					onRequestCompletionListener.onRequestCompletion(false, str_identifier);
			}
		});
		
		
		String str_url = context.getString(R.string.concessionaries_url);
		manager.request(str_url);
	}
	/**
	 * Runs the same import as the listener version but with no completion report; as in
	 * requestConcessionairesLocal, a failing element deletes its record even when it was fetched
	 * rather than created.
	 */
	public static void requestConcessionaires(final Context context) {
		
		NetworkManager manager = NetworkManager.getInstance(context);
		manager.setOnRequestListener(new NetworkManager.OnRequestListener() {
			
			@Override
			public void onRequestSuccess(JSONArray jsonArray) {
		        for (int i = 0; i < jsonArray.length(); i++) {
		        	Concessionaire concessionaire = null;
		        	try {
		        		JSONObject jsonConcessionaire = jsonArray.getJSONObject(i);
		        		if (!jsonConcessionaire.isNull("id_c")) {
		        			String uniqueIdentifier = jsonConcessionaire.getString("id_c");
		        			concessionaire = Concessionaire.fetchWithUniqueIdentifier(context, uniqueIdentifier);
		        			if (concessionaire == null) {
		        				concessionaire = Concessionaire.create(context, uniqueIdentifier);
		        			}
		        			if(!jsonConcessionaire.isNull("name"))
		        				concessionaire.setName(jsonConcessionaire.getString("name"));
		        			if(!jsonConcessionaire.isNull("contact_info"))
		        				concessionaire.setContactInfo(jsonConcessionaire.getString("contact_info"));
		        			if(!jsonConcessionaire.isNull("address"))
		        				concessionaire.setAddress(jsonConcessionaire.getString("address"));
		        			if(!jsonConcessionaire.isNull("uri"))
		        				concessionaire.setUrl(jsonConcessionaire.getString("uri"));
		        			if(!jsonConcessionaire.isNull("latitude"))
		        				concessionaire.setLatitude(jsonConcessionaire.getDouble("latitude"));
		        			if(!jsonConcessionaire.isNull("longitude"))
		        				concessionaire.setLongitude(jsonConcessionaire.getDouble("longitude"));
		        			if(!jsonConcessionaire.isNull("das_auto_active"))
		        				concessionaire.setOffersDasAutoService(jsonConcessionaire.getBoolean("das_auto_active"));
		        			if(!jsonConcessionaire.isNull("commercial_vehicles_active"))
		        				concessionaire.setOffersCommercialVehiclesService(jsonConcessionaire.getBoolean("commercial_vehicles_active"));
		        			if(!jsonConcessionaire.isNull("touareg_hybrid_active"))
		        				concessionaire.setOffersTouaregHybridService(jsonConcessionaire.getBoolean("touareg_hybrid_active"));
		        			Concessionaire.update(context, concessionaire);
		        		}
		        	} catch (JSONException e) {
		        		if (concessionaire != null)
		        			Concessionaire.delete(context, concessionaire);

		        		e.printStackTrace();
		        	}
		         
		        }	
			}
			
			@Override
			public void onRequestSuccess(JSONObject jsonObject) {
				
			}
			
			@Override
			public void onRequestFail(Exception exception, JSONObject jsonObject) {
				// Failures are only logged, so callers of this variant get no signal that the
				// request failed.
				Log.i(getClass().getSimpleName(), "Error: " + exception);
				
			}
		});
		
		String str_url = context.getString(R.string.concessionaries_url);
		manager.request(str_url);
	}

	
	
}
