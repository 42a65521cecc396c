/*
 * Tests the stats reporter and the region lookup against the local MockWebServer that serveNetwork
 * redirects to. Stats events go out as GET requests whose "data" parameter joins time, event, user
 * id and version with '#'. The reporter allows three requests in flight at once, and a failure
 * also frees its slot. A region answer is stored only while the status is unknown, and the lookup
 * allows two tasks to run at once.
 */
package app.game;

import static org.junit.Assert.*;

import com.solmevel.word_search_words_in_pics.GameTestSupport;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public class NetworkTest extends GameTestSupport {
    @Test
    public void statsEventIsSentAsADataLine() throws Exception {
        serveNetwork();
        StatsReporter.getInstance().sendStats("RATE");
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        assertEquals("/android_games/flogs.php", request.getRequestUrl().encodedPath());
        String[] data = request.getRequestUrl().queryParameter("data").split("#");
        // The time field is four digits followed by four two-digit groups, separated by '-', '-',
        // ':' and '-'.
        assertTrue(data[0].matches("\\d{4}-\\d\\d-\\d\\d:\\d\\d-\\d\\d"));
        assertArrayEquals(new String[]{"RATE", settings().getUserId(), "1.0"},
                new String[]{data[1], data[2], data[3]});
        assertEquals(10, settings().getUserId().length());
    }

    @Test
    public void atMostThreeStatsAreInFlightAndEachFreesItsSlot() throws Exception {
        serveNetwork();
        // Each of these three responses is delayed by a second, so all three requests are still
        // pending when the fourth is sent.
        for (int i = 0; i < 3; i++) server.enqueue(new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS));
        StatsReporter stats = StatsReporter.getInstance();
        for (int i = 0; i < 4; i++) stats.sendStats("E" + i);
        // The fourth event finds all three slots taken and is dropped, so only three requests ever
        // reach the server.
        assertEquals(3, stats.pendingRequests);
        waitFor(() -> stats.pendingRequests == 0);
        assertEquals(3, server.getRequestCount());
        // A connection dropped at the start must still bring the pending count back to zero.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        stats.sendStats("LOST");
        waitFor(() -> stats.pendingRequests == 0);
    }

    private void lookUpRegion(String answer) throws Exception {
        int before = server.getRequestCount();
        server.enqueue(new MockResponse().setBody(answer));
        new EeaRegionTask().execute();
        // runningCount is read through a fresh task, so the check sees the count the tasks share.
        // The wait ends when the request has arrived and no lookup is running.
        waitFor(() -> server.getRequestCount() > before && (int) get(new EeaRegionTask(), "runningCount") == 0);
    }

    @Test
    public void regionLookupStoresTheFirstDefiniteAnswer() throws Exception {
        serveNetwork();
        lookUpRegion("{\"is_request_in_eea_or_unknown\": false}");
        assertEquals(EeaRegionTask.RESULT_NOT_EEA, settings().getEeaStatus());
        lookUpRegion("{\"is_request_in_eea_or_unknown\": true}");
        // Once a definite answer is stored, a later different answer is ignored. After resetting
        // to unknown, the next answer is taken.
        assertEquals(EeaRegionTask.RESULT_NOT_EEA, settings().getEeaStatus());
        settings().setEeaStatus(EeaRegionTask.RESULT_UNKNOWN);
        lookUpRegion("{\"is_request_in_eea_or_unknown\": true}");
        assertEquals(EeaRegionTask.RESULT_EEA, settings().getEeaStatus());
    }

    @Test
    public void failedRegionLookupLeavesItUnknownAndAtMostTwoRun() throws Exception {
        serveNetwork();
        lookUpRegion("not json");
        server.enqueue(new MockResponse().setResponseCode(500));
        new EeaRegionTask().execute();
        waitFor(() -> server.getRequestCount() == 2 && (int) get(new EeaRegionTask(), "runningCount") == 0);
        // A body that is not JSON and a 500 response both leave the status unknown.
        assertEquals(EeaRegionTask.RESULT_UNKNOWN, settings().getEeaStatus());
        set(EeaRegionTask.class, null, "runningCount", 2);
        EeaRegionTask third = new EeaRegionTask();
        assertNull(third.doInBackground());
        third.handleResult(null);
        assertEquals(2, (int) (Integer) get(third, "runningCount"));
    }
}
