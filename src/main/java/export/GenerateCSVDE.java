/*
 * Turns a program stages JSON export into a CSV listing, per stage, its program's name and id, a
 * blank line, then one row per data element with its form name and value type, followed by another
 * blank line. Commas inside names are replaced with spaces, because fields are written without
 * quoting. Progress is echoed to the console.
 */
package export;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenerateCSVDE {

	public static void main(String[] args) {
		
		try {
			BufferedReader br = new BufferedReader( new FileReader("inputDE/programStages-dev-upc.json"));
			String input = "";
			String tmp = "";
			while((tmp = br.readLine()) != null) {
				input += tmp;
			}
			
			JSONObject inputDEs = new JSONObject(input);
			BufferedWriter bw = new BufferedWriter(new FileWriter("outputDE/program-dev-upc.csv"));
			
			JSONArray programsStages = inputDEs.getJSONArray("programStages");
			bw.write("Program (form) name,WIDP id\n");
			// A program with several stages is written once per stage, each time followed by that
			// stage's elements.
			for(Object o : programsStages){
				JSONObject progObj = (JSONObject) o;
				String progName = progObj.getJSONObject("program").getString("name");
				String progId = progObj.getJSONObject("program").getString("id");
				System.out.println("Name: " + progName + ", id: " + progId);
				
				// For example, "Malaria, follow-up" is written as "Malaria  follow-up", which
				// keeps the row at two fields.
				bw.write(progName.replaceAll(",", " ")+","+progId+"\n");
				bw.write("\n");
				bw.write("Variable (data element) name,Data Type\n");
				
				JSONArray de = progObj.getJSONArray("programStageDataElements");
				System.out.println("------Data elements:");
				for(Object el : de) {
					JSONObject elObj = ((JSONObject)el).getJSONObject("dataElement");
					// A missing form name is written as UNKNOWN rather than falling back to the
					// name.
					String deName = elObj.has("formName") ? elObj.getString("formName") : "UNKNOWN";
					// A missing valueType throws an unchecked JSONException, which the catch
					// blocks below do not handle, so the output file is left unflushed.
					String deType = elObj.getString("valueType");
					System.out.println("DE name: " + deName + ", deType: " + deType);
					bw.write(deName.replaceAll(",", " ")+","+deType+"\n");
				}
				bw.write("\n");
			}
			bw.flush();
			bw.close();
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
	}

}
