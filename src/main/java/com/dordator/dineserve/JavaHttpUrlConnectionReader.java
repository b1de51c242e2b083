/*
 * Fetches a JSON array with one HTTP GET. doHttpUrlConnectionAction returns the response body as
 * text, and the public method parses it. A failure in the URL, the connection, the read or the
 * parse gives an empty array, so callers never receive null.
 */
package com.dordator.dineserve;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class JavaHttpUrlConnectionReader {

    /**
     * Though it shares the class name, this is an ordinary method with a return type, not a
     * constructor, so it is called on an instance.
     */
    public JSONArray JavaHttpUrlConnectionReader() {
        JSONArray jsonArr = null;
        try {
            // The system property dineserve.messages.url points the reader at another server.
            String myUrl = System.getProperty("dineserve.messages.url", "https://api.restaurant.example/messages");
            // make Call to the url
            String results = doHttpUrlConnectionAction(myUrl);

            // return an empty array if the response is not valid JSON
            try {
                jsonArr = new JSONArray(results);
            } catch (JSONException e) {
                jsonArr = new JSONArray();
            }
        } catch (Exception e) {
            // Catches the exceptions that doHttpUrlConnectionAction rethrows after printing their
            // stack traces.
            jsonArr = new JSONArray();
        }
        return jsonArr;
    }

    private String doHttpUrlConnectionAction(String desiredUrl)
            throws Exception
    {
        URL url = null;
        BufferedReader reader = null;
        StringBuilder stringBuilder;

        try
        {
            // create the HttpURLConnection
            try {
                url = new URL(desiredUrl);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }

            HttpURLConnection connection = null;

            try {
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");

                // Reads wait at most 15000 ms (15 s) for data; connecting keeps the default
                // timeout.
                connection.setReadTimeout(15000);
                // getInputStream throws IOException for error status codes, so such responses also
                // end as an empty array.
                connection.connect();

                // read the output from the server
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }

            try {
                stringBuilder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    // readLine strips line endings, so a newline is added back after each line;
                    // the extra whitespace does not affect JSON parsing.
                    stringBuilder.append(line + "\n");
                }

                return stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        finally
        {
            // Closes the reader on every path once it was opened; a failed close is printed rather
            // than rethrown, so it cannot replace the result.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
