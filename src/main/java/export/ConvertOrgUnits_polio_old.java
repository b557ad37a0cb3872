package export;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class that transforms the polio organizational units data into DHIS organisation units format
 *
 */
public class ConvertOrgUnits_polio_old {
	
	/**
	 * Added to each feature's LVL to give the output level, e.g. LVL 2 becomes 5.
	 */
	public static short initLevel = 3;
	
	public static void main(String[] args) {
		
		// Expects exactly five arguments.
		if(args.length != 5){
			System.err.println("ERROR: arguments not correct follow this:");
			System.err.println("arg0 - admin 0 (country) file name (relative path /polio-inputs) \n"
					+ " arg1 - admin 1 file name (relative path /polio-inputs)\n"
					+ "arg2 - admin 2 file name (relative path /polio-inputs)\n"
					+ "arg3 - admin 0 (country) UID (if country already exists inside the org unit tree), otherwise NONE\n"
					+ "arg4 - UID of the parent of admin 0 (country) ");
			return;
		}
		
		// Level 0 runs first, then 1 and 2, because each child level needs the UIDs its parent
		// level stored in the code maps.
		if(args[3].equalsIgnoreCase("NONE"))
			convert(args[0], 0, null,args[4]);
		else
			convert(args[0], 0, args[3], args[4]);
		convert(args[1], 1, null, null);
		convert(args[2], 2, null, null);
		
	}
	//Maps that maps org unit codes to newly generated UIDs (used to build org unit parent-child relationship)
	public static HashMap<String, String> codeUID0 = new HashMap<String, String>();
	public static HashMap<String, String> codeUID1 = new HashMap<String, String>();
	public static HashMap<String, String> codeUID2 = new HashMap<String, String>();

	//get an InputStream to the desired DHIS instance (URL must NOT be null so we don't check it here)
	public static InputStream dhisIS(String dhisURL){
		// Stays null when the URL or the connection fails, so callers must handle a null stream.
		InputStream content = null;
		try {
			//URL to the web services
			URL url = new URL(dhisURL);
			//encode credentials
			String encoding = Base64.encodeBase64String(("USERNAME:PASSWORD").getBytes());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.setRequestProperty  ("Authorization", "Basic " + encoding);
			connection.setRequestProperty("Accept","application/json");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.connect();
			content = connection.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}
	
	//use web services to retrieve UIDs of the desired DHIS instance
	public static ArrayList<String> getUIDs(String instanceFrom, int numberOfUIDs){
		// Any failure is printed, and whatever was collected so far is returned, possibly an empty
		// list.
		ArrayList<String> UIDs = new ArrayList<String>();
		try{
			//retrieve the number of codes specified by the numberOfUIDs parameter
			InputStream content = dhisIS(instanceFrom+"/api/system/id.json?limit="+numberOfUIDs);
			BufferedReader in = 
					new BufferedReader(new InputStreamReader(content));

			String line = null;
			// Stays null until the first line, so lines are joined without separators and without
			// a leading empty string.
			String jsonStringDEV = null;
			while ((line = in.readLine()) != null) {
				if(jsonStringDEV == null)
					jsonStringDEV = line;
				else jsonStringDEV += line;
			}
			in.close();

			JSONObject objDEV = new JSONObject(jsonStringDEV);
			//all codes are stored in the 'codes' array inside the returned JSON object
			JSONArray arr = objDEV.getJSONArray("codes");
			for(Object obj:arr){
				String UID = (String)obj;
				UIDs.add(UID);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return UIDs;
	}

	/**
	 * Converts one level into newOrgUnits_<inputFile>.json. Levels 1 and 2 rely on the code maps
	 * filled by earlier calls.
	 */
	public static void convert(String inputFile, int level, String UID, String parentUID) {	
		try {
			// Names already seen at this level.
			HashSet<String> processed = new HashSet<String>();
			//load template
			BufferedReader br = new BufferedReader(new FileReader("templates/template-orgUnit.json"));
			String input = "", tmp = "";
			//read template
			while( (tmp=br.readLine()) != null)
				input += tmp;
			br.close();
			@SuppressWarnings("unused")
			JSONObject templateObject = new JSONObject(input);
			//read the input file
			BufferedReader br1 = new BufferedReader(new FileReader("polio-inputs/"+inputFile));
			String input1 = "", tmp1 = "";
			//read the entire input
			while( (tmp1=br1.readLine()) != null)
				input1 += tmp1;
			br1.close();
			JSONObject pOrgUnitObject = new JSONObject(input1);
			JSONArray featuresArray = pOrgUnitObject.getJSONArray("features");
			//array where new orgUnits are being stored
			JSONArray newOrgUnits = new JSONArray();
			//read orgUnits (features) one by one
			for(Object f:featuresArray){	
				// Parsed afresh per feature so each unit is a separate copy of the template.
				JSONObject newTemplateObject = new JSONObject(input);
				JSONObject feature = (JSONObject)f;
				JSONObject fAttributes = feature.getJSONObject("attributes");
				// Features repeating an ADM<level>_NAME already seen are skipped, so the first one
				// wins. This compares the raw name, not the display name.
				if(!processed.add(fAttributes.getString("ADM"+level+"_NAME")))
					continue;
				//adjust level
				newTemplateObject.put("level", initLevel + fAttributes.getInt("LVL"));
				newTemplateObject.put("name", fAttributes.getString("ADM"+level+"_VIZ_NAME")); 
				newTemplateObject.put("shortName", fAttributes.getString("ADM"+level+"_VIZ_NAME"));
				//for Admin 0 (Country) use ISO 3 Code
				if(level == 0)
					newTemplateObject.put("code", fAttributes.getString("ISO_3_CODE"));
				else				
					newTemplateObject.put("code",fAttributes.getString("ADM"+level+"_CODE"));
				newTemplateObject.put("leaf", true);
				newTemplateObject.put("displayName", fAttributes.getString("ADM"+level+"_VIZ_NAME"));
				newTemplateObject.put("displayShortName", fAttributes.getString("ADM"+level+"_VIZ_NAME"));
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
				newTemplateObject.put("openingDate", dateFormat.format(new Date(fAttributes.getLong("STARTDATE"))));
				newTemplateObject.put("closedDate", dateFormat.format(new Date(fAttributes.getLong("ENDDATE"))));
				// A UID from the command line is given to every feature in the file.
				String newUID = null;
				//use the UID given on the command line if there is one, otherwise generate a new one
				if(UID == null)
					newUID = CodeGenerator.generateCode();
				else
					newUID = UID;
				
				newTemplateObject.put("id", newUID);
				JSONObject parentObject = new JSONObject();
				//for all levels above 0 do the parent mapping
				if(level > 0){
					if(level == 1){
						// A child whose parent code was never mapped is dropped from the output.
						if(!codeUID0.containsKey(fAttributes.getString("ADM"+(level-1)+"_CODE")))
							continue;
						parentObject.put("id", codeUID0.get(fAttributes.getString("ADM"+(level-1)+"_CODE")));
					}
					else if(level == 2){
						if(!codeUID1.containsKey(fAttributes.getString("ADM"+(level-1)+"_CODE")))
							continue;
						parentObject.put("id", codeUID1.get(fAttributes.getString("ADM"+(level-1)+"_CODE")));
					}
				}
				//for admin 0 we are using parent ID param from the command line
				else
					parentObject.put("id", parentUID);
				newTemplateObject.put("parent", parentObject);
				// Maps are keyed by ADM<level>_CODE. At level 0 this differs from the code field,
				// which holds ISO_3_CODE.
				//save generated UIDs
				if(level == 0)
					codeUID0.put(fAttributes.getString("ADM"+level+"_CODE"), newUID);
				else if(level == 1)
					codeUID1.put(fAttributes.getString("ADM"+level+"_CODE"), newUID);
				else if(level == 2)					
					codeUID2.put(fAttributes.getString("ADM"+level+"_CODE"), newUID);
				
				
				newOrgUnits.put(newTemplateObject);
			}
			//save the output to the output file
			JSONObject output = new JSONObject();
			output.put("organisationUnits", newOrgUnits);
			File outF = new File("output/newOrgUnits_"+inputFile + ".json");
			BufferedWriter bw = new BufferedWriter(new FileWriter(outF));
			bw.write(output.toString());
			bw.flush();
			bw.close();
		} catch (Exception e) {
			// Any failure drops this level's output file; later levels still run.
			e.printStackTrace();
		}
		
	}

}
