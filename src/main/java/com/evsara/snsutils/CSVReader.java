package com.evsara.snsutils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads CSV text whose first row names the columns. Each later row becomes an object from column
 * name to cell text. A cell in double quotes may hold the separator, line breaks and doubled
 * quotes (""). Blank lines are skipped; missing cells read as "".
 */
public class CSVReader {

	/**
	 * The rows keyed by their first cell; a later row with the same key replaces the earlier one.
	 */
	public static JSONObject readCSVFileIntoDictionary(Reader reader, char separator) throws IOException, JSONException {
		JSONObject dictionary = new JSONObject();
		ArrayList<String> header = readHeader(reader, separator);
		ArrayList<String> cells;
		while (header != null && (cells = readRow(reader, separator)) != null) {
			dictionary.put(cells.get(0), toRow(header, cells));
		}
		return dictionary;
	}

	/**
	 * The rows in file order.
	 */
	public static JSONArray readCSVFileIntoArray(Reader reader, char separator) throws IOException, JSONException {
		JSONArray rows = new JSONArray();
		ArrayList<String> header = readHeader(reader, separator);
		ArrayList<String> cells;
		while (header != null && (cells = readRow(reader, separator)) != null) {
			rows.put(toRow(header, cells));
		}
		return rows;
	}

	private static ArrayList<String> readHeader(Reader reader, char separator) throws IOException {
		ArrayList<String> header = readRow(reader, separator);
		if (header != null && header.get(0).startsWith("\uFEFF")) {
			header.set(0, header.get(0).substring(1));
		}
		return header;
	}

	private static JSONObject toRow(ArrayList<String> header, ArrayList<String> cells) throws JSONException {
		JSONObject row = new JSONObject();
		for (int i = 0; i < header.size(); i++) {
			row.put(header.get(i), i < cells.size() ? cells.get(i) : "");
		}
		return row;
	}

	/**
	 * The cells of the next non-blank row, or null at the end of the text.
	 */
	private static ArrayList<String> readRow(Reader reader, char separator) throws IOException {
		ArrayList<String> cells = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean rowStarted = false;
		boolean quoted = false;
		// A quote inside a quoted cell: doubled it is a quote, else it closes the cell.
		boolean quoteInQuoted = false;
		int c;
		while ((c = reader.read()) != -1) {
			if (quoted) {
				if (quoteInQuoted) {
					quoteInQuoted = false;
					if (c == '"') {
						cell.append('"');
						continue;
					}
					quoted = false;
				} else {
					if (c == '"') {
						quoteInQuoted = true;
					} else {
						cell.append((char) c);
					}
					continue;
				}
			}
			if (c == '"' && cell.length() == 0) {
				quoted = true;
				rowStarted = true;
			} else if (c == separator) {
				cells.add(cell.toString());
				cell.setLength(0);
				rowStarted = true;
			} else if (c == '\n') {
				if (rowStarted) {
					break;
				}
			} else if (c != '\r') {
				cell.append((char) c);
				rowStarted = true;
			}
		}
		if (!rowStarted) {
			return null;
		}
		cells.add(cell.toString());
		return cells;
	}
}
