/*
 * Restores the services held in the exported file at DatabaseExporter.exportPath into the database
 * while a progress dialog is shown. onPreExecute shows the dialog on the UI thread. doInBackground
 * parses the file with ImportXmlHandler, which writes the rows through the manager, all inside one
 * database transaction. onPostExecute dismisses the dialog and shows a toast with the outcome.
 */
package com.brabebex.digikab.meter.android.db;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class ImportServicesTask extends AsyncTask<Integer, Integer, Boolean> {
	final DatabaseExporter manager;
	private ProgressDialog progressDialog;
	
	ImportServicesTask(DatabaseExporter manager) {
		this.manager = manager;
	}
	
    // This is run in a background thread
    @Override
	protected Boolean doInBackground(Integer... args) {
		return importServices(args);
	}

	// This is run in the UI thread
	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(manager.context, "", "Importing services. Please wait...");
	}

	protected Boolean importServices(Integer... args) {
		FileInputStream in = null;
		// The handler clears the services before it reads the file: a failed import rolls back.
		manager.database.beginTransaction();
		try {
			File file = new File(DatabaseExporter.exportPath);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			xmlreader.setContentHandler(new ImportXmlHandler(manager));
			in = new FileInputStream(file);
			// The InputStreamReader decodes the file with the platform's default charset, so the
			// parser receives characters rather than bytes.
			xmlreader.parse(new InputSource(new InputStreamReader(in)));
			// Reached only after the whole document has parsed; without it, endTransaction
			// discards every insert.
			manager.database.setTransactionSuccessful();
			return true;
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch (SAXException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// Runs on every path, so the transaction is always ended and the file closed, even
			// after the successful return.
			manager.database.endTransaction();
			try {
				if (in != null)
					in.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
			
		// Only a caught failure reaches here.
		return false;
	}

	protected void showResult(Boolean result) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		Toast.makeText(manager.context, result ? "Services imported successfully." : "Services import failed.", Toast.LENGTH_SHORT).show();
	}
}
