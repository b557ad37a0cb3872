/*
 * Tests several command-line tools by writing their input files into a Workspace, running each
 * tool's main, and then checking the output files or the captured standard output. Each test
 * writes its inputs at the fixed paths its tool reads, and clean() runs after every test, so no
 * files carry over from one test to the next.
 */
package export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;

public class FileToolsTest {

	private final Workspace ws = new Workspace();

	@After
	public void clean() {
		ws.clean();
	}

	/**
	 * Builds a header row and then two data rows, with keys in column 0 and values in column 1, so
	 * "South" should map to S1 and "East" should find nothing.
	 */
	private void lookupWorkbook() throws Exception {
		ws.workbook("input/lookup.xls", new String[][] { { "key", "value" }, { "North Region", "N1" }, { "South", "S1" } });
	}

	@Test
	public void excelLookupReturnsTheCellRightOfTheKey() throws Exception {
		lookupWorkbook();

		assertEquals("S1", new ExcelLookup().lookUp("input/lookup.xls", "South", 0, 1, 0));
		assertNull(new ExcelLookup().lookUp("input/lookup.xls", "East", 0, 1, 0));
	}

	@Test
	public void excelLookupIgnoresCaseAndSpaces() throws Exception {
		lookupWorkbook();
		ExcelLookup lookup = new ExcelLookup();

		// Both spellings reduce to "North Region" only if case and spaces are ignored, so one test
		// covers both rules.
		assertEquals("N1", lookup.lookUp("input/lookup.xls", "northregion", 0, 1, 0));
		assertEquals("N1", lookup.lookUp("input/lookup.xls", "NORTH  REGION", 0, 1, 0));
	}

	@Test
	public void filterCountryNutsKeepsTheDutchFeatures() throws Exception {
		// Of the three features, only DE111 should be dropped, because the lowercase "nl" must
		// still match NL. NL112 sitting at index 1 shows that input order is kept.
		ws.write("C:\\Users\\jdoe\\Desktop\\EURO\\NUTS\\ref-nuts-2016-20m.geojson\\NUTS_RG_20M_2016_4326_LEVL_3.geojson",
				"{'type':'FeatureCollection','features':[{'properties':{'CNTR_CODE':'NL','NUTS_ID':'NL111'}},"
						+ "{'properties':{'CNTR_CODE':'DE','NUTS_ID':'DE111'}},{'properties':{'CNTR_CODE':'nl','NUTS_ID':'NL112'}}]}");
		ws.file("output-nuts/level3.json");

		Workspace.stdout(() -> FilterCountryNUTS.main(new String[0]));

		JSONArray kept = new JSONArray(Workspace.read("output-nuts/level3.json"));
		assertEquals(2, kept.length());
		assertEquals("NL112", kept.getJSONObject(1).getJSONObject("properties").getString("NUTS_ID"));
	}

	@Test
	public void generateCsvDeListsEachStagesDataElements() throws Exception {
		ws.write("inputDE/programStages-dev-upc.json", "{'programStages':[{'program':{'name':'Malaria, follow-up','id':'PRG1'},"
				+ "'programStageDataElements':[{'dataElement':{'formName':'Fever','valueType':'BOOLEAN'}},{'dataElement':{'valueType':'TEXT'}}]}]}");
		ws.file("outputDE/program-dev-upc.csv");

		Workspace.stdout(() -> GenerateCSVDE.main(new String[0]));

		// The comma in the program name becomes a space, which leaves two spaces. A data element
		// with no formName is written as UNKNOWN. split with -1 keeps trailing empty lines, so the
		// blank separators can be compared.
		assertEquals(Arrays.asList("Program (form) name,WIDP id", "Malaria  follow-up,PRG1", "", "Variable (data element) name,Data Type",
				"Fever,BOOLEAN", "UNKNOWN,TEXT", ""), Arrays.asList(Workspace.read("outputDE/program-dev-upc.csv").split("\n", -1)).subList(0, 7));
	}

	@Test
	public void generateCsvDeDeListsEachDataSetsDataElements() throws Exception {
		ws.write("inputDE/dataSets-rest.json", "{'dataSets':[{'name':'Monthly','id':'DS1','periodType':'Monthly','dataSetElements':["
				+ "{'categoryCombo':{'name':'default'},'dataElement':{'formName':'Cases','valueType':'NUMBER'}},"
				+ "{'categoryCombo':{'name':'Age'},'dataElement':{'formName':'Deaths','valueType':'NUMBER'}}]}]}");
		ws.file("outputDE/dataSets-rest.csv");

		Workspace.stdout(() -> GenerateCSVDE_DE.main(new String[0]));

		List<String> lines = Arrays.asList(Workspace.read("outputDE/dataSets-rest.csv").split("\n"));
		assertEquals("Monthly,DS1,Monthly", lines.get(1));
		// A categoryCombo named default is written as NONE, while any other name is copied as it
		// stands.
		assertEquals("Cases,NUMBER,NONE", lines.get(4));
		assertEquals("Deaths,NUMBER,Age", lines.get(5));
	}

	@Test
	public void translationPrintsAnUpdateForEachRenamedCity() {
		String printed = Workspace.stdout(() -> Translation.main(new String[0]));

		// Seven of the fourteen pairs differ: Florence, Genoa, Milan, Naples, Rome, Turin and
		// Venice. So seven lines are printed.
		assertEquals(7, printed.split("\n").length);
		assertTrue(printed.contains("UPDATE organisationunit SET name='Florence', shortname='Florence' where name='Firenze';"));
	}
}
