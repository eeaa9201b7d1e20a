/*
 * Starts the Galrolia application in a child JVM whose heap is sized from the machine's physical
 * memory. If that launch fails, it packs log and configuration files into a bug report zip. Both
 * the memory query and the launch go through executeCommandLine, which runs a command via the
 * Windows cmd shell, drains its error stream on a side thread and throws when the exit code is
 * non-zero. getTotalMemory adds up every number the memory query prints, found by parseLongs, and
 * readConfigFiles adds the files named in path.json to the report.
 */
package main.launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Launcher {

    /**
     * Bytes per mebibyte, 1048576, used to turn the byte total into the -Xmx megabyte figure.
     */
    private static final long MB = 1024 * 1024;

    public static void main(String[] args) {
        try {
            System.out.println("Total physical memory : " + getTotalMemory());
            // The heap limit is three quarters of physical memory in megabytes. For 16 GiB,
            // 17179869184 / 1048576 = 16384, and 16384 * 3 / 4 = 12288, giving -Xmx12288m.
            // Dividing first truncates to whole megabytes. The memory query runs again here, apart
            // from the one printed above.
            executeCommandLine(
                    "java -XX:+UseG1GC -Xmx" + (getTotalMemory() / (MB)) * 3 / 4 + "m -XX:+OptimizeStringConcat -jar Galrolia.jar");
            System.out.println("Galrolia exits normally");
        } catch (Exception e) {
            System.out.println("Galrolia fatal error");
            e.printStackTrace();
            try {
                String userDir = System.getProperty("user.dir");
                String root = userDir + File.separator + "bugReports";
                new File(root).mkdirs();
                // The zip is named after the current time from getDate.
                File f = new File(root + File.separator + getDate() + ".zip");

                ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(f));

                ZipEntry commentEntry = new ZipEntry("comment.txt");
                zipOut.putNextEntry(commentEntry);
                zipOut.write("Interface crashed : process killed".getBytes());

                List<String> srcFiles = new ArrayList<String>();
                // These relative names resolve against the process's working directory, and any
                // that is not an existing regular file is skipped below.
                srcFiles.add("out.txt");
                srcFiles.add("err.txt");
                srcFiles.addAll(readConfigFiles(userDir));

                for (String srcFile : srcFiles) {
                    File fileToZip = new File(srcFile);
                    if (!fileToZip.isFile()) {
                        continue;
                    }
                    FileInputStream fis = new FileInputStream(fileToZip);
                    ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
                    zipOut.putNextEntry(zipEntry);
                    // Copies the file in 1 KB chunks into the current entry; putNextEntry closes
                    // the previous entry before starting the next one.
                    byte[] bytes = new byte[1024];
                    int length;
                    while ((length = fis.read(bytes)) >= 0) {
                        zipOut.write(bytes, 0, length);
                    }
                    fis.close();
                }
                zipOut.closeEntry();
                zipOut.close();
                System.out.println("Bug report created");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns the absolute paths of the files named under InterfaceFile and TirfCalibrationFile in
     * userDir/path.json, with no duplicates. Any failure while reading or parsing is printed and
     * ends the scan, and the paths collected so far are returned, possibly none.
     */
    private static List<String> readConfigFiles(String userDir) {
        List<String> files = new ArrayList<String>();
        try {
            String content = new String(Files.readAllBytes(Paths.get(userDir + File.separator + "path.json")),
                    Charset.defaultCharset());
            int objCharIdx = content.indexOf('{');
            int arrayCharIdx = content.indexOf('[');
            List<JSONObject> entries = new ArrayList<>();
            // The content is treated as an array of objects only when it contains both brackets
            // and '[' comes first. Otherwise it is parsed as a single object, and that parse
            // throws and is caught when no object is present.
            if (arrayCharIdx != -1 && objCharIdx != -1 && arrayCharIdx < objCharIdx) {
                JSONArray array = new JSONArray(content);
                for (int i = 0; i < array.length(); i++) {
                    entries.add(array.getJSONObject(i));
                }
            } else {
                entries.add(new JSONObject(content));
            }
            String[] keys = { "InterfaceFile", "TirfCalibrationFile" };
            for (JSONObject entry : entries) {
                for (String key : keys) {
                    String path = entry.optString(key, null);
                    if (path == null || path.isEmpty()) {
                        continue;
                    }
                    File file = new File(path);
                    // Relative paths are resolved against userDir.
                    if (!file.isAbsolute()) {
                        file = new File(userDir, path);
                    }
                    String absolutePath = file.getAbsolutePath();
                    if (!files.contains(absolutePath)) {
                        files.add(absolutePath);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Cannot read path.json for the bug report : " + e);
        }
        return files;
    }

    /**
     * Fields are joined by dashes without zero padding. The month gets +1 because Calendar months
     * start at 0. HOUR is the 12-hour field, so a morning time and an afternoon time at the same
     * clock hour give the same hour value.
     */
    public static String getDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.HOUR) + "-"
                + calendar.get(Calendar.MINUTE) + "-" + calendar.get(Calendar.SECOND) + "-"
                + calendar.get(Calendar.MILLISECOND);
    }

    /**
     * 
     * @param cmd : the command line
     * @return the output of the command line
     */
    public static String executeCommandLine(String cmd) throws Exception {
        Runtime run = Runtime.getRuntime();
        StringBuilder res = new StringBuilder();
        Process p = null;
        BufferedReader input = null;
        try {
            System.out.println("Run cmd : " + cmd);
            // The command is wrapped for the Windows cmd shell, so it runs only where cmd is
            // available.
            p = run.exec("cmd /C \"" + cmd + "\"");
            final Process proc = p;
            // Reads the error stream on its own daemon thread so the child cannot stall on a full
            // error pipe while stdout is being read. Each line is echoed to this process's stderr.
            Thread errDrain = new Thread(() -> {
                try (BufferedReader err = new BufferedReader(new InputStreamReader(proc.getErrorStream()))) {
                    String errLine;
                    while ((errLine = err.readLine()) != null) {
                        System.err.println(errLine);
                    }
                } catch (IOException e) {
                    // Stream closed when the process ends.
                }
            });
            errDrain.setDaemon(true);
            errDrain.start();
            System.out.println("Started");
            System.out.println("Waiting for response...");
            InputStreamReader inputStreamReader = new InputStreamReader(p.getInputStream());
            input = new BufferedReader(inputStreamReader);
            // The inner loop reads stdout until end of stream, appending lines with no separator,
            // so callers get them run together. The 200 ms sleep only spaces out the liveness
            // checks after that.
            while (p.isAlive()) {
                String line;
                while ((line = input.readLine()) != null) {
                    res.append(line);
                }
                Thread.sleep(200);
            }
            int exitValue = p.exitValue();
            // A non-zero exit code becomes an exception, which sends main into its bug report
            // path.
            if (exitValue != 0) {
                throw new Exception("Export failed : Error " + exitValue);
            }
        } finally {
            // Runs on every exit path, so a child left running by an exception is stopped here.
            if (p != null) {
                p.destroy();
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res.toString();
    }

    private static long getTotalMemory() throws Exception {
        // Each number in the output is taken as one memory module's capacity in bytes and added to
        // the total; the result is 0 when no number is found.
        String freeMemoryStr = executeCommandLine("wmic memorychip get capacity");
        List<Long> parseInts = parseLongs(freeMemoryStr);
        long total = 0;
        for (long i : parseInts) {
            total += i;
        }
        return total;
    }

    /**
     * Collects each maximal run of ASCII digits as a long, so "ab12 345x" yields 12 and 345. A run
     * too long for a long makes parseLong throw.
     */
    private static List<Long> parseLongs(String s) {
        List<Long> res = new ArrayList<Long>();
        String ints = "0123456789";
        char[] chars = s.toCharArray();
        int end = -1;
        int start = 0;
        while (start < s.length()) {
            while (start < s.length() && ints.indexOf(chars[start]) == -1) {
                start++;
            }
            if (start < s.length()) {
                end = start + 1;
                while (end < s.length() && ints.indexOf(chars[end]) != -1) {
                    end++;
                }
                res.add(Long.parseLong(s.substring(start, end)));
                // The character right after a run is a non-digit or past the end, so skipping it
                // loses no digit.
                start = end + 1;
            }
        }
        return res;
    }

}
