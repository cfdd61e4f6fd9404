package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.OKHttpTemplate;
import com.galvano.platform.common.internal.net.http.OkHttpException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request off the calling thread and hands the answer to the handler on that worker
 * thread. A refused request gives the server's error when its body carries one, else the HTTP
 * status; no connection gives -600; an answer that is no JSON gives -611.
 */
public class JoypleHttpCall {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "joyple-http");
        thread.setDaemon(true);
        return thread;
    });

    public static void call(JoypleHttpRequest request, ServerResponseHandler handler) {
        EXECUTOR.execute(() -> handler.onResponse(execute(request)));
    }

    static JoypleResult<JSONObject> execute(JoypleHttpRequest request) {
        try {
            return new SyncResponse(new JSONObject(new OKHttpTemplate(request).getResponse())).getJoypleResult();
        } catch (OkHttpException e) {
            try {
                return new SyncResponse(new JSONObject(e.getBody())).getJoypleResult();
            } catch (JSONException notEnvelope) {
                return JoypleResult.GetFailResult(e.getCode(), e.getMessage());
            }
        } catch (JSONException e) {
            return JoypleResult.GetFailResult(-611, "JOYPLE_SERVER_JSON_PARSE_ERROR");
        } catch (IOException e) {
            return JoypleResult.GetFailResult(-600, e.getMessage());
        }
    }
}
