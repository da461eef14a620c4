/*
 * A date picker dialog fragment that forwards the chosen date to a listener. setStartDate, called
 * before showing, sets the listener and the initial day, zero-based month and year.
 * onSaveInstanceState and onCreateDialog carry those three values across recreation. On a positive
 * click, onDateSet finds the listener (stored owner, then target fragment, then activity) and
 * passes the date on.
 */
package com.belvevik.luul.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.belvevik.luul.R;

public class DateDialog extends SherlockDialogFragment implements android.app.DatePickerDialog.OnDateSetListener {
    public static final String DATE_DIALOG_YEAR = "year";
    public static final String DATE_DIALOG_MONTH = "month";
    public static final String DATE_DIALOG_DAY = "day";

    /**
     * The defaults are 31 December 1985; the month is zero-based as DatePickerDialog expects, so
     * 11 is December.
     */
    private static final int INIT_YEAR = 1985;
    private static final int INIT_MONTH = 11;
    private static final int INIT_DAY = 31;

    private int day = INIT_DAY;
    private int month = INIT_MONTH;
    private int year = INIT_YEAR;

    private boolean cancelDialog = false;


    public interface DateDialogListener extends android.app.DatePickerDialog.OnDateSetListener { }

    private DateDialogListener owner;


    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // A saved bundle overrides the values from setStartDate, and missing keys fall back to the
        // defaults.
        if(bundle != null) {
            day = bundle.getInt(DATE_DIALOG_DAY, INIT_DAY);
            month = bundle.getInt(DATE_DIALOG_MONTH, INIT_MONTH);
            year = bundle.getInt(DATE_DIALOG_YEAR, INIT_YEAR);
        }

        // A year below 1 resets all three fields; for example, setStartDate(0, 0, 0) opens on 31
        // December 1985.
        if(year < 1) {
            day = INIT_DAY;
            month = INIT_MONTH;
            year = INIT_YEAR;
        }

        // Passing this as the OnDateSetListener routes the picked date to onDateSet.
        final DatePickerDialog dpd = new DatePickerDialog(new ContextThemeWrapper(getActivity(), R.style.DialogTheme), this, year, month, day);
        // The dialog itself is the positive button's listener, and its click handling reports the
        // date to the OnDateSetListener.
        dpd.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), dpd);
        // The empty listener lets the negative button close the dialog without reporting a date.
        dpd.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }

        });

        dpd.setCanceledOnTouchOutside(false);
        return dpd;
    }

    public void onDateSet(DatePicker datePicker, int theYear, int monthOfYear, int dayOfMonth) {
        // The resolved listener is cached in owner, so later calls skip the lookup.
        if(owner == null && getTargetFragment() instanceof DateDialogListener) {
            owner = (DateDialogListener) getTargetFragment();
        }
        if(owner == null && getActivity() instanceof DateDialogListener) {
            owner = (DateDialogListener) getActivity();
        }
        // If no listener is found, the date is dropped.
        if(owner != null) {
            owner.onDateSet(datePicker, theYear, monthOfYear, dayOfMonth);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putInt(DATE_DIALOG_DAY, day);
        bundle.putInt(DATE_DIALOG_MONTH, month);
        bundle.putInt(DATE_DIALOG_YEAR, year);
    }

    /**
     * The argument order is day, month, year, with a zero-based month. A Fragment owner is also
     * made the target fragment, so onDateSet can still find it after recreation clears the owner
     * field.
     */
    public void setStartDate(int dayOfMonth, int monthOfYear, int theYear, DateDialogListener owner){
        this.owner = owner;
        if (owner instanceof android.support.v4.app.Fragment) {
            setTargetFragment((android.support.v4.app.Fragment) owner, 0);
        }

        day = dayOfMonth;
        month = monthOfYear;
        year = theYear;
    }
}
