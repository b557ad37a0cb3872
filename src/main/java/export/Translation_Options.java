/*
 * Reads option translations from the first sheet of an .xls workbook and sends one PUT to
 * /api/options/{uid}/translations for each data row. For each row it builds a JSON translations
 * array from up to three locales, prints the URL and the body, writes the body and then reads the
 * response code. A 204 status is printed to standard output; any other status goes to standard
 * error, prefixed with the row's uid so that failing rows can be traced.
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

public class Translation_Options {



	public static void main(String[] args)  {
		
		Workbook w;
		try {
			w = Workbook.getWorkbook(new File("C:\\Users\\user\\Desktop\\translations\\options\\translation_options_es_aa.xls"));
			Sheet sheet = w.getSheet(0);
			// Row 0 is skipped as a header. Column 0 is the option uid, column 3 the property, and
			// columns 5, 6 and 7 hold the es, fr and pt values.
			for (int i = 1; i < sheet.getRows(); i++) { 
				JSONObject transl = new JSONObject(); 
				String uid = sheet.getCell(0,i).getContents();
				JSONArray translArray = new JSONArray();
				
				//the property for the translation
				String property = sheet.getCell(3,i).getContents();
				//consider always that translation for ES, FR AND PT are on the same row
				String valueES = sheet.getCell(5,i).getContents();
				String valueFR = sheet.getCell(6,i).getContents();
				String valuePT = sheet.getCell(7,i).getContents();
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
				//pt translation
				JSONObject translRowPT = new JSONObject();
				translRowPT.put("locale", "pt");
				translRowPT.put("property", property);
				translRowPT.put("value", valuePT);
				
				// Each locale is added only when its cell is non-empty; with ES "Sí", FR empty and
				// PT "Sim", the array gets the es and pt entries, in that order.
				if(!valueES.isEmpty())
					translArray.put(translRowES);
				if(!valueFR.isEmpty())
					translArray.put(translRowFR);
				if(!valuePT.isEmpty())
					translArray.put(translRowPT);
				
				
			transl.put("translations", translArray);
			//send the json object to the server
			URL url = null;
			try {
				// The default base URL here differs from the one used for option sets. If the URL
				// is malformed, the error is only logged and url stays null.
				url = new URL(System.getProperty("dhis2.url", "https://server.example/dhis2")+"/api/options/"+uid+"/translations");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			System.out.println(url.toString());
			System.out.println(transl);

			String encoding = Base64.encodeBase64String( "USERNAME:PASSWORD".getBytes() );
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();  
			connection.setRequestMethod("PUT");
			connection.setRequestProperty ("Authorization", "Basic " + encoding);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoInput(true); 			
			connection.setDoOutput(true); 
			
			
			// The UTF-8 body is written first; the getResponseCode call that follows sends the
			// request and waits for the status.
			DataOutputStream dos=new DataOutputStream(connection.getOutputStream());
			dos.write(transl.toString().getBytes("UTF-8"));

			int rc = connection.getResponseCode();
			if (rc != HttpURLConnection.HTTP_NO_CONTENT)
			{		
				// Writes the uid, the status code and the message on separate lines, so a rejected
				// option can be found in the sheet.
				System.err.print(uid + " - " + connection.getResponseCode() + "\n"  + connection.getResponseMessage() + '\n');

			}
			else
			{
				System.out.println(connection.getResponseCode());
				System.out.println(connection.getResponseMessage());
			}
			dos.flush();
			dos.close();
			  }
			
			// Reached only when every row completes; a BiffException or IOException stops
			// processing at the failing row.
			w.close();
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
		
}
