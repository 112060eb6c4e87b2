/*
 * Runs the client's account, trip and offline-queue jobs end to end under Robolectric, and checks
 * raw reads and script-auth exchanges against small local HTTP hosts. Helpers build a user and a
 * trip, read a user's trips newest first through the back reference, poll a condition for about
 * ten seconds, and start a loopback host with one catch-all handler. The trip tests use the client
 * Application sets up. The last two cases answer from their own host and stop it in a finally
 * block, so the port is released even when an assertion fails.
 */
package com.zenlafen.ffef;

import static com.brabebex.digikab.meter.android.TestApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brabebex.digikab.meter.android.Application;
import com.brabebex.digikab.meter.android.service.ZenlaFenDataStore;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.ff.MyFFUser;
import com.brabebex.digikab.meter.android.vo.ff.Trip;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenlafen.ffef.impl.FFLocalStorageSQLite;
import com.zenlafen.ffef.impl.ZenlaFenHttpImpl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Account and trip jobs through the client Application sets up, against the replacement backend or a host a case sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class TripSyncJobTest {
    /**
     * Uses the same string as user name and email, and always the password "secret", which the
     * login in the first test repeats.
     */
    private static MyFFUser register(ZenlaFen ff, String userName) throws FFException {
        MyFFUser user = new MyFFUser();
        user.setUserName(userName);
        user.setEmail(userName);
        return (MyFFUser) ff.registerUser(user, "secret");
    }

    /**
     * Every trip starts at the same fixed point, so a test can check that the location survives
     * the round trip; only driver, fare and distance vary.
     */
    private static Trip trip(MyFFUser driver, float totalFare, float distance) {
        Trip trip = new Trip();
        trip.setDriver(driver);
        trip.setTotalFare(totalFare);
        trip.setDistance(distance);
        trip.setStartLocation(new FFGeoLocation(51.5, -0.12));
        return trip;
    }

    private static List<Trip> tripsOf(ZenlaFen ff, String userName, int count, int start) throws FFException {
        // Reads the Trip objects that point back at the user with this user name, newest createdAt
        // first, so index 0 is the latest trip saved; count and start page the result, e.g. 5 and
        // 0 give the first five.
        return ff.getArrayFromUri("/FFUser/(userName eq '" + userName + "')/BackReferences.Trip?sort=createdAt desc&count=" + count + "&start=" + start);
    }

    private static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times with 100 ms between checks, about ten seconds in all, before
        // failing the test; an exception thrown by the condition propagates at once.
        for (int i = 0; i < 100; i++) {
            if (condition.call()) return;
            Thread.sleep(100);
        }
        fail("timed out waiting until " + what);
    }

    /** A host on 127.0.0.1 that answers every request with handler. */
    private static HttpServer host(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, which callers read back through getAddress;
        // backlog 0 takes the system default. The single context on "/" sends every path to
        // handler, and the caller must stop the host.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", handler);
        host.start();
        return host;
    }

    @Test
    public void driverRegistersLogsInSavesTripsAndAnOfflineTripFollows() throws Exception {
        ZenlaFen ff = Application.zenlaFen;
        // Checks that the client points at a plain-http loopback host before anything is
        // registered.
        assertTrue(ff.getSslUri().toString().startsWith("http://127.0.0.1:"));
        register(ff, "ann@example.org");
        // The logout before login checks that the credentials given at registration work on their
        // own.
        ff.logout();
        MyFFUser me = (MyFFUser) ff.login("ann@example.org", "secret");
        assertNotNull(me.getGuid());

        // When online, the trip is sent at once and no queued operation comes back, hence null.
        assertNull(ff.createObjAtUriOrQueueIfOffline(trip(me, 12.5f, 4f), "/Trip"));
        List<Trip> trips = tripsOf(ff, "ann@example.org", 5, 0);
        assertEquals(1, trips.size());
        assertEquals(12.5f, trips.get(0).getTotalFare(), 0.001f);
        assertEquals(me.getGuid(), trips.get(0).getDriver().getGuid());
        assertEquals(51.5, trips.get(0).getStartLocation().getLatitude(), 1e-9);

        // A 100 ms offline sleep time keeps the queue's retries well inside await's ten-second
        // limit.
        ff.getOfflineQueueManager().setOfflineSleepTime(100);
        ff.setSimulatingOffline(true);
        // While offline is simulated, the same call queues the trip and returns the pending
        // operation instead of null.
        final FFQueuedOperation queued = ff.createObjAtUriOrQueueIfOffline(trip(me, 30f, 9f), "/Trip");
        assertNotNull(queued);
        ff.setSimulatingOffline(false);
        await("the queued trip is delivered", queued::isDelivered);
        trips = tripsOf(ff, "ann@example.org", 5, 0);
        assertEquals(2, trips.size());
        // The queued trip was created after the first, so the newest-first order puts its fare of
        // 30 at index 0.
        assertEquals(30f, trips.get(0).getTotalFare(), 0.001f);
    }

    @Test
    public void offlineTripIsQueuedUnderItsCollectionAndSentByTheNextRun() throws Exception {
        ZenlaFen first = Application.zenlaFen;
        MyFFUser me = register(first, "eve@example.org");
        first.setSimulatingOffline(true);
        FFQueuedOperation queued = first.createObjAtUriOrQueueIfOffline(trip(me, 7f, 2f), "/Trip");
        // The operation keeps the collection URI it was queued under, which is where the next run
        // has to post it.
        assertEquals("/Trip", queued.getQueuedUri());

        // the app starts again on the same device storage, with the backend reachable
        ZenlaFen.setMain(null);
        // Both the plain and the SSL URI point at the test backend.
        final ZenlaFen second = ZenlaFen.getInstance(new URI(backend.uri()), new URI(backend.uri()));
        AppSettings.setUsername("eve@example.org");
        ZenlaFenDataStore.getInstance().initialize(RuntimeEnvironment.getApplication(), 1);
        // These steps restore the signed-in user name, the data store and the SQLite storage under
        // the same name as before, so the queue stored by the first client can be read back; the
        // logged-in check below relies on them.
        second.setLocalStorage(new FFLocalStorageSQLite("FFLocalStorageDB", RuntimeEnvironment.getApplication()));
        assertEquals("eve@example.org", ((MyFFUser) second.getLoggedInUser()).getUserName());
        // An empty queue shows the stored trip was sent without any new call to create it.
        await("the stored trip is delivered", () -> second.getQueuedOperations().isEmpty());
        // the store's queue delegate then refreshes the cached trips page
        await("the trips page is refreshed", () -> {
            try {
                // Reads only from cache, using the exact URI tripsOf builds for count 5 and start
                // 0; an FFException means the page is not cached yet, so the poll goes on.
                return second.newReadRequest().setUseCachedOnly(true).prepareGetFromCollection("/FFUser/(userName eq 'eve@example.org')/BackReferences.Trip?sort=createdAt desc&count=5&start=0").execute().getObjs().size() == 1;
            } catch (FFException notCached) {
                return false;
            }
        });
        List<Trip> trips = tripsOf(second, "eve@example.org", 5, 0);
        assertEquals(1, trips.size());
        assertEquals(7f, trips.get(0).getTotalFare(), 0.001f);
    }

    @Test
    public void rawGetOfAMissingObjectGivesNoBytes() throws Exception {
        ZenlaFen ff = Application.zenlaFen;
        register(ff, "max@example.org");
        // A raw GET of an object that does not exist answers null rather than an empty array or an
        // exception.
        assertNull(ff.justGet("/ff/resources/Trip/none"));
    }

    @Test
    public void aChunkedReplyIsReadWhole() throws Exception {
        final String json = "{\"statusMessage\":\"Found\",\"result\":[]}";
        HttpServer host = host(ex -> {
            // A length of 0 makes HttpServer send the body with chunked transfer encoding and no
            // Content-Length, so justGet has to read until the last chunk.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(json.getBytes("UTF-8"));
            ex.close();
        });
        try {
            // The path is arbitrary, since the host answers every path with the same JSON.
            byte[] raw = Application.zenlaFen.justGet(new URL("http://127.0.0.1:" + host.getAddress().getPort() + "/dev1/ff/ext/echo"));
            assertEquals(json, new String(raw, "UTF-8"));
        } finally {
            host.stop(0);
        }
    }

    @Test
    public void scriptAuthSendsBackTheRequestTokenAndSecretAsIssued() throws Exception {
        // Both values hold +, /, = and &, which change meaning in a query string unless
        // percent-encoded; a raw "&" would cut the secret to "s", and a raw "+" decodes to a
        // space, so the host would answer "refused".
        final String token = "rq+T/k==", secret = "s&c+r/t=";
        // the backend reads each query parameter URL-decoded, and hands out the access token for the issued pair
        HttpServer host = host(ex -> {
            Map<String, String> query = new HashMap<String, String>();
            // getRawQuery keeps the percent escapes, so each pair is split at its first '=' and
            // only then decoded, the way the backend reads it.
            for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                query.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
            // The getAuthUri call issues the pair; any other call gets the access token only if it
            // sends back both values unchanged.
            String result = "getAuthUri".equals(query.get("action"))
                    ? "{\"authorizationUri\":\"http://provider.example/auth\",\"token\":\"" + token + "\",\"secret\":\"" + secret + "\"}"
                    : "{\"credential\":{\"token\":\"" + (token.equals(query.get("token")) && secret.equals(query.get("secret")) ? "access" : "refused") + "\"}}";
            byte[] body = ("{\"statusMessage\":\"OK\",\"result\":" + result + "}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        try {
            URI uri = new URI("http://127.0.0.1:" + host.getAddress().getPort() + "/dev1");
            // A separate client on this host's /dev1 URI, so the client Application sets up keeps
            // its own backend.
            ZenlaFen ff = new ZenlaFenHttpImpl(uri, uri);
            ff.setCallbackUriForScriptAuthService("provider", new URI("digikab://auth"));
            ff.authUriForScriptAuthService("provider");
            ff.retrieveAccessTokenForScriptAuthService("provider", new URI("digikab://auth?oauth_verifier=v1"));
            // The token is "access" only if the retrieve step sent back the issued token and
            // secret exactly.
            assertEquals("access", ff.getTokenForScriptAuthService("provider"));
        } finally {
            host.stop(0);
        }
    }
}
