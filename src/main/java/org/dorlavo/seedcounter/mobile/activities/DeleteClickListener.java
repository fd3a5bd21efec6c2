package org.dorlavo.seedcounter.mobile.activities;

import android.view.View;
import android.widget.Toast;

import org.dorlavo.seedcounter.mobile.ResolutionException;

/**
 * The {@link DisplayDataActivity.DataSectionFragment} action
 * listener for the Delete button.
 *
 */
class DeleteClickListener implements View.OnClickListener {
    final DisplayDataActivity.DataSectionFragment fragment;

    /**
     * Initializes the fragment button listener.
     *
     * @param viewFragment the <a>Fragment</a>, containing the
     *                     button with the attached listener
     */
    DeleteClickListener(DisplayDataActivity.DataSectionFragment viewFragment) {
        fragment = viewFragment;
    }

    /**
     * Handles the button click.
     *
     * Triggers the data delete action without confirming the
     * operation.
     *
     * @param view the view corresponding to the clicked button
     */
    @Override
    public void onClick(View view) {
        try {
            // Data is deleted at once with no confirmation. On success the activity finishes
            // without setting a result.
            DisplayDataActivity.dataStore.deleteSelected();
            Toast.makeText(fragment.getActivity(),
                    "The data has been deleted.",
                    Toast.LENGTH_SHORT).show();
            fragment.getActivity().finish();
        } catch (ResolutionException e) {
            Toast.makeText(fragment.getActivity(), e.getLocalizedMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }
}
