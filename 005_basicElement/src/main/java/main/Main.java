/*
 * Entry point that reads command-line flags and then hands control to the JavaFX application class
 * Appli. The admin flag only sets a static switch that Appli reads later. Every other argument,
 * known or not, prints something and ends the process before any window opens. Any failure during
 * parsing or launch is printed to the console and also written to err.txt in the working
 * directory.
 */
package main;

import com.galrolia.GalroliaInterface.Version;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Arrays;

import javafx.application.Application;

import main.application.Appli;

public class Main {
	private static final String COMMIT = "--commit";
	private static final String PATCH = "--patch";
	private static final String VERSION = "--version";
	private static final String VERSION_ABBREV = "-v";
	private static final String ADMIN = "--admin";

	/**
	 * Read by Appli.start through isAdminRequested, so it must be set before Application.launch,
	 * which is why parseParameter runs first.
	 */
	private static boolean adminRequested = false;

	public static boolean isAdminRequested() {
		return adminRequested;
	}

	/**Application start, check condition to launch IIS*/
	public static void main(String[] args) {

		try {
			parseParameter(args);
			Logger.log(ELogLevel.LOG_INFO, "Start application");
			Application.launch(Appli.class);
		} catch (Throwable e) {

			e.printStackTrace();
			try {
				e.printStackTrace(new PrintStream(new File("err.txt")));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}

	public static void parseParameter(String ... args) {
		System.out.println("Parameters : "+Arrays.toString(args));
		if(args.length!=0) {
			boolean hasInfoArgs = false;
			// Exit is deferred until after the loop, so "--version --commit" prints both values.
			// "--admin" alone keeps the application running, but "--admin -x" exits because
			// unknown arguments also set hasInfoArgs.
			for(int i = 0; i<args.length; i++) {
				String arg = args[i];
				switch (arg) {
				case ADMIN -> {
					adminRequested = true;
				}
				case COMMIT -> {
					System.out.println(getCommit());
					hasInfoArgs=true;
				}
				case PATCH  -> {
					System.out.println(getPatch());
					hasInfoArgs=true;
				}
				case VERSION, VERSION_ABBREV  -> {
					System.out.println(getVersion());
					hasInfoArgs=true;
				}
				default -> {
					System.out.println("Unknown argument : "+arg);
					hasInfoArgs=true;
				}
				}
			}
			if(hasInfoArgs) {
				System.exit(0);
			}
		}
	}

	public static String getVersion() {
		return "9.5.1";
	}

	public static String getCommit() {
		return "dec71c91591d22cd8aa3e798eec5122cdf69c630";
	}

	public static String getPatch() {
		return Version.getPatch();
	}



}
