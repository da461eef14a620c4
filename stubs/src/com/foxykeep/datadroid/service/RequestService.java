/*
 * Stand-in for DataDroid's RequestService (com.foxykeep.datadroid), which no registry serves.
 * An Android Service that works like an IntentService with a pool of getMaximumNumberOfThreads()
 * threads: each start intent carries a Request and a ResultReceiver (put there by RequestManager);
 * the subclass's getOperationForType picks the Operation, which runs off the main thread, and the
 * result Bundle, the status code of a ConnectionException or a DataException goes back through the
 * ResultReceiver. A request type without an operation, or an operation that fails with a
 * RuntimeException, is reported as a data error (and logged). The service stops itself when no
 * request is left.
 */
package com.foxykeep.datadroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RequestService extends Service {

    private static final String TAG = "RequestService";

    /** Intent extra holding the Request (set by RequestManager). */
    public static final String INTENT_EXTRA_REQUEST = "com.foxykeep.datadroid.extra.request";
    /** Intent extra holding the ResultReceiver that gets the outcome (set by RequestManager). */
    public static final String INTENT_EXTRA_RECEIVER = "com.foxykeep.datadroid.extra.receiver";

    /** Result codes sent to the ResultReceiver. */
    public static final int SUCCESS_CODE = 0;
    public static final int ERROR_CODE = -1;

    /** Keys of the error Bundle sent with ERROR_CODE. */
    public static final String RECEIVER_EXTRA_ERROR_TYPE = "com.foxykeep.datadroid.extra.errorType";
    public static final String RECEIVER_EXTRA_CONNECTION_ERROR_STATUS_CODE =
            "com.foxykeep.datadroid.extra.connectionErrorStatusCode";
    public static final int ERROR_TYPE_CONNECTION = 1;
    public static final int ERROR_TYPE_DATA = 2;

    /**
     * The work for one request type.
     */
    public interface Operation {
        Bundle execute(Context context, Request request) throws ConnectionException, DataException;
    }

    private ExecutorService mThreadPool;
    private final Object mLock = new Object();
    private int mRunning;
    private int mLastStartId;

    /**
     * @return how many requests may run at the same time (1 unless a subclass says otherwise).
     */
    protected int getMaximumNumberOfThreads() {
        return 1;
    }

    public abstract Operation getOperationForType(int requestType);

    @Override
    public void onCreate() {
        super.onCreate();
        mThreadPool = Executors.newFixedThreadPool(Math.max(1, getMaximumNumberOfThreads()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (mLock) {
            mLastStartId = startId;
            mRunning++;
        }
        final Request request = intent.getParcelableExtra(INTENT_EXTRA_REQUEST);
        final ResultReceiver receiver = intent.getParcelableExtra(INTENT_EXTRA_RECEIVER);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handleRequest(request, receiver);
                } finally {
                    synchronized (mLock) {
                        mRunning--;
                        if (mRunning == 0) {
                            stopSelf(mLastStartId);
                        }
                    }
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void handleRequest(Request request, ResultReceiver receiver) {
        Bundle error = new Bundle();
        try {
            Operation operation = getOperationForType(request.getRequestType());
            if (operation == null) {
                throw new IllegalArgumentException("no operation for request type " + request.getRequestType());
            }
            receiver.send(SUCCESS_CODE, operation.execute(this, request));
            return;
        } catch (ConnectionException e) {
            Log.e(TAG, "Connection error", e);
            error.putInt(RECEIVER_EXTRA_ERROR_TYPE, ERROR_TYPE_CONNECTION);
            error.putInt(RECEIVER_EXTRA_CONNECTION_ERROR_STATUS_CODE, e.getStatusCode());
        } catch (DataException e) {
            Log.e(TAG, "Data error", e);
            error.putInt(RECEIVER_EXTRA_ERROR_TYPE, ERROR_TYPE_DATA);
        } catch (RuntimeException e) {
            Log.e(TAG, "Operation failed", e);
            error.putInt(RECEIVER_EXTRA_ERROR_TYPE, ERROR_TYPE_DATA);
        }
        receiver.send(ERROR_CODE, error);
    }

    @Override
    public void onDestroy() {
        mThreadPool.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
