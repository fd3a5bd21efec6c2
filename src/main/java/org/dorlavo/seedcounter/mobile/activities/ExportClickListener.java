package org.dorlavo.seedcounter.mobile.activities;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

import org.dorlavo.seedcounter.mobile.ResolutionException;

/**
 * The {@link DisplayDataActivity.DataSectionFragment} action
 * listener for the Export button.
 *
 */
class ExportClickListener implements View.OnClickListener {
    final DisplayDataActivity.DataSectionFragment fragment;

    /**
     * Initializes the fragment button listener.
     *
     * @param viewFragment the <a>Fragment</a>, containing the
     *                     button with the attached listener
     */
    ExportClickListener(DisplayDataActivity.DataSectionFragment viewFragment) {
        fragment = viewFragment;
    }

    /**
     * Handles the button click.
     *
     * Triggers the global data export action after the button
     * is clicked.
     *
     * @param view the view corresponding to the clicked button
     */
    @Override
    public void onClick(View view) {
        try {
            // If export throws, setResult and finish are skipped, so the activity stays open and
            // only the error toasts appear.
            DisplayDataActivity.dataStore.exportSelected();
            Toast.makeText(fragment.getActivity(),
                    "Data successfully exported to TSV file.",
                    Toast.LENGTH_SHORT).show();
            // RESULT_OK with an empty intent reports success to the caller. It must be set before
            // finish for the caller to receive it.
            Intent data = new Intent();
            fragment.getActivity().setResult(RESULT_OK, data);
            fragment.getActivity().finish();
        } catch(IOException e) {
            // IOException shows a fixed message followed by the exception's own text.
            // ResolutionException shows only its own text.
            Toast.makeText(fragment.getActivity(),
                    "Error: can not export file to TSV.",
                    Toast.LENGTH_SHORT).show();
            Toast.makeText(fragment.getActivity(), e.getLocalizedMessage(),
                    Toast.LENGTH_LONG).show();
        } catch (ResolutionException e) {
            Toast.makeText(fragment.getActivity(), e.getLocalizedMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }
}
