/*
 * Maps raw pixel values to ARGB colours through a 256-entry lookup table. The part of the table in
 * use is set by a contrast range and a threshold range, held in a ContrastAndThreshold as values
 * that updateLut multiplies by 255 to get table indexes. Setters change those values and drop the
 * cached scaled and contrast-only tables, and getLut and getContrastLut rebuild them lazily on the
 * next read. applyLut and applyContrast first rescale a pixel value onto 0..255. The auto-contrast
 * methods derive a contrast range from an image and write it into that image's own table.
 */
package basicElement.imageTreatment;

import basicElement.fxElement.AutoContrast;
import basicElement.fxElement.AutoContrastMode;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;

import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.scene.paint.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utilities;

/* 
Contrast and threshold values are not pixel values but indexes on the LUT. The scaledLut is the full LUT restricted
to the contrast range and the threshold, spread over LUT_SIZE entries.
*/
public class ScaleAndLut {

    private final static String CONTRAST_AND_THRESHOLD = "ContrastAndThreshold";
    private static final int LUT_SIZE = 256;
    private static final int INDEX_MAX = LUT_SIZE - 1;

    /**
     * Built once when the class loads, before defaultLUT, from the files found by
     * generateCustomLuts.
     */
    public static final Map<String, int[]> presetLuts = generateCustomLuts();
    public static final int[] defaultLUT = generateDefaultLut();

    private ContrastAndThreshold scaleBackup;
    private ContrastAndThreshold scale = new ContrastAndThreshold();
    List<LutSpecialInterval> specialIntervals = new ArrayList<>();
    private List<ImageMask> masks = new ArrayList<>();

    /**
     * Starts as the shared static defaultLUT array itself, not a copy.
     */
    private int[] fullLut = defaultLUT;
    private int[] scaledLut; //cropped fullLut. the LUT effectively applied
    private int[] contrastOnlyLut; // scaledLut but without threshold

    static final int AUTO_THRESHOLD = 1000;

    /**
     * Passed to AutoContrast on every auto-scale and overwritten only by the manual path.
     */
    private int manualContrastThreshold = 0;
    private boolean autoContrast = true;
    /**
     * Last image auto-contrast ran on, so repeated calls with the same image do nothing; null
     * forces the next call to recompute.
     */
    private MdaImage autoContrastImage;

    public ScaleAndLut(double contrastMin, double contrastMax, double thresholdMin, double thresholdMax, int[] lut) {
        setContrastMinMax(contrastMin, contrastMax);
        setThresholdMinMax(thresholdMin, thresholdMax);
        this.fullLut = lut;
    }

    public ScaleAndLut(double min, double max, int[] lut) {
        setContrastMinMax(min, max);
        this.fullLut = lut;
    }

    public ScaleAndLut(double min, double max) {
        setContrastMinMax(min, max);
    }

    public ScaleAndLut() {
        this(0, 1);
    }

    public ScaleAndLut(int[] lut) {
        this(0, 1, lut);
    }

    /**
     * The cached tables start null, so they are built from the restored scale and table on first
     * use. LUT entries past 256 are ignored, and a shorter array leaves the remaining entries 0. A
     * missing "Auto" key reads as false.
     */
    public ScaleAndLut(JSONObject json) throws JSONException {
        scale = new ContrastAndThreshold(json.getJSONObject(CONTRAST_AND_THRESHOLD));
        fullLut = new int[LUT_SIZE];
        JSONArray lutJson = json.getJSONArray("LUT");
        for (int i = 0; i < LUT_SIZE && i < lutJson.length(); i++) {
            fullLut[i] = lutJson.getInt(i);
        }
        autoContrast = json.optBoolean("Auto");
    }

    /**
     * Fields already hold their defaults here, so a null source leaves a default instance.
     */
    public ScaleAndLut(ScaleAndLut lut) {
        set(lut);
    }

    /**
     * Copies the scale so later edits stay independent, but shares the full table array with the
     * source. Special intervals and masks are not copied.
     */
    public void set(ScaleAndLut lut) {
        if (lut != null) {
            this.scale = new ContrastAndThreshold(lut.scale);
            this.autoContrast = lut.autoContrast;
            this.fullLut = lut.fullLut;
            clearLut();
        }
    }

    //Update manually range of pixel index (from min & max contrast), and eventual gap added by threshold min
    private int[][] updateLut() {
        // Casting truncates: a contrast range of 0.2 to 0.8 gives indexes 51 and 204.
        int contrastMinInt = (int) (scale.getContrastMin() * INDEX_MAX);
        int contrastMaxInt = (int) (scale.getContrastMax() * INDEX_MAX);
        int thresholdMinInt = (int) (scale.getThresholdMin() * INDEX_MAX);
        int thresholdMaxInt = (int) (scale.getThresholdMax() * INDEX_MAX);

        int[] newScaledLut = new int[LUT_SIZE];
        int[] newContrastOnlyLut = new int[LUT_SIZE];

        // Entries up to the contrast minimum get the first table colour if the threshold admits
        // them, and opaque black otherwise.
        for (int i = 0; i <= contrastMinInt; i++) {
            newScaledLut[i] = i >= thresholdMinInt && i <= thresholdMaxInt ? fullLut[0] : 0xFF000000;
            newContrastOnlyLut[i] = 0;
        }

        for (int i = contrastMinInt + 1; i < contrastMaxInt; i++) {
            if (i >= thresholdMinInt && i <= thresholdMaxInt) {
                // Stretches the contrast window over the whole table. With the range 51..204,
                // index 127 gives 255*76/153 = 126, so it takes fullLut[126].
                int contrast = INDEX_MAX * (i - contrastMinInt) / (contrastMaxInt - contrastMinInt);
                newScaledLut[i] = fullLut[contrast];
                newContrastOnlyLut[i] = contrast;
            } else {
                newScaledLut[i] = 0xFF000000;
                newContrastOnlyLut[i] = 0;
            }
        }
        // From the contrast maximum upward, admitted entries take the last colour, and rejected
        // ones get 0.
        for (int i = contrastMaxInt; i < newScaledLut.length; i++) {
            if (i >= thresholdMinInt && i <= thresholdMaxInt) {
                newScaledLut[i] = fullLut[INDEX_MAX];
                newContrastOnlyLut[i] = INDEX_MAX;
            } else {
                newScaledLut[i] = 0;
                newContrastOnlyLut[i] = 0;
            }
        }
        // When min and max meet, the middle loop is empty and the division above is never reached;
        // the single index takes its own full LUT colour. The contrast-only LUT receives the
        // matching index.
        if (contrastMinInt == contrastMaxInt) {
            newScaledLut[contrastMinInt] = fullLut[contrastMinInt];
            newContrastOnlyLut[contrastMinInt] = contrastMinInt;
        }
        // Returns the fresh arrays as well, so callers need not read the fields again.
        scaledLut = newScaledLut;
        contrastOnlyLut = newContrastOnlyLut;
        return new int[][] { newScaledLut, newContrastOnlyLut };

    }

    public void setSpecialLutInterval(LutSpecialInterval[] intervals) {
        this.specialIntervals.clear();
        // Replaces the previous intervals rather than appending to them.
        Collections.addAll(specialIntervals, intervals);
    }

    public LutSpecialInterval[] getSpecialIntervals() {
        return specialIntervals.toArray(new LutSpecialInterval[0]);
    }

    public List<ImageMask> getMasks() {
        return masks;
    }

    public void setMasks(List<ImageMask> masks) {
        this.masks = masks;

    }

    private static Map<String, int[]> generateCustomLuts() {
        // Looks in resources/lut under the working directory. If that folder is missing, listFiles
        // returns null and the map stays empty.
        File dir = new File(System.getProperty("user.dir") + File.separator + "resources" + File.separator + "lut");
        Map<String, int[]> res = new HashMap<>();

        File[] listFiles = dir.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                if (file.exists()) {
                    try (Stream<String> lines = Files.lines(file.toPath())) {
                        int[] lut = new int[LUT_SIZE];
                        // Each non-blank line is "index r g b", separated by single spaces.
                        // Indexes not listed stay 0, and the table is stored under the file name,
                        // extension included.
                        lines.map(String::trim).filter(s -> !s.isEmpty()).forEach(s -> {
                            String[] split = s.split(" ");
                            int i = Integer.parseInt(split[0]);
                            int r = Integer.parseInt(split[1]);
                            int g = Integer.parseInt(split[2]);
                            int b = Integer.parseInt(split[3]);
                            lut[i] = Utilities.getARGB(r, g, b);
                        });
                        res.put(file.getName(), lut);
                    } catch (IOException e) {
                        // A file that cannot be read is skipped, and the other files are still
                        // loaded.
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    public static int[] generateDefaultLut() {
        int[] res = new int[LUT_SIZE];
        for (int i = 0; i < LUT_SIZE; i++) {
            // Entry i is Utilities.getARGB(i) for every index 0..255.
            res[i] = Utilities.getARGB(i);
        }
        return res;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Built on the table contents, scale and special intervals only, matching equals. Masks,
        // the auto flag and the pixel min and max are ignored.
        result = prime * result + Arrays.hashCode(fullLut);
        result = prime * result + (scale == null ? 0 : scale.hashCode());
        result = prime * result + (specialIntervals == null ? 0 : specialIntervals.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ScaleAndLut other = (ScaleAndLut) obj;
        if (!Arrays.equals(fullLut, other.fullLut))
            return false;
        if (scale == null) {
            if (other.scale != null)
                return false;
        } else if (!scale.equals(other.scale))
            return false;
        if (specialIntervals == null) {
            if (other.specialIntervals != null)
                return false;
        } else if (!specialIntervals.equals(other.specialIntervals))
            return false;
        return true;
    }

    public static int[] generateLut(Color color) {
        return generateLut(color, 1);
    }

    public static int[] generateLut(Color color, double alpha) {
        int[] res = new int[LUT_SIZE];
        for (int i = 0; i < LUT_SIZE; i++) {
            // Each channel grows linearly with the index and stops at 255. For example, a channel
            // of 1.0 with alpha 2 gives 400 at index 200, stored as 255.
            int red = Math.min(255, (int) (i * color.getRed() * alpha));
            int green = Math.min(255, (int) (i * color.getGreen() * alpha));
            int blue = Math.min(255, (int) (i * color.getBlue() * alpha));
            res[i] = Utilities.getARGB(red, green, blue);
        }
        return res;
    }

    /**
     * Sets the contrast range. The scaled LUT is not cleared if the values stay the same.
     * 
     * @param min contrast minimum
     * @param max contrast maximum
     */
    public final void setContrastMinMax(double min, double max) {
        // The setter's boolean result decides whether the cached tables are dropped.
        if (scale.setContrastMinMax(min, max)) {
            clearLut();
        }
    }

    public final void setThresholdMinMax(double min, double max) {
        if (scale.setThresholdMinMax(min, max)) {
            clearLut();
        }
    }

    public void setContrastMin(double min) {
        if (scale.setContrastMin(min)) {
            clearLut();
        }
    }

    public void setContrastMax(double max) {
        if (scale.setContrastMax(max)) {
            clearLut();
        }
    }

    public void setFullLut(int[] fullLut) {
        // Always drops the cache, because the table may differ even when the array is reused.
        this.fullLut = fullLut;
        clearLut();
    }

    private void clearLut() {
        this.scaledLut = null;
        this.contrastOnlyLut = null;
    }

    public double getConstrastMin() {
        return scale.getContrastMin();
    }

    public double getConstrastMax() {
        return scale.getContrastMax();
    }

    public int[] getLut() {
        // Reads the field once, so the array returned is the one that was checked for null.
        int[] curScaledLut = scaledLut;
        if (curScaledLut == null) {
            return updateLut()[0];
        }
        return curScaledLut;
    }

    public int[] getContrastLut() {
        int[] curContrastOnlyLut = contrastOnlyLut;
        if (curContrastOnlyLut == null) {
            return updateLut()[1];
        }
        return curContrastOnlyLut;
    }

    public int[] getFullLut() {
        return fullLut;
    }

    public boolean hasSpecialInterval() {
        return !specialIntervals.isEmpty();
    }

    public void setThresholdMin(double thresholdMin) {
        if (scale.setThresholdMin(thresholdMin)) {
            clearLut();
        }
    }

    public void setThresholdMax(double thresholdMax) {
        if (scale.setThresholdMax(thresholdMax)) {
            clearLut();
        }
    }

    public double getThresholdMin() {
        return scale.getThresholdMin();
    }

    public double getThresholdMax() {
        return scale.getThresholdMax();
    }

    @Override
    public String toString() {
        final StringBuilder res = new StringBuilder("[");
        // Each element is written as a hex value of the scaled table, which is built first if
        // needed.
        for (int i = 0; i < getLut().length; i++) {
            res.append("0x").append(Integer.toHexString(getLut()[i]));
            if (i < getLut().length - 1) {
                res.append(", ");
            }
        }
        res.append("]");
        return res.toString();
    }

    /**
     * Get the argb color of the value.
     * 
     * @param value the pixel value
     * @param maxValue the maximum pixel value
     * @return the color from the scaled LUT
     */
    public int applyLut(int value, int maxValue) {
        return getLut()[scaleValue(value, maxValue)];
    }

    public int applyContrast(int value, int maxValue) {
        return getContrastLut()[scaleValue(value, maxValue)];
    }

    private static int scaleValue(int value, int maxValue) {
        int scaledValue;
        // A maximum of 255 or 0 leaves the value unscaled. Otherwise 12-bit data with value 2048
        // and maximum 4095 gives 255*2048/4095 = 127. The clamp keeps the result a valid index.
        if (maxValue == INDEX_MAX || maxValue == 0) {
            scaledValue = value;
        } else {
            scaledValue = INDEX_MAX * value / maxValue;
        }
        return NumberClamp.clamp(scaledValue, 0, INDEX_MAX);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(CONTRAST_AND_THRESHOLD, scale.toJson());
        // Only the full table is saved. The scaled tables are rebuilt from it and the scale on
        // load.
        json.put("LUT", JsonConvertible.toJsonArray(fullLut));
        json.put("Auto", autoContrast);
        return json;
    }

    /**
     * Restores this object's own range saved by bindScale. It does nothing when not bound.
     */
    public void unbindScale() {
        if (scaleBackup != null) {
            this.scale = scaleBackup;
            scaleBackup = null;
            clearLut();
        }
    }

    /**
     * Afterwards both objects hold the same ContrastAndThreshold, so a range edit through either
     * is seen by the other's next rebuild. A second bind while already bound is ignored, keeping
     * the first backup.
     */
    public void bindScale(ScaleAndLut scaleLut) {
        if (scaleBackup == null) {
            scaleBackup = this.scale;
            scale = scaleLut.scale;
            clearLut();
        }
    }

    /**
     * NaN marks the pixel range as unknown until setMinMaxPixeValue supplies it.
     */
    private double min = Double.NaN;
    private double max = Double.NaN;

    public void resetMinMaxPixeValue() {
        min = Double.NaN;
        max = Double.NaN;
    }

    public void setMinMaxPixeValue(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public double getPixelMin() {
        return min;
    }

    public double getPixelMax() {
        return max;
    }

    public boolean isPixelMinMaxAvailable() {
        // False while either bound is NaN or infinite.
        return Double.isFinite(min) && Double.isFinite(max);
    }

    public synchronized boolean doAutoContrast(MdaImage image, AutoContrastMode autoContrastMode) {
        boolean modified = false;
        // Runs only when auto mode is on and the image is non-null and differs from the last one
        // handled. The image is recorded even when it has no data, so it is not retried.
        if (autoContrast && autoContrastImage != image && image != null) {
            ImageData data = image.getData();
            if (data != null) {
                // A null mode falls back to AUTOSCALE.
                if (autoContrastMode == null) {
                    autoContrastMode = AutoContrastMode.AUTOSCALE;
                }
                switch (autoContrastMode) {
                case AUTOSCALE:
                    modified = doAutoScaleContrast(image, false);
                    break;
                default: {
                    double minContrast;
                    double maxContrast;
                    // Floating data always gets the full 0..1 range. Integer data divides its min
                    // and max by the largest value its bit depth allows: at 12 bits, a min of 100
                    // becomes 100/4095, about 0.024.
                    if (data.isFloatingData()) {
                        minContrast = 0;
                        maxContrast = 1;

                    } else {
                        double maxValue = (1 << image.getBitDepth()) - 1.;
                        minContrast = image.getMin() / maxValue;
                        maxContrast = image.getMax() / maxValue;
                    }
                    modified = setContrast(image, minContrast, maxContrast);
                    break;
                }

                }
            }

            autoContrastImage = image;
        }
        return modified;

    }

    /**
     * Recomputes the contrast of the image and updates the manual contrast threshold.
     * 
     * @param image the image to adjust
     */
    public void doManualContrast(MdaImage image) {
        // Clearing the remembered image lets the next doAutoContrast run again even on the same
        // image.
        autoContrastImage = null;
        doAutoScaleContrast(image, true);
    }

    protected boolean doAutoScaleContrast(MdaImage image, boolean changeAutothreshold) {

        // The flag tells AutoContrast whether to compute a new threshold. Only then is the stored
        // manual threshold replaced by its result.
        AutoContrast autoScaleColor = AutoContrast.getAutoContrast(image, manualContrastThreshold,
                changeAutothreshold);
        if (changeAutothreshold)
            manualContrastThreshold = autoScaleColor.getAutothreshold();
        double min = autoScaleColor.getMin();
        double max = autoScaleColor.getMax();
        return setContrast(image, min, max);
    }

    /**
     * Writes to the image's own ScaleAndLut, which need not be this one. Non-finite bounds fall
     * back to 0 and 1, and the change flag is computed before the new range is applied.
     */
    protected boolean setContrast(MdaImage image, double min, double max) {
        boolean modified = false;
        if (image != null && image.getLut() != null) {
            ScaleAndLut lut = image.getLut();
            if (!Double.isFinite(min))
                min = 0;
            if (!Double.isFinite(max))
                max = 1;
            modified = lut.getConstrastMin() != min || lut.getConstrastMax() != max;
            lut.setContrastMinMax(min, max);
        }
        return modified;
    }

    public boolean isAutoContrast() {
        return autoContrast;
    }

    public void setAutoContrast(boolean autoContrast) {
        // Clearing the remembered image makes the next auto-contrast call recompute even for the
        // same image.
        this.autoContrastImage = null;
        this.autoContrast = autoContrast;
    }

    public MdaImage getAutoContrastImage() {
        return autoContrastImage;
    }

    public void setAutoContrastImage(MdaImage autoContrastImage) {
        this.autoContrastImage = autoContrastImage;
    }

}
