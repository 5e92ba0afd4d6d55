/*
 * A static client for the vehicle back end. init must run first: it builds the Volley queue and
 * Gson, reads the base URL from a settings preference, and loads the saved token, credentials,
 * user type, function codes and logo into static fields. Each request goes through post, which
 * adds the token to the URL and parses the JSON reply into a response class. post then routes the
 * reply by code to a Callback: success to the request's handler, the expiry code to
 * onTokenExpired, and any other code or failure to onError. login and the Save* setters keep the
 * fields and the preferences in step.
 */
package com.fenvoria.vehiclemanager.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenvoria.vehiclemanager.bean.BaseResponse;
import com.fenvoria.vehiclemanager.bean.ContactInfo;
import com.fenvoria.vehiclemanager.bean.GetApproveDetailResponse;
import com.fenvoria.vehiclemanager.bean.GetBaseDicResponse;
import com.fenvoria.vehiclemanager.bean.GetContactListResponse;
import com.fenvoria.vehiclemanager.bean.GetFeeDetailResponse;
import com.fenvoria.vehiclemanager.bean.GetFeeListResponse;
import com.fenvoria.vehiclemanager.bean.GetOilDetailResponse;
import com.fenvoria.vehiclemanager.bean.GetOilListResponse;
import com.fenvoria.vehiclemanager.bean.GetRentDetailResponse;
import com.fenvoria.vehiclemanager.bean.GetTaskDetailResponse;
import com.fenvoria.vehiclemanager.bean.GetTaskListResponse;
import com.fenvoria.vehiclemanager.bean.GetVehicleListResponse;
import com.fenvoria.vehiclemanager.bean.GetViolationListResponse;
import com.fenvoria.vehiclemanager.bean.MessageInfo;
import com.fenvoria.vehiclemanager.bean.OrgInfo;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.volley.GbosJsonObjectPostRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆管理后台接口：每个请求以表单 POST 到 BASE_URL 下的路径，带 access_token，
 * 返回 JSON {code, msg, ...}；code 为 CODE_SUCCESS 时成功，CODE_TOKEN_EXPIRED 时 token 过期。
 */
public class VehicleManagerWebService {
    /**
     * Kept so that save can reopen the preferences. Set by init and needed before any setter is
     * called.
     */
    private static Context mContext;
    /**
     * One queue carries every request, both JSON and image requests.
     */
    private static RequestQueue mRequestQueue;
    private static Gson mGson;
    private static String mToken;
    private static String mLoginName;
    private static String mPassword;
    private static String mUserType;
    /**
     * The function codes from the last login, joined with commas; hasFunction splits this string
     * on each call.
     */
    private static String mFunctions;
    /**
     * Read once in init and sent as the imei field on every login.
     */
    private static String mImei;
    private static String mLogoAttachmentId;
    private static String mLogoTitle;

    /**
     * Used as the socket timeout together with zero retries, so each request gets one try of up to
     * 60 seconds.
     */
    public static final int DEFAULT_TIMEOUT_MS = 60000;
    /**
     * Compared as strings with the code field of each reply; a code that matches neither constant
     * is treated as an error.
     */
    public static final String CODE_SUCCESS = "200";
    public static final String CODE_TOKEN_EXPIRED = "401";
    // 后台地址是一个设置：settingsPreference 中的 base_url，缺省为 DEFAULT_BASE_URL
    public static final String DEFAULT_BASE_URL = "http://fsy.example:82/api/v1.0";
    public static final String PREF_BASE_URL_KEY = "base_url";
    /**
     * Replaced by init with the value from the settings file. The value is read only there, so a
     * changed setting takes effect at the next init.
     */
    private static String BASE_URL = DEFAULT_BASE_URL;

    /**
     * The file for session data, which is separate from the settings file that holds the base URL.
     */
    private static final String PREFS_NAME = "vehicleManagerPreference";
    private static final String PREF_TOKEN_KEY = "token";
    private static final String PREF_LOGIN_NAME_KEY = "login_name";
    private static final String PREF_PASSWORD_KEY = "password";
    private static final String PREF_USER_TYPE_KEY = "user_type";
    private static final String PREF_FUNCTIONS_KEY = "functions";
    private static final String PREF_LOGO_ID_KEY = "logo_attachment_id";
    private static final String PREF_LOGO_TITLE_KEY = "logo_title";

    /**
     * 一次请求的结果：json 为整个应答，res 为按应答类解析后的对象。错误和 token 过期交给 failure；
     * 没有 failure 的（登录等）自己处理错误，token 过期也当作错误。
     */
    private static abstract class Callback<T extends BaseResponse> {
        /**
         * Null for the login-style callbacks, which override onError and do not depend on this
         * field.
         */
        private final FailureListener failure;

        Callback() {
            this(null);
        }

        Callback(FailureListener failure) {
            this.failure = failure;
        }

        abstract void onSuccess(T res, JSONObject json) throws JSONException;

        /**
         * By default errors go to the failure listener. Every callback built without one in this
         * class overrides this method.
         */
        void onError(String code, String msg) {
            failure.onError(code, msg);
        }

        /**
         * Expiry goes to the listener's own handler when there is one. Otherwise it becomes an
         * ordinary error carrying CODE_TOKEN_EXPIRED, so login-style callers still hear about it.
         */
        void onTokenExpired() {
            if (failure != null) {
                failure.onTokenExpired();
            } else {
                onError(CODE_TOKEN_EXPIRED, "token已过期");
            }
        }
    }

    /**
     * Must run before any request or getter: until then the queue, Gson and cached strings are
     * null.
     */
    public static void init(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
        mGson = new Gson();
        // The base URL comes from a separate settings file and falls back to DEFAULT_BASE_URL when
        // the key is absent.
        BASE_URL = context.getSharedPreferences(GbosWebService.SETTINGS_NAME, Context.MODE_PRIVATE).getString(PREF_BASE_URL_KEY, DEFAULT_BASE_URL);
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mToken = settings.getString(PREF_TOKEN_KEY, "");
        mLoginName = settings.getString(PREF_LOGIN_NAME_KEY, "");
        mPassword = settings.getString(PREF_PASSWORD_KEY, "");
        mUserType = settings.getString(PREF_USER_TYPE_KEY, "");
        mFunctions = settings.getString(PREF_FUNCTIONS_KEY, "");
        // "0" stands for the case where no logo id has ever been saved.
        mLogoAttachmentId = settings.getString(PREF_LOGO_ID_KEY, "0");
        mLogoTitle = settings.getString(PREF_LOGO_TITLE_KEY, "");
        // Reads the IMEI through the telephony service once; the value is reused for every login.
        mImei = Util.getImei(context);
    }

    /**
     * commit writes synchronously and blocks the calling thread until the file is written. Every
     * saving method goes through here.
     */
    private static void save(String key, String value) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getToken() {
        return mToken;
    }

    /**
     * Updates the in-memory copy used by the next request and persists it. After saveToken(""), as
     * reLogin does on failure, requests carry an empty access_token.
     */
    public static void saveToken(String token) {
        mToken = token;
        save(PREF_TOKEN_KEY, token);
    }

    public static String getLoginName() {
        return mLoginName;
    }

    public static void saveLoginName(String loginName) {
        mLoginName = loginName;
        save(PREF_LOGIN_NAME_KEY, loginName);
    }

    /**
     * 保存的是密码的 MD5。
     */
    public static String getPassword() {
        return mPassword;
    }

    public static void savePassword(String password) {
        mPassword = password;
        save(PREF_PASSWORD_KEY, password);
    }

    public static String getUser_type() {
        return mUserType;
    }

    /**
     * Matches one code exactly against the comma-joined list. With "A,B" stored, "A" gives true
     * and "A,B" gives false. An empty stored list splits into a single empty string, so only ""
     * would match.
     */
    public static boolean hasFunction(String functionCode) {
        return Arrays.asList(mFunctions.split(",")).contains(functionCode);
    }

    public static String getImei() {
        return mImei;
    }

    public static String getLogoAttachmentId() {
        return mLogoAttachmentId;
    }

    /**
     * Updates the cached id that getLogoAttachmentId returns and persists it under its own key.
     */
    public static void SaveLogoAttachmentId(String id) {
        mLogoAttachmentId = id;
        save(PREF_LOGO_ID_KEY, id);
    }

    public static String getLogoTitle() {
        return mLogoTitle;
    }

    public static void SaveLogoTitle(String title) {
        mLogoTitle = title;
        save(PREF_LOGO_TITLE_KEY, title);
    }

    /**
     * The token is URL-encoded so characters such as & or = cannot break the query; if encoding
     * throws, the raw token is used. The separator depends on the url: "/a" becomes
     * "/a?access_token=t" and "/a?x=1" becomes "/a?x=1&access_token=t".
     */
    public static String getRequestUrlWithAccessToken(String url) {
        String encodedToken;
        try {
            encodedToken = URLEncoder.encode(mToken, "utf-8");
        } catch (UnsupportedEncodingException e) {
            encodedToken = mToken;
        }
        return url + (url.contains("?") ? "&" : "?") + "access_token=" + encodedToken;
    }

    public static String getAttachmentUrl(String id) {
        // The result already carries the token, so it can be passed straight to getNetBitmap,
        // which adds none itself.
        return getRequestUrlWithAccessToken(BASE_URL + "/attachment/" + id);
    }

    /**
     * 附件在本地的保存路径：应用文件目录下的 attachment/{id}。
     */
    public static String getAttachmentPath(String id, Context context) {
        // The directory is created on first use, so callers can write straight to the returned
        // path.
        File dir = new File(context.getFilesDir(), "attachment");
        dir.mkdirs();
        return new File(dir, id).getPath();
    }

    /**
     * Sends map as form fields and parses the reply into type with Gson. The callback gets both
     * the typed object and the raw JSONObject, so fields that the response class does not model
     * can be read from json.
     */
    private static <T extends BaseResponse> void post(String path, Map<String, String> map, final Class<T> type,
                                                      final Callback<T> callback) {
        // The token goes in the query string of the URL, not in the form body.
        GbosJsonObjectPostRequest req = new GbosJsonObjectPostRequest(getRequestUrlWithAccessToken(BASE_URL + path),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The JSONObject is converted to text and parsed again into type. A reply
                    // whose shape does not fit type raises JsonSyntaxException, which is reported
                    // like a JSONException.
                    T res = mGson.fromJson(response.toString(), type);
                    // Success is checked first. Any code other than the two known ones goes to
                    // onError together with the server's message.
                    if (CODE_SUCCESS.equals(res.getCode())) {
                        callback.onSuccess(res, response);
                    } else if (CODE_TOKEN_EXPIRED.equals(res.getCode())) {
                        callback.onTokenExpired();
                    } else {
                        callback.onError(res.getCode(), res.getMsg());
                    }
                } catch (JSONException e) {
                    // This also catches JSONException thrown by a callback's onSuccess, such as a
                    // missing required field after a success code. Work done before the missing
                    // field was read stays done: in login, a saved token stays saved if
                    // function_list is absent.
                    callback.onError("", "数据格式错误");
                } catch (JsonSyntaxException e2) {
                    callback.onError("", "数据格式错误");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, HTTP error statuses and a missing connection all arrive here, each
                // with an empty code and the same message.
                callback.onError("", "网络连接失败");
            }
        }, map);
        // Zero retries with a backoff multiplier of 1.0, so a request that times out after 60
        // seconds is reported as failed and not sent again.
        req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1.0f));
        mRequestQueue.add(req);
    }

    /**
     * Pairs the arguments as key then value. A null value becomes "", and a trailing key without a
     * value is dropped: params("a", null, "b") gives {a=""}.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Reads the array under key and deserializes it with the type token, which keeps the element
     * type that erasure would lose. A missing key throws JSONException, which post reports as a
     * format error.
     */
    private static <T> List<T> list(JSONObject json, String key, TypeToken<List<T>> type) throws JSONException {
        return mGson.fromJson(json.getJSONArray(key).toString(), type.getType());
    }

    /**
     * 登录成功后保存 token、登录名、密码(MD5)、用户类型和功能代码。
     */
    public static void login(final String loginName, final String password, final LoginListener listener) {
        // The imei read at init goes with the credentials. The password is sent and later saved
        // exactly as passed in.
        post("/login", params("login_name", loginName, "password", password, "imei", mImei), BaseResponse.class,
                new Callback<BaseResponse>() {
            @Override
            void onSuccess(BaseResponse res, JSONObject json) throws JSONException {
                // The token is saved first, so any request the listener starts afterwards already
                // carries it.
                saveToken(json.getString("access_token"));
                saveLoginName(loginName);
                savePassword(password);
                // optString gives "" when user_type is absent, whereas access_token and
                // function_list are required and throw if missing.
                mUserType = json.optString("user_type");
                save(PREF_USER_TYPE_KEY, mUserType);
                JSONArray functions = json.getJSONArray("function_list");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < functions.length(); i++) {
                    // Joins the codes with commas: ["A","B"] becomes "A,B", the form that
                    // hasFunction splits.
                    sb.append(i > 0 ? "," : "").append(functions.getString(i));
                }
                mFunctions = sb.toString();
                save(PREF_FUNCTIONS_KEY, mFunctions);
                // The listener is called only after every session value has been persisted.
                listener.onSuccess(res.getCode(), res.getMsg());
            }

            @Override
            void onError(String code, String msg) {
                // login has no FailureListener, so token expiry also ends up here, with
                // CODE_TOKEN_EXPIRED as the code.
                listener.onError(code, msg);
            }
        });
    }

    public static void changePassword(String oldPassword, String newPassword, String confirmPassword,
                                      final ChangePasswordListener listener) {
        // All three passwords are posted as given; nothing here checks that newPassword equals
        // confirmPassword.
        post("/user/change_password", params("old_password", oldPassword, "new_password", newPassword,
                "confirm_password", confirmPassword), BaseResponse.class, new Callback<BaseResponse>() {
            @Override
            void onSuccess(BaseResponse res, JSONObject json) {
                listener.onSuccess(res.getCode(), res.getMsg());
            }

            @Override
            void onError(String code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    /**
     * 登录页的 logo：onSuccess 的两个值为 logo 的附件 id 和标题。
     */
    public static void getBaseLogo(final GetBaseLogoListener listener) {
        post("/base/logo", params(), BaseResponse.class, new Callback<BaseResponse>() {
            @Override
            void onSuccess(BaseResponse res, JSONObject json) throws JSONException {
                // attachment_id and title are both required; if either is missing the listener
                // gets the format-error message through onError.
                listener.onSuccess(json.getString("attachment_id"), json.getString("title"));
            }

            @Override
            void onError(String code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    public static void getNetBitmap(String url, final GetNetBitmapListener listener) {
        // The URL is used as given, with no token added. A maximum width and height of 0 ask
        // Volley to decode at full size, and ARGB_8888 uses 4 bytes per pixel.
        ImageRequest req = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                listener.onSuccess(bitmap);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError();
            }
        });
        req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1.0f));
        mRequestQueue.add(req);
    }

    /**
     * 上传附件：键为文件名，值为本地路径；每个文件上传成功后以其附件 id 回调一次。
     */
    public static void UploadAttachment(Map<String, String> attachments, final AttachmentUploadListener listener) {
        // Each entry is read, encoded and posted on its own, so the listener gets one callback per
        // file, and successes and errors can be mixed.
        for (Map.Entry<String, String> entry : attachments.entrySet()) {
            File file = new File(entry.getValue());
            // The array is sized from the file length at this moment, cast to int.
            byte[] data = new byte[(int) file.length()];
            try {
                FileInputStream in = new FileInputStream(file);
                try {
                    int off = 0;
                    // read may return fewer bytes than asked, so the loop continues until the
                    // array is full or the stream ends.
                    while (off < data.length) {
                        int n = in.read(data, off, data.length - off);
                        if (n < 0) {
                            break;
                        }
                        off += n;
                    }
                } finally {
                    // The stream is closed in finally, so it is released even when read throws.
                    in.close();
                }
            } catch (IOException e) {
                // A file that cannot be read is reported and skipped; the remaining files are
                // still uploaded.
                listener.onError("", "读取文件失败");
                continue;
            }
            post("/attachment/upload", params("file_name", entry.getKey(),
                    "content", Base64.encodeToString(data, Base64.NO_WRAP)), BaseResponse.class, new Callback<BaseResponse>() {
                @Override
                void onSuccess(BaseResponse res, JSONObject json) throws JSONException {
                    listener.onSuccess(res.getCode(), res.getMsg(), json.getString("attachment_id"));
                }

                @Override
                void onError(String code, String msg) {
                    listener.onError(code, msg);
                }
            });
        }
    }

    // ---- 消息 ----

    public static void getMsgNums(final GetNewMsgNumsListener listener) {
        // The count is read from the raw reply, since BaseResponse is the type parsed here.
        post("/message/nums", params(), BaseResponse.class, new Callback<BaseResponse>(listener) {
            @Override
            void onSuccess(BaseResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), json.getString("nums"));
            }
        });
    }

    /**
     * 取 lastMessageId 之前的 count 条消息（lastMessageId 为空时取最新的）；第四个值为 true 表示没有更多了。
     */
    public static void getOrgMessageList(String lastMessageId, String count, final GetOrgMessageListListener listener) {
        // Null arguments are sent as "" by params; the message list is read from the raw JSON
        // through list.
        post("/message/list", params("last_message_id", lastMessageId, "count", count), BaseResponse.class, new Callback<BaseResponse>(listener) {
            @Override
            void onSuccess(BaseResponse res, JSONObject json) throws JSONException {
                // is_finish is required; a missing flag turns the reply into a format error.
                listener.onSuccess(res.getCode(), res.getMsg(), list(json, "message_list", new TypeToken<List<MessageInfo>>() {
                }), json.getBoolean("is_finish"));
            }
        });
    }

    public static void handleOrgMessage(String messageId, final HandleOrgMessageListener listener) {
        // The reply carries no payload, so simple forwards code and message, and failures go to
        // the same listener.
        post("/message/handle", params("message_id", messageId), BaseResponse.class, simple(listener));
    }

    /**
     * 当前用户对用车申请 vrId 的权限：两个布尔值依次为 can_edit 和 can_sign。
     */
    public static void CanApprove(int vrId, String messageType, final CanApproveListener listener) {
        // vrId is posted as a decimal string; both flags are required fields of the raw reply.
        post("/rent/can_approve", params("vr_id", String.valueOf(vrId), "message_type", messageType), BaseResponse.class, new Callback<BaseResponse>(listener) {
            @Override
            void onSuccess(BaseResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), json.getBoolean("can_edit"), json.getBoolean("can_sign"));
            }
        });
    }

    // ---- 车辆 ----

    public static void getVehicleList(String lastUpdateTime, final GetVehicleListListener listener) {
        // last_update_time is sent as given; null becomes "". The list comes from the typed
        // response.
        post("/vehicle/list", params("last_update_time", lastUpdateTime), GetVehicleListResponse.class, new Callback<GetVehicleListResponse>(listener) {
            @Override
            void onSuccess(GetVehicleListResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), res.getVehicle_list());
            }
        });
    }

    /**
     * 在 startTime 到 endTime 之间空闲可用的车辆（带座位数和车型）。
     */
    public static void getCanUseVehicleList(String startTime, String endTime, final GetVehicleListListener listener) {
        // Uses the same response class and listener as getVehicleList, so both calls deliver the
        // same kind of list.
        post("/vehicle/can_use", params("start_time", startTime, "end_time", endTime), GetVehicleListResponse.class, new Callback<GetVehicleListResponse>(listener) {
            @Override
            void onSuccess(GetVehicleListResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), res.getVehicle_list());
            }
        });
    }

    // ---- 任务 ----

    public static void getTaskNums(final GetNewTaskNumsListener listener) {
        // Same shape as getMsgNums: the count arrives as the string under "nums".
        post("/task/nums", params(), BaseResponse.class, new Callback<BaseResponse>(listener) {
            @Override
            void onSuccess(BaseResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), json.getString("nums"));
            }
        });
    }

    public static void getTaskList(String lastUpdateTime, final GetTaskListListener listener) {
        // The task list comes from the typed response; errors and expiry go to the listener
        // through Callback.
        post("/task/list", params("last_update_time", lastUpdateTime), GetTaskListResponse.class, new Callback<GetTaskListResponse>(listener) {
            @Override
            void onSuccess(GetTaskListResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), res.getTask_list());
            }
        });
    }

    public static void getTaskDetail(String taskId, final GetTaskDetailListener listener) {
        // The detail object comes from GetTaskDetailResponse, not from the raw JSON.
        post("/task/detail", params("task_id", taskId), GetTaskDetailResponse.class, new Callback<GetTaskDetailResponse>(listener) {
            @Override
            void onSuccess(GetTaskDetailResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), res.getTask_detail());
            }
        });
    }

    /**
     * taskId 为 "0" 时新建任务，否则修改该任务；leaderId 与 vehicleIds 为逗号分隔的 id。
     */
    public static void saveTaskNew(String taskId, String content, String detail, String leaderId, String startTime, String endTime, String vehicleIds, String fee, final SaveFeedbackListener listener) {
        // Field names differ from the parameter names: content goes in task_title, detail in
        // task_content and leaderId in task_manager_id.
        post("/task/save", params("task_id", taskId, "task_title", content, "task_content", detail, "task_manager_id", leaderId,
                "task_begin_time", startTime, "task_end_time", endTime, "vehicle_ids", vehicleIds, "fee", fee), BaseResponse.class, simple(listener));
    }

    /**
     * operationType 为 "1001" 时接受新任务，"1002" 时完成进行中的任务。
     */
    public static void confirmTask(String taskId, String operationType, final ConfirmTaskListener listener) {
        // Answers through simple, so the listener gets only the code and message of the reply.
        post("/task/confirm", params("task_id", taskId, "operation_type", operationType), BaseResponse.class, simple(listener));
    }

    /**
     * 可作为 vehicleIds 车辆在该时段负责人的用户。
     */
    public static void getUserList(String vehicleIds, String startTime, String endTime, final GetContactListener listener) {
        // Answers with the same response class and listener type as getContactList, reading the
        // person list.
        post("/user/list", params("vehicle_ids", vehicleIds, "start_time", startTime, "end_time", endTime), GetContactListResponse.class, new Callback<GetContactListResponse>(listener) {
            @Override
            void onSuccess(GetContactListResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), res.getPerson_list());
            }
        });
    }

    // ---- 加油 ----

    public static void getOilList(String lastUpdateTime, String vehicleId, final GetOilListListener listener) {
        // vehicleId and lastUpdateTime are both posted; a null in either becomes "".
        post("/oil/list", params("last_update_time", lastUpdateTime, "vehicle_id", vehicleId), GetOilListResponse.class, new Callback<GetOilListResponse>(listener) {
            @Override
            void onSuccess(GetOilListResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), res.getOil_list());
            }
        });
    }

    public static void getOilDetail(int oilId, final GetOilDetailListener listener) {
        // The int id is turned into text, so 7 is posted as "7".
        post("/oil/detail", params("oil_id", String.valueOf(oilId)), GetOilDetailResponse.class, new Callback<GetOilDetailResponse>(listener) {
            @Override
            void onSuccess(GetOilDetailResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), res.getOil_detail());
            }
        });
    }

    /**
     * oilId 为 0 时新建加油记录，否则修改；attachmentIds 为逗号分隔的附件 id。
     */
    public static void saveOil(String vehicleId, int oilId, String oilTime, String oilMileage, String oilTypeName, String oilPrice, String oilMoney, String oilNumber, String stationName, String attachmentIds, final SaveOilListener listener) {
        // oilTypeName is posted under oil_type, and oilId as text, so a new record sends "0".
        post("/oil/save", params("vehicle_id", vehicleId, "oil_id", String.valueOf(oilId), "oil_time", oilTime, "oil_mileage", oilMileage,
                "oil_type", oilTypeName, "oil_price", oilPrice, "oil_money", oilMoney, "oil_number", oilNumber,
                "station_name", stationName, "attachment_ids", attachmentIds), BaseResponse.class, simple(listener));
    }

    public static void deleteOil(String vehicleId, int oilId, final DeleteOilListener listener) {
        // Both the vehicle and the record id are posted; the reply carries only code and message.
        post("/oil/delete", params("vehicle_id", vehicleId, "oil_id", String.valueOf(oilId)), BaseResponse.class, simple(listener));
    }

    // ---- 费用 ----

    public static void getFeeList(String lastUpdateTime, String vehicleId, final GetFeeListListener listener) {
        // The fee list comes from GetFeeListResponse; failures go to the listener through
        // Callback.
        post("/fee/list", params("last_update_time", lastUpdateTime, "vehicle_id", vehicleId), GetFeeListResponse.class, new Callback<GetFeeListResponse>(listener) {
            @Override
            void onSuccess(GetFeeListResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), res.getFee_list());
            }
        });
    }

    public static void getFeeDetail(int feeId, final GetFeeDetailListener listener) {
        // Mirrors getOilDetail: the id is posted as text and the detail comes from the typed
        // response.
        post("/fee/detail", params("fee_id", String.valueOf(feeId)), GetFeeDetailResponse.class, new Callback<GetFeeDetailResponse>(listener) {
            @Override
            void onSuccess(GetFeeDetailResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), res.getFee_detail());
            }
        });
    }

    /**
     * feeId 为 0 时新建费用记录，否则修改；attachmentIds 为逗号分隔的附件 id。
     */
    public static void saveFee(String vehicleId, int feeId, String feeTime, String feeMoney, String feeType, String remark, String stationName, String attachmentIds, final BaseListener listener) {
        // Same pattern as saveOil: the id is posted as text, and the attachment ids are sent as
        // one string.
        post("/fee/save", params("vehicle_id", vehicleId, "fee_id", String.valueOf(feeId), "fee_time", feeTime, "fee_money", feeMoney,
                "fee_type", feeType, "remark", remark, "station_name", stationName, "attachment_ids", attachmentIds), BaseResponse.class, simple(listener));
    }

    public static void deleteFee(String vehicleId, int feeId, final BaseListener listener) {
        // Answers through simple, so only code and message reach the listener.
        post("/fee/delete", params("vehicle_id", vehicleId, "fee_id", String.valueOf(feeId)), BaseResponse.class, simple(listener));
    }

    /**
     * 数据字典：dicCode 如 "FeeType"、"VehicleType"、"RentType"。
     */
    public static void getBaseDic(String dicCode, final GetBaseDicListener listener) {
        // The entries come from the status_list of the typed response, whichever dicCode was asked
        // for.
        post("/base/dic", params("dic_code", dicCode), GetBaseDicResponse.class, new Callback<GetBaseDicResponse>(listener) {
            @Override
            void onSuccess(GetBaseDicResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), res.getStatus_list());
            }
        });
    }

    // ---- 审批 ----

    public static void getApproveDetail(int vrId, final GetApproveDetailListener listener) {
        // The listener receives the whole parsed response rather than a single field, so it can
        // read whatever the response class holds.
        post("/rent/approve_detail", params("vr_id", String.valueOf(vrId)), GetApproveDetailResponse.class, new Callback<GetApproveDetailResponse>(listener) {
            @Override
            void onSuccess(GetApproveDetailResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), res);
            }
        });
    }

    /**
     * action 为 "1001" 同意，"1002" 拒绝，"1003" 加签。
     */
    public static void ApproveRent(int vrId, String vehicleId, String vehicleNo, String vehicleSeat, String fee, String rentType, String rentCompanyName, String isOwn, String vehicleType, String driverId, String driverName, String driverMobile, String approvalOpinion, String action, final ApproveRentListener listener) {
        // Every argument is posted as its own field; any null becomes "" through params, and vrId
        // is sent as text.
        post("/rent/approve", params("vr_id", String.valueOf(vrId), "vehicle_id", vehicleId, "vehicle_no", vehicleNo,
                "vehicle_seat", vehicleSeat, "fee", fee, "rent_type", rentType, "rent_company_name", rentCompanyName,
                "is_own", isOwn, "vehicle_type", vehicleType, "driver_id", driverId, "driver_name", driverName,
                "driver_mobile", driverMobile, "approval_opinion", approvalOpinion, "action", action), BaseResponse.class, simple(listener));
    }

    public static void getRentDetail(int vrId, final GetRentDetailListener listener) {
        post("/rent/detail", params("vr_id", String.valueOf(vrId)), GetRentDetailResponse.class, new Callback<GetRentDetailResponse>(listener) {
            @Override
            void onSuccess(GetRentDetailResponse res, JSONObject json) throws JSONException {
                // Passes on both the detail and the can_cancel flag of the typed response.
                listener.onSuccess(res.getCode(), res.getMsg(), res.getRent_detail(), res.isCan_cancel());
            }
        });
    }

    public static void ApproveCancelRent(int vrId, String opinion, String action, final BaseListener listener) {
        // opinion is posted as approval_opinion, the same field name that ApproveRent uses.
        post("/rent/approve_cancel", params("vr_id", String.valueOf(vrId), "approval_opinion", opinion, "action", action), BaseResponse.class, simple(listener));
    }

    // ---- 组织 ----

    public static void getOrgList(final GetOrgListListener listener) {
        // The organization list is parsed from the raw JSON with list, because BaseResponse is the
        // type passed to post.
        post("/org/list", params(), BaseResponse.class, new Callback<BaseResponse>(listener) {
            @Override
            void onSuccess(BaseResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), list(json, "org_list", new TypeToken<List<OrgInfo>>() {
                }));
            }
        });
    }

    public static void applyToCreateOrg(String orgName, final ApplyToCreateOrgListener listener) {
        post("/org/apply_create", params("org_name", orgName), BaseResponse.class, simple(listener));
    }

    public static void cancelApplyOrg(String orgId, final CancelApplyOrgListener listener) {
        post("/org/cancel_apply", params("org_id", orgId), BaseResponse.class, simple(listener));
    }

    /**
     * operationType 为 "1001" 屏蔽该车辆，"1002" 取消屏蔽。
     */
    public static void closeOrgVehicle(String orgId, String vehicleId, String operationType, final CloseOrgVehicleListener listener) {
        // The operation code is posted unchanged; the reply carries only code and message.
        post("/org/close_vehicle", params("org_id", orgId, "vehicle_id", vehicleId, "operation_type", operationType), BaseResponse.class, simple(listener));
    }

    public static void getContactList(String orgId, final GetContactListener listener) {
        // Reads the same person list as getUserList, here for one organization.
        post("/org/contacts", params("org_id", orgId), GetContactListResponse.class, new Callback<GetContactListResponse>(listener) {
            @Override
            void onSuccess(GetContactListResponse res, JSONObject json) throws JSONException {
                listener.onSuccess(res.getCode(), res.getMsg(), res.getPerson_list());
            }
        });
    }

    // ---- 找回密码、加入组织、违章、里程、车辆 ----

    /**
     * 找回密码：后台核对登录名后把新密码发给该用户，msg 为后台的说明。
     */
    public static void findPassword(String loginName, final BaseListener listener) {
        // Only the login name is sent, and no token is required for this call to be built.
        post("/user/find_password", params("login_name", loginName), BaseResponse.class, simple(listener));
    }

    public static void applyToJoinOrg(String orgName, final BaseListener listener) {
        // Organizations are named by orgName here, not by an id.
        post("/org/apply_join", params("org_name", orgName), BaseResponse.class, simple(listener));
    }

    public static void getViolationList(final GetViolationListListener listener) {
        // This onSuccess declares no JSONException, because it reads only from the typed response.
        post("/violation/list", params(), GetViolationListResponse.class, new Callback<GetViolationListResponse>(listener) {
            @Override
            void onSuccess(GetViolationListResponse res, JSONObject json) {
                listener.onSuccess(res.getCode(), res.getMsg(), res.getVehicle_violation());
            }
        });
    }

    public static void saveMileage(String vehicleId, String mileageTime, String mileage, final BaseListener listener) {
        // All three values are posted as strings without conversion.
        post("/mileage/save", params("vehicle_id", vehicleId, "mileage_time", mileageTime, "mileage", mileage),
                BaseResponse.class, simple(listener));
    }

    /**
     * 新增车辆：vehicleId 为空时新建，否则修改该车辆。
     */
    public static void saveVehicle(String vehicleId, String vehicleNo, String vehicleSeat, String vehicleType,
                                   String gbosRelationCode, final BaseListener listener) {
        // gbos_relation_code is posted unchanged, and an empty vehicleId goes out as "".
        post("/vehicle/save", params("vehicle_id", vehicleId, "vehicle_no", vehicleNo, "vehicle_seat", vehicleSeat,
                "vehicle_type", vehicleType, "gbos_relation_code", gbosRelationCode), BaseResponse.class, simple(listener));
    }

    /**
     * The callback for replies whose only content is code and message: success passes both on, and
     * errors and expiry use the Callback defaults with the same listener. Passing listener to the
     * Callback constructor requires BaseListener to be a FailureListener.
     */
    private static Callback<BaseResponse> simple(final BaseListener listener) {
        return new Callback<BaseResponse>(listener) {
            @Override
            void onSuccess(BaseResponse res, JSONObject json) {
                listener.onSuccess(res.getCode(), res.getMsg());
            }
        };
    }
}
