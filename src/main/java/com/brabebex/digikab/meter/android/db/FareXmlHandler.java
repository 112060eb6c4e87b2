/*
 * Rebuilds the lists of a ServiceCatalog from an XML export made of table, row and col elements as
 * SAX events arrive. Tables are told apart by their first attribute. Rows of user_cities_tbl
 * become city maps, and rows of user_fares_tbl become fare maps attached to every city whose _id
 * equals the fare's city_id. A fare is matched only against cities already read, so the cities
 * table has to come before the fares table.
 */
package com.brabebex.digikab.meter.android.db;

import com.brabebex.digikab.meter.android.vo.ServiceCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

class FareXmlHandler implements ContentHandler {
	/**
	 * Set by each table element and kept until the next one, so every row and col is routed by it.
	 */
	private String currentTable;
	private Map<String,String> cityRow;
	private Map<String,String> fareRow;
	private String currentColumn;
	/**
	 * SAX may deliver one column's text in several characters calls, and the buffer is emptied at
	 * every element start and end, so only a col's own text reaches endElement.
	 */
	private final StringBuffer textBuffer = new StringBuffer();
	private final ServiceCatalog data;
	
	public FareXmlHandler(ServiceCatalog data) {
		this.data = data;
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
		// Drop all existing data
		data.cities = new ArrayList<Map<String, String>>();
		// providersByCity is kept parallel to cities: entry i holds the fares of city i.
		data.providersByCity = new ArrayList<List<Map<String, String>>>();
		data.services = new ArrayList<Map<String, String>>();
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		textBuffer.setLength(0);
		
		if (qName.equalsIgnoreCase("table")) {
			// The first attribute is taken whatever its name; XmlExporter writes name as the only
			// attribute of a table.
			currentTable = attributes.getValue(0);
		}
		
		if (qName.equalsIgnoreCase("row")) {
			if (currentTable.equalsIgnoreCase("user_cities_tbl")) {
				cityRow = new HashMap<String, String>();
			} else if (currentTable.equalsIgnoreCase("user_fares_tbl")) {
				fareRow = new HashMap<String, String>();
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
		if (qName.equalsIgnoreCase("col")) {
			// The literal text null becomes a Java null, matching how XmlExporter writes a null
			// value.
			String value = (textBuffer.toString().equals("null") ? null : textBuffer.toString());
			if (currentTable.equalsIgnoreCase("user_cities_tbl")) {
				cityRow.put(currentColumn, value);
			} else if (currentTable.equalsIgnoreCase("user_fares_tbl")) {
				fareRow.put(currentColumn, value);
			}
		}
		
		if (qName.equalsIgnoreCase("row")) {
			if (currentTable.equalsIgnoreCase("user_cities_tbl")) {
				// Map equality makes a row that matches an earlier city in every column a
				// duplicate: it is skipped and gets no second provider list, which keeps both
				// lists aligned by index.
				if (!data.cities.contains(cityRow)) {
					data.cities.add(cityRow);
					List<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
					data.providersByCity.add(tempList);
				}
			} else if (currentTable.equalsIgnoreCase("user_fares_tbl")) {
				ListIterator<Map<String,String>> itr = data.cities.listIterator();
				while (itr.hasNext()) {
					Map<String, String> city = itr.next();
					// After next(), nextIndex is one past the city just read: for the first city
					// it is 1 and index is 0, the matching slot in providersByCity.
					int index = itr.nextIndex() - 1;
					if (city.get("_id").equals(
							fareRow.get("city_id"))) {
						data.providersByCity.get(index).add(fareRow);
						// The same map object sits in providersByCity and in services, so both see
						// the added city name; a fare that matches no city is dropped.
						fareRow.put("city",
								city.get("city"));
						data.services.add(fareRow);
					}
				}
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
