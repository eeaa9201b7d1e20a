/*
 * Bundles what a TIFF stack save needs: images, target path, crop, summary, ROIs, extra metadata
 * writers and codec. The fields are final and package-private, so only code in basicElement.io
 * reads them, and none can be reassigned after construction.
 */
package basicElement.io;

import basicElement.imageTreatment.Crop;
import basicElement.io.codec.TiffCodec;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.MdaSummary;
import basicElement.roi.RoiData;

import java.util.Collection;
import java.util.List;

public class TiffStackSaveParams {
   final List<MdaImage> allImages;
   final String path;
   final Crop crop;
   final MdaSummary summary;
   final List<RoiData> rois;
   final Collection<ExtraMetadataWriter> extraMetadataSavers;
   final TiffCodec codec;

   public TiffStackSaveParams(List<MdaImage> mainCollection, String path, Crop crop,
         MdaSummary summary, List<RoiData> rois, Collection<ExtraMetadataWriter> extraMetadataSavers, TiffCodec codec) {
      // The list reference is stored as passed, so later changes to the caller's list are seen
      // here.
      this.allImages = mainCollection;
      this.path = path;
      this.crop = crop;
      this.summary = summary;
      this.rois = rois;
      this.extraMetadataSavers = extraMetadataSavers;
      this.codec = codec;
   }
}
