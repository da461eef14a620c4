/*
 * A single-choice radio list dialog that reports the checked position and a caller-given tag to an
 * owner when the positive button is pressed. show builds the fragment, stores every display value
 * in its arguments Bundle and attaches the owner, and onCreateDialog rebuilds the AlertDialog from
 * those arguments, so the dialog survives recreation. The owner reference lives only in a field,
 * so after recreation resolveOwner falls back to the target fragment, then the parent fragment,
 * then the activity, taking the first that implements AlertDialogRadioOwner.
 */
package com.belvevik.luul.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.belvevik.luul.R;

public class AlertDialogRadio extends DialogFragment {

	private static final String ALERT_RADIO_TAG = "tag";
	private static final String TITLE = "title";
	private static final String RADIO_BUTTON_CONTENT_LIST = "radioButtonContentList";
	private static final String DEFAULT_SELECTED_RADIO_POSITION = "defaultSelectedRadioPosition";
	private static final String POSITIVE_BUTTON_TEXT = "posButtonText";
	private static final String CANCEL_BUTTON_TEXT = "cancelButtonText";

	/**
	 * Set only by show, so a recreated fragment starts with it null.
	 */
	private AlertDialogRadioOwner owner;

	/**
	 * Lookup order is explicit owner, target fragment, parent fragment, activity; it returns null
	 * if none implements the interface, and the selection is then dropped.
	 */
	private AlertDialogRadioOwner resolveOwner() {
		if (owner != null) {
			return owner;
		}
		if (getTargetFragment() instanceof AlertDialogRadioOwner) {
			return (AlertDialogRadioOwner) getTargetFragment();
		}
		if (getParentFragment() instanceof AlertDialogRadioOwner) {
			return (AlertDialogRadioOwner) getParentFragment();
		}
		if (getActivity() instanceof AlertDialogRadioOwner) {
			return (AlertDialogRadioOwner) getActivity();
		}
		return null;
	}

	/**
	 * The tag is stored as a String and read back as a CharSequence in the click listener.
	 */
	private static Bundle buildArgs(String tag, CharSequence title, CharSequence[] radioButtonContentList,
			int defaultSelectedRadioPosition, CharSequence positiveButtonText, CharSequence cancelButtonText) {
		Bundle bundle = new Bundle();
		bundle.putString(ALERT_RADIO_TAG, tag);
		bundle.putCharSequence(TITLE, title);
		bundle.putCharSequenceArray(RADIO_BUTTON_CONTENT_LIST, radioButtonContentList);
		bundle.putCharSequence(POSITIVE_BUTTON_TEXT, positiveButtonText);
		bundle.putCharSequence(CANCEL_BUTTON_TEXT, cancelButtonText);
		bundle.putInt(DEFAULT_SELECTED_RADIO_POSITION, defaultSelectedRadioPosition);
		return bundle;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Passed as the initially checked item; -1 leaves nothing checked, so an immediate
		// positive click takes the no-choice branch.
		int position = bundle.getInt(DEFAULT_SELECTED_RADIO_POSITION);
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(bundle.getCharSequence(TITLE));
		// No item listener is needed, because the list view tracks the checked row and the
		// positive listener reads it from there.
		b.setSingleChoiceItems(bundle.getCharSequenceArray(RADIO_BUTTON_CONTENT_LIST), position, null);
		b.setPositiveButton(bundle.getCharSequence(POSITIVE_BUTTON_TEXT), positiveListener);
		// A null listener on the negative button closes the dialog without notifying the owner.
		b.setNegativeButton(bundle.getCharSequence(CANCEL_BUTTON_TEXT), null);
		AlertDialog d = b.create();
		d.setCanceledOnTouchOutside(false);
		return d;
	}

	DialogInterface.OnClickListener positiveListener = new Dialog.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			AlertDialog alert = (AlertDialog) dialog;
			// Reads the row checked at click time, or -1 when none is checked.
			int position = alert.getListView().getCheckedItemPosition();
			CharSequence tags = getArguments().getCharSequence(ALERT_RADIO_TAG);
			// A null tag is reported to the owner as an empty string.
			if (tags == null) {
				tags = "";
			}
			if (position == -1) {
				// no choice made
				Toast.makeText(getActivity(), R.string.please_select_an_option, Toast.LENGTH_LONG).show();
			} else {
				AlertDialogRadioOwner currentOwner = resolveOwner();
				if (currentOwner != null) {
					currentOwner.onAlertDialogRadioItemSelected(position, tags.toString());
				}
			}
		}
	};

	public interface AlertDialogRadioOwner {
		public void onAlertDialogRadioItemSelected(int position, String tag);
	}

	/**
	 * Creates and displays a list alert dialog with radio buttons.
	 * 
	 * @param fragmentManager
	 *            - The fragment manager
	 * @param tag
	 *            - The tag for the fragment
	 * @param title
	 *            - The title of the dialog
	 * @param radioButtonContentList
	 *            - The content for the radio buttons
	 * @param defaultSelectedRadioPosition
	 *            - The default selected radio button content
	 * @param positiveButtonText
	 *            - The text for the positive button
	 * @param cancelButtonText
	 *            - The text for the cancel button
	 * @param alertOwner
	 *            - The object that the radio content is being sent to
	 */
	public static void show(FragmentManager fragmentManager, String tag, CharSequence title,
			CharSequence[] radioButtonContentList, int defaultSelectedRadioPosition, CharSequence positiveButtonText,
			CharSequence cancelButtonText, AlertDialogRadioOwner alertOwner) {
		AlertDialogRadio alertDialogRadio = new AlertDialogRadio();
		alertDialogRadio.owner = alertOwner;
		// Only an owner fragment in the same FragmentManager becomes the target fragment; any
		// other owner is reachable only through the field, which recreation clears.
		if (alertOwner instanceof Fragment && ((Fragment) alertOwner).getFragmentManager() == fragmentManager) {
			alertDialogRadio.setTargetFragment((Fragment) alertOwner, 0);
		}
		alertDialogRadio.setArguments(buildArgs(tag, title, radioButtonContentList, defaultSelectedRadioPosition,
				positiveButtonText, cancelButtonText));
		alertDialogRadio.show(fragmentManager, tag);
	}
}
