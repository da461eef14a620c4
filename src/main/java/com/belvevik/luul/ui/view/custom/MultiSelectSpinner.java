/*
 * Keeps item strings with a parallel checked flag for each; a tap opens a check-box dialog whose
 * ticks update the flags, and every change rebuilds the spinner's single row from the checked
 * items.
 */
package com.belvevik.luul.ui.view.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A spinner whose dropdown is a list of check boxes. It shows the checked items joined with
 * ", ".
 */
public class MultiSelectSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * items and selection always have equal length; both start empty, so calls before setItems
     * loop zero times.
     */
    private String[] items = new String[0];
    private boolean[] selection = new boolean[0];
    private ArrayAdapter<String> simpleAdapter;

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter only ever holds one string, the joined text, so that is the one row shown.
        simpleAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(simpleAdapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selection[which] = isChecked;
        refreshDisplay();
    }

    @Override
    public boolean performClick() {
        // Replaces the normal dropdown; OK needs no listener because onClick already stores each
        // tick.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selection, this)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    public void setItems(String[] items) {
        this.items = items;
        // Earlier ticks are dropped: every new item starts unchecked.
        selection = new boolean[items.length];
        refreshDisplay();
    }

    /**
     * Checks exactly the given items; values that are not among the items are ignored.
     */
    public void setSelection(String[] selectedItems) {
        List<String> selected = Arrays.asList(selectedItems);
        for (int i = 0; i < items.length; i++) {
            // With items {A, B, C} and selectedItems {C, X}, selection becomes {false, false,
            // true} and the spinner shows C.
            selection[i] = selected.contains(items[i]);
        }
        refreshDisplay();
    }

    public List<String> getSelectedStrings() {
        List<String> selected = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) {
                selected.add(items[i]);
            }
        }
        return selected;
    }

    private void refreshDisplay() {
        simpleAdapter.clear();
        simpleAdapter.add(TextUtils.join(", ", getSelectedStrings()));
    }
}
