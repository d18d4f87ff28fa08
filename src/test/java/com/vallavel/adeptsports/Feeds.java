package com.vallavel.adeptsports;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

/**
 * Serves stubs/feeds on the base feed URL's port, as the feed server stand-in does, with answers
 * of a test's own for given paths.
 */
public class Feeds extends ExternalResource {

    public final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> answers = new HashMap<>();

    /** Answers the path (without its query) with this status and body from now on. */
    public Feeds answer(String path, int status, String body) {
        return answer(path, new MockResponse().setResponseCode(status).setBody(body));
    }

    /** Answers the path (without its query) with this response from now on. */
    public Feeds answer(String path, MockResponse response) {
        answers.put(path, response);
        return this;
    }

    @Override
    protected void before() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath().split("\\?")[0];
                if (answers.containsKey(path)) {
                    return answers.get(path);
                }
                File file = new File("stubs/feeds" + path);
                if (file.isDirectory()) {
                    file = new File(file, "index.html");
                }
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8089);
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }
}
