package com.galrolia.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Bootstrap helper for CSV-based i18n.
 *
 * On first launch (no local file present) the bundled JAR version of {@code translations.csv}
 * is exported to the working directory so users can inspect and edit it.
 *
 * <pre>{@code
 * // e.g. in Main.main()
 * I18NSetup.init("EN");
 * }</pre>
 */
public final class I18NSetup {

    private I18NSetup() {}

    /**
     * Initialises the i18n system.
     *
     * <ol>
     *   <li>Prints the current working directory.</li>
     *   <li>Selects the active locale column ({@code "EN"}, {@code "IT"}, …).</li>
     *   <li>Creates a local {@code translations.csv} in the working directory from the
     *       bundled JAR copy if no such file exists yet.</li>
     * </ol>
     *
     * @param csvColumn column header to activate, e.g. {@code "EN"} or {@code "IT"}.
     *                  Pass {@code null} to use the first column found.
     */
    public static void init(String csvColumn) {

        // 1. Print working directory
        System.out.println("[I18NSetup] Working directory: "
                + Path.of("").toAbsolutePath());

        // 2. Select active column
        String column = csvColumn;
        // A null argument falls back to the first column only when some column exists; otherwise
        // null is passed on unchanged.
        if (column == null && !CsvResourceBundle.INSTANCE.getAvailableColumns().isEmpty()) {
            // Which column is "first" depends on the iteration order of the returned collection.
            column = CsvResourceBundle.INSTANCE.getAvailableColumns().iterator().next();
        }
        CsvResourceBundle.INSTANCE.setActiveColumn(column);
        System.out.println("[I18NSetup] Active column: " + column);

        // 3. Export bundled CSV to working directory on first run
        Path localCsv = Path.of("translations.csv");
        // An existing local file is never overwritten, so user edits survive later launches.
        if (!localCsv.toFile().exists()) {
            exportLocalCsv(localCsv);
        }
    }

    /**
     * Copies the bundled {@code translations.csv} from the {@code com.galrolia.i18n} JAR
     * to {@code outputPath}.  If the resource is not found inside the JAR
     * the method logs an error instead of throwing.
     *
     * @param outputPath destination path, usually {@code Path.of("translations.csv")}.
     */
    public static void exportLocalCsv(Path outputPath) {
        // The stream is checked for null before the try block, because a null resource would
        // otherwise leave nothing to copy.
        InputStream is = CsvResourceBundle.openJarCsvStream();
        if (is == null) {
            System.err.println("[I18NSetup] translations.csv not found in i18n module"
                    + " \u2014 cannot export.");
            return;
        }
        // Both streams close even when the copy fails; a partly written file may remain.
        try (InputStream in = is;
             OutputStream out = Files.newOutputStream(outputPath)) {
            // The whole resource is copied byte for byte, without parsing.
            in.transferTo(out);
            System.out.println("[I18NSetup] Copied translations.csv"
                    + " to '" + outputPath.toAbsolutePath() + "'.");
        } catch (IOException e) {
            // Failures are only logged, so init still returns normally.
            System.err.println("[I18NSetup] Failed to copy translations.csv"
                    + ": " + e.getMessage());
            e.printStackTrace();
        }
    }
}
