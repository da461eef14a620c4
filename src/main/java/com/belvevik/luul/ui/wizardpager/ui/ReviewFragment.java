/*
 * Lists every review item of the wizard's current page sequence and rebuilds the list whenever the
 * model reports a data or tree change. onCreateView finds the callbacks, registers with the model
 * and fills the list at once; onDestroyView unregisters. mCurrentReviewItems holds the items
 * behind the rows, so a tap can map its position back to a page key.
 */
package com.belvevik.luul.ui.wizardpager.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belvevik.luul.R;
import com.belvevik.luul.ui.wizardpager.model.AbstractWizardModel;
import com.belvevik.luul.ui.wizardpager.model.ModelCallbacks;
import com.belvevik.luul.ui.wizardpager.model.Page;
import com.belvevik.luul.ui.wizardpager.model.ReviewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Last step of a wizard: every value entered, page by page. Tapping a row goes back to its page.
 */
public class ReviewFragment extends Fragment implements ModelCallbacks {

    /**
     * Implemented by the wizard screen.
     */
    public interface Callbacks {
        AbstractWizardModel onGetModel();

        void onEditScreenAfterReview(String pageKey);
    }

    private Callbacks mCallbacks;
    private AbstractWizardModel mWizardModel;
    private ListView mListView;
    private List<ReviewItem> mCurrentReviewItems;

    public ReviewFragment() {
    }

    public ReviewFragment(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wizard_page_choices, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(R.string.wizard_review);

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mCurrentReviewItems, which is replaced together with the
                // adapter, so rows and items stay matched.
                mCallbacks.onEditScreenAfterReview(mCurrentReviewItems.get(position).getPageKey());
            }
        });

        // The click listener reads mCallbacks only when a row is tapped, so setting it after the
        // listener works. Lookup order is constructor value, then parent fragment, then activity;
        // with none, onGetModel throws.
        if (mCallbacks == null) {
            if (getParentFragment() instanceof Callbacks) {
                mCallbacks = (Callbacks) getParentFragment();
            } else if (getActivity() instanceof Callbacks) {
                mCallbacks = (Callbacks) getActivity();
            }
        }
        mWizardModel = mCallbacks.onGetModel();
        mWizardModel.registerListener(this);
        // Called directly once so the list is filled before any change arrives.
        onPageTreeChanged();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerListener in onCreateView, so the model stops calling a fragment whose
        // list is gone.
        mWizardModel.unregisterListener(this);
    }

    @Override
    public void onPageTreeChanged() {
        // A tree change is handled as a data change; the changed page is not used, since every
        // call rebuilds all the rows.
        onPageDataChanged(null);
    }

    @Override
    public void onPageDataChanged(Page changedPage) {
        ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
        // Each page appends its own rows, so items follow page order and then each page's own
        // order.
        for (Page page : mWizardModel.getCurrentPageSequence()) {
            page.getReviewItems(reviewItems);
        }
        mCurrentReviewItems = reviewItems;

        // Title on the first line, value (or "..." when empty) on the second.
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (ReviewItem reviewItem : reviewItems) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", reviewItem.getTitle());
            row.put("value", TextUtils.isEmpty(reviewItem.getDisplayValue()) ? "..." : reviewItem.getDisplayValue());
            rows.add(row);
        }
        // "title" and "value" map to the two text lines of the platform's two-line row.
        mListView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[] { "title", "value" }, new int[] { android.R.id.text1, android.R.id.text2 }));
    }
}
