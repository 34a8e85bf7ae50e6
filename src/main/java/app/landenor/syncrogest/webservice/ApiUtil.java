/*
 * Static helpers that send form, JSON, multipart and download requests to the web service through
 * one shared OkHttp client and hand the outcome to an ApiCallback. Each method builds its body,
 * adds the WS-API-KEY header and, when Ws.API_AUTH_USER_PSW is set, a Basic Authorization header,
 * then enqueues the call; makeRequestSync instead blocks and returns the result. Most outcomes are
 * posted to the main looper so the callback runs on the UI thread. A 200 body becomes a JSONObject
 * for onResponse, and other codes go to onFail with the parsed error body, while a 401 can instead
 * show a toast and call Ws.forceLogout.
 */
package app.landenor.syncrogest.webservice;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.FileToUpload;
import app.landenor.syncrogest.utils.common.NameValue;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtil {

    /**
     * Sent as the WS-API-KEY header by every request built in this class.
     */
    public static final String WS_API_KEY = "YOUR_WS_API_KEY";

    /**
     * Created lazily by whichever request method runs first and reused by all later calls; each
     * method builds its own HttpLoggingInterceptor, but only the one from the call that finds
     * client null is attached.
     */
    static OkHttpClient client;

    /**
     * Called for a GET /POST/ call.
     *
     * @param auth        if true automatic append TOKEN_UID (must be already setted in SharedPreferences) on the request
     * @param uri         path appended to WSURL
     * @param params      Array of NameValue objects.
     * @param httpMethod  HTTP method of the request
     * @param apiCallback CallBack
     */
    public static void makeRequest(boolean auth, final String uri,
                                   final ArrayList<NameValue> params, final HttpMethod httpMethod,
                                   final ApiCallback apiCallback) {
        // A null method fails at once, and onFail is called directly on the caller's thread rather
        // than being posted.
        if (httpMethod == null) {
            apiCallback.onFail(new ApiError(500, "noHttpMethod", new JSONObject()));
            return;
        }
        // Built on every call but attached only when the shared client is created below.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        if (client == null) {
            client = new OkHttpClient()
                    .newBuilder()
                    .addInterceptor(logging)
                    .build();
        }
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // params must be non-null, and an empty list sends no fields; pairs are added in list
        // order, so the token added next always comes last.
        for (NameValue param : params) {
            bodyBuilder.add(param.getName(), param.getValue());
        }
        if (auth) {
            // Ws.getToken re-reads the token from preferences on each call, so a token saved after
            // login is picked up here.
            bodyBuilder.add(Ws.TOKEN_UID, Ws.getToken());
        }
        // For GET, formRequest moves these fields into the query string; for other methods they
        // become a url-encoded body.
        Request.Builder requestBuilder = formRequest(uri, httpMethod, bodyBuilder.build());
        // Ws initialises this flag to false, so the Basic header is sent only once it is switched
        // on.
        if (Ws.API_AUTH_USER_PSW) {
            requestBuilder.addHeader("Authorization", getCredentialsDevMode());
        }
        requestBuilder.addHeader("WS-API-KEY", WS_API_KEY);

        Request request = requestBuilder.build();


        // OkHttp runs both callbacks on its own worker thread; each outcome is posted to the main
        // looper so ApiCallback can touch the UI.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // UnknownHostException, raised when the host name cannot be resolved, also
                    // shows the no_internet toast and uses code 999; every other IOException maps
                    // to 500.
                    if (e instanceof UnknownHostException) {
                        Toast.makeText(Application.getContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
                        apiCallback.onFail(new ApiError(999, "Network fail: " + e.getMessage(), new JSONObject()));
                    } else {
                        apiCallback.onFail(new ApiError(500, "failure: " + e.getMessage(), new JSONObject()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int httpCode = response.code();
                if (httpCode == 200) {
                    // The body is read here on the worker thread, since reading it is network I/O
                    // that Android does not allow on the main thread; an IOException yields null.
                    final String bodyString = readBodyOrNull(response);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // A null or non-JSON body makes the JSONObject constructor throw, which is
                        // reported as 500 errorParseJsonBody; the catch also covers an exception
                        // thrown by onResponse itself, and onFail then follows it.
                        try {
                            apiCallback.onResponse(httpCode, new JSONObject(bodyString));
                        } catch (Exception e) {
                            e.printStackTrace();
                            apiCallback.onFail(new ApiError(500, "errorParseJsonBody", new JSONObject()));
                        }
                    });
                } else {   //HTTP CODE diverso da 200
                    // Error bodies are parsed when they are JSON; otherwise jContent stays null
                    // and an empty object is passed on instead.
                    JSONObject jContent = null;
                    try {
                        jContent = new JSONObject(response.body().string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // For an authenticated call, a 401 logs the user out and the callback gets
                    // neither onResponse nor onFail; without auth it becomes an ordinary onFail
                    // with code 401.
                    if (httpCode == 401) {
                        // With an empty code, getStringResourceByName tries ws_http_code_401 in a
                        // few letter cases and returns an empty string if none exists, so the
                        // toast may be blank.
                        String addedMessage = Ws.getStringResourceByName(Application.context, "ws_http_code_401", "");
                        final JSONObject finalJContent = jContent;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (auth) {
                                Toast.makeText(Application.context, addedMessage, Toast.LENGTH_SHORT).show();
                                Ws.forceLogout(Application.context);
                            } else {
                                apiCallback.onFail(new ApiError(httpCode, "errorApi", finalJContent == null ? new JSONObject() : finalJContent));
                            }
                        });
                    } else {
                        final JSONObject finalJContent = jContent;
                        new Handler(Looper.getMainLooper()).post(() -> apiCallback.onFail(new ApiError(httpCode, "errorApi", finalJContent == null ? new JSONObject() : finalJContent)));
                    }
                }
            }
        });
    }

    /**
     * Called for a GET /POST/ call, but it's not asynchronous but rather synchronous.
     *
     * @param auth       if true automatic append TOKEN_UID (must be already setted in SharedPreferences) on the request
     * @param uri        path appended to WSURL
     * @param params     Array of NameValue objects.
     * @param httpMethod HTTP method of the request
     * @return JSONObject response body or null if HTTP code is not OK (200)
     */
    public static JSONObject makeRequestSync(boolean auth, final String uri,
                                             final ArrayList<NameValue> params, final HttpMethod httpMethod)
            throws IOException, JSONException {

        // Blocks the calling thread, which must not be the main thread; httpMethod must be
        // non-null, since formRequest reads it without a check.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        if (client == null) {
            client = new OkHttpClient()
                    .newBuilder()
                    .addInterceptor(logging)
                    .build();
        }
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        for (NameValue param : params) {
            bodyBuilder.add(param.getName(), param.getValue());
        }
        if (auth) {
            bodyBuilder.add(Ws.TOKEN_UID, Ws.getToken());
        }
        Request.Builder requestBuilder = formRequest(uri, httpMethod, bodyBuilder.build());
        if (Ws.API_AUTH_USER_PSW) {
            requestBuilder.addHeader("Authorization", getCredentialsDevMode());
        }
        requestBuilder.addHeader("WS-API-KEY", WS_API_KEY);
        Request request = requestBuilder.build();

        // execute blocks until the response arrives; network failures reach the caller as
        // IOException.
        Response response = client.newCall(request).execute();

        final int httpCode = response.code();
        if (httpCode == 200) {
            // A 200 body that is not JSON throws JSONException to the caller.
            return new JSONObject(response.body().string());
        }
        JSONObject jContent = null;
        try {
            jContent = new JSONObject(response.body().string());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw e;
        }
        // The toast and logout are posted to the main looper, since the calling thread is a worker.
        if (httpCode == 401) {
            String addedMessage = Ws.getStringResourceByName(Application.context, "ws_http_code_401", "");
            new Handler(Looper.getMainLooper()).post(() -> {
                Toast.makeText(Application.context, addedMessage, Toast.LENGTH_SHORT).show();
                Ws.forceLogout(Application.context);
            });
        }
        // Every non-200 code, 401 included, ends in null, and the error body is not returned.
        return null;
    }

    /**
     * @param auth        if true automatic append TOKEN_UID (must be already setted in SharedPreferences) on the request
     * @param uri         path appended to WSURL
     * @param json        The JSONObject to be sent
     * @param httpMethod  HTTP method of the request
     * @param apiCallback CallBack
     */
    public static void makeRequestJSON(boolean auth, String uri, JSONObject json, final HttpMethod httpMethod, final ApiCallback apiCallback) {
        if (httpMethod == null) {
            apiCallback.onFail(new ApiError(500, "noHttpMethod", new JSONObject()));
            return;
        }
        // With auth, the token is written into the JSON object itself under TOKEN_UID, which
        // changes the caller's object; an empty object is created when json is null.
        if (auth) {
            if (json == null) {
                json = new JSONObject();
            }

            try {
                json.put(Ws.TOKEN_UID, Ws.getToken());
            } catch (JSONException e) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        apiCallback.onFail(new ApiError(500, "jsonAuthProblem", new JSONObject()));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        apiCallback.onFail(new ApiError(500, "jsonAuthProblem", new JSONObject()));
                    }
                });
            }
        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // This second call replaces HEADERS, so the level used is BASIC.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        if (client == null) {
            client = new OkHttpClient()
                    .newBuilder()
                    .addInterceptor(logging)
                    .build();
        }
        Request.Builder requestBuilder;
        // Without auth, json must be non-null here, because both branches read it.
        if (httpMethod == HttpMethod.GET) {
            // A GET has no body: its top-level fields, the token included, go in the query string
            // as makeRequest sends them.
            FormBody.Builder fields = new FormBody.Builder();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // opt(key).toString() flattens each value: {"id":5,"tags":["a"]} becomes id=5 and
                // tags=["a"], so nested values are sent as JSON text.
                fields.add(key, json.opt(key).toString());
            }
            requestBuilder = formRequest(uri, httpMethod, fields.build());
        } else {
            // Other methods send the whole object, token included, as a UTF-8 JSON body to
            // Ws.WSURL + uri.
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(json.toString(), JSON);
            requestBuilder = new Request.Builder()
                    .url(Ws.WSURL + uri)
                    .method(httpMethod.toString(), body);
        }

        if (Ws.API_AUTH_USER_PSW) {
            requestBuilder.addHeader("Authorization", getCredentialsDevMode());
        }
        requestBuilder.addHeader("WS-API-KEY", WS_API_KEY);
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every transport failure maps to 500 here; unlike makeRequest, there is no
                // UnknownHostException case and no toast.
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        apiCallback.onFail(new ApiError(500, "failure: " + e.getMessage(), new JSONObject()));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        apiCallback.onFail(new ApiError(500, "failure: " + e.getMessage(), new JSONObject()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int httpCode = response.code();
                if (httpCode == 200) {
                    final String bodyString = readBodyOrNull(response);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            apiCallback.onResponse(httpCode, new JSONObject(bodyString));
                        } catch (Exception e) {
                            e.printStackTrace();
                            apiCallback.onFail(new ApiError(500, "errorParseJsonBody", new JSONObject()));
                        }
                    });
                } else {   //HTTP CODE DIVERSO DA 200
                    JSONObject jContent = null;
                    try {
                        jContent = new JSONObject(response.body().string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // As in makeRequest, an authenticated 401 logs out instead of calling onFail.
                    if (httpCode == 401) {
                        String addedMessage = Ws.getStringResourceByName(Application.context, "ws_http_code_401", "");
                        final JSONObject finalJContent = jContent;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (auth) {
                                Toast.makeText(Application.context, addedMessage, Toast.LENGTH_SHORT).show();
                                Ws.forceLogout(Application.context);
                            } else {
                                apiCallback.onFail(new ApiError(httpCode, "errorApi", finalJContent == null ? new JSONObject() : finalJContent));
                            }
                        });
                    } else {
                        final JSONObject finalJContent = jContent;
                        new Handler(Looper.getMainLooper()).post(() -> apiCallback.onFail(new ApiError(httpCode, "errorApi", finalJContent == null ? new JSONObject() : finalJContent)));
                    }
                }
            }
        });
    }

    /**
     * Download a file
     *
     * @param fileUrl         remote uri to be called
     * @param destinationFile destination local file where write to
     * @param apiCallback     CallBack
     * @throws IOException
     */
    public static void downloadFile(String fileUrl, File destinationFile, final ApiCallback apiCallback) throws IOException {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        if (client == null) {
            client = new OkHttpClient()
                    .newBuilder()
                    .addInterceptor(logging)
                    .build();
        }

        // fileUrl is used as a full URL, not appended to Ws.WSURL, and no token is added; only the
        // WS-API-KEY header and the optional Basic header go with it.
        Request.Builder requestBuilder = new Request.Builder().url(fileUrl);
        if (Ws.API_AUTH_USER_PSW) {
            requestBuilder.addHeader("Authorization", getCredentialsDevMode());
        }
        requestBuilder.addHeader("WS-API-KEY", WS_API_KEY);
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This failure path calls onFail directly on OkHttp's worker thread, not on the
                // main looper.
                apiCallback.onFail(new ApiError(500, "failure: " + e.getMessage(), new JSONObject()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                BufferedSink sink = null;
                try {
                    // isSuccessful covers codes 200 to 299; any other code closes the response and
                    // fails with that code and an empty object.
                    if (!response.isSuccessful()) {
                        final int httpCode = response.code();
                        response.close();
                        new Handler(Looper.getMainLooper())
                                .post(() -> apiCallback.onFail(new ApiError(httpCode, "errorApi", new JSONObject())));
                        return;
                    }
                    ResponseBody body = response.body();
                    long contentLength = body.contentLength();
                    BufferedSource source = body.source();

                    // Okio.sink opens destinationFile for writing and replaces any earlier
                    // content.
                    sink = Okio.buffer(Okio.sink(destinationFile));
                    Buffer sinkBuffer = sink.buffer();
                    int bufferSize = 8 * 1024;
                    // Each read moves up to 8 KiB from the network into the sink's buffer, and
                    // emit writes complete segments to disk, so memory stays bounded; a 20000-byte
                    // body takes at least three reads (8192, 8192, 3616) before read returns -1.
                    while (source.read(sinkBuffer, bufferSize) != -1) {
                        sink.emit();
                    }
                    // flush writes the last partial segment before both streams are closed.
                    sink.flush();
                    sink.close();
                    source.close();

                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // Success is reported as code 1 with an empty object, not as the HTTP
                            // status.
                            apiCallback.onResponse(1, new JSONObject());
                        } catch (Exception e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper())
                                    .post(() -> apiCallback.onFail(new ApiError(500, "errorParseJsonBody", new JSONObject())));
                        }
                    });
                } catch (IOException e) {
                    // On an I/O error, the response and any open sink are closed; whatever was
                    // already written stays in destinationFile.
                    response.close();
                    if (sink != null) {
                        try {
                            sink.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // The failure is posted twice over, so onFail runs on the main thread one
                    // message later; its text is the exception message appended with no separator.
                    new Handler(Looper.getMainLooper())
                            .post(() -> new Handler(Looper.getMainLooper())
                                    .post(() -> apiCallback.onFail(new ApiError(500, "errorIOException" + e.getMessage(), new JSONObject()))));
                }
            }
        });
    }

    /**
     * @param uri         path appended to WSURL
     * @param params      Array of NameValue objects.
     * @param files       Array of FilesToUpload objects.
     * @param httpMethod  HTTP method of the request
     * @param apiCallback CallBack
     */
    public static void makeRequestMultipart(final String uri, final ArrayList<NameValue> params, final ArrayList<FileToUpload> files, final HttpMethod httpMethod, final ApiCallback apiCallback) {
        if (httpMethod == null) {
            apiCallback.onFail(new ApiError(500, "noHttpMethod", new JSONObject()));
            return;
        }
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        if (client == null) {
            client = new OkHttpClient()
                    .newBuilder()
                    .addInterceptor(logging)
                    .build();
        }
        MultipartBody.Builder mrb = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // File parts come first, each sent as application/octet-stream under its param name and
        // file name, followed by the text fields and then the token.
        for (FileToUpload fileToUpload : files) {
            mrb.addFormDataPart(fileToUpload.getParamName(), fileToUpload.getFileName(), RequestBody.create(MediaType.parse("application/octet-stream"), fileToUpload.getFile()));
        }
        for (NameValue param : params) {
            mrb.addFormDataPart(param.getName(), param.getValue());
        }
        // The token is always added, since this method takes no auth flag.
        mrb.addFormDataPart(Ws.TOKEN_UID, Ws.getToken());
        // The multipart body is always attached, so httpMethod must allow a body; OkHttp's
        // Request.Builder rejects GET with a body.
        Request.Builder requestBuilder = new Request.Builder()
                .url(Ws.WSURL + uri)
                .method(httpMethod.toString(), mrb.build());
        if (Ws.API_AUTH_USER_PSW) {
            requestBuilder.addHeader("Authorization", getCredentialsDevMode());
        }
        requestBuilder.addHeader("WS-API-KEY", WS_API_KEY);
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> apiCallback.onFail(new ApiError(500, "failure: " + e.getMessage(), new JSONObject())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int httpCode = response.code();
                if (httpCode == 200) {
                    final String bodyString = readBodyOrNull(response);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            apiCallback.onResponse(httpCode, new JSONObject(bodyString));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The parse failure is posted again, so it runs after the current
                            // message has finished.
                            new Handler(Looper.getMainLooper())
                                    .post(() -> apiCallback.onFail(new ApiError(500, "errorParseJsonBody", new JSONObject())));
                        }
                    });
                } else {   //HTTP CODE DIVERSO DA 200
                    JSONObject jContent = null;
                    try {
                        jContent = new JSONObject(response.body().string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any 401 here logs out and skips onFail, as the authenticated case of
                    // makeRequest does.
                    if (httpCode == 401) {
                        String addedMessage = Ws.getStringResourceByName(Application.context, "ws_http_code_401", "");
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Toast.makeText(Application.context, addedMessage, Toast.LENGTH_SHORT).show();
                            Ws.forceLogout(Application.context);
                        });
                    } else {
                        final JSONObject finalJContent = jContent;
                        new Handler(Looper.getMainLooper()).post(() -> apiCallback.onFail(new ApiError(httpCode, "errorApi", finalJContent == null ? new JSONObject() : finalJContent)));
                    }
                }
            }
        });
    }


    /**
     * A GET carries no body, so its fields, the token included, go in the query string instead.
     */
    private static Request.Builder formRequest(String uri, HttpMethod httpMethod, FormBody form) {
        // Non-GET methods keep the fields as a url-encoded form body sent to Ws.WSURL + uri.
        if (httpMethod != HttpMethod.GET) {
            return new Request.Builder().url(Ws.WSURL + uri).method(httpMethod.toString(), form);
        }
        // HttpUrl.get throws IllegalArgumentException if Ws.WSURL + uri is not a valid http or
        // https URL; each field is then percent-encoded as a query parameter, so a=1 plus the
        // token gives ?a=1&token_uid=<token>.
        HttpUrl.Builder url = HttpUrl.get(Ws.WSURL + uri).newBuilder();
        for (int i = 0; i < form.size(); i++) {
            url.addQueryParameter(form.name(i), form.value(i));
        }
        return new Request.Builder().url(url.build()).get();
    }

    /**
     * string() reads the whole body into memory and closes it, so the body can be read only once;
     * returning null sends the caller's JSON parse into its error path.
     */
    private static String readBodyOrNull(Response response) {
        try {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a Basic Authorization value: "Basic " plus the Base64 of user:password, using NO_WRAP
     * so no line break ends up inside the header.
     */
    public static String getCredentialsDevMode() {
        return "Basic " + Base64.encodeToString("YOUR_DEV_USER:YOUR_DEV_PASSWORD".getBytes(), Base64.NO_WRAP);
    }
}
