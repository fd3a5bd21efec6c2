/*
 * Stores measurements in a SQLite database: one measurements row per measurement and one seeddata
 * row per particle, linked by the particle row's measurementId holding the measurement row's id,
 * plus a separate urls table of name and value pairs. saveMeasurement writes a measurement with
 * its particles, and getMeasurements rebuilds all of them with one extra query per measurement.
 * deleteMeasurement and replaceMeasurement find a stored row by its name together with its date
 * formatted to the second. Each data method is synchronized on the helper, opens the writable
 * database and closes the helper at its end, so these calls run one at a time and each reopens the
 * connection. onCreate builds the version-4 schema in one step, while onUpgrade brings older files
 * to the same columns step by step.
 */
package org.dorlavo.seedcounter.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.measure.Measurement;
import app.measure.Particle;
import app.measure.ShapeStats;
import app.measure.SheetFormat;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SeedDatabase extends SQLiteOpenHelper {

    public SeedDatabase(Context context) {
        // The database file is literally named DATABASE_NAME, and 4 is the schema version. A
        // missing file runs onCreate and a file with a lower stored version runs onUpgrade, so a
        // schema change needs this number raised together with a new step in onUpgrade.
        super(context, "DATABASE_NAME", null, 4);
    }

    /**
     * Removes every row of measurements and seeddata and leaves the urls table as it is.
     */
    public synchronized void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();

        // A null where clause makes delete remove all rows and return how many were removed.
        int clearCount = db.delete("measurements", null, null);
        Log.d("SeedCounterMobile", "deleted rows count = " + clearCount);

        clearCount = db.delete("seeddata", null, null);
        Log.d("SeedCounterMobile", "deleted rows count = " + clearCount);
        this.close();
    }

    /**
     * The measurement row is inserted before its particles because its generated id becomes the
     * measurementId of every particle row.
     */
    public synchronized void saveMeasurement(Measurement measurement) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // The date is stored as text with second precision, so milliseconds are dropped:
        // 12:30:05.750 is stored as 12:30:05. deleteMeasurement and replaceMeasurement match on
        // exactly this string and getMeasurements parses it back, so the pattern must be the same
        // in all four places.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        Date date = measurement.getDate();

        cv.put(ResultField.name.toString(), measurement.getName());
        cv.put(ResultField.date.toString(), dateFormat.format(date));

        File file = measurement.getFile();
        // Image path and sheet format are optional. When absent, the column is left out of the
        // insert and stays NULL, which getMeasurements turns back into null.
        if(file != null) {
            cv.put(ResultField.fromSavedImageFile.toString(), file.getAbsolutePath());
        }
        SheetFormat sheetFormat = measurement.getPaperSize();
        if(sheetFormat != null) {
            cv.put(ResultField.sheetFormat.toString(), sheetFormat.toString());
        }
        // The status is stored as its toString text; getMeasurements reads it back through
        // CalcStatus.fromString.
        cv.put(ResultField.status.toString(), measurement.getStatus().toString());
        // Each count goes to the column of its name. The strings are stored as integers because of
        // the columns' integer affinity.
        cv.put(ResultField.numberOfTrash.toString(), Integer.toString(measurement.getNumberOfTrash()));
        cv.put(ResultField.numberOfSeeds.toString(), Integer.toString(measurement.getNumberOfSeeds()));
        cv.put(ResultField.numberOfStuckTogether.toString(), Integer.toString(measurement.getNumberOfStuckTogether()));
        cv.put(ResultField.totalNumberOfStuckTogetherEst.toString(), Integer.toString(measurement.getTotalNumberOfStuckTogetherEst()));
        cv.put(ResultField.totalNumberOfSeedsEst.toString(), Integer.toString(measurement.getTotalNumberOfSeedsEst()));

        // insert returns the new row's autoincrement id, or -1 if the insert failed.
        long rowId = db.insert("measurements", null, cv);
        Log.d("SeedCounterMobile", "row inserted, ID = " + rowId);
        // по вcем элементам
        for (ShapeStats part : measurement.getParticles()) {
            // One seeddata row per particle. The height column receives getRadius(), which
            // getMeasurements hands back as the third Particle constructor argument.
            ContentValues cvMeasurement = new ContentValues();

            cvMeasurement.put(MeasurementField.length.toString(), part.getLength());
            cvMeasurement.put(MeasurementField.width.toString(), part.getWidth());
            cvMeasurement.put(MeasurementField.height.toString(), part.getRadius());
            cvMeasurement.put(MeasurementField.area.toString(), part.getArea());
            cvMeasurement.put(MeasurementField.circularityIndex.toString(), part.getCircularityIndex());
            cvMeasurement.put(MeasurementField.roundness.toString(), part.getRoundness());
            cvMeasurement.put(MeasurementField.solidity.toString(), part.getSolidity());
            cvMeasurement.put(MeasurementField.rugosity.toString(), part.getRugosity());
            // MIMCCDR takes the inscribed ratio and MICTEACR the equivalent ratio, the same
            // pairing getMeasurements uses when it calls the setters.
            cvMeasurement.put(MeasurementField.MIMCCDR.toString(), part.getInscribedRatio());
            cvMeasurement.put(MeasurementField.MICTEACR.toString(), part.getEquivalentRatio());

            // getAxisIntersection and getMassCenter must return at least two values, index 0 as X
            // and index 1 as Y. Each value is put as a string, which the real column's affinity
            // stores as a number.
            double[] temp = part.getAxisIntersection();
            cvMeasurement.put(MeasurementField.lengthWidthIntersectPointX.toString(),
                    Double.toString(temp[0]));
            cvMeasurement.put(MeasurementField.lengthWidthIntersectPointY.toString(),
                    Double.toString(temp[1]));
            temp = part.getMassCenter();
            cvMeasurement.put(MeasurementField.massCenterX.toString(),
                    Double.toString(temp[0]));
            cvMeasurement.put(MeasurementField.massCenterY.toString(),
                    Double.toString(temp[1]));
            cvMeasurement.put(MeasurementField.DFMCTWLIP.toString(),
                    Double.toString(part.getDistance()));

            cvMeasurement.put(MeasurementField.objType.toString(),
                    Integer.toString(part.getObjType()));
            // Links the particle to the measurement row inserted above.
            cvMeasurement.put(MeasurementField.measurementId.toString(), rowId);

            Log.d("SeedCounterMobile", "row inserted, ID = " + db.insert("seeddata", null, cvMeasurement));
        }
        this.close();
    }
    /**
     * @param oldM - измерение, которое удаляется из базы
     * @param newM - содержит обновленные данные и должен заменить oldM в базе
     */
    public synchronized void replaceMeasurement(Measurement oldM, Measurement newM)
            throws ResolutionException {
        // Deletes the stored copy of oldM with its particles and then inserts newM as a new row.
        // newM therefore gets a fresh autoincrement id instead of the old one.
        SQLiteDatabase db = this.getWritableDatabase();

        // oldM is found by its name and its date formatted exactly as saveMeasurement wrote it,
        // passed as bound arguments.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        String date = dateFormat.format(oldM.getDate());
        Cursor cursor = db.rawQuery("SELECT *  FROM measurements WHERE "+
                ResultField.name +
                "= ? "+
                " AND "+
                ResultField.date +
                "= ? ", new String[] {oldM.getName(), date});

        // Zero matches and several matches both end here, before anything is deleted, with the
        // cursor and helper closed. Two measurements saved with the same name within the same
        // second give several matches.
        if(cursor.getCount() != 1) {
            cursor.close();
            this.close();
            throw new ResolutionException("Measurements for deleting: more than one.");
        }

        // ставим позицию на первую строку выборки
        // если в выборке нет строк, вернется false
        int id = -1;
        // With exactly one row, moveToFirst succeeds, so id is the index of the id column and both
        // deletes below use that row's id.
        if (cursor.moveToFirst()) {
            // определяем номера столбцов по имени в выборке
            id = cursor.getColumnIndex("id");
        }
        Log.d("SeedCounterMobile", "Deleted: "+
                db.delete("measurements", "id = "+cursor.getInt(id), null)+
                " rows from measurements table.");
        // The particle rows are removed by their measurementId, so none of oldM's seeddata rows
        // remain after its measurement row is gone.
        Log.d("SeedCounterMobile", "Deleted: "+
                db.delete("seeddata",
                        MeasurementField.measurementId + " = "+cursor.getInt(id), null)+
                " rows from seeddata table.");
        cursor.close();



        // From here the insertion mirrors saveMeasurement for newM, using the database already
        // open above.
        ContentValues cv = new ContentValues();
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        Date time = newM.getDate();

        cv.put(ResultField.name.toString(), newM.getName());
        cv.put(ResultField.date.toString(), df.format(time));

        File file = newM.getFile();
        if(file != null) {
            cv.put(ResultField.fromSavedImageFile.toString(), file.getAbsolutePath());
        }
        SheetFormat sheetFormat = newM.getPaperSize();
        if(sheetFormat != null) {
            cv.put(ResultField.sheetFormat.toString(), sheetFormat.toString());
        }
        cv.put(ResultField.status.toString(), newM.getStatus().toString());
        cv.put(ResultField.numberOfTrash.toString(), Integer.toString(newM.getNumberOfTrash()));
        cv.put(ResultField.numberOfSeeds.toString(), Integer.toString(newM.getNumberOfSeeds()));
        cv.put(ResultField.numberOfStuckTogether.toString(), Integer.toString(newM.getNumberOfStuckTogether()));
        cv.put(ResultField.totalNumberOfStuckTogetherEst.toString(), Integer.toString(newM.getTotalNumberOfStuckTogetherEst()));
        cv.put(ResultField.totalNumberOfSeedsEst.toString(), Integer.toString(newM.getTotalNumberOfSeedsEst()));

        // The id of the new row is taken here so that every particle row below can refer to it.
        long rowIDin = db.insert("measurements", null, cv);
        Log.d("SeedCounterMobile", "row inserted, ID = " + rowIDin);
        // по вcем элементам
        for (ShapeStats part : newM.getParticles()) {
            ContentValues cvMs = new ContentValues();

            cvMs.put(MeasurementField.length.toString(), part.getLength());
            cvMs.put(MeasurementField.width.toString(), part.getWidth());
            cvMs.put(MeasurementField.height.toString(), part.getRadius());
            cvMs.put(MeasurementField.area.toString(), part.getArea());
            cvMs.put(MeasurementField.circularityIndex.toString(), part.getCircularityIndex());
            cvMs.put(MeasurementField.roundness.toString(), part.getRoundness());
            cvMs.put(MeasurementField.solidity.toString(), part.getSolidity());
            cvMs.put(MeasurementField.rugosity.toString(), part.getRugosity());
            cvMs.put(MeasurementField.MIMCCDR.toString(), part.getInscribedRatio());
            cvMs.put(MeasurementField.MICTEACR.toString(), part.getEquivalentRatio());

            // Same precondition as in saveMeasurement: both arrays need at least two values, X
            // first and Y second.
            double tmp[] = part.getAxisIntersection();
            cvMs.put(MeasurementField.lengthWidthIntersectPointX.toString(),
                    Double.toString(tmp[0]));
            cvMs.put(MeasurementField.lengthWidthIntersectPointY.toString(),
                    Double.toString(tmp[1]));
            tmp = part.getMassCenter();
            cvMs.put(MeasurementField.massCenterX.toString(),
                    Double.toString(tmp[0]));
            cvMs.put(MeasurementField.massCenterY.toString(),
                    Double.toString(tmp[1]));
            cvMs.put(MeasurementField.DFMCTWLIP.toString(),
                    Double.toString(part.getDistance()));

            // Particles of newM point to the row just inserted, not to the deleted one.
            cvMs.put(MeasurementField.measurementId.toString(), rowIDin);
            cvMs.put(MeasurementField.objType.toString(), part.getObjType());

            Log.d("SeedCounterMobile", "row inserted, ID = " + db.insert("seeddata", null, cvMs));
        }

        this.close();
    }

    /**
     * Empties the urls table only and leaves measurement data untouched.
     */
    public synchronized void clearUrls() {

        SQLiteDatabase db = this.getWritableDatabase();

        Log.d("SeedCounterMobile", "--- Clear urls: ---");
        // удаляем все записи
        int clearCount = db.delete("urls", null, null);
        Log.d("SeedCounterMobile", "deleted rows count = " + clearCount);
        this.close();
    }
    /**
     * Удаляет из базы измерение, точно совпадающее с полученным (сравнение
     * по имени и дате). Таким образом, при переименовании измерения его уже нельзя удалить старой
     * копией.
     * @param measurement текущая версия удаляемого измерения
     */

    public synchronized void deleteMeasurement(Measurement measurement)
            throws ResolutionException {
        // Uses the same name-and-date lookup and the same two deletes as replaceMeasurement,
        // without inserting anything afterwards.
        SQLiteDatabase db = this.getWritableDatabase();

        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        String date = dateFormat.format(measurement.getDate());
        Cursor cursor = db.rawQuery("SELECT *  FROM measurements WHERE "+
                ResultField.name +
                "= ? "+
                " AND "+
                ResultField.date +
                "= ? ", new String[] {measurement.getName(), date});

        // Zero or several matching rows throw ResolutionException before any delete, so the caller
        // cannot tell the two cases apart except by the message.
        if(cursor.getCount() != 1) {
            cursor.close();
            this.close();
            throw new ResolutionException("Measurements for deleting: more than one.");
        }

        // ставим позицию на первую строку выборки
        // если в выборке нет строк, вернется false
        int id = -1;
        if (cursor.moveToFirst()) {
            // определяем номера столбцов по имени в выборке
            id = cursor.getColumnIndex("id");
        }
        // The measurement row and its particle rows are removed by the id read from the single
        // matching row.
        Log.d("SeedCounterMobile", "Deleted: "+
                db.delete("measurements", "id = "+cursor.getInt(id), null)+
                " rows from measurements table.");
        Log.d("SeedCounterMobile", "Deleted: "+
                db.delete("seeddata",
                        MeasurementField.measurementId + " = "+cursor.getInt(id), null)+
                " rows from seeddata table.");
        cursor.close();
        this.close();
    }

    public synchronized List<Measurement> getMeasurements() {
        // Reads every measurements row in the order the query returns them, then runs a second
        // query on seeddata for each row's particles. An empty table gives an empty list.
        SQLiteDatabase db = this.getWritableDatabase();

        // делаем запрос всех данных из таблицы measurements, получаем Cursor
        Cursor c_measurements = db.query("measurements", null, null, null, null, null, null);

        List<Measurement> measurements = new LinkedList<>();

        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        List<Particle> elements; // local object of loop body
        if (c_measurements.moveToFirst()) {

            // определяем номера столбцов по имени в выборке
            int idIndex = c_measurements.getColumnIndex("id");
            int nameIndex = c_measurements.getColumnIndex(ResultField.name.toString());
            int dateIndex = c_measurements.getColumnIndex(ResultField.date.toString());
            int imageIndex = c_measurements.getColumnIndex(ResultField.fromSavedImageFile.toString());
            int sheetFormatIndex = c_measurements.getColumnIndex(ResultField.sheetFormat.toString());
            int statusIndex = c_measurements.getColumnIndex(ResultField.status.toString());
            int nTrashIndex = c_measurements.getColumnIndex(ResultField.numberOfTrash.toString());
            int nSeedsIndex = c_measurements.getColumnIndex(ResultField.numberOfSeeds.toString());
            int nTogetherIndex = c_measurements.getColumnIndex(ResultField.numberOfStuckTogether.toString());
            int togetherEstIndex = c_measurements.getColumnIndex(ResultField.totalNumberOfStuckTogetherEst.toString());
            int seedsEstIndex = c_measurements.getColumnIndex(ResultField.totalNumberOfSeedsEst.toString());


            do {
                // A date text that does not parse leaves date null and only prints the stack
                // trace; the measurement is still built and added.
                DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
                Date date = null;
                try {
                    date = df.parse(c_measurements.getString(dateIndex));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The image and sheet columns are NULL when saveMeasurement left them out, and
                // they come back as null here.
                String imageStr = c_measurements.getString(imageIndex);
                File image = null;
                if(imageStr != null)
                    image = new File(imageStr);
                SheetFormat sheetFormat = null;
                String sheetStr = c_measurements.getString(sheetFormatIndex);
                if(sheetStr != null)
                    sheetFormat = SheetFormat.fromString(sheetStr);
                Measurement.CalcStatus status = Measurement.CalcStatus.fromString(
                        c_measurements.getString(statusIndex));
                Measurement measurement = new Measurement(
                        c_measurements.getString(nameIndex),
                        date,
                        image,
                        sheetFormat,
                        status
                );
                // Rows that existed before the version-4 upgrade hold -1 in these count columns
                // because of the column default.
                measurement.setNumberOfTrash(c_measurements.getInt(nTrashIndex));
                measurement.setNumberOfSeeds(c_measurements.getInt(nSeedsIndex));
                measurement.setNumberOfStuckTogether(c_measurements.getInt(nTogetherIndex));
                measurement.setTotalNumberOfStuckTogetherEst(c_measurements.getInt(togetherEstIndex));
                measurement.setTotalNumberOfSeedsEst(c_measurements.getInt(seedsEstIndex));

                // A fresh list is made for each measurement, so particles are never shared between
                // measurements.
                elements = new LinkedList<>(); // build List of Particle elements

                // find element for seeddata table where measurementId = measurements.id
                Cursor c_seeddata = db.query( "seeddata", null,
                        MeasurementField.measurementId +
                                "=" +
                                c_measurements.getString(idIndex) ,
                        null, null, null, null);
                // A measurement without particle rows is still added, with an empty particle list.
                if(c_seeddata.moveToFirst()) {
                    // определяем номера столбцов по имени в выборке

                    int lengthSeed = c_seeddata.getColumnIndex(MeasurementField.length.toString());
                    int widthSeed = c_seeddata.getColumnIndex(MeasurementField.width.toString());
                    int heightSeed = c_seeddata.getColumnIndex(MeasurementField.height.toString());
                    int areaSeed = c_seeddata.getColumnIndex(MeasurementField.area.toString());

                    // objType and the shape-index columns exist in every version-4 database, but
                    // particle rows stored before those columns were added hold NULL in them.
                    int objTypeSeed = c_seeddata.getColumnIndex(MeasurementField.objType.toString());

                    int circularityIndex = c_seeddata.getColumnIndex(MeasurementField.circularityIndex.toString());
                    int roundness = c_seeddata.getColumnIndex(MeasurementField.roundness.toString());
                    int solidity = c_seeddata.getColumnIndex(MeasurementField.solidity.toString());
                    int rugosityIndex = c_seeddata.getColumnIndex(MeasurementField.rugosity.toString());
                    int MIMCCDR = c_seeddata.getColumnIndex(MeasurementField.MIMCCDR.toString());
                    int MICTEACR = c_seeddata.getColumnIndex(MeasurementField.MICTEACR.toString());

                    int lengthWidthIntersectPointX =
                            c_seeddata.getColumnIndex(MeasurementField.lengthWidthIntersectPointX.toString());
                    int lengthWidthIntersectPointY =
                            c_seeddata.getColumnIndex(MeasurementField.lengthWidthIntersectPointY.toString());
                    int MCX =
                            c_seeddata.getColumnIndex(MeasurementField.massCenterX.toString());
                    int MCY =
                            c_seeddata.getColumnIndex(MeasurementField.massCenterY.toString());
                    int DFMCTWLIP =
                            c_seeddata.getColumnIndex(MeasurementField.DFMCTWLIP.toString());
                    // The third value, read from the height column, is the radius that
                    // saveMeasurement wrote there.
                    do {
                        Particle particle = new Particle(
                                c_seeddata.getDouble(lengthSeed),
                                c_seeddata.getDouble(widthSeed),
                                c_seeddata.getDouble(heightSeed)
                        );
                        particle.setArea(c_seeddata.getDouble(areaSeed));
                        // The X and Y columns are packed back into two-element arrays in the same
                        // order saveMeasurement took them apart.
                        particle.setAxisIntersection(
                                new double[]{
                                        c_seeddata.getDouble(lengthWidthIntersectPointX),
                                        c_seeddata.getDouble(lengthWidthIntersectPointY)
                                });
                        particle.setMassCenter(
                                new double[]{
                                        c_seeddata.getDouble(MCX),
                                        c_seeddata.getDouble(MCY)
                                });
                        particle.setDistance(c_seeddata.getDouble(DFMCTWLIP));

                        particle.setCircularityIndex(c_seeddata.getDouble(circularityIndex));
                        particle.setRoundness(c_seeddata.getDouble(roundness));
                        particle.setSolidity(c_seeddata.getDouble(solidity));
                        particle.setRugosity(c_seeddata.getDouble(rugosityIndex));
                        particle.setInscribedRatio(c_seeddata.getDouble(MIMCCDR));
                        particle.setEquivalentRatio(c_seeddata.getDouble(MICTEACR));

                        particle.setObjType(c_seeddata.getInt(objTypeSeed));

                        elements.add(particle);
                    } while (c_seeddata.moveToNext());
                    c_seeddata.close();
                } else {
                    Log.d("SeedCounterMobile", "0 rows");
                    c_seeddata.close();
                }
                // The particle list is set on the measurement only after its seeddata cursor has
                // been read to the end.
                measurement.setParticles(elements);
                measurements.add(measurement);
            } while (c_measurements.moveToNext());
            c_measurements.close();
        } else {
            Log.d("SeedCounterMobile", "0 rows");
            c_measurements.close();
        }
        // Both cursors are closed inside their branches before the helper itself is closed.
        this.close();
        return measurements;
    }

    public synchronized List<String> getUrls() {

        // Returns each urls row as name and value joined by a colon and a space; for example, name
        // a and value b give "a: b". An empty table gives an empty list.
        SQLiteDatabase db = this.getWritableDatabase();

        // делаем запрос всех данных из таблицы urls, получаем Cursor
        Cursor c = db.query("urls", null, null, null, null, null, null);

        List<String> result = new LinkedList<>();

        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        if (c.moveToFirst()) {

            // определяем номера столбцов по имени в выборке
            int idColIndex = c.getColumnIndex("id");
            // The column names are the toString values of the NameValue constants, matching the
            // name and value columns created in onCreate.
            int nameColIndex = c.getColumnIndex(NameValue.name.toString());
            int valueColIndex = c.getColumnIndex(NameValue.value.toString());
            do {
                // получаем значения по номерам столбцов и пишем все в лог
                result.add(c.getString(nameColIndex) + ": " + c.getString(valueColIndex));
                Log.d("SeedCounterMobile",
                        "ID = " + c.getInt(idColIndex) +
                                ", name = " + c.getString(nameColIndex) +
                                ", email = " + c.getString(valueColIndex));
                // переход на следующую строку
                // а если следующей нет (текущая - последняя), то false - выходим из цикла
            } while (c.moveToNext());
            c.close();
        } else {
            Log.d("SeedCounterMobile", "0 rows");
            c.close();
        }
        this.close();
        return result;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when no database file exists. It builds the version-4 schema directly, so it
        // must stay in step with the end result of onUpgrade.
        Log.d("SeedCounterMobile", "--- onCreate database ---");

        // Each fragment ends with the comma that separates columns, while the last variants close
        // the column list instead, so the final column of each table must use one of those.
        String textField = " text,";
        String realField = " real,";

        String integerField = " integer,";

        String lastTextField = " text);";

        String lastIntegerField = " integer);";

        // Every table gets an autoincrement integer column named id. replaceMeasurement and
        // deleteMeasurement read it by that name, and seeddata refers to it through measurementId.
        String id = "id integer primary key autoincrement,";

        // создаем таблицу с полями
        db.execSQL("create table urls (" +
                id +
                "name" + textField +
                "value" + lastTextField);

        // Column names are the toString values of the ResultField and MeasurementField constants,
        // the same strings the put and getColumnIndex calls use, so renaming a constant changes
        // the expected column while existing databases keep the old name. The count columns get no
        // default here, unlike the -1 default added by onUpgrade.
        db.execSQL("create table measurements (" +
                id +
                ResultField.name + textField +
                ResultField.date + textField +
                ResultField.fromSavedImageFile + textField +
                ResultField.sheetFormat + textField +
                ResultField.status + textField +
                ResultField.numberOfTrash + integerField +
                ResultField.numberOfSeeds + integerField +
                ResultField.numberOfStuckTogether + integerField +
                ResultField.totalNumberOfStuckTogetherEst + integerField +
                ResultField.totalNumberOfSeedsEst + lastIntegerField
                );

        // seeddata has no foreign key clause; its link to measurements rests only on measurementId
        // holding the parent row's id.
        db.execSQL("create table seeddata (" +
                id +
                MeasurementField.length + realField +
                MeasurementField.width + realField +
                MeasurementField.height + realField +
                MeasurementField.area + realField +
                MeasurementField.circularityIndex + realField +
                MeasurementField.roundness + realField +
                MeasurementField.solidity + realField +
                MeasurementField.rugosity + realField +
                MeasurementField.MIMCCDR + realField +
                MeasurementField.MICTEACR + realField +
                MeasurementField.lengthWidthIntersectPointX + realField +
                MeasurementField.lengthWidthIntersectPointY + realField +
                MeasurementField.massCenterX + realField +
                MeasurementField.massCenterY + realField +
                MeasurementField.DFMCTWLIP + realField +
                MeasurementField.objType + integerField +
                MeasurementField.measurementId + lastIntegerField);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate ifs, not else branches, so a database at version 1 runs all three
        // and one at version 3 runs only the last. The result has the same columns as onCreate in
        // a different order, which does not matter because every read finds columns by name.
        if(oldVersion < 2) {
            String textField = " text,";
            String realField = " real,";

            String lastTextField = " text);";

            String lastIntegerField = " integer);";

            String id = "id integer primary key autoincrement,";
            // Creates the earliest form of the two tables, without counts, shape indices or
            // objType, which the later steps add. The urls table is not created here.
            db.execSQL("create table measurements (" +
                    id +
                    ResultField.name + textField +
                    ResultField.date + textField +
                    ResultField.fromSavedImageFile + textField +
                    ResultField.sheetFormat + textField +
                    ResultField.status + lastTextField
            );
            db.execSQL("create table seeddata (" +
                    id +
                    MeasurementField.length + realField +
                    MeasurementField.width + realField +
                    MeasurementField.height + realField +
                    MeasurementField.area + realField +
                    MeasurementField.lengthWidthIntersectPointX + realField +
                    MeasurementField.lengthWidthIntersectPointY + realField +
                    MeasurementField.massCenterX + realField +
                    MeasurementField.massCenterY + realField +
                    MeasurementField.DFMCTWLIP + realField +
                    MeasurementField.measurementId + lastIntegerField);
        }
        // Adds the six shape-index columns to seeddata without a default, so existing particle
        // rows get NULL in them.
        if(oldVersion < 3) {
            db.execSQL("ALTER TABLE " + "seeddata" +
                    " ADD COLUMN " + MeasurementField.circularityIndex + " real;");
            db.execSQL("ALTER TABLE " + "seeddata" +
                    " ADD COLUMN " + MeasurementField.roundness + " real;");
            db.execSQL("ALTER TABLE " + "seeddata" +
                    " ADD COLUMN " + MeasurementField.solidity + " real;");
            db.execSQL("ALTER TABLE " + "seeddata" +
                    " ADD COLUMN " + MeasurementField.rugosity + " real;");
            db.execSQL("ALTER TABLE " + "seeddata" +
                    " ADD COLUMN " + MeasurementField.MIMCCDR + " real;");
            db.execSQL("ALTER TABLE " + "seeddata" +
                    " ADD COLUMN " + MeasurementField.MICTEACR + " real;");
        }
        // The five count columns get DEFAULT -1, so measurement rows written before this version
        // read -1 for each count. The new objType column has no default and stays NULL for old
        // particle rows.
        if(oldVersion < 4) {
            db.execSQL("ALTER TABLE " + "measurements" +
                    " ADD COLUMN " + ResultField.numberOfTrash + " integer DEFAULT -1;");
            db.execSQL("ALTER TABLE " + "measurements" +
                    " ADD COLUMN " + ResultField.numberOfSeeds + " integer DEFAULT -1;");
            db.execSQL("ALTER TABLE " + "measurements" +
                    " ADD COLUMN " + ResultField.numberOfStuckTogether + " integer DEFAULT -1;");
            db.execSQL("ALTER TABLE " + "measurements" +
                    " ADD COLUMN " + ResultField.totalNumberOfStuckTogetherEst + " integer DEFAULT -1;");
            db.execSQL("ALTER TABLE " + "measurements" +
                    " ADD COLUMN " + ResultField.totalNumberOfSeedsEst + " integer DEFAULT -1;");
            db.execSQL("ALTER TABLE " + "seeddata" +
                    " ADD COLUMN " + MeasurementField.objType + " integer;");
        }
    }
}
