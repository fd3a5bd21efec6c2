package org.dorlavo.seedcounter.mobile.activities;

import android.os.Message;
import android.widget.Toast;

/**
 * {@link android.os.Handler}, responsible for performing actions
 * with the UI.
 *
 * The handler performs the following actions: inform user that
 * there is no data to display, show the alert dialog for labels
 * input, and inform user that the URL has been saved.
 */
class DisplayDataHandler extends ActivityHandler {
    final DisplayDataActivity activity;

    /**
     * Initializes the handler for UI actions, required in the
     * {@link DisplayDataActivity}.
     *
     * @param localRef instance of {@link DisplayDataActivity}
     * @param displayDataRef reference to the
     *                                {@link
     *                                DisplayDataActivity}
     *                                instance
     */
    DisplayDataHandler(DisplayDataActivity localRef, DisplayDataActivity displayDataRef) {
        super(displayDataRef);
        activity = localRef;
    }

    /**
     * Handles the Android UI messages.
     *
     * The handler shows a toast when no data is available.
     * Furthermore, the handler shows the <code>AlertDialog</code>
     * for the labels input and it shows a toast when the URL
     * has been saved.
     *
     * @param message the Android UI message
     */
    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        // Messages that arrive after the referenced activity is gone are dropped.
        DisplayDataActivity current = displayDataRef.get();
        if (current != null) {
            if (message != null) {
                // Code 0 shows the no-data toast, 1 opens the label dialog and 2 confirms the
                // saved URL. Any other code, and a null message, does nothing here, although the
                // superclass has already received it.
                switch (message.what) {
                    case 0:
                        Toast.makeText(activity, "No data available.",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        activity.labelDialog.show();
                        break;
                    case 2:
                        Toast.makeText(activity, "The URL has been saved.",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
