/*
 * Part of the stand-in for the app's backend (see BackendServer): the API endpoints.
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Store.Car;
import backend.Store.User;

/**
 * The endpoints under /api/. Each one is named like the app's URL string resource that points at
 * it, and answers a JSON object or array; a refused request ends in an ApiError.
 */
class Api {

    private final Store mStore;

    Api(Store store) {
        mStore = store;
    }

    /**
     * Runs one endpoint. The answer is a JSONObject, a JSONArray, or the text of a JSON file.
     * Unknown names give null.
     */
    Object handle(String name, Params params) throws ApiError {
        synchronized (mStore) {
            switch (name) {
                // accounts
                case "user_sign_up_url": return signUp(params);
                case "user_login_url": return login(params);
                case "profile_url": return profile(mStore.sessionUser(params), null);
                case "profile_update_url": return updateProfile(params);
                case "delete_account_url": return deleteAccount(params);
                // the user's cars
                case "auto_add_url": return addAuto(params);
                case "auto_update_url": return updateAuto(params);
                case "list_autos_url": return listAutos(params);
                // reference data
                case "data_versions_url": return mStore.dataObject("data_versions.json");
                case "vehicle_versions_url": return mStore.assetText("vehicles_data.json");
                case "concessionaries_url": return mStore.assetText("concesionaries_data.json");
                case "directories_url": return mStore.assetText("directory_data.json");
                case "sites_url": return mStore.assetText("website_data.json");
                case "maintenance_tips_url": return mStore.assetText("mainten_data.json");
                case "financial_services_url": return mStore.assetText("financial_services_data.json");
                case "notifications_url_back": return mStore.dataArray("notifications.json");
                case "model_highlights_url": return modelHighlights(params);
                case "favorite_concessionaires_url": return favorites(mStore.sessionUser(params), null);
                case "add_favorite_concessionaire_url": return changeFavorite(params, true);
                case "remove_favorite_concessionaire_url": return changeFavorite(params, false);
                // services
                case "vehicle_services_url": return vehicleServices(params);
                case "vehicle_status_services_url": return componentServices(params);
                case "done_service_url": return markService(params, true);
                case "undone_service_url": return markService(params, false);
                case "update_checkpoint_url": return updateCheckpoint(params);
                case "find_last_date_service": return lastServiceDate(userWithId(params.requiredInteger("user_id")));
                case "update_last_date_service": return updateLastServiceDate(params);
                case "chassis_url": return chassis(params);
                default: return null;
            }
        }
    }

    // # region accounts

    private JSONObject signUp(Params params) throws ApiError {
        String email = params.requiredText("user_mail");
        String password = params.requiredText("user_password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw ApiError.of(400, "El correo electrónico no es válido");
        }
        // An account that has no car yet (see accounts.json) finishes its registration here with its own password;
        // the data it already holds stays where the request leaves a field out.
        User user = mStore.userWithEmail(email);
        if (user != null && (!user.cars.isEmpty() || !mStore.passwordMatches(user, password))) {
            throw new ApiError(409, Json.obj("exists", true, "message", "Ya existe una cuenta con este correo electrónico"));
        }
        int modelId = params.requiredInteger("model_id");
        int versionId = params.requiredInteger("version_id");
        int year = params.requiredInteger("year_model");
        checkCatalogue(modelId, versionId, year);

        if (user == null) {
            user = mStore.newUser(email, password);
        }
        user.name = params.text("nombre", user.name);
        user.surname = params.text("ap_paterno", user.surname);
        user.secondSurname = params.text("ap_materno", user.secondSurname);
        user.birthdate = params.has("birthdate") ? date(params, "birthdate") : user.birthdate;
        user.stateId = params.text("state_id", user.stateId);
        user.state = user.stateId == null ? null : mStore.stateName(user.stateId);
        user.city = params.text("city", user.city);
        user.cityId = params.text("city_id", user.cityId);

        Car car = mStore.newCar(user);
        car.setVehicle(modelId, versionId, year);
        car.mileage = params.number("mileage") == null ? 0 : params.number("mileage");
        car.chassis = params.has("VIN") ? params.text("VIN").trim().toUpperCase() : "";
        car.haveFinancial = params.flag("financiamiento");
        car.actual = true;

        String[] tokens = mStore.openSession(user);
        return Json.obj("id", user.id, "token", tokens[0], "user_token", tokens[1]);
    }

    private JSONObject login(Params params) throws ApiError {
        User user = mStore.userWithEmail(params.requiredText("user_mail"));
        if (user == null) {
            throw new ApiError(404, Json.obj("exists", false, "message", "No existe una cuenta con este correo electrónico"));
        }
        if (!mStore.passwordMatches(user, params.text("pass"))) {
            throw new ApiError(401, Json.obj("exists", true, "message", "La contraseña no es correcta"));
        }
        return profile(user, mStore.openSession(user));
    }

    /** The account as the login and profile answers give it; tokens only on login. */
    private JSONObject profile(User user, String[] tokens) {
        JSONObject profile = Json.obj("id", user.id, "email", user.email, "name", user.name,
                "surname", user.surname, "second_surname", user.secondSurname, "birthdate", user.birthdate,
                "street", user.street, "street_number", user.streetNumber, "inner_number", user.innerNumber,
                "neighborhood", user.neighborhood, "city", user.city, "state", user.state,
                "postal_code", user.postalCode);
        Car car = user.actualCar();
        if (car != null) {
            Json.put(profile, "model_id", car.modelId);
            Json.put(profile, "version_id", car.versionId);
            Json.put(profile, "year_model", car.year);
            Json.put(profile, "mileage", car.mileage);
            Json.put(profile, "chassis_number", car.chassis);
            Json.put(profile, "dealer_id", car.dealer.isEmpty() ? null : car.dealer);
        }
        if (tokens != null) {
            Json.put(profile, "token", tokens[0]);
            Json.put(profile, "user_token", tokens[1]);
        }
        return profile;
    }

    /**
     * One URL for every profile change; the keys sent tell which: a new password, a new e-mail,
     * the vehicle, the contact data, the personal data, or the mileage alone.
     */
    private JSONObject updateProfile(Params params) throws ApiError {
        User user = mStore.sessionUser(params);

        if (params.has("new_password")) {
            if (!mStore.passwordMatches(user, params.text("user_password"))) {
                return Json.obj("updated", false, "pass_up", false);
            }
            String newPassword = params.requiredText("new_password");
            if (!newPassword.equals(params.text("confirm_password"))) {
                throw ApiError.of(400, "Las contraseñas no coinciden");
            }
            mStore.setPassword(user, newPassword);
            return Json.obj("updated", true, "pass_up", true);
        }

        if (params.has("email")) {
            if (!mStore.passwordMatches(user, params.text("user_password"))) {
                return Json.obj("updated", false, "mail_up", false);
            }
            String email = params.requiredText("email");
            User other = mStore.userWithEmail(email);
            if (other != null && other != user) {
                throw new ApiError(409, Json.obj("exists", true, "message", "Ya existe una cuenta con este correo electrónico"));
            }
            user.email = email;
            return Json.obj("updated", true, "mail_up", true);
        }

        if (params.has("model_id")) {
            int modelId = params.requiredInteger("model_id");
            int versionId = params.requiredInteger("version_id");
            int year = params.requiredInteger("year_model");
            checkCatalogue(modelId, versionId, year);
            Car car = user.actualCar();
            if (car == null) {
                car = mStore.newCar(user);
                car.actual = true;
            }
            car.setVehicle(modelId, versionId, year);
            if (params.has("mileage")) {
                car.mileage = params.number("mileage");
            }
            if (params.has("chassis_number")) {
                car.chassis = params.text("chassis_number").trim().toUpperCase();
            }
            if (params.has("financiamiento")) {
                car.haveFinancial = params.flag("financiamiento");
            }
            return Json.obj("updated", true);
        }

        if (params.has("street") || params.has("postal_code") || params.has("state_id") || params.has("city_id")) {
            user.street = params.text("street");
            user.streetNumber = params.text("street_number");
            user.innerNumber = params.text("inner_number");
            user.neighborhood = params.text("neighborhood");
            user.city = params.text("city");
            user.cityId = params.text("city_id");
            user.state = params.text("state");
            user.stateId = params.text("state_id");
            user.postalCode = params.text("postal_code");
            return Json.obj("updated", true);
        }

        if (params.has("name") || params.has("surname") || params.has("second_surname") || params.has("birthdate")) {
            if (params.has("birthdate")) {
                user.birthdate = date(params, "birthdate");
            }
            if (params.has("name")) {
                user.name = params.text("name");
            }
            if (params.has("surname")) {
                user.surname = params.text("surname");
            }
            if (params.has("second_surname")) {
                user.secondSurname = params.text("second_surname");
            }
            return Json.obj("updated", true);
        }

        if (params.has("mileage")) {
            Car car = user.actualCar();
            if (car == null) {
                throw ApiError.dataDiscrepancy();
            }
            car.mileage = params.requiredNumber("mileage");
            return Json.obj("updated", true);
        }

        throw ApiError.of(400, "No se recibió ningún dato para actualizar");
    }

    private JSONObject deleteAccount(Params params) throws ApiError {
        User user = mStore.sessionUser(params);
        if (!mStore.passwordMatches(user, params.text("user_password"))) {
            // The app reads "deleted" true on a failure as a wrong password.
            throw new ApiError(401, Json.obj("deleted", true, "message", "La contraseña no es correcta"));
        }
        mStore.deleteUser(user);
        return Json.obj("deleted", true);
    }

    // # endregion

    // # region the user's cars

    private JSONObject addAuto(Params params) throws ApiError {
        User user = userWithId(params.requiredInteger("user_id"));
        int modelId = params.requiredInteger("model_id");
        int versionId = params.requiredInteger("version_id");
        int year = params.requiredInteger("year");
        checkCatalogue(modelId, versionId, year);

        Car car = mStore.newCar(user);
        car.setVehicle(modelId, versionId, year);
        fillAuto(car, params);
        if (params.flag("actual") || user.cars.size() == 1) {
            user.makeActual(car);
        }
        return Json.obj("created", true, "auto", auto(user, car));
    }

    private JSONObject updateAuto(Params params) throws ApiError {
        User user = userWithId(params.requiredInteger("user_id"));
        Car car = user.car(params.requiredInteger("id_auto"));
        if (car == null) {
            throw ApiError.of(404, "El auto no pertenece a este usuario");
        }
        int modelId = params.requiredInteger("model_id");
        int versionId = params.requiredInteger("version_id");
        int year = params.requiredInteger("year");
        checkCatalogue(modelId, versionId, year);

        car.setVehicle(modelId, versionId, year);
        fillAuto(car, params);
        if (params.has("c_number")) {
            String dealer = params.text("c_number").trim();
            if (!dealer.isEmpty() && !mStore.dealerExists(dealer)) {
                throw ApiError.of(404, "La concesionaria no existe");
            }
            car.dealer = dealer;
        }
        if (params.flag("actual")) {
            user.makeActual(car);
        }
        return Json.obj("updated", true, "auto", auto(user, car));
    }

    private void fillAuto(Car car, Params params) throws ApiError {
        if (params.has("mileage")) {
            car.mileage = params.requiredNumber("mileage");
        }
        car.chassis = params.has("chasis") ? params.text("chasis").trim().toUpperCase() : "";
        car.haveFinancial = params.flag("have_financial");
    }

    /** The user's cars, found by the session tokens or else by user_id. */
    private JSONArray listAutos(Params params) throws ApiError {
        User user = params.has("token") ? mStore.sessionUser(params) : userWithId(params.requiredInteger("user_id"));
        JSONArray autos = new JSONArray();
        for (Car car : user.cars) {
            autos.put(auto(user, car));
        }
        return autos;
    }

    private static JSONObject auto(User user, Car car) {
        return Json.obj("id", car.id, "user_id", String.valueOf(user.id), "model_id", car.modelId,
                "version_id", car.versionId, "anio", car.year, "km", car.mileage, "chasis", car.chassis,
                "c_number", car.dealer, "actual", car.actual, "have_financial", car.haveFinancial);
    }

    // # endregion

    // # region reference data

    private JSONArray modelHighlights(Params params) throws ApiError {
        Car car = checkedCar(params, false);
        JSONArray highlights = mStore.dataObject("model_highlights.json").optJSONArray(String.valueOf(car.modelId));
        return highlights == null ? new JSONArray() : highlights;
    }

    private JSONObject favorites(User user, String changed) {
        JSONObject answer = Json.obj("user_concessions", new JSONArray(user.favoriteDealers));
        if (changed != null) {
            Json.put(answer, changed, true);
        }
        return answer;
    }

    private JSONObject changeFavorite(Params params, boolean add) throws ApiError {
        User user = mStore.sessionUser(params);
        String dealerId = params.requiredText("dealer_id");
        if (!mStore.dealerExists(dealerId)) {
            throw ApiError.of(404, "La concesionaria no existe");
        }
        if (add) {
            user.favoriteDealers.add(dealerId);
        } else {
            user.favoriteDealers.remove(dealerId);
        }
        return favorites(user, add ? "added" : "removed");
    }

    // # endregion

    // # region services

    private JSONArray vehicleServices(Params params) throws ApiError {
        Car car = checkedCar(params, true);
        JSONArray plan = mStore.dataArray("service_plan.json");
        for (int i = 0; i < plan.length(); i++) {
            JSONObject service = Json.objectAt(plan, i);
            String doneOn = car.doneServices.get(service.optInt("km"));
            Json.put(service, "done_on_date", doneOn == null ? "" : doneOn);
        }
        return plan;
    }

    private JSONArray componentServices(Params params) throws ApiError {
        Car car = checkedCar(params, false);
        JSONArray components = mStore.dataArray("component_services.json");
        for (int i = 0; i < components.length(); i++) {
            JSONObject component = Json.objectAt(components, i);
            Json.put(component, "done_on_date", car.doneComponents.get(component.optInt("id_task")));
        }
        return components;
    }

    private JSONObject markService(Params params, boolean done) throws ApiError {
        Car car = checkedCar(params, false);
        int km = (int) Math.round(params.requiredNumber("mileage"));
        JSONArray plan = mStore.dataArray("service_plan.json");
        for (int i = 0; i < plan.length(); i++) {
            if (Json.objectAt(plan, i).optInt("km") == km) {
                if (done) {
                    car.doneServices.put(km, dayMonthYear(new Date()));
                } else {
                    car.doneServices.remove(km);
                }
                return Json.obj("updated", true, "km", km, "done_on_date", done ? car.doneServices.get(km) : "");
            }
        }
        throw ApiError.dataDiscrepancy();
    }

    /** A component replaced "time" months ("meses") or weeks ("semanas") ago. */
    private JSONObject updateCheckpoint(Params params) throws ApiError {
        Car car = checkedCar(params, false);
        int idTask = params.requiredInteger("id");
        int time = params.requiredInteger("time");
        String type = params.requiredText("type");
        if (time < 0 || !(type.equals("meses") || type.equals("semanas"))) {
            throw ApiError.of(400, "El tiempo indicado no es válido");
        }
        JSONArray components = mStore.dataArray("component_services.json");
        for (int i = 0; i < components.length(); i++) {
            if (Json.objectAt(components, i).optInt("id_task") == idTask) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(type.equals("meses") ? Calendar.MONTH : Calendar.WEEK_OF_YEAR, -time);
                car.doneComponents.put(idTask, dayMonthYear(calendar.getTime()));
                return Json.obj("updated", true, "id_task", idTask, "done_on_date", car.doneComponents.get(idTask));
            }
        }
        throw ApiError.dataDiscrepancy();
    }

    private static JSONArray lastServiceDate(User user) {
        JSONArray answer = new JSONArray();
        if (user.lastServiceDate != null) {
            answer.put(Json.obj("user_id", user.id, "date_service", user.lastServiceDate, "km_service", user.lastServiceMileage));
        }
        return answer;
    }

    private JSONArray updateLastServiceDate(Params params) throws ApiError {
        User user = userWithId(params.requiredInteger("user_id"));
        String date = params.requiredText("date_service");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            format.parse(date);
        } catch (ParseException e) {
            throw ApiError.of(400, "La fecha del servicio no es válida");
        }
        user.lastServiceDate = date;
        user.lastServiceMileage = params.requiredInteger("km_service");
        return lastServiceDate(user);
    }

    // # endregion

    // # region chassis

    /**
     * Looks a 17-character chassis up among the financing customers and the registered cars. When
     * its owner is found the chassis is recorded on the caller's car.
     */
    private JSONObject chassis(Params params) throws ApiError {
        User user = mStore.sessionUser(params);
        String chassis = params.requiredText("chassis").toUpperCase();
        JSONObject owner = null;
        if (chassis.length() == 17) {
            JSONArray owners = mStore.dataArray("financial_owners.json");
            for (int i = 0; owner == null && i < owners.length(); i++) {
                if (chassis.equalsIgnoreCase(Json.objectAt(owners, i).optString("chassis"))) {
                    owner = Json.objectAt(owners, i);
                }
            }
            for (User registered : mStore.users.values()) {
                for (Car car : registered.cars) {
                    if (owner == null && chassis.equalsIgnoreCase(car.chassis)) {
                        owner = Json.obj("name", registered.name, "surname", registered.surname,
                                "second_surname", registered.secondSurname, "email", registered.email,
                                "birthdate", registered.birthdate);
                    }
                }
            }
        }
        if (owner == null) {
            return Json.obj("added", false);
        }
        Car car = user.actualCar();
        if (car != null) {
            car.chassis = chassis;
        }
        return Json.obj("added", true, "chassis", chassis, "name", owner.opt("name"), "surname", owner.opt("surname"),
                "second_surname", owner.opt("second_surname"), "email", owner.opt("email"),
                "birthdate", owner.opt("birthdate"));
    }

    // # endregion

    // # region helpers

    private User userWithId(int id) throws ApiError {
        User user = mStore.users.get(id);
        if (user == null) {
            throw ApiError.of(404, "El usuario no existe");
        }
        return user;
    }

    /** A model, version and year that the catalogue lacks mean the app's data is out of date. */
    private void checkCatalogue(int modelId, int versionId, int year) throws ApiError {
        if (mStore.catalogueModel(modelId, versionId, year) == null) {
            throw ApiError.dataDiscrepancy();
        }
    }

    /**
     * The session's car, which must be the model and version (and year, under "years_model") that
     * the request names; otherwise the app's vehicle data is out of step with the server.
     */
    private Car checkedCar(Params params, boolean withYear) throws ApiError {
        User user = mStore.sessionUser(params);
        Car car = user.actualCar();
        if (car == null || car.modelId != params.requiredInteger("model_id")
                || car.versionId != params.requiredInteger("version_id")
                || (withYear && car.year != params.requiredInteger("years_model"))) {
            throw ApiError.dataDiscrepancy();
        }
        return car;
    }

    /** A dd/MM/yyyy date parameter, or null when absent or empty. */
    private static String date(Params params, String key) throws ApiError {
        String value = params.text(key);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        try {
            return format.format(format.parse(value.trim()));
        } catch (ParseException e) {
            throw ApiError.of(400, "La fecha " + key + " no es válida");
        }
    }

    private static String dayMonthYear(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    // # endregion
}
