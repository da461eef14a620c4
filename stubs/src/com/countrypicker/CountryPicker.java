/*
 * Stand-in for countrypicker's CountryPicker (com.countrypicker), which no registry serves.
 * A support DialogFragment titled with the given title that lists every country of
 * java.util.Locale.getISOCountries() by its display name in the default locale, sorted by name;
 * a tap calls CountryPickerListener.onSelectCountry(name, code). No search box, no flags.
 */
package com.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * newInstance puts the title in the fragment's arguments, and onCreateView reads it back each time
 * it builds the list. Each row's position is an index into the collator-sorted name-and-code
 * pairs, so a tap returns that row's code. setListener has to be called before the first tap.
 */
public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialogTitle";

    private CountryPickerListener mListener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString(ARG_TITLE));
        final List<String[]> countries = new ArrayList<String[]>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new String[]{new Locale("", code).getDisplayCountry(), code});
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return collator.compare(a[0], b[0]);
            }
        });
        List<String> names = new ArrayList<String>();
        for (String[] country : countries) {
            names.add(country[0]);
        }

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] country = countries.get(position);
                mListener.onSelectCountry(country[0], country[1]);
            }
        });
        return listView;
    }
}
