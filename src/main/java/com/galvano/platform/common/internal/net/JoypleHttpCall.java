/*
 * Gives JoypleHttpRequest an asynchronous form. call runs the blocking execute on a shared pool of
 * daemon threads, then hands the result to a ServerResponseHandler on that same worker thread.
 * execute reuses JoypleHttpCallNew with SyncResponse as the parser, so both paths map errors the
 * same way.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request off the calling thread and hands the answer to the handler on that worker
 * thread. A refused request gives the server's error when its body carries one, else the HTTP
 * status; no connection gives -600; an answer that is no JSON gives -611.
 */
public class JoypleHttpCall {

    /**
     * A cached pool starts a new thread whenever all are busy and reuses idle ones, so requests do
     * not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "joyple-http");
        thread.setDaemon(true);
        return thread;
    });

    public static void call(JoypleHttpRequest request, ServerResponseHandler handler) {
        // The handler runs on the worker thread, not the caller's, so any UI work in the callback
        // must be posted to the UI thread.
        EXECUTOR.execute(() -> handler.onResponse(execute(request)));
    }

    static JoypleResult<JSONObject> execute(JoypleHttpRequest request) {
        return JoypleHttpCallNew.get(request, SyncResponse::new).getJoypleResult();
    }
}
