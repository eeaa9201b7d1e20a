/*
 * Holds an ImageData and an arbitrary temporary processing object, both fixed at construction and
 * returned unchanged by the getters.
 */
package basicElement.mda.postAcquisition;

import basicElement.mda.postAcquisition.imageData.ImageData;

public class SimpleImageProcessorTmpData implements ImageProcessorTmpData {

  private ImageData data;
  private Object tmpProc;

  public SimpleImageProcessorTmpData(ImageData data, Object tmpProc) {
    this.data=data;
    this.tmpProc=tmpProc;
  }

  @Override
  public ImageData getImageData() {
    return data;
  }

  public Object getTmpData() {
    return tmpProc;
  }
}
