/*
 * Runs particle analysis on one captured frame in a background thread, draws the results onto the
 * flattened page and shows them, then lets the user save them. onCreate reads the purpose from the
 * intent and starts a DetectionTask thread only when a frame and a sheet are both present.
 * runAnalysis sends calibration work to calibrate and counting work to detectSeeds. Both warp the
 * page with the given PageDetector and return a CaptureBuffer holding the annotated frame.
 * detectSeeds leaves that frame in resultMat, which the drawing helpers draw into and saveImage
 * writes to disk. showResult displays the frame held in results, and after the user names the
 * measurement in SaveResultsDialog, saveAndContinue or saveAndExit stores it and moves on.
 */
package org.dorlavo.seedcounter.mobile.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.dorlavo.seedcounter.R;
import org.dorlavo.seedcounter.mobile.ResolutionException;
import org.dorlavo.seedcounter.mobile.SeedCounterApplication;
import org.dorlavo.seedcounter.mobile.SeedCounterSettings;
import app.measure.Measurement;
import app.measure.Particle;
import app.page.detect.PageDetector;
import app.page.detect.ValueBuckets;
import app.core.measure.detect.debug.DebugImage;
import app.measure.detect.page.ImageProcessor;

public class DetectionActivity extends Activity {

    private ImageView imageView;
    /**
     * Flattened page set by detectSeeds. drawOutlines and drawClassifiedContours draw into it, and
     * both save methods write it to a file, so it must be set before any of them runs.
     */
    private Mat resultMat;
    /**
     * Holds the analysis result. showResult and both save methods read it without a null check, so
     * it must be assigned before they are called.
     */
    CaptureBuffer results = null;
    /**
     * Built once from the sheet format in settings. Only drawContours uses it, to get rotated
     * rectangles; the analysis itself uses the PageDetector passed to runAnalysis.
     */
    PageDetector seedDetector = new PageDetector(SeedCounterApplication.settings.getSheetFormat());
    /**
     * String form of a FrameCaptureActivity.Purpose value, which runAnalysis compares against.
     * onCreate fills it and falls back to SEED_DETECTION.
     */
    String purpose;
    Handler handler = new DetectionHandler(this, this);

    /**
     * Builds the calibration view. It records white-balance data from the raw frame, flattens the
     * page, and marks the one detected particle whose size best fits a fixed reference shape.
     */
    private CaptureBuffer calibrate(Mat original, ImageProcessor flatProcessor, PageDetector pageDetector) throws ResolutionException {

        // The calibration data is taken from the unmodified frame and stored as a string in
        // settings before any correction, so detectSeeds can rebuild it later with
        // DebugImage.fromString.
        DebugImage calibrationData = new DebugImage(original, 1.0);
        SeedCounterApplication.settings.setWbCalibParam(calibrationData.toString());

        // The correction is applied only when white balance is switched on, but the calibration
        // string is stored either way.
        if (SeedCounterApplication.settings.isUseWhiteBalance()) {
            calibrationData.applyTo(original);
        }

        Mat flatPage = pageDetector.warpPage(original, flatProcessor);

        List<Particle> electedContours = pageDetector.detectSeeds(flatPage);
        MatOfPoint electedContour = null;
        // With no particles the handler gets message 1 and nothing is drawn, yet the flattened
        // page is still returned in the buffer.
        if (0 == electedContours.size()){
            handler.sendEmptyMessage(1);
        }
        else{
            // Starting at Double.MAX_VALUE lets the first finite score win.
            double electedScore = Double.MAX_VALUE;

            //Elect default seed
            for (Particle contour : electedContours) {
                // The score adds how far the length is from 7, the width from 3, and the
                // length-to-width ratio from 2.24; lower wins. Length 7 and width 3 give 0 + 0 +
                // |2.24 - 2.333| = 0.093, while length 8 and width 4 give 1 + 1 + 0.24 = 2.24, so
                // the first particle is elected.
                double score = Math.abs(contour.getLength()-7) + Math.abs(contour.getWidth()-3) + Math.abs(2.24-(contour.getLength()/contour.getWidth()));
                if (score < electedScore) {
                    electedScore = score;
                    electedContour = contour.getContour();
                }
            }
            // The elected contour gets a thin outline first, then its rotated bounding rectangle
            // is drawn below with thickness 4.
            Imgproc.drawContours(flatPage, Arrays.asList(electedContour), -1, new Scalar(255, 255, 0), 1);

            List<RotatedRect> rotatedRectsCal = pageDetector.toRotatedRects(Arrays.asList(electedContour));

            // Only one contour was passed in, so the first rectangle is taken as the elected
            // particle's.
            final RotatedRect seedRectCal = rotatedRectsCal.get(0);
            final Point vertices[] = new Point[4];
            seedRectCal.points(vertices);
            Imgproc.polylines(flatPage, Arrays.asList(new MatOfPoint(vertices)), true, new Scalar(255, 0, 0), 4);
        }

        // Only the frame is set; calibration attaches no Measurement to the buffer.
        CaptureBuffer result = new CaptureBuffer();
        result.setFrame(flatPage);

        return result;
    }

    /**
     * Replaces the progress layout with imageView showing the result frame. If the buffer is not
     * done, a click listener is attached to the image; otherwise the buffer's status is shown as a
     * toast and no listener is set.
     */
    final void showResult() {

        Mat frame = results.takeFrame();
        // The bitmap is sized to the frame because matToBitmap requires matching dimensions.
        Bitmap bitmap = Bitmap.createBitmap(frame.cols(), frame.rows(), Bitmap.Config.RGB_565);

        Utils.matToBitmap(frame, bitmap);
        imageView.setImageBitmap(bitmap);
        setContentView(imageView);

        if (!results.isDone()) {
            imageView.setOnClickListener(new SaveResultsClickListener(this));
        } else {
            Toast.makeText(this, results.getStatus(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws every particle in the same green with no numbers; -1 turns off labelling in
     * drawContours.
     */
    private void drawOutlines(List<Particle> contours) {
        List<MatOfPoint> contoursToDraw = new ArrayList<>();
        for (Particle contour : contours) {
            contoursToDraw.add(contour.getContour());
        }
        drawContours(resultMat, contoursToDraw, new Scalar(0, 155, 0), -1);
    }

    /**
     * Text placement scales with image height. For 1500 rows, x = 100, y = 125 and scale t = 2.
     * Below 750 rows t would be 0, so it is raised to 1.
     */
    private void drawObjectCount(Mat brcMat, int seedCount){

        int heightResult = brcMat.rows();
        int x = heightResult / 15;
        int y = heightResult / 12;
        int t = heightResult / 750;
        if (t == 0) t = 1;
        // yOffset is the line spacing shared with drawStatistics: (1500 / 4 - 125) / 3 = 83 for
        // 1500 rows. Only row 0 is used here.
        int yOffset = (heightResult / 4 - y) / 3;
        Imgproc.putText(brcMat, "Objs: " + seedCount, new Point(x, y + yOffset * 0), Imgproc.FONT_HERSHEY_COMPLEX, t, new Scalar(0), 2);
    }

    /**
     * Writes five lines of counts in the top-left corner with the same layout as drawObjectCount.
     * At 1500 rows the lines sit at y = 125, 208, 291, 374 and 457.
     */
    private void drawStatistics(Mat brcMat, int trashCount, int objectCount, int contiguousCount, int contiguousEstimate, int totalEstimate) {
            
        int heightResult = brcMat.rows();
        int x = heightResult / 15;
        int y = heightResult / 12;
        int t = heightResult / 750;
        if (t == 0) t = 1;
        int yOffset = (heightResult / 4 - y) / 3;

        Imgproc.putText(brcMat, "Trash: " + trashCount, new Point(x, y + yOffset * 0), Imgproc.FONT_HERSHEY_COMPLEX, t, new Scalar(0), 2);
        Imgproc.putText(brcMat, "Objects: " + objectCount, new Point(x, y + yOffset * 1), Imgproc.FONT_HERSHEY_COMPLEX, t, new Scalar(0), 2);
        Imgproc.putText(brcMat, "Contiguous: " + contiguousCount, new Point(x, y + yOffset * 2), Imgproc.FONT_HERSHEY_COMPLEX, t, new Scalar(0), 2);
        Imgproc.putText(brcMat, "Total contiguous obj. est.: " + contiguousEstimate, new Point(x, y + yOffset * 3), Imgproc.FONT_HERSHEY_COMPLEX, t, new Scalar(0), 2);
        Imgproc.putText(brcMat, "Total obj. est.: " + totalEstimate, new Point(x, y + yOffset * 4), Imgproc.FONT_HERSHEY_COMPLEX, t, new Scalar(0), 2);
    }

    /**
     * Writes the image as a PNG into a per-day folder, named like dd_MM_yyyy, inside the
     * saved-images directory.
     */
    private void saveImage(Mat image, String measurementName, int count) {

        String parsedDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        File saveDirectory = SeedCounterApplication.settings.getSavedImagesDir();
        // Slashes are replaced because they would otherwise create nested directories.
        saveDirectory = new File(saveDirectory, parsedDate.replace("/", "_"));

        if (!saveDirectory.exists()) saveDirectory.mkdirs();

        File file;
        // The loop appends _1, _2 and so on until the name is free. A second save of "A" with
        // count 40 in the same second gives A_10:15:30_40_1.png. The time is reformatted on each
        // pass.
        short index = 0;
        do {

            String sfx = (0 == index) ? "" : "_" + Short.toString(index);
            String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
            file = new File(saveDirectory, measurementName + "_" + time + "_" + count + sfx + ".png");
            index++;

        } while (file.exists());

        Mat finalResult = new Mat();
        // The image is converted from RGB to BGR because imwrite expects BGR channel order; the
        // source Mat stays as it is.
        Imgproc.cvtColor(image, finalResult, Imgproc.COLOR_RGB2BGR);
        Imgcodecs.imwrite(file.getAbsolutePath(), finalResult);
    }

    /**
     * Outlines the contours and their rotated bounding rectangles in one color. Any number other
     * than -1 labels each rectangle at its second vertex, starting at that value and counting up.
     */
    private void drawContours(Mat target, List<MatOfPoint> contours, Scalar color, int number) {

        Imgproc.drawContours(target, contours, -1, color, 1);
        List<RotatedRect> rotatedRects = seedDetector.toRotatedRects(contours);

        for (RotatedRect rect : rotatedRects) {
            final Point vertices[] = new Point[4];
            rect.points(vertices);
            Imgproc.polylines(target, Arrays.asList(new MatOfPoint(vertices)), true, color, 4);
            if (number != -1) {
                Imgproc.putText(target, "" + number, new Point(vertices[1].x, vertices[1].y), Imgproc.FONT_HERSHEY_COMPLEX, 1.0D, new Scalar(0), 1);
                number ++;
            }
        }
    }

    /**
     * Counting path. It applies stored white balance if enabled and flattens the page into
     * resultMat. It then detects particles and, depending on settings, either classifies them into
     * buckets or only outlines them. Finally it packs a Measurement and the annotated frame into a
     * CaptureBuffer.
     */
    private CaptureBuffer detectSeeds(Mat original, ImageProcessor flatProcessor, PageDetector pageDetector) throws ResolutionException {

        if (SeedCounterApplication.settings.isUseWhiteBalance()){

            String buf = SeedCounterApplication.settings.getWbCalibParam();
            // A missing or empty calibration string switches white balance off in settings, so
            // later runs skip this step.
            if (null != buf && !buf.isEmpty()){
                DebugImage calibrationData = DebugImage.fromString(buf);
                calibrationData.applyTo(original);
            }
            else{
                SeedCounterApplication.settings.setUseWhiteBalance(false);
            }
        }

        resultMat = pageDetector.warpPage(original, flatProcessor);

        List<Particle> particles = pageDetector.detectSeeds(resultMat);

        CaptureBuffer result;
        Measurement store;

        SeedCounterSettings settings = SeedCounterApplication.settings;

        // The bucket results are kept in the Measurement counts that DisplayDataActivity shows.
        if (settings.isUseStatObjClassification()) {

            ValueBuckets resultBuckets = new ValueBuckets(particles,
                    settings.getRejectionPercentage(),
                    settings.getTrashAreaFactor(),
                    settings.getTouchingAreaFactor());

            int weighedCount = resultBuckets.getWeightTotal();
            // The adjusted estimate adds the single-object count to the weighted total. For
            // example, 40 single objects and a weighted total of 12 print 52 on the image.
            int adjustedWeight = resultBuckets.getMidCount() + weighedCount;

            drawClassifiedContours(particles);
            drawStatistics(resultMat, resultBuckets.getLowCount(), resultBuckets.getMidCount(),
                    resultBuckets.getHighCount(), weighedCount, adjustedWeight);

            store = new Measurement(new Date(), particles);
            store.setStatus(Measurement.CalcStatus.CALCULATED);
            store.setNumberOfTrash(resultBuckets.getLowCount());
            store.setNumberOfSeeds(resultBuckets.getMidCount());
            store.setNumberOfStuckTogether(resultBuckets.getHighCount());
            store.setTotalNumberOfStuckTogetherEst(resultBuckets.getWeightTotal());
            store.setTotalNumberOfSeedsEst(resultBuckets.getAdjustedWeight());
            result = new CaptureBuffer();
        } else {

            // Without classification, only outlines and the object count are drawn, and the
            // Measurement gets no bucket counts.
            drawOutlines(particles);
            drawObjectCount(resultMat, particles.size());

            store = new Measurement(new Date(), particles);
            store.setStatus(Measurement.CalcStatus.CALCULATED);

            result = new CaptureBuffer();
        }

        result.setStore(store);
        result.setFrame(resultMat);
        return result;
    }

    /**
     * Particles of type 0 are drawn without numbers. Type-1 particles are numbered from 1.
     * Touching particles carry on the numbering after the last single particle.
     */
    private void drawClassifiedContours(List<Particle> particles) {
        // Any type other than 0 or 1 falls into the touching list. Type 0 is drawn in (0, 0, 155),
        // type 1 in green, and the rest in (155, 0, 0).
        List<MatOfPoint> trashContours = new ArrayList<>();
        List<MatOfPoint> validContours = new ArrayList<>();
        List<MatOfPoint> touchingContours = new ArrayList<>();
        for (Particle particle : particles) {
            if (particle.getObjType() == 0) {
                trashContours.add(particle.getContour());
            } else if(particle.getObjType() == 1) {
                validContours.add(particle.getContour());
            } else {
                touchingContours.add(particle.getContour());
            }
        }
        drawContours(resultMat, trashContours, new Scalar(0, 0, 155), -1);
        drawContours(resultMat, validContours, new Scalar(0, 155, 0), 1);
        // With 12 single particles, the touching ones are labelled from 13.
        drawContours(resultMat, touchingContours, new Scalar(155, 0, 0), validContours.size() + 1);
    }

    /**
     * Chooses calibrate or detectSeeds by comparing purpose with the enum names. Any other value
     * throws a RuntimeException.
     */
    final CaptureBuffer runAnalysis(Mat original, ImageProcessor flatProcessor, PageDetector pageDetector) throws ResolutionException {

        CaptureBuffer result;

        if (purpose.equals(FrameCaptureActivity.Purpose.CALIBRATION.toString())){
            result = calibrate(original, flatProcessor, pageDetector);
        }
        else if (purpose.equals(FrameCaptureActivity.Purpose.SEED_DETECTION.toString())){
            result = detectSeeds(original, flatProcessor, pageDetector);
        }
        else{
            throw new RuntimeException("No one case occurred: SEED_DETECTION or CALIBRATION.");
        }

        return result;
    }

    /**
     * Dialog that asks for a measurement name and prefills it from the intent's MeasurementName
     * extra. Each button first removes the dialog. The save buttons then pass the typed name to
     * the host, which must be a DetectionActivity for the cast.
     */
    public static class SaveResultsDialog extends DialogFragment implements View.OnClickListener {

        Button saveAndContinueButton;
        Button cancelButton;
        Button saveAndExitButton;
        EditText measurementNameEdit;

        @Override
        public void onClick(View v) {
            if (v == saveAndContinueButton) {
                String measurementName = measurementNameEdit.getText().toString();
                FragmentTransaction dialogTransaction = getFragmentManager().beginTransaction();
                dialogTransaction.remove(this);
                dialogTransaction.commit();
                ((DetectionActivity) getActivity()).saveAndContinue(measurementName);
            }
            if (v == saveAndExitButton) {
                String measurementName = measurementNameEdit.getText().toString();
                FragmentTransaction dialogTransaction = getFragmentManager().beginTransaction();
                dialogTransaction.remove(this);
                dialogTransaction.commit();
                ((DetectionActivity) getActivity()).saveAndExit(measurementName);
            }
            if (v == cancelButton) {
                FragmentTransaction dialogTransaction = getFragmentManager().beginTransaction();
                dialogTransaction.remove(this);
                dialogTransaction.commit();
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View dialogLayout = inflater.inflate(R.layout.dialog_save_results, container);
            saveAndContinueButton = (Button) dialogLayout.findViewById(R.id.btnSaveAndContinue);
            saveAndContinueButton.setOnClickListener(this);
            saveAndExitButton = (Button) dialogLayout.findViewById(R.id.btnSaveAndExit);
            saveAndExitButton.setOnClickListener(this);
            cancelButton = (Button) dialogLayout.findViewById(R.id.btnCancel);
            cancelButton.setOnClickListener(this);
            measurementNameEdit = (EditText) dialogLayout.findViewById(R.id.measurementName);
            Intent parameters = getActivity().getIntent();
            Bundle extras = parameters.getExtras();
            String measurementName = extras == null ? null : extras.getString("MeasurementName");
            if (measurementName != null) {
                measurementNameEdit.setText(measurementName);
            }
            return dialogLayout;
        }

    }

    /**
     * Saves the buffer under the given name and, if enabled, writes the image with the estimated
     * total in its file name. It then returns RESULT_OK carrying SEED_DETECTION and the name, and
     * finishes.
     */
    public void saveAndContinue(String measurementName) {

        results.saveAs(measurementName);

        if (SeedCounterApplication.settings.isSaveResultImages()) {
            saveImage(resultMat, measurementName, results.getStore().getTotalNumberOfSeedsEst());
        }

        Intent measurementIntent = new Intent();
        measurementIntent.putExtra("PURPOSE", FrameCaptureActivity.Purpose.SEED_DETECTION);
        measurementIntent.putExtra("MeasurementName", measurementName);
        setResult(Activity.RESULT_OK, measurementIntent);
        finish();
    }

    /**
     * Saves the same way as saveAndContinue, but starts MainActivity with NEW_TASK and CLEAR_TOP
     * instead of returning a result. CLEAR_TOP removes the activities above an existing
     * MainActivity in its task.
     */
    public void saveAndExit(String measurementName) {

        results.saveAs(measurementName);

        if (SeedCounterApplication.settings.isSaveResultImages()) {
            saveImage(resultMat, measurementName, results.getStore().getTotalNumberOfSeedsEst());
        }

        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Landscape orientation and keep-screen-on stay in force while detection runs; the
        // progress layout remains until showResult replaces it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_detection);

        TextView progressText = (TextView) findViewById(R.id.detection_progress_text);
        progressText.setText("Seeds are being recognized. Please wait...");

        // Created here but only shown by showResult.
        imageView = new ImageView(this);
        Intent parameters = getIntent();
        purpose = parameters.getStringExtra("PURPOSE");
        // A missing PURPOSE extra defaults to seed detection, so runAnalysis never sees null.
        if(purpose == null) purpose = FrameCaptureActivity.Purpose.SEED_DETECTION.toString();

        //Run the OpenCV detection algorithm
        DetectionTask detectionTask = new DetectionTask(this);
        Thread detectionThread = new Thread(detectionTask);

        // Detection starts only when the frame buffer has a frame and the application a sheet.
        // Otherwise the activity closes at once with RESULT_CANCELED.
        if(FrameCaptureActivity.FrameBuffer.getSeedFrame() != null && ((SeedCounterApplication) getApplicationContext()).getSheet() != null){
            detectionThread.start();
        }
        else{
            // The cancel result always reports SEED_DETECTION as its purpose, even when
            // calibration was requested.
            setResult(RESULT_CANCELED, new Intent().putExtra("PURPOSE", FrameCaptureActivity.Purpose.SEED_DETECTION));
            finish();
        }
    }
}
