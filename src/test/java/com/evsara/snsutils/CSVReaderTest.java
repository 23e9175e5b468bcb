package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CSVReaderTest {

	@Test
	public void rowsAreKeyedByFirstCellWithQuotedCells() throws Exception {
		String csv = "\uFEFFID;en;de\r\n"
				+ "BUY_MSG;\"You bought %s; thanks\";\"Sag \"\"Danke\"\"\"\r\n"
				+ "\r\n"
				+ "MULTI;\"line one\nline two\"\n"
				+ "BUY_MSG;second;zweite\n";
		JSONObject dictionary = CSVReader.readCSVFileIntoDictionary(new StringReader(csv), ';');

		assertEquals(2, dictionary.length());
		JSONObject multi = dictionary.getJSONObject("MULTI");
		assertEquals("MULTI", multi.getString("ID"));
		assertEquals("line one\nline two", multi.getString("en"));
		assertEquals("", multi.getString("de"));
		// A repeated key keeps the last row.
		assertEquals("zweite", dictionary.getJSONObject("BUY_MSG").getString("de"));

		JSONArray rows = CSVReader.readCSVFileIntoArray(new StringReader(csv), ';');
		assertEquals(3, rows.length());
		assertEquals("You bought %s; thanks", rows.getJSONObject(0).getString("en"));
		assertEquals("Sag \"Danke\"", rows.getJSONObject(0).getString("de"));
		assertEquals("second", rows.getJSONObject(2).getString("en"));
	}

	@Test
	public void iapListWithCommasKeepsFileOrder() throws Exception {
		String csv = "ID,Name,Price,Count\nleaf10,Leaves,\"1,99\",10\ncoin5,Coins,0.99,5";
		JSONArray rows = CSVReader.readCSVFileIntoArray(new StringReader(csv), ',');
		assertEquals("leaf10", rows.getJSONObject(0).getString("ID"));
		assertEquals("1,99", rows.getJSONObject(0).getString("Price"));
		assertEquals(5, rows.getJSONObject(1).getInt("Count"));
		assertEquals(0, CSVReader.readCSVFileIntoDictionary(new StringReader(""), ',').length());
	}
}
