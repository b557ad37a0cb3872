/*
 * Runs each org-unit converter on small generated workbooks or feature files. It then reads back
 * the organisationUnits JSON and checks ids, codes, levels, parent links and summaries. The polio
 * converter keeps flags and code maps in static fields that live across tests in the same JVM, so
 * @After resets them along with the workspace files.
 */
package export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class OrgUnitConvertersTest {

	/**
	 * This is the shape CodeGenerator produces: one letter followed by ten letters or digits.
	 */
	private static final String UID = "[A-Za-z][A-Za-z0-9]{10}";
	/**
	 * These are used only as ENDDATE values. The polio tests expect units carrying PAST to be
	 * dropped unless -e is given, and units carrying FUTURE to be kept.
	 */
	private static final long FUTURE = 4102444800000L;
	private static final long PAST = 946684800000L;

	private final Workspace ws = new Workspace();

	@After
	public void clean() {
		ws.clean();
		// Without this reset, codes or flags left by one polio test would leak into the next one.
		ConvertOrgUnits_polio.includeExpired = false;
		ConvertOrgUnits_polio.outputStd = false;
		ConvertOrgUnits_polio.codeUID0.clear();
		ConvertOrgUnits_polio.codeUID1.clear();
	}

	private JSONArray units(String path) throws Exception {
		return new JSONObject(Workspace.read(path)).getJSONArray("organisationUnits");
	}

	/**
	 * Matches on the exact name and fails with the whole array in the message, so a missing unit
	 * shows what was written instead.
	 */
	private static JSONObject named(JSONArray units, String name) {
		for (Object o : units)
			if (((JSONObject) o).getString("name").equals(name))
				return (JSONObject) o;
		throw new AssertionError("no unit " + name + " in " + units);
	}

	private static String parent(JSONObject unit) {
		// Returns null when the parent object has no id, so a failed parent lookup fails the
		// assertion instead of throwing.
		return unit.getJSONObject("parent").optString("id", null);
	}

	private static final String[][] ADM0 = { { "ADM0_EN", "ADM0_PCODE" }, { "Ghana", "GH" } };

	@Test
	public void ochaWritesLevelZeroUnitsFromTheTemplate() throws Exception {
		ws.workbook("inputs_OCHA/t.xls", ADM0);
		ws.file("output_OCHA/newOrgUnits_t.xls0.json");

		// With maxLevel 0, only sheet 0 is read. The expected level 3 comes from a base of 3 plus
		// ADM0's index of 0.
		ConvertOrgUnits_OCHA.main(new String[] { "t.xls", "NONE", "ROOTUID0001", "0" });

		JSONObject ghana = units("output_OCHA/newOrgUnits_t.xls0.json").getJSONObject(0);
		assertEquals("GH", ghana.getString("code"));
		assertEquals(3, ghana.getInt("level"));
		assertTrue(ghana.getString("id").matches(UID));
		assertEquals("ROOTUID0001", parent(ghana));
		assertTrue(ghana.has("openingDate"));
		assertTrue(ghana.getJSONArray("attributeValues").getJSONObject(0).getString("value").startsWith("OCHA  geodatabase, ["));
	}

	@Test
	public void ochaLinksParentsAcrossLevelsAndKeepsDuplicateNamesOnce() throws Exception {
		// Sheet 2 holds North/Central twice and South/Central once, so it should yield two units.
		// Sheet 2 also keeps ADM0_EN at the same column index as sheet 1, column 2.
		ws.workbook("inputs_OCHA/t.xls", ADM0,
				new String[][] { { "ADM1_EN", "ADM1_PCODE", "ADM0_EN" }, { "North", "GH01", "Ghana" }, { "South", "GH02", "Ghana" } },
				new String[][] { { "ADM2_EN", "ADM2_PCODE", "ADM0_EN", "ADM1_EN" }, { "Central", "GH0101", "Ghana", "North" },
						{ "Central", "GH0101", "Ghana", "North" }, { "Central", "GH0201", "Ghana", "South" } });
		for (int level = 0; level <= 2; level++)
			ws.file("output_OCHA/newOrgUnits_t.xls" + level + ".json");

		ConvertOrgUnits_OCHA.main(new String[] { "t.xls", "COUNTRYUID1", "ROOTUID0001", "2" });

		JSONArray level1 = units("output_OCHA/newOrgUnits_t.xls1.json");
		JSONArray level2 = units("output_OCHA/newOrgUnits_t.xls2.json");
		assertEquals("COUNTRYUID1", units("output_OCHA/newOrgUnits_t.xls0.json").getJSONObject(0).getString("id"));
		assertEquals("COUNTRYUID1", parent(named(level1, "North")));
		assertEquals(2, level2.length());
		// Index 0 is the first North/Central row and index 1 is South/Central. The duplicate row
		// between them added nothing.
		assertEquals(named(level1, "North").getString("id"), parent(level2.getJSONObject(0)));
		assertEquals(named(level1, "South").getString("id"), parent(level2.getJSONObject(1)));
	}

	@Test
	public void customItalyWritesLevelZeroWithMaxLevelZero() throws Exception {
		ws.workbook("inputs_OCHA/c.xls", ADM0);
		ws.file("output_OCHA/newOrgUnits_c.xls0.json");

		// The output name is the input file name followed directly by the level, which gives
		// c.xls0.
		ConvertOrgUnits_customItaly.main(new String[] { "c.xls", "NONE", "ROOTUID0001", "0" });

		JSONArray level0 = units("output_OCHA/newOrgUnits_c.xls0.json");
		assertEquals(1, level0.length());
		assertEquals("ROOTUID0001", parent(named(level0, "Ghana")));
	}

	@Test
	public void ghanaTakesDistrictsFromTheLookupAndLevelFourUidsFromTheSheet() throws Exception {
		// The lookup key "Akim  East" has two spaces and the sheet has one. The district still
		// gets the new name and the uid DISTRICT001, and level 3 then points its parent at that
		// renamed district.
		ws.workbook("input/districts-differences-ghana.xls",
				new String[][] { { "old", "new", "uid" }, { "Akim  East", "Akim East District", "DISTRICT001" } });
		ws.workbook("inputs_OCHA/g.xls", ADM0,
				new String[][] { { "ADM1_EN", "ADM0_EN" }, { "Eastern", "Ghana" } },
				new String[][] { { "ADM2_EN", "ADM1_EN" }, { "Akim East", "Eastern" } },
				new String[][] { { "ADM3_EN", "ADM2_EN" }, { "Ofoase", "Akim East District" } },
				new String[][] { { "ADM4_EN", "ADM3_EN", "uid", "coordinates" }, { "Clinic", "Ofoase", "CLINICUID01", "[-0.9,6.1]" } });
		// This converter writes to outputOCHA with no underscore, unlike the other one.
		for (int level = 0; level <= 4; level++)
			ws.file("outputOCHA/newOrgUnits_g.xls" + level + ".json");

		ConvertOrgUnits_OCHA_Ghana.main(new String[] { "g.xls", "NONE", "ROOTUID0001", "4" });

		JSONObject district = units("outputOCHA/newOrgUnits_g.xls2.json").getJSONObject(0);
		JSONObject clinic = units("outputOCHA/newOrgUnits_g.xls4.json").getJSONObject(0);
		assertEquals("Akim East District", district.getString("name"));
		assertEquals("DISTRICT001", district.getString("id"));
		assertEquals("DISTRICT001", parent(units("outputOCHA/newOrgUnits_g.xls3.json").getJSONObject(0)));
		assertEquals("CLINICUID01", clinic.getString("id"));
		assertEquals("[-0.9,6.1]", clinic.getString("coordinates"));
		assertEquals(units("outputOCHA/newOrgUnits_g.xls3.json").getJSONObject(0).getString("id"), parent(clinic));
	}

	/**
	 * Builds a single-quoted feature string that org.json accepts. Level 0 puts its parent code
	 * under ISO_3_CODE and other levels use ADM(level-1)_CODE. For example,
	 * feature(2,"D1","R1",...) sets ADM2_CODE D1 and ADM1_CODE R1.
	 */
	private static String feature(int level, String code, String parentCode, String name, long end) {
		return "{'attributes':{'LVL':" + level + ",'ADM" + level + "_VIZ_NAME':'" + name + "','ADM" + level + "_NAME':'" + name
				+ "','ADM" + level + "_CODE':'" + code + "','" + (level == 0 ? "ISO_3_CODE" : "ADM" + (level - 1) + "_CODE")
				+ "':'" + parentCode + "','STARTDATE':0,'ENDDATE':" + end + ",'CENTER_LAT':6.1,'CENTER_LON':-0.9},"
				+ "'geometry':{'rings':[[[1,2],[3,4]]]}}";
	}

	/** Writes one polio-inputs file a level and marks the outputs of the level for removal. */
	private void polioInputs(String prefix, String[]... levels) throws Exception {
		for (int level = 0; level < levels.length; level++) {
			ws.write("polio-inputs/" + prefix + level + ".json", "{'features':[" + String.join(",", levels[level]) + "]}");
			// The tools keep the input's .json in the file name and then add another one, so
			// po1.json is written as newOrgUnits_po1.json.json.
			ws.file("output/newOrgUnits_" + prefix + level + ".json.json");
		}
	}

	/**
	 * The expected country code is GHA, from ISO_3_CODE, rather than GHA001. The regions still
	 * name GHA001 as their parent.
	 */
	private static final String[] POLIO_ADM0 = { feature(0, "GHA001", "GHA", "Ghana", FUTURE) };
	/** A region whose country is not in the input, and its district: neither is written. */
	private static final String ORPHAN = feature(1, "R3", "XXX001", "Orphan", FUTURE);
	private static final String UNDER_ORPHAN = feature(2, "D3", "R3", "Under orphan", FUTURE);

	@Test
	public void shWritesEachLevelAndASummary() throws Exception {
		polioInputs("sh", POLIO_ADM0, new String[] { feature(1, "R1", "GHA001", "Eastern", FUTURE), ORPHAN },
				new String[] { feature(2, "D1", "R1", "Akim East", FUTURE), UNDER_ORPHAN });
		ws.file("output/summary.txt");

		// Three level files are given, then NONE to generate the country id, then the root parent.
		// The district's expected level 5 is 3 plus 2, and its coordinates are the geometry rings.
		ConvertOrgUnits_SH.main(new String[] { "sh0.json", "sh1.json", "sh2.json", "NONE", "ROOTUID0001" });

		JSONObject ghana = units("output/newOrgUnits_sh0.json.json").getJSONObject(0);
		JSONObject region = units("output/newOrgUnits_sh1.json.json").getJSONObject(0);
		JSONObject district = units("output/newOrgUnits_sh2.json.json").getJSONObject(0);
		assertEquals("GHA", ghana.getString("code"));
		assertEquals("ROOTUID0001", parent(ghana));
		assertEquals(ghana.getString("id"), parent(region));
		assertEquals(region.getString("id"), parent(district));
		assertEquals(5, district.getInt("level"));
		assertEquals("[[[1,2],[3,4]]]", district.getString("coordinates"));
		// With a count of one, the summary uses the singular wording.
		assertTrue(Workspace.read("output/summary.txt").contains("There is 1 organization unit at level 2."));
	}

	@Test
	public void polioPrintsTheSummaryWithDashO() throws Exception {
		polioInputs("po", POLIO_ADM0, new String[] { feature(1, "R1", "GHA001", "Eastern", FUTURE) },
				new String[] { feature(2, "D1", "R1", "Akim East", FUTURE), feature(2, "D2", "R1", "Fanteakwa", FUTURE) });

		// -o sends the summary to standard output, where two units take the plural wording.
		// GHANAUID001 replaces a generated country id.
		String printed = Workspace.stdout(() -> ConvertOrgUnits_polio.main(new String[] { "po0.json", "po1.json", "po2.json", "GHANAUID001", "ROOTUID0001", "-o" }));

		assertTrue(printed.contains("There are 2 organization units at level 2."));
		assertEquals("GHANAUID001", parent(units("output/newOrgUnits_po1.json.json").getJSONObject(0)));
		assertEquals(2, units("output/newOrgUnits_po2.json.json").length());
	}

	@Test
	public void polioDropsExpiredUnitsAndTheirChildrenUnlessDashE() throws Exception {
		polioInputs("ex", POLIO_ADM0,
				new String[] { feature(1, "R1", "GHA001", "Eastern", FUTURE), feature(1, "R2", "GHA001", "Volta", PAST), ORPHAN },
				new String[] { feature(2, "D1", "R1", "Akim East", FUTURE), feature(2, "D2", "R2", "Ho", FUTURE), UNDER_ORPHAN });
		String[] args = { "ex0.json", "ex1.json", "ex2.json", "NONE", "ROOTUID0001", "-o" };

		// On the first run, Volta is expired, so it is dropped along with its district Ho, and the
		// orphan pair is dropped too. That leaves one region and one district.
		Workspace.stdout(() -> ConvertOrgUnits_polio.main(args));
		JSONArray regions = units("output/newOrgUnits_ex1.json.json");
		JSONArray districts = units("output/newOrgUnits_ex2.json.json");
		assertEquals(1, regions.length());
		assertEquals(1, districts.length());
		assertEquals("Akim East", districts.getJSONObject(0).getString("name"));

		// With -e, Volta and Ho are kept and linked to each other, but the orphans are still
		// missing because their country is absent.
		Workspace.stdout(() -> ConvertOrgUnits_polio.main(new String[] { "ex0.json", "ex1.json", "ex2.json", "NONE", "ROOTUID0001", "-e", "-o" }));
		assertEquals(2, units("output/newOrgUnits_ex1.json.json").length());
		assertEquals(2, units("output/newOrgUnits_ex2.json.json").length());
		assertEquals(named(units("output/newOrgUnits_ex1.json.json"), "Volta").getString("id"),
				parent(named(units("output/newOrgUnits_ex2.json.json"), "Ho")));
	}

	@Test
	public void polioOldKeepsTheFirstFeatureOfEachName() throws Exception {
		polioInputs("old", POLIO_ADM0,
				new String[] { feature(1, "R1", "GHA001", "Eastern", PAST), feature(1, "R9", "GHA001", "Eastern", FUTURE), ORPHAN },
				new String[] { feature(2, "D1", "R1", "Akim East", FUTURE), UNDER_ORPHAN });

		// The old converter keeps the first Eastern, R1, even though it is expired, and skips R9.
		// District D1 then links to R1.
		ConvertOrgUnits_polio_old.main(new String[] { "old0.json", "old1.json", "old2.json", "NONE", "ROOTUID0001" });

		JSONArray regions = units("output/newOrgUnits_old1.json.json");
		assertEquals(1, regions.length());
		assertEquals("R1", regions.getJSONObject(0).getString("code"));
		assertEquals(regions.getJSONObject(0).getString("id"), parent(units("output/newOrgUnits_old2.json.json").getJSONObject(0)));
		assertEquals(1, units("output/newOrgUnits_old2.json.json").length());
	}

	@Test
	public void godataNestsChildrenUnderTheirParentsCode() throws Exception {
		ws.write("polio-inputs/gd0.json", "{'features':[" + feature(0, "GHA001", "GHA", "Ghana Land", FUTURE) + "]}");
		ws.write("polio-inputs/gd1.json", "{'features':[" + feature(1, "R1", "GHA001", "Eastern", FUTURE) + ","
				+ feature(1, "R2", "GHA001", "Volta", FUTURE) + "]}");
		ws.write("polio-inputs/gd2.json", "{'features':[" + feature(2, "D1", "R1", "Akim East", FUTURE) + ","
				+ feature(2, "D2", "R2", "Ho", FUTURE) + "]}");
		ws.file("output-godata/newOrgUnits_GhanaLand.json");
		ws.file("output-godata/summary.txt");
		InputStream in = System.in;
		// The converter reads standard input, so a single newline is fed in. The finally block
		// restores the real stream even if main throws.
		System.setIn(new ByteArrayInputStream("\n".getBytes()));
		try {
			Workspace.stdout(() -> ConvertOrgUnits_polio_godata.main(new String[] { "3", "gd0.json", "gd1.json", "gd2.json" }));
		} finally {
			System.setIn(in);
		}

		// The file name is the country name with its space removed. The output is a JSON array in
		// which each unit holds its children.
		JSONObject ghana = new JSONArray(Workspace.read("output-godata/newOrgUnits_GhanaLand.json")).getJSONObject(0);
		JSONArray regions = ghana.getJSONArray("children");
		assertEquals("Ghana Land", ghana.getJSONObject("location").getString("name"));
		for (Object o : regions) {
			JSONObject region = (JSONObject) o;
			JSONObject district = region.getJSONArray("children").getJSONObject(0);
			// Regions link to the country's code, GHA001, and districts link to their region's
			// location id. The test checks both links.
			assertEquals("GHA001", region.getJSONObject("location").getString("parentLocationId"));
			assertEquals(region.getJSONObject("location").getString("id"), district.getJSONObject("location").getString("parentLocationId"));
			assertEquals(1, region.getJSONArray("children").length());
		}
		assertEquals(2, regions.length());
		assertTrue(Workspace.read("output-godata/summary.txt").contains("There are 2 organization units at level 1."));
	}
}
