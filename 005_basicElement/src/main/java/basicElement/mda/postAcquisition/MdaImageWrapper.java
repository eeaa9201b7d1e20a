/*
 * Wraps another MdaImage and forwards almost every call to it, but keeps its own image number,
 * index, sequence number and sequence-number offset. The same underlying pixels, tags, statistics
 * and lock can therefore appear under different numbering without those values being written to
 * the wrapped image. The number is copied from the wrapped image once, at construction. The
 * sequence values start at zero and change only through their setters. The image index stays null
 * until setIndex is called.
 */
package basicElement.mda.postAcquisition;

import basicElement.fxElement.chart.BasicStat;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.ImageLoaderSaverI;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.RoiData;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.function.Consumer;

import javafx.scene.image.Image;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RectangleDouble;

/**
 * A simple wrapper of an image
 */
public class MdaImageWrapper implements MdaImage {
  /**
   * Target of all forwarded calls; a hard clear sets it to null, so forwarding methods can only be
   * used before that.
   */
  private MdaImage image;
  /**
   * Index local to this wrapper, returned by getImageIndex; the storage index is forwarded to the
   * wrapped image instead.
   */
  private ImageIndex index;
  /**
   * num is overwritten with the wrapped image's number in the constructor; the sequence values
   * stay 0 until their setters are called.
   */
  private int num=0, sequenceNumOffset=0, sequenceNum=0;

  /**
   * The number is read only once here, so later renumbering of the wrapped image is not seen by
   * getNum.
   */
  public MdaImageWrapper(MdaImage image) {
    this.image=image;
    this.num=image.getNum();
    image.getNumWithOffset();
    image.getSequenceNumOffset();
  }

  @Override
  public void clear(boolean hardClear) {
    // A soft clear (false) does nothing here; only a hard clear drops the reference, and the
    // wrapped image's data is left untouched either way.
    if (hardClear) image=null;
  }

  @Override
  public int getNum() {
    // Returns the local copy, while getNumWithOffset and isNumValid ask the wrapped image, so
    // after setNum they can disagree with this value.
    return num;
  }

  @Override
  public void setNum(int n) {
    num=n;
  }

  @Override
  public boolean isNumValid() {
    return image.isNumValid();
  }

  @Override
  public boolean isSaved() {
    return image.isSaved();
  }

  @Override
  public List<MdaImage> getSrcImages() {
    return image.getSrcImages();
  }

  @Override
  public List<MdaImage> getSiblingImages() {
    return image.getSiblingImages();
  }

  @Override
  public void forEachSrcImage(Consumer<MdaImage> consumer) {
    image.forEachSrcImage(consumer);
  }

  @Override
  public int getSequenceNum() {
    // Local value, independent of the wrapped image's own sequence number.
    return sequenceNum;
  }

  @Override
  public JSONObject getTags() {
    return image.getTags();
  }

  @Override
  public void setTags(JSONObject tags) {
    image.setTags(tags);
  }

  @Override
  public int getWidth() {
    return image.getWidth();
  }

  @Override
  public int getHeight() {
    return image.getHeight();
  }

  @Override
  public PositionObj getPositionObj(int x, int y) {
    return image.getPositionObj(x, y);
  }

  @Override
  public MdaImage clone() {
    // Returns the wrapped image's clone, not a new wrapper, so the copy carries none of this
    // wrapper's number, index or sequence values.
    return image.clone();
  }

  @Override
  public ImageData getData() {
    return image.getData();
  }

  @Override
  public ImageData getData(RoiData roi) {
    return image.getData(roi);
  }

  @Override
  public void setData(ImageData data) {
    image.setData(data);
  }

  @Override
  public void setSaved(boolean b) {
    image.setSaved(b);
  }

  @Override
  public int getPixelSize() {
    return image.getPixelSize();
  }

  @Override
  public int getBitDepth() {
    return image.getBitDepth();
  }

  @Override
  public void setLut(ScaleAndLut sal) {
    image.setLut(sal);
  }

  @Override
  public void setImageDimension(int width, int height, int pixelSize, int bitDepth) {
    image.setImageDimension(width, height, pixelSize, bitDepth);
  }

  @Override
  public ImageIndex getImageIndex() {
    // Null until setIndex has been called on this wrapper.
    return index;
  }

  @Override
  public void setImageLoaderSaver(ImageLoaderSaverI pyramidLoaderSaver) {
    image.setImageLoaderSaver(pyramidLoaderSaver);
  }

  @Override
  public void setMemoryClearDelayed(boolean b) {
    image.setMemoryClearDelayed(b);
  }

  @Override
  public int getNumWithOffset() {
    // Forwarded, so it reflects the wrapped image's number plus offset, not a number changed with
    // setNum here.
    return image.getNumWithOffset();
  }

  @Override
  public void save(Collection<RoiData> rois) {

  }

  @Override
  public Image getAutoScaledFx() {
    return image.getAutoScaledFx();
  }

  @Override
  public double getMin() {
    return image.getMin();
  }

  @Override
  public ScaleAndLut getLut() {
    return image.getLut();
  }

  @Override
  public double getMax() {
    return image.getMax();
  }

  @Override
  public int[] getHistogram() {
    return image.getHistogram();
  }

  @Override
  public void setTaggedImage(TaggedImage taggedImage) throws JSONException {
    image.setTaggedImage(taggedImage);
  }

  @Override
  public int[] getHistogram256(List<RoiData> rois) {
    return image.getHistogram256(rois);
  }

  @Override
  public int[] getHistogram256() {
    return image.getHistogram256();
  }

  @Override
  public int[] getHistogram(RoiData roi) {
    return image.getHistogram(roi);
  }

  @Override
  public double getMax(List<RoiData> rois) {
    return image.getMax(rois);
  }

  @Override
  public void setIndex(ImageIndex index) {
    // Only this wrapper's index changes; compare setStorageIndex, which changes the wrapped image.
    this.index=index;
  }

  @Override
  public void setStorageIndex(ImageIndex index) {
    // Forwarded, so every wrapper of the same image sees the new storage index.
    image.setStorageIndex(index);
  }

  @Override
  public Image getFxMini() {
    return image.getFxMini();
  }

  @Override
  public ImageData getDataMini() {
    return image.getDataMini();
  }

  @Override
  public double getAverage(RoiData roi) {
    return image.getAverage(roi);
  }

  @Override
  public void clearBasicStat() {
    image.clearBasicStat();
  }

  @Override
  public void invalidBasicStat() {
    image.invalidBasicStat();
  }

  @Override
  public void invalidImageData() {
    image.invalidImageData();
  }

  @Override
  public Collection<RectangleDouble> getBorders(int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
    return image.getBorders(viewportX, viewportY, viewportWidth, viewportHeight);
  }

  @Override
  public void setSequenceNum(int seqNum) {
    this.sequenceNum=seqNum;
  }

  @Override
  public void setSequenceNumOffset(int numOffset) {
    // Stored locally only; getNumWithOffset does not use this value.
    this.sequenceNumOffset=numOffset;
  }

  @Override
  public int getSequenceNumOffset() {
    return this.sequenceNumOffset;
  }

  @Override
  public boolean isDataCleared() {
    return image.isDataCleared();
  }

  @Override
  public BasicStat getBasicStat() {
    return image.getBasicStat();
  }

  @Override
  public BasicStat getBasicStat(List<RoiData> rois) {
    return image.getBasicStat(rois);
  }

  @Override
  public TaggedImage getTaggedImage() {
    return image.getTaggedImage();
  }

  @Override
  public Iterable<Number> getDataIterable() {
    return image.getDataIterable();
  }

  @Override
  public Iterable<Number> getDataIterable(RoiData roi) {
    return image.getDataIterable(roi);
  }

  @Override
  public int getDMode() {
    return image.getDMode();
  }

  @Override
  public List<ImageDataAndOffset> getDatas(int x, int y, int width, int height, int displayerWidth, int displayerHeight) {
    return image.getDatas(x, y, width, height, displayerWidth, displayerHeight);
  }

  @Override
  public ImageLoaderSaverI getImageLoaderSaver() {
    return image.getImageLoaderSaver();
  }

  @Override
  public int getChannelSize() {
    return image.getChannelSize();
  }

  @Override
  public boolean isDataValid() {
    return image.isDataValid();
  }

  @Override
  public void clearDataMini() {
    image.clearDataMini();
  }

  @Override
  public boolean isTempImage() {
    return image.isTempImage();
  }

  @Override
  public ImageStreamStep getStream() {
    return image.getStream();
  }

  @Override
  public void setStream(ImageStreamStep stream) {
    image.setStream(stream);
  }

  @Override
  public void setName(String name) {
    image.setName(name);
  }

  @Override
  public String getName() {
    return image.getName();
  }

  @Override
  public Lock getLock() {
    // The wrapped image's lock, so locking through the wrapper also excludes direct users of the
    // wrapped image.
    return image.getLock();
  }

  @Override
  public void setSiblingImages(List<MdaImage> siblings) {
    image.setSiblingImages(siblings);
  }
}
