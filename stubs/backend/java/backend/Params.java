/*
 * Part of the stand-in for the app's backend (see BackendServer): request parameters.
 */
package backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The parameters of one request: the query string plus a JSON object body or form fields. A
 * missing value, JSON null and the text "null" all count as absent; numbers may come as text.
 */
class Params {

    private final Map<String, Object> mValues = new HashMap<String, Object>();

    Params(String query, String contentType, String body) {
        addForm(query);
        if (body != null && body.trim().startsWith("{")) {
            JSONObject object = Json.object(body.trim());
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mValues.put(key, object.opt(key));
            }
        } else if (body != null && (contentType == null || contentType.contains("form"))) {
            addForm(body);
        }
    }

    private void addForm(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            try {
                mValues.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    boolean has(String key) {
        Object value = mValues.get(key);
        return value != null && value != JSONObject.NULL && !"null".equals(String.valueOf(value));
    }

    /** The value as text, or null when absent. */
    String text(String key) {
        return has(key) ? String.valueOf(mValues.get(key)) : null;
    }

    /** The value as text, or the given one when absent. */
    String text(String key, String absent) {
        return has(key) ? String.valueOf(mValues.get(key)) : absent;
    }

    String requiredText(String key) throws ApiError {
        String value = text(key);
        if (value == null || value.trim().isEmpty()) {
            throw ApiError.missing(key);
        }
        return value.trim();
    }

    /** A whole number from a number or its text ("15000" and "15000.0" alike), or null. */
    Integer integer(String key) throws ApiError {
        Double value = number(key);
        return value == null ? null : value.intValue();
    }

    int requiredInteger(String key) throws ApiError {
        Integer value = integer(key);
        if (value == null) {
            throw ApiError.missing(key);
        }
        return value;
    }

    Double number(String key) throws ApiError {
        String value = text(key);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw ApiError.of(400, "El dato " + key + " no es un número");
        }
    }

    double requiredNumber(String key) throws ApiError {
        Double value = number(key);
        if (value == null) {
            throw ApiError.missing(key);
        }
        return value;
    }

    /** true for a JSON true, "true" (any case) or a non-zero number; absent is false. */
    boolean flag(String key) {
        String value = text(key);
        if (value == null) {
            return false;
        }
        value = value.trim();
        return value.equalsIgnoreCase("true") || (value.matches("-?[0-9.]+") && Double.parseDouble(value) != 0);
    }
}
