/*
 * Builds a form-encoded query from the pairs, opens an HttpURLConnection, reads the whole reply
 * body into memory and parses it as one JSON object. The call blocks, and HomeV2 makes it from a
 * background thread.
 */
package com.example.assignments;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one request to the server and parses its reply. GET puts the pairs in the query string,
 * POST sends them as a form body. When the request or the parsing fails it returns an empty
 * object, so the callers' getInt(TAG_SUCCESS) throws the JSONException they catch.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair pair : params) {
                // The separator goes before every pair but the first, so two pairs give a=1&b=2
                // and no pairs give an empty string.
                if (query.length() > 0) {
                    query.append('&');
                }
                // Names and values are encoded in UTF-8 form style, so a space becomes + and &
                // becomes %26, keeping the pairs apart.
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection;
            // Any method other than exactly "POST", lower-case "post" included, takes the GET
            // branch.
            if (method.equals("POST")) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                // setDoOutput has to be set before getOutputStream, which connects.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            } else {
                // With no pairs the URL still ends in a bare ?.
                connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
            }
            // For an error status such as 404, getInputStream throws an IOException, which is
            // caught below and ends in the empty object.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The reply must be one JSON object; an array or any other text throws JSONException.
            return new JSONObject(reply.toString("UTF-8"));
        } catch (IOException e) {
            Log.e("JSON Parser", "Error requesting " + url, e);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data", e);
        }
        return new JSONObject();
    }
}
