/*
 * Prints SQL UPDATE statements that rename organisation units from Italian city names to English
 * ones, pairing the two arrays by index.
 */
package export;

public class Translation {

	public static void main(String[] args) {
		String[] en = new String[] {"Bari","Bologna","Cagliari","Catania","Florence","Genoa","Messina","Milan","Naples","Palermo","Reggio Calabria","Rome","Turin","Venice"};

		String[] it = new String[] {"Bari","Bologna","Cagliari","Catania","Firenze","Genova","Messina","Milano","Napoli","Palermo","Reggio Calabria","Roma","Torino","Venezia"};

		
		// Both arrays must keep the same length and order. Index 4, for example, prints SET
		// name='Florence' … where name='Firenze', while "Bari" is skipped because the two names
		// are equal.
		for(int i=0; i<it.length; i++){
			if(!it[i].equalsIgnoreCase(en[i]))
				System.out.println("UPDATE organisationunit SET name='" + en[i] +"', shortname='"+en[i]+"' where name='" + it[i] + "';");
		}

		
		
		
		
	}

}
