/*
 * For each municipality name in a fixed list, queries the organisationUnits API of the server
 * named by the dhis2.url system property and prints one comma-separated line per name. main walks
 * the list and formats the output, and getUIDStart performs the lookup. For each name, getUIDStart
 * sends an authenticated GET request, reads the whole JSON body and collects the id of every
 * matching unit. Any failure in the request or the parsing makes getUIDStart return null, which
 * main prints the same way as an empty result.
 */
package export;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrgUnitPrintout {
	public static short initLevel = 3;
	private static final String EXCEL_FILE_LOCATION = "inputs_OCHA/";
	
	private static short adm0Level = 0;
	private static short adm1Level = 1;
	private static short adm2Level = 2;
	private static short adm3Level = 3;
	private static short adm4Level = 4;

	
		
	/**
	 * Requests run one after another, in list order, and each is a separate HTTP call, so the
	 * output lines follow the array order.
	 */
	public static void main(String[] args) {		
		String [] orgUnitsNames = new String[]{ "ABBIATEGRASSO",
				"AGNONE",
				"AGORDO",
				"ALTO RENO TERME",
				"ALZANO LOMBARDO",
				"AMANDOLA",
				"AMELIA",
				"ANGERA",
				"ARENZANO",
				"ARGENTA",
				"ASIAGO",
				"ASOLA",
				"ASSISI",
				"AVIGLIANA",
				"BAGNO DI ROMAGNA",
				"BARGA",
				"BELLANO",
				"BENTIVOGLIO",
				"BOBBIO",
				"BOLLATE",
				"BORDIGHERA",
				"BORGO VAL DI TARO",
				"BORGONOVO VAL TIDONE",
				"BORGOSESIA",
				"BOSCOTRECASE",
				"BOVOLONE",
				"BRONI",
				"BUDRIO",
				"CAGLI",
				"CAIRO MONTENOTTE",
				"CAMERINO",
				"CAMPOSAMPIERO",
				"CANOSA DI PUGLIA",
				"CANTU'",
				"CAPRI",
				"CARPI",
				"CASALMAGGIORE",
				"CASALPUSTERLENGO",
				"CASCIA",
				"CASORATE PRIMO",
				"CASTEL SAN GIOVANNI",
				"CASTEL SAN PIETRO TERME",
				"CASTELFRANCO VENETO",
				"CASTELNOVO NE'MONTI",
				"CASTIGLIONE DEL LAGO",
				"CATTOLICA",
				"CAVA DE' TIRRENI",
				"CEGLIE MESSAPICA",
				"CENTO",
				"CESENATICO",
				"CEVA",
				"CHIAVENNA",
				"CINGOLI",
				"CITTA' DELLA PIEVE",
				"CITTIGLIO",
				"CIVIDALE DEL FRIULI",
				"CODOGNO",
				"CONSELVE",
				"CORATO",
				"CORIGLIANO CALABRO",
				"CORREGGIO",
				"CUORGNE'",
				"DESIO",
				"DOLO",
				"DOMODOSSOLA",
				"ESINE",
				"FASANO",
				"FIORENZUOLA D'ARDA",
				"FIUMICINO",
				"FONDI",
				"FOSSOMBRONE",
				"FUCECCHIO",
				"GALLARATE",
				"GALLIATE",
				"GARDONE VAL TROMPIA",
				"GAVARDO",
				"GENZANO DI ROMA",
				"GIAVENO",
				"GIUSSANO",
				"GRAGNANO",
				"GUASTALLA",
				"IESOLO",
				"IMPERIA",
				"ISEO",
				"ISOLA DELLA SCALA",
				"LAGOSANTO",
				"LAMON",
				"LARINO",
				"LATISANA",
				"LEVANTO",
				"LOIANO",
				"LONATO",
				"LONIGO",
				"LORETO",
				"LOVERE",
				"LUCERA",
				"MAGENTA",
				"MALCESINE",
				"MANERBIO",
				"MARIANO COMENSE",
				"MATELICA",
				"MEDE",
				"MELZO",
				"MENAGGIO",
				"MERATE",
				"MERCATO SAN SEVERINO",
				"MESAGNE",
				"MIRANDOLA",
				"MOLFETTA",
				"MONCALIERI",
				"MONFALCONE",
				"MONTAGNANA",
				"MONTEBELLUNA",
				"MONTECCHIO EMILIA",
				"MONTECCHIO MAGGIORE",
				"MONTICHIARI",
				"MORBEGNO",
				"MORTARA",
				"NICHELINO",
				"NIZZA MONFERRATO",
				"NOALE",
				"NORCIA",
				"NOVAFELTRIA",
				"NOVENTA VICENTINA",
				"NOVI LIGURE",
				"ODERZO",
				"OSIMO",
				"OVADA",
				"PAGANI",
				"PAOLA",
				"PASSIGNANO SUL TRASIMENO",
				"PERGINE VALSUGANA",
				"PERGOLA",
				"PESCOPAGANO",
				"PIARIO",
				"PIETRA LIGURE",
				"PIEVE DI CADORE",
				"PIEVE DI CORIANO",
				"PIEVE DI SOLIGO",
				"PIOVE DI SACCO",
				"PITIGLIANO",
				"POLLENA TROCCHIA",
				"POMARETTO",
				"PONTREMOLI",
				"PORTOGRUARO",
				"PRIVERNO",
				"RECANATI",
				"RHO",
				"RIVOLTA D'ADDA",
				"ROMANO DI LOMBARDIA",
				"SALUZZO",
				"SAN BONIFACIO",
				"SAN CESARIO DI LECCE",
				"SAN DANIELE DEL FRIULI",
				"SAN FERMO DELLA BATTAGLIA",
				"SAN GIOVANNI BIANCO",
				"SAN GIOVANNI IN PERSICETO",
				"SAN MARCELLO PISTOIESE",
				"SAN MINIATO",
				"SAN PIETRO VERNOTICO",
				"SAN SEVERINO MARCHE",
				"SANTA SOFIA",
				"SANT'ANGELO LODIGIANO",
				"SANTARCANGELO DI ROMAGNA",
				"SARONNO",
				"SARZANA",
				"SASSOCORVARO",
				"SCANDIANO",
				"SEREGNO",
				"SESTRI LEVANTE",
				"SETTIMO TORINESE",
				"SOMMA LOMBARDO",
				"SONDALO",
				"SPILIMBERGO",
				"STATTE",
				"STRADELLA",
				"SUSA",
				"TERLIZZI",
				"TODI",
				"TOLENTINO",
				"TOLMEZZO",
				"TORTONA",
				"TRANI",
				"TRECENTA",
				"TREIA",
				"TREVI",
				"TRIGGIANO",
				"UMBERTIDE",
				"URBINO",
				"VALDAGNO",
				"VALSAMOGGIA",
				"VARZI",
				"VENAFRO",
				"VENARIA REALE",
				"VERBANIA",
				"VERGATO",
				"VICO EQUENSE",
				"VIGNOLA",
				"VILLAFRANCA DI VERONA",
				"VILLANOVA SULL'ARDA",
				"VITTORIO VENETO",
				"VOGHERA"};
				

		// Each name prints as "NAME,id1,id2,…", one column per match, or as "NAME,NOT FOUND!". For
		// example "AGNONE" with a single match prints "AGNONE," followed by that one id.
		for(String ou: orgUnitsNames){
			System.out.print(ou);
			ArrayList<String> UIDStart = getUIDStart(ou);
			// A null result means the request or the parsing threw, while an empty list means the
			// server found no match; both print the same marker.
			if(UIDStart == null || UIDStart.isEmpty()){
				System.out.print(",NOT FOUND!");
			}else{
				for(String s: UIDStart){
					System.out.print("," + s);
				}
			}
			System.out.println();
		}		
		
	
		
	}
	
	/**
	 * Returns the ids of the level-6 units whose names match, in the order the server lists them,
	 * or null if any exception is thrown.
	 */
	public static ArrayList<String> getUIDStart(String name){
		try { 
			// Only spaces are escaped, so "ALTO RENO TERME" becomes "ALTO%20RENO%20TERME", while
			// apostrophes, as in "CANTU'", go into the query unescaped.
			name = name.replaceAll(" ", "%20");
			// The base URL falls back to the built-in default when the property is unset.
			// paging=false returns all matches in one response, and the filters limit results to
			// level 6 under the fixed ancestor path.
			URL url = new URL(System.getProperty("dhis2.url", "https://server.example/dhis2-dev")+"/api/organisationUnits?paging=false&filter=path:$ilike:/H8RixfF8ugH/svSQSBLTVz6/ElwEWppmGgv&fields=id,code,name&filter=level:eq:6&filter=name:ilike$:"+name+"&filter=name:$ilike:"+name);			
			// Builds the value of the Basic authorization header by Base64-encoding
			// "user:password", using the platform's default charset.
			String encoding = Base64.encodeBase64String( "USERNAME:PASSWORD".getBytes() );
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();  
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			
			connection.setRequestProperty ("Authorization", "Basic " + encoding);
			connection.setRequestProperty("Accept","application/json");
			connection.connect();

			// Stays null until the first line is read; readLine drops line breaks, so the body is
			// joined into one string without separators, which JSON parsing tolerates.
			String jsonString = null;

			// HttpURLConnection throws an IOException here for an error status such as 401 or 404;
			// the catch below turns that into a null result.
			InputStream content = connection.getInputStream();
			BufferedReader in  = 
					new BufferedReader ( new InputStreamReader (content, "UTF-8") );
			String line;
			while ((line = in.readLine()) != null) {
				if(jsonString==null){
					jsonString = line;
				}else{
					jsonString=jsonString+line;
				}
			}
			in.close();
			String returnOrgs = "";
			JSONObject obj = new JSONObject(jsonString);
			JSONArray orgUnits = null;
			

			// getJSONArray throws if the response has no "organisationUnits" key, which also ends
			// in the catch and a null result.
			orgUnits = obj.getJSONArray("organisationUnits");
			
			ArrayList<String> ret = new ArrayList<String>();
			// Each element is cast to JSONObject, and only its "id" is kept, even though code and
			// name are also requested.
			for(Object o: orgUnits){
				JSONObject orgUnit = (JSONObject)o;
				ret.add(orgUnit.getString("id"));
			}
			return ret;
		}
		catch (Exception e) {
			// After printing the stack trace, control falls through to return null.
			e.printStackTrace();
		}
		return null;
	}
}
