/*
 * Builds organisation-unit JSON for up to five administrative levels from an Excel workbook with
 * one sheet per level, starting each unit from a JSON template file. Sheets are handled in order
 * from 0 to maxLevel, and each sheet fills a name-to-id map. The next sheet uses that map to find
 * each row's parent id by the parent's name. Ids come from the command line or CodeGenerator, from
 * ExcelLookup for sheet 2, and from the uid column for sheet 4. After all sheets are built, each
 * level's array is written to its own file.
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
import java.util.HashMap;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvertOrgUnits_OCHA_Ghana {

	/**
	 * Added to each sheet's offset to give the output level; with the default 3, sheet 0 units get
	 * level 3 and sheet 4 units level 7.
	 */
	public static short initLevel = 3;
	
	private static final String EXCEL_FILE_LOCATION = "inputs_OCHA/";

	/**
	 * Per-sheet offsets added to initLevel; sheet k's units use the offset named for k, which
	 * equals k.
	 */
	private static short adm0Level = 0;
	private static short adm1Level = 1;
	private static short adm2Level = 2;
	private static short adm3Level = 3;
	private static short adm4Level = 4;
	
	public static void main(String[] args) {
		
		// The two lookups serve only sheet 2 and read the same differences workbook: nameLookup
		// gives the name written out, and uidLookup gives that name's id.
		ExcelLookup uidLookup = new ExcelLookup();
		ExcelLookup nameLookup = new ExcelLookup();

		// Arguments are the workbook file under inputs_OCHA/, the id for sheet 0 units or NONE to
		// generate one, the id of the parent that sheet 0 units attach to, and the deepest sheet
		// index to convert; no sheet past index 4 is ever read.
		String inputFileName=args[0];

		String UID=args[1];

		String parentUID=args[2];
		
		int maxLevel = Integer.parseInt(args[3]);

		// One name-to-id map per sheet. Each map stops duplicate names at its own level and is the
		// parent lookup for the next sheet, so sheets must be processed in ascending order.
		HashMap<String,String> adm0 = new HashMap<String,String>();
		HashMap<String,String> adm1 = new HashMap<String,String>();
		HashMap<String,String> adm2 = new HashMap<String,String>();
		HashMap<String,String> adm3 = new HashMap<String,String>();
		HashMap<String,String> adm4 = new HashMap<String,String>();
		// One output array per sheet, each written to its own file at the end.
		JSONArray newOrgUnits0 = new JSONArray();
		JSONArray newOrgUnits1 = new JSONArray();
		JSONArray newOrgUnits2 = new JSONArray();
		JSONArray newOrgUnits3 = new JSONArray();
		JSONArray newOrgUnits4 = new JSONArray();

		Workbook workbook=null;
		
		try {
			


			// The template is kept as text and reparsed for every unit, so each unit starts from
			// an independent copy.
			BufferedReader br = new BufferedReader(new FileReader("templates/template-orgUnit.json"));
			String input = "";
			String tmp = "";
			while ((tmp = br.readLine()) != null) {
				input += tmp;
			}
			br.close();

			// Parsed once to validate the template
			JSONObject pTemplateObject = new JSONObject(input);

			// Only sheets up to maxLevel are fetched; the rest stay null, and the maxLevel guards
			// below keep them from being touched.
			workbook = Workbook.getWorkbook(new File(EXCEL_FILE_LOCATION+inputFileName));
			Sheet sheet0=null;
			if (maxLevel>=0){ 
				sheet0 =workbook.getSheet(0);
			}
			Sheet sheet1=null;
			if (maxLevel>=1){ 
				sheet1 =workbook.getSheet(1);
			}
			Sheet sheet2=null;if (maxLevel>=2){ 
				sheet2 =workbook.getSheet(2);
			}
			Sheet sheet3=null;
			if (maxLevel>=3){
				sheet3 =workbook.getSheet(3);
			}
			Sheet sheet4=null;
			if (maxLevel>=4){
				sheet4 =workbook.getSheet(4);				
			}

			// Column indexes come from header text in row 0 via searchCol; -1 marks a sheet not
			// loaded or a header not found.
			int adm0Col = -1;
			if (maxLevel>=0) {
				adm0Col =  searchCol(sheet0, "ADM0_EN");
			}
			int adm1Col = -1;
			if (maxLevel>=1) {
				adm1Col =  searchCol(sheet1, "ADM1_EN");
			}
			int adm2Col = -1;
			if (maxLevel>=2) {
				adm2Col =  searchCol(sheet2, "ADM2_EN");
			}
			int adm3Col = -1;
			if (maxLevel>=3) {
				adm3Col =  searchCol(sheet3, "ADM3_EN");
			}
			int adm4Col = -1;
			if (maxLevel>=4) {
				adm4Col =  searchCol(sheet4, "ADM4_EN");
			}			

			// Each sheet from 1 up also carries its parent's name column, which is how a row finds
			// its parent's id in the previous map. Sheet 0 has none because its parent is args[2].
			int adm0ParentCol = -1;
			int adm1ParentCol = -1; 
			if (maxLevel>=1) {
				adm1ParentCol =  searchCol(sheet1, "ADM0_EN");
			}
			int adm2ParentCol = -1; 
			if (maxLevel>=2) {
				adm2ParentCol =  searchCol(sheet2, "ADM1_EN");
			}
			int adm3ParentCol = -1; 
			if (maxLevel>=3) {
				adm3ParentCol =  searchCol(sheet3, "ADM2_EN");
			}
			int adm4ParentCol = -1;
			if (maxLevel>=4) {
				adm4ParentCol =  searchCol(sheet4, "ADM3_EN");
			}
			
			int adm0CODECol = -1; 
			if (maxLevel>=0) {
				adm0CODECol = searchCol(sheet0, "ADM0_PCODE");
			}
			int adm1CODECol = -1; 
			if (maxLevel>=1) {
				adm1CODECol =  searchCol(sheet1, "ADM1_PCODE");
			}
			int adm2CODECol = -1;
			if (maxLevel>=2) {
				adm2CODECol =  searchCol(sheet2, "ADM2_PCODE");
			}
			int adm3CODECol = -1;
			if (maxLevel>=3) {
				adm3CODECol =  searchCol(sheet3, "ADM3_PCODE");
			}
			int adm4CODECol = -1;
			if (maxLevel>=4) {
				adm4CODECol = searchCol(sheet4, "ADM4_PCODE");
			}
			
			// Only sheet 4 supplies its own ids and point coordinates.
			int adm4UIDCol=-1;
			if (maxLevel>=4) {
				adm4UIDCol = searchCol(sheet4, "uid");
			}
			
			int adm4COORDINATESCol=-1;
			if (maxLevel>=4) {
				adm4COORDINATESCol = searchCol(sheet4, "coordinates");
			}
			
			// The maxLevel test comes first, so a null sheet is never dereferenced; row 0 holds
			// headers, so data starts at row 1.
			for (int i =1; maxLevel>=0 && i<sheet0.getRows();i++){

				String nameADM0 = null;
				if (maxLevel>=0) {
					nameADM0 = sheet0.getCell(adm0Col,i).getContents();
				}

				// Blank names are skipped, and so is a name already seen, so repeated rows yield
				// one unit; for example, rows A, A, B give two units.
				if (!nameADM0.isEmpty() && !adm0.containsKey(nameADM0)) {
					
					String newUID = null;

					// A given UID is reused for every distinct name on sheet 0.
					if (UID.equalsIgnoreCase("NONE")) {

						newUID = CodeGenerator.generateCode();

					} else {

						newUID = UID;

					}

					adm0.put(nameADM0, newUID);

					JSONObject newTemplateObject = new JSONObject(input);


					newTemplateObject.put("level", initLevel+adm0Level);

					/** ADM0 name */
					newTemplateObject.put("name", nameADM0);
					newTemplateObject.put("shortName",nameADM0);
					// Sheet 0 is a leaf only when it is the deepest sheet converted; sheets 1 to 3
					// are always written as non-leaves and sheet 4 always as leaves.
					newTemplateObject.put("leaf", maxLevel == 0);
					newTemplateObject.put("displayName", nameADM0);
					newTemplateObject.put("displayShortName", nameADM0);
					newTemplateObject.put("id", newUID);
					
					
					DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();
					
					// The template's first attributeValues entry gets "Country shared, [" plus
					// today's date as yyyy-MM-dd plus "]".
					JSONObject orgUnitSourceObj = (JSONObject)newTemplateObject.getJSONArray("attributeValues").get(0);
					orgUnitSourceObj.put("value", "Country shared, ["+dateFormatDate.format(cal.getTime())+"]");

					JSONObject parentObject = new JSONObject(); 
					parentObject.put("id", parentUID);
					newTemplateObject.put("parent", parentObject);

					newOrgUnits0.put(newTemplateObject);

				}
			}

			for (int i =1; maxLevel>=1 && i<sheet1.getRows();i++){

				String nameADM1 = null;
				if (maxLevel>=1) {
					nameADM1 = sheet1.getCell(adm1Col,i).getContents();
				}

				if (!nameADM1.isEmpty() && !adm1.containsKey(nameADM1)) {
					String newUID = CodeGenerator.generateCode();

					adm1.put(nameADM1, newUID);

					JSONObject newTemplateObject = new JSONObject(input);


					newTemplateObject.put("level", initLevel+adm1Level);

					/** ADM1 name */
					newTemplateObject.put("name", nameADM1);
					newTemplateObject.put("shortName",nameADM1);
					newTemplateObject.put("leaf", false);
					newTemplateObject.put("displayName", nameADM1);
					newTemplateObject.put("displayShortName", nameADM1);
					newTemplateObject.put("id", newUID);

					DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();
					
					JSONObject orgUnitSourceObj = (JSONObject)newTemplateObject.getJSONArray("attributeValues").get(0);
					orgUnitSourceObj.put("value", "Country shared, ["+dateFormatDate.format(cal.getTime())+"]");
					
					JSONObject parentObject = new JSONObject(); 
					// The parent is found by this row's ADM0_EN text; a name absent from adm0
					// makes HashMap return null as the id.
					parentObject.put("id", adm0.get(sheet1.getCell(adm1ParentCol,i).getContents()));
					newTemplateObject.put("parent", parentObject);

					newOrgUnits1.put(newTemplateObject);

				}
			}

			for (int i =1; maxLevel>=2 && i<sheet2.getRows();i++){

				String nameADM2_old = null;
				if (maxLevel>=2) {
					nameADM2_old = sheet2.getCell(adm2Col,i).getContents();
				}
				
				// The name written out and used to spot duplicates is whatever nameLookup returns
				// for the sheet's ADM2_EN text, not the raw text.
				String nameADM2 = nameLookup.lookUp("input/districts-differences-ghana.xls", nameADM2_old, 0, 1, 0);
				
				if (!nameADM2.isEmpty() && !adm2.containsKey(nameADM2)) {
					
					// The id comes from uidLookup on the same workbook rather than from
					// CodeGenerator.
					String newUID = uidLookup.lookUp("input/districts-differences-ghana.xls", nameADM2, 0, 1, 1);

					// Keyed by the looked-up name, while sheet 3 rows find their parent by their
					// raw ADM2_EN text, so a row resolves only where that text equals the key
					// stored here.
					adm2.put(nameADM2, newUID);

					JSONObject newTemplateObject = new JSONObject(input);


					newTemplateObject.put("level", initLevel+adm2Level);

					/** ADM2 name */
					newTemplateObject.put("name", nameADM2);
					newTemplateObject.put("shortName",nameADM2);
					newTemplateObject.put("leaf", false);
					newTemplateObject.put("displayName", nameADM2);
					newTemplateObject.put("displayShortName", nameADM2);
					newTemplateObject.put("id", newUID);

					DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();
					
					JSONObject orgUnitSourceObj = (JSONObject)newTemplateObject.getJSONArray("attributeValues").get(0);
					orgUnitSourceObj.put("value", "Country shared, ["+dateFormatDate.format(cal.getTime())+"]");
					
					JSONObject parentObject = new JSONObject(); 
					parentObject.put("id",adm1.get(sheet2.getCell(adm2ParentCol,i).getContents()));
					newTemplateObject.put("parent", parentObject);

					newOrgUnits2.put(newTemplateObject);

				}
			}

			for (int i =1; maxLevel>=3 && i<sheet3.getRows();i++){

				String nameADM3 = null;
				if (maxLevel>=3) {
					nameADM3 = sheet3.getCell(adm3Col,i).getContents();
				}

				if (!nameADM3.isEmpty() && !adm3.containsKey(nameADM3)) {
					String newUID = CodeGenerator.generateCode();

					adm3.put(nameADM3, newUID);

					JSONObject newTemplateObject = new JSONObject(input);


					newTemplateObject.put("level", initLevel+adm3Level);

					/** ADM3 name */
					newTemplateObject.put("name", nameADM3);
					newTemplateObject.put("shortName",nameADM3);
					newTemplateObject.put("leaf", false);
					newTemplateObject.put("displayName", nameADM3);
					newTemplateObject.put("displayShortName", nameADM3);
					newTemplateObject.put("id", newUID);

					DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();
					
					JSONObject orgUnitSourceObj = (JSONObject)newTemplateObject.getJSONArray("attributeValues").get(0);
					orgUnitSourceObj.put("value", "Country shared, ["+dateFormatDate.format(cal.getTime())+"]");
					
					JSONObject parentObject = new JSONObject(); 
					parentObject.put("id",adm2.get(sheet3.getCell(adm3ParentCol,i).getContents()));
					newTemplateObject.put("parent", parentObject);

					newOrgUnits3.put(newTemplateObject);

				}
			}

			for (int i =1; maxLevel>=4 && i<sheet4.getRows();i++){

				String nameADM4 = null;
				if (maxLevel>=4) {
					nameADM4 = sheet4.getCell(adm4Col,i).getContents();
				}

				String uidADM4 = null;
				if (maxLevel>=4) {
					// The id and coordinates are read straight from the uid and coordinates
					// columns, unchanged.
					uidADM4 = sheet4.getCell(adm4UIDCol,i).getContents();
				}
				
				String coordinatesADM4 = null;
				if (maxLevel>=4) {
					coordinatesADM4 = sheet4.getCell(adm4COORDINATESCol,i).getContents();
				}
				
				// The first row with a given name wins and its uid is used; later rows with that
				// name are dropped along with their uid and coordinates.
				if (!nameADM4.isEmpty() && !adm4.containsKey(nameADM4)) {
					
					String newUID = uidADM4;

					adm4.put(nameADM4, newUID);

					JSONObject newTemplateObject = new JSONObject(input);


					newTemplateObject.put("level", initLevel+adm4Level);

					/** ADM4 name */
					newTemplateObject.put("name", nameADM4);
					newTemplateObject.put("shortName",nameADM4);
					newTemplateObject.put("leaf", true);
					newTemplateObject.put("displayName", nameADM4);
					newTemplateObject.put("displayShortName", nameADM4);
					
					// Sheet 4 units are points, and their coordinates text is stored as read.
					newTemplateObject.put("featureType", "POINT");
					newTemplateObject.put("coordinates", coordinatesADM4);
					newTemplateObject.put("id", newUID);

					DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();
					
					JSONObject orgUnitSourceObj = (JSONObject)newTemplateObject.getJSONArray("attributeValues").get(0);
					orgUnitSourceObj.put("value", "Country shared, ["+dateFormatDate.format(cal.getTime())+"]");
					
					JSONObject parentObject = new JSONObject(); 
					parentObject.put("id",adm3.get(sheet4.getCell(adm4ParentCol,i).getContents()));
					newTemplateObject.put("parent", parentObject);

					newOrgUnits4.put(newTemplateObject);

				}
			}


			// Files are written only after every sheet is built, so if any step above throws, no
			// level is written.
			if (maxLevel>=0) {
				writeJSONtoFile(newOrgUnits0,inputFileName,0);
			}
			if (maxLevel>=1) {

				writeJSONtoFile(newOrgUnits1,inputFileName,1);
			}
			if (maxLevel>=2) {

				writeJSONtoFile(newOrgUnits2,inputFileName,2);
			}
			if (maxLevel>=3) {

				writeJSONtoFile(newOrgUnits3,inputFileName,3);
			}
			if (maxLevel>=4) {

				writeJSONtoFile(newOrgUnits4,inputFileName,4);
			}

			
		} catch (IOException e) {
			// Read and workbook errors are printed and the run ends with no output. JSONException
			// is a runtime exception and is not caught here.
			e.printStackTrace();

		} catch (BiffException e) {
			e.printStackTrace();
		} 
		finally{
			// The workbook is closed on every path, including uncaught runtime exceptions.
			if (workbook != null){
				workbook.close();
			}
		}		
	}


	/**
	 * Scans row 0 from left to right and compares case-insensitively; the first match wins, and -1
	 * means no header matched.
	 */
	private static int searchCol(Sheet sheet, String columnHeader){

		for (int i =0; i<sheet.getColumns();i++){

			if (sheet.getCell(i,0).getContents().equalsIgnoreCase(columnHeader)) {

				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Wraps the array as an organisationUnits object and names the file by input name plus level;
	 * for example, input ghana.xls at level 2 writes outputOCHA/newOrgUnits_ghana.xls2.json. Write
	 * errors are printed, not thrown, so later levels are still written.
	 */
	private static void writeJSONtoFile(JSONArray newOrgUnits,String fileName,int level){
		
		JSONObject output = new JSONObject();
		output.put("organisationUnits", newOrgUnits);
		
		File outF = new File("outputOCHA/newOrgUnits_"+fileName+level+".json");
		BufferedWriter bw;
		try {
			bw = new BufferedWriter(new FileWriter(outF));
			bw.write(output.toString());
			bw.flush();
			bw.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

}
