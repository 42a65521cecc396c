/*
 * Runs a background request that asks a remote config endpoint whether the request comes from the
 * EEA, and maps the JSON flag to RESULT_EEA or RESULT_NOT_EEA. On the UI thread, the result is
 * stored in Settings only while the saved status is still RESULT_UNKNOWN. A static counter,
 * guarded by the class lock, caps how many requests run at once and is decremented in
 * handleResult.
 */
package app.game;

import android.os.AsyncTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class EeaRegionTask extends AsyncTask<String, Void, Integer> {
    public static int RESULT_EEA     = 1;
    public static int RESULT_NOT_EEA = 2;
    public static int RESULT_UNKNOWN = 3;

    private static String CONFIG_URL = "http://adservice.google.com/getconfig/pubvendors";

    // At most two requests are allowed to run at the same time.
    private static int runningCount = 0;

    @Override
    protected Integer doInBackground(String... params) {
        synchronized (EeaRegionTask.class) {
            // When two tasks are already counted, a third returns null without incrementing, and
            // handleResult then exits before decrementing, so the count stays balanced.
            if (runningCount > 1) return null;
            runningCount++;
        }

        // Reuses the HTTP client held by the StatsReporter singleton instead of building a new
        // one.
        OkHttpClient client =
                StatsReporter.getInstance().httpClient;

        Request request = new Request.Builder()
                .url(CONFIG_URL)
                .build();

        int result;
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                String body = response.body().string();
                JSONObject json = new JSONObject(body);
                boolean isEea = json.getBoolean("is_request_in_eea_or_unknown");
                result = isEea ? RESULT_EEA : RESULT_NOT_EEA;
            } else {
                result = RESULT_UNKNOWN;
            }
        } catch (Exception e) {
            // Network failures, a missing key and malformed JSON all end as RESULT_UNKNOWN, which
            // handleResult ignores after releasing its slot.
            result = RESULT_UNKNOWN;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }

    protected void handleResult(Integer result) {
        if (result == null) return;

        synchronized (EeaRegionTask.class) {
            runningCount--;
        }

        if (result == RESULT_UNKNOWN) return;

        // No context is passed here; if this returns null, the update is dropped.
        Settings settings = Settings.getInstance(null);
        if (settings == null) return;

        // Only the first definite answer is stored; a later result never overwrites a saved EEA or
        // non-EEA status.
        if (settings.getEeaStatus() == RESULT_UNKNOWN) {
            settings.setEeaStatus(result);
        }
    }
}
