/*
 * Downloads weather JSON over HTTP on a background thread, then on the main thread condenses it
 * into a small JSON object with an icon code, condition, place, current temperature and the daily
 * low and high. doInBackground fetches the text at the URL passed as the first parameter.
 * onPostExecute reads the "weather" array, the "main" temperatures and the "name" and "sys"
 * fields, stores each piece in the fields below, and hands the summary to the listener. The
 * listener has to be set before execute for onPreExecute to reach it.
 */
package com.zenvinix.devs;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherTask extends AsyncTask<String, String, String> {
    /**
     * Holds the last summary JSON built by onPostExecute; it stays null until a response with a
     * "weather" entry has been parsed.
     */
    String data = null;
    String weather = null;
    String image_code = null;
    String location = null;
    String temp = null;
    String min_temp = null;
    String max_temp = null;
    private WeatherTaskListener wListener;
    public final void setListener(WeatherTaskListener listener) {
        Log.d("Tomo", "set listener called weather task");
        this.wListener = listener;
    }

    @Override
    protected final String doInBackground(String... params) {
        Log.d("Tomo", "doinBackground weather task");

        // Only the first parameter is used. A failed download returns null, which goes on
        // unchanged to onPostExecute.
        return this.getWeatherDataFromAPI(params[0]);
    }

    @Override
    protected final void onPreExecute() {
        if (this.wListener != null) {
            this.wListener.onPreExecuteConcluded();
        }
    }

    @Override
    protected final void onPostExecute(String result) {
        // Null results and responses of five characters or fewer skip parsing and reach the
        // listener as they are.
        if (result != null && result.length() > 5) {
            try {
                Log.d("Tomo", result);
                this.image_code = this.getWeatherInfo(result, "icon");
                this.weather = this.getWeatherInfo(result, "main");

                // If no "main" value comes out of the weather array, the method returns here and
                // the listener is never called for this run.
                if (weather == null) {
                    return;
                }
                JSONObject obj = new JSONObject();
                JSONObject dayInfo = new JSONObject(result);

                this.location = this.getLocation(dayInfo);
                this.temp = this.getTemprature("temp", dayInfo);
                this.min_temp = this.getTemprature("temp_min", dayInfo);
                this.max_temp = this.getTemprature("temp_max", dayInfo);
                this.min_temp = min_temp + "";
                this.max_temp = max_temp + "";

                obj.put("imageCode", image_code);
                obj.put("weather", weather);
                obj.put("location", location);
                obj.put("current_temp", temp);
                obj.put("min_temp", min_temp);
                obj.put("max_temp", max_temp);
                this.data = obj.toString();
                // The listener gets the rebuilt summary in place of the raw response. If any
                // earlier step throws, the raw response is delivered instead.
                result = data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        WeatherTaskListener wListener = this.wListener;
        if (wListener != null) {
            wListener.onPostExecuteConcluded(result);
        }
    }

    public String getWeatherDataFromAPI(String url) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        String data = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // The five-second limit covers connecting only; no read timeout is set.
            connection.setConnectTimeout(5000);
            connection.setDoInput(true);
            connection.connect();
            StringBuffer responseData = new StringBuffer();
            inputStream = connection.getInputStream();
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
            // Lines are rejoined with CRLF, so non-empty returned text always ends with a line
            // break.
            do {
                String inputLine = bufferReader.readLine();
                if (inputLine == null) {
                    break;
                }
                responseData.append(inputLine + "\r\n");
            } while (true);
            inputStream.close();
            connection.disconnect();
            data = responseData.toString();
        } catch (Exception e) {
            // On any failure data stays null, and null is what the method returns.
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public String getWeatherInfo(String json, String key) {
        String resultObj = null;
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                // isNull is true for a missing key as well as an explicit null, so both cases
                // return null.
                if (obj.isNull("weather") == false)
                {
                    JSONArray dataArray = (JSONArray) obj.get("weather");
                    // Each entry overwrites the value read from the one before, so with several
                    // weather entries the key's value from the last entry wins.
                    for (int i = 0; i < dataArray.length(); i++)
                    {
                        JSONObject weatherInfo = (JSONObject) dataArray.get(i);
                        String result = (String) weatherInfo.get(key);

                        resultObj = result;
                    }
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultObj;
    }

    public String getTemprature(String item, JSONObject dayinfo) {
        String temp_str = null;
        try {
            JSONObject temp_info = (JSONObject) dayinfo.get("main");
            double temp_in_kelvin = temp_info.getDouble(item);
            // Converts Kelvin to whole Celsius. For example, 293.65 becomes 20.5, which Math.round
            // turns into 21.
            double round_kelvin = Math.round((temp_in_kelvin - 273.15));
            // The current temperature gets the Celsius sign ("21 ℃"), while the low and high get
            // only a degree sign ("21°").
            if ("temp".equals(item))
            {
                temp_str = String.format("%.0f", round_kelvin) + " \u2103";
            }
            else
            {
                temp_str = String.format("%.0f", round_kelvin) + "\u00B0";
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return temp_str;
    }

    public String getLocation(JSONObject dayinfo) {
        String locStr = null;
        try {
            JSONObject sys_info = (JSONObject) dayinfo.get("sys");
            // The place comes from the top-level "name" and the country from "sys.country";
            // "Paris" and "FR" give "Paris, FR". Any missing key yields null.
            String place = dayinfo.getString("name");
            String country = sys_info.getString("country");
            locStr = place + ", " + country;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locStr;
    }

    /**
     * Both callbacks run on the main thread. The first runs before the download; the second gets
     * the summary JSON, the raw response, or null.
     */
    public interface WeatherTaskListener {

        void onPreExecuteConcluded();

        void onPostExecuteConcluded(String result);
    }
}
