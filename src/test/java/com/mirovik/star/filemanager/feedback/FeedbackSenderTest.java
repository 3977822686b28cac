package com.mirovik.star.filemanager.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mirovik.star.filemanager.util.Base64Encoder;

import example.hosts.HostsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** The feedback form as FeedbackSubmitListener builds it, posted to the stand-in feedback.example. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSenderTest implements FeedbackCallback {

    private int result = -1;

    @Test
    public void storedFeedbackIsReportedSent() throws Exception {
        HostsServer server = HostsServer.start(80, new File("."));
        try {
            send("~~~ 很好", "me@mail.example");
        } finally {
            server.stop();
        }
        assertEquals(1, result);
        assertArrayEquals(new String[] { "~~~ 很好", "me@mail.example", "" }, server.getFeedback().get(0));
    }

    @Test
    public void unreachableServerIsReportedFailed() {
        send("hello", "");
        assertEquals(0, result);
    }

    private void send(String content, String email) {
        StringBuffer body = new StringBuffer("feedbackcontent=").append(encode(content)).append("&email=").append(encode(email)).append("&qq=");
        new FeedbackSender(body, this).run();
    }

    private static String encode(String text) {
        return text.isEmpty() ? "" : Base64Encoder.encode(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void onResult(int code) {
        result = code;
    }
}
