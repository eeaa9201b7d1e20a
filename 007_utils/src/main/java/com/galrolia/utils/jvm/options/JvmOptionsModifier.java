package com.galrolia.utils.jvm.options;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Changes the JVM options the installed program starts with, for the next start. They live in
 * the configuration file of the application launcher (the [JavaOptions] section of
 * &lt;launcher&gt;.cfg, one "java-options=" line per option), found through the
 * jpackage.app-path property the launcher sets. Without such a launcher there is nothing to edit
 * and an IllegalStateException says so.
 */
public final class JvmOptionsModifier {

	private static final String SECTION = "[JavaOptions]";
	private static final String OPTION = "java-options=";

	private JvmOptionsModifier() {
	}

	/**
	 * Maximum heap, in MB (-Xmx).
	 */
	public static void setMemory(long mb) throws IOException {
		// mb 4096 gives the line "java-options=-Xmx4096m".
		setOption("-Xmx", mb + "m");
	}

	/**
	 * Video memory JavaFX may use, in MB (-Dprism.maxvram).
	 */
	public static void setVideoMemory(long mb) throws IOException {
		// mb 2048 gives the line "java-options=-Dprism.maxvram=2048m".
		setOption("-Dprism.maxvram=", mb + "m");
	}

	/**
	 * Replaces the options starting with prefix by prefix + value.
	 */
	private static void setOption(String prefix, String value) throws IOException {
		File cfg = findLauncherConfig();
		List<String> lines = new ArrayList<>(Files.readAllLines(cfg.toPath(), StandardCharsets.UTF_8));
		// Every earlier line for this option goes, in any section, so the option is never given
		// twice.
		lines.removeIf(line -> line.trim().startsWith(OPTION + prefix));
		// Only an exact, untrimmed "[JavaOptions]" line is found. Otherwise a new section is
		// appended at the end.
		int section = lines.indexOf(SECTION);
		if (section < 0) {
			lines.add(SECTION);
			section = lines.size() - 1;
		}
		int end = section + 1;
		// The section ends at the next line starting with "[", so the option goes after the last
		// line of its own section.
		while (end < lines.size() && !lines.get(end).trim().startsWith("[")) {
			end++;
		}
		lines.add(end, OPTION + prefix + value);
		// Rewritten in place. The running JVM already read its options, so the change counts only
		// from the next start.
		Files.write(cfg.toPath(), lines, StandardCharsets.UTF_8);
	}

	/**
	 * The launcher's cfg file sits in app/ next to the launcher on Windows, in ../lib/app on
	 * Linux and in ../app on macOS.
	 */
	private static File findLauncherConfig() {
		String launcherPath = System.getProperty("jpackage.app-path");
		if (launcherPath == null) {
			throw new IllegalStateException("The JVM options can only be changed in the installed program: it was not"
					+ " started by its launcher, so there is no launcher configuration to edit. Start it with -Xmx or"
					+ " -Dprism.maxvram instead.");
		}
		File launcher = new File(launcherPath).getAbsoluteFile();
		// The Windows launcher is "<name>.exe" but its configuration is "<name>.cfg". (?i) also
		// matches ".EXE".
		String name = launcher.getName().replaceFirst("(?i)\\.exe$", "") + ".cfg";
		File dir = launcher.getParentFile();
		File[] candidates = { new File(dir, "app/" + name), new File(dir.getParentFile(), "lib/app/" + name),
				new File(dir.getParentFile(), "app/" + name) };
		for (File candidate : candidates) {
			if (candidate.isFile()) {
				return candidate;
			}
		}
		throw new IllegalStateException("No launcher configuration " + name + " found next to " + launcher);
	}
}
