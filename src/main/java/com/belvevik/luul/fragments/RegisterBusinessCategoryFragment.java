/*
 * Reuses the register-business wizard to add a category and keywords to the business selected in
 * StateManager. It swaps in a smaller wizard model and its own title, and overrides submission to
 * send only the business id plus the parent's category and keywords fields. Sending goes through
 * the parent's sendWizardData, and the result comes back to onSubmitFinished.
 */
package com.belvevik.luul.fragments;

import android.os.Bundle;
import android.widget.Toast;

import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.UserSimpleServerResponse;
import com.belvevik.luul.ui.wizardpager.RegisterBusinessCategoryWizardModel;
import com.belvevik.luul.ui.wizardpager.model.AbstractWizardModel;
import com.belvevik.luul.utils.WSConfig;

import java.util.HashMap;

/**
 * The add-category wizard of the business detail screen: a category and its keywords for the
 * selected business, sent to "business/register_business_category". On success the detail
 * screen is fetched again.
 */
public class RegisterBusinessCategoryFragment extends RegisterBusinessFragment {

    public static final RegisterBusinessCategoryFragment newInstance() {
        return new RegisterBusinessCategoryFragment();
    }

    @Override
    protected AbstractWizardModel createWizardModel() {
        // Called by the parent's onCreate, so this model's pages form the sequence the pager and
        // submit code read.
        return new RegisterBusinessCategoryWizardModel(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.new_business_category));
    }

    @Override
    protected void submitWizard() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("business_id", String.valueOf(StateManager.getInstance().getSelectedBusinessId()));
        // Reads the inherited page sequence, so only this model's category and keyword pages
        // contribute.
        putCategoryAndKeywords(params);

        // sendWizardData adds the shared parameters, including user_id, before posting.
        sendWizardData(WSConfig.WS_REGISTER_BUSINESS_CATEGORY_URL, params);
    }

    @Override
    protected void onSubmitFinished(UserSimpleServerResponse response) {
        // Unlike the parent, success needs only the status; no business_id is read from the reply.
        if (response != null && "success".equals(response.getStatus())) {
            Toast.makeText(getActivity(), R.string.request_successful, Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().popBackStack();
            // The detail screen is fetched again after the wizard is popped, so it shows the new
            // category.
            StateManager.getInstance().callFullSingleBusinessDetailsWS(StateManager.getInstance().getSelectedBusinessId());
        } else {
            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }
}
