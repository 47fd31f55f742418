/*
 * Part of the stand-in for the app's backend (see BackendServer): a refused request.
 */
package backend;

import org.json.JSONObject;

/**
 * A failed request: the HTTP status and the JSON object body the app reads on failure.
 */
class ApiError extends Exception {

    /** The "message" the app treats as vehicle data that no longer matches the server. */
    static final String DATA_DISCREPANCY = "data discrepancy error";

    final int status;
    final JSONObject body;

    ApiError(int status, JSONObject body) {
        super(body.optString("message", "error " + status));
        this.status = status;
        this.body = body;
    }

    static ApiError of(int status, String message) {
        return new ApiError(status, Json.obj("message", message));
    }

    static ApiError dataDiscrepancy() {
        return of(409, DATA_DISCREPANCY);
    }

    static ApiError missing(String key) {
        return of(400, "Falta el dato " + key);
    }

    static ApiError invalidSession() {
        return of(401, "La sesión no es válida, inicia sesión de nuevo");
    }
}
