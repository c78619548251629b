package com.redmadrobot.geometria.api.impl;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.social.NotAuthorizedException;
import org.springframework.social.RejectedAuthorizationException;
import org.springframework.web.client.DefaultResponseErrorHandler;

/**
 * Turns error bodies into typed exceptions. It also treats a successful status whose body holds an
 * "error" object as an error.
 */
public class GeometriaErrorHandler extends DefaultResponseErrorHandler {
    private static final String tag = "GeometriaErrorHandler";

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        String content = null;

        // The body is read before the status is checked. 400, 401 and 403 throw their own
        // exceptions; any other error, or one they don't recognise, throws the default one below.
        content = readFully(response.getBody());
        Log.d(tag, "content " + content);
        Log.d(tag, "response.getStatusCode()" + response.getStatusCode());
        try {
            JSONObject jsonObject = new JSONObject(content);
            switch (response.getStatusCode()) {
                case BAD_REQUEST:
                    handleBadRequest(jsonObject);
                    break;
                case UNAUTHORIZED:
                    handleUnauthorized(jsonObject);
                    break;
                case FORBIDDEN:
                    handleForbidden(jsonObject);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A body that isn't JSON, or lacks an expected key, is logged and gets the default
            // exception.
            Log.d(tag, "JSONException ", e);
        }
        super.handleError(response);
    }

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        boolean isError = false;
        if (super.hasError(response)) {
            isError = true;
        } else {
            // A successful status may still carry an "error" object in the body
            String content = readFully(response.getBody());
            Log.d(tag, "content " + content);
            try {
                JSONObject jsonObject = new JSONObject(content);
                // A missing or non-object "error" throws JSONException, which the catch below
                // treats as success.
                JSONObject error = jsonObject.getJSONObject("error");
                if (error != null) {
                    isError = true;
                }
            } catch (JSONException e) {
                isError = false;

            }
        }
        return isError;
    }

    private void handleUnauthorized(JSONObject jsonObject) throws JSONException {
        // Only "invalid_client" and "invalid_request" throw here. Any other error, such as an
        // object with a code, falls through to handleError's default exception.
        String errorStr = jsonObject.opt("error") instanceof String ? jsonObject.getString("error") : null;
        if (errorStr != null) {
            if (errorStr.equals("invalid_client")) {
                Log.d(tag, "Invalid user");
                throw new NotAuthorizedException("Invalid username or password");
            } else if (errorStr.equals("invalid_request")) {
                Log.d(tag, "Invalid request");
                throw new RejectedAuthorizationException("empty user ot password");
            }
        } else {
            int code = jsonObject.getJSONObject("error").getInt("code");
            Log.d(tag, "Unautorized error, code=" + code);
        }
    }

    private void handleForbidden(JSONObject jsonObject) throws JSONException {
        JSONObject error = jsonObject.getJSONObject("error");
        // A missing "message" or "code" throws JSONException, which handleError logs before its
        // default exception.
        ForbiddenException forbiddenException = new ForbiddenException(error.getString("message"));
        Log.d(tag, "forbidden error, " + jsonObject.toString());
        forbiddenException.setCode(error.getInt("code"));
        throw forbiddenException;
    }

    /**
     * Maps each field error type to a user-facing message, and unknown types add nothing. If no
     * type is recognized, handleError throws its default exception.
     */
    private void handleBadRequest(JSONObject jsonObject) throws JSONException {
        String errorString = "";
        String errorField;
        JSONArray fields = jsonObject.getJSONObject("error").getJSONObject("data")
                .getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            errorField = "";
            JSONObject field = fields.getJSONObject(i);
            Log.d(tag, field.toString());
            String type = field.getString("type");
            // emailAddressInvalidFormat
            // emailAddressInvalidHostname
            // userNotPresent
            // passwordsNotMatch
            // exists -- для логина или емэйла
            if (type.equals("emailAddressInvalidFormat")
                    || type.equals("emailAddressInvalidHostname")) {
                errorField = ("Неправильный формат email");
            } else if (type.equals("userNotPresent")) {
                errorField = "Такого пользователя не существует";
            } else if (type.equals("passwordsNotMatch")) {
                errorField = "Пароли не совпадают";
            } else if (type.equals("exists")) {
                String f = field.getString("field");
                if (f.equals("login")) {
                    errorField = "Указанный логин уже существует";
                } else if (f.equals("email")) {
                    errorField = "Указанный email уже существует";
                }
            }
            // A newline goes only between two non-empty messages, so "A", "", "B" becomes "A\nB".
            if (errorString.length() != 0 && errorField.length() != 0) {
                errorString += "\n";
            }
            errorString += errorField;
        }
        Log.d(tag, errorString);
        if (!errorString.equals("")) {
            throw new RegisterException(errorString);
        }
    }

    private String readFully(InputStream in) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuilder builder = new StringBuilder();
        while (br.ready()) {
            // Lines are joined without separators. JSON still parses the same, but multi-line text
            // values lose their breaks.
            builder.append(br.readLine());
        }
        return builder.toString();
    }

}
