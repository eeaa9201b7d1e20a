package com.galrolia.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Texts of the interface, one row per numeric text id and one column per language, read from
 * {@code translations.csv}.
 *
 * <p>The {@code translations.csv} of the working directory is read when it exists ({@link I18NSetup}
 * exports the bundled copy there on first launch so users can edit it); otherwise the copy bundled
 * in this module, {@code com/galrolia/i18n/translations.csv}, is read. The file is read once, on
 * first use.
 *
 * <p>File format (UTF-8; a leading byte order mark is skipped):
 * <ul>
 *   <li>fields are separated by {@code ;} and records by line breaks; empty lines are skipped;</li>
 *   <li>the first record is the header {@code Id;EN;IT;…}: the first field names the id column,
 *       each further field names a language column by its language tag ({@code EN}, {@code IT},
 *       {@code PT-BR} …). The first language column is the default and the fallback;</li>
 *   <li>every further record is {@code id;text;text;…}: a text id (an integer), then the text in
 *       each language column, in header order;</li>
 *   <li>a field holding {@code ;}, {@code "} or a line break is written between double quotes,
 *       a quote inside it doubled: {@code 12;"Save; then close";"Salva ""tutto"""};</li>
 *   <li>a missing or empty cell falls back to the first language column; an id with no text
 *       there is missing ({@link #getText(int)} returns null);</li>
 *   <li>texts may hold the placeholders {@code {0}}, {@code {1}} …, replaced by the arguments the
 *       caller passes (com.galrolia.utils.fx.i18n.I18N); apostrophes and other braces are plain
 *       text.</li>
 * </ul>
 */
public final class CsvResourceBundle extends ResourceBundle {

    private static final String FILE_NAME = "translations.csv";
    private static final char SEPARATOR = ';';
    private static final char QUOTE = '"';

    /**
     * Nothing is read when the instance is built; the file is loaded on the first call that needs
     * texts, relative to the working directory at that moment.
     */
    public static final CsvResourceBundle INSTANCE = new CsvResourceBundle(Path.of(FILE_NAME));

    private final Path localFile;
    private List<String> columns;
    private Map<String, String[]> rows;
    /**
     * Always a valid index into every row's cells: it is 0 or below columns.size(), and each row
     * has max(1, columns.size()) cells. Volatile because setActiveColumn is not synchronized.
     */
    private volatile int activeColumn;

    CsvResourceBundle(Path localFile) {
        this.localFile = localFile;
    }

    /**
     * @return the bundled {@code translations.csv}, or null when this module holds none.
     */
    public static InputStream openJarCsvStream() {
        return CsvResourceBundle.class.getResourceAsStream(FILE_NAME);
    }

    /**
     * @return the language column headers, in file order.
     */
    public Collection<String> getAvailableColumns() {
        load();
        return columns;
    }

    /**
     * Selects the column texts are read from. Null, or a name no column has, selects the first
     * column; names are compared ignoring case.
     */
    public void setActiveColumn(String column) {
        load();
        int index = 0;
        // When two headers differ only by case, the last of them wins.
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(column)) {
                index = i;
            }
        }
        // Index 0 is also the result for an unknown name, so a mismatch on column 0 is what
        // signals that no column had the name. With no columns nothing is printed.
        if (column != null && !columns.isEmpty() && !columns.get(index).equalsIgnoreCase(column)) {
            System.err.println("[CsvResourceBundle] No column '" + column + "', using '"
                    + columns.get(0) + "'.");
        }
        activeColumn = index;
    }

    /**
     * @return the text of {@code id} in the active column (the first column when that cell is
     *         empty), or null when the id has no text.
     */
    public String getText(int id) {
        load();
        String[] cells = rows.get(String.valueOf(id));
        if (cells == null) {
            return null;
        }
        String text = cells[activeColumn];
        if (text.isEmpty()) {
            // The first cell is the fallback, e.g. "2;Close;" gives "Close" in every column.
            text = cells[0];
        }
        // Only an empty string counts as missing; a cell of spaces is returned as it is.
        return text.isEmpty() ? null : text;
    }

    @Override
    protected Object handleGetObject(String key) {
        try {
            // Non-numeric keys give null, which ResourceBundle.getObject reports as
            // MissingResourceException.
            return getText(Integer.parseInt(key.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public Enumeration<String> getKeys() {
        load();
        // Keys are the ids as written in the file, trimmed.
        return Collections.enumeration(rows.keySet());
    }

    private synchronized void load() {
        if (rows != null) {
            return;
        }
        // When nothing can be read, records stays empty, leaving no columns and no rows, so every
        // getText returns null.
        List<List<String>> records = List.of();
        // The working-directory copy takes precedence over the bundled one. A null stream from the
        // jar is allowed by try-with-resources and handled below.
        try (InputStream in = Files.exists(localFile) ? Files.newInputStream(localFile) : openJarCsvStream()) {
            if (in == null) {
                System.err.println("[CsvResourceBundle] translations.csv not found: no texts.");
            } else {
                records = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            System.err.println("[CsvResourceBundle] Failed to read translations.csv: " + e.getMessage());
        }
        List<String> header = new ArrayList<>();
        Map<String, String[]> texts = new HashMap<>();
        if (!records.isEmpty()) {
            // The first header field names the id column and is not a language.
            records.get(0).stream().skip(1).map(String::trim).forEach(header::add);
        }
        // Skips the header; Math.min keeps an empty file from throwing.
        for (List<String> record : records.subList(Math.min(1, records.size()), records.size())) {
            // At least one cell even when the header has only the id column, so cells[0] always
            // exists.
            String[] cells = new String[Math.max(1, header.size())];
            for (int i = 0; i < cells.length; i++) {
                // Short records are padded with empty cells; fields beyond the header are dropped.
                cells[i] = i + 1 < record.size() ? record.get(i + 1) : "";
            }
            // The id is matched as text against String.valueOf(id), so "07" is never found by
            // getText(7). Parse never yields an empty record, so get(0) exists.
            if (texts.put(record.get(0).trim(), cells) != null) {
                System.err.println("[CsvResourceBundle] Id " + record.get(0) + " given twice: last row kept.");
            }
        }
        columns = Collections.unmodifiableList(header);
        rows = texts;
    }

    /**
     * Splits the text into records of fields, following the format in the class comment.
     */
    private static List<List<String>> parse(String text) {
        List<List<String>> records = new ArrayList<>();
        List<String> record = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        // The BOM is skipped only as the very first character.
        int start = !text.isEmpty() && text.charAt(0) == '\uFEFF' ? 1 : 0;
        // Runs one past the end and reads a virtual '\n' there, so a last line without a line
        // break is still stored.
        for (int i = start; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            // The length check keeps the virtual end-of-text '\n' from being read as a second
            // quote.
            if (quoted && c == QUOTE && i + 1 < text.length() && text.charAt(i + 1) == QUOTE) {
                field.append(QUOTE);
                i++;
            } else if (c == QUOTE && (quoted || field.length() == 0)) {
                quoted = !quoted;
            } else if (c == '\r') {
                // dropped, so CRLF files read as LF ones
            } else if (quoted || (c != SEPARATOR && c != '\n')) {
                field.append(c);
            } else {
                record.add(field.toString());
                field.setLength(0);
                if (c == '\n') {
                    // A line holding one blank field is an empty line and is skipped.
                    if (record.size() > 1 || !record.get(0).isBlank()) {
                        records.add(record);
                    }
                    record = new ArrayList<>();
                }
            }
        }
        return records;
    }
}
