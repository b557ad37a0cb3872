/*
 * Converts polio admin-boundary feature files into one nested location tree in JSON. main reads
 * the level count and converts the input files from the deepest level up to level 0. Each convert
 * call files every location in childrens under its parent's code, and a location at level L takes
 * its children list from childrens[L+1] under its own code, so deeper levels must be converted
 * first. Level-0 locations collect in newOrgUnits, which is written to a file named after the last
 * country read, while progress lines go through print to a summary file or standard output.
 */
package export;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvertOrgUnits_polio_godata {
	
	public static short initLevel = 3;
	public static boolean includeExpired = false;
	public static boolean outputStd = false;
	public static File outF = new File("output-godata/summary.txt");
	public static String adm0name = null;
	public static BufferedWriter bw = null;
	/**
	 * Matches the number of maps the static block creates at class load; main overwrites it from
	 * the first argument.
	 */
	public static int levels = 3;
	
	public static void main(String[] args) {
		
		// Parsed before the length check because the valid argument count depends on it; the loop
		// below adds maps only when levels exceeds the three already created, and any extra maps
		// stay unused.
		levels = Integer.parseInt(args[0]);
		//one map per level
		while(childrens.size() < levels)
			childrens.add(new HashMap<String,JSONArray>());
		
		// With levels 3 this accepts 4 or 5 arguments: the count, three file names and an optional
		// -o.
		if(args.length < levels + 1 || args.length > levels + 2){
			System.err.println("ERROR: arguments not correct follow this:");
			System.err.println("arg0 - number of levels \n"
					+ " arg1 - admin 0 (country) file name (relative path /polio-inputs) \n"
					+ " arg2 - admin 1 file name (relative path /polio-inputs)\n"
					+ "arg3 - admin 2 file name (relative path /polio-inputs)\n"
					+ "... \n"
					+ "argN - admin N file name (relative path /polio-inputs)\n"
					+ "argN+1 - summary output to file or to standard output (-o) - optional");
			return;
		}
		
		if(args.length == levels + 2){
			if(args[levels + 1].equalsIgnoreCase("-o"))
				outputStd = true;
			else
				System.err.println("ERROR: argument " + args[levels + 1] + " not correct!");
		}
		if(!outputStd){
			try {
				bw = new BufferedWriter(new FileWriter(outF));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		print("==================Conversion summary==================\n");
		
		// With levels 3, args[3] is converted as level 2, then args[2] as level 1 and args[1] as
		// level 0, so every children list exists before its parent reads it.
		for(int k = levels; k >= 1; k--)
			convert(args[k], k-1);
		
		// adm0name stays null if no level-0 feature was read, which gives the name
		// newOrgUnits_null.json.
		File outF = new File("output-godata/newOrgUnits_"+adm0name + ".json");
		try {
			BufferedWriter bw1 = new BufferedWriter(new FileWriter(outF));
			bw1.write(newOrgUnits.toString());
			bw1.flush();
			bw1.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		print("\n======================================================");
		if(!outputStd){
			try {
				bw.flush();
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Blocks until input arrives so a console window stays open after the run.
		System.out.println("Press ENTER key to finish...");
		try {
			System.in.read();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//one map per level: key is the parent code, value is the list of org units at this level under that parent
	public static ArrayList<HashMap<String,JSONArray>> childrens = new ArrayList<HashMap<String,JSONArray>>();
	static{
		for(int k = 0; k < levels; k++)
			childrens.add(new HashMap<String,JSONArray>());
	}
	/**
	 * Holds only level-0 locations; deeper ones are reached through their nested children arrays.
	 */
	public static JSONArray newOrgUnits = new JSONArray();
	public static void convert(String inputFile, int level) {	
		
		try {
			//read the input file
			BufferedReader br = new BufferedReader(new FileReader("polio-inputs/"+inputFile));
			String input = "", tmp = "";
			//read the entire input
			while( (tmp=br.readLine()) != null)
				input += tmp;
			br.close();
				
			JSONObject pOrgUnitObject = new JSONObject(input);
			JSONArray featuresArray = pOrgUnitObject.getJSONArray("features");
			print("--------Organization units at level " + level+":");
			int cnt = 0;
			for(Object f:featuresArray){	
				JSONObject newTemplateObject = new JSONObject();
				JSONObject feature = (JSONObject)f;
				JSONObject fAttributes = feature.getJSONObject("attributes");
				JSONObject location = new JSONObject();
				location.put("name",fAttributes.getString("ADM"+level+"_VIZ_NAME"));
				JSONArray identifiers = new JSONArray();
				JSONObject codeID = new JSONObject();
				codeID.put("code", fAttributes.getString("ADM"+level+"_CODE"));
				identifiers.put(codeID);
				location.put("identifiers", identifiers);
				Long enddate = fAttributes.getLong("ENDDATE");
				// ENDDATE is epoch milliseconds, so a unit ending now or earlier is marked
				// inactive.
				location.put("active", enddate > System.currentTimeMillis());
				location.put("populationDensity",0);
				// At level 0 the parent is null, so all countries share the null key in
				// childrens[0], which HashMap allows.
				String parent = (level > 0 ? fAttributes.getString("ADM"+(level-1)+"_CODE") :null);
				location.put("parentLocationId",parent);
				JSONObject geoLoc = new JSONObject();
				geoLoc.put("lat", fAttributes.getDouble("CENTER_LAT"));
				geoLoc.put("lng", fAttributes.getDouble("CENTER_LON"));
				location.put("geoLocation", geoLoc);
				location.put("geographicalLevelId", "LNG_REFERENCE_DATA_CATEGORY_LOCATION_GEOGRAPHICAL_LEVEL_ADMIN_LEVEL_" + level);
				location.put("id", fAttributes.getString("ADM"+level+"_CODE"));
				newTemplateObject.put("location", location);
				// The lookup returns null for a unit that had no children filed at level+1.
				if(level < levels-1)
					newTemplateObject.put("children", childrens.get(level+1).get(fAttributes.getString("ADM"+level+"_CODE")));
				else if(level == levels-1)
					newTemplateObject.put("children", new JSONArray());
				// Reuses the parent's existing array so siblings accumulate in one list, which the
				// parent later picks up.
				JSONArray ch1Array = (childrens.get(level).containsKey(parent) ? childrens.get(level).get(parent) : new JSONArray());
				ch1Array.put(newTemplateObject);
				childrens.get(level).put(parent, ch1Array);
				
				if(level == 0){
					newOrgUnits.put(newTemplateObject);
					// Overwritten by each level-0 feature, so the last one names the output file;
					// spaces are removed.
					adm0name = fAttributes.getString("ADM"+level+"_VIZ_NAME").replaceAll(" ", "");
				}
				print(fAttributes.getString("ADM"+level+"_VIZ_NAME"));
				cnt++;
			}
			
			print("---------There "+(cnt == 1 ? "is " : "are ")+cnt+" organization unit" + (cnt == 1 ? " " : "s ") + "at level " + level + ".\n");
			
		} catch (IOException ie) {
			// Only IOException is caught here, such as a missing input file; that level's map
			// stays empty, so its parents get no children.
			print("No org units at level " + level);
		}
		
	}
	/**
	 * Writes a line to the summary file, or to standard output when -o is given.
	 */
	public static void print(String toPrint){
		try{
			// bw exists only when -o was not given, so print works only after main has opened it.
			if(!outputStd)
				bw.write(toPrint + "\r\n");
			else
				System.out.println(toPrint);
		}catch(IOException ie){
			ie.printStackTrace();
		}
	}

}
