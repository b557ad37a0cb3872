/*
 * Reads a GeoJSON file of NUTS level-3 regions, keeps the features whose properties.CNTR_CODE
 * equals NL, ignoring case, and writes them to output-nuts/level3.json as a bare JSON array rather
 * than a FeatureCollection, also printing it. The whole file is loaded into one string before
 * parsing.
 */
package export;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterCountryNUTS {

	public static void main(String[] args) {
		File f = new File("C:\\Users\\jdoe\\Desktop\\EURO\\NUTS\\ref-nuts-2016-20m.geojson\\NUTS_RG_20M_2016_4326_LEVL_3.geojson");
		String fileContent = "";
		BufferedReader fr = null;
		try {
			fr = new BufferedReader(new FileReader(f));
			String line = null;
			// Appending to a String in a loop copies the growing text on each line, and the line
			// breaks are dropped.
			while((line = fr.readLine())!=null)
				fileContent+=line;
			JSONObject json = new JSONObject(fileContent);
			JSONArray jsonF = json.getJSONArray("features");
			JSONArray jsonFNew = new JSONArray();
			for(int i = 0; i < jsonF.length(); i++){
				JSONObject j = (JSONObject) jsonF.get(i);
				// A feature missing properties or CNTR_CODE makes getJSONObject or getString throw
				// an unchecked JSONException, which the catch blocks below do not handle.
				if(j.getJSONObject("properties").getString("CNTR_CODE").equalsIgnoreCase("NL")) {
					jsonFNew.put(j);
				}
			}
			BufferedWriter bw = new BufferedWriter(new FileWriter("output-nuts/level3.json"));
			bw.append(jsonFNew.toString());
			bw.flush();
			bw.close();
			System.out.println(jsonFNew);
			fr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
