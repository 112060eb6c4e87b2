/*
 * Writes a database export as XML in the table, row and col layout that the import and fare
 * handlers read. The caller has to nest the begin and end calls itself. No XML declaration is
 * written, and text becomes bytes in the platform's default charset.
 */
package com.brabebex.digikab.meter.android.db;

import java.io.BufferedOutputStream;
import java.io.IOException;

class XmlExporter {
    final DatabaseExporter manager;
	private final BufferedOutputStream out;
	
	public XmlExporter(DatabaseExporter manager, BufferedOutputStream out) {
		this.manager = manager;
		this.out = out;
	}
	
	public void close() throws IOException {
		if (out != null)
			out.close();
	}
	
	public void beginDatabase(String name) throws IOException {
		String str = "<exportDatabase name='" + escape(name) + "'>";
		
		out.write(str.getBytes());
	}
	
	public void endDatabase() throws IOException {
		String str = "</exportDatabase>";
		
		out.write(str.getBytes());
	}
	
	public void beginTable(String name) throws IOException {
		String str = "<table name='" + escape(name) + "'>";
		
		out.write(str.getBytes());
	}
	
	public void endTable() throws IOException {
		String str = "</table>";
		
		out.write(str.getBytes());
	}
	
	public void beginRow() throws IOException {
		String str = "<row>";
		
		out.write(str.getBytes());
	}
	
	public void endRow() throws IOException {
		String str = "</row>";
		
		out.write(str.getBytes());
	}
	
	public void writeColumn(String name, String value) throws IOException {
		// Example: writeColumn("city", "A&B") writes <col name='city'>A&amp;B</col>.
		String str = "<col name='" + escape(name) + "'>" + escape(value) + "</col>";
		
		out.write(str.getBytes());
	}
	
	// Escapes XML markup characters; null stays null so it is still written as "null"
	private static String escape(String text) {
		if (text == null)
			return null;
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
}
