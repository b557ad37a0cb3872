package export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import dhis2.Dhis2StandIn;

/**
 * Runs the server-facing tools against the DHIS2 stand-in, started in-process on a free port.
 */
public class ServerToolsTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own list of files to
	 * remove.
	 */
	private final Workspace ws = new Workspace();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	@After
	public void clean() {
		ws.clean();
		// A delay of 0 stops the server at once rather than waiting for open exchanges to finish.
		for (HttpServer server : servers)
			server.stop(0);
		// Only dhis2.url is cleared here; the tests that set other dhis2.url properties clear them
		// in their own finally blocks.
		System.clearProperty("dhis2.url");
	}

	/** Starts a stand-in holding the data and returns its address. */
	private String server(JSONObject data) throws Exception {
		// Port 0 lets the system pick a free port, which is then read back from the bound address.
		HttpServer server = Dhis2StandIn.start(0, data);
		servers.add(server);
		return "http://localhost:" + server.getAddress().getPort();
	}

	private JSONObject serve(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		System.setProperty("dhis2.url", server(json));
		return json;
	}

	private static List<String> lines(String path) throws Exception {
		return Arrays.asList(Workspace.read(path).split("\n"));
	}

	/**
	 * The role name holds a comma, which checks how the CSV writer treats separators inside
	 * values.
	 */
	private static String user(String id) {
		return "{'id':'" + id + "','name':'User " + id + "','lastUpdated':'2020-01-02','created':'2020-01-01',"
				+ "'userCredentials':{'userRoles':[{'name':'Data, entry'},{'name':'Admin'}]}}";
	}

	@Test
	public void csvCodeUidPrintsACodePerUid() throws Exception {
		serve("{'organisationUnits':[{'id':'aOnEPEoSCnO','name':'Clinic A','code':'CL_A'},{'id':'gOZFPGlQlCw','name':'North Clinic'}]}");

		// The capture returns everything printed, split into one string per line.
		List<String> printed = Arrays.asList(Workspace.stdout(() -> CSV_CODE_UID.main(new String[0])).split("\n"));

		// Expects the code where the unit has one, the name with its spaces removed where it has
		// none, and a last line of null.
		assertEquals("CL_A", printed.get(0));
		assertEquals("NorthClinic", printed.get(51));
		assertEquals("null", printed.get(printed.size() - 1));
	}

	@Test
	public void csvExportDatasetsListsTheUsersMissingOnEachSide() throws Exception {
		System.setProperty("dhis2.url.OLD-DEV", server(new JSONObject("{'users':[" + user("u1") + "," + user("u2") + "]}")));
		System.setProperty("dhis2.url.NEW-DEV", server(new JSONObject("{'users':[" + user("u2") + "," + user("u3") + "]}")));
		// Registering the outputs first makes the output folder exist for the tool and marks both
		// files for removal.
		ws.file("output/users-in-OLD-DEV-not-in-NEW-DEV.csv");
		ws.file("output/users-in-NEW-DEV-not-in-OLD-DEV.csv");
		try {
			Workspace.stdout(() -> CSV_export_datasets.main(new String[0]));
		} finally {
			System.clearProperty("dhis2.url.OLD-DEV");
			System.clearProperty("dhis2.url.NEW-DEV");
		}

		// Expects only u1 on the OLD-DEV side, with the role list written as |Data  entry|Admin|:
		// the comma in "Data, entry" becomes a space.
		assertEquals(Arrays.asList("idOLD-DEV,nameOLD-DEV,lastUpdatedOLD-DEV,createdOLD-DEV,userRolesOLD-DEV",
				"u1,User u1,2020-01-02,2020-01-01,|Data  entry|Admin|"), lines("output/users-in-OLD-DEV-not-in-NEW-DEV.csv"));
		assertEquals("u3", lines("output/users-in-NEW-DEV-not-in-OLD-DEV.csv").get(1).split(",")[0]);
	}

	@Test
	public void csvExportDatasetsComparesWithTheWebUserAndWithThePreprodFile() throws Exception {
		String one = server(new JSONObject("{'users':[" + user("u1") + "," + user("u2") + "]}"));
		String two = server(new JSONObject("{'users':[" + user("u2") + "]}"));
		// The file side reads preprod_metadata/users.json, which holds u2 and u4.
		ws.write("preprod_metadata/users.json", "{'users':[" + user("u2") + "," + user("u4") + "]}");
		for (String file : new String[] { "WU-not-in-DEV", "FILE-not-in-DEV", "DEV-not-in-FILE" })
			ws.file("output/users-in-" + file + ".csv");

		Workspace.stdout(() -> {
			CSV_export_datasets.loadMetadataObjectWU("users", "user", "WU", "DEV", one, two);
			// Passing null for one URL makes that side come from the file rather than a server.
			CSV_export_datasets.loadMetadataObjectFromFile1("users", "user", "FILE", "DEV", null, two);
			CSV_export_datasets.loadMetadataObjectFromFile2("users", "user", "DEV", "FILE", one, null);
		});

		// The WU comparison is expected to write four columns, without the userRoles column.
		assertEquals(Arrays.asList("idWU,nameWU,lastUpdatedWU,createdWU", "u1,User u1,2020-01-02,2020-01-01"), lines("output/users-in-WU-not-in-DEV.csv"));
		assertEquals("u4", lines("output/users-in-FILE-not-in-DEV.csv").get(1).split(",")[0]);
		// Server one has u1 and u2 and the file has u2 and u4, so only u1 is expected, giving a
		// header plus one row.
		assertEquals("u1", lines("output/users-in-DEV-not-in-FILE.csv").get(1).split(",")[0]);
		assertEquals(2, lines("output/users-in-DEV-not-in-FILE.csv").size());
	}

	@Test
	public void loadMetadataDependenciesPrintsEachObjectWithoutSharing() throws Exception {
		String url = server(new JSONObject("{'dataSets':[{'id':'ds1','name':'Monthly','periodType':'Monthly',"
				+ "'userGroupAccesses':[{'id':'g1','access':'rw------'}],'userAccesses':[{'id':'u1'}],'user':{'id':'u9'}}]}"));

		String printed = Workspace.stdout(() -> CSV_export_datasets.loadMetadataDependencies(url, "dataSets"));

		// Expects the sharing fields (userGroupAccesses, userAccesses, user) gone; sorting the
		// keys makes the check independent of key order.
		JSONObject dataSet = new JSONObject(printed).getJSONArray("dataSets").getJSONObject(0);
		assertEquals("Monthly", dataSet.getString("periodType"));
		assertEquals(Arrays.asList("id", "name", "periodType"), new ArrayList<String>(new java.util.TreeSet<String>(dataSet.keySet())));
	}

	private static String orgUnit(String id, String name, String created) {
		return "{'id':'" + id + "','name':'" + name + "','level':4,'lastUpdated':'2020-02-01','created':'" + created
				+ "','parent':{'id':'P0','name':'Region'}}";
	}

	/**
	 * Preprod holds A, B, C (created 2019, named Old name) and D; training holds A, C (created
	 * 2020, renamed) and E, which shares D's name.
	 */
	@Test
	public void loadOrgUnitWritesTheFourComparisons() throws Exception {
		ws.write("preprod_metadata/organisationUnits.json", "{'organisationUnits':[" + orgUnit("A", "Same", "2020") + ","
				+ orgUnit("B", "Gone", "2020") + "," + orgUnit("C", "Old name", "2019") + "," + orgUnit("D", "Moved", "2020") + "]}");
		serve("{'organisationUnits':[" + orgUnit("A", "Same", "2020") + "," + orgUnit("C", "New name", "2020") + "," + orgUnit("E", "Moved", "2020") + "]}");
		String[] files = { "in-PREPROD-not-in-TRAINING-", "same-id-diff-created-", "same-id-diff-name-", "same-name-diff-id-" };
		for (String file : files)
			ws.file("output/" + file + "organisationUnits.csv");

		Workspace.stdout(() -> CSV_export_datasets.loadOrgUnit("organisationUnits", "organisationUnit"));

		// B and D are the ids missing from training, so both appear as rows in that file.
		assertEquals("B,Gone,P0,Region,,4,2020-02-01,2020", lines("output/" + files[0] + "organisationUnits.csv").get(1));
		assertTrue(lines("output/" + files[0] + "organisationUnits.csv").get(2).startsWith("D,Moved,"));
		// C differs in both created date and name, so it is expected in two files; D and E share
		// the name Moved with different ids.
		assertTrue(lines("output/" + files[1] + "organisationUnits.csv").get(1).startsWith("C,Old name,"));
		assertTrue(lines("output/" + files[2] + "organisationUnits.csv").get(1).endsWith(",C,New name,P0,Region,,4,2020-02-01,2020"));
		assertTrue(lines("output/" + files[3] + "organisationUnits.csv").get(1).startsWith("D,Moved,"));
		// Each of the other three comparisons should hold a header plus exactly one row.
		for (int i = 1; i < files.length; i++)
			assertEquals(2, lines("output/" + files[i] + "organisationUnits.csv").size());
	}

	private static String dataSet(String id, String name) {
		return "{'id':'" + id + "','name':'" + name + "','dataSetElements':[{'dataElement':{'name':'Cases, new','id':'de1',"
				+ "'shortName':'Cases','valueType':'NUMBER','aggregationType':'SUM','categoryCombo':{'id':'cc1'},'zeroIsSignificant':false}}]}";
	}

	@Test
	public void loadDataElementsWritesACsvPerDataSetOfItsList() throws Exception {
		// The slash and spaces in the first data set's name turn into hyphens in its file name.
		serve("{'dataSets':[" + dataSet("Uc3j0vpsfSB", "Vector control/Monthly report") + "," + dataSet("tnek2LjfuIm", "Weekly") + "]}");
		ws.file("output/DataSet-Vector-control-Monthly-report.csv");
		ws.file("output/DataSet-Weekly.csv");

		Workspace.stdout(() -> CSV_export_datasets.loadDataElements());

		// Every value is quoted and missing fields such as code and description are written as
		// empty strings.
		assertEquals(Arrays.asList("name,id,code,shortName,description,formName,valueType,aggregationType,categoryCombo[id],zeroIsSignificant",
				"\"Cases, new\",\"de1\",\"\",\"Cases\",\"\",\"\",\"NUMBER\",\"SUM\",\"cc1\",\"false\""),
				lines("output/DataSet-Vector-control-Monthly-report.csv"));
		assertEquals(2, lines("output/DataSet-Weekly.csv").size());
	}

	@Test
	public void openExcelFileReturnsTheSheetOfANewWorkbookThatCanBeSaved() throws Exception {
		// The opened workbook is kept in the static wOut, which the test must write and close
		// itself before reading the file back.
		WritableSheet sheet = CSV_export_datasets.openExcelFile(ws.file("output/opened.xls").getPath());
		sheet.addCell(new Label(0, 0, "saved"));
		CSV_export_datasets.wOut.write();
		CSV_export_datasets.wOut.close();

		Workbook workbook = Workbook.getWorkbook(new File("output/opened.xls"));
		assertEquals("sheet1", workbook.getSheet(0).getName());
		assertEquals("saved", workbook.getSheet(0).getCell(0, 0).getContents());
		workbook.close();
	}

	@Test
	public void polioOldGetUidsAsksTheServerForUids() throws Exception {
		String url = server(new JSONObject());

		ArrayList<String> uids = ConvertOrgUnits_polio_old.getUIDs(url + "/dhis2", 3);

		assertEquals(3, uids.size());
		// Expects each code to be a letter followed by ten letters or digits.
		assertTrue(uids.get(2).matches("[A-Za-z][A-Za-z0-9]{10}"));
	}

	/**
	 * Only de1 has a formName, so de2 keeps its name wherever a form name would be swapped in.
	 */
	private static final String DATA_ELEMENTS = "{'dataElements':[{'id':'de1','name':'Malaria cases','formName':'Cases of malaria','code':'MAL_CASES'},"
			+ "{'id':'de2','name':'Deaths','code':'DEATHS'}]}";

	@Test
	public void excelNameExchangeSwapsNamesForFormNames() throws Exception {
		serve(DATA_ELEMENTS);
		String folder = "C:\\Users\\jdoe\\Dropbox\\work\\development\\dhis2-tools\\";
		// jxl cells are addressed as column then row, so cell (1, 0) holds Malaria cases.
		ws.workbook(folder + "DataCollectionReviewGrids-aggregatedData.xls", new String[][] { { "Grid", "Malaria cases" }, { "Deaths", "Other" } });
		File out = ws.file(folder + "DataCollectionReviewGrids-aggregatedData-out.xls");

		Workspace.stdout(() -> ExcelNameExchange.main(new String[0]));

		Workbook workbook = Workbook.getWorkbook(out);
		Sheet sheet = workbook.getSheet(0);
		// Malaria cases becomes its form name, while Deaths, which has no form name, and the
		// unknown Other stay as they are.
		assertEquals("Cases of malaria", sheet.getCell(1, 0).getContents());
		assertEquals("Deaths", sheet.getCell(0, 1).getContents());
		assertEquals("Other", sheet.getCell(1, 1).getContents());
		workbook.close();
	}

	@Test
	public void excelNameToCodeSwapsFormNamesForCodesInTheFirstColumn() throws Exception {
		serve(DATA_ELEMENTS);
		String[][] empty = { { "" } };
		// The first three sheets hold one empty cell each, and the fourth holds the rows with
		// names in column 0.
		ws.workbook("input/PHASE2-VectorControl.xls", empty, empty, empty,
				new String[][] { { "Cases of malaria" }, {}, {}, {}, { "Cases of malaria", "Cases of malaria" }, { "Deaths" } });
		File out = ws.file("output/PHASE2-VectorControl-codes.xls");

		Workspace.stdout(() -> ExcelNameToCode.main(new String[0]));

		Workbook workbook = Workbook.getWorkbook(out);
		Sheet sheet = workbook.getSheet(0);
		assertEquals("", sheet.getCell(0, 0).getContents());
		assertEquals("MAL_CASES", sheet.getCell(0, 4).getContents());
		assertEquals("Deaths", sheet.getCell(0, 5).getContents());
		// Only one column is expected in the output even though row 4 of the input has a second
		// filled cell.
		assertEquals(1, sheet.getColumns());
		workbook.close();
	}

	/**
	 * The en column is not expected to become a translation; only es, fr and pt are counted below.
	 */
	private static final String[] HEADER = { "uid", "name", "id", "property", "en", "es", "fr", "pt" };

	@Test
	public void translationDataElementsPutsTheTranslationsOfFourRows() throws Exception {
		JSONObject data = serve("{'dataElements':[{'id':'de1','name':'Cases'}]}");
		// Only the first row carries the uid, yet all four rows are expected to end up on de1.
		ws.workbook("C:\\Users\\jdoe\\Desktop\\translations\\translation_es_aa.xls", new String[][] { HEADER,
				{ "de1", "Cases", "t1", "NAME", "Cases", "Casos", "Cas", "Casos" }, { "", "", "t2", "SHORT_NAME", "Cases", "Casos", "", "" },
				{ "", "", "t3", "DESCRIPTION", "", "", "", "" }, { "", "", "t4", "FORM_NAME", "Cases", "", "Nombre de cas à l'école", "" } });

		Workspace.stdout(() -> Translation_DataElements.main(new String[0]));

		JSONArray translations = data.getJSONArray("dataElements").getJSONObject(0).getJSONArray("translations");
		// Counting filled es, fr and pt cells gives 3 for NAME, 1 for SHORT_NAME, 0 for
		// DESCRIPTION and 1 for FORM_NAME, so 5.
		assertEquals(5, translations.length());
		assertEquals("{\"property\":\"FORM_NAME\",\"locale\":\"fr\",\"value\":\"Nombre de cas à l'école\"}", translations.getJSONObject(4).toString());
	}

	@Test
	public void translationOptionSetsPutsEachRowsTranslations() throws Exception {
		JSONObject data = serve("{'optionSets':[{'id':'os1'},{'id':'os2'}]}");
		// These rows have no pt cell; os1 fills es and fr, and os2 only fr.
		ws.workbook("C:\\Users\\user\\Desktop\\translations\\translation_es_aa.xls", new String[][] { HEADER,
				{ "os1", "", "t1", "NAME", "Yes/No", "Sí/No", "Oui/Non" }, { "os2", "", "t2", "NAME", "Sex", "", "Sexe" } });

		Workspace.stdout(() -> Translation_OptionSets.main(new String[0]));

		assertEquals("Sí/No", data.getJSONArray("optionSets").getJSONObject(0).getJSONArray("translations").getJSONObject(0).getString("value"));
		// Two translations for os1 (es then fr); os2's empty es cell leaves fr as its first.
		assertEquals(2, data.getJSONArray("optionSets").getJSONObject(0).getJSONArray("translations").length());
		assertEquals("fr", data.getJSONArray("optionSets").getJSONObject(1).getJSONArray("translations").getJSONObject(0).getString("locale"));
	}

	@Test
	public void translationOptionsPutsEachRowsTranslations() throws Exception {
		JSONObject data = serve("{'options':[{'id':'op1'}]}");
		ws.workbook("C:\\Users\\user\\Desktop\\translations\\options\\translation_options_es_aa.xls", new String[][] { HEADER,
				{ "op1", "", "t1", "NAME", "Male", "Masculino", "Masculin", "Masculino" } });

		Workspace.stdout(() -> Translation_Options.main(new String[0]));

		JSONArray translations = data.getJSONArray("options").getJSONObject(0).getJSONArray("translations");
		// es, fr and pt are all filled, so three translations in that order, with pt last.
		assertEquals(3, translations.length());
		assertEquals("pt", translations.getJSONObject(2).getString("locale"));
	}

	@Test
	public void orgUnitPrintoutPrintsTheMatchingLevelSixIdsPerName() throws Exception {
		// Units under this path prefix at level 6 are the only ones expected to match.
		String path = "/H8RixfF8ugH/svSQSBLTVz6/ElwEWppmGgv/";
		// ou2 is level 5 and ou3 lies outside the path, so neither should be printed; ou5 and ou6
		// share a name apart from case.
		serve("{'organisationUnits':[{'id':'ou1','name':'Abbiategrasso','level':6,'path':'" + path + "x/ou1'},"
				+ "{'id':'ou2','name':'ABBIATEGRASSO','level':5,'path':'" + path + "ou2'},"
				+ "{'id':'ou3','name':'ALTO RENO TERME','level':6,'path':'/Other/ou3'},"
				+ "{'id':'ou4','name':'Alto Reno Terme','level':6,'path':'" + path + "x/ou4'},"
				+ "{'id':'ou5','name':'CANTU\\'','level':6,'path':'" + path + "x/ou5'},{'id':'ou6','name':'Cantu\\'','level':6,'path':'" + path + "y/ou6'}]}");

		List<String> printed = Arrays.asList(Workspace.stdout(() -> OrgUnitPrintout.main(new String[0])).split("\n"));

		// Names are matched without regard to case and printed in capitals, with NOT FOUND! where
		// no unit matches.
		assertEquals("ABBIATEGRASSO,ou1", printed.get(0));
		assertEquals("AGNONE,NOT FOUND!", printed.get(1));
		assertTrue(printed.contains("ALTO RENO TERME,ou4"));
		assertTrue(printed.contains("CANTU',ou5,ou6"));
		// Checks that one name's id is not carried over to a later name.
		assertFalse(printed.contains("AMANDOLA,ou1"));
	}
}
