/*
 * Downloads the fare catalog as XML and fills a ServiceCatalog with it, then hands the catalog to
 * a ValueListener. AsyncTask runs onPreExecute on the UI thread to create the empty catalog, then
 * doInBackground to stream the document and SAX-parse it through FareXmlHandler into that catalog,
 * then onPostExecute on the UI thread to deliver it. The catalog field is the only state these
 * steps share, and AsyncTask always runs them in that order.
 */
package com.brabebex.digikab.meter.android.db;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ValueListener;
import com.brabebex.digikab.meter.android.vo.ServiceCatalog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class DownloadFaresTask extends AsyncTask<Integer,Integer,Boolean> {
	private ServiceCatalog catalog;
	final DatabaseExporter manager;
	final ValueListener callback;
	
	DownloadFaresTask(DatabaseExporter manager, ValueListener callback) {
		this.manager = manager;
		this.callback = callback;
	}
	
	// This is run in a background thread
	@Override
	protected Boolean doInBackground(Integer... args) {
		return downloadFares(args);
	}

	// This is run in the UI thread
	@Override
	protected void onPostExecute(Boolean result) {
		deliverResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		catalog = new ServiceCatalog();
	}
	
	protected Boolean downloadFares(Integer... args) {
		try {
			// When the system property digikab.catalog.url is set, it replaces the built-in
			// address; a malformed value ends as a MalformedURLException and a false result.
			URL url = new URL(System.getProperty("digikab.catalog.url", "http://www.fares.example/export.xml"));
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			xmlreader.setContentHandler(new FareXmlHandler(catalog));
			xmlreader.parse(new InputSource(url.openStream()));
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
			
		// Every caught failure lands here after printing its stack trace.
		return false;
	}
	
	protected void deliverResult(Boolean result) {
		// A failed download hands over no lists, not the part read before the failure
		callback.onValue(result ? catalog : new ServiceCatalog());
	}
}
