/*
 * Each test writes a small CSV to a temporary translations.csv and builds its own bundle on that
 * path through the package-private constructor, so the file in the working directory and the
 * INSTANCE are never read.
 */
package com.galrolia.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvResourceBundleTest {

    @TempDir
    Path dir;

    /**
     * The bundle only reads the file on its first lookup, so the file has to be written before any
     * call.
     */
    private CsvResourceBundle bundle(String csv) throws IOException {
        Path file = dir.resolve("translations.csv");
        Files.writeString(file, csv, StandardCharsets.UTF_8);
        return new CsvResourceBundle(file);
    }

    @Test
    void activeColumnIsReadAndEmptyCellsFallBackToFirstColumn() throws IOException {
        // A byte order mark, CRLF line ends and a blank line: the mark is skipped, each \r is
        // dropped and the empty record is left out. Id 2 has an empty IT cell.
        CsvResourceBundle bundle = bundle("\uFEFFId;EN;IT\r\n1;Yes;Sì\r\n\r\n2;Close;\r\n");
        assertEquals(List.of("EN", "IT"), List.copyOf(bundle.getAvailableColumns()));

        // "it" finds the IT column because names are compared ignoring case. The empty IT cell of
        // id 2 falls back to EN "Close".
        bundle.setActiveColumn("it");
        assertEquals("Sì", bundle.getText(1));
        assertEquals("Close", bundle.getText(2));

        // No FR column exists, so index 0 (EN) is selected.
        bundle.setActiveColumn("FR");
        assertEquals("Yes", bundle.getText(1));
    }

    @Test
    void missingIdHasNoText() throws IOException {
        // Id 2 has no row, and id 3 has only an empty first-column cell, so both give null.
        CsvResourceBundle bundle = bundle("Id;EN\n1;Yes\n3;\n");
        assertNull(bundle.getText(2));
        assertNull(bundle.getText(3));
    }

    @Test
    void quotedFieldsHoldSeparatorsQuotesAndLineBreaks() throws IOException {
        // Row 7's quoted field holds a separator, doubled quotes and a line break. In row 8 the
        // quotes follow text inside the field, so they stay as plain characters.
        CsvResourceBundle bundle = bundle("Id;EN\n7;\"Save; then \"\"close\"\"\nnow\"\n8;5 \"inch\"\n");
        bundle.setActiveColumn(null);
        assertEquals("Save; then \"close\"\nnow", bundle.getText(7));
        assertEquals("5 \"inch\"", bundle.getText(8));
    }
}
