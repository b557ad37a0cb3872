/*
 * Declares a class whose main method does nothing when run.
 */
package export;

public class sdsds {

	public static void main(String[] args) {
	}

}
