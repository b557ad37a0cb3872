/*
 * Compares metadata lists between two server instances over a JSON web API, or between one
 * instance and a saved JSON file, and writes the differences as CSV files under output/. Each
 * comparison method fetches a full unpaged list through dhisIS or dhisISWU, or reads a file, and
 * joins the lines into one string. It parses that string with org.json and checks each entry of
 * the first list against every entry of the second by id. main runs the user comparison in both
 * directions, so two files come out, one per direction. Other methods dump dataset element lists
 * to CSV, print trimmed per-object metadata, or open a spreadsheet workbook kept in the static
 * wOut field.
 */
package export;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import jxl.Workbook;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so the methods are called on the class and any shared state lives in the
 * static fields; each load method catches Exception and prints the trace, so its failures never
 * reach the caller.
 */
public class CSV_export_datasets
{
	static HashMap<String, String> dataElements = new HashMap<String, String>();
	// The workbook of the last openExcelFile call, to be written and closed once the sheet is filled.
	public static WritableWorkbook wOut = null;
	
   public static void main( String[] args )
    {
    	
	   // The same name serves as both the API path segment and the key of the array in the
	   // response, e.g. "users" requests /api/users and reads the "users" array.
	   String metadataObject = "users";
	   // Writes output/users-in-<first>-not-in-<second>.csv; each URL comes from a system property
	   // such as dhis2.url.OLD-DEV, falling back to a built-in default when the property is unset.
	   loadMetadataObject(metadataObject, metadataObject, "OLD-DEV", "NEW-DEV", System.getProperty("dhis2.url.OLD-DEV", "http://legacy-dev.example:8081"), System.getProperty("dhis2.url.NEW-DEV", "https://extranet.example/dhis2-dev"));
	   // Swapping labels and URLs gives the reverse direction, so together the two files show the
	   // entries present on only one side.
	   loadMetadataObject(metadataObject, metadataObject, "NEW-DEV", "OLD-DEV", System.getProperty("dhis2.url.NEW-DEV", "https://extranet.example/dhis2-dev"), System.getProperty("dhis2.url.OLD-DEV", "http://legacy-dev.example:8081"));
	}

 /**
  * Opens an authenticated GET to dhisURL and returns the response body stream, which the caller
  * must read and close. Returns null when the URL is malformed or the connection fails;
  * HttpURLConnection.getInputStream also throws IOException for error statuses such as 401 or 404,
  * so those return null too after the stack trace prints.
  */
 public static InputStream dhisIS(String dhisURL) {
    	InputStream content = null;
    	
    	try
    	{
	 	URL url = new URL(dhisURL);
	 	String userCredentials1 = "USERNAME:PASSWORD";
     	// Basic authentication sends the "name:password" text Base64-encoded in the Authorization
     	// header on the first request, without waiting for a challenge.
     	String encoding1 = Base64.encodeBase64String(userCredentials1.getBytes());
     	HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("GET");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Basic " + encoding1);
        // JSON is requested because every caller parses the body with org.json.
        connection.setRequestProperty("Accept", "application/json");
    	connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	 		connection.connect();
	 		content = connection.getInputStream();
	 			    		
	 		
	 		}
    	catch (MalformedURLException e) {
 			e.printStackTrace();
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
    	
    	return content;
    }
    
    // Same as dhisIS, but authenticates with the web user account
    public static InputStream dhisISWU(String dhisURL) {
    	InputStream content = null;
    	
    	try
    	{
	 	URL url = new URL(dhisURL);
	 	// Only the credential string differs from dhisIS; headers, the null return on failure and
	 	// the caller's duty to close the stream are the same.
	 	String userCredentials1 = "WEBUSER_USERNAME:WEBUSER_PASSWORD";
     	String encoding1 = Base64.encodeBase64String(userCredentials1.getBytes());
     	HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("GET");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Basic " + encoding1);
        connection.setRequestProperty("Accept", "application/json");
    	connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	 		connection.connect();
	 		content = connection.getInputStream();
	 			    		
	 		
	 		}
    	catch (MalformedURLException e) {
 			e.printStackTrace();
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
    	
    	return content;
    }
    
	
	/**
	 * Lists every object of the given type from instanceFrom, then fetches the metadata export of
	 * each one and prints it with sharing entries stripped; nothing is written to disk, and N
	 * objects cost N+1 requests.
	 */
	public static void loadMetadataDependencies(String instanceFrom, String metadataObject)
	{
		try
	    	{
			
			String jsonStringDEV = null;
			InputStream content = dhisIS(instanceFrom+"/api/"+metadataObject+"?fields=:all&paging=false");
				
			// If dhisIS returned null, the InputStreamReader constructor throws
			// NullPointerException, which the catch below prints, ending the method.
			BufferedReader in = new BufferedReader(new InputStreamReader(content));
			String line;
			// Lines are joined without separators; the JSON still parses because a raw line break
			// in a JSON document can only sit between tokens.
			while ((line = in.readLine()) != null) {
				if (jsonStringDEV==null)
					jsonStringDEV=line;
				else
					jsonStringDEV+=line;
			    
			}
			in.close();
			JSONObject objDEV = new JSONObject(jsonStringDEV);
			// The response wraps the list in an object keyed by the type name, e.g.
			// {"users":[...]}; getJSONArray throws JSONException if that key is missing.
			JSONArray arrayDEV = objDEV.getJSONArray(metadataObject);
			
			for (Object oDEV :arrayDEV)
			{
				
				JSONObject jsonObjDEV = (JSONObject) oDEV;
				String idDEV = jsonObjDEV.getString("id");
				String jsonStringInd = null;
				// One request per object; an object without an "id" makes getString throw, which
				// stops the whole loop.
				InputStream content1 = dhisIS(instanceFrom+"/api/"+metadataObject+"/"+idDEV+"/metadata.json");
				BufferedReader in1 = new BufferedReader(new InputStreamReader(content1));
				String line1;
				while ((line1 = in1.readLine()) != null) {
					if (jsonStringInd==null)
						jsonStringInd=line1;
					else
						jsonStringInd+=line1;
				    
				}
				in1.close();
				
				// The five patterns drop sharing data from every object in the export text. The
				// lazy .*? ends at the first "}],", so
				// "userGroupAccesses":[{"id":"a"},{"id":"b"}], goes as one match, while an empty
				// array needs its own pattern on the next line.
				jsonStringInd = jsonStringInd.replaceAll("\"userGroupAccesses\":\\[\\{.*?\\}\\],","");
				jsonStringInd = jsonStringInd.replaceAll("\"userGroupAccesses\":\\[\\],","");
				// The userAccesses patterns consume the leading comma instead of the trailing one,
				// so ,"userAccesses":[] just before a closing brace is removed whole without
				// leaving a stray comma.
				jsonStringInd = jsonStringInd.replaceAll(",\"userAccesses\":\\[\\{.*?\\}\\]","");
				jsonStringInd = jsonStringInd.replaceAll(",\"userAccesses\":\\[\\]","");
				// The match ends at the first closing brace, so a flat object such as
				// ,"user":{"id":"x"} is removed together with its preceding comma.
				jsonStringInd = jsonStringInd.replaceAll(",\"user\":\\{.*?\\}","");
										
				System.out.println(jsonStringInd);
				
				
			}
			return;
			
	    	}
	    	catch(Exception e) {
	    		e.printStackTrace();
	    	}
	    	
	}
	
	/**
	 * Writes the instance1 entries whose id is absent from the instance2 list; only id decides
	 * presence, so differences in name or dates are not reported. The requested fields include the
	 * role names under userCredentials, which each first-list entry must carry.
	 */
	public static void loadMetadataObject(String metadataObject, String metadataObjectSingular, String instance1, String instance2, String instance1URL, String instance2URL)
	{
		
	    	try
	    	{
			
			String jsonStringDEV = null;
			// paging=false asks for the full list in one response, so the whole collection is held
			// in memory as one string.
			InputStream content = dhisIS(instance1URL+"/api/"+metadataObject+"?fields=id,name,lastUpdated,created,userCredentials[userRoles[name]]&paging=false");
				
			BufferedReader in = new BufferedReader(new InputStreamReader(content));
			String line;
			while ((line = in.readLine()) != null) {
				if (jsonStringDEV==null)
					jsonStringDEV=line;
				else
					jsonStringDEV+=line;
			    
			}
			in.close();
			JSONObject objDEV = new JSONObject(jsonStringDEV);
			JSONArray arrayDEV = objDEV.getJSONArray(metadataObject);
			
			System.out.println(
					instance1+" LOADED("+arrayDEV.length()+"): ");
			
			String jsonStringPROD = null;
			content = dhisIS(instance2URL+"/api/"+metadataObject+"?fields=id,name,lastUpdated,created,userCredentials[userRoles[name]]&paging=false");
				
			in = new BufferedReader(new InputStreamReader(content));
			while ((line = in.readLine()) != null) {
				if (jsonStringPROD==null)
					jsonStringPROD=line;
				else
					jsonStringPROD+=line;
			    
			}
			in.close();
			
			JSONObject objPROD = new JSONObject(jsonStringPROD);
			JSONArray arrayPROD = objPROD.getJSONArray(metadataObject);
			
			// The second instance's full response text is printed, not just its count.
			System.out.println(instance2+" LOADED("+arrayPROD.length()+"): "+jsonStringPROD);

			// FileWriter truncates an existing file of the same name, and it throws
			// FileNotFoundException when the output directory does not exist; the catch below
			// prints that and no file is written.
			BufferedWriter bwInDevNotInProd = new BufferedWriter(new FileWriter(new File("output/"+metadataObject+"-in-"+instance1+"-not-in-"+instance2+".csv")));
	        // Header columns carry the instance label, e.g. idOLD-DEV,nameOLD-DEV,..., so the file
	        // says which side its rows came from.
	        bwInDevNotInProd.append("id" + instance1 +",name" + instance1 + ",lastUpdated" + instance1 + ",created" + instance1 + ",userRoles" + instance1 + "\n");	
	        
	        for (Object oDEV :arrayDEV)
			{
				
				JSONObject jsonObjDEV = (JSONObject) oDEV;
				String nameDEV = jsonObjDEV.getString("name");
				String idDEV = jsonObjDEV.getString("id");
				String lastUpdatedDEV = jsonObjDEV.getString("lastUpdated");
				String createdDEV = jsonObjDEV.getString("created");
				
				// Role names are joined between pipes: roles A and B give "|A|B|", and no roles
				// give "|". Commas inside role names then become spaces so the field stays one CSV
				// column.
				String userRoles = "|";
				
				boolean found = false;
				
				// Throws JSONException when an entry lacks userCredentials or its userRoles array,
				// which aborts the method through the catch below.
				JSONArray uRoles = jsonObjDEV.getJSONObject("userCredentials").getJSONArray("userRoles");
				for (Object oRole :uRoles)
				{
					JSONObject role = (JSONObject) oRole;
					String urName = role.getString("name");
					userRoles += urName+"|";
				}
				userRoles=userRoles.replaceAll(",", " ");

				// Linear scan for every entry, so n entries against m cost n times m comparisons.
				// The loop does not stop at a match, so every second-list entry is read in full,
				// and one missing name, id, lastUpdated or created throws.
				for (Object oPROD :arrayPROD)
				{
					JSONObject jsonObjPROD = (JSONObject) oPROD;
					String namePROD = jsonObjPROD.getString("name");
					String idPROD = jsonObjPROD.getString("id");
					String lastUpdatedPROD = jsonObjPROD.getString("lastUpdated");
					String createdPROD = jsonObjPROD.getString("created");
					if (idDEV.equals(idPROD))
						found=true;
				}
				
				if (!found)
				{
					// A row is written at most once per first-list entry, and only after the whole
					// second list has been scanned.
					bwInDevNotInProd.append(idDEV+","+nameDEV+","+lastUpdatedDEV+","+createdDEV+","+userRoles+"\n");
				}
				
			}
	    	
	        // Closing flushes the buffered rows; before this, part of the file may not yet be on
	        // disk.
	        bwInDevNotInProd.close();
	        return;
			
	    	}
	    	catch(Exception e) {
	    		e.printStackTrace();
	    	}

	    	
	}
	
	/**
	 * Same comparison as loadMetadataObject without the role column; instance1 is read with the
	 * web user account through dhisISWU, while instance2 still goes through dhisIS.
	 */
	public static void loadMetadataObjectWU(String metadataObject, String metadataObjectSingular, String instance1, String instance2, String instance1URL, String instance2URL)
	{
		
	    	try
	    	{
			
			String jsonStringDEV = null;
			InputStream content = dhisISWU(instance1URL+"/api/"+metadataObject+"?fields=id,name,lastUpdated,created&paging=false");
				
			BufferedReader in = new BufferedReader(new InputStreamReader(content));
			String line;
			while ((line = in.readLine()) != null) {
				if (jsonStringDEV==null)
					jsonStringDEV=line;
				else
					jsonStringDEV+=line;
			    
			}
			in.close();
			JSONObject objDEV = new JSONObject(jsonStringDEV);
			JSONArray arrayDEV = objDEV.getJSONArray(metadataObject);
			
			System.out.println(
					instance1+" LOADED("+arrayDEV.length()+"): ");
			
			String jsonStringPROD = null;
			content = dhisIS(instance2URL+"/api/"+metadataObject+"?fields=id,name,lastUpdated,created&paging=false");
				
			in = new BufferedReader(new InputStreamReader(content));
			while ((line = in.readLine()) != null) {
				if (jsonStringPROD==null)
					jsonStringPROD=line;
				else
					jsonStringPROD+=line;
			    
			}
			in.close();
			
			JSONObject objPROD = new JSONObject(jsonStringPROD);
			JSONArray arrayPROD = objPROD.getJSONArray(metadataObject);
			
			System.out.println(instance2+" LOADED("+arrayPROD.length()+"): "+jsonStringPROD);

			BufferedWriter bwInDevNotInProd = new BufferedWriter(new FileWriter(new File("output/"+metadataObject+"-in-"+instance1+"-not-in-"+instance2+".csv")));
	        bwInDevNotInProd.append("id" + instance1 +",name" + instance1 + ",lastUpdated" + instance1 + ",created" + instance1 + "\n");	
	        
	        for (Object oDEV :arrayDEV)
			{
				
				JSONObject jsonObjDEV = (JSONObject) oDEV;
				String nameDEV = jsonObjDEV.getString("name");
				String idDEV = jsonObjDEV.getString("id");
				String lastUpdatedDEV = jsonObjDEV.getString("lastUpdated");
				String createdDEV = jsonObjDEV.getString("created");
				
				boolean found = false;

				// Only id equality sets found; the other fields read here do not affect the
				// result, though a missing one still throws.
				for (Object oPROD :arrayPROD)
				{
					JSONObject jsonObjPROD = (JSONObject) oPROD;
					String namePROD = jsonObjPROD.getString("name");
					String idPROD = jsonObjPROD.getString("id");
					String lastUpdatedPROD = jsonObjPROD.getString("lastUpdated");
					String createdPROD = jsonObjPROD.getString("created");
					if (idDEV.equals(idPROD))
						found=true;
				}
				
				if (!found)
				{
					bwInDevNotInProd.append(idDEV+","+nameDEV+","+lastUpdatedDEV+","+createdDEV+"\n");
				}
				
			}
	    	
	        bwInDevNotInProd.close();
	        return;
			
	    	}
	    	catch(Exception e) {
	    		e.printStackTrace();
	    	}

	    	
	}
	

	/**
	 * The first list comes from preprod_metadata/<type>.json on disk and the second from
	 * instance2URL. The file must have the API response shape, an object holding the list under
	 * the type name; instance1 and instance2 only label the output file and header.
	 */
	public static void loadMetadataObjectFromFile1(String metadataObject, String metadataObjectSingular, String instance1, String instance2, String instance1URL, String instance2URL)
	{
		try
    	{
	    	BufferedReader br = new BufferedReader ( new FileReader ( "preprod_metadata/"+metadataObject+".json" ));
		    String input = "";
		    String tmp = "";
	
		    while ((tmp = br.readLine())!=null)
		    {
		    	// Lines are joined as with the API responses; a missing file throws
		    	// FileNotFoundException into the catch below before any request is made.
		    	input += tmp;
		    }
		    br.close();
		
		    JSONObject objPREPROD = new JSONObject(input);
			JSONArray arrayDEV = objPREPROD.getJSONArray(metadataObject);
			
			// The log label is fixed as PREPROD whatever instance1 holds.
			System.out.println("PREPROD LOADED("+arrayDEV.length()+"): ");
			
			String jsonStringPROD = null;
			InputStream content = dhisIS(instance2URL+"/api/"+metadataObject+"?fields=id,name,lastUpdated,created&paging=false");
				
			BufferedReader in = new BufferedReader(new InputStreamReader(content));
			String line;
			while ((line = in.readLine()) != null) {
				if (jsonStringPROD==null)
					jsonStringPROD=line;
				else
					jsonStringPROD+=line;
			    
			}
			in.close();
			
			JSONObject objPROD = new JSONObject(jsonStringPROD);
			JSONArray arrayPROD = objPROD.getJSONArray(metadataObject);
			
			System.out.println(instance2+" LOADED("+arrayPROD.length()+"): "+jsonStringPROD);

			BufferedWriter bwInDevNotInProd = new BufferedWriter(new FileWriter(new File("output/"+metadataObject+"-in-"+instance1+"-not-in-"+instance2+".csv")));
	        bwInDevNotInProd.append("id" + instance1 +",name" + instance1 + ",lastUpdated" + instance1 + ",created" + instance1 + "\n");	
	        
	        for (Object oDEV :arrayDEV)
			{
				
				JSONObject jsonObjDEV = (JSONObject) oDEV;
				String nameDEV = jsonObjDEV.getString("name");
				String idDEV = jsonObjDEV.getString("id");
				String lastUpdatedDEV = jsonObjDEV.getString("lastUpdated");
				String createdDEV = jsonObjDEV.getString("created");
				
				boolean found = false;

				for (Object oPROD :arrayPROD)
				{
					JSONObject jsonObjPROD = (JSONObject) oPROD;
					String namePROD = jsonObjPROD.getString("name");
					String idPROD = jsonObjPROD.getString("id");
					String lastUpdatedPROD = jsonObjPROD.getString("lastUpdated");
					String createdPROD = jsonObjPROD.getString("created");
					if (idDEV.equals(idPROD))
						found=true;
				}
				
				if (!found)
				{
					bwInDevNotInProd.append(idDEV+","+nameDEV+","+lastUpdatedDEV+","+createdDEV+"\n");
				}
				
			}
	    	
	        bwInDevNotInProd.close();
	        
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}

	    	
	}
	
	/**
	 * Mirror of loadMetadataObjectFromFile1: the first list is fetched from instance1URL and the
	 * saved file serves as the second, so the CSV lists entries found online but absent from the
	 * file.
	 */
	public static void loadMetadataObjectFromFile2(String metadataObject, String metadataObjectSingular, String instance1, String instance2, String instance1URL, String instance2URL)
	{
		try
    	{
			
			String jsonStringDEV = null;
			InputStream content = dhisIS(instance1URL+"/api/"+metadataObject+"?fields=id,name,lastUpdated,created&paging=false");
				
			BufferedReader in = new BufferedReader(new InputStreamReader(content));
			String line;
			while ((line = in.readLine()) != null) {
				if (jsonStringDEV==null)
					jsonStringDEV=line;
				else
					jsonStringDEV+=line;
			    
			}
			in.close();
			JSONObject objDEV = new JSONObject(jsonStringDEV);
			JSONArray arrayDEV = objDEV.getJSONArray(metadataObject);
			
			System.out.println(
					instance1+" LOADED("+arrayDEV.length()+"): ");
			
	    	// Reads the same path as loadMetadataObjectFromFile1, preprod_metadata/<type>.json,
	    	// after the request has already succeeded.
	    	BufferedReader br = new BufferedReader ( new FileReader ( "preprod_metadata/"+metadataObject+".json" ));
		    String input = "";
		    String tmp = "";
	
		    while ((tmp = br.readLine())!=null)
		    {
		    	input += tmp;
		    }
		    br.close();
		
		    JSONObject objPREPROD = new JSONObject(input);
			JSONArray arrayPROD = objPREPROD.getJSONArray(metadataObject);
			
			System.out.println("PREPROD LOADED("+arrayPROD.length()+"): ");
						
			
			BufferedWriter bwInDevNotInProd = new BufferedWriter(new FileWriter(new File("output/"+metadataObject+"-in-"+instance1+"-not-in-"+instance2+".csv")));
	        bwInDevNotInProd.append("id" + instance1 +",name" + instance1 + ",lastUpdated" + instance1 + ",created" + instance1 + "\n");	
	        
	        for (Object oDEV :arrayDEV)
			{
				
				JSONObject jsonObjDEV = (JSONObject) oDEV;
				String nameDEV = jsonObjDEV.getString("name");
				String idDEV = jsonObjDEV.getString("id");
				String lastUpdatedDEV = jsonObjDEV.getString("lastUpdated");
				String createdDEV = jsonObjDEV.getString("created");
				
				boolean found = false;

				for (Object oPROD :arrayPROD)
				{
					JSONObject jsonObjPROD = (JSONObject) oPROD;
					String namePROD = jsonObjPROD.getString("name");
					String idPROD = jsonObjPROD.getString("id");
					String lastUpdatedPROD = jsonObjPROD.getString("lastUpdated");
					String createdPROD = jsonObjPROD.getString("created");
					if (idDEV.equals(idPROD))
						found=true;
				}
				
				if (!found)
				{
					bwInDevNotInProd.append(idDEV+","+nameDEV+","+lastUpdatedDEV+","+createdDEV+"\n");
				}
				
			}
	    	
	        bwInDevNotInProd.close();
  	        
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}

	    	
	}
    
	/**
	 * Compares organisation units from preprod_metadata/organisationUnits.json against a live list
	 * and writes four CSV files. These cover units missing from the live list, same id with a
	 * different created, same id with a different name, and same name with a different id. The
	 * side labels are fixed; metadataObject names the JSON key, the API path and part of each file
	 * name.
	 */
	public static void loadOrgUnit(String metadataObject, String metadataObjectSingular)
	{
		try
    	{
			
			String firstInstance = "PREPROD";
			
			String jsonString1 = null;
			// The path is fixed, but the array is read under the metadataObject key, so that key
			// must exist in this file.
			Reader r1 = new FileReader("preprod_metadata/organisationUnits.json");
			BufferedReader in = new BufferedReader(r1);
			String line;
			while ((line = in.readLine()) != null) {
				if (jsonString1==null)
					jsonString1=line;
				else
					jsonString1+=line;
			}
			in.close();
			JSONObject obj1 = new JSONObject(jsonString1);
			JSONArray array1 = obj1.getJSONArray(metadataObject);
			
			System.out.println(firstInstance+ " LOADED("+array1.length()+"): ");
			
			String secondInstance = "TRAINING";
			
			String jsonString2 = null;
			// The live URL comes from system property dhis2.url with a built-in default;
			// parent[id,name] brings each parent's id and name inline.
			InputStream content2 = dhisIS(System.getProperty("dhis2.url", "https://extranet.example/dhis2-demo")+"/api/"+metadataObject+"?fields=id,name,parent[id,name],level,lastUpdated,created&paging=false");
			Reader r2 = new InputStreamReader(content2);
			BufferedReader in2 = new BufferedReader(r2);
			String line2;
			while ((line2 = in2.readLine()) != null) {
				if (jsonString2==null)
					jsonString2=line2;
				else
					jsonString2+=line2;
			}
			in2.close();
			JSONObject obj2 = new JSONObject(jsonString2);
			JSONArray array2 = obj2.getJSONArray(metadataObject);
			
			System.out.println(secondInstance+" LOADED("+array2.length()+"): ");

			BufferedWriter bwInDevNotInProd = new BufferedWriter(new FileWriter(new File("output/in-"+firstInstance+"-not-in-"+secondInstance+"-"+metadataObject+".csv")));
	        bwInDevNotInProd.append("id" + firstInstance +",name" + firstInstance + ",parent_id" + firstInstance + ",parent_name" + firstInstance + ",coordinates" + firstInstance + ",level" + firstInstance + ",lastUpdated" + firstInstance + ",created" + firstInstance + "\n");	
	        
	        BufferedWriter bwDiffCreated = new BufferedWriter(new FileWriter(new File("output/same-id-diff-created-"+metadataObject+".csv")));
	        // Comparison files put both sides on one row: eight columns from the file side
	        // followed by eight from the live side.
	        bwDiffCreated.append("id" + firstInstance +",name" + firstInstance + ",parent_id" + firstInstance + ",parent_name" + firstInstance + ",coordinates" + firstInstance + ",level" + firstInstance + ",lastUpdated" + firstInstance + ",created" + firstInstance  + ","+"id" + secondInstance +",name" + secondInstance + ",parent_id" + secondInstance + ",parent_name" + secondInstance + ",coordinates" + secondInstance + ",level" + secondInstance + ",lastUpdated" + secondInstance + ",created" + secondInstance + "\n");	
	        
	        BufferedWriter bwDiffName = new BufferedWriter(new FileWriter(new File("output/same-id-diff-name-"+metadataObject+".csv")));
	        bwDiffName.append("id" + firstInstance +",name" + firstInstance + ",parent_id" + firstInstance + ",parent_name" + firstInstance + ",coordinates" + firstInstance + ",level" + firstInstance + ",lastUpdated" + firstInstance + ",created" + firstInstance + ","+"id" + secondInstance +",name" + secondInstance + ",parent_id" + secondInstance + ",parent_name" + secondInstance + ",coordinates" + secondInstance + ",level" + secondInstance + ",lastUpdated" + secondInstance + ",created" + secondInstance + "\n");	
	        
	        BufferedWriter bwDiffId = new BufferedWriter(new FileWriter(new File("output/same-name-diff-id-"+metadataObject+".csv")));
	        bwDiffId.append("id" + firstInstance +",name" + firstInstance + ",parent_id" + firstInstance + ",parent_name" + firstInstance + ",coordinates" + firstInstance + ",level" + firstInstance + ",lastUpdated" + firstInstance + ",created" + firstInstance + ","+"id" + secondInstance +",name" + secondInstance + ",parent_id" + secondInstance + ",parent_name" + secondInstance + ",coordinates" + secondInstance + ",level" + secondInstance + ",lastUpdated" + secondInstance + ",created" + secondInstance + "\n");	

	        for (Object oPREPROD :array1)
			{
				
				JSONObject jsonObjPREPROD = (JSONObject) oPREPROD;
				String namePREPROD = jsonObjPREPROD.getString("name");
				String idPREPROD = jsonObjPREPROD.getString("id");
				String lastUpdatedPREPROD = jsonObjPREPROD.getString("lastUpdated");
				String createdPREPROD = jsonObjPREPROD.getString("created");
				String coordinatesPREPROD = "";
				// getInt throws if level is missing or not numeric, so file entries need every
				// field that is read here, just as live entries do.
				int levelPREPROD = jsonObjPREPROD.getInt("level");
				// A unit without a parent key gets "NONE" in both parent columns.
				String parent_idPREPROD = jsonObjPREPROD.has("parent")?jsonObjPREPROD.getJSONObject("parent").getString("id"):"NONE";
				String parent_namePREPROD = jsonObjPREPROD.has("parent")?jsonObjPREPROD.getJSONObject("parent").getString("name"):"NONE";

				boolean found = false;
				
				for (Object oTRAINING :array2)
				{
					JSONObject jsonObjTRAINING = (JSONObject) oTRAINING;
					String nameTRAINING = jsonObjTRAINING.getString("name");
					String idTRAINING = jsonObjTRAINING.getString("id");
					String lastUpdatedTRAINING = jsonObjTRAINING.getString("lastUpdated");
					String createdTRAINING = jsonObjTRAINING.getString("created");
					String coordinatesTRAINING = "";
					int levelTRAINING = jsonObjTRAINING.getInt("level");
					String parent_idTRAINING = jsonObjTRAINING.has("parent")?jsonObjTRAINING.getJSONObject("parent").getString("id"):"NONE";
					String parent_nameTRAINING = jsonObjTRAINING.has("parent")?jsonObjTRAINING.getJSONObject("parent").getString("name"):"NONE";
					// Within an id match, created and name are checked independently, so a unit
					// differing in both appears in both files.
					if (idPREPROD.equals(idTRAINING))
					{
						found=true;
						
						if (!createdPREPROD.equals(createdTRAINING))
						{
							bwDiffCreated.append(idPREPROD +","+namePREPROD+","+parent_idPREPROD+","+parent_namePREPROD+","+coordinatesPREPROD+","+levelPREPROD+","+lastUpdatedPREPROD+","+createdPREPROD+","+ idTRAINING +","+nameTRAINING+","+parent_idTRAINING+","+parent_nameTRAINING+","+coordinatesTRAINING+","+levelTRAINING+","+lastUpdatedTRAINING+","+createdTRAINING+"\n");
						}
						if (!namePREPROD.equals(nameTRAINING))
						{
							bwDiffName.append(idPREPROD +","+namePREPROD+","+parent_idPREPROD+","+parent_namePREPROD+","+coordinatesPREPROD+","+levelPREPROD+","+lastUpdatedPREPROD+","+createdPREPROD+","+ idTRAINING +","+nameTRAINING+","+parent_idTRAINING+","+parent_nameTRAINING+","+coordinatesTRAINING+","+levelTRAINING+","+lastUpdatedTRAINING+","+createdTRAINING+"\n");
						}
					}
					// Runs for every pair, not only id matches, so two live units that share a
					// file unit's name under other ids give two rows.
					if (namePREPROD.equals(nameTRAINING) && !idPREPROD.equals(idTRAINING))
					{
						bwDiffId.append(idPREPROD +","+namePREPROD+","+parent_idPREPROD+","+parent_namePREPROD+","+coordinatesPREPROD+","+levelPREPROD+","+lastUpdatedPREPROD+","+createdPREPROD+","+ idTRAINING +","+nameTRAINING+","+parent_idTRAINING+","+parent_nameTRAINING+","+coordinatesTRAINING+","+levelTRAINING+","+lastUpdatedTRAINING+","+createdTRAINING+"\n");
					}
					
				}
				
				// found depends only on id; a unit matched by name alone still counts as missing.
				if (!found)
				{
					bwInDevNotInProd.append(idPREPROD +","+namePREPROD+","+parent_idPREPROD+","+parent_namePREPROD+","+coordinatesPREPROD+","+levelPREPROD+","+lastUpdatedPREPROD+","+createdPREPROD+"\n");
				}
			}
	    	
	        // Closing flushes each file; the four files are independent, so the closing order does
	        // not matter.
	        bwInDevNotInProd.close();
	        bwDiffId.close();
	        bwDiffName.close();
	        bwDiffCreated.close();
	        
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    
		
	}
	
    /**
     * Creates the workbook file with one sheet named "sheet1" at index 0, kept in wOut. Returns
     * null on IOException.
     */
    public static WritableSheet openExcelFile(String name){
        File outputWorkbook = new File(name);
        try {
            // A later call replaces wOut, so the caller must write and close one workbook before
            // opening the next.
            wOut = Workbook.createWorkbook(outputWorkbook);
            WritableSheet sheet = wOut.createSheet("sheet1", 0);
            return sheet;
        } catch (IOException e) {
            e.printStackTrace();  
        }    
        return null;
    }
	
	/**
	 * For each of nine fixed dataset ids, fetches the dataset name and its data elements, writes
	 * one CSV per dataset and echoes the header and rows to the console. The URL comes from system
	 * property dhis2.url with its own built-in default.
	 */
	public static void loadDataElements()
	{
		try
    	{
			// The try encloses the whole loop, so an exception for one id also skips every id
			// after it.
			String IDs[] = {"Uc3j0vpsfSB","tnek2LjfuIm","LdQ3CckNpeQ","zna8KfLMXn4","fdBM4sWSuPR","GW4lVTTLWfW","z2ytCjiCo0G","oQww6ZMASnG","SHw2zOysJ1R"};

			for (int i=0;i<IDs.length;i++)
			{
				String jsonString = null;
				String dsID = null;
				String dsName = null;
				// The query filters dataSets on id equal to the current entry and selects exactly
				// the element fields that the rows below read.
				InputStream content = dhisIS(System.getProperty("dhis2.url", "https://extranet-uat.example/dhis2")+"/api/dataSets.json?filter=id:eq:"+IDs[i]+"&fields=name,dataSetElements[dataElement[name,id,code,shortName,description,formName,valueType,aggregationType,categoryCombo[id],zeroIsSignificant]&paging=false");
				
				BufferedReader in = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = in.readLine()) != null) {
					if (jsonString==null)
						jsonString=line;
					else
						jsonString+=line;
				    
				}
				in.close();
				
				System.out.println(jsonString);
				
				JSONObject obj = new JSONObject(jsonString);
				
				// Takes the first dataset of the response; an empty dataSets array makes get(0)
				// throw and stops the run.
				JSONObject ds = (JSONObject) obj.getJSONArray("dataSets").get(0);
				// Spaces and slashes become hyphens, e.g. "Child Health/Monthly" gives
				// output/DataSet-Child-Health-Monthly.csv; two datasets with the same resulting
				// name write to one file, the later replacing the earlier.
				String filename = "output/DataSet-"+ds.getString("name").replaceAll(" ","-").replaceAll("/","-")+".csv";
				System.out.println(filename);
				File f = new File(filename); 	
				BufferedWriter bw = new BufferedWriter(new FileWriter(f));
				JSONArray elements = ds.getJSONArray("dataSetElements");
				String header = "name,id,code,shortName,description,formName,valueType,aggregationType,categoryCombo[id],zeroIsSignificant"+"\n";
				bw.append(header);
				
				// Rows build up in memory and reach the file in one append after the loop.
				String deString = "";
				
				System.out.println(header);
				
				for (Object o : elements)
				{
					JSONObject jsonObj = (JSONObject)o;
					JSONObject jsonObjDE = jsonObj.getJSONObject("dataElement");
					// Every field is quoted so commas inside names or descriptions stay in one
					// column, and a quote inside a text is doubled. The optional code, description
					// and formName fields become "" when absent. The other fields are required, and
					// a missing one throws.
					deString += "\"" + jsonObjDE.getString("name").replace("\"", "\"\"") + "\"" + "," +
								"\"" + jsonObjDE.getString("id") + "\"" + "," + 
								"\"" + (jsonObjDE.has("code")?jsonObjDE.getString("code"):"").replace("\"", "\"\"") + "\"" + "," + 
								"\"" + jsonObjDE.getString("shortName").replace("\"", "\"\"") + "\"" + "," + 
								"\"" + (jsonObjDE.has("description")?jsonObjDE.getString("description"):"").replace("\"", "\"\"") + "\"" + "," + 
								"\"" + (jsonObjDE.has("formName")?jsonObjDE.getString("formName"):"").replace("\"", "\"\"") + "\"" + "," + 
								"\"" + jsonObjDE.getString("valueType") + "\"" + "," +
								"\"" + jsonObjDE.getString("aggregationType") + "\"" + "," + 
								"\"" + jsonObjDE.getJSONObject("categoryCombo").getString("id") + "\"" + "," + 
								"\"" + jsonObjDE.getBoolean("zeroIsSignificant") + "\"" + 
							"\n";
				}
				// Closing here flushes this dataset's file before the next id opens its own
				// writer.
				bw.append(deString);
				bw.close();
				System.out.println(deString);
				System.out.println();
				System.out.println();
			}
			
			
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
		
	}

}
