package app.game;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import o1.A_2;
import o1.e_2;
import o1.f_2;
import o1.s_2;
import o1.v_2;
import o1.y_2;

/**
 * Responsible for sending interaction logs to remote endpoint.
 */
public class StatsReporter {
    private static String statsUrl = "http://logs.example/android_games/flogs.php";
    private static String payloadKey = "data";

    private static StatsReporter instance = null;
    public v_2 httpClient;
    public int pendingRequests = 0;
    public DateFormat timestampFormat;

    public static StatsReporter getInstance(){
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    private StatsReporter(){
        httpClient = new v_2.b_2()
                .c(10, TimeUnit.SECONDS)
                .e(10, TimeUnit.SECONDS)
                .d(10, TimeUnit.SECONDS)
                .a();
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd:HH-mm");
    }

    public void sendStats(String eventName){
        synchronized(this){
            // At most 3 requests may be in flight; extra events are dropped, not queued.
            if (pendingRequests > 2){
                return;
            }
            pendingRequests += 1;
        }

        // The log line is sent as the value of the "data" query parameter on a GET URL.
        s_2.a_2 urlBuilder = s_2.p(statsUrl).n();
        urlBuilder.a(payloadKey, buildLogLine(eventName));
        y_2 r = new y_2.a_2().g(urlBuilder.b().toString()).a();

        // Both the success and failure callbacks decrement the counter, so every request that is
        // started frees its slot.
        httpClient.a(r).z(new f_2() {
            @Override
            public void a(e_2 call, A_2 response)  {
                synchronized (StatsReporter.this){
                    StatsReporter.this.pendingRequests--;
                }
            }

            @Override
            public void b(e_2 call, IOException e) {
                synchronized (StatsReporter.this){
                    StatsReporter.this.pendingRequests--;
                }
            }
        });
    }
    
    public String buildLogLine(String event){
        // Passing null assumes Settings was already created elsewhere; if it returns null, userId
        // and version stay empty.
        Settings settings = Settings.getInstance(null);
        String userId = "";
        String version = "";
        if (null != settings){
            userId = settings.getUserId();
            version = settings.getAppVersion();
        }

        // The fields are joined with '#', so an event name containing '#' makes the line
        // ambiguous.
        return String.format("%s#%s#%s#%s",
                timestampFormat.format(Calendar.getInstance().getTime()),
                event,
                userId,
                version);
    }
}
