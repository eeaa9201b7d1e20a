package com.galrolia.utils.registryedit;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns on and off the crash dumps Windows Error Reporting writes when this program's process
 * crashes. The setting is the registry key LocalDumps\&lt;process executable&gt; (values
 * DumpFolder, DumpCount, DumpType), read and written with reg.exe; writing it needs
 * administrator rights. Other systems have no such registry: there nothing is set, and the
 * changes fail with a message saying so.
 */
public final class WindowsRegistryCrashDump {

	private static final String LOCAL_DUMPS = "HKLM\\SOFTWARE\\Microsoft\\Windows\\Windows Error Reporting\\LocalDumps";

	/**
	 * Windows Error Reporting's DumpType values.
	 */
	public enum DumpType {
		MINI_DUMP(1),
		FULL_DUMP(2);

		private final int registryValue;

		DumpType(int registryValue) {
			this.registryValue = registryValue;
		}
	}

	/**
	 * The setting as read from the registry.
	 */
	public static class WindowsCrashDumpParameter {
		public int dumpCount;
		public String dumpFolder;
		public DumpType dumpType;
	}

	private WindowsRegistryCrashDump() {
	}

	/**
	 * Null when dumps are not set for this program, which is always the case off Windows. Values
	 * missing from the key get Windows' defaults (10 dumps, mini dumps).
	 */
	public static WindowsCrashDumpParameter getDumpCrashParameter() {
		if (!isWindows()) {
			return null;
		}
		RegResult result = reg("query", getKey());
		// reg query exits nonzero when the key is absent.
		if (result.exitCode != 0) {
			return null;
		}
		WindowsCrashDumpParameter parameter = new WindowsCrashDumpParameter();
		// These defaults stay when the matching value line is absent.
		parameter.dumpCount = 10;
		parameter.dumpType = DumpType.MINI_DUMP;
		for (String line : result.output.split("\\R")) {
			// A value line reads "    Name    REG_TYPE    data".
			String[] parts = line.trim().split("\\s{2,}|\\t", 3);
			// The limit of 3 keeps spaces inside the data whole; the key's header line and blank
			// lines give fewer parts and are skipped.
			if (parts.length < 3) {
				continue;
			}
			switch (parts[0]) {
			case "DumpFolder" -> parameter.dumpFolder = parts[2];
			// reg prints DWORDs in hex, such as 0xa, which Integer.decode reads as 10.
			case "DumpCount" -> parameter.dumpCount = Integer.decode(parts[2]);
			// Any value other than 2 reads as a mini dump.
			case "DumpType" -> parameter.dumpType = Integer.decode(parts[2]) == DumpType.FULL_DUMP.registryValue ? DumpType.FULL_DUMP : DumpType.MINI_DUMP;
			default -> {
			}
			}
		}
		return parameter;
	}

	/**
	 * The folder may hold environment variables such as %PROGRAMDATA%; Windows expands them.
	 */
	public static void enableCrashDump(int dumpCount, String dumpFolder, DumpType type) {
		checkWindows();
		String key = getKey();
		// Each value is written by its own call, and /f overwrites without prompting; a failure
		// stops before the remaining writes.
		check(reg("add", key, "/v", "DumpFolder", "/t", "REG_EXPAND_SZ", "/d", dumpFolder, "/f"));
		check(reg("add", key, "/v", "DumpCount", "/t", "REG_DWORD", "/d", String.valueOf(dumpCount), "/f"));
		check(reg("add", key, "/v", "DumpType", "/t", "REG_DWORD", "/d", String.valueOf(type.registryValue), "/f"));
	}

	/**
	 * Removes the program's key; nothing to do when it is absent.
	 */
	public static void disableCrashDump() {
		checkWindows();
		String key = getKey();
		// Querying first keeps an absent key from being reported as an error.
		if (reg("query", key).exitCode == 0) {
			check(reg("delete", key, "/f"));
		}
	}

	private static boolean isWindows() {
		// The empty default keeps a missing os.name from throwing.
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	private static void checkWindows() {
		if (!isWindows()) {
			throw new UnsupportedOperationException("Crash dumps are set in the Windows registry, which this system ("
					+ System.getProperty("os.name") + ") does not have.");
		}
	}

	/**
	 * The executable of this process, for example javaw.exe or the program's launcher.
	 */
	private static String getKey() {
		String command = ProcessHandle.current().info().command()
				.orElseThrow(() -> new IllegalStateException("Cannot tell the executable of this process"));
		// Only the file name is kept, so every process with that executable name shares the key.
		return LOCAL_DUMPS + "\\" + Path.of(command).getFileName();
	}

	private record RegResult(int exitCode, String output) {
	}

	private static RegResult reg(String... args) {
		List<String> command = new ArrayList<>(List.of("reg"));
		command.addAll(List.of(args));
		try {
			// Merging stderr puts reg's error text into the output that check reports, and leaves
			// a single stream to drain.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			// Read to the end before waitFor, so reg never blocks on a full output pipe.
			String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
			return new RegResult(process.waitFor(), output);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot run reg.exe : " + e.getMessage(), e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for callers.
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while running reg.exe", e);
		}
	}

	private static void check(RegResult result) {
		if (result.exitCode != 0) {
			throw new IllegalStateException("Cannot change the crash dump setting (administrator rights are needed) : "
					+ result.output.trim());
		}
	}
}
