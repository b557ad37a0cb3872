/*
 * Turns a data sets JSON export into a CSV listing each data set's name, id and period type, a
 * blank line, then one row per data element with its form name, value type and category
 * combination, followed by another blank line. Commas in data set and element names become spaces,
 * because fields are not quoted. Progress is echoed to the console.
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

public class GenerateCSVDE_DE {

	public static void main(String[] args) {
		
		try {
			BufferedReader br = new BufferedReader( new FileReader("inputDE/dataSets-rest.json"));
			String input = "";
			String tmp = "";
			while((tmp = br.readLine()) != null) {
				input += tmp;
			}
			
			JSONObject inputDEs = new JSONObject(input);
			BufferedWriter bw = new BufferedWriter(new FileWriter("outputDE/dataSets-rest.csv"));
			
			JSONArray dataSet = inputDEs.getJSONArray("dataSets");
			bw.write("Data set (form) name,WIDP id,Period\n");
			for(Object o : dataSet){
				JSONObject progObj = (JSONObject) o;
				// getString throws an unchecked JSONException when a field is missing, and the
				// catch blocks below do not handle it.
				String progName = progObj.getString("name");
				String progId = progObj.getString("id");
				String progPeriod = progObj.getString("periodType");
				System.out.println("Name: " + progName + ", id: " + progId + ", period: " + progPeriod);
				
				bw.write(progName.replaceAll(",", " ")+","+progId+","+progPeriod+"\n");
				bw.write("\n");
				bw.write("Variable (data element) name,Data Type,Disaggregation\n");
				
				JSONArray de = progObj.getJSONArray("dataSetElements");
				System.out.println("------Data elements:");
				for(Object el : de) {
					// The category combo is read from the data set element entry, not from inside
					// the data element object.
					String catCombo = ((JSONObject)el).getJSONObject("categoryCombo").getString("name");
					
					JSONObject elObj = ((JSONObject)el).getJSONObject("dataElement");
					// A data element without a form name is written as UNKNOWN.
					String deName = elObj.has("formName") ? elObj.getString("formName") : "UNKNOWN";
					String deType = elObj.getString("valueType");
					System.out.println("DE name: " + deName + ", deType: " + deType + ", disaggregation: " +  catCombo);
					// A combo named "default" (any case) is written as NONE, and any other name is
					// written unchanged. For example, "Age and sex" stays as it is, while a combo
					// name containing a comma is not stripped and adds a field.
					bw.write(deName.replaceAll(",", " ")+","+deType+","+(catCombo.equalsIgnoreCase("default") ? "NONE" : catCombo)+"\n");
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
