/*
 * A delayed progress dialog driven by one shared action field and a Runnable. Each public call
 * sets action and hands this object to the application's invokeLater, and run performs whatever
 * action is current when it executes. show goes through Setup, which reschedules a Show after
 * LOADING_DELAY, so a hide that arrives before then leaves the dialog unshown. A user cancel sets
 * wasCanceled and schedules a Hide, which dismisses the dialog and forwards the cancel to the
 * listener given to show.
 */
package com.belvevik.luul.ui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.ContextThemeWrapper;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;

public class LoadingDialog implements Runnable, OnCancelListener {

    enum Action {
        Show, Hide, Setup
    }

    private final Context parentActivity;
    private ProgressDialog dialog;
    /**
     * Read by run when it executes, not when it is scheduled, so a later call overrides any
     * pending action.
     */
    private Action action;
    /**
     * The delay passed to invokeLater before showing and before the follow-up hide.
     */
    private final int LOADING_DELAY = 250;
    private String loadingMessage;
    private boolean indeterminate = true; // i.e. default to spinning/busy
    private OnCancelListener onCancelListener;
    /**
     * Set only by onCancel and reset by each three-argument show; it decides whether Hide notifies
     * onCancelListener.
     */
    private boolean wasCanceled;

    /**
     * Always created via a parent
     *
     * @param parentActivity
     */
    public LoadingDialog(final Context parentActivity) {
        this.parentActivity = parentActivity;
    }


    /**
     * Schedules the given action after a delay
     *
     * @param newAction
     * @param delay
     */
    private void runAction(final Action newAction, final int delay) {
        action = newAction;
        NbsBaseApplication.getInstance().invokeLater(this, delay);
    }

    /**
     * Hides the view, immediately if requested, and again after a delay
     *
     * @param wait
     */
    public void hide(boolean wait) {
        // With wait true, the dialog is dismissed at once; the delayed Hide is still scheduled and
        // finds dialog null unless a Show ran in between.
        if (wait) {
            action = Action.Hide;
            run();
        }
        runAction(Action.Hide, LOADING_DELAY);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancellation comes from the back key, since the dialog is cancelable but not on outside
        // touch; the dismissal and listener call happen in run.
        wasCanceled = true;
        runAction(Action.Hide, 0);
    }

    /**
     * Show & hide the view
     *
     * @see Runnable#run()
     */
    @Override
    public void run() {
        try {
            // If hide is called before the Show run executes, that run finds action set to Hide
            // and dialog null, so the dialog never appears.
            if (action == Action.Setup) {
                // Delay showing the dialog
                runAction(Action.Show, LOADING_DELAY);
            } else if (action == Action.Show) {
                // The dialog is created once and reused by later Show actions until a Hide clears
                // it.
                if (dialog == null) {
                    dialog = new ProgressDialog(new ContextThemeWrapper(parentActivity, R.style.DialogTheme));
                    dialog.setCancelable(true);
                    dialog.setOnCancelListener(this);
                    dialog.setCanceledOnTouchOutside(false);
                    // Progress in the horizontal style runs from 0 to 100.
                    dialog.setMax(100);
                }
                if (indeterminate) {
                    dialog.setIndeterminate(indeterminate);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                } else {
                    dialog.setIndeterminate(false);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                }
                dialog.setMessage(loadingMessage);
                dialog.show();
            } else if (action == Action.Hide && dialog != null) {

                // The dismissed dialog is kept so it can be passed to the cancel listener after
                // the field is cleared.
                final ProgressDialog shownDialog = dialog;
                dialog.dismiss();
                dialog = null;

                try {
                    if (wasCanceled && onCancelListener != null) {
                        onCancelListener.onCancel(shownDialog);
                    }
                    // The listener is cleared after any hide, so it fires at most once per show
                    // and not at all after a normal hide.
                    onCancelListener = null;
                } catch (Throwable e) {
                    // Nothing to do
                }
            }
        } catch (Throwable e) {
            // Nothing to do
        }
    }

    /**
     * @param value
     *            - Default to true
     */
    public void setIndeteminate(boolean value) {
        indeterminate = value;

    }

    /**
     * Has no effect until a Show has created the dialog.
     */
    public void setProgress(int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    /**
     * Shows the view via a delay on the thread
     */
    public void show(OnCancelListener cancelListener, String message, boolean indeterminate) {
        onCancelListener = cancelListener;
        wasCanceled = false;
        this.loadingMessage = message;
        this.indeterminate = indeterminate;
        this.runAction(Action.Setup, 0);
    }

    public void show(boolean indeterminate) {
        show(indeterminate, null);
    }

    public void show(boolean indeterminate, String message) {
        if (message == null) {
            // A null message falls back to the please_wait string.
            loadingMessage = parentActivity.getString(R.string.please_wait);
        } else {
            loadingMessage = message;
        }
        show(null, loadingMessage, indeterminate);
    }
}
