/*
 * Fills the shared USED map once, in collect, by walking the Java sources of the sibling modules
 * and scanning each file with regular expressions for text-id lookups. For each lookup it records
 * the id, and the argument count where the call shows one. The id is read from a literal, a
 * two-literal ternary, a same-file int constant or a FORWARDED name. Both tests then compare USED
 * with the CSV: one checks placeholders against argument counts, the other looks for rows no id
 * uses.
 */
package com.galrolia.i18n;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checks the bundled translations.csv against the text ids the sources use. The sources are read
 * from the sibling modules (the working directory is this module's folder).
 */
class TranslationsCsvTest {

    /**
     * The paths are relative to the working directory. A module whose src/main/java is missing is
     * skipped in collect.
     */
    private static final List<String> SOURCE_MODULES =
            List.of("../002_galrolia", "../005_basicElement", "../008_utilsFx", "../011_graph");
    /**
     * The bundle is built on this path directly, so the checks use the module's own resource file
     * and not a working-directory copy.
     */
    private static final Path CSV = Path.of("src/main/resources/com/galrolia/i18n/translations.csv");

    private static final Pattern CODE_OR_COMMENT =
            Pattern.compile("\"(?:\\\\.|[^\"\\\\])*\"|'(?:\\\\.|[^'\\\\])*'|//[^\\n]*|/\\*[\\s\\S]*?\\*/");
    /**
     * The match ends just after the opening parenthesis, which is where arguments starts
     * splitting.
     */
    private static final Pattern CALL = Pattern.compile("(?:\\bI18N\\.(?:get|createStringBinding)|\\.ofKey)\\s*\\(");
    private static final Pattern MESSAGE_FORMAT = Pattern.compile("\\bMessageFormat\\.format\\s*\\(");
    /**
     * Applied to the 40 characters before a lookup call: a match means the call is the first
     * argument of MessageFormat.format and has already been counted.
     */
    private static final Pattern FORMATTED_CALL = Pattern.compile("MessageFormat\\.format\\s*\\(\\s*$");
    /**
     * Matches a whole first argument such as I18N.get(12) or I18N.createStringBinding(12).get().
     * Group 1 is the id.
     */
    private static final Pattern FORMATTED_TEXT = Pattern.compile("I18N\\.\\w+\\((\\d+)\\)(?:\\.get\\(\\))?");
    /**
     * Matches a first argument such as "(flag ? 12 : 13)". Both ids are recorded.
     */
    private static final Pattern TERNARY = Pattern.compile(".*\\?\\s*(\\d+)\\s*:\\s*(\\d+)\\)?");
    /** Int constants named *_KEY hold ids handed on to I18N (widgets, name generator categories). */
    private static final Pattern KEY_CONSTANT = Pattern.compile("static final int (\\w+_KEY)\\s*=\\s*(\\d+);");
    /** Enum-to-id switches of the files with I18N.bind mappers or getXxxI18nKey helpers. */
    private static final Pattern MAPPER_FILE = Pattern.compile("I18N\\.bind\\(|\\bint \\w*I18[nN]Key\\(");
    /**
     * Group 1 is the id of an arrow case ("case A, B -> 12"), group 2 that of a colon case ("case
     * A: return 12;").
     */
    private static final Pattern MAPPER_CASE =
            Pattern.compile("case [\\w, ]+->\\s*(\\d+)|case \\w+\\s*:\\s*return (\\d+);");
    /**
     * Captures the index of each {n} placeholder in a text.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

    /**
     * Variables and parameters given to I18N instead of an id, with the ids they carry. An empty
     * array: the ids are collected by the patterns above or at the callers' own I18N calls.
     */
    private static final Map<String, int[]> FORWARDED = Map.of(
            // ConfigurationEditDialog.addRow / addOptionalRow(grid, row, labelKey, field)
            "labelKey", new int[] {479, 1678, 1679, 1680, 1681},
            // ConfigurationPathEditor.createHint(hintKey), createHint(1685)
            "key", new int[] {1685, 1696, 1697, 1698},
            // GeneratorAndCategory.category: TiffName.*_KEY and the same literals in MetadataFileName, MdaTiffName
            "category", new int[] {794, 229, 230},
            // PositionPatternView.setBackBtnName(int): MosaicDimensionCtrl, TilingParamMultiEdition, WellPlateHCSView
            "backBtnNameId", new int[] {777, 778},
            // ChartPaneEditor.RectangleRoot: int addNodeText = 254
            "addNodeText", new int[] {254},
            // ChartPaneEditor: switch of getChartTypeI18nKey
            "getChartTypeI18nKey(type)", new int[0],
            // 008 widgets: *_KEY constants (UndecoratorRoot, DisplayError, DisplayWarning) and ofKey callers
            "tooltipKey", new int[0],
            "titleKey", new int[0],
            "i18nKey", new int[0]);

    /** Every id used, with the argument counts its call sites pass (none recorded: no argument). */
    private static final Map<Integer, Set<Integer>> USED = new TreeMap<>();
    /**
     * Set at the end of collect, after every source has been scanned.
     */
    private static CsvResourceBundle bundle;

    @BeforeAll
    static void collect() throws IOException {
        // A wrong working directory fails here instead of leaving USED empty.
        assertTrue(Files.isDirectory(Path.of("../005_basicElement/src/main/java")), "sources not found");
        for (String module : SOURCE_MODULES) {
            Path root = Path.of(module, "src/main/java");
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(f -> f.toString().endsWith(".java")).forEach(TranslationsCsvTest::scan);
                }
            }
        }
        // The CSV itself is read on the bundle's first getText or getKeys.
        bundle = new CsvResourceBundle(CSV);
    }

    @Test
    void everyUsedIdHasAnEnglishTextWithThePlaceholdersItsCallersFill() {
        // Faults are gathered, not asserted one by one, so a single run reports every bad id.
        List<String> faults = new ArrayList<>();
        USED.forEach((id, argCounts) -> {
            String text = bundle.getText(id);
            if (text == null || text.isBlank()) {
                faults.add(id + ": no EN text");
                return;
            }
            Set<Integer> placeholders = new TreeSet<>();
            PLACEHOLDER.matcher(text).results().forEach(m -> placeholders.add(Integer.parseInt(m.group(1))));
            // An id with no recorded count is checked against zero arguments, so its text may hold
            // no placeholder. With counts {2}, "Saved {0} of {1}" passes while "Saved {1}" fails.
            for (int count : argCounts.isEmpty() ? Set.of(0) : argCounts) {
                // The comparison is on sets, so a repeated {0} or a different placeholder order
                // still passes. Only the exact indices 0..count-1 count.
                if (!placeholders.equals(IntStream.range(0, count).boxed().collect(Collectors.toSet()))) {
                    faults.add(id + ": " + count + " argument(s) for '" + text + "'");
                }
            }
        });
        assertTrue(faults.isEmpty(), String.join("\n", faults));
    }

    @Test
    void noRowForAnIdNothingUses() {
        // A non-numeric id in the file makes Integer.valueOf throw, and the test fails.
        List<String> unused = Collections.list(bundle.getKeys()).stream()
                .filter(key -> !USED.containsKey(Integer.valueOf(key.trim())))
                .sorted().collect(Collectors.toList());
        assertTrue(unused.isEmpty(), "rows nothing uses: " + unused);
    }

    private static void scan(Path file) {
        String code;
        try {
            // Comments are blanked first, so a commented-out lookup is not counted.
            code = stripComments(Files.readString(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Only constants declared in the same file are resolved by name.
        Map<String, Integer> constants = new HashMap<>();
        Matcher constant = Pattern.compile("static final int (\\w+)\\s*=\\s*(\\d+);").matcher(code);
        while (constant.find()) {
            constants.put(constant.group(1), Integer.valueOf(constant.group(2)));
        }
        // Every *_KEY constant counts as used, with no argument count.
        KEY_CONSTANT.matcher(code).results().forEach(m -> use(Integer.parseInt(m.group(2)), null));
        // Case labels are read only in files with a bind mapper or a *I18nKey method, so unrelated
        // switches that return numbers are not taken for ids.
        if (MAPPER_FILE.matcher(code).find()) {
            MAPPER_CASE.matcher(code).results()
                    .forEach(m -> use(Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2)), null));
        }
        Matcher format = MESSAGE_FORMAT.matcher(code);
        while (format.find()) {
            // The first argument is the text lookup and the rest fill it.
            // MessageFormat.format(I18N.get(12), a, b) records id 12 with 2 arguments.
            List<String> args = arguments(code, format.end());
            Matcher text = FORMATTED_TEXT.matcher(args.get(0));
            if (text.matches()) {
                use(Integer.parseInt(text.group(1)), args.size() - 1);
            }
        }
        Matcher call = CALL.matcher(code);
        while (call.find()) {
            // Math.max keeps the look-back window inside the file when the call starts within 40
            // characters of the beginning.
            if (FORMATTED_CALL.matcher(code.substring(Math.max(0, call.start() - 40), call.start())).find()) {
                continue; // counted with the MessageFormat arguments above
            }
            List<String> args = arguments(code, call.end());
            String first = args.get(0);
            // Arguments after the id are counted, but a lone "new Object[0]" counts as none.
            // I18N.get(5, name) gives 1, I18N.get(5) and I18N.get(5, new Object[0]) give 0.
            int count = args.size() == 2 && args.get(1).equals("new Object[0]") ? 0 : args.size() - 1;
            Matcher ternary = TERNARY.matcher(first);
            if (first.matches("\\d+")) {
                use(Integer.parseInt(first), count);
            } else if (ternary.matches()) {
                use(Integer.parseInt(ternary.group(1)), count);
                use(Integer.parseInt(ternary.group(2)), count);
            } else if (constants.containsKey(first)) {
                use(constants.get(first), count);
            } else {
                // Any first argument that is not a literal, a ternary or a same-file constant must
                // be a FORWARDED name; otherwise the assertion names the file.
                assertTrue(FORWARDED.containsKey(first), file + ": id from '" + first + "' not accounted for");
                for (int id : FORWARDED.get(first)) {
                    // Forwarded ids get no count, so unless another call site records one they are
                    // checked against zero placeholders.
                    use(id, null);
                }
            }
        }
    }

    /**
     * Creates the id's entry even when argCount is null, so the id is checked and its row counts
     * as used.
     */
    private static void use(int id, Integer argCount) {
        Set<Integer> counts = USED.computeIfAbsent(id, k -> new TreeSet<>());
        if (argCount != null) {
            counts.add(argCount);
        }
    }

    /** Blanks the comments, keeping string and char literals. */
    private static String stripComments(String code) {
        // Comments become a single space. Literals are put back through quoteReplacement because a
        // $ or \ in them would otherwise be read as replacement syntax.
        return CODE_OR_COMMENT.matcher(code).replaceAll(
                m -> m.group().startsWith("/") ? " " : Matcher.quoteReplacement(m.group()));
    }

    /** @return the top-level arguments of the call whose '(' ends at {@code start}, whitespace-collapsed. */
    private static List<String> arguments(String code, int start) {
        List<String> args = new ArrayList<>();
        // One depth counter covers all three bracket kinds.
        int depth = 0;
        int from = start;
        for (int i = start; i < code.length(); i++) {
            char c = code.charAt(i);
            // The contents of a string or char literal are skipped so that brackets and commas in
            // it are ignored. A backslash also skips the escaped character.
            if (c == '"' || c == '\'') {
                for (i++; code.charAt(i) != c; i++) {
                    if (code.charAt(i) == '\\') {
                        i++;
                    }
                }
            } else if (c == '(' || c == '[' || c == '{') {
                depth++;
            } else if ((c == ')' || c == ']' || c == '}') && depth-- == 0 || c == ',' && depth == 0) {
                // Whitespace is collapsed so that an argument spread over several lines compares
                // as one line, for example "new Object[0]".
                args.add(code.substring(from, i).trim().replaceAll("\\s+", " "));
                if (c != ',') {
                    return args;
                }
                from = i + 1;
            }
        }
        // The code ended before the closing bracket of the call.
        throw new IllegalStateException("unclosed call at " + start);
    }
}
