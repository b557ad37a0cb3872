/*
 * Reads the first sheet of a translation workbook and, for each data element, sends its Spanish,
 * French and Portuguese translations to the server named by the dhis2.url system property. Rows
 * after the header are taken in groups of four: the first row of a group supplies the element uid
 * from column 0, and each row supplies a property (column 3) and its es, fr and pt values (columns
 * 5, 6, 7). Non-empty values become locale/property/value objects collected into one
 * {"translations":[...]} body, sent by PUT to that element's translations endpoint. A 204 status
 * is printed to stdout, and any other status to stderr.
 */
package export;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class Translation_DataElements {

	public static void main(String[] args) {

		Workbook w = null;
		try {
			w = Workbook.getWorkbook(new File("C:\\Users\\jdoe\\Desktop\\translations\\translation_es_aa.xls"));

			Sheet sheet = w.getSheet(0);
			
			// Row 0 is the header. With nine rows, rows 1-4 form one element and rows 5-8 the
			// next, after which i is 9 and the loop ends.
			int i = 1;
			// Each data element spans four consecutive rows
			while (i < sheet.getRows()) {
				JSONObject transl = new JSONObject();

				// The uid is read only from the first row of the group, so column 0 in the next
				// three rows is ignored.
				String uid = sheet.getCell(0, i).getContents();
				JSONArray translArray = new JSONArray();
				JSONObject jsonT = new JSONObject();

				Cell cell3 = sheet.getCell(3, i);
				String property = cell3.getContents();

				Cell cell5 = sheet.getCell(5, i);
				String valueES = cell5.getContents();

				Cell cell6 = sheet.getCell(6, i);
				String valueFR = cell6.getContents();
				
				Cell cell7 = sheet.getCell(7, i);
				String valuePT = cell7.getContents();
				
				JSONObject translRowES = new JSONObject();
				translRowES.put("locale", "es");
				translRowES.put("property", property);
				translRowES.put("value", valueES);
				
				JSONObject translRowFR = new JSONObject();
				translRowFR.put("locale", "fr");
				translRowFR.put("property", property);
				translRowFR.put("value", valueFR);
				
				JSONObject translRowPT = new JSONObject();
				translRowPT.put("locale", "pt");
				translRowPT.put("property", property);
				translRowPT.put("value", valuePT);
				
				// Empty cells are left out of the array. If all twelve values of a group are
				// empty, the array is sent empty.
				if(!valueES.isEmpty())
					translArray.put(translRowES);
				if(!valueFR.isEmpty())
					translArray.put(translRowFR);
				if(!valuePT.isEmpty())
					translArray.put(translRowPT);

				// The same read-and-add steps repeat for rows two, three and four of the group,
				// each advancing i by one, so i reaches the next group's first row.
				i++;
				
				cell3 = sheet.getCell(3, i);
				property = cell3.getContents();

				cell5 = sheet.getCell(5, i);
				valueES = cell5.getContents();

				cell6 = sheet.getCell(6, i);
				valueFR = cell6.getContents();
				
				cell7 = sheet.getCell(7, i);
				valuePT = cell7.getContents();
				
				translRowES = new JSONObject();
				translRowES.put("locale", "es");
				translRowES.put("property", property);
				translRowES.put("value", valueES);
				
				translRowFR = new JSONObject();
				translRowFR.put("locale", "fr");
				translRowFR.put("property", property);
				translRowFR.put("value", valueFR);
				
				translRowPT = new JSONObject();
				translRowPT.put("locale", "pt");
				translRowPT.put("property", property);
				translRowPT.put("value", valuePT);
				
				if(!valueES.isEmpty())
					translArray.put(translRowES);
				if(!valueFR.isEmpty())
					translArray.put(translRowFR);
				if(!valuePT.isEmpty())
					translArray.put(translRowPT);
				i++;
				
				cell3 = sheet.getCell(3, i);
				property = cell3.getContents();

				cell5 = sheet.getCell(5, i);
				valueES = cell5.getContents();

				cell6 = sheet.getCell(6, i);
				valueFR = cell6.getContents();
				
				cell7 = sheet.getCell(7, i);
				valuePT = cell7.getContents();
				
				translRowES = new JSONObject();
				translRowES.put("locale", "es");
				translRowES.put("property", property);
				translRowES.put("value", valueES);
				
				translRowFR = new JSONObject();
				translRowFR.put("locale", "fr");
				translRowFR.put("property", property);
				translRowFR.put("value", valueFR);
				
				translRowPT = new JSONObject();
				translRowPT.put("locale", "pt");
				translRowPT.put("property", property);
				translRowPT.put("value", valuePT);
				
				if(!valueES.isEmpty())
					translArray.put(translRowES);
				if(!valueFR.isEmpty())
					translArray.put(translRowFR);
				if(!valuePT.isEmpty())
					translArray.put(translRowPT);
				i++;
				
				cell3 = sheet.getCell(3, i);
				property = cell3.getContents();

				cell5 = sheet.getCell(5, i);
				valueES = cell5.getContents();

				cell6 = sheet.getCell(6, i);
				valueFR = cell6.getContents();
				
				cell7 = sheet.getCell(7, i);
				valuePT = cell7.getContents();
				
				translRowES = new JSONObject();
				translRowES.put("locale", "es");
				translRowES.put("property", property);
				translRowES.put("value", valueES);
				
				translRowFR = new JSONObject();
				translRowFR.put("locale", "fr");
				translRowFR.put("property", property);
				translRowFR.put("value", valueFR);
				
				translRowPT = new JSONObject();
				translRowPT.put("locale", "pt");
				translRowPT.put("property", property);
				translRowPT.put("value", valuePT);
				
				if(!valueES.isEmpty())
					translArray.put(translRowES);
				if(!valueFR.isEmpty())
					translArray.put(translRowFR);
				if(!valuePT.isEmpty())
					translArray.put(translRowPT);
				i++;

				// The body holds the full array for this element, up to twelve entries.
				transl.put("translations", translArray);

				URL url = null;
				try {
					url = new URL(System.getProperty("dhis2.url", "https://extranet.example/dhis2-dev")
							+ "/api/dataElements/" + uid + "/translations");
				} catch (MalformedURLException exception) {
					exception.printStackTrace();
				}
				System.out.println(url.toString());
				System.out.println(transl);
				HttpURLConnection connection;
				// The Basic auth value is the Base64 of a user:password pair, built with the
				// platform's default charset.
				String encoding = Base64.encodeBase64String(("USERNAME:PASSWORD")
						.getBytes());

				connection = (HttpURLConnection) url.openConnection();

				// PUT sends the whole translation list for the element in one request.
				connection.setRequestMethod("PUT");
				connection.setRequestProperty("Authorization", "Basic "
						+ encoding);
				connection.setRequestProperty("Content-Type",
						"application/json");
				connection.setDoInput(true);
				connection.setDoOutput(true);

				DataOutputStream dos = new DataOutputStream(
						connection.getOutputStream());
				// The JSON text goes as UTF-8.
				dos.write(transl.toString().getBytes("UTF-8"));

				// getResponseCode sends the request and reads the status, so the body must be
				// fully written before this call. The flush and close below act on a stream whose
				// request has already gone out.
				int rc = connection.getResponseCode();

				// Only 204 counts as success here. Any other status, 200 included, goes to stderr,
				// and the loop continues with the next group either way.
				if (rc != HttpURLConnection.HTTP_NO_CONTENT) {
					System.err.println(connection.getResponseCode());
					System.err.println(connection.getResponseMessage());
				} else {
					System.out.println(connection.getResponseCode());
					System.out.println(connection.getResponseMessage());
				}

				dos.flush();
				dos.close();
			}
			// An IOException from any request jumps to the catch below, which skips this close and
			// all remaining rows.
			w.close();
		} catch (BiffException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

}
