/*
 * Implements the acquisition context without devices or summaries. Added images are kept in a list
 * with their type, process type and camera. Every status-parameter request returns one shared
 * parameter, the status is one fixed object, summaries and cameras are empty, and all other calls
 * do nothing.
 */
package veltaLio.model;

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
import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;

import veltaLio.model.node.DimensionLoopNode2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class AcqContextFake extends AcqContext {

  /**
   * Returned by every getStatus call; setStatus does not replace it.
   */
  private final Status dummyStatus = new Status();
  /**
   * Handed out by all three parameter methods whatever the id, index or initial value, so a change
   * made through it is seen by every caller.
   */
  private final ModifiableStatusParam dummyParam = new ModifiableStatusParam(new SubDeviceId(), 0L);

  private List<SimpleImageParameters> images = new ArrayList<>();

  @Override
  public StatusParam createStatusParam(SubDeviceId id, ImageIndex index, Object initValue) {
    return dummyParam;
  }

  @Override
  public ModifiableStatusParam createModifiableStatusParam(SubDeviceId id, ImageIndex index, Object initValue) {
    return dummyParam;
  }

  @Override
  public ModifiableStatusParam getStatusParam(SubDeviceId id, ImageIndex index) {
    return dummyParam;
  }

  /**
   * Returns this context itself, so scoped tags and parameters get the same handling as the
   * others.
   */
  @Override
  public StatusParamProvider createScopedParamProvider() {
    return this;
  }

  @Override
  public void addImage(int sequenceId, int imageNodeId, int imageNodeSubIndex, ImageType imageType, ImageProcessType processType, String camera, double exposure, ImageIndex specificIndex) throws AcquisitionException, GalroliaException {
    // Uses the shared imageIndex and ignores specificIndex, sequenceId and the node ids, so every
    // recorded image holds the same index instance.
    SimpleImageParameters imgParam = new SimpleImageParameters(imageType, imageIndex, 0, null);
    imgParam.setImageProcessType(processType);
    imgParam.setCamera(camera, exposure);
    images.add(imgParam);
  }

  @Override
  public void addNoImageStatus() throws AcquisitionException, GalroliaException {
    return;
  }

  @Override
  public void setDimensionCombinaison(DimensionLoopNode2 dim) {
    return;
  }

  @Override
  public void setAcquisitionModifier(AutoFocusSummary autofocus) {
    return;
  }

  @Override
  public void setCurrentChan(ChannelObjSummary curChan) {
    return;
  }

  @Override
  public void finishMdaSummary() throws AcquisitionException, GalroliaException {
    return;
  }

  @Override
  public List<SimpleImageParameters> getImages() {
    return this.images;
  }

  @Override
  public Status getStatus() {
    return dummyStatus;
  }

  @Override
  public void setStatus(Status newStatus) throws GalroliaException {
    return;
  }

  @Override
  public void addStatusParam(StatusParam param) throws GalroliaException {
    return;
  }

  @Override
  public void addStatusParam(SubDeviceId id, double value) throws GalroliaException {
    return;
  }

  @Override
  public void addStatusParam(SubDeviceId id, int value) throws GalroliaException {
    return;
  }

  @Override
  public List<MdaSummary> getSummaryList() {
    // Collections.emptyList and emptySet are immutable, so adding to either result throws
    // UnsupportedOperationException.
    return Collections.emptyList();
  }

  @Override
  public Set<String> getCameras() {
    return Collections.emptySet();
  }

  @Override
  public void addTemporyTag(String tag) {
    return;
  }

  @Override
  public void addPermanentTag(String tag) {
    return;
  }

  @Override
  public void startDimensionIteration(IndexType indexType) {
    return;
  }

  @Override
  public void removePermanentTag(String tag) {
    return;
  }

  @Override
  public void addTemporyParam(SubDeviceId id, Object paramBeforeImage, Object paramAfterImage) throws GalroliaException {
    return;
  }

  @Override
  public int getTimeDimensionIdx(DimensionLoopNode2 node) {
    // Every time dimension is reported at index 0.
    return 0;
  }
}
