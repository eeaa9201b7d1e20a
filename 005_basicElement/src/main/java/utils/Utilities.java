/*
 * Static helpers used across the application: formatting arrays, statuses and hex values as text,
 * packing and unpacking color channels and double components, JavaFX spacers, moving work onto the
 * FX application thread, building and sizing undecorated owned stages, reading class-path text,
 * exporting chart series to a semicolon-separated file, and opening a path in the system file
 * browser. createStage makes each stage an owned window of the main window, keeps it on the
 * current theme stylesheet through a listener, and sizes it with updateStageDimension. runSafe and
 * runSafeAndWaitEnd both go through the private runLater, which runs the task on the caller's
 * thread when posting fails.
 */
package utils;

import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.images.ResourcesImages;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.undecorator2.UndecoratorRoot;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscFileChooser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import main.application.Appli;
import main.application.CssFiles;
import main.application.MainWindow;
import main.application.Resources;

public class Utilities {

    /**
     * Characters rejected in file names; the string form below holds the same nine characters in
     * the same order, for checks that search a String.
     */
    public final static char[] INVALID_FILE_CHARACTERS = { '<', '>', ':', '\"', '\\', '/', '|', '?', '*' };
    public final static String INVALID_PATH_CHARACTERS = new String(INVALID_FILE_CHARACTERS);

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Builds the same class-name@hex-hash form that Object.toString produces, even when the class
     * overrides toString.
     */
    public static String defaultToString(Object o) {
        return o.getClass().getName() + "@" + Integer.toHexString(o.hashCode());
    }

    /**
     * A null array gives the text null with no delimiters, and an empty array gives just firstChar
     * followed by endChar. Example: "(", "-", ")" with 1, 2 gives (1-2).
     */
    public static String toString(String firstChar, String separator, String endChar, int... ints) {
        StringBuilder res = new StringBuilder();
        if (ints == null) res.append("null");
        else {
            res.append(firstChar);
            boolean isFirst = true;
            for (int i : ints) {
                if (!isFirst)
                    res.append(separator);
                isFirst = false;
                res.append(i);
            }
            res.append(endChar);
        }
        return res.toString();
    }

    /**
     * Resolves to the four-argument Object overload with square brackets and comma separators, so
     * toString(1, "a") gives [1, a].
     */
    public static String toString(Object... objects) {
        return toString("[", ", ", "]", objects);
    }

    public static String toString(String firstChar, String separator, String endChar, Object... objects) {
        StringBuilder res = new StringBuilder();
        if (objects == null) res.append("null");
        else {

            res.append(firstChar);
            boolean isFirst = true;

            for (Object obj : objects) {
                if (!isFirst)
                    res.append(separator);
                // append(Object) writes null elements as the text null.
                res.append(obj);
                isFirst = false;
            }
            res.append(endChar);
        }
        return res.toString();
    }

    /**
     * Replaces backspace, tab, newline, form feed and carriage return with their two-character
     * backslash escapes and copies every other character unchanged, so a tab becomes a visible
     * backslash followed by t.
     */
    public static String toStringEscapeCharacter(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
            switch (s.charAt(i)) {
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    sb.append(s.charAt(i));

            }

        return sb.toString();

    }

    /**
     * The int getters read 8-bit channels from a packed 0xAARRGGBB value; e.g. 0xFF336699 gives
     * red 0x33, green 0x66, blue 0x99.
     */
    public static int getRed(int argb) {
        return (argb & 0x00FF0000) >> 16;
    }

    public static int getGreen(int argb) {
        return (argb & 0x0000FF00) >> 8;
    }

    public static int getBlue(int argb) {
        return (argb & 0x000000FF);
    }

    /**
     * The long getters read 16-bit channels instead: red from bits 32 to 47, green from 16 to 31
     * and blue from 0 to 15.
     */
    public static long getRed(long argb) {
        return (argb & 0xFFFF_0000_0000L) >> 32;
    }

    public static long getGreen(long argb) {
        return (argb & 0xFFFF0000L) >> 16;
    }

    public static long getBlue(long argb) {
        return (argb & 0x0000FFFFL);
    }

    /**
     * Each channel is masked to 8 bits before shifting, so an out-of-range input wraps and never
     * spills into the neighbouring channel; e.g. red 256 contributes 0.
     */
    public static int getARGB(int red, int green, int blue, int alpha) {
        return (blue & 0xFF) + ((green & 0xFF) << 8) + ((red & 0xFF) << 16) + ((alpha & 0xFF) << 24);
    }

    public static int getARGB(int red, int green, int blue) {
        return getARGB(red, green, blue, 0xFF);
    }

    /**
     * Channels in 0 to 1 are scaled by 255 and truncated, so 0.5 becomes 127 and 1.0 becomes 255.
     */
    public static int getARGB(double red, double green, double blue) {
        return getARGB((int) (red * 255), (int) (green * 255), (int) (blue * 255));
    }

    /**
     * Builds an opaque gray from one level in 0 to 255: the level is copied into the blue, green
     * and red bytes, and subtracting 0x01000000 from a zero alpha byte wraps it to 0xFF; e.g. 0x10
     * gives 0x101010 minus 0x01000000, which is 0xFF101010.
     */
    public static int getARGB(int color) {
        return color + (color << 8) + (color << 16) - 0x0100_0000;
    }

    /**
     * The mask keeps a negative short to its 16-bit pattern, so -1 gives 0xffff; shorter results
     * are left-padded with zeros to four digits, e.g. 10 gives 0x000a.
     */
    public static String toHexString(short s) {
        String hexString = Integer.toHexString(0xFFFF & s);
        StringBuilder res = new StringBuilder("0x");
        for (int i = hexString.length(); i < 4; i++)
            res.append("0");
        res.append(hexString);
        return res.toString();
    }

    /**
     * Pads to eight hex digits, so 255 gives 0x000000ff; negative values already have eight digits
     * from Integer.toHexString.
     */
    public static String toHexString(int s) {
        String hexString = Integer.toHexString(s);
        StringBuilder res = new StringBuilder("0x");
        for (int i = hexString.length(); i < 8; i++)
            res.append("0");
        res.append(hexString);
        return res.toString();
    }

    /**
     * Empty pane that grows vertically inside a VBox to push its siblings apart; the vSpacer style
     * class lets themes style it.
     */
    public static javafx.scene.layout.Pane generateVSpacer() {
        javafx.scene.layout.Pane res = new javafx.scene.layout.Pane();
        res.getStyleClass().add("vSpacer");
        VBox.setVgrow(res, Priority.ALWAYS);
        return res;
    }

    public static javafx.scene.layout.Pane generateHSpacer() {
        javafx.scene.layout.Pane res = new javafx.scene.layout.Pane();
        res.getStyleClass().add("hSpacer");
        HBox.setHgrow(res, Priority.ALWAYS);
        return res;
    }

    // Runs the task directly when it cannot be posted to the FX thread;
    // returns whether it was posted
    private static boolean runLater(Runnable r) {
        try {
            Platform.runLater(r);
            return true;
        } catch (Exception e) {
            r.run();
            return false;
        }
    }

    /**
     * Runs at once when already on the FX thread, so the call stays synchronous there; otherwise
     * the task is queued.
     */
    public static void runSafe(Runnable r) {
        if (Platform.isFxApplicationThread())
            r.run();
        else
            runLater(() -> r.run());
    }

    public static void runSafeAndWaitEnd(Runnable r) {
        if (Platform.isFxApplicationThread())
            r.run();
        else {
            // A new lock on each call, so concurrent callers never wake each other.
            Object lock = new Object();
            // The caller holds the lock while posting, so the FX task blocks at its own
            // synchronized block until wait() below releases the lock; notify therefore cannot
            // fire before the caller is waiting.
            synchronized (lock) {
                boolean isAsync = runLater(() -> {
                    synchronized (lock) {
                        try {
                            r.run();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        } finally {
                            // Notifying in finally wakes the waiting caller even when the task
                            // throws.
                            lock.notify();
                        }

                    }
                });
                // When posting failed, runLater has already run the task on this thread,
                // re-entering the lock it holds, so there is nothing to wait for.
                if (isAsync)
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Returns an existing stage unchanged, so repeated calls reuse one window; otherwise builds an
     * application-modal utility stage that does not close on outside clicks, then applies the
     * given width.
     */
    public static InscStage getOrCreateModal(
            InscStage existingStage,
            Region root,
            double width,
            InscStage.ScreenId screenId) {
        if (existingStage != null)
            return existingStage;
        InscStage stage = Utilities.createStage(root, false, true, true, screenId);
        stage.setWidth(width);
        stage.sizeToScene();

        return stage;
    }

    /**
     * closeIfClickedOut takes precedence over modal: when it is set, the stage is never made
     * modal.
     */
    public static InscStage createStage(Region root, boolean closeIfClickedOut, boolean modal, boolean utility,
            InscStage.ScreenId screenId) {
        InscStage stage = new InscStage(screenId);

        stage.getIcons().add(ResourcesImages.LOGO);

        // The transparent style drops the system decorations; UndecoratorRoot below draws its own
        // window frame around root.
        stage.initStyle(StageStyle.TRANSPARENT);

        root.getStyleClass().add("modalRoot");

        UndecoratorRoot undecorator = new UndecoratorRoot(root);
        undecorator.setUtility(utility);

        Scene scene = new Scene(undecorator);
        scene.setFill(Color.TRANSPARENT);
        stage.setScene(scene);

        // link css
        CssFiles.getThemeProperty()
                .addListener((ChangeListener<String>) (obs, ov, nv) -> {
                    // Swaps the previous theme stylesheet for the new one on each theme change, so
                    // open stages follow theme switches.
                    scene.getStylesheets().remove(ov);
                    scene.getStylesheets().add(nv);
                });
        scene.getStylesheets().add(CssFiles.getThemeProperty().get());
        scene.getStylesheets().addAll(CssFiles.ALL_FILES);

        stage.initOwner(MainWindow.getStage());

        if (closeIfClickedOut) {
            // Each time the main window regains focus, for example after a click back into it,
            // this stage is hidden.
            MainWindow.getStage().focusedProperty()
                    .addListener((ChangeListener<Boolean>) (obs, ov, nv) -> {
                        if (nv)
                            stage.hide();
                    });
            undecorator.showWindowBtn(false);
        } else if (modal)
            stage.initModality(Modality.APPLICATION_MODAL);

        // Once shown, every Parent under root requests a new layout, run on the FX thread.
        stage.setOnShown(e -> runSafe(() -> {
            Set<Node> nodes = root.lookupAll("*");
            for (Node node : nodes) {
                if (node instanceof Parent parent)
                    parent.requestLayout();
            }
        }));
        // Sizes the stage from root's preferred size before it is first shown.
        updateStageDimension(stage, root);

        return stage;
    }

    /**
     * CSS and layout run first so prefWidth and prefHeight reflect styled sizes; STAGE_PADDING is
     * then added to each dimension, e.g. a 400 by 300 root gives a 430 by 330 stage.
     */
    public static void updateStageDimension(InscStage stage, Region root) {
        root.applyCss();
        root.layout();
        root.autosize();
        
        double width = root.prefWidth(-1) + STAGE_PADDING;
        double height = root.prefHeight(-1) + STAGE_PADDING;

        stage.setWidth(width);
        stage.setHeight(height);
    }

    /**
     * Looks the name up through the class loader of Resources, so fileName is relative to the
     * class-path root.
     */
    public static boolean rootFileExists(String fileName) {
        return Resources.class.getClassLoader().getResourceAsStream(fileName) != null;
    }

    public static String readRootFile(String fileName) {
        return readStringFromStream(Resources.class.getClassLoader().getResourceAsStream(fileName));
    }

    /**
     * Decodes the stream as UTF-8 one character at a time and closes it; a null stream gives null,
     * and so does a read failure, after its stack trace is printed.
     */
    public static String readStringFromStream(InputStream inputStream) {
        try {
            if (inputStream == null)
                return null;

            StringBuilder textBuilder = new StringBuilder();
            try (Reader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName(StandardCharsets.UTF_8.name())))) {
                int c = 0;
                while ((c = reader.read()) != -1)
                    textBuilder.append((char) c);
            }
            return textBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing when the save dialog is cancelled. Points from all series are grouped by X
     * value into one row per distinct X, each row holding one slot per series in chart order; a
     * slot with no point for that X stays null and is written as an empty cell. Example: with two
     * series and X 3 present only in the second, the row is 3;;y; where y is that Y value.
     */
    public static void exportChart(XYChart<Number, Number> chart) {
        InscFileChooser chooser = new InscFileChooser();
        chooser.addExtensionFilter("csv", new String[] { ".csv" });
        File saveFile = chooser.showSaveDialog(MainWindow.getStage());
        Map<Number, Number[]> map = new HashMap<>();
        if (saveFile != null) {
            int size = chart.getData().size();
            int seriesIndex = 0;
            for (Series<Number, Number> series : chart.getData()) {
                for (Data<Number, Number> data : series.getData()) {
                    if (!map.containsKey(data.getXValue()))
                        map.put(data.getXValue(), new Number[size]);
                    // seriesIndex selects the column of the current series; a repeated X within
                    // one series overwrites the earlier Y.
                    map.get(data.getXValue())[seriesIndex] = data.getYValue();
                }
                seriesIndex++;
            }

            // Write to file.
            try (OutputStreamWriter output = new OutputStreamWriter(new FileOutputStream(saveFile))) {
                // Write header.
                output.write("Image Index;");
                for (Series<Number, Number> series : chart.getData())
                    output.write(series.getName() + ";");
                output.write("\n");

                // Write time Series.
                for (Entry<Number, Number[]> entry : map.entrySet()) {
                    Number index = entry.getKey();
                    Number[] datas = entry.getValue();

                    // Every cell, including the last, ends with a semicolon.
                    output.write(index.toString() + ";");
                    for (Number data : datas)
                        output.write(String.valueOf(data == null ? "" : data) + ";");
                    output.write("\n");
                }
                // On success a popup shows the absolute path of the written file; a write failure
                // goes to the error dialog instead.
                MainWindow.displayPopUp(I18N.get(151, saveFile.getAbsolutePath()));
            } catch (IOException e) {
                DisplayError.display(Appli.getStage(), e);
            }
        }
    }

    /**
     * Keeps the low 52 bits of the IEEE 754 double layout, the stored fraction without sign or
     * exponent.
     */
    public static long getMantissaBits(double value) {
        long lowest52BitsSet = 0xFFFF_FFFF_FFFFFl;
        return Double.doubleToLongBits(value) & lowest52BitsSet;
    }

    /**
     * Adds the implicit leading bit 2^52 to the stored fraction; for 1.0 the fraction is zero,
     * giving 2^52.
     */
    public static long getMantissa(double value) {
        long hidden1 = 0x10_0000_0000_0000l;
        return hidden1 + getMantissaBits(value);
    }

    /**
     * Masks the 11 exponent bits above the fraction, which also drops the sign bit, then removes
     * the bias 1023; e.g. 8.0 has biased exponent 1026, giving 3.
     */
    public static long getExponent(double value) {
        int exponentOffset = 52;
        long lowest11Bits = 0x7FF;
        long shiftedBiasedExponent = Double.doubleToLongBits(value) & (lowest11Bits << exponentOffset);
        long biasedExponent = shiftedBiasedExponent >> exponentOffset;
        return biasedExponent - 1023;
    }

    /**
     * Uppercases the first character and every character that follows whitespace, lowercasing all
     * others; e.g. hELLO wORLD gives Hello World. Null stays null.
     */
    public static String capitalize(String string) {
        if (string == null)
            return null;
        char[] capitalizedChars = new char[string.length()];
        boolean upperCaseNext = true;
        char curChar;

        for (int i = 0; i < capitalizedChars.length; i++) {
            curChar = string.charAt(i);
            capitalizedChars[i] = upperCaseNext ? Character.toUpperCase(curChar) : Character.toLowerCase(curChar);
            upperCaseNext = Character.isWhitespace(curChar);
        }

        return new String(capitalizedChars);
    }
    
    /**
     * Joins the per-status text with no separator; each block already ends with a newline.
     */
    public static String toString(Iterable<Status> statusList) {
        StringBuilder res = new StringBuilder();
        for (Status status : statusList)
            res.append(toString(status));
        return res.toString();
    }
    
    /**
     * A header line, then the tags, then each parameter's print() on its own tab-indented line.
     */
    public static String toString(Status status) {
        StringBuilder res = new StringBuilder();
        res.append("Status \n");
        res.append("\tTags : " + status.getTags() + "\n");
        for (StatusParam param : status.getParamList())
            res.append("\t").append(param.print()).append("\n");
        return res.toString();
    }
    
    /**
     * Picks the launcher by substring of the lowercased os.name; a missing property becomes empty
     * and falls through to xdg-open. The process is started without waiting for it, and a start
     * failure is only printed.
     */
    public static void openInExplorer(String path) {
        try {
            String os = System.getProperty("os.name", "").toLowerCase();
            if (os.contains("win"))
                new ProcessBuilder("explorer", path).start();
            else if (os.contains("mac"))
                new ProcessBuilder("open", path).start();
            else // linux par defaut
                new ProcessBuilder("xdg-open", path).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pixels added to both width and height of a stage in updateStageDimension.
     */
    public static final int STAGE_PADDING = 30;

}
