package server;

import com.dalneno.net.http.HttpClientHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.File;

/** A test's own server stand-in, started from the seed, with the network layer pointed at it. */
public class StandIn extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets a free port be picked, so each test gets its own server, seeded from the
        // same file.
        server = new StandInServer(0, new File("stubs/server/seed.json")).start();
        HttpClientHelper.setServerAddress(server.getAddress());
    }

    @Override
    protected void after() {
        // Clearing the address keeps later code from reaching a stopped server.
        HttpClientHelper.setServerAddress(null);
        server.stop();
    }

    /** The report uploads the stand-in has kept, oldest first. */
    public JSONArray reports() throws Exception {
        return new JSONArray(HttpClientHelper.sendGet(null, "http://stats.example/standin/reports"));
    }

    /** The last report kept for the path, or null. */
    public JSONObject lastReport(String path) throws Exception {
        JSONArray reports = reports();
        // Scans from the newest report, so the last match wins.
        for (int i = reports.length() - 1; i >= 0; i--) {
            if (reports.getJSONObject(i).getString("path").equals(path)) return reports.getJSONObject(i);
        }
        return null;
    }
}
