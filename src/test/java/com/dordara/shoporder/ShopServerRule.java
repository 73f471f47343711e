package com.dordara.shoporder;

import com.dordara.shoporder.ApiServer.Constants;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The shop's server in a test: a MockWebServer on the port of Constants.HTTP_SERVER that answers
 * each call by a part of its path and records the requests. Anything else, such as the goods'
 * pictures, gets 404.
 */
public class ShopServerRule extends ExternalResource {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    public void answer(String call, String body) {
        answers.put(call, body);
    }

    /** The next request whose path holds call, passing over the others; null when none comes. */
    public RecordedRequest take(String call) throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(Screen.SECONDS, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().contains(call));
        return request;
    }

    /** A goods-list answer of count goods from id first on, out of total. */
    public static String goods(int first, int count, int total) {
        StringBuilder rows = new StringBuilder();
        for (int id = first; id < first + count; id++) {
            rows.append(rows.length() == 0 ? "" : ",").append("{\"id\":").append(id)
                    .append(",\"itemName\":\"Goods ").append(id).append("\",\"unit\":\"kg\",\"price\":\"2.5\"")
                    .append(",\"description\":\"About ").append(id).append("\",\"state\":\"1\",\"picture\":\"")
                    .append(id).append(".png\",\"step\":\"0.5\"}");
        }
        return "{\"total\":" + total + ",\"rows\":[" + rows + "]}";
    }

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (Map.Entry<String, String> answer : answers.entrySet()) {
                    if (request.getPath().contains(answer.getKey())) {
                        // delayed, so that a test can read the screen while the call is open
                        return new MockResponse().setBody(answer.getValue()).setBodyDelay(100, TimeUnit.MILLISECONDS);
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(HttpUrl.parse(Constants.HTTP_SERVER).port());
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
