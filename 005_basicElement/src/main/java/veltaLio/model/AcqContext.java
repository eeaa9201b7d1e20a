/*
 * Base for the state carried through acquisition generation. It holds a free-form key-value map,
 * one image index and a recorded generation failure, and leaves images, status, tags, dimension
 * iteration and scoped parameters to subclasses. A failure stored with setGenerationFailure stays
 * until replaced, and checkGenerationSuccessful rethrows it later. Axis settings always come from
 * the last dimension configuration, not from this context.
 */
package veltaLio.model;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.AutoFocusSummary;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ImageProcessType;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.mda.summary.StatusParamProvider;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;

import veltaLio.model.node.DimensionLoopNode2;

import controller.configuration.mda.AxisProvider;
import controller.configuration.mda.MdaDimensionConfigurationCtrl;
import controller.postAcquisition.mda.ImageParameterSequence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AcqContext implements AxisProvider, StatusParamProvider {

  /**
   * Values are stored under string keys and may be null; get returns null both for a null value
   * and for a missing key, so contains is the way to tell them apart.
   */
  private final Map<String, Object> contextMap = new HashMap<>();
  /**
   * One index instance per context, returned as is by getImageIndex and open to subclasses when
   * they add images.
   */
  protected final ImageIndex imageIndex = new ImageIndex();

  /**
   * Null means success; a later failure replaces an earlier one, and setting null clears it.
   */
  private AcquisitionException generationFailure;

  public final void setGenerationFailure(AcquisitionException failure) {
    this.generationFailure = failure;
  }

  public final AcquisitionException getGenerationFailure() {
    return generationFailure;
  }

  public final boolean isGenerationSuccessful() {
    return generationFailure == null;
  }

  /**
   * Throws the stored exception object itself, so its stack trace is the one captured where it was
   * created, not here.
   */
  public final void checkGenerationSuccessful() throws AcquisitionException {
    if (generationFailure != null) {
      throw generationFailure;
    }
  }

  public abstract void addImage(int sequenceId, int imageNodeId, int imageNodeSubIndex, ImageType imageType,
                                ImageProcessType processType, String camera, double exposure, ImageIndex specificIndex
  ) throws AcquisitionException, GalroliaException;

  public abstract void addNoImageStatus() throws AcquisitionException, GalroliaException;

  public abstract void setDimensionCombinaison(DimensionLoopNode2 dim);

  public abstract void setAcquisitionModifier(AutoFocusSummary autofocus);

  public abstract void setCurrentChan(ChannelObjSummary curChan);

  public abstract void finishMdaSummary() throws AcquisitionException, GalroliaException;

  public abstract List<SimpleImageParameters> getImages();

  /**
   * Builds a new sequence from the current image list on each call.
   */
  public ImageParameterSequence getSequenceParameter() {
    return new ImageParameterSequence(getImages());
  }

  /**
   * Returns null when no image was added; getImages is called up to three times, so this relies on
   * it returning the same list each time.
   */
  public final SimpleImageParameters getLastImage() {
    return getImages().isEmpty() ? null : getImages().get(getImages().size() - 1);
  }

  public final ImageIndex getImageIndex() {
    return imageIndex;
  }

  public abstract Status getStatus();

  public abstract void setStatus(Status newStatus) throws GalroliaException;

  public abstract void addStatusParam(StatusParam statusParam) throws GalroliaException;

  public abstract void addStatusParam(SubDeviceId subDeviceId, double value) throws GalroliaException;

  public abstract void addStatusParam(SubDeviceId subDeviceId, int value) throws GalroliaException;

  public final Object get(String key) {
    return this.contextMap.get(key);
  }

  public final void put(String key, Object val) {
    this.contextMap.put(key, val);
  }

  public final void remove(String key) {
    this.contextMap.remove(key);
  }

  public final boolean contains(String key) {
    return this.contextMap.containsKey(key);
  }

  /**
   * A missing key, a null value or a non-number all throw; a stored double such as 2.7 comes back
   * as 2 through intValue.
   */
  public final int getInt(String key) throws AcquisitionException {
    Object object = this.contextMap.get(key);
    if (object instanceof Number num) {
      return num.intValue();
    } else {
      throw new AcquisitionException("Cannot find key : " + key);
    }
  }

  /**
   * Accepts any Number, so a stored Integer 3 comes back as 3.0; missing, null or non-numeric
   * values throw.
   */
  public final double getDouble(String key) throws AcquisitionException {
    Object object = this.contextMap.get(key);
    if (object instanceof Number num) {
      return num.doubleValue();
    } else {
      throw new AcquisitionException("Cannot find key : " + key);
    }
  }

  /**
   * Never throws, unlike the numeric getters: a missing or null value gives null, any other value
   * its toString, so 5 gives "5".
   */
  public final String getString(String key) {
    Object object = this.contextMap.get(key);
    return (object != null) ? object.toString() : null;
  }

  /**
   * Returns the live map, so changes made through it are seen by get, put and contains.
   */
  public final Map<String, Object> getContextMap() {
    return this.contextMap;
  }

  public abstract List<MdaSummary> getSummaryList();

  public abstract Set<String> getCameras();

  public abstract void addTemporyTag(String tag);

  public abstract void addPermanentTag(String tag);

  public abstract void removePermanentTag(String tag);

  public abstract void startDimensionIteration(IndexType indexType);

  public abstract void addTemporyParam(SubDeviceId deviceId, Object paramBeforeImage, Object paramAfterImage) throws GalroliaException;

  /**
   * tells you the index of current index iteration for a given time dimension
   *
   * @param node a time dimension
   * @return the index of curent iteration
   */
  public abstract int getTimeDimensionIdx(DimensionLoopNode2 node);

  /**
   * Get a StatusParamProvider that will handle temporary tags/params linked to actually generated images.
   *
   * @return a scope tempory param manager
   */
  public abstract StatusParamProvider createScopedParamProvider();

  @Override
  public final AxisEditorParams getAxis() {
    return MdaDimensionConfigurationCtrl.lastConfig().getAxis();
  }
}
