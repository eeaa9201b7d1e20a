/*
 * Echoes every argument to stderr, then writes either a hex-encoded salt or a hash to stdout
 * through PasswordManager, using print so no trailing newline is added. Missing arguments, a wrong
 * count or a NumberFormatException end with exit status 1.
 */
package test.password;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import utils.PasswordManager;

// prints a new salt (-salt) or a password hash (-hash <salt> [password])
public class PasswordCreator {

	public static void main(String[] args) {
		System.err.println("PasswordCreator.main()");
		for(String param : args)
			System.err.println("       " + param);

		if(args.length == 0) {
			System.err.println("Missing Parameters");
			System.exit(1);
		}

		// Any arguments after -salt are ignored.
		if("-salt".equals(args[0])) {
			try {
				System.out.print( PasswordManager.toHex( PasswordManager.createSalt() ) );
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				System.exit(1);
			}
		} else if("-hash".equals(args[0]) && (args.length == 3 || args.length == 2) ) {
			// With only the salt given, the hash is computed for the empty password.
			String password = "";
			if(args.length == 3)
				password = args[2];
			try {
				System.out.print( PasswordManager.generateStrongPasswordHash(password, PasswordManager.fromHex(args[1])) );
			} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				System.err.println("Wrong number format : " + Arrays.toString(args));
				e.printStackTrace();
				System.exit(1);
			}
		} else {
			System.err.println("Wrong parameter number : " + Arrays.toString(args));
			System.exit(1);
		}
		
	}


}
