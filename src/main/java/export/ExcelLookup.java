/*
 * Finds a key in one column of an Excel sheet and returns the text in the next column to its
 * right, comparing with spaces removed and case ignored. Each scan caches every row's key/value
 * pair in the public map, keyed only by the stripped key and not by file, sheet or column. Later
 * calls for any cached key return without opening a file.
 */
package export;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ExcelLookup {

	public HashMap<String, String> mapping = new HashMap<String, String>();
	// Column numbering starts with 0
	public String lookUp(String file, String key, int sheetNo,int startRow, int column) {

		// This cache check is case-sensitive, unlike the scan below, so a key that differs only in
		// case rereads the file.
		if (mapping.containsKey(key.replaceAll(" ", "")))
			return mapping.get(key.replaceAll(" ", ""));
		String retVal = null;

		File inputWorkbook = new File(file);
		Workbook w;

		try {
			w = Workbook.getWorkbook(inputWorkbook);
			Sheet sheet = w.getSheet(sheetNo);
			// The loop does not stop at a match, so with duplicate keys the last row wins; if no
			// row matches, the method returns null.
			for (int i = startRow; i < sheet.getRows(); i++) {
				Cell cell = sheet.getCell(column, i);
				
					if ((cell.getContents().replaceAll(" ", ""))
							.equalsIgnoreCase(key.replaceAll(" ", ""))) {
						Cell cell_value = sheet.getCell(column + 1, i);
						retVal = cell_value.getContents();
					}
					mapping.put(cell.getContents().replaceAll(" ", ""), sheet
							.getCell(column + 1, i).getContents());
			}
			w.close();
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (retVal == null)
			System.out.println("NOT Found - lvl:" + sheetNo + ", - " + key);
		return retVal;
	}

}
