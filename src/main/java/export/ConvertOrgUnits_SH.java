/*
 * Converts three feature JSON files, for levels 0, 1 and 2, into organisation-unit JSON built from
 * a template. It writes one output file per input and a summary of unit names and counts. main
 * parses the options, opens the summary writer, then calls convert for each level in order. The
 * order matters because convert fills static code-to-id maps that the next level reads to find
 * parents. Units whose parent code was not emitted at the level above are dropped, and so are
 * expired units unless -e is given.
 */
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

public class ConvertOrgUnits_SH {

	public static short initLevel = 3;
	/**
	 * Set by -e; when false, units whose end date is before now are skipped.
	 */
	public static boolean includeExpired = false;

	public static boolean outputStd = false;

	public static File outF = new File("output/summary.txt"); 
	/**
	 * The summary writer is opened in main only when outputStd is false, and print needs it open
	 * first.
	 */
	public static BufferedWriter bw = null; 

	public static void main(String[] args) {


		if ((args.length < 5) || (args.length > 7)) {
			System.err.println("ERROR: arguments not correct follow this:");
			System.err.println("arg0 - admin 0 (country) file name (relative path /polio-inputs) \n"
					+ " arg1 - admin 1 file name (relative path /polio-inputs)\n"
					+ "arg2 - admin 2 file name (relative path /polio-inputs)\n"
					+ "arg3 - admin 0 (country) UID (if country already exists inside the org unit tree), otherwise NONE\n"
					+ "arg4 - UID of the parent of admin 0 (country) "
					+ "arg5 - include expired org units (-e) - optional"
					+ "arg6 - summary output to file or to standard output (-o) - optional");
			return;
		}


		// With six arguments the sixth may be either flag. With seven, the sixth must be -e and
		// the seventh -o; a wrong flag is reported, but the run still goes on.
		if (args.length==6){
			if (args[5].equalsIgnoreCase("-o")) {
				outputStd=true;
			} else if (args[5].equalsIgnoreCase("-e")) {
				includeExpired=true;
			}
		} else if (args.length==7){
			if (args[5].equalsIgnoreCase("-e")) {
				includeExpired=true;
			} else {
				System.err.println("ERROR: argument "+args[5]+" not correct!");
			}

			if (args[6].equalsIgnoreCase("-o")) {
				outputStd=true;
			} else {
				System.err.println("ERROR: argument "+args[6]+" not correct!");
			}

		}

		if (!outputStd){
			try {
				bw = new BufferedWriter(new FileWriter(outF));
			} catch (IOException e) {

				e.printStackTrace();
				return;
			}
		}

		print("==================Conversion summary==================\n");
		// NONE means every country unit gets a generated id; otherwise args[3] becomes the id of
		// every level 0 feature.
		if (args[3].equalsIgnoreCase("NONE")) {

			convert (args[0],0,null,args[4]);

		} else {

			convert (args[0],0,args[3],args[4]);
		}

		// Levels 1 and 2 always generate ids and take their parents from the maps the earlier call
		// filled.
		convert (args[1],1,null,null);
		convert (args[2],2,null,null);

		print("\n======================================================");

		// Print to file 
		if (!outputStd){
			try {
				bw.flush();
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}



	/**
	 * Code-to-id maps per level, filled as units are emitted; codeUID0 and codeUID1 are the parent
	 * lookups for levels 1 and 2.
	 */
	public static HashMap<String,String> codeUID0 = new HashMap<String,String>();
	public static HashMap<String,String> codeUID1 = new HashMap<String,String>();
	public static HashMap<String,String> codeUID2 = new HashMap<String,String>();

	public static void convert(String inputFile, int level, String UID, String parentUID){


		try {



			BufferedReader br = new BufferedReader(new FileReader("templates/template-orgUnit.json"));
			String input = "";
			String tmp = "";
			while ((tmp = br.readLine()) != null) {
				input += tmp;
			}
			br.close();

			// Parsed once to validate the template
			JSONObject pTemplateObject = new JSONObject(input);

			BufferedReader br1 = new BufferedReader(new FileReader("polio-inputs/"+inputFile));
			String input1 = "";
			String tmp1 = "";
			while ((tmp1 = br1.readLine()) != null) {
				input1 += tmp1;
			}
			br1.close();

			// Each feature needs attributes and geometry.rings. A missing key throws, and the
			// catch below ends this level with no output file.
			JSONObject pOrgUnitObject = new JSONObject(input1);
			JSONArray featuresArray = pOrgUnitObject.getJSONArray("features");

			JSONArray newOrgUnits = new JSONArray();

			print("--------Organization units at level "+level +":");

			int cnt=0;

			for (Object f : featuresArray) {

				JSONObject newTemplateObject = new JSONObject(input);

				JSONObject feature =  (JSONObject) f;

				JSONObject fAttributes = feature.getJSONObject("attributes");

				// The output level comes from the feature's LVL attribute, not from the level
				// argument; for example, LVL 2 gives 5 with initLevel 3.
				newTemplateObject.put("level", initLevel+fAttributes.getInt("LVL"));

				/** Admin unit name */
				newTemplateObject.put("name", fAttributes.getString("ADM"+level+"_VIZ_NAME"));
				newTemplateObject.put("shortName",fAttributes.getString("ADM"+level+"_VIZ_NAME"));

				/** Country (ADM0) code */
				if (level==0){
					newTemplateObject.put("code", fAttributes.getString("ISO_3_CODE"));
				} else {
					newTemplateObject.put("code",fAttributes.getString("ADM"+level+"_CODE"));
				}


				// Every unit is written as a leaf at each level.
				newTemplateObject.put("leaf", true);
				newTemplateObject.put("displayName", fAttributes.getString("ADM"+level+"_VIZ_NAME"));
				newTemplateObject.put("displayShortName", fAttributes.getString("ADM"+level+"_VIZ_NAME"));

				DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
				Calendar cal = Calendar.getInstance();
				
				JSONObject orgUnitSourceObj = (JSONObject)newTemplateObject.getJSONArray("attributeValues").get(0);
				orgUnitSourceObj.put("value", "Polio geodatabase, ["+dateFormatDate.format(cal.getTime())+"]");

				newTemplateObject.put("coordinates",feature.getJSONObject("geometry").get("rings").toString());
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

				// ENDDATE and STARTDATE are epoch milliseconds. With includeExpired false, a unit
				// whose end is before now is skipped before any map entry is made, so its children
				// are dropped too.
				if (!includeExpired) { 
					Date today = cal.getTime();

					if (new Date(fAttributes.getLong("ENDDATE")).before(today)){
						continue;
					}

				}

				newTemplateObject.put("openingDate",dateFormat.format(new Date(fAttributes.getLong("STARTDATE"))));
				newTemplateObject.put("closedDate", dateFormat.format(new Date(fAttributes.getLong("ENDDATE"))));

				String newUID = null;

				if (UID==null) {

					newUID = CodeGenerator.generateCode();

				} else {

					newUID = UID;

				}

				newTemplateObject.put("id", newUID);

				JSONObject parentObject = new JSONObject(); 


				if (level>0) {

					// A child is skipped if its parent's code, such as ADM0_CODE for level 1, has
					// no map entry because that parent was expired, missing or never converted.
					if (level==1) {

						if (!codeUID0.containsKey(fAttributes.getString("ADM"+(level-1)+"_CODE"))){
							continue;
						} else {
							parentObject.put("id", codeUID0.get(fAttributes.getString("ADM"+(level-1)+"_CODE")));
						}
					} else if (level==2) {

						if (!codeUID1.containsKey(fAttributes.getString("ADM"+(level-1)+"_CODE"))){
							continue;
						} else {
							parentObject.put("id", codeUID1.get(fAttributes.getString("ADM"+(level-1)+"_CODE")));
						}
					}

				} else {

					parentObject.put("id", parentUID);

				}

				// Recorded after the parent check, so a unit dropped for a missing parent is no
				// parent at the next level either.
				if (level==0){

					// Level 0 is keyed by ADM0_CODE, not the ISO_3_CODE written as its code,
					// because level 1 features look their parent up by ADM0_CODE.
					codeUID0.put(fAttributes.getString("ADM"+level+"_CODE"), newUID);

				} else if (level==1){

					codeUID1.put(fAttributes.getString("ADM"+level+"_CODE"), newUID);
				} else if (level==2){
					codeUID2.put(fAttributes.getString("ADM"+level+"_CODE"), newUID);
				}

				newTemplateObject.put("parent", parentObject);

				newOrgUnits.put(newTemplateObject);



				print(fAttributes.getString("ADM"+level+"_VIZ_NAME"));

				cnt++;
			}


			// Counts only emitted units; for example, cnt 1 prints "There is 1 organization unit
			// at level 0."
			print("---------There "+(cnt==1 ? "is ": "are ")+cnt+" organization unit"+(cnt==1 ? " " : "s ")+"at level "+level+".\n");

			JSONObject output = new JSONObject();
			output.put("organisationUnits", newOrgUnits);
			// These locals shadow the static summary fields; this writer is for the level's own
			// output file, named after the input file.
			File outF = new File("output/newOrgUnits_"+inputFile+".json");
			BufferedWriter bw = new BufferedWriter(new FileWriter(outF));
			bw.write(output.toString());
			bw.flush();
			bw.close();

		} catch (Exception e) {
			// Any failure is printed and swallowed, so main goes on to the next level with
			// whatever the maps hold.
			e.printStackTrace();
		}		

	}


	/**
	 * Appends CRLF when writing to the file; under -o, println adds the platform line ending
	 * instead.
	 */
	public static void print(String toPrint){

		try {

			if (!outputStd) {

				bw.write(toPrint+"\r\n");

			} else {

				System.out.println(toPrint);
			}

		} catch (IOException e) {
			e.printStackTrace();

		}

	}

}
