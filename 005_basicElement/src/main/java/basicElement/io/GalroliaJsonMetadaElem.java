/*
 * Writes a series of JSON objects to one file as a single JSON array: '[' before the first object,
 * ',' before each later one, and ']' in finish. The writer is reachable only through a weak
 * reference, so the garbage collector may reclaim it between calls. getOutput then reopens the
 * file in append mode. The first flag lives on the element rather than on the writer, which stops
 * a second '[' from being written. Callers add objects in order and call finish once to close the
 * array; main times writing and closing many such files.
 */
package basicElement.io;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GalroliaJsonMetadaElem
{

  /**
   * Holder that is the target of the weak reference; when the collector reclaims an instance, its
   * finalizer closes the writer and releases the file handle, which a later getOutput opens again.
   */
  private class WriterRef
  {
    PrintWriter writer;

    /**
     * Opens the file for appending, so text written before a reclaim stays and new text follows
     * it. If opening throws, the exception is swallowed, writer stays null, and getOutput hands
     * null to its caller.
     */
    public WriterRef()
    {
      try {
        writer = new PrintWriter(new FileWriter(file, true));
      } catch(Exception e) {

      }
    }

    @Override
    protected void finalize() throws Throwable
    {
      super.finalize();
      writer.close();
    }
  }

  /**
   * The only reference to the current holder; it is null before first use and after finish, and
   * otherwise may have been cleared by the collector.
   */
  private WeakReference<WriterRef> ref;
  /**
   * True until the first object is written; it outlives reopened writers, so the opening bracket
   * appears once per element.
   */
  private boolean first = true;
  private File file;

  /**
   * Creates the directory tree if needed; no file is opened until the first add or finish.
   */
  public GalroliaJsonMetadaElem(String directory, String fileName)
  {
    final File parent = new File(directory);
    parent.mkdirs();
    file = new File(parent, fileName);
  }

  /**
   * Appends one object as the next array item and flushes right away, so the text reaches the file
   * before the writer can be reclaimed and closed. When no writer can be opened, the object is
   * dropped and first stays unchanged, so the next successful add still starts the array.
   */
  public void add(JSONObject tags)
  {
    PrintWriter output = getOutput();
    if(output == null) {
      return;
    }

    // For three adds of objects a, b and c the file holds [a,b,c, and finish then adds the closing
    // ].
    if(first) {
      output.print('[');
      first = false;
    }
    else {
      output.print(',');
    }

    // A JSONException while serializing is printed and swallowed; the bracket or comma already
    // printed is not taken back.
    try {
      tags.write(output);
      output.flush();
    } catch(JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * Returns the live writer when the weak reference still resolves; otherwise it builds a new
   * holder that reopens the file. The local variable keeps the holder strongly reachable only
   * until this method returns.
   */
  private PrintWriter getOutput()
  {
    WriterRef writerRef;
    final PrintWriter output;
    if(ref != null) {
      writerRef = ref.get();
      if(writerRef != null) {
        output = writerRef.writer;
      }
      else {
        writerRef = new WriterRef();
        output = writerRef.writer;
      }
    }
    else {
      writerRef = new WriterRef();
      output = writerRef.writer;
    }
    // Wraps whichever holder is now current, reused or new, so the next call can find it while the
    // collector has not cleared it.
    ref = new WeakReference<WriterRef>(writerRef);

    return output;
  }

  /**
   * Gets a writer, reopening the file if needed, prints the closing bracket and closes it
   * explicitly instead of waiting for finalization. Clearing ref means a later getOutput opens a
   * new writer. If add was never called, the file receives only ']'.
   */
  public void finish()
  {
    PrintWriter outputLoc = getOutput();
    if(outputLoc != null) {
      outputLoc.print(']');
      outputLoc.close();
    }
    ref = null;
  }

  /**
   * Benchmark: creates fileNumber elements, adds the same sample object to each, then finishes
   * them all and prints the durations of the write phase and the close phase.
   */
  public static void main(String[] args) throws Exception
  {
    final int fileNumber = 10000;
    // Fixed sample tag object, written unchanged into every file.
    final JSONObject contentJson = new JSONObject("{\n" +
                                                  "  \"Photometrics_Kinetics_Camera-Photometrics_Kinetics_CameraTrig\": 100,\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-GreenIntensity\": 0,\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-YellowIntensity\": 0,\n" +
                                                  "  \"Photometrics_Kinetics-Image per Trigg\": 1,\n" +
                                                  "  \"axis\": {\n" +
                                                  "    \"ExtraAxis\": [\n" +
                                                  "      {\n" +
                                                  "        \"Device\": \"PfsStatus\",\n" +
                                                  "        \"Hardware\": \"Nikon_TI2E_Microscope\"\n" +
                                                  "      }\n" +
                                                  "    ],\n" +
                                                  "    \"Focus\": {\n" +
                                                  "      \"Device\": \"Piezo\",\n" +
                                                  "      \"Hardware\": \"PI_E662_Piezo\"\n" +
                                                  "    },\n" +
                                                  "    \"X\": {\n" +
                                                  "      \"Device\": \"XY-Axis_X\",\n" +
                                                  "      \"Hardware\": \"Nikon_TI2E_Microscope\"\n" +
                                                  "    },\n" +
                                                  "    \"Y\": {\n" +
                                                  "      \"Device\": \"XY-Axis_Y\",\n" +
                                                  "      \"Hardware\": \"Nikon_TI2E_Microscope\"\n" +
                                                  "    }\n" +
                                                  "  },\n" +
                                                  "  \"BitDepth\": 8,\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-IRShutter\": false,\n" +
                                                  "  \"ImageType\": \"SEQUENCE\",\n" +
                                                  "  \"ChannelIndex\": 0,\n" +
                                                  "  \"Nikon_TI2E_Microscope-PfsOffset\": 0,\n" +
                                                  "  \"Camera\": \"Photometrics_Kinetics_0\",\n" +
                                                  "  \"Photometrics_Kinetics-Image Height\": 512,\n" +
                                                  "  \"Exposure-ms\": 100,\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-TealIntensity\": 0,\n" +
                                                  "  \"Photometrics_Kinetics-Pixel Type\": \"Int 8bits\",\n" +
                                                  "  \"SliceIndex\": 0,\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-RedIntensity\": 0,\n" +
                                                  "  \"Nikon_TI2E_Microscope-Cube\": \"LED-mTFP\",\n" +
                                                  "  \"Channel\": \"\",\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-BlueShutter\": false,\n" +
                                                  "  \"Photometrics_Kinetics-Snap\": 100,\n" +
                                                  "  \"PI_E662_Piezo-Piezo\": 50000,\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-UVIntensity\": 0,\n" +
                                                  "  \"Time_0-TimeRelative_0\": 0,\n" +
                                                  "  \"ContinuousAcqCalibration\": {\n" +
                                                  "    \"AccelerationDist\": 100,\n" +
                                                  "    \"DecelerationDist\": 3000,\n" +
                                                  "    \"AccelerationTime\": 200,\n" +
                                                  "    \"StationarySpeed\": 400\n" +
                                                  "  },\n" +
                                                  "  \"Time_0-Time_0\": 0,\n" +
                                                  "  \"Nikon_TI2E_Microscope-Objective\": \"4x\",\n" +
                                                  "  \"Time_0-TimeReset_0\": true,\n" +
                                                  "  \"Slice\": 0,\n" +
                                                  "  \"Photometrics_Kinetics-NaN Proportion (%)\": 0,\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-YellowShutter\": false,\n" +
                                                  "  \"PixelSizeUm\": 1.625,\n" +
                                                  "  \"Photometrics_Kinetics-Exposure\": 100,\n" +
                                                  "  \"Frame\": 3,\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-CyanShutter\": false,\n" +
                                                  "  \"FileName\": \"image_Pos0.ome.tif\",\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-CyanIntensity\": 0,\n" +
                                                  "  \"Core-Camera\": \"Photometrics_Kinetics_0\",\n" +
                                                  "  \"Photometrics_Kinetics-Image Width\": 512,\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-TealShutter\": false,\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-UVShutter\": false,\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-IRIntensity\": 0,\n" +
                                                  "  \"Binning\": 1,\n" +
                                                  "  \"Nikon_TI2E_Microscope-Condenser\": \"Condenser5\",\n" +
                                                  "  \"Nikon_TI2E_Microscope-XY-Axis_X\": 0,\n" +
                                                  "  \"Nikon_TI2E_Microscope-Optovar\": \"1\",\n" +
                                                  "  \"Nikon_TI2E_Microscope-XY-Axis_Y\": 0,\n" +
                                                  "  \"Height\": 512,\n" +
                                                  "  \"Nikon_TI2E_Microscope-PfsStatus\": false,\n" +
                                                  "  \"Width\": 512,\n" +
                                                  "  \"PixelType\": \"GRAY8\",\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-BlueIntensity\": 0,\n" +
                                                  "  \"ImageSubNumber\": 0,\n" +
                                                  "  \"MosaicCalibration\": {\n" +
                                                  "    \"StageCalibMirror\": false,\n" +
                                                  "    \"StageCalibStaticScale\": 1,\n" +
                                                  "    \"StageCalibAngle\": 0\n" +
                                                  "  },\n" +
                                                  "  \"Nikon_TI2E_Microscope-Focus\": 0,\n" +
                                                  "  \"Nikon_TI2E_Microscope-MultiPosition\": {\n" +
                                                  "    \"devices\": [\n" +
                                                  "      {\n" +
                                                  "        \"Device\": \"XY-Axis_Y\",\n" +
                                                  "        \"Value\": 0,\n" +
                                                  "        \"Hardware\": \"Nikon_TI2E_Microscope\",\n" +
                                                  "        \"used\": true\n" +
                                                  "      },\n" +
                                                  "      {\n" +
                                                  "        \"Device\": \"XY-Axis_X\",\n" +
                                                  "        \"Value\": 0,\n" +
                                                  "        \"Hardware\": \"Nikon_TI2E_Microscope\",\n" +
                                                  "        \"used\": true\n" +
                                                  "      },\n" +
                                                  "      {\n" +
                                                  "        \"Device\": \"Piezo\",\n" +
                                                  "        \"Value\": 50000,\n" +
                                                  "        \"Hardware\": \"PI_E662_Piezo\",\n" +
                                                  "        \"used\": true\n" +
                                                  "      }\n" +
                                                  "    ]\n" +
                                                  "  },\n" +
                                                  "  \"Nikon_TI2E_Microscope-TL Intensity\": 0,\n" +
                                                  "  \"ElapsedTime-ms\": 508,\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-GreenShutter\": false,\n" +
                                                  "  \"ImageNumber\": 3,\n" +
                                                  "  \"timeIndex\": 3,\n" +
                                                  "  \"Photometrics_Kinetics-Binning\": 1,\n" +
                                                  "  \"Lumencore_Spectra3_MultiLedSource-RedShutter\": false,\n" +
                                                  "  \"PositionIndex\": 0,\n" +
                                                  "  \"positionIndex\": 0,\n" +
                                                  "  \"Nikon_TI2E_Microscope-IL Shutter\": false,\n" +
                                                  "  \"FrameIndex\": 3,\n" +
                                                  "  \"Nikon_TI2E_Microscope-LightPath\": \"Ocular\",\n" +
                                                  "  \"channelIndex\": 0,\n" +
                                                  "  \"Nikon_TI2E_Microscope-TL Shutter\": false\n" +
                                                  "}");
    // Digits needed for the largest index: ceil(log10(9999)) = ceil(3.99996) = 4, which gives the
    // format %04d.
    final int zeroPadding = (int) Math.ceil(Math.log10(fileNumber - 1.));
    final String numberFormat = "%0" + zeroPadding + "d";
    // Two numbers go into each file name; for i = 1234 the arguments are 1000 and 234, giving
    // metadataFolder1000_metadata0234.json.
    final String fileNameFormat = "metadataFolder" + numberFormat + "_metadata" + numberFormat + ".json";
    final String directory = "C:\\Users\\user\\Desktop\\toDelete\\testMetadata3";

    final long t0, t1, t2, t3;
    final List<GalroliaJsonMetadaElem> elems;
    t0 = System.currentTimeMillis();
    elems = new LinkedList<GalroliaJsonMetadaElem>();
    // The list holds every element strongly but their writers only weakly, so the collector may
    // close writers during the loop, and finish then reopens those files to append the bracket.
    for(int i = 0; i < fileNumber; i++) {
      File file = new File(directory, String.format(fileNameFormat, i - i % 1000, i % 1000));
      // The name has no path separator, so the parent is the directory itself; mkdirs is repeated
      // here besides in the element constructor.
      file.getParentFile().mkdirs();
      // Only the bare name is passed, so each file lands directly in directory.
      GalroliaJsonMetadaElem elem = new GalroliaJsonMetadaElem(directory, file.getName());
      elem.add(contentJson);
      elems.add(elem);
    }
    t1 = System.currentTimeMillis();

    // t2 is taken right after t1, so the close phase is timed on its own, and the reported total
    // is the sum of the two phases.
    t2 = System.currentTimeMillis();
    for(GalroliaJsonMetadaElem elem : elems) {
      elem.finish();
    }
    elems.clear();
    t3 = System.currentTimeMillis();
    System.out.println("File written : " + fileNumber);
    System.out.println("Duration     : " + ((t3 - t2) + (t1 - t0)) + "ms");
    System.out.println("\tWrite : " + (t1 - t0) + "ms");
    System.out.println("\tClose : " + (t3 - t2) + "ms");
  }

}
