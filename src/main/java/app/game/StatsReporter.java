/*
 * Sends one event per call as a GET query parameter to a fixed logging URL, through a single
 * OkHttpClient with 10-second connect, read and write timeouts. buildLogLine joins the time, event
 * name, user id and app version with '#', and sendStats enqueues the request asynchronously. A
 * counter guarded by the instance lock limits how many requests are in flight, and each callback
 * decrements it whether the call succeeds or fails.
 */
package app.game;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Responsible for sending interaction logs to remote endpoint.
 */
public class StatsReporter {
    private static String statsUrl = "http://logs.example/android_games/flogs.php";
    private static String payloadKey = "data";

    private static StatsReporter instance = null;
    public OkHttpClient httpClient;
    public int pendingRequests = 0;
    public DateFormat timestampFormat;

    public static StatsReporter getInstance(){
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    private StatsReporter(){
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd:HH-mm");
    }

    public void sendStats(String eventName){
        synchronized(this){
            // Allows at most 3 requests in flight. With 3 pending, the event is dropped rather
            // than queued.
            if (pendingRequests > 2){
                return;
            }
            pendingRequests += 1;
        }

        HttpUrl.Builder urlBuilder = HttpUrl.parse(statsUrl).newBuilder();
        urlBuilder.addQueryParameter(payloadKey, buildLogLine(eventName));
        Request r = new Request.Builder().url(urlBuilder.build().toString()).build();

        httpClient.newCall(r).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response)  {
                synchronized (StatsReporter.this){
                    // Decrementing here and in onFailure releases the slot taken above, so the cap
                    // recovers after each finished call.
                    StatsReporter.this.pendingRequests--;
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                synchronized (StatsReporter.this){
                    StatsReporter.this.pendingRequests--;
                }
            }
        });
    }
    
    public String buildLogLine(String event){
        // Settings is fetched with a null context. If it returns null, the id and version stay
        // empty and the line ends in "##" right after the event.
        Settings settings = Settings.getInstance(null);
        String userId = "";
        String version = "";
        if (null != settings){
            userId = settings.getUserId();
            version = settings.getAppVersion();
        }

        // The time uses the default zone and locale, in the form year-month-day:hour-minute.
        return String.format("%s#%s#%s#%s",
                timestampFormat.format(Calendar.getInstance().getTime()),
                event,
                userId,
                version);
    }
}
