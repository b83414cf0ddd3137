/*
 * Checks how HttpRequests and HttpRequestsNet turn the stub server's two reply envelopes into
 * RequestCallBack calls. Each scenario clears the shared calls list, stubs one endpoint, fires one
 * request and waits for "done", so each assertion sees the callbacks of a single reply, in order.
 * The form envelope carries err_code, err_msg and data. The JSON envelope wraps its data in body
 * and can also carry top-level errCode and errMsg.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;

import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.net.HttpRequestsNet;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The reply envelopes every job rests on: the form one (api/) and the JSON one. */
public class HttpRequestsTest extends AppTest {

    /**
     * Callback events in the order they arrive; it is cleared before every request so that each
     * toString comparison covers one reply.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Records each callback as a string; the tests expect "done" last, after onSuccess or
     * onFailure, and the waits poll for it.
     */
    private final HttpRequests.RequestCallBack callBack = new HttpRequests.RequestCallBack() {
        @Override
        public void onSuccess(String data) {
            calls.add("ok " + data);
        }

        @Override
        public void onFailure(String msg) {
            calls.add("fail " + msg);
        }

        @Override
        public void onComplete() {
            calls.add("done");
        }
    };

    private void summary(String reply) throws Exception {
        calls.clear();
        server.answer("api/user/summary", reply);
        HttpRequests.getInstance().userSummaryApi(app(), new HashMap<>(), callBack);
        // Blocks until onComplete has fired; without this wait the assertions could run before the
        // callbacks arrive.
        waitFor(() -> calls.contains("done"));
    }

    @Test
    public void formEnvelope() throws Exception {
        summary("{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"a\":1}}");
        assertEquals("[ok {\"a\":1}, done]", calls.toString());
        // err_code may be a number or a string; this nonzero code reports its err_msg.
        summary("{\"err_code\":5,\"err_msg\":\"不可以\",\"data\":\"\"}");
        assertEquals("[fail 不可以, done]", calls.toString());
        // Code 1007 is reported by its code, not its message, unlike code 5 above.
        summary("{\"err_code\":\"1007\",\"err_msg\":\"余额不足\",\"data\":\"\"}");
        assertEquals("[fail 1007, done]", calls.toString());
    }

    private void json(String reply) throws Exception {
        calls.clear();
        server.answer("donet1/Area/GetCarCity", reply);
        HttpRequests.getInstance().fetchBaoCity(app(), new JSONObject(), callBack);
        waitFor(() -> calls.contains("done"));
    }

    @Test
    public void jsonEnvelope() throws Exception {
        logIn();
        // A body without isSucceed counts as success, and the body object itself goes to
        // onSuccess.
        json("{\"body\":{\"list\":[]}}");
        assertEquals("[ok {\"list\":[]}, done]", calls.toString());
        // The caller sent an empty JSONObject, yet the request body holds userId 42 after logIn.
        assertEquals("42", new JSONObject(server.last("donet1/Area/GetCarCity").body).getString("userId"));
        json("{\"body\":{\"isSucceed\":false,\"msg\":\"无可用城市\"}}");
        assertEquals("[fail 无可用城市, done]", calls.toString());
        // a plain server error carries no body
        json("{\"errCode\":\"500\",\"errMsg\":\"服务器错误\"}");
        assertEquals("[fail 服务器错误, done]", calls.toString());

        // HttpRequestsNet has its own copy of the envelope (transfer flights)
        calls.clear();
        server.answer("donet1/AppHome/FlightAd", "{\"errCode\":\"500\",\"errMsg\":\"服务器错误\"}");
        HttpRequestsNet.getInstance().FlightAd(app(), new JSONObject(), callBack);
        waitFor(() -> calls.contains("done"));
        assertEquals("[fail 服务器错误, done]", calls.toString());
    }
}
