/*
 * Shows stored measurements one per swipeable page and offers export and deletion of them.
 * onCreate creates the shared static MeasurementStore and attaches a SectionPagerAdapter to the
 * pager. The adapter makes one DataSectionFragment per measurement, which lists a summary line and
 * then one line per particle. The same activity is restarted with select-for-export or
 * select-for-delete actions. onResume maps the action to static flags that the fragments read when
 * building their views, to show the selection checkbox and buttons. The export and delete dialogs
 * either act on the whole store at once or start that selection mode, and any result returned to
 * this activity finishes it.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.MeasurementStore;
import app.measure.Measurement;
import app.measure.Particle;

public class DisplayDataActivity extends FragmentActivity {

    final int displayPurpose = 0;
    final int exportPurpose = 1;
    final int deletePurpose = 2;

    /**
     * Static so the static fragment class can read them; onResume sets them from the intent
     * action. They outlive an instance, so an unknown action leaves whatever values the last
     * instance set.
     */
    private static boolean selectionEnabled;
    private static boolean exportEnabled;
    private static boolean deleteEnabled;

    private AlertDialog.Builder labelDialogBuilder;
    EditText labelInput;
    AlertDialog labelDialog;

    SectionPagerAdapter pagerAdapter;
    ViewPager pager;

    private Handler handler = new DisplayDataHandler(this, this);
    
    /**
     * Shared by all instances and by the static fragments and dialogs. Each onCreate replaces it,
     * so an instance started in selection mode also swaps the store an earlier instance reads.
     */
    static MeasurementStore dataStore;

    public static class DataSectionFragment extends Fragment {

        /**
         * One-based page number; the measurement shown is at index pageNumber - 1.
         */
        int pageNumber;
        Measurement measurement;

        CheckBox selectionCheckBox;
        Button exportSelectionButton;
        Button deleteSelectionButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            super.onCreateView(inflater, container, savedInstanceState);
            View contentView = inflater.inflate(R.layout.display_data_section_sample, container, false);

            // Restored state overrides the value from setArguments, so the page survives
            // recreation.
            if (savedInstanceState != null) {
                pageNumber = savedInstanceState.getInt("pageNumber");
            }

            // Looked up in the shared store on every view creation, so the page reflects the
            // store's current contents.
            measurement = dataStore.getMeasurements().get(pageNumber-1);

            if(null != measurement){

                List<Particle> contours = measurement.getParticles();
                // Slot 0 holds the summary and slots 1 to n hold one particle each; 3 particles
                // make an array of 4.
                String[] contourStatsToDisplay = new String[contours.size() + 1];
                if(measurement.isCustomized()) {
                    // The name line is left out when the name is empty. Customized measurements
                    // add the bucket counts.
                    contourStatsToDisplay[0] = (measurement.getName().equals("") ? "" : "Name: " + measurement.getName() + "\n") + "Date: " + measurement.getDate() +
                            "\nCount: " + measurement.getParticles().size() + "\nNumber of trash: " + measurement.getNumberOfTrash() +
                            "\nNumber of target objects: " + measurement.getNumberOfSeeds() + "\nNumber of contiguous objects: " + measurement.getNumberOfStuckTogether() +
                            "\nEstimation of contiguous objects\ntotal number: " + measurement.getTotalNumberOfStuckTogetherEst() + "\nEstimation of target objects\ntotal number: " + measurement.getTotalNumberOfSeedsEst();
                } else {
                    contourStatsToDisplay[0] = (measurement.getName().equals("") ? "" : "Name: " + measurement.getName() + "\n") + "Date: "
                            + measurement.getDate() + "\nCount: " + measurement.getParticles().size();
                }

                // Shows up to three decimals without trailing zeros: 2.34567 appears as 2.346 and
                // 3.0 as 3.
                DecimalFormat roundFormat = new DecimalFormat("#.###");
                // i serves as both the array slot and the displayed number, so the list numbers
                // particles from 1 in stored order.
                for (int i = 1; i < contours.size()+1; i++) {

                    Particle particle = contours.get(i-1);
                    String typeName;
                    if(measurement.isCustomized()){
                        // Types above 2 get an empty type name.
                        switch (particle.getObjType()) {
                            case 0: typeName = "Trash"; break;
                            case 1: typeName = "Seed"; break;
                            case 2: typeName = "Touching seeds"; break;
                            default: typeName = "";
                        }
                        contourStatsToDisplay[i] =
                                "\u2116: " + i + "     Area: " + roundFormat.format(particle.getArea()) +
                                        "\nLength: " + roundFormat.format(particle.getLength()) + "   Width: " + roundFormat.format(particle.getWidth())
                                        + "   Obj type: " + typeName;
                    } else {
                        contourStatsToDisplay[i] =
                                "\u2116: " + i + "     Area: " + roundFormat.format(particle.getArea()) +
                                        "\nLength: " + roundFormat.format(particle.getLength()) + "   Width: " + roundFormat.format(particle.getWidth());
                    }
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(contentView.getContext(), android.R.layout.simple_list_item_1, contourStatsToDisplay);
                ListView listView = (ListView) contentView.findViewById(R.id.lvDataStorage);
                listView.setAdapter(adapter);

                LinearLayout selectionLayout = (LinearLayout) contentView.findViewById(R.id.llSelection);
                selectionLayout.setGravity(Gravity.CENTER);

                selectionCheckBox = (CheckBox) contentView.findViewById(R.id.chkBxSelection);
                exportSelectionButton = (Button) contentView.findViewById(R.id.bntExportSelection);
                deleteSelectionButton = (Button) contentView.findViewById(R.id.bntDeleteSelection);

                // Selection mode shows the checkbox, plus the export or delete button depending on
                // the mode, each with 50-pixel side margins. Otherwise all three are set
                // INVISIBLE, which still keeps their space in the layout.
                if (selectionEnabled) {

                    LinearLayout.LayoutParams selectionLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    selectionLayoutParams.setMargins(50, 0, 50, 0);

                    selectionCheckBox.setVisibility(View.VISIBLE);
                    selectionCheckBox.setLayoutParams(selectionLayoutParams);

                    if (exportEnabled) {

                        exportSelectionButton.setVisibility(View.VISIBLE);
                        exportSelectionButton.setLayoutParams(selectionLayoutParams);
                    }
                    if (deleteEnabled) {

                        deleteSelectionButton.setVisibility(View.VISIBLE);
                        deleteSelectionButton.setLayoutParams(selectionLayoutParams);
                    }
                }
                else {

                    selectionCheckBox.setVisibility(View.INVISIBLE);
                    exportSelectionButton.setVisibility(View.INVISIBLE);
                    deleteSelectionButton.setVisibility(View.INVISIBLE);
                }

                // The listeners are attached even while the controls are hidden.
                selectionCheckBox.setOnCheckedChangeListener(new ExportFormatCheckListener(this));
                exportSelectionButton.setOnClickListener(new ExportClickListener(this));
                deleteSelectionButton.setOnClickListener(new DeleteClickListener(this));
            }

            return contentView;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saved so that onCreateView can restore the page after recreation.
            outState.putInt("pageNumber", pageNumber);
        }

        @Override
        public void setArguments(Bundle args) {
            super.setArguments(args);
            // getItem always puts section_number into the bundle, so the cast to Integer gets a
            // value.
            pageNumber = (Integer) args.get("section_number");
        }

    }

    /**
     * One page per stored measurement. Position 0 maps to section 1 and so to measurement index 0.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return dataStore.getMeasurements().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page #" + (position + 1);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = new DataSectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", position+1);
            fragment.setArguments(args);

            return fragment;
        }
    }

    /**
     * Export choices. All measurements are written by the store at once, with a toast for success
     * or for the error and its message. The selection button restarts this activity in
     * select-for-export mode, and cancel only closes the dialog.
     */
    public static class ExportDataDialog extends DialogFragment implements View.OnClickListener{

        Button exportAllButton;
        Button exportSelectedButton;
        Button cancelExportButton;

        @Override
        public void onClick(View v) {

            if (v == exportAllButton) {

                // The dialog is removed before the export runs, so the result toasts appear over
                // the page.
                FragmentTransaction dialogTransaction = getFragmentManager().beginTransaction();
                dialogTransaction.remove(this);
                dialogTransaction.commit();

                try {
                    DisplayDataActivity.dataStore.exportAll();
                    Toast.makeText(getActivity(), "Data successfully exported to TSV file.", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(getContext(), "Error: can not export file to TSV.", Toast.LENGTH_SHORT).show();
                    Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

            }
            if (v == exportSelectedButton) {

                FragmentTransaction dialogTransaction = getFragmentManager().beginTransaction();
                dialogTransaction.remove(this);
                dialogTransaction.commit();
                // Started with startActivity rather than for a result, so this instance stays open
                // beneath the selection one.
                Intent activityIntent = new Intent(getContext(), DisplayDataActivity.class);
                activityIntent.setAction("ORG_DORLAVO_SEEDCOUNTER_SELECT_FOR_EXPORT_ACTION");
                startActivity(activityIntent);
            }
            if (v == cancelExportButton) {

                FragmentTransaction dialogTransaction = getFragmentManager().beginTransaction();
                dialogTransaction.remove(this);
                dialogTransaction.commit();
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            getDialog().setTitle("Selection");
            View contentView = inflater.inflate(R.layout.dialog_export_data_to_format, container);
            exportAllButton = (Button) contentView.findViewById(R.id.btnAll);
            exportAllButton.setOnClickListener(this);
            exportSelectedButton = (Button) contentView.findViewById(R.id.btnSelect);
            exportSelectedButton.setOnClickListener(this);
            cancelExportButton = (Button) contentView.findViewById(R.id.btnCancel);
            cancelExportButton.setOnClickListener(this);

            return contentView;
        }
    }

    /**
     * Delete choices. Delete-all clears the store and backs out of the host activity,
     * delete-selected opens the selection mode for a result, and cancel only closes the dialog.
     */
    public static class DeleteDataDialog extends DialogFragment implements View.OnClickListener {

        Button deleteAllButton;
        Button deleteSelectedButton;
        Button cancelDeleteButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            getDialog().setTitle("Selection");
            View contentView = inflater.inflate(R.layout.dialog_delete_data, container);
            deleteAllButton = (Button) contentView.findViewById(R.id.btnDeleteAll);
            deleteAllButton.setOnClickListener(this);
            deleteSelectedButton = (Button) contentView.findViewById(R.id.btnDeleteSelected);
            deleteSelectedButton.setOnClickListener(this);
            cancelDeleteButton = (Button) contentView.findViewById(R.id.btnCancelDelete);
            cancelDeleteButton.setOnClickListener(this);

            return contentView;
        }

        @Override
        public void onClick(View v) {
            if (v == deleteAllButton) {

                FragmentTransaction dialogTransaction = getFragmentManager().beginTransaction();
                dialogTransaction.remove(this);
                dialogTransaction.commit();

                DisplayDataActivity.dataStore.clear();
                // After clearing there are no pages left to show, so the host leaves through back
                // navigation.
                getActivity().onBackPressed();
            }
            if (v == deleteSelectedButton) {

                FragmentTransaction dialogTransaction = getFragmentManager().beginTransaction();
                dialogTransaction.remove(this);
                dialogTransaction.commit();

                Intent activityIntent = new Intent(getContext(), DisplayDataActivity.class);
                activityIntent.setAction("ORG_DORLAVO_SEEDCOUNTER_SELECT_FOR_DELETE_ACTION");
                // The result comes back to the host's onActivityResult, which finishes it whatever
                // the request or result code.
                startActivityForResult(activityIntent, 1);
            }
            if (v == cancelDeleteButton) {

                FragmentTransaction dialogTransaction = getFragmentManager().beginTransaction();
                dialogTransaction.remove(this);
                dialogTransaction.commit();
            }

        }
    }

    /**
     * Finishes on any result, without checking codes or data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must exist before the adapter is set, since getCount and every fragment read it.
        dataStore = new MeasurementStore(this);

        setContentView(R.layout.activity_display_data);

        //Set up data display
        pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        //Setup presentation of sample label
        labelDialogBuilder = new AlertDialog.Builder(this);
        labelInput = new EditText(this);
        labelDialogBuilder.setMessage("Enter label for this data");
        labelDialogBuilder.setTitle("Data label");
        labelDialogBuilder.setView(labelInput);
        // The label dialog is built once here with a single OK button handled by
        // DialogCancelListener.
        labelDialog = labelDialogBuilder.setPositiveButton("Ok", new DialogCancelListener(this)).create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.display_data, menu);
        // Each menu item gets its own listener that holds this activity.
        menu.findItem(R.id.action_delete_data).setOnMenuItemClickListener(new DeleteDataMenuListener(this));
        menu.findItem(R.id.action_export_data).setOnMenuItemClickListener(new ExportMenuListener(this, this));
        menu.findItem(R.id.saved_server_url).setOnMenuItemClickListener(new UrlListMenuListener(this));

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled. The export dialog opens when the first permission was
        // granted; nothing happens on denial or on an empty result.
        if(1 == requestCode)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) new ExportDataDialog().show(getSupportFragmentManager(), "ExportDataToFormatDialog");
    }

    @Override
    public void onResume() {

        super.onResume();

        // Each of the three known actions sets all three flags; the display action turns selection
        // off entirely.
        Intent activityIntent = getIntent();
        String action = activityIntent.getAction();
        if (action.equals("ORG_DORLAVO_SEEDCOUNTER_DISPLAY_DATA_ACTION")) {
            selectionEnabled = false;
            exportEnabled = false;
            deleteEnabled = false;
        }
        if (action.equals("ORG_DORLAVO_SEEDCOUNTER_SELECT_FOR_EXPORT_ACTION")) {
            selectionEnabled = true;
            exportEnabled = true;
            deleteEnabled = false;
        }
        if (action.equals("ORG_DORLAVO_SEEDCOUNTER_SELECT_FOR_DELETE_ACTION")) {
            selectionEnabled = true;
            exportEnabled = false;
            deleteEnabled = true;
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }
}
