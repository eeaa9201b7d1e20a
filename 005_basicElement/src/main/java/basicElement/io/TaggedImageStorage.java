package basicElement.io;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.RoiData;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Represents a pluggable storage engine for TaggedImages holding data plus
 * meta-data in the form of JSON object.
 *
 */
public interface TaggedImageStorage {
   /**
    * Retrieves the TaggedImage at the specified time, channel, and Z slice
    * coordinates (starting from zero).
    * 
    * @param t
    *           - time
    * @param c
    *           - channel
    * @param z
    *           - z stack
    * @return TaggedImage - image plus meta-data
    */
   public TaggedImage getImage(ImageIndex imageIndex, int t, int c, int z, int position);

   /**
    * Returns the JSON tags for the image at the specified index.
    * 
    * @return JSONObject
    */
   public JSONObject getImageTags(ImageIndex imageIndex);

   /**
    * Stores the image.
    * 
    * @param imageData
    *           - pixel data
    * @param metadata
    *           - meta-data
    * @param rois
    *           - regions of interest, may be null
    * @param lut
    *           - scale and lookup table, may be null
    * @throws Exception
    */
   public void putImage(ImageData imageData, JSONObject metadata, Collection<RoiData> rois, ScaleAndLut lut)
         throws Exception;

   /**
    * Convenience overload that stores the image with no regions of interest and no lookup table,
    * passing null for both.
    */
   public default void putImage(ImageData imageData, JSONObject metadata) throws Exception {
      this.putImage(imageData, metadata, null, null);
   }

   /**
    * Returns a single save process that writes every image in order, passing the process argument
    * r as each image's region of interest collection. The first exception stops the remaining
    * images and is only printed, so callers are never told that saving failed.
    */
   default List<SaveProcess> initPutImage(Iterable<MdaImage> imgs) {
      return Collections.singletonList((r) -> {
         try {
            for (MdaImage aImg : imgs) {
               putImage(aImg.getData(), aImg.getTags(), r, aImg.getLut());
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
   }

   /**
    * No more data will be placed in this storage.
    */
   public void finished();

   /**
    * Returns if the storage is in a finished state.
    * 
    * @return boolean - if in a finished state.
    */
   public boolean isFinished();

   /**
    * Closes the storage.
    */
   public void close();

   /**
    * Disk location for this data.
    * 
    * @return disk location
    */
   public String getDiskLocation();

   /**
    * Get the index of the last acquired frame of a running experiment.
    */
   public int lastAcquiredFrame();

   /**
    * Sets the free-text description kept with the stored experiment.
    */
   public void setExperimentDescription(String desc);

}
