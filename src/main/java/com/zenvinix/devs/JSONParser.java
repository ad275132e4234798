/*
 * Sends an HTTP POST or GET built from a URL and a parameter map, reads the whole response body,
 * and parses it as a JSON object. POST sends the parameters as a URL-encoded form body, and GET
 * appends them to the URL as they are. The stream, the raw text and the parsed object sit in
 * static fields that each call resets first. Any failure along the way is logged and results in a
 * null return rather than an exception.
 */
package com.zenvinix.devs;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser
{
    /**
     * These fields are static, so concurrent calls share them. Each call clears them first, so a
     * failed call returns null, not the previous call's object.
     */
    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";


    /**
     * Returns the parsed object, or null when the method is unknown, params is null, the
     * connection or HTTP status fails, or the body is not a JSON object.
     */
    public JSONObject makeHttpRequest(String url, String method, Map<String,String> params)
    {
        is = null;
        json = "";
        jObj = null;


        // The method match is exact and case-sensitive, so "post" or "PUT" skips both branches and
        // leads to a null result.
        if("POST".equals(method))
        {
            try
            {

                URL obj = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(10000);

                // The output and the form content type are enabled only when there are parameters;
                // an empty map sends a POST with no body.
                if(params.size() > 0 )
                {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                connection.connect();
                if(params.size() > 0 ) {
                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

                    boolean first = true;
                    StringBuilder result = new StringBuilder();


                    // Each key and value is URL-encoded as UTF-8, and pairs are joined with "&".
                    // For example, {a:"x y", b:"1"} becomes "a=x+y&b=1" (or the pairs swapped,
                    // since order follows the map's iteration). A null value is not skipped as in
                    // GET; encoding it throws, and the generic catch leaves is null.
                    Iterator it = params.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        if (first)
                            first = false;
                        else
                            result.append("&");
                        result.append(URLEncoder.encode(key, "UTF-8"));
                        result.append("=");
                        result.append(URLEncoder.encode(params.get(key), "UTF-8"));
                    }

                    // writeBytes writes the low byte of each char, which keeps the data intact
                    // here because URL-encoded text is pure ASCII.
                    outputStream.writeBytes(result.toString());

                }

                is = connection.getInputStream();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        else if("GET".equals(method))
        {
            try
            {
                if(params.size() > 0)
                    url+="?";


                for(String param: params.keySet())
                {
                    if(params.get(param) == null)
                    {
                        continue;
                    }
                    url+=param+"="+params.get(param);
                    url+="&";
                }

                // If every value is null, the URL ends with "?" rather than "&", and that "?"
                // stays.
                if(url.charAt(url.length()-1) == '&')
                    url = url.substring(0, url.length()-1);

                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                con.setReadTimeout(15000);
                con.setConnectTimeout(10000);
                con.connect();

                is = con.getInputStream();

            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // If neither method matched or the request failed, "is" is null, and reading it is caught
        // and logged.
        try
        {
            // The body is decoded as ISO-8859-1, and each line is rejoined with "\n", so any
            // original "\r\n" endings become "\n".
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            String line = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null)
            {
                stringBuilder.append(line + "\n");
            }

            is.close();
            json = stringBuilder.toString();
        }
        catch (Exception e)
        {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }


        try
        {
            // A body that is not a JSON object, such as a top-level array, fails here and leaves
            // jObj null, so callers must check the result.
            jObj = new JSONObject(json);
        }
        catch (JSONException e)
        {
            Log.e("JSONParser", "Error parsing data " + e.toString());
        }

        return jObj;
    }




}
