/*
 * Rewrites the first column of the fourth sheet of an input workbook, swapping each text cell that
 * equals a data element form name for that element's code fetched from the server.
 * loadDataElements fills the static map and must run before main reads it. Only column 0 from the
 * fifth row down is written out, each cell as a text label with its format kept, so other columns
 * and the first four rows are absent from the single-sheet output. Errors are printed and end the
 * run.
 */
package export;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExcelNameToCode {

	/*
	 * Replaces data element form names in the first column of the sheet
	 * with the data element codes loaded from the server
	 */

	static HashMap<String, String> dataElements = new HashMap<String, String>();

	public static void main(String[] args) {

		// If this fails, the map stays empty and the first column is copied unchanged.
		loadDataElements();

		File inputWorkbook = new File(
				"input/PHASE2-VectorControl.xls");
		File outputWorkbook = new File(
				"output/PHASE2-VectorControl-codes.xls");

		Workbook w = null;
		WritableWorkbook wOut = null;

		try {
			w = Workbook.getWorkbook(inputWorkbook);
			wOut = Workbook.createWorkbook(outputWorkbook);

			// Sheet index 3 is the fourth sheet, and it is written to the output as its only
			// sheet.
			Sheet sheet = w.getSheet(3);
			WritableSheet sheetOut = wOut.createSheet(sheet.getName(), 0);

			Label label = null;

			// Only column 0 is processed.
			int j = 0;
			// Starting at index 4 skips the first four rows, which then stay empty in the output.
			for (int i = 4; i < sheet.getRows(); i++) {
				Cell cell = sheet.getCell(j, i);
				CellType type = cell.getType();

				if (type == CellType.LABEL
						&& !(cell.getContents().isEmpty())) {

					// The match is exact on the whole cell text, with case and spaces counting.
					if (dataElements.containsKey(cell.getContents())) {

						if (cell.getCellFormat() != null)
							label = new Label(j, i, dataElements.get(cell
									.getContents()), cell.getCellFormat());
						else
							label = new Label(j, i,dataElements.get(cell
									.getContents()));

						sheetOut.addCell(label);
					} else {
						if (cell.getCellFormat() != null)
							label = new Label(j, i, cell.getContents(),
									cell.getCellFormat());
						else
							label = new Label(j, i, cell.getContents());
						sheetOut.addCell(label);
					}

				} else {
					// Cells that are not text, or are empty text, are copied as labels holding
					// their displayed contents.
					if (cell.getCellFormat() != null)
						label = new Label(j, i, cell.getContents(),
								cell.getCellFormat());
					else
						label = new Label(j, i, cell.getContents());
					sheetOut.addCell(label);
				}

			}
			// write must come before close, or the cells held in memory are lost.
			wOut.write();
			wOut.close();
			w.close();
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	// Fill up the data element mapping (formName, code)
	public static void loadDataElements() {
		URL url;
		try {
			url = new URL(
					System.getProperty("dhis2.url", "http://dev-server.example:8081")+"/api/dataElements?fields=name,displayName,formName,code&paging=false");

			String encoding = Base64.encodeBase64String(("USERNAME:PASSWORD")
					.getBytes());

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();

			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection
					.setRequestProperty("Authorization", "Basic " + encoding);
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			connection.connect();

			// Read the JSON response
			String jsonString = null;
			InputStream content = connection.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					content));
			String line;
			while ((line = in.readLine()) != null) {
				if (jsonString == null)
					jsonString = line;
				else
					jsonString = jsonString + line;
			}
			in.close();
			JSONObject obj = new JSONObject(jsonString);
			JSONArray elements = obj.getJSONArray("dataElements");

			Iterator<Object> elIter = elements.iterator();
			while (elIter.hasNext()) {
				JSONObject dEl = (JSONObject) elIter.next();
				// All elements lacking a form name share the key NONE_NAME, so only the last one
				// survives in the map.
				String deFormName = dEl.has("formName") ? (String)dEl.get("formName") : "NONE_NAME";

				// If the code is absent the name is used, for example {"formName":"Larvae
				// found","name":"LARVAE"} maps to LARVAE. If name is also absent, get throws and
				// the catch ends the load.
				String deCode = dEl.has("code") ? (String) dEl.get("code") : (String) dEl.get("name");
						System.out.println(deFormName + "; " + deCode);
				// With duplicate form names, the last element in the response wins.
				dataElements.put(deFormName, deCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
