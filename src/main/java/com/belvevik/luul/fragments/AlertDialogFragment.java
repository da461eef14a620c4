/*
 * Shows a modal alert with one, two or three buttons and reports clicks and cancellation back to
 * an owner. A static show overload packs the tag, title, message and button labels into the
 * fragment's argument bundle through buildArgs. It then attaches the fragment under the same tag.
 * When the dialog is built, onCreateDialog reads everything back from those arguments, so the
 * dialog can be rebuilt after the fragment is recreated. Every callback passes the tag back, so
 * one owner can tell its dialogs apart.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;

import com.belvevik.luul.R;

/**
 * Alert dialog with up to three buttons.
 * 
 * Button clicks and cancellation are reported to the AlertDialogOwner
 * passed to AlertDialogFragment.show
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * Keys into the argument bundle. buildArgs writes them and onCreateDialog and onCancel read
     * them, so both sides must use the same keys.
     */
    private static final String MESSAGE             = "message";
    private static final String POSITIVE_BUTTON_TEXT = "posButtonText";
    private static final String NEGATIVE_BUTTON_TEXT = "negButtonText";
    private static final String NEUTRAL_BUTTON_TEXT = "neuButtonText";
    private static final String NUMBER_OF_BUTTONS   = "num_buttons";
    private static final String ALERT_TAG           = "tag";
    private static final String TITLE               = "title";

    /**
     * Set directly by show rather than kept in the arguments, so it does not survive recreation.
     * onAttach restores it from the activity where it can, and every callback checks it for null.
     */
    AlertDialogOwner owner;

    /**
     * Interface that a caller can implement if it wishes to receive
     * button click callbacks for the alert dialog.
     */
    public interface AlertDialogOwner {
        public void onPositiveButtonClicked(final String tag);

        public void onNeutralButtonClicked(final String tag);

        public void onNegativeButtonClicked(final String tag);

        public void onCancelled(final String tag);
    }

    /**
     * The button count is the highest tier supplied. Negative text raises it from 1 to 2, and
     * neutral text then raises it to 3 whether or not negative text was given. For example,
     * negative "No" and neutral null give 2; negative null and neutral "Later" give 3.
     */
    static private Bundle buildArgs(final String tag, 
                                    final CharSequence title,
                                    final CharSequence message, 
                                    final CharSequence posButtonText,
                                    final CharSequence negButtonText,
                                    final CharSequence neuButtonText) {
        Bundle args = new Bundle();
        args.putString(ALERT_TAG, tag);
        args.putCharSequence(TITLE, title);
        args.putCharSequence(MESSAGE, message);
        args.putCharSequence(POSITIVE_BUTTON_TEXT, posButtonText);

        // must have at least the positive button filled in
        int numberOfButtons = 1;

        if (negButtonText != null) {
            numberOfButtons = 2;
            args.putCharSequence(NEGATIVE_BUTTON_TEXT, negButtonText);
        }
        
        if(neuButtonText != null){
            numberOfButtons = 3;
            args.putCharSequence(NEUTRAL_BUTTON_TEXT, neuButtonText);
        }

        args.putInt(NUMBER_OF_BUTTONS, numberOfButtons);

        return args;
    }

    /**
     * The tag is used twice: as the fragment-manager tag for the shown fragment and as the value
     * passed back in each owner callback.
     */
    static public void show(final AlertDialogOwner owner, 
                            final FragmentManager fm,
                            final String tag, 
                            final CharSequence title,
                            final CharSequence message,
                            final CharSequence posButtonText) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.owner = owner;
        dialog.setArguments(buildArgs(tag, title, message, posButtonText, null, null));
        dialog.show(fm, tag);
    }

    /**
     * Two-button form: passes null neutral text, so buildArgs gives a count of 2 when the negative
     * text is non-null.
     */
    static public void show(final AlertDialogOwner owner,
                            final FragmentManager fm, 
                            final String tag,
                            final CharSequence title, 
                            final CharSequence message,
                            final CharSequence posButtonText, 
                            final CharSequence negButtonText) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.owner = owner;
        dialog.setArguments(buildArgs(tag, title, message, posButtonText, negButtonText, null));
        dialog.show(fm, tag);
    }
    
    /**
     * Three-button form: neutral text that is not null makes the count 3 in buildArgs.
     */
    static public void show(final AlertDialogOwner owner,
                            final FragmentManager fm, 
                            final String tag,
                            final CharSequence title, 
                            final CharSequence message,
                            final CharSequence posButtonText, 
                            final CharSequence negButtonText,
                            final CharSequence neuButtonText) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.owner = owner;
        dialog.setArguments( buildArgs(tag, title, message, posButtonText, negButtonText, neuButtonText) );
        dialog.show(fm, tag);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // After recreation the owner field is lost; fall back to the activity when it is an owner.
        if (owner == null && activity instanceof AlertDialogOwner) {
            owner = (AlertDialogOwner) activity;
        }
    }

    /**
     * Reads the tag from the arguments, not a field, so the callback still carries the right tag
     * after recreation.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        // fire the cancel event on the owner
        if (owner != null) {
            owner.onCancelled(getArguments().getString(ALERT_TAG));
        }
    }

    /**
     * Buttons are added by threshold on the stored count. The positive button is always added,
     * because buildArgs never stores less than 1. A count of 3 adds both the negative and neutral
     * buttons.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int numberOfButtons = getArguments().getInt(NUMBER_OF_BUTTONS);
        CharSequence title = getArguments().getCharSequence(TITLE);
        CharSequence posButtonText = getArguments().getCharSequence(POSITIVE_BUTTON_TEXT);
        CharSequence message = getArguments().getCharSequence(MESSAGE);

        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity())
                                    .setTitle(title)
                                    .setMessage(message);

        final String tag = getArguments().getString(ALERT_TAG);

        if (numberOfButtons >= 1) {
            ab.setPositiveButton(posButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Checked at click time, because the owner can be null when neither show nor
                    // onAttach supplied one.
                    if (AlertDialogFragment.this.owner != null) {
                        AlertDialogFragment.this.owner.onPositiveButtonClicked(tag);
                    }
                }
            });
        }

        if (numberOfButtons >= 2) {
            ab.setNegativeButton(getArguments().getCharSequence(NEGATIVE_BUTTON_TEXT), new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int whichButton) {
                    if (AlertDialogFragment.this.owner != null) {
                        AlertDialogFragment.this.owner.onNegativeButtonClicked(tag);
                    }
                 }
            }
            );
        }
        
        if (numberOfButtons >= 3){
        	ab.setNeutralButton(getArguments().getCharSequence(NEUTRAL_BUTTON_TEXT), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                	if (AlertDialogFragment.this.owner != null) {
                	    AlertDialogFragment.this.owner.onNeutralButtonClicked(tag);
                	}
                }
            });
        }

        return ab.create(); 
    }
}
