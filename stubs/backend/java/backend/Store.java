/*
 * Part of the stand-in for the app's backend (see BackendServer): its in-memory state and data files.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-memory state of the stand-in (accounts, their cars, sessions, favourites, service records)
 * and access to its reference data files. Reference data is read from stubs/backend/data, and the
 * catalogues that the app also bundles (vehicles, dealers, states, directories, sites, tips,
 * financial services) from the app's assets, so both sides hold the same ids.
 */
class Store {

    /** One account. */
    static class User {
        int id;
        String email;
        String salt;
        String passwordHash;
        String name;
        String surname;
        String secondSurname;
        String birthdate;
        String street;
        String streetNumber;
        String innerNumber;
        String neighborhood;
        String city;
        String cityId;
        String state;
        String stateId;
        String postalCode;
        final List<Car> cars = new ArrayList<Car>();
        final Set<String> favoriteDealers = new LinkedHashSet<String>();
        String lastServiceDate;
        Integer lastServiceMileage;

        /** The car the profile describes: the one marked actual, else the first. */
        Car actualCar() {
            for (Car car : cars) {
                if (car.actual) {
                    return car;
                }
            }
            return cars.isEmpty() ? null : cars.get(0);
        }

        Car car(int carId) {
            for (Car car : cars) {
                if (car.id == carId) {
                    return car;
                }
            }
            return null;
        }

        void makeActual(Car actual) {
            for (Car car : cars) {
                car.actual = car == actual;
            }
        }
    }

    /** One car of an account, with the dates its services and components were last done. */
    static class Car {
        int id;
        int modelId;
        int versionId;
        int year;
        double mileage;
        String chassis = "";
        String dealer = "";
        boolean actual;
        boolean haveFinancial;
        /** Service plan km -> "dd/MM/yyyy". */
        final Map<Integer, String> doneServices = new HashMap<Integer, String>();
        /** Component id_task -> "dd/MM/yyyy". */
        final Map<Integer, String> doneComponents = new HashMap<Integer, String>();

        /** Changing model, version or year starts the car's service records anew. */
        void setVehicle(int modelId, int versionId, int year) {
            if (modelId != this.modelId || versionId != this.versionId || year != this.year) {
                doneServices.clear();
                doneComponents.clear();
            }
            this.modelId = modelId;
            this.versionId = versionId;
            this.year = year;
        }
    }

    /** The two tokens of a signed-in session, kept by token. */
    private static class Session {
        final String userToken;
        final int userId;

        Session(String userToken, int userId) {
            this.userToken = userToken;
            this.userId = userId;
        }
    }

    private final Path mDataDir;
    private final Path mAssetsDir;
    private final SecureRandom mRandom = new SecureRandom();

    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Session> mSessions = new HashMap<String, Session>();
    private int mNextUserId;
    private int mNextCarId;

    Store(Path dataDir, Path assetsDir) {
        mDataDir = dataDir;
        mAssetsDir = assetsDir;
    }

    // # region state

    /** Drops everything and loads the initial accounts from accounts.json (a car only where model_id is given). */
    synchronized void reset() {
        users.clear();
        mSessions.clear();
        mNextUserId = 1;
        mNextCarId = 1;

        JSONArray accounts = dataArray("accounts.json");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = Json.objectAt(accounts, i);
            User user = newUser(account.optString("email"), account.optString("password"));
            user.name = account.optString("name");
            user.surname = account.optString("surname");
            user.secondSurname = account.optString("second_surname");
            user.birthdate = account.optString("birthdate");
            user.street = account.optString("street");
            user.streetNumber = account.optString("street_number");
            user.innerNumber = account.optString("inner_number");
            user.neighborhood = account.optString("neighborhood");
            user.city = account.optString("city");
            user.cityId = account.optString("city_id");
            user.state = account.optString("state");
            user.stateId = account.optString("state_id");
            user.postalCode = account.optString("postal_code");
            // An account without model_id has no car yet: it signs in to the app's "finish registration" form.
            if (!account.has("model_id")) {
                continue;
            }
            Car car = newCar(user);
            car.setVehicle(account.optInt("model_id"), account.optInt("version_id"), account.optInt("year_model"));
            car.mileage = account.optDouble("mileage", 0);
            car.chassis = account.optString("chassis_number");
            car.dealer = account.optString("dealer_id");
            car.actual = true;
        }
    }

    User newUser(String email, String password) {
        User user = new User();
        user.id = mNextUserId++;
        user.email = email;
        setPassword(user, password);
        users.put(user.id, user);
        return user;
    }

    Car newCar(User user) {
        Car car = new Car();
        car.id = mNextCarId++;
        user.cars.add(car);
        return car;
    }

    User userWithEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    void setPassword(User user, String password) {
        byte[] salt = new byte[16];
        mRandom.nextBytes(salt);
        user.salt = hex(salt);
        user.passwordHash = hash(user.salt, password);
    }

    boolean passwordMatches(User user, String password) {
        return password != null && user.passwordHash.equals(hash(user.salt, password));
    }

    /** Opens a session; returns its token and user token. */
    String[] openSession(User user) {
        String token = UUID.randomUUID().toString();
        String userToken = UUID.randomUUID().toString();
        mSessions.put(token, new Session(userToken, user.id));
        return new String[] {token, userToken};
    }

    /** The account of the session that both tokens name. */
    User sessionUser(Params params) throws ApiError {
        String token = params.text("token");
        Session session = token == null ? null : mSessions.get(token);
        if (session == null || !session.userToken.equals(params.text("user_token")) || !users.containsKey(session.userId)) {
            throw ApiError.invalidSession();
        }
        return users.get(session.userId);
    }

    void deleteUser(User user) {
        users.remove(user.id);
        mSessions.values().removeIf(session -> session.userId == user.id);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return hex(digest.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    // # endregion

    // # region reference data

    JSONObject dataObject(String name) {
        return Json.object(read(mDataDir.resolve(name)));
    }

    JSONArray dataArray(String name) {
        return Json.array(read(mDataDir.resolve(name)));
    }

    /** An asset of the app, as its text (the JSON the matching endpoint answers). */
    String assetText(String name) {
        return read(mAssetsDir.resolve(name));
    }

    private static String read(Path path) {
        try {
            return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo leer " + path, e);
        }
    }

    /**
     * The catalogue entry of a model, or null. With a version, only a model offering it; with a
     * year too, only one offering that version in that year.
     */
    JSONObject catalogueModel(int modelId, Integer versionId, Integer year) {
        JSONArray models = Json.object(assetText("vehicles_data.json")).optJSONArray("models");
        for (int i = 0; models != null && i < models.length(); i++) {
            JSONObject model = Json.objectAt(models, i);
            if (model.optInt("model_id", -1) != modelId) {
                continue;
            }
            if (versionId == null) {
                return model;
            }
            JSONArray versions = model.optJSONArray("versions");
            for (int j = 0; versions != null && j < versions.length(); j++) {
                JSONObject entry = Json.objectAt(versions, j);
                JSONObject version = entry.optJSONObject("version");
                if (version == null || version.optInt("id", -1) != versionId) {
                    continue;
                }
                if (year == null) {
                    return model;
                }
                JSONArray years = entry.optJSONArray("anios");
                for (int k = 0; years != null && k < years.length(); k++) {
                    if (years.optInt(k) == year) {
                        return model;
                    }
                }
            }
        }
        return null;
    }

    boolean dealerExists(String dealerId) {
        return dealerName(dealerId) != null;
    }

    /** The name of the dealer with this id_c, or null. */
    String dealerName(String dealerId) {
        return nameWithId("concesionaries_data.json", "id_c", dealerId);
    }

    /** The name of the state with this id, or null. */
    String stateName(String stateId) {
        return nameWithId("states.json", "id", stateId);
    }

    private String nameWithId(String asset, String idKey, String id) {
        JSONArray rows = Json.array(assetText(asset));
        for (int i = 0; i < rows.length(); i++) {
            if (Json.objectAt(rows, i).optString(idKey).equals(id)) {
                return Json.objectAt(rows, i).optString("name");
            }
        }
        return null;
    }

    // # endregion

    static Store fromSystemProperties() {
        return new Store(Paths.get(System.getProperty("backend.data", "stubs/backend/data")),
                Paths.get(System.getProperty("backend.assets", "assets")));
    }
}
