/*
 * Sends GET and POST calls through HttpUtils' shared instance to a MockWebServer, then checks both
 * what the callbacks receive and what the server recorded. Every callback completes a
 * CompletableFuture: with its result on success, or with the Throwable on failure. await blocks on
 * that future, so each test can check either outcome by casting or by instanceof. The server is
 * shut down after each test.
 */
package com.fenvabex.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvabex.engine.NewProcessRunner;
import com.fenvabex.network.callback.FileCallBack;
import com.fenvabex.network.callback.StringCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.HttpException;

/**
 * Calls through the shared client that BaseApplication makes, against a local server.
 */
@RunWith(NewProcessRunner.class)
public class HttpUtilsTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /**
     * Waits for the call's callback: its result, or the failure it got.
     */
    private static Object await(CompletableFuture<Object> done) throws Exception {
        // The ten-second limit makes a callback that never comes fail the test with a
        // TimeoutException instead of hanging it.
        return done.get(10, TimeUnit.SECONDS);
    }

    /**
     * Both outcomes complete the same future, so callers tell a String result from a Throwable
     * only by type.
     */
    private static StringCallback text(final CompletableFuture<Object> done) {
        return new StringCallback() {
            @Override
            public void onSuccess(String result) {
                done.complete(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                done.complete(throwable);
            }
        };
    }

    @Test
    public void getSavesTheBodyAndTellsTheProgress() throws Exception {
        // MockWebServer serves queued responses in order, one per request.
        server.enqueue(new MockResponse().setBody("dress data"));
        final File dir = Files.createTempDirectory("get").toFile();
        final CompletableFuture<Object> done = new CompletableFuture<>();
        // A one-element array lets the anonymous callback keep the latest progress value; by the
        // end it must be exactly 1.
        final float[] lastProgress = new float[1];
        // The GET passes null as its request, and the FileCallBack names the target folder and
        // file; the returned File must be dir/dress.bin holding the body.
        HttpUtils.getInstance().get("tag", server.url("/dress.bin").toString(), null, new FileCallBack(dir.getPath(), "dress.bin") {
            @Override
            public void onDownProgress(float progress, long total) {
                lastProgress[0] = progress;
            }

            @Override
            public void onSuccess(File file) {
                done.complete(file);
            }

            @Override
            public void onFailure(Throwable throwable) {
                done.complete(throwable);
            }
        });
        File file = (File) await(done);
        assertEquals("dress data", new String(Files.readAllBytes(file.toPath())));
        assertEquals(new File(dir, "dress.bin"), file);
        assertEquals(1f, lastProgress[0], 0f);
    }

    @Test
    public void aRequestCarriesItsHeadersUrlParamsAndBodies() throws Exception {
        File upload = File.createTempFile("upload", ".txt");
        Files.write(upload.toPath(), "file body".getBytes());
        // Four shapes of POST: a JSON string body with a header and a URL parameter, plain form
        // fields, form fields mixed with a file part and a byte-array part, and a file as the raw
        // body with a read timeout.
        HttpRequest[] requests = {
                new HttpRequest.ClientBuilder().addHeaderParams("X-Game", "dress").addUrlParams("page", "2")
                        .addBodyParams("{\"a\":1}").build(),
                new HttpRequest.ClientBuilder().addFormParams("name", "Ann").addFormParams("level", "3").build(),
                new HttpRequest.ClientBuilder().addFormParams("name", "Ann")
                        .addFileParams("photo", "p.txt", "text/plain", upload)
                        .addStreamParams("data", "d.bin", "application/octet-stream", new byte[]{'x', 'y'}).build(),
                new HttpRequest.ClientBuilder().readTimeOut(5000).addBodyParams(upload).build(),
        };
        // Each post is awaited before the next is sent, so takeRequest hands them back in the
        // order of the array.
        for (HttpRequest request : requests) {
            server.enqueue(new MockResponse().setBody("ok"));
            CompletableFuture<Object> done = new CompletableFuture<>();
            HttpUtils.getInstance().post("tag", server.url("/log").toString(), request, text(done));
            assertEquals("ok", await(done));
        }

        RecordedRequest json = server.takeRequest();
        // URL parameters are appended to the path as a query string.
        assertEquals("/log?page=2", json.getPath());
        assertEquals("dress", json.getHeader("X-Game"));
        // A string passed to addBodyParams goes out with a JSON content type.
        assertTrue(json.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("{\"a\":1}", json.getBody().readUtf8());

        RecordedRequest form = server.takeRequest();
        assertEquals("application/x-www-form-urlencoded", form.getHeader("Content-Type"));
        // Form fields are encoded in the order they were added.
        assertEquals("name=Ann&level=3", form.getBody().readUtf8());

        RecordedRequest multipart = server.takeRequest();
        // Adding a file or a byte stream alongside form fields turns the request into multipart.
        // Each part keeps its field name and filename.
        assertTrue(multipart.getHeader("Content-Type").startsWith("multipart/form-data"));
        String parts = multipart.getBody().readUtf8();
        assertTrue(parts.contains("name=\"name\"") && parts.contains("Ann"));
        assertTrue(parts.contains("name=\"photo\"; filename=\"p.txt\"") && parts.contains("file body"));
        assertTrue(parts.contains("name=\"data\"; filename=\"d.bin\"") && parts.contains("xy"));

        // A File passed to addBodyParams is sent as the raw request body.
        assertEquals("file body", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void failuresReachTheCallback() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        CompletableFuture<Object> notFound = new CompletableFuture<>();
        HttpUtils.getInstance().post("tag", server.url("/missing").toString(), new HttpRequest.ClientBuilder().build(), text(notFound));
        // A 404 reaches onFailure as a retrofit HttpException that carries the status code.
        assertEquals(404, ((HttpException) await(notFound)).code());

        // After shutdown, the URL still names the old port but nothing listens there, so the call
        // fails with an IOException.
        server.shutdown();
        CompletableFuture<Object> unreachable = new CompletableFuture<>();
        HttpUtils.getInstance().post("tag", server.url("/log").toString(), new HttpRequest.ClientBuilder().build(), text(unreachable));
        assertTrue(await(unreachable) instanceof IOException);
    }
}
