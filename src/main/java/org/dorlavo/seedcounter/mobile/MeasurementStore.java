/*
 * Keeps an in-memory list of measurements taken from the application controller, and exports,
 * deletes and clears them. The constructor first loads the list from the controller. If a data.xml
 * file exists in the storage directory, it also reads that file and appends each XML measurement
 * not equal to one already loaded. It then rewrites the controller's data from the merged list and
 * renames the file once it was read. loadXml replaces the list with a file's contents,
 * saveMeasurements writes the list back through the controller, and the export methods write each
 * measurement's exported text to a new .tsv file in the storage directory.
 */
package org.dorlavo.seedcounter.mobile;

import android.content.Context;
import android.util.Log;

import storage.xml.tree.node.XmlElement;
import app.measure.Measurement;
import app.measure.XmlDocumentLoader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Class for retain measurements in memory by loading it from db
 */

public class MeasurementStore {

    private File dataDir = null;
    private File dataFile = null;
    private String label = "";
    private String note = "";
    List<Measurement> measurements = null;

    public MeasurementStore(Context context) {
        this.dataFile = new File(SeedCounterApplication.settings.getStorageDir(), "data.xml");
        this.dataDir = SeedCounterApplication.settings.getStorageDir();
        this.measurements = new LinkedList<>();

        // Must run before the merge below, which keeps these controller measurements and only adds
        // XML ones missing from them.
        loadMeasurements();
        // Update file from older version
        if(dataFile.exists()) {
            // tempList holds the controller's measurements, because loadXml replaces
            // this.measurements with the file's contents.
            List<Measurement> tempList = new LinkedList<>();
            tempList.addAll(this.measurements);
            // If loading fails, loadXml has already set the list to an empty one, so the loop adds
            // nothing and the merged list equals the controller's data.
            boolean loaded = this.loadXml(dataFile);
            // Matching uses Measurement.equals. For example, if the controller holds A and B and
            // the file holds B and C, only C is added, giving A, B, C. A measurement repeated in
            // the file is added once, since its first copy is already in tempList when the second
            // is checked.
            for(Measurement measurement : this.measurements) {
                boolean isExist = false;
                for(Measurement old : tempList) {
                    if(old.equals(measurement)) {
                        isExist = true;
                        break;
                    }
                }
                if(!isExist) {
                    tempList.add(measurement);
                }
            }
            this.measurements = tempList;
            // Rewrites the database from the merged list. The rename to oldData.xml keeps the
            // merge from running again on the next start; an unreadable file stays for a later try.
            this.saveMeasurements(); // save in db file
            dataFile = new File(SeedCounterApplication.settings.getStorageDir(), "data.xml");
            if(loaded)
                dataFile.renameTo(new File(dataFile.getParentFile(), "oldData.xml"));
        }
    }

    /**
     * Creates the storage directory if needed and writes to the first free name in the sequence
     * export.tsv, export1.tsv, export2.tsv and so on. With export.tsv and export1.tsv present, the
     * output goes to export2.tsv, so existing exports are not overwritten.
     */
    private void exportTsv(List<Measurement> measurements) throws IOException {
        dataDir.mkdirs();
        File targetFile = new File(dataDir, "export.tsv");

        for (int i = 1; targetFile.exists(); i++) {
            targetFile = new File(dataDir, "export"+i+".tsv");
        }
        targetFile.createNewFile();
        FileWriter out = new FileWriter(targetFile);
        for (Measurement m: measurements) {
            // Each measurement's exporter text is written in list order, with nothing added
            // between entries.
            out.write(m.new MeasurementExporter().export());
        }
        out.close();
    }

    /**
     * Resets the in-memory list and also clears all data held by the controller.
     */
    public void clear() {
        this.measurements = new LinkedList<>();
        SeedCounterApplication.controller.clearAll();
    }

    /**
     * Returns false when reading or parsing fails. Returns true otherwise, including when the
     * loader yields no root element, which leaves an empty list.
     */
    public boolean loadXml(File dataFile) {
        // The list is replaced before the file is read, so its previous contents are dropped even
        // when loading fails.
        measurements = new LinkedList<>();
        String logMsg = "Mailformed xml file: can't load data measurement data from file";
        XmlElement root;
        try {
            root = new XmlDocumentLoader().load(dataFile);
        } catch (IOException e) {
            logMsg = "I/O error: can't load data measurement data from file";
            Log.w("SeedCounterMobile", logMsg);
            return false;
        } catch (SAXException e) {
            Log.w("SeedCounterMobile", logMsg);
            return false;
        }

        if (root != null) {
            // Only child elements named measurement are read, each filled by its own
            // MeasurementImporter and appended in document order.
            for (XmlElement e: root.getChildren("measurement")) {
                // Date 0 is a placeholder that MeasurementImporter fills from the element.
                Measurement measurement = new Measurement(new Date(0), new LinkedList<>());
                measurement.new MeasurementImporter().read(e);
                measurements.add(measurement);
            }
        } else {
            Log.i("SeedCounterMobile", "Empty measurement data.");
        }
        return true;
    }

    /**
     * Deletes through the controller every measurement whose isValid() is true. The in-memory list
     * is not changed, so it still holds those entries until it is reloaded.
     */
    public void deleteSelected() throws ResolutionException {
        for (Measurement m: measurements) {
            if (m.isValid()) {
                SeedCounterApplication.controller.deleteMeasurement(m);
            }
        }
    }

    public void exportAll() throws IOException {
        exportTsv(measurements);

    }

    /**
     * Selects the same way as deleteSelected. With nothing selected, ResolutionException is thrown
     * before any file is created.
     */
    public void exportSelected() throws IOException, ResolutionException {
        List<Measurement> selected = new LinkedList<>();
        for (Measurement m: measurements) {
            if (m.isValid()) {
                selected.add(m);
            }
        }
        if (selected.isEmpty()) {
            throw new ResolutionException("Nothing selected.");
        }

        exportTsv(selected);
    }

    /**
     * Returns the list itself, so changes made by the caller affect this store.
     */
    public List<Measurement> getMeasurements() {
        return measurements;
    }

    public void loadMeasurements() {
        measurements = SeedCounterApplication.controller.getMeasurements();
    }

    /**
     * The controller's data is cleared first, then each list entry is saved in order; an entry
     * that appears twice in the list is saved twice.
     */
    public void saveMeasurements() {
        SeedCounterApplication.controller.clearAll();
        for (Measurement m: this.measurements) {
            SeedCounterApplication.controller.saveMeasurement(m);
        }
    }
}
