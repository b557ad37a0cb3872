/*
 * Reads option-set translations from the first sheet of an .xls workbook and sends one PUT to
 * /api/optionSets/{uid}/translations for each data row. For each row it builds a JSON body of the
 * form {"translations":[…]}, prints the URL and the body, writes the body and reports the response
 * status. A 204 status goes to standard output and any other status to standard error.
 */
package export;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class Translation_OptionSets {



	public static void main(String[] args)  {
		
		Workbook w;
		try {
			w = Workbook.getWorkbook(new File("C:\\Users\\user\\Desktop\\translations\\translation_es_aa.xls"));
			Sheet sheet = w.getSheet(0);
			// Row 0 is skipped as a header. Column 0 holds the option set uid, column 3 the
			// property, and columns 5 and 6 the Spanish and French values.
			for (int i = 1; i < sheet.getRows(); i++) { 
				JSONObject transl = new JSONObject(); 
				String uid = sheet.getCell(0,i).getContents();
				JSONArray translArray = new JSONArray();
				
				//the property for the translation
				String property = sheet.getCell(3,i).getContents();
				//consider always that translation for ES AND FR are on the same row
				String valueES = sheet.getCell(5,i).getContents();
				String valueFR = sheet.getCell(6,i).getContents();
				//es translation row
				JSONObject translRowES = new JSONObject();
				translRowES.put("locale", "es");
				translRowES.put("property", property);
				translRowES.put("value", valueES);
				//fr translation row
				JSONObject translRowFR = new JSONObject();
				translRowFR.put("locale", "fr");
				translRowFR.put("property", property);
				translRowFR.put("value", valueFR);
								
				// Empty cells are left out, so a row with "Hola" in ES and nothing in FR sends one
				// es entry, and a row with both cells empty sends an empty array.
				if(!valueES.isEmpty())
					translArray.put(translRowES);
				if(!valueFR.isEmpty())
					translArray.put(translRowFR);							
				
			transl.put("translations", translArray);
			//send the json object to the server
			URL url = null;
			try {
				// A malformed URL is only logged here, and url then stays null for the statements
				// that use it below.
				url = new URL(System.getProperty("dhis2.url", "https://server.example/dhis2-dev")+"/api/optionSets/"+uid+"/translations");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			System.out.println(url.toString());
			System.out.println(transl);

			// The same Basic credential is rebuilt for every row, and each row opens its own
			// connection.
			String encoding = Base64.encodeBase64String( "USERNAME:PASSWORD".getBytes() );
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();  
			connection.setRequestMethod("PUT");
			connection.setRequestProperty ("Authorization", "Basic " + encoding);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoInput(true); 			
			connection.setDoOutput(true); 
			
			
			// The body is written in UTF-8 before getResponseCode, which completes the request and
			// reads the status.
			DataOutputStream dos=new DataOutputStream(connection.getOutputStream());
			dos.write(transl.toString().getBytes("UTF-8"));

			int rc = connection.getResponseCode();
			// Only 204 No Content counts as success; any other code, including 200, goes to
			// standard error.
			if (rc != HttpURLConnection.HTTP_NO_CONTENT)
			{		
				System.err.println(connection.getResponseCode());
				System.err.println(connection.getResponseMessage());
			}
			else
			{
				System.out.println(connection.getResponseCode());
				System.out.println(connection.getResponseMessage());
			}
			dos.flush();
			dos.close();
			  }
			
			// The workbook is closed only after the last row; a BiffException or IOException ends
			// the whole run at the first failing row.
			w.close();
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
		
}
