/*
 * Shows a SingleFixedChoicePage's choices as a single-choice list. onAttach finds the callbacks,
 * onCreate fetches the page by its key, and onCreateView marks the stored choice. A tap writes the
 * chosen string under SIMPLE_DATA_KEY and notifies the model.
 */
package com.belvevik.luul.ui.wizardpager.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvevik.luul.R;
import com.belvevik.luul.ui.wizardpager.model.Page;
import com.belvevik.luul.ui.wizardpager.model.SingleFixedChoicePage;

import java.util.List;

/**
 * List of a SingleFixedChoicePage's choices; tapping one stores it as the page value.
 */
public class SingleChoiceFragment extends Fragment {
    private static final String ARG_KEY = "key";

    private SingleFixedChoicePage mPage;
    private String mKey;
    private PageFragmentCallbacks mCallbacks;

    /**
     * The key is kept in the arguments so it survives recreation; the callbacks are only a field,
     * so a fragment rebuilt through the no-arg constructor gets them in onAttach.
     */
    public static SingleChoiceFragment create(String key, PageFragmentCallbacks pageFragmentCallbacks) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        SingleChoiceFragment singleChoiceFragment = new SingleChoiceFragment(pageFragmentCallbacks);
        singleChoiceFragment.setArguments(args);
        return singleChoiceFragment;
    }

    public SingleChoiceFragment() {
    }

    public SingleChoiceFragment(PageFragmentCallbacks pageFragmentCallbacks) {
        mCallbacks = pageFragmentCallbacks;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Lookup order is constructor value, then parent fragment, then activity. onAttach runs
        // before onCreate, which throws if none of them matched.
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
        // The cast requires the key to name a SingleFixedChoicePage.
        mPage = (SingleFixedChoicePage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wizard_page_choices, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

        final List<String> choices = mPage.getChoices();
        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, android.R.id.text1, choices));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Marks the stored choice, if any.
        int selected = choices.indexOf(mPage.getData().getString(Page.SIMPLE_DATA_KEY));
        // indexOf gives -1 when nothing is stored or the stored value is not a current choice, so
        // no row is marked. Example: with choices [Yes, No] and "No" stored, row 1 is marked.
        if (selected >= 0) {
            listView.setItemChecked(selected, true);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so the stored string is
                // the tapped row's text; tapping the row already chosen stores it again and still
                // notifies.
                mPage.getData().putString(Page.SIMPLE_DATA_KEY, choices.get(position));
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
