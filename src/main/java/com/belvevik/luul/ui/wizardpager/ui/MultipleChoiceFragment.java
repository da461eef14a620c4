/*
 * Shows a MultipleFixedChoicePage's choices as a checkable list. onAttach finds the callbacks,
 * onCreate uses them to fetch the page by key, and onCreateView checks the stored choices. On each
 * tap it rebuilds the whole selection from the list's checked positions, stores it under
 * SIMPLE_DATA_KEY and notifies the model.
 */
package com.belvevik.luul.ui.wizardpager.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvevik.luul.R;
import com.belvevik.luul.ui.wizardpager.model.MultipleFixedChoicePage;
import com.belvevik.luul.ui.wizardpager.model.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkable list of a MultipleFixedChoicePage's choices; every tap stores the checked choices, in
 * list order, as the page value.
 */
public class MultipleChoiceFragment extends Fragment {
    private static final String ARG_KEY = "key";

    private MultipleFixedChoicePage mPage;
    private String mKey;
    private PageFragmentCallbacks mCallbacks;

    /**
     * The key travels in the arguments and the callbacks only in a field, so after recreation
     * through the no-arg constructor onAttach has to find the callbacks.
     */
    public static MultipleChoiceFragment create(String key, PageFragmentCallbacks pageFragmentCallbacks) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        MultipleChoiceFragment multipleChoiceFragment = new MultipleChoiceFragment(pageFragmentCallbacks);
        multipleChoiceFragment.setArguments(args);
        return multipleChoiceFragment;
    }

    public MultipleChoiceFragment() {
    }

    public MultipleChoiceFragment(PageFragmentCallbacks pageFragmentCallbacks) {
        mCallbacks = pageFragmentCallbacks;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Lookup order is constructor value, then parent fragment, then activity. onAttach runs
        // before onCreate, so mCallbacks is set before onGetPage; if nothing matches, onCreate
        // throws.
        if (mCallbacks == null) {
            if (getParentFragment() instanceof PageFragmentCallbacks) {
                mCallbacks = (PageFragmentCallbacks) getParentFragment();
            } else if (activity instanceof PageFragmentCallbacks) {
                mCallbacks = (PageFragmentCallbacks) activity;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mKey = getArguments().getString(ARG_KEY);
        // The cast requires the key to name a MultipleFixedChoicePage.
        mPage = (MultipleFixedChoicePage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wizard_page_choices, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

        final List<String> choices = mPage.getChoices();
        final ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, choices));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Checks the stored choices, if any.
        ArrayList<String> selectedItems = mPage.getData().getStringArrayList(Page.SIMPLE_DATA_KEY);
        // Stored values that are not among the choices are ignored; when nothing is stored, no row
        // is checked.
        if (selectedItems != null) {
            for (int i = 0; i < choices.size(); i++) {
                if (selectedItems.contains(choices.get(i))) {
                    listView.setItemChecked(i, true);
                }
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checked positions can hold false entries for rows that were unchecked, hence
                // the valueAt test. Keys come back in ascending order, so the list keeps list
                // order. Example: with choices A, B, C and A and C checked, [A, C] is stored;
                // unchecking A then stores [C].
                SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
                ArrayList<String> selections = new ArrayList<String>();
                for (int i = 0; i < checkedPositions.size(); i++) {
                    if (checkedPositions.valueAt(i)) {
                        selections.add(choices.get(checkedPositions.keyAt(i)));
                    }
                }
                // The new list replaces the old one, so unchecking every row stores an empty list
                // rather than removing the key.
                mPage.getData().putStringArrayList(Page.SIMPLE_DATA_KEY, selections);
                mPage.notifyDataChanged();
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
}
