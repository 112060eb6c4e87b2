/*
 * Runs the XML export off the UI thread while a progress dialog shows. onPreExecute opens the
 * dialog; exportInBackground creates the file at DatabaseExporter.exportPath, installs an
 * XmlExporter as the exporter's writer, and writes user_cities_tbl and then user_fares_tbl inside
 * a database element. showResult dismisses the dialog, shows a toast and, on success, asks the
 * exporter to send the file. Any IOException ends the work with false.
 */
package com.brabebex.digikab.meter.android.db;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ExportTask extends AsyncTask {
    final DatabaseExporter exporter;

    private ProgressDialog progressDialog;

    ExportTask(DatabaseExporter databaseExporter) {
        exporter = databaseExporter;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The raw AsyncTask hands over an Object array; the cast holds because exportServices
        // passes an empty Integer array.
        return exportInBackground((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background work; showResult relies on this dialog
        // having been set.
        progressDialog = ProgressDialog.show(exporter.context, "", "Exporting services. Please wait...");
    }

    protected Boolean exportInBackground(Integer... unused) {
        // Create appropriate writer
        try {
            File file = new File(DatabaseExporter.exportPath);
            // createNewFile leaves an existing file alone, but the FileOutputStream opened next
            // truncates it, so each export replaces the previous file.
            file.createNewFile();
            FileOutputStream fos;

            fos = new FileOutputStream(file);

            BufferedOutputStream bos = new BufferedOutputStream(fos);

            exporter.writer = new XmlExporter(exporter, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // Begin database tag
            exporter.writer.beginDatabase(exporter.database.getPath());

            exporter.exportTable("user_cities_tbl");

            exporter.exportTable("user_fares_tbl");

            //end database tag
            exporter.writer.endDatabase();

            exporter.writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    protected void showResult(Boolean result) {
        try {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            Toast.makeText(exporter.context, result ? "Services exported successfully." : "Services export failed.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(DatabaseExporter.logTag, "Exception occurred: " + e);
        }
        // Outside the try block, so the send chooser opens after an export that succeeded even if
        // dismissing the dialog or showing the toast throws.
        if (result)
            exporter.sendExportFile();
    }
}
