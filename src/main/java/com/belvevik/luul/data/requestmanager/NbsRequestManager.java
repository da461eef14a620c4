/*
 * Keeps one process-wide request manager that sends requests to NbsService. The first context
 * passed in builds it, and later contexts are ignored.
 */
package com.belvevik.luul.data.requestmanager;

import android.content.Context;

import com.belvevik.luul.data.service.NbsService;
import com.foxykeep.datadroid.requestmanager.RequestManager;

public final class NbsRequestManager extends RequestManager {

    private static NbsRequestManager sInstance;

    private NbsRequestManager(Context context) {
        super(context, NbsService.class);
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized NbsRequestManager from(Context context) {
        if (sInstance == null) {
            sInstance = new NbsRequestManager(context);
        }

        return sInstance;
    }
}
