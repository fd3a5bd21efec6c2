package org.dorlavo.seedcounter.mobile.activities;

import android.view.View;
import android.widget.Toast;

import java.io.IOException;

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
        Toast toast;
        try {
            // Data is deleted at once with no confirmation. On success the activity finishes
            // without setting a result.
            DisplayDataActivity.dataStore.b();
            Toast.makeText(fragment.d(),
                    "The data has been deleted.",
                    Toast.LENGTH_SHORT).show();
            fragment.d().finish();
        } catch (IOException e) {
            // On failure the activity stays open. IOException shows a fixed message and then the
            // exception text, while ResolutionException shows only its text.
            Toast.makeText(fragment.d(),
                    "Error: can not delete data.",
                    Toast.LENGTH_SHORT).show();
            toast = Toast.makeText(fragment.d(), e.getLocalizedMessage(),
                    Toast.LENGTH_LONG);
            toast.show();
        } catch (ResolutionException e) {
            toast = Toast.makeText(fragment.d(), e.getLocalizedMessage(),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
