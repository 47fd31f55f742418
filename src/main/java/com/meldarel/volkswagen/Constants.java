/*
 * Gathers app-wide constants in one class: preference key strings, notification and navigation key
 * names, directory identifiers, enums for vehicle views and local notification kinds, and a
 * completion callback interface. The only code with behaviour is VehicleZone, which pairs each
 * view with a numeric value and a string resource and converts integers back into zones.
 */
package com.meldarel.volkswagen;

public class Constants {

    public static final int NO_FLAGS = 0;
    public static final int PASSWORD_MINIMUM_CHARACTERS = 8;
    /**
     * Pattern in SimpleDateFormat style: two-digit day, two-digit month and four-digit year,
     * separated by slashes.
     */
    public static final String SHORT_DATE_FORMAT = "dd/MM/yyyy";

    // Preferences keys
    public static final String kMaintenanceTipsServicesDataCurrentVersionPrefKey = "com.meldarel.volkswagen.kMaintenanceTipsServicesDataCurrentVersionPrefKey";
    /**
     * The keys come in CurrentVersion/LatestVersion pairs for each data group, and every value
     * carries the package name as a prefix.
     */
    public static final String kMaintenanceTipsServicesDataLatestVersionPrefKey = "com.meldarel.volkswagen.kMaintenanceTipsServicesDataLatestVersionPrefKey";
    public static final String kDirectoryDataCurrentVersionPrefKey = "com.meldarel.volkswagen.kDirectoryDataCurrentVersionPrefKey";
    public static final String kDirectoryDataLatestVersionPrefKey = "com.meldarel.volkswagen.kDirectoryDataLatestVersionPrefKey";
    public static final String kConcessionairesDataCurrentVersionPrefKey = "com.meldarel.volkswagen.kConcessionairesDataCurrentVersionPrefKey";
    public static final String kConcessionairesDataLatestVersionPrefKey = "com.meldarel.volkswagen.kConcessionairesDataLatestVersionPrefKey";
    public static final String kFinancialServicesDataCurrentVersionPrefKey = "com.meldarel.volkswagen.kFinancialServicesDataCurrentVersionPrefKey";
    public static final String kFinancialServicesDataLatestVersionPrefKey = "com.meldarel.volkswagen.kFinancialServicesDataLatestVersionPrefKey";
    public static final String kVehiclesDataCurrentVersionPrefKey = "com.meldarel.volkswagen.kVehiclesDataCurrentVersionPrefKey";
    public static final String kVehiclesDataLatestVersionPrefKey = "com.meldarel.volkswagen.kVehiclesDataLatestVersionPrefKey";
    public static final String kSitesDataCurrentVersionPrefKey = "com.meldarel.volkswagen.kSitesDataCurrentVersionPrefKey";
    public static final String kSitesDataLatestVersionPrefKey = "com.meldarel.volkswagen.kSitesDataLatestVersionPrefKey";
    /**
     * These keys stand alone. Several end in a number that is part of the key string, so changing
     * that number makes reads miss the entry stored under the old key.
     */
    public static final String kActualVersionCode = "com.meldarel.volkswagen.kActualVersionCode";
    public static final String kFixQAURGENT89 = "com.meldarel.volkswagen.kFixQAURGENT89";
    public static final String kUpdateAtInstallationPrefKey11 = "com.meldarel.volkswagen.kUpdateAtInstallationPrefKey11";
    public static final String kHaveFinancial = "com.meldarel.volkswagen.kHaveFinancial";
    public static final String kUpdateStaticDataStatesCitiesPrefKey4 = "com.meldarel.volkswagen.kUpdateStaticDataStatesCitiesPrefKey4";
    public static final String kCopyDatabaseFilePrefKey2 = "com.meldarel.volkswagen.kCopyDatabaseFilePrefKey2";

    // Local notifications keys
    public static final String kLocalNotificationParkimeterAlarmIdentifierKey = "kLocalNotificationParkimeterAlarmIdentifierKey";

    // Directory constants
    public static String BANK_DIRECTORY_UNIQUE_IDENTIFIER = "1";
    /**
     * These two identifiers are not final, so any code can reassign them at runtime.
     */
    public static String EMERGENCIES_DIRECTORY_UNIQUE_IDENTIFIER = "2";

    // Register Navigation
    public static final String kEmail = "user_mail";
    public static final String kPassword = "pass";
    public static final String kNanme = "name";
    public static final String kSecondSurname = "second_surname";
    public static final String kBirthdate = "birthdate";
    public static final String kState = "state";
    public static final String kCity = "city";
    public static final String kConcessionaire = "concessionaire";
    public static final String kHaFin = "kHaFin";
    public static final String kVehicleVersion = "vehicleVersion";
    public static final String kVehicleModel = "vehicleModel";
    public static final String kVehicleYearModel = "vehicleYearModel";
    public static final String kVehicleMileageModel = "vehicleMileageModel";

    public static final String kCityName = "city_name";
    public static final String kStateName = "state_name";
    public static final String kLast = "last";


    /**
     * kUserName has the same value as kEmail, so both name the same entry in any bundle or map
     * they are used with.
     */
    public static final String kUserName = "user_mail";
    public static final String kChasis = "chasis";

    /**
     * Each zone stores an integer value and the string resource for its label. VehicleZoneNone
     * uses Integer.MAX_VALUE and an empty string to stand for no zone.
     */
    public static enum VehicleZone {
        VehicleZoneFront(0, R.string.vehicle_front_view),
        VehicleZoneRear(1, R.string.vehicle_rear_view),
        VehicleZoneLeft(2, R.string.vehicle_left_view),
        VehicleZoneRight(3, R.string.vehicle_right_view),
        VehicleZoneNone(Integer.MAX_VALUE, R.string.empty_string);

        private int mValue;
        private int mStringResourceId;

        VehicleZone(int value, int stringResourceId){
            mValue = value;
            mStringResourceId = stringResourceId;
        }

        public int getValue(){
            return mValue;
        }

        public int getStringResourceId(){
            return mStringResourceId;
        }

        /**
         * Maps 0 to 3 back to the matching zone. Any other value, such as -1 or 7, yields
         * VehicleZoneNone, and so does VehicleZoneNone's own value, through the default branch.
         */
        public static VehicleZone fromInteger(int value) {

            VehicleZone type = VehicleZoneNone;

            switch(value) {
                case 0:
                    type = VehicleZoneFront;
                    break;
                case 1:
                    type = VehicleZoneRear;
                    break;
                case 2:
                    type = VehicleZoneLeft;
                    break;
                case 3:
                    type = VehicleZoneRight;
                    break;
                default:
                    break;
            }
            return type;
        }
    }

    /**
     * The parkimeter receivers post under LocalNotificationParkimeterAlarm.ordinal(), which is 0,
     * so reordering these constants changes that notification id.
     */
    public static enum LocalNotification {
        LocalNotificationParkimeterAlarm, LocalNotificationSyncAlarm
    }

    /**
     * Each of these enums declares its own LocalNotificationSyncAlarm constant. They are distinct
     * types, so those constants are not interchangeable.
     */
    public static enum LocalNotificationAddTime {
        LocalNotificationParkimeterAlarmAddTime, LocalNotificationSyncAlarm
    }

    public static enum LocalNotificationAddTimeRemember {
        LocalNotificationParkimeterRemember, LocalNotificationSyncAlarm
    }

    public static enum PushNotification {
        PushNotificationAdvice
    }

    /**
     * Callback for request results: error tells success from failure, and message carries the
     * accompanying text.
     */
    public interface OnRequestCompletionListener {
        public void onRequestCompletion(boolean error, String message);
    }

}
