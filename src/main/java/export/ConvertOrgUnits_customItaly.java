/*
 * Converts an Excel workbook of administrative boundaries, with one sheet per level, into JSON
 * organisation-unit files, one file per level. main reads a JSON template and then walks sheets 0
 * up to maxLevel in order. Each new row becomes a copy of the template filled with a name, code,
 * level, leaf flag, id and parent id. Parent ids come from the map built by the level above, so
 * the levels must be processed top-down. searchCol finds header columns, and writeJSONtoFile wraps
 * each level's array under organisationUnits and writes it out.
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

public class ConvertOrgUnits_customItaly {

	
	/**
	 * Offset added to each adm level to get the hierarchy level written into a unit; with 3, ADM0
	 * units get level 3 and ADM4 units get level 7.
	 */
	public static short initLevel = 3;

	/**
	 * Relative to the working directory; the workbook named by args[0] is read from here, and the
	 * JSON files are written under the output folder below.
	 */
	private final static String EXCEL_FILE_LOCATION = "inputs_OCHA/";
	private final static String OUTPUT_FILE_LOCATION = "output_OCHA/";

	private static short adm0Level = 0;
	private static short adm1Level = 1;
	private static short adm2Level = 2;
	private static short adm3Level = 3;
	private static short adm4Level = 4;

	/**
	 * Expects four arguments: the workbook file name, a fixed id for top-level units or NONE to
	 * generate ids, the id set as parent of top-level units, and the deepest level to convert. A
	 * negative maxLevel converts and writes nothing, and values above 4 behave like 4.
	 */
	public static void main(String[] args) {
		String inputFileName = args[0];
		String UID = args[1];
		String parentUID = args[2];
		int maxLevel = Integer.parseInt(args[3]);
		
		// Each map links a unit's lookup key to the id it was given. Level 0 keys on the name
		// alone, and deeper levels key on the parent name, a hyphen, then the name. The next level
		// rebuilds these keys to find parent ids, and a key that is already present makes the row
		// be skipped.
		HashMap<String, String> adm0 = new HashMap<String, String>();
		HashMap<String, String> adm1 = new HashMap<String, String>();
		HashMap<String, String> adm2 = new HashMap<String, String>();
		HashMap<String, String> adm3 = new HashMap<String, String>();
		HashMap<String, String> adm4 = new HashMap<String, String>();

		// One array of generated units per level, each written to its own file at the end.
		JSONArray newOrgUnits0 = new JSONArray();
		JSONArray newOrgUnits1 = new JSONArray();
		JSONArray newOrgUnits2 = new JSONArray();
		JSONArray newOrgUnits3 = new JSONArray();
		JSONArray newOrgUnits4 = new JSONArray();

		Workbook workbook = null;
		try {
			// Reread and reparsed for every row, so each unit gets its own copy of the template to
			// modify.
			// read the org unit template
			BufferedReader br = new BufferedReader(new FileReader("templates/template-orgUnit.json"));
			String tmp = "";
			String input = "";
			while ((tmp = br.readLine()) != null) {
				input += tmp;
			}
			br.close();
			JSONObject templateObject = new JSONObject(input);

			// Sheet n holds level n, and only sheets up to maxLevel are opened, so the workbook
			// needs only as many sheets as the requested depth.
			workbook = Workbook.getWorkbook(new File(EXCEL_FILE_LOCATION + inputFileName));
			Sheet sheet0 = null;
			Sheet sheet1 = null;
			Sheet sheet2 = null;
			Sheet sheet3 = null;
			Sheet sheet4 = null;

			if (maxLevel >= 0)
				sheet0 = workbook.getSheet(0);
			if (maxLevel >= 1)
				sheet1 = workbook.getSheet(1);
			if (maxLevel >= 2)
				sheet2 = workbook.getSheet(2);
			if (maxLevel >= 3)
				sheet3 = workbook.getSheet(3);
			if (maxLevel >= 4)
				sheet4 = workbook.getSheet(4);


			// Columns are located by header text in row 0, so the column order may differ between
			// sheets; a header that is absent leaves -1.
			int adm0Col = -1;
			int adm1Col = -1;
			int adm2Col = -1;
			int adm3Col = -1;
			int adm4Col = -1;

			if (maxLevel >= 0)
				adm0Col = searchCol(sheet0, "ADM0_EN");
			if (maxLevel >= 1)
				adm1Col = searchCol(sheet1, "ADM1_EN");
			if (maxLevel >= 2)
				adm2Col = searchCol(sheet2, "ADM2_EN");
			if (maxLevel >= 3)
				adm3Col = searchCol(sheet3, "ADM3_EN");
			if (maxLevel >= 4)
				adm4Col = searchCol(sheet4, "ADM4_EN");

			// A parent column holds the name of the unit one level up on the same row; level 0 has
			// none because its parent is the fixed parentUID.
			int adm0ParentCol = -1;
			int adm1ParentCol = -1;
			int adm2ParentCol = -1;
			int adm3ParentCol = -1;
			int adm4ParentCol = -1;

			if (maxLevel >= 1)
				adm1ParentCol = searchCol(sheet1, "ADM0_EN");
			if (maxLevel >= 2)
				adm2ParentCol = searchCol(sheet2, "ADM1_EN");
			if (maxLevel >= 3)
				adm3ParentCol = searchCol(sheet3, "ADM2_EN");
			if (maxLevel >= 4)
				adm4ParentCol = searchCol(sheet4, "ADM3_EN");

			int adm0CODECol = -1;
			int adm1CODECol = -1;
			int adm2CODECol = -1;
			int adm3CODECol = -1;
			int adm4CODECol = -1;

			if (maxLevel >= 0)
				adm0CODECol = searchCol(sheet0, "ADM0_PCODE");
			if (maxLevel >= 1)
				adm1CODECol = searchCol(sheet1, "ADM1_PCODE");
			if (maxLevel >= 2)
				adm2CODECol = searchCol(sheet2, "ADM2_PCODE");
			if (maxLevel >= 3)
				adm3CODECol = searchCol(sheet3, "ADM3_PCODE");
			if (maxLevel >= 4)
				adm4CODECol = searchCol(sheet4, "ADM4_PCODE");

			if (maxLevel >= 0) {
				// Row 0 is the header, so data starts at 1. Many rows can repeat the same country,
				// and only the first row with a non-empty name creates a unit, supplying its code.
				for (int i = 1; i < sheet0.getRows(); i++) {
					String nameADM0 = null;
					if (maxLevel >= 0)
						nameADM0 = sheet0.getCell(adm0Col, i).getContents();
					if (nameADM0.isEmpty() || adm0.containsKey(nameADM0)) {
						continue;
					}


					// With NONE each distinct ADM0 name gets its own generated id; otherwise every
					// distinct ADM0 name is given the same supplied UID.
					String newUID = null;
					if (UID.equalsIgnoreCase("NONE"))
						newUID = CodeGenerator.generateCode();
					else
						newUID = UID;

					adm0.put(nameADM0, newUID);

					JSONObject newTemplateObject = new JSONObject(input);
					// For example, initLevel 3 plus adm0Level 0 gives level 3.
					newTemplateObject.put("level", initLevel + adm0Level);
					newTemplateObject.put("name", nameADM0);
					newTemplateObject.put("shortName", nameADM0);
					newTemplateObject.put("code", sheet0.getCell(adm0CODECol, i).getContents());
					// A country is a leaf only when no deeper level is being converted.
					newTemplateObject.put("leaf", maxLevel == 0);
					newTemplateObject.put("displayName", nameADM0);
					newTemplateObject.put("displayShortName", nameADM0);
					newTemplateObject.put("id", newUID);
					DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();

					// The template must contain an attributeValues array whose first entry is an
					// object. That entry's value becomes a source note carrying the run date in
					// yyyy-MM-dd form.
					JSONObject orgUnitSourceObj = (JSONObject) newTemplateObject.getJSONArray("attributeValues").get(0);
					orgUnitSourceObj.put("value", "OCHA  geodatabase, [" + dateFormatDate.format(cal.getTime())+"]");

					// Top-level units all hang under the parent id given on the command line.
					JSONObject parentObject = new JSONObject();
					parentObject.put("id", parentUID);
					newTemplateObject.put("parent",parentObject);

					newOrgUnits0.put(newTemplateObject);
				}
			}

			if (maxLevel >= 1) {
				for (int i = 1; i < sheet1.getRows(); i++) {
					String nameADM1 = null;
					if (maxLevel >= 1)
						nameADM1 = sheet1.getCell(adm1Col, i).getContents();
					String parentName = sheet1.getCell(adm1ParentCol, i).getContents();
					// The key joins the country and region names, so Italy and Lazio give
					// Italy-Lazio. The same region name under different countries stays distinct,
					// while repeated rows for one pair are skipped.
					if (nameADM1.isEmpty() || adm1.containsKey(parentName+"-"+nameADM1)) {
						continue;
					}

					String newUID = CodeGenerator.generateCode();
					adm1.put(parentName+"-"+nameADM1, newUID);

					JSONObject newTemplateObject = new JSONObject(input);
					newTemplateObject.put("level", initLevel + adm1Level);
					newTemplateObject.put("name", nameADM1);
					newTemplateObject.put("shortName", nameADM1);
					newTemplateObject.put("code", sheet1.getCell(adm1CODECol, i).getContents());
					newTemplateObject.put("leaf", false);
					newTemplateObject.put("displayName", nameADM1);
					newTemplateObject.put("displayShortName", nameADM1);
					newTemplateObject.put("id", newUID);
					DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();

					JSONObject orgUnitSourceObj = (JSONObject) newTemplateObject.getJSONArray("attributeValues").get(0);
					orgUnitSourceObj.put("value", "OCHA  geodatabase, [" + dateFormatDate.format(cal.getTime())+"]");

					JSONObject parentObject = new JSONObject();
					// The country id is looked up by country name alone, matching how adm0 was
					// keyed; a name absent from adm0 yields no parent id.
					parentObject.put("id", adm0.get(sheet1.getCell(adm1ParentCol, i).getContents()));
					newTemplateObject.put("parent",parentObject);

					newOrgUnits1.put(newTemplateObject);

				}
			}
			if (maxLevel >= 2) {
				for (int i = 1; i < sheet2.getRows(); i++) {
					String nameADM2 = null;
					if (maxLevel >= 2)
						nameADM2 = sheet2.getCell(adm2Col, i).getContents();
					String parentName = sheet2.getCell(adm2ParentCol, i).getContents();
					// The key is the region name, a hyphen, then the province name, which is the
					// same form the next level rebuilds to find this unit.
					if (nameADM2.isEmpty() || adm2.containsKey(parentName+"-"+nameADM2)) {
						continue;
					}

					String newUID = CodeGenerator.generateCode();
					adm2.put(parentName+"-"+nameADM2, newUID);

					JSONObject newTemplateObject = new JSONObject(input);
					newTemplateObject.put("level", initLevel + adm2Level);
					newTemplateObject.put("name", nameADM2);
					newTemplateObject.put("shortName", nameADM2);
					newTemplateObject.put("code", sheet2.getCell(adm2CODECol, i).getContents());
					newTemplateObject.put("leaf", false);
					newTemplateObject.put("displayName", nameADM2);
					newTemplateObject.put("displayShortName", nameADM2);
					newTemplateObject.put("id", newUID);
					DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();

					JSONObject orgUnitSourceObj = (JSONObject) newTemplateObject.getJSONArray("attributeValues").get(0);
					orgUnitSourceObj.put("value", "OCHA  geodatabase, [" + dateFormatDate.format(cal.getTime())+"]");

					JSONObject parentObject = new JSONObject();
					// Rebuilds the level-1 key from this row's country and region names. The
					// country is read at the column index found for ADM0_EN on sheet 1, so that
					// column must sit at the same position on sheet 2.
					parentObject.put("id", adm1.get(sheet2.getCell(adm1ParentCol, i).getContents()+"-"+sheet2.getCell(adm2ParentCol, i).getContents()));
					newTemplateObject.put("parent",parentObject);

					newOrgUnits2.put(newTemplateObject);

				}
			}
			if (maxLevel >= 3) {
				for (int i = 1; i < sheet3.getRows(); i++) {
					String nameADM3 = null;
					if (maxLevel >= 3)
						nameADM3 = sheet3.getCell(adm3Col, i).getContents();
					String parentName = sheet3.getCell(adm3ParentCol, i).getContents();
					if (nameADM3.isEmpty() || adm3.containsKey(parentName+"-"+nameADM3)) {
						continue;
					}

					String newUID = CodeGenerator.generateCode();
					adm3.put(parentName+"-"+nameADM3, newUID);

					JSONObject newTemplateObject = new JSONObject(input);
					newTemplateObject.put("level", initLevel + adm3Level);
					newTemplateObject.put("name", nameADM3);
					newTemplateObject.put("shortName", nameADM3);
					newTemplateObject.put("code", sheet3.getCell(adm3CODECol, i).getContents());
					newTemplateObject.put("leaf", false);
					newTemplateObject.put("displayName", nameADM3);
					newTemplateObject.put("displayShortName", nameADM3);
					newTemplateObject.put("id", newUID);
					DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();

					JSONObject orgUnitSourceObj = (JSONObject) newTemplateObject.getJSONArray("attributeValues").get(0);
					orgUnitSourceObj.put("value", "OCHA  geodatabase, [" + dateFormatDate.format(cal.getTime())+"]");

					JSONObject parentObject = new JSONObject();
					// Rebuilds the level-2 key as region name, a hyphen, then province name. The
					// region column index was found on sheet 2, so ADM1_EN must be at the same
					// position on sheet 3.
					parentObject.put("id",adm2.get(sheet3.getCell(adm2ParentCol, i).getContents()+"-"+sheet3.getCell(adm3ParentCol, i).getContents()));
					newTemplateObject.put("parent",parentObject);

					newOrgUnits3.put(newTemplateObject);

				}
			}

			if (maxLevel >= 4) {
				for (int i = 1; i < sheet4.getRows(); i++) {
					String nameADM4 = null;
					if (maxLevel >= 4)
						nameADM4 = sheet4.getCell(adm4Col, i).getContents();
					String parentName = sheet4.getCell(adm4ParentCol, i).getContents();
					if (nameADM4.isEmpty() || adm4.containsKey(parentName+"-"+nameADM4)) {
						continue;
					}

					String newUID = CodeGenerator.generateCode();
					adm4.put(parentName+"-"+nameADM4, newUID);

					JSONObject newTemplateObject = new JSONObject(input);
					newTemplateObject.put("level", initLevel + adm4Level);
					newTemplateObject.put("name", nameADM4);
					newTemplateObject.put("shortName", nameADM4);
					newTemplateObject.put("code", sheet4.getCell(adm4CODECol, i).getContents());
					// Level 4 is the deepest level handled, so its units are always leaves.
					newTemplateObject.put("leaf", true);
					newTemplateObject.put("displayName", nameADM4);
					newTemplateObject.put("displayShortName", nameADM4);
					newTemplateObject.put("id", newUID);
					DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();

					JSONObject orgUnitSourceObj = (JSONObject) newTemplateObject.getJSONArray("attributeValues").get(0);
					orgUnitSourceObj.put("value", "OCHA  geodatabase, [" + dateFormatDate.format(cal.getTime())+"]");

					JSONObject parentObject = new JSONObject();
					// The ADM2_EN column index found on sheet 3 is reused here, so sheet 4 must
					// keep that column at the same position for the level-3 key to match.
					parentObject.put("id", adm3.get(sheet4.getCell(adm3ParentCol, i).getContents()+"-"+sheet4.getCell(adm4ParentCol, i).getContents()));
					newTemplateObject.put("parent",parentObject);

					newOrgUnits4.put(newTemplateObject);

				}
			}
			// Files are written only after every level is built, so an exception in any level
			// leaves no output files.
			if (maxLevel >= 0)
				writeJSONtoFile(newOrgUnits0, inputFileName, 0);
			if (maxLevel >= 1)
				writeJSONtoFile(newOrgUnits1, inputFileName, 1);
			if (maxLevel >= 2)
				writeJSONtoFile(newOrgUnits2, inputFileName, 2);
			if (maxLevel >= 3)
				writeJSONtoFile(newOrgUnits3, inputFileName, 3);
			if (maxLevel >= 4)
				writeJSONtoFile(newOrgUnits4, inputFileName, 4);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (BiffException e) {
				e.printStackTrace();
			} finally{
				// Closing the workbook in finally releases it whether the conversion succeeded or
				// threw.
				if(workbook!=null)
					workbook.close();
			}
			

	}

	/**
	 * Scans header row 0 from left to right and returns the first column whose text matches
	 * case-insensitively, or -1 when none does.
	 */
	private static int searchCol(Sheet sheet, String columnHeader) {

		for (int i = 0; i < sheet.getColumns(); i++) {
			if (sheet.getCell(i, 0).getContents().equalsIgnoreCase(columnHeader))
				return i;
		}
		return -1;
	}

	/**
	 * Wraps the array under organisationUnits and writes it as a single line. The level is
	 * appended directly after the input file name, so input ita.xls at level 2 gives
	 * newOrgUnits_ita.xls2.json. A write failure is printed and not rethrown, so the remaining
	 * levels are still written.
	 */
	private static void writeJSONtoFile(JSONArray newOrgUnits, String fileName, int level) {
		JSONObject output = new JSONObject();
		output.put("organisationUnits", newOrgUnits);

		File outF = new File(OUTPUT_FILE_LOCATION + "newOrgUnits_" + fileName + level + ".json");
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(outF));
			bw.write(output.toString());
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



}
