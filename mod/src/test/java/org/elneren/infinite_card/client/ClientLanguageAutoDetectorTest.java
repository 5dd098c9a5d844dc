/*
 * Points the client's country lookup at a local HTTP responder and checks how each answer becomes
 * the language stored for Alex. DE gives en_us on join, CN gives zh_cn, and a 500 answer falls
 * back to en_us. Each later round deletes the cached client_language.json, restarts detection and
 * ticks the host until the cache records the result.
 */
package org.elneren.infinite_card.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class ClientLanguageAutoDetectorTest {
    @TempDir
    Path run;

    /**
     * These are volatile because the responder's handler reads them on the HTTP server's thread
     * while answer sets them from the test.
     */
    private volatile int status;
    private volatile String country;

    @Test
    void theCountryTheLookupAnswersReachesThePlayersLanguageThroughLanguageSet() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the endpoint
        // URL.
        HttpServer responder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        responder.createContext("/", exchange -> {
            byte[] body = ("{\"country\":\"" + country + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        responder.start();
        System.setProperty("infinite_card.countryEndpoint", "http://127.0.0.1:" + responder.getAddress().getPort() + "/");
        Path cache = run.resolve("config/infinite_card/client_language.json");
        // This is the offline-mode UUID for the name Alex, which the language assertions expect
        // the joining player to have.
        UUID alex = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8));

        // Looked up when the client starts (the configured default is zh_cn); sent when Alex joins.
        answer(200, "DE");
        Host host = new Host(run);
        await(host, cache, "\"detected\":true");
        host.act("Alex join");
        assertEquals(InfiniteCardLanguage.EN_US, InfiniteCardServices.LANGUAGES.language(alex));

        // Looked up afresh while Alex plays; sent from the client on its next tick.
        for (Object[] lookup : new Object[][]{{200, "CN", InfiniteCardLanguage.ZH_CN}, {500, "CN", InfiniteCardLanguage.EN_US}}) {
            answer((Integer) lookup[0], (String) lookup[1]);
            Files.delete(cache);
            ClientLanguageAutoDetector.initialize();
            await(host, cache, "\"applied\":true");
            assertEquals(lookup[2], InfiniteCardServices.LANGUAGES.language(alex));
        }
        host.stop();
        responder.stop(0);
    }

    private void answer(int status, String country) {
        this.status = status;
        this.country = country;
    }

    private static void await(Host host, Path file, String text) throws Exception {
        // Polls at most 500 times, 10 ms apart, ticking the host each time so the client can send.
        // It does not fail on a timeout and leaves that to the caller's next assertion.
        for (int i = 0; i < 500 && !(Files.exists(file) && Files.readString(file).contains(text)); i++) {
            Thread.sleep(10);
            host.act("tick 1");
        }
    }
}
