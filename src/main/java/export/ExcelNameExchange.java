/*
 * Copies the first sheet of a fixed input workbook into a new workbook, swapping each non-empty
 * text cell whose whole contents equal a data element name for that element's form name.
 * loadDataElements must run first, because main only reads the static map it fills from the server
 * named by the dhis2.url system property. Every cell, matched or not, is written back as a text
 * label at the same position, keeping its format where one exists. Any error is printed and ends
 * the run.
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

public class ExcelNameExchange {

	/*
	 * Replaces data element names in every cell with the data element form
	 * names loaded from the server
	 */

	static HashMap<String, String> dataElements = new HashMap<String, String>();

	public static void main(String[] args) {

		// If loading fails, the map stays empty and every cell is copied unchanged.
		loadDataElements();

		File inputWorkbook = new File(
				"C:\\Users\\jdoe\\Dropbox\\work\\development\\dhis2-tools\\DataCollectionReviewGrids-aggregatedData.xls");
		File outputWorkbook = new File(
				"C:\\Users\\jdoe\\Dropbox\\work\\development\\dhis2-tools\\DataCollectionReviewGrids-aggregatedData-out.xls");

		Workbook w = null;
		WritableWorkbook wOut = null;

		try {
			w = Workbook.getWorkbook(inputWorkbook);
			wOut = Workbook.createWorkbook(outputWorkbook);

			Sheet sheet = w.getSheet(0);
			WritableSheet sheetOut = wOut.createSheet(sheet.getName(), 0);

			Label label = null;

			// Columns are walked outermost, but each cell is written back to its own coordinates,
			// so the visiting order does not change the output.
			for (int j = 0; j < sheet.getColumns(); j++) {
				for (int i = 0; i < sheet.getRows(); i++) {
					Cell cell = sheet.getCell(j, i);
					CellType type = cell.getType();

					if (type == CellType.LABEL
							&& !(cell.getContents().isEmpty())) {

						// The cell must match exactly: case and spaces count, so "ANC visits" does
						// not match "ANC Visits".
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
						// Numbers, dates and other non-text cells also become text labels here,
						// because getContents returns their displayed text.
						if (cell.getCellFormat() != null)
							label = new Label(j, i, cell.getContents(),
									cell.getCellFormat());
						else
							label = new Label(j, i, cell.getContents());
						sheetOut.addCell(label);
					}

				}

			}
			// Cells stay in memory until write, so it must come before close; the output holds
			// this one sheet only.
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

	// Fill up the data element mapping (name, formName)
	public static void loadDataElements() {
		URL url;
		try {
			// With paging=false, all data elements are requested in a single response.
			url = new URL(
					System.getProperty("dhis2.url", "http://dev-server.example:8081")+"/api/dataElements?fields=name,displayName,formName&paging=false");

			// The Basic auth value is the Base64 form of a user:password pair, built with the
			// platform's default charset.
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
			// Lines are joined with no separator, which leaves the JSON intact because JSON does
			// not depend on newlines between tokens.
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
				// All elements without a name share the key NONE_NAME, so each one overwrites the
				// previous one.
				String deName = dEl.has("name") ? (String)dEl.get("name") : "NONE_NAME";

				// The form name falls back to the name. If both are absent, get throws, the catch
				// below stops the load and the map keeps only the entries read so far.
				String deFormName = dEl.has("formName") ? (String) dEl.get("formName") : (String) dEl.get("name");
						System.out.println(deName + "; " + deFormName);
				// With duplicate names, the last element in the response wins.
				dataElements.put(deName, deFormName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
