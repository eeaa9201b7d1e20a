/*
 * Stores each image as two files sharing one base name: a semicolon-separated text grid of double
 * pixel values (".csv") and its tags as indented JSON (".csv.json"). fileNameMap links each image
 * index to that base name. putImage fills the map from a name generated from the tags, and the
 * constructor rebuilds it when an existing data set is reopened, by reading the index from each
 * metadata file in the directory. getImage and getImageTags resolve paths through the map, so they
 * depend on one of those two having run for the index. close and finished both set the one flag
 * that isFinished reports.
 */
package basicElement.io;

import basicElement.displaySettings.ChannelIndexGenerator;
import basicElement.displaySettings.ExtraDimNameGenerator;
import basicElement.displaySettings.FocusIndexGenerator;
import basicElement.displaySettings.FreeTextGenerator;
import basicElement.displaySettings.NameGenerator;
import basicElement.displaySettings.PositionIndexGenerator;
import basicElement.displaySettings.TimeIndexGenerator;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.MdaSummary;
import basicElement.roi.RoiData;

import com.galrolia.utils.file.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageIoCsv implements TaggedImageStorage {

  private String path;
  /**
   * Maps each image index to the base file name, without extension, used by both the pixel file
   * and the metadata file.
   */
  private Map<ImageIndex, String> fileNameMap = new HashMap<>();
  private boolean finished;

  private final static String METADATA_EXTENSION = ".csv.json";

  /**
   * Builds the base name by joining these pieces in order: the position, focus, time and channel
   * indexes, each after its text prefix, then the extra dimension names.
   */
  static public final NameGenerator DEFAULT_ONE_PER_FILE = new NameGenerator(
      "One TIFF per Image",
      new FreeTextGenerator("image_xy"),
      new PositionIndexGenerator(),
      new FreeTextGenerator("_z"),
      new FocusIndexGenerator(),
      new FreeTextGenerator("_t"),
      new TimeIndexGenerator(),
      new FreeTextGenerator("_c"),
      new ChannelIndexGenerator(),
      new ExtraDimNameGenerator());

  public ImageIoCsv(MdaSummary summary, String path, boolean newDataSet) {
    this.path = path;
    if (!newDataSet) {
      File[] listFiles = new File(path).listFiles(f -> f.getName().endsWith(METADATA_EXTENSION));
      for (File metadataFile: listFiles) {
        try {
          JSONObject metadata = new JSONObject(FileUtils.readFile(metadataFile));
          ImageIndex index = MMTags.getIndex(metadata);
          // Strips the ".csv.json" suffix, so "a.csv.json" gives base "a". The index is read from
          // the JSON content, not parsed from the name.
          fileNameMap.put(index, metadataFile.getName().substring(0, metadataFile.getName().length() - METADATA_EXTENSION.length()));
        }catch(Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private File getImageFile(ImageIndex index) {
    return new File(path, fileNameMap.get(index) + ".csv");
  }

  private File getMetadataFile(ImageIndex index) {
    return new File(path, fileNameMap.get(index)+ ".csv.json");
  }

  @Override
  public void putImage(ImageData data, JSONObject tags, Collection<RoiData> rois, ScaleAndLut lut) throws Exception {
    ImageIndex index = MMTags.getIndex(tags);
    String name = DEFAULT_ONE_PER_FILE.generateName(tags);
    // Must run before the two file lookups below, because they build their paths from this map
    // entry. Putting the same index again replaces the name.
    fileNameMap.put(index, name);

    try {
      // A JSONException here is only printed, and the pixel file is still written.
      FileUtils.saveFile(getMetadataFile(index), tags.toString(4));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    File imageFile = getImageFile(index);
    imageFile.getParentFile().mkdirs();
    // save the image (here just a CSV file)
    try (PrintStream out = new PrintStream(imageFile)) {
      
        // Writes row-major with one text line per row and a ';' after every value, including the
        // last. A 2x2 image gives "1.0;2.0;" then "3.0;4.0;".
        for (int y = 0; y < data.getHeight(); y++)  {
            for (int x = 0; x < data.getWidth(); x++) {
              out.print(data.getDoubleValue(x, y));
              out.print(";");
            }
            out.println();
        }

    }catch(Exception e) {
      // Write failures are printed and then rethrown to the caller.
      e.printStackTrace();
      throw e;
    }
  }

  @Override
  public TaggedImage getImage(ImageIndex index, int xUsed, int yUsed, int widthUsed, int heightUsed) {
    JSONObject tags = getImageTags(index);
    try ( BufferedReader br = new BufferedReader(new FileReader(getImageFile(index)))) {
      // Width and height come from the stored tags, not from the text file.
      int width = MMTags.getWidth(tags);
      int height = MMTags.getHeight(tags);
      double[] data = new double[width * height];
      String line;
      // Reading stops after height rows or at end of file. Cells with no value stay 0.0, and
      // values beyond width are ignored. String.split drops the trailing empty field left by the
      // final ';'.
      for (int y = 0; y < height && (line = br.readLine()) != null; y++) {
        String[] values = line.split(";");
        for (int x = 0; x < values.length && x < width; x++) {
          // Row-major indexing matches the write order in putImage, e.g. x=1, y=2, width=4 lands
          // at 9.
          data[x + y * width] = Double.parseDouble(values[x]);
        }
      }

      return new TaggedImage(data, tags);
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure, such as a missing file or an unparsable number, yields null rather than an
      // exception.
      return null;
    }


  }

  @Override
  public void close() {
    finished = true;
  }

  @Override
  public boolean isFinished() {
    return finished;
  }

  @Override
  public JSONObject getImageTags(ImageIndex index) {
    try {
      return new JSONObject(FileUtils.readFile(getMetadataFile(index)));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Returns null when the metadata file is missing or not valid JSON.
    return null;
  }

  @Override
  public void finished() {
    finished = true;
  }

  @Override
  public int lastAcquiredFrame() {
    return 0;
  }

  @Override
  public String getDiskLocation() {
    return path;
  }

  @Override
  public void setExperimentDescription(String description) {
    
  }



}
