/*
 * Fetches all organisation units from a web API as JSON, fills a static map from each unit's id to
 * its code, and prints the code for each entry of a fixed id list. main calls loadOrgUnitsUID2Code
 * before any lookup, because the map starts empty and only that method fills it. main then
 * overwrites each array element in place with the looked-up value. loadOrgUnitsUID2Code returns
 * the same static map it filled, or null after printing the stack trace of any failure.
 * getCodeforUID looks up whatever map it is given rather than the static field.
 */
package export;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members, so the map and the load are shared by every caller in the JVM.
 */
public class CSV_CODE_UID {

	/**
	 * Keyed by UID, it holds codes. It is shared static state filled by loadOrgUnitsUID2Code, and
	 * repeated loads overwrite or add entries rather than clearing them.
	 */
	static HashMap<String, String> orgUnitsUID2Code = new HashMap<String, String>();
		
	/**
	 * The args are ignored. The output has one line per array element, in array order, and an id
	 * with no entry in the map prints as null.
	 */
	public static void main(String[] args){
		
		// Ids repeat in runs, and each repetition is looked up and printed on its own, so repeated
		// ids produce repeated output lines.
		String[] uids1={"aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO",
				"aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO",
				"aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO",
				"aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO",
				"aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO",
				"aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO",
				"aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO",
				"aOnEPEoSCnO", "aOnEPEoSCnO", "aOnEPEoSCnO", "gOZFPGlQlCw", "gOZFPGlQlCw", "gOZFPGlQlCw", "gOZFPGlQlCw",
				"gOZFPGlQlCw", "gOZFPGlQlCw", "gOZFPGlQlCw", "gOZFPGlQlCw", "gOZFPGlQlCw", "FacBzenoOVG", "FacBzenoOVG",
				"FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG",
				"FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG",
				"FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG",
				"FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG", "FacBzenoOVG",
				"cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq",
				"cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq",
				"cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq",
				"cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq",
				"cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq",
				"cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq",
				"cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq", "cF1lWCV1kDq",
				"cF1lWCV1kDq", "cF1lWCV1kDq", "A3DVA8fCDzf", "A3DVA8fCDzf", "A3DVA8fCDzf", "A3DVA8fCDzf", "A3DVA8fCDzf",
				"A3DVA8fCDzf", "A3DVA8fCDzf", "A3DVA8fCDzf", "A3DVA8fCDzf", "A3DVA8fCDzf", "A3DVA8fCDzf", "A3DVA8fCDzf",
				"A3DVA8fCDzf", "A3DVA8fCDzf", "A3DVA8fCDzf", "A3DVA8fCDzf", "lcC37EIusY2", "lcC37EIusY2", "lcC37EIusY2",
				"lcC37EIusY2", "lcC37EIusY2", "lcC37EIusY2", "lcC37EIusY2", "lcC37EIusY2", "lcC37EIusY2", "lcC37EIusY2",
				"lcC37EIusY2", "lcC37EIusY2", "lcC37EIusY2", "lcC37EIusY2", "lcC37EIusY2", "lcC37EIusY2", "lcC37EIusY2",
				"lcC37EIusY2", "sqh3ZGqysKn", "sqh3ZGqysKn", "sqh3ZGqysKn", "sqh3ZGqysKn", "sqh3ZGqysKn", "sqh3ZGqysKn",
				"sqh3ZGqysKn", "sqh3ZGqysKn", "sqh3ZGqysKn", "sqh3ZGqysKn", "sqh3ZGqysKn", "sqh3ZGqysKn", "sqh3ZGqysKn",
				"sqh3ZGqysKn", "ZzX2LBPzY0A", "ZzX2LBPzY0A", "ZzX2LBPzY0A", "ZzX2LBPzY0A", "ZzX2LBPzY0A", "ZzX2LBPzY0A",
				"ZzX2LBPzY0A", "ZzX2LBPzY0A", "ZzX2LBPzY0A", "ZzX2LBPzY0A", "ZzX2LBPzY0A", "ZzX2LBPzY0A", "ZzX2LBPzY0A",
				"ZzX2LBPzY0A", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA",
				"Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA",
				"Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA",
				"Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA",
				"Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA",
				"Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA",
				"Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "Jy1BGjfrKwA", "ZnqRg2vdhA6",
				"ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6",
				"ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6",
				"ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6",
				"ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "ZnqRg2vdhA6", "muSRIgIvDc9",
				"muSRIgIvDc9", "muSRIgIvDc9", "muSRIgIvDc9", "muSRIgIvDc9", "muSRIgIvDc9", "muSRIgIvDc9", "muSRIgIvDc9",
				"muSRIgIvDc9", "muSRIgIvDc9", "muSRIgIvDc9", "muSRIgIvDc9", "muSRIgIvDc9", "muSRIgIvDc9", "muSRIgIvDc9",
				"aI5dJ9vv8cf", "aI5dJ9vv8cf", "aI5dJ9vv8cf", "aI5dJ9vv8cf", "aI5dJ9vv8cf", "aI5dJ9vv8cf", "aI5dJ9vv8cf",
				"aI5dJ9vv8cf", "aI5dJ9vv8cf", "aI5dJ9vv8cf", "aI5dJ9vv8cf", "aI5dJ9vv8cf", "aI5dJ9vv8cf", "aI5dJ9vv8cf",
				"aI5dJ9vv8cf", "aI5dJ9vv8cf", "rHD2Int2c3d", "rHD2Int2c3d", "rHD2Int2c3d", "rHD2Int2c3d", "rHD2Int2c3d",
				"rHD2Int2c3d", "rHD2Int2c3d", "rHD2Int2c3d", "rHD2Int2c3d", "rHD2Int2c3d", "rHD2Int2c3d", "rHD2Int2c3d",
				"rHD2Int2c3d", "rHD2Int2c3d", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9",
				"KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9",
				"KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9",
				"KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9",
				"KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9",
				"KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9",
				"KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9",
				"KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9",
				"KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "KFLFEiVDOy9", "N2UUx2HtB5h", "N2UUx2HtB5h",
				"N2UUx2HtB5h", "N2UUx2HtB5h", "N2UUx2HtB5h", "N2UUx2HtB5h", "N2UUx2HtB5h", "N2UUx2HtB5h", "N2UUx2HtB5h",
				"N2UUx2HtB5h", "S0azlthWR1j", "S0azlthWR1j", "S0azlthWR1j", "S0azlthWR1j", "S0azlthWR1j", "S0azlthWR1j",
				"S0azlthWR1j", "S0azlthWR1j", "S0azlthWR1j", "S0azlthWR1j", "S0azlthWR1j", "S0azlthWR1j", "S0azlthWR1j",
				"S0azlthWR1j", "S0azlthWR1j", "S0azlthWR1j", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi", "DUgfII2clbi",
				"DUgfII2clbi", "s2KfTrJwQKE", "s2KfTrJwQKE", "s2KfTrJwQKE", "s2KfTrJwQKE", "s2KfTrJwQKE", "s2KfTrJwQKE",
				"s2KfTrJwQKE", "s2KfTrJwQKE", "s2KfTrJwQKE", "s2KfTrJwQKE", "s2KfTrJwQKE", "s2KfTrJwQKE", "s2KfTrJwQKE",
				"s2KfTrJwQKE", "aW0bKMMRoDq", "aW0bKMMRoDq", "aW0bKMMRoDq", "aW0bKMMRoDq", "aW0bKMMRoDq", "aW0bKMMRoDq",
				"aW0bKMMRoDq", "aW0bKMMRoDq", "aW0bKMMRoDq", "aW0bKMMRoDq", "aW0bKMMRoDq", "aW0bKMMRoDq", "aW0bKMMRoDq",
				"aW0bKMMRoDq", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl",
				"vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl",
				"vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl",
				"vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl",
				"vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl",
				"vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl",
				"vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl",
				"vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl",
				"vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "vzHNlIVNZZl", "o556dJjSr0S",
				"o556dJjSr0S", "o556dJjSr0S", "o556dJjSr0S", "o556dJjSr0S", "o556dJjSr0S", "o556dJjSr0S", "o556dJjSr0S",
				"o556dJjSr0S", "o556dJjSr0S", "o556dJjSr0S", "o556dJjSr0S", "o556dJjSr0S", "o556dJjSr0S"};
		
		// The static map is read directly. If loading fails, the error is printed and no code is.
		if (loadOrgUnitsUID2Code() == null)
			return;
		
		// Runs only after a successful load, so every lookup sees the full map from this run.
		for(int k=0;k<uids1.length;k++) 
		{
		    // HashMap.get returns null for an id that is not in the map, and println prints that
		    // as the text null. After this assignment the element holds a code instead of an id,
		    // so the array cannot be looked up a second time.
		    uids1[k] = orgUnitsUID2Code.get(uids1[k]);

			System.out.println(uids1[k]);
		}
	}
	 
		/**
		 * Returns the value stored for uid in the given map, or null when the map has no such key.
		 * Passing the static field gives the same result as the lookup in main.
		 */
		public static String getCodeforUID(HashMap<String, String> orgUnitsUID2Code, String uid)
		{
			
			return orgUnitsUID2Code.get(uid);
		}
	
	/**
	 * Makes one HTTP GET, reads the whole body into a string, parses it, and puts one entry per
	 * unit into the static map. Any exception along the way ends the method with null. Entries put
	 * before the failure stay in the map.
	 */
	public static HashMap<String, String> loadOrgUnitsUID2Code(){
		try {
			// The base address comes from a system property and has a built-in default. The query
			// asks only for name, id and code, and paging=false makes the response carry every
			// unit in one array, so no further pages are requested.
			String urlGetQuery_CODE_UID=System.getProperty("dhis2.url", "https://dhis2.example")+"/api/organisationUnits?fields=name,id,code&paging=false";
			
			URL url = new URL(urlGetQuery_CODE_UID);
			
			// The Basic scheme sends base64 of the text user:password. getBytes with no charset
			// encodes that text with the platform default charset.
			String encoding = Base64.encodeBase64String("USERNAME:PASSWORD".getBytes());
			
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			
			connection.setRequestMethod("GET");
			
			connection.setDoOutput(true);
			
			// The header must be set before connect, because request properties cannot be changed
			// once the connection is open.
			connection.setRequestProperty  ("Authorization", "Basic " + encoding);
			
			// Asking for JSON matches the parse below, which expects a JSON object as the body.
			connection.setRequestProperty("Accept","application/json");
			
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
			
			// For an HTTP error status, getInputStream below throws an IOException. The catch then
			// turns that into a null return.
			connection.connect();
			// Starts as null so the first line is assigned and later lines are appended. readLine
			// strips line terminators, so lines are joined with nothing between them. That is
			// harmless for JSON, whose newlines outside strings are only whitespace. An empty body
			// leaves this null, and the parse below then throws.
			String JSON=null;
			InputStream content = connection.getInputStream();
			
			// InputStreamReader with no charset decodes the body using the platform default, not a
			// charset taken from the response headers.
			BufferedReader in = new BufferedReader(
			new InputStreamReader(content));
			String line ;
			while ((line = in.readLine()) != null) {
			
				if(JSON==null)
				{
					JSON=line;
				}
				else
				{
					JSON+=line;
				}
			}
			// Closing the reader also closes the connection's input stream underneath it.
			in.close();
			
			// Expects a top-level object. getJSONArray throws a JSONException when
			// organisationUnits is missing or is not an array, and the catch turns that into null.
			JSONObject obj = new JSONObject(JSON);
			
			JSONArray jOrgUnits = obj.getJSONArray("organisationUnits");
			
	        // Elements come back as Object. The cast below throws a ClassCastException for any
	        // element that is not a JSON object, which also stops the load.
	        Iterator<Object> iter = jOrgUnits.iterator();
	        
	        while (iter.hasNext()) 
	        {
	          JSONObject jounit = (JSONObject) iter.next();
	          
	          // Uses code when the key exists; otherwise it uses name with every space removed.
	          // For example, a unit with name "North District" and no code is stored as
	          // "NorthDistrict". replaceAll takes a regex here, and a single space matches only
	          // spaces, so tabs stay. A unit with neither code nor name throws. A code holding
	          // JSON null fails the String cast.
	          String orgUnit_code = jounit.has("code")?(String) jounit.get("code"):((String) jounit.get("name")).replaceAll(" ","");
	          
	          // A unit without an id throws and stops the load.
	          String orgUnitUID = (String) jounit.get("id");
	          
	          // keyed by UID; the value is the code, or the name without spaces when no code is set
	          orgUnitsUID2Code.put(orgUnitUID,orgUnit_code);
	        }
	        
	        // Returns the static field itself, not a copy, so a caller holding it sees entries
	        // added by later loads.
	        return orgUnitsUID2Code;
	        
		} catch (Exception e) {
		// Catches every exception type, including network, HTTP, parse and cast failures, so all
		// of them are reported the same way on stderr.
		e.printStackTrace();
		// A null return is the only failure signal to callers; main checks for it and exits
		// without printing any codes.
		return null;
		}
	}
}
