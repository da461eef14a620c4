/*
 * Shows a retry-or-cancel dialog for one failed request and reports the choice to a listener.
 * show() creates the fragment, hands it the request and listener directly, and adds it to the
 * activity's fragment manager. Because these are plain fields rather than arguments, the fragment
 * retains its instance so they survive a configuration change. The listener hears retry from the
 * positive button, and cancel from either the negative button or a back press or outside tap.
 */
package com.belvevik.luul.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.belvevik.luul.R;
import com.foxykeep.datadroid.requestmanager.Request;

/**
 * Tells the user that a request could not reach the server and offers to send it again. The
 * listener hears which choice was made for the request.
 */
public class ConnectionErrorDialogFragment extends DialogFragment {

    private static final String TAG = "ConnectionErrorDialogFragment";

    public interface ConnectionErrorDialogListener {
        public void connectionErrorDialogCancel(Request request);

        public void connectionErrorDialogRetry(Request request);
    }

    /**
     * Set only by show(); with no arguments bundle, both fields rely on the retained instance to
     * outlive a rotation.
     */
    private Request mRequest;
    private ConnectionErrorDialogListener mListener;

    /**
     * Entry point; the fragment is tagged with TAG in the activity's support fragment manager.
     */
    public static void show(FragmentActivity activity, Request request, ConnectionErrorDialogListener listener) {
        ConnectionErrorDialogFragment fragment = new ConnectionErrorDialogFragment();
        fragment.mRequest = request;
        fragment.mListener = listener;
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the request and the listener are kept across a configuration change
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // keep the dialog showing when the retained fragment's view is rebuilt
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.connection_error_title)
                .setMessage(R.string.connection_error_message)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry hands back the same request object, so the listener can send it
                        // again unchanged.
                        mListener.connectionErrorDialogRetry(mRequest);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.connectionErrorDialogCancel(mRequest);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or outside tap cancels the dialog, which goes through here rather than the
        // negative button, so the listener hears cancel in that case too.
        mListener.connectionErrorDialogCancel(mRequest);
    }
}
