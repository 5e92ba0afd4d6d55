/*
 * Wraps the vehicle platform's HTTP API behind static methods. init builds the shared Volley
 * queue, image loader and Gson instance, restores the saved user token and the value from
 * Util.getImei, and moves the endpoint URLs onto the configured platform address. Each car query
 * first makes sure a gateway token is cached in GBOS_ACCESS_TOKEN; if not, it fetches one through
 * getAccessToken and calls itself again once the token arrives. Each query then posts a request,
 * decodes the JSON reply with Gson and reports to a caller-supplied listener; a 1503 reply clears
 * the token and repeats the query. All state is static, so init must run before any other call.
 */
package com.fenvoria.vehiclemanager.webservice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenvoria.vehiclemanager.bean.CarHistoryTrackResponse;
import com.fenvoria.vehiclemanager.bean.CarLastMsg;
import com.fenvoria.vehiclemanager.bean.CarPosition;
import com.fenvoria.vehiclemanager.bean.CarPositionResponse;
import com.fenvoria.vehiclemanager.bean.CarStatus;
import com.fenvoria.vehiclemanager.bean.GbosAccessToken;
import com.fenvoria.vehiclemanager.util.NetworkState;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.volley.BitmapLruCache;
import com.fenvoria.vehiclemanager.volley.GbosJsonObjectGetRequest;
import com.fenvoria.vehiclemanager.volley.GbosJsonObjectPostRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GbosWebService {
    /**
     * Set in init and used for SharedPreferences and network checks; every method that reads it
     * assumes init has already run.
     */
    private static Context mContext;
    private static RequestQueue mRequestQueue;
    private static Gson mGson;
    private static ImageLoader mImageLoader;
    /**
     * User token, read from tokenPreference in init and replaced by saveToken; it is separate from
     * the gateway token below.
     */
    private static String mToken;
    private static String mImei;

    /**
     * Gateway token for the car queries, held only in memory. The empty string means none is held,
     * which makes the next query fetch one first; any fetch failure or 1503 reply resets it to
     * empty.
     */
    private static String GBOS_ACCESS_TOKEN = "";

    /**
     * Initial timeout in milliseconds for each request's DefaultRetryPolicy.
     */
    public static final int DEFAULT_TIMEOUT_MS = 60000;
    /**
     * Default platform prefix. init swaps it for the saved setting in the three URLs below and
     * then overwrites this field, so before init the URLs still point at this default.
     */
    public static String BASE_URL = "http://203.0.113.10:50137";
    public static String GET_ACCESS_TOKEN_URL = BASE_URL + "/transun-foundation/foundation/api/token?appid=YOUR_APP_ID&secret=YOUR_APP_SECRET";
    public static String CAR_GETMONOTORINFO_URL = BASE_URL+"/jcc/system/monitor/getMonotorInfo";
    public static String CAR_QUERY_RECORD_URL = BASE_URL+"/jcc/system/monitor/getHistoryInfo";
    // 平台地址是一个设置：settingsPreference 中的 gbos_url，缺省为 BASE_URL
    public static final String SETTINGS_NAME = "settingsPreference";
    public static final String PREF_BASE_URL_KEY = "gbos_url";

    /**
     * A separate preferences file that holds only the user token, under PREF_KEY.
     */
    private static final String PREFS_NAME = "tokenPreference";
    private static final String PREF_KEY = "token";

    /**
     * Receives the decoded position list from queryCarPosition. onError gets the reply's code and
     * msg, or empty strings when the request fails, the reply cannot be parsed, or no token can be
     * obtained.
     */
    public interface QueryCarPositionListener {
        public void onSuccess(List<CarPosition> carPositions);

        public void onError(String code, String msg);
    }

    /**
     * Receives the decoded track list from queryCarHistoryTrack, with the same error cases as
     * QueryCarPositionListener.
     */
    public interface QueryCarHistoryTrackListener {
        public void onSuccess(List<CarPosition> tracks);

        public void onError(String code, String msg);
    }

    /**
     * Must run before any request, because the queue, loader, Gson and stored tokens are created
     * here, and the query methods use them without checks.
     */
    public static void init(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
        int memClass = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The bitmap cache gets one eighth of the app's memory class, converted to bytes; for
        // example, a memory class of 64 gives 1024 * 1024 * 64 / 8 = 8388608 bytes.
        int cacheSize = 1024 * 1024 * memClass / 8;
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
        mGson = new Gson();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing token reads as the empty string, not null.
        mToken = settings.getString(PREF_KEY, "");

        mImei = Util.getImei(mContext);
        String baseUrl = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).getString(PREF_BASE_URL_KEY, BASE_URL);
        // The three replacements must come before BASE_URL is overwritten, since each one searches
        // for the old prefix. Calling init again with an unchanged setting replaces the prefix
        // with itself and changes nothing.
        GET_ACCESS_TOKEN_URL = GET_ACCESS_TOKEN_URL.replace(BASE_URL, baseUrl);
        CAR_GETMONOTORINFO_URL = CAR_GETMONOTORINFO_URL.replace(BASE_URL, baseUrl);
        CAR_QUERY_RECORD_URL = CAR_QUERY_RECORD_URL.replace(BASE_URL, baseUrl);
        BASE_URL = baseUrl;

    }

    public static String getToken() {
        return mToken;
    }

    /**
     * Returns the user token URL-encoded as UTF-8 for use in a query string; if that charset is
     * rejected, it returns the raw token instead.
     */
    public static String getEncodedToken() {
        String encodedToken = "";
        try {
            encodedToken = URLEncoder.encode(mToken, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedToken = mToken;
        }
        return encodedToken;
    }

    public static String getImei() {
        return mImei;
    }

    /**
     * Throws rather than returning null, so a caller that runs before init fails with a clear
     * message.
     */
    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }

    /**
     * Updates the in-memory token first and then saves it; commit writes synchronously before
     * returning, unlike apply.
     */
    private static void saveToken(String token) {
        mToken = token;
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_KEY, mToken);
        editor.commit();
    }

    private static boolean isNetworkConnected() {
        return NetworkState.isNetworkConnected(mContext);
    }


    //获取token，取到后执行next，取不到时执行failed
    private static void getAccessToken(final Runnable next, final Runnable failed) {

        // Empty map: the token endpoint takes everything in its URL, so no form parameters go out.
        Map<String, String> map = new HashMap<String, String>();
        GbosJsonObjectGetRequest req = new GbosJsonObjectGetRequest(GET_ACCESS_TOKEN_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Success needs code 1 and a non-null access token. Any other code, a reply
                    // without a numeric code, or a body that Gson cannot map leaves the token
                    // empty.
                    if (code == 1) {

                        GbosAccessToken res = mGson.fromJson(response.toString(), GbosAccessToken.class);
                        if (res.getAccessToken() != null) {
                            GBOS_ACCESS_TOKEN = res.getAccessToken();
                        } else {
                            GBOS_ACCESS_TOKEN = "";
                        }
                    } else {
                        GBOS_ACCESS_TOKEN = "";
                    }
                } catch (JSONException e) {
                    GBOS_ACCESS_TOKEN = "";
                } catch (JsonSyntaxException e2) {
                    GBOS_ACCESS_TOKEN = "";
                }
                (GBOS_ACCESS_TOKEN.isEmpty() ? failed : next).run();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GBOS_ACCESS_TOKEN = "";
                failed.run();
            }
        }, map);
        // The policy sets a 60000 ms timeout, one retry and a multiplier of 1.0. On a retry Volley
        // adds timeout × multiplier, so the second attempt may wait 120000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 1, 1.0f);
        req.setRetryPolicy(retryPolicy);
        mRequestQueue.add(req);
    }

    /**
     * 获取车辆历史轨迹信息
     *
     * @param listener 车辆信息返回监听器
     */
    public static void queryCarHistoryTrack(final String car_id,String startTime,String endTime,
                                            final QueryCarHistoryTrackListener listener) {
        Map<String, String> map = new HashMap<String, String>();

        // With no gateway token, the query waits: getAccessToken fetches one, and on success this
        // method runs again with the original arguments and now passes this check. On failure, the
        // listener gets an empty code and message.
        if (GBOS_ACCESS_TOKEN == "") {
            final String start = startTime, end = endTime;
            getAccessToken(new Runnable() {
                public void run() {
                    queryCarHistoryTrack(car_id, start, end, listener);
                }
            }, new Runnable() {
                public void run() {
                    listener.onError("", "");
                }
            });
            return;
        }
       // Converts both times from yyyy-MM-dd HH:mm:ss to yyyyMMddHHmmss. If either fails to parse,
       // the exception is dropped and both strings are sent as passed. On the 1503 repeat, the
       // times are already in compact form, so they fail the first pattern and go out unchanged
       // rather than being converted twice.
       try {
           SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
           Date datestart = sdf.parse(startTime);
           Date dateend = sdf.parse(endTime);
           SimpleDateFormat sdf2=new SimpleDateFormat("yyyyMMddHHmmss");
           startTime=sdf2.format(datestart);
           endTime=sdf2.format(dateend);

       }catch (Exception e){

       }
        // The anonymous listener needs final copies, and it also reuses them when it repeats the
        // query.
        final String fromTime=startTime;
        final String toTime=endTime;
        // car_id and the times are added to the URL exactly as given, so the form-parameter map
        // stays empty.
        GbosJsonObjectPostRequest req = new GbosJsonObjectPostRequest(GbosWebService.CAR_QUERY_RECORD_URL + "?car_ids="+car_id+"&fromTime="+fromTime+
                "&totime="+toTime+"&token="+GBOS_ACCESS_TOKEN, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    int code = response.getInt("code");
                    // Code 1 decodes the whole reply with Gson; a null data list is reported as an
                    // error with an empty code and an empty-data message.
                    if (code == 1) {
                        CarHistoryTrackResponse res = mGson.fromJson(response.toString(), CarHistoryTrackResponse.class);
                        if (res.getData() != null) {
                            listener.onSuccess(res.getData());
                        } else {
                            listener.onError("", "数据为空");
                        }
                    } else if (code == 1503) {
//                        token失效重新获取
                        GBOS_ACCESS_TOKEN = "";
                        // Because the token was just cleared, this call fetches a new token before
                        // posting again.
                        queryCarHistoryTrack(car_id,fromTime,toTime,listener);
                    } else {
                        // For any other code, the reply's code and msg are passed on; a reply
                        // without msg throws JSONException and ends in the empty-string error
                        // below.
                        listener.onError(String.valueOf(response.getInt("code")), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    listener.onError("", "");
                } catch (JsonSyntaxException e2) {
                    listener.onError("", "");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts after the retry, HTTP error statuses and ParseError
                // from the request class all arrive here as an empty code and message.
                listener.onError("", "");
            }
        }, map);
        RetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 1, 1.0f);
        req.setRetryPolicy(retryPolicy);
        mRequestQueue.add(req);
    }

    /**
     * 获取车辆标准实时位置信息
     */
    public static void queryCarPosition(final String car_id, final QueryCarPositionListener listener) {
        Map<String, String> map = new HashMap<String, String>();
        // Same waiting step as queryCarHistoryTrack: fetch a token, then call this method again
        // with the same car_id and listener.
        if (GBOS_ACCESS_TOKEN == "") {
            getAccessToken(new Runnable() {
                public void run() {
                    queryCarPosition(car_id, listener);
                }
            }, new Runnable() {
                public void run() {
                    listener.onError("", "");
                }
            });
            return;
        }
       // car_id goes into the query string exactly as given, together with the current gateway
       // token.
       GbosJsonObjectPostRequest req = new GbosJsonObjectPostRequest(GbosWebService.CAR_GETMONOTORINFO_URL + "?car_ids="+car_id+"&token="+GBOS_ACCESS_TOKEN, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 1) {
                        CarPositionResponse res = mGson.fromJson(response.toString(), CarPositionResponse.class);
                        if (res.getData() != null) {
                            listener.onSuccess(res.getData());
                        } else {
                            // Unlike the history query, an empty data list reports code "1" here,
                            // not an empty code, so a valid but empty reply can be told apart from
                            // a transport failure.
                            listener.onError("1", "数据为空");
                        }
                    } else if (code == 1503) {
                        //出错重新获取token
                        GBOS_ACCESS_TOKEN = "";
                        // With the token now empty, the repeated call takes the fetch branch above
                        // before posting again.
                        queryCarPosition(car_id,listener);
                    } else {
                        listener.onError(String.valueOf(response.getInt("code")), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    listener.onError("", "");
                } catch (JsonSyntaxException e2) {
                    listener.onError("", "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError("", "");
            }
        }, map);
        RetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 1, 1.0f);
        req.setRetryPolicy(retryPolicy);
        mRequestQueue.add(req);
    }


    /**
     * Separate from the package-level LoginListener; its onError overloads take a code and
     * message, no arguments, a VolleyError, or a JSONException.
     */
    public interface LoginListener {
        public void onSuccess();

        public void onError(String code, String msg);

        public void onError();

        public void onError(VolleyError error);

        public void onError(JSONException e);
    }

    public interface UnfollowCarListener {
        public void onSuccess();

        public void onError(String code, String msg);

    }

    public interface FollowCarListener {
        public void onSuccess();

        public void onError(String code, String msg);
    }

    public interface CarTakePhotoListener {
        public void onSuccess();

        public void onError(String code, String msg);
    }

    public interface CarSendMsgListener {
        public void onSuccess();

        public void onError(String code, String msg);
    }

    public interface QueryCarPositionByStatusListener {
        public void onSuccess(List<CarPosition> carPositions);

        public void onError(String code, String msg);
    }

    public interface SearchCarPositionListener {
        public void onSuccess(List<CarPosition> carPositions);

        public void onError(String code, String msg);
    }

    public interface SendUserDeviceInfoListener {
        public void onSuccess();

        public void onError(String code, String msg);
    }

    public interface LogoutListener {
        public void onSuccess();

        public void onError(String code, String msg);
    }

    public interface QueryCarStatusListener {
        public void onSuccess(CarStatus carStatus);

        public void onError(String code, String msg);
    }

    public interface QueryCarLastMsgListener {
        public void onSuccess(CarLastMsg lastMsg);

        public void onError(String code, String msg);
    }
}
