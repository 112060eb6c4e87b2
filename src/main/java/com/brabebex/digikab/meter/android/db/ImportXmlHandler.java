/*
 * Writes an XML export made of table, row and col elements back into the database through
 * manager.helper as SAX events arrive. startDocument clears the user data. Each finished
 * user_cities_tbl row is inserted as a city, and each finished user_fares_tbl row is inserted as a
 * fare under the new id of its city. That id is looked up in cityIds, so the cities table must
 * come before the fares table, and a fare whose city was not read first gets null for its city id.
 * Document and element events are logged through manager.log.
 */
package com.brabebex.digikab.meter.android.db;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

class ImportXmlHandler implements ContentHandler {
    final DatabaseExporter manager;
	private String currentTable;
	/**
	 * A Hashtable refuses null keys and values, so a column written as null is left out of the row
	 * rather than stored.
	 */
	private Dictionary<String,String> cityRow;
	private Dictionary<String,String> fareRow;
	private String currentColumn;
	/**
	 * Emptied at every element start and end, so it holds only the text of the col being closed.
	 */
	private final StringBuffer textBuffer;
	// Each city's _id in the file, to the id it was inserted under: fares refer to their city by it.
	private final Map<String,String> cityIds = new HashMap<String,String>();
	
	ImportXmlHandler(DatabaseExporter manager) {
		this.manager = manager;
		textBuffer = new StringBuffer();
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		textBuffer.append(ch, start, length);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	@Override
	public void endDocument() {
		manager.log("endDocument");		
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
	 */
	@Override
	public void endPrefixMapping(String prefix) {
		
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
	 */
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) {
		
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
	 */
	@Override
	public void processingInstruction(String target, String data) {
		
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	@Override
	public void setDocumentLocator(Locator locator) {
		
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
	 */
	@Override
	public void skippedEntity(String name) {
		
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	@Override
	public void startDocument() {
		manager.log("startDocument");
		
		// Runs before the first row is read and, when started by ImportServicesTask, inside the
		// same transaction as every insert.
		manager.helper.clearUserData();
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		manager.log("startElement: " + localName);
		
		textBuffer.setLength(0);
		
		if (qName.equalsIgnoreCase("table")) {
			// The first attribute is taken whatever its name; XmlExporter writes name as the only
			// attribute of table and col.
			currentTable = attributes.getValue(0);
		}
		
		if (qName.equalsIgnoreCase("row")) {
			if (currentTable.equalsIgnoreCase("user_cities_tbl")) {
				cityRow = new Hashtable<String,String>();
			} else if (currentTable.equalsIgnoreCase("user_fares_tbl")) {
				fareRow = new Hashtable<String,String>();
			}
		} else if (qName.equalsIgnoreCase("col")) {
			currentColumn = attributes.getValue(0);
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		manager.log("endElement");
		// The export writes a null column as "null": leave it out, so the row reads null
		if (qName.equalsIgnoreCase("col") && !textBuffer.toString().equals("null")) {
			if (currentTable.equalsIgnoreCase("user_cities_tbl")) {
				cityRow.put(currentColumn, textBuffer.toString());
			} else if (currentTable.equalsIgnoreCase("user_fares_tbl")) {
				// Ignore unique IDs
				if (!currentColumn.equals("_id"))
					fareRow.put(currentColumn, textBuffer.toString());
			}
		}
		
		if (qName.equalsIgnoreCase("row")) {
			if (currentTable.equalsIgnoreCase("user_cities_tbl")) {
				// Example: a city with _id 7 in the file that insertCity stores under 2 leaves
				// cityIds mapping "7" to "2", and a fare with city_id 7 is then inserted under 2.
				cityIds.put(cityRow.get("_id"), String.valueOf(manager.helper.insertCity(cityRow.get("city"),
						cityRow.get("keywords"),
						cityRow.get("distance_unit"),
						cityRow.get("fare_unit"))));
			} else if (currentTable.equalsIgnoreCase("user_fares_tbl")) {
				// The numeric columns go through Double.parseDouble, so every fare row needs them
				// present and numeric; the night times and phone numbers may be missing and are
				// passed as null.
				manager.helper.insertFare(cityIds.get(fareRow.get("city_id")),
						fareRow.get("service_provider"),
						Double.parseDouble(fareRow.get("min_distance")),
						Double.parseDouble(fareRow.get("min_fare")),
						Double.parseDouble(fareRow.get("fare_per_unit")),
						Double.parseDouble(fareRow.get("free_wait_time")),
						Double.parseDouble(fareRow.get("wait_charge_per_unit")),
						fareRow.get("night_charges_start_time"),
						fareRow.get("night_charges_end_time"),
						Double.parseDouble(fareRow.get("night_charges_percent")),
						fareRow.get("phone_numbers"));
			}
		}
		
		currentColumn = null;
		textBuffer.delete(0, textBuffer.length());
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
	 */
	@Override
	public void startPrefixMapping(String prefix, String uri) {
		
	}

}
