/*
 * Lets fragments hosted by a BaseActivity use its single progress dialog, and check whether they
 * still have a live screen before touching views; under any other host the progress calls do
 * nothing.
 */
package com.belderix.bta;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the list fragments: tells when the fragment is gone and shows its page's progress.
 */
public class BaseFragment extends Fragment {

    /** True when a late result has no screen to go to. */
    public boolean isFragmentGone() {
        FragmentActivity activity = getActivity();
        return !isAdded() || activity == null || activity.isFinishing() || getView() == null;
    }

    public void showProgress() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).showProgress();
    }

    public void disProgress() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).disProgress();
    }
}
