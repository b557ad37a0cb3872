package export;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts the admin 0, 1 and 2 geodatabase files into organisation unit JSON. It writes one
 * output file per input file, plus a summary of the converted names.
 */
public class ConvertOrgUnits_polio {
	
	public static short initLevel = 3;
	public static boolean includeExpired = false;
	public static boolean outputStd = false;
	public static File outF = new File("output/summary.txt");
	public static BufferedWriter bw = null;
	
	public static void main(String[] args) {
		
		if(args.length < 5 || args.length > 7){
			System.err.println("ERROR: arguments not correct follow this:");
			System.err.println("arg0 - admin 0 (country) file name (relative path /polio-inputs) \n"
					+ " arg1 - admin 1 file name (relative path /polio-inputs)\n"
					+ "arg2 - admin 2 file name (relative path /polio-inputs)\n"
					+ "arg3 - admin 0 (country) UID (if country already exists inside the org unit tree), otherwise NONE\n"
					+ "arg4 - UID of the parent of admin 0 (country)"
					+ " arg5 - include expired org units (-e) - optional"
					+ "arg6 - summary output to file or to standard output (-o) - optional");
			return;
		}
		// With six arguments the optional flag may be either -e or -o. With seven, -e must come
		// sixth and -o seventh.
		if(args.length == 6){
			if(args[5].equalsIgnoreCase("-o"))
				outputStd = true;
			else if(args[5].equalsIgnoreCase("-e"))
				includeExpired = true;
			
		}
		else if(args.length == 7){
			if(args[5].equalsIgnoreCase("-e"))
				includeExpired = true;
			else
				System.err.println("ERROR: argument " + args[5] + " not correct!");
			if(args[6].equalsIgnoreCase("-o"))
				outputStd = true;
			else
				System.err.println("ERROR: argument " + args[6] + " not correct!");
		}
		// print writes to bw, so bw has to be open before the first summary line.
		if(!outputStd){
			try {
				bw = new BufferedWriter(new FileWriter(outF));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		print("==================Conversion summary==================\n");
		// Levels run 0, 1, 2 in this order because each child level looks up its parents' UIDs in
		// the map filled by the previous call.
		if(args[3].equalsIgnoreCase("NONE"))
			convert(args[0], 0, null,args[4]);
		else
			convert(args[0], 0, args[3], args[4]);
		convert(args[1], 1, null, null);
		convert(args[2], 2, null, null);
		print("\n======================================================");
		if(!outputStd){
			try {
				bw.flush();
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	//Maps that maps org unit codes to newly generated UIDs (used to build org unit parent-child relationship)
	public static HashMap<String, String> codeUID0 = new HashMap<String, String>();
	public static HashMap<String, String> codeUID1 = new HashMap<String, String>();
	public static HashMap<String, String> codeUID2 = new HashMap<String, String>();

	public static void convert(String inputFile, int level, String UID, String parentUID) {	
		try {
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
			
			print("--------Organization units at level " + level+":");
			// Counts only the units actually written, not the skipped ones.
			int cnt = 0;
			for(Object f:featuresArray){	
				// The template text is parsed again for every feature, so each unit gets its own
				// copy, including its own attributeValues entry.
				JSONObject newTemplateObject = new JSONObject(input);
				JSONObject feature = (JSONObject)f;
				JSONObject fAttributes = feature.getJSONObject("attributes");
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
				DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
				Calendar cal = Calendar.getInstance();
				// The template must hold at least one attributeValues entry; the first one
				// receives the source text with today's date.
				JSONObject orgUnitSourceObj = (JSONObject)newTemplateObject.getJSONArray("attributeValues").get(0);
				//date -> when the export was generated
				orgUnitSourceObj.put("value", "Polio geodatabase, ["+dateFormatDate.format(cal.getTime())+"]");
				//add geometry coordinates
				if(feature.has("geometry"))
					newTemplateObject.put("coordinates", feature.getJSONObject("geometry").get("rings").toString());
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
				//if org unit has expired, disregard it from the export
				if(!includeExpired){
					Date today = cal.getTime();
					// ENDDATE and STARTDATE are epoch milliseconds. A unit whose end lies before
					// now is dropped, and so is never counted or mapped, unless -e was given.
					if(new Date(fAttributes.getLong("ENDDATE")).before(today)){
						continue;
					}
				}
				newTemplateObject.put("openingDate", dateFormat.format(new Date(fAttributes.getLong("STARTDATE"))));
				newTemplateObject.put("closedDate", dateFormat.format(new Date(fAttributes.getLong("ENDDATE"))));
				
				// A UID from the command line is given to every feature of the file, so they all
				// share one id.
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
						// A child whose parent code was never mapped, e.g. because the parent
						// expired, is left out of the output.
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
				// Units are keyed by ADM<level>_CODE because children look their parents up by
				// that attribute. At level 0 the key is ADM0_CODE, while the code field holds
				// ISO_3_CODE.
				//save generated UIDs
				if(level == 0)
					codeUID0.put(fAttributes.getString("ADM"+level+"_CODE"), newUID);
				else if(level == 1)
					codeUID1.put(fAttributes.getString("ADM"+level+"_CODE"), newUID);
				else if(level == 2)
					codeUID2.put(fAttributes.getString("ADM"+level+"_CODE"), newUID);
				
				newOrgUnits.put(newTemplateObject);
				print(fAttributes.getString("ADM"+level+"_VIZ_NAME"));
				cnt++;
			}
			print("---------There "+(cnt == 1 ? "is " : "are ")+cnt+" organization unit" + (cnt == 1 ? " " : "s ") + "at level " + level + ".\n");
			//save the output to the output file
			JSONObject output = new JSONObject();
			output.put("organisationUnits", newOrgUnits);
			// The output name keeps the whole input name, e.g. adm1.json gives
			// newOrgUnits_adm1.json.json.
			File outF = new File("output/newOrgUnits_"+inputFile + ".json");
			BufferedWriter bw = new BufferedWriter(new FileWriter(outF));
			bw.write(output.toString());
			bw.flush();
			bw.close();
		} catch (Exception e) {
			// A failure abandons only this level. The following levels still run, but their
			// children find no parents from it.
			e.printStackTrace();
		}
		
	}
	/**
	 * Writes a line to the summary file, or to standard output when -o is given.
	 */
	public static void print(String toPrint){
		try{
			// Without -o, bw must already be open. Each line ends with CRLF.
			if(!outputStd)
				bw.write(toPrint + "\r\n");
			else
				System.out.println(toPrint);
		}catch(IOException ie){
			ie.printStackTrace();
		}
	}

}
