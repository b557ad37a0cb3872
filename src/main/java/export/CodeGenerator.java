package export;

import java.security.SecureRandom;

/**
 * Generates UIDs in the form the organisation units use: 11 characters, a letter first and then
 * letters or digits, for example aOnEPEoSCnO.
 */
public class CodeGenerator {

	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String LETTERS_AND_DIGITS = LETTERS + "0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String generateCode() {
		StringBuilder code = new StringBuilder();
		code.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
		for (int i = 1; i < 11; i++) {
			code.append(LETTERS_AND_DIGITS.charAt(RANDOM.nextInt(LETTERS_AND_DIGITS.length())));
		}
		return code.toString();
	}
}
