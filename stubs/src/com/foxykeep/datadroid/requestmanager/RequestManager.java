/*
 * Stand-in for DataDroid's RequestManager (com.foxykeep.datadroid), which no registry serves.
 * execute(request, listener) starts the RequestService subclass with context.startService(intent)
 * (the intent carries the Request and a ResultReceiver bound to the main thread); when the
 * service sends the outcome, every listener still registered for that execution is called on the
 * main thread with the Request object that was passed in: onRequestFinished with the result
 * Bundle (may be null), onRequestConnectionError with the HTTP status (-1 when no answer) or
 * onRequestDataError. removeRequestListener unregisters a listener from all pending requests, or
 * from those equal to a given request.
 * No memory cache, no merging of equal requests.
 */
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class RequestManager {

    /**
     * Hears how a request ended. Called on the main thread.
     */
    public interface RequestListener {

        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        /**
         * Part of the listener contract; this stand-in's service reports no custom errors.
         */
        void onRequestCustomError(Request request, Bundle resultData);
    }

    private final Context mContext;
    private final Class<? extends RequestService> mRequestService;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Pending executions: the receiver of each one and the listeners that wait for it. */
    private final Map<ResultReceiver, List<RequestListener>> mPending =
            new HashMap<ResultReceiver, List<RequestListener>>();
    /** The request of each pending execution. */
    private final Map<ResultReceiver, Request> mRequests = new HashMap<ResultReceiver, Request>();

    protected RequestManager(Context context, Class<? extends RequestService> requestService) {
        mContext = context.getApplicationContext();
        mRequestService = requestService;
    }

    public final void execute(final Request request, RequestListener listener) {
        ResultReceiver receiver = new ResultReceiver(mMainHandler) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    deliver(this, request, resultCode, resultData);
                    return;
                }
                // a ResultReceiver that calls this on the sender's thread (as Robolectric's does)
                final ResultReceiver receiver = this;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(receiver, request, resultCode, resultData);
                    }
                });
            }
        };
        List<RequestListener> listeners = new ArrayList<RequestListener>();
        listeners.add(listener);
        synchronized (mPending) {
            mPending.put(receiver, listeners);
            mRequests.put(receiver, request);
        }

        Intent intent = new Intent(mContext, mRequestService);
        intent.putExtra(RequestService.INTENT_EXTRA_REQUEST, request);
        intent.putExtra(RequestService.INTENT_EXTRA_RECEIVER, receiver);
        mContext.startService(intent);
    }

    public final void removeRequestListener(RequestListener listener) {
        synchronized (mPending) {
            for (List<RequestListener> listeners : mPending.values()) {
                Iterator<RequestListener> it = listeners.iterator();
                while (it.hasNext()) {
                    if (it.next() == listener) {
                        it.remove();
                    }
                }
            }
        }
    }

    public final void removeRequestListener(RequestListener listener, Request request) {
        synchronized (mPending) {
            for (Map.Entry<ResultReceiver, List<RequestListener>> entry : mPending.entrySet()) {
                if (request.equals(mRequests.get(entry.getKey()))) {
                    entry.getValue().remove(listener);
                }
            }
        }
    }

    private void deliver(ResultReceiver receiver, Request request, int resultCode, Bundle resultData) {
        List<RequestListener> listeners;
        synchronized (mPending) {
            listeners = mPending.remove(receiver);
            mRequests.remove(receiver);
        }
        if (listeners == null) {
            return;
        }
        for (RequestListener listener : listeners) {
            if (resultCode == RequestService.SUCCESS_CODE) {
                listener.onRequestFinished(request, resultData);
            } else if (resultData != null && resultData.getInt(RequestService.RECEIVER_EXTRA_ERROR_TYPE)
                    == RequestService.ERROR_TYPE_CONNECTION) {
                listener.onRequestConnectionError(request,
                        resultData.getInt(RequestService.RECEIVER_EXTRA_CONNECTION_ERROR_STATUS_CODE));
            } else {
                listener.onRequestDataError(request);
            }
        }
    }
}
