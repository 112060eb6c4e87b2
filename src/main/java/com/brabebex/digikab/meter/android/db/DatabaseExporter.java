/*
 * Exports database tables to an XML file on external storage and offers it for sending, and starts
 * background tasks for importing services and downloading fares. exportServices starts an
 * ExportTask, which sets the shared writer field, calls exportTable once per table and, on
 * success, calls sendExportFile. exportPath is static and set in the constructor, so an instance
 * must exist before the task reads it.
 */
package com.brabebex.digikab.meter.android.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.callbacks.ValueListener;
import com.brabebex.digikab.meter.android.util.AppSettings;

import java.io.IOException;


public class DatabaseExporter {
    /**
     * External storage root with a trailing slash, computed once when the class loads.
     */
    private static final String storageRoot;
    static final String logTag = DatabaseExporter.class.getSimpleName();
    /**
     * Static so ExportTask can read it; each constructor call overwrites it with the storage root
     * plus the export_file_path string resource.
     */
    static String exportPath = "";

    static {
        storageRoot = Environment.getExternalStorageDirectory().getPath() + "/";
    }

    final SQLiteDatabase database;
    final FareDatabase helper;

    final Context context;
    /**
     * Must be set, as ExportTask does, before exportTable runs, since exportTable writes only
     * through this field.
     */
    XmlExporter writer;
    public DatabaseExporter(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
        this.helper = AppSettings.database;

        exportPath = storageRoot + context.getString(R.string.export_file_path);
    }


    public void exportServices() {
        log("Exporting Services");
        ExportTask exportTask = new ExportTask(this);
        // Returns at once; the result toast and the send chooser follow when the task finishes.
        exportTask.execute(new Integer[0]);
    }

    final void sendExportFile() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("application/xml");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Digikab: Configure Services");
        // The attachment is a file URI to exportPath, so the receiving app reads the exported file
        // straight from storage.
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + exportPath));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Important: Please place this file at the root of your SDCard. The import will not work if the file is place anywhere else.");
        context.startActivity(Intent.createChooser(emailIntent, "Send as attachment"));
    }

    public void importServices() {
        ImportServicesTask ist = new ImportServicesTask(this);
        ist.execute(new Integer[0]);
    }


    public void importConfig(ValueListener vl) {
        DownloadFaresTask dft = new DownloadFaresTask(this, vl);
        dft.execute(new Integer[0]);
    }

    /**
     * Values are read with getString, so numbers are written in their text form and SQL NULL as
     * null.
     */
    void exportTable(String table) throws IOException {
        writer.beginTable(table);
        String sql = "select * from " + table;

        Cursor cursor = database.rawQuery(sql, new String[]{});
        int columns = cursor.getColumnCount();

        log("Start exporting table " + table);

        // The loop runs until the position reaches the row count; on an empty table moveToFirst
        // fails with the position equal to the count of zero, so only the table's begin and end
        // are written.
        cursor.moveToFirst();
        while (cursor.getPosition() < cursor.getCount()) {
            writer.beginRow();  // Start new row

            // Loop through each column
            for (int col = 0; col < columns; col++) {
                String header = cursor.getColumnName(col);
                String value = cursor.getString(col);
                log("col '" + header + "' -- val '" + value + "'");
                writer.writeColumn(header, value);
            }

            writer.endRow();  // End row

            // Next record
            cursor.moveToNext();
        }

        cursor.close();

        // Note the end of the table
        writer.endTable();
    }

    final void log(String msg) {
        Log.d("DatabaseAssistant", msg);
    }

}
