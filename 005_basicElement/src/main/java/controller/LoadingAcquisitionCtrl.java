/*
 * Runs the screen for an acquisition in progress. startAcquisition stores the summary, prepares
 * the project, the image stream and the optional charts, builds an AcquisitionService, binds the
 * view's labels and progress to its properties, and then runs it on its own thread. Each image the
 * stream reports as valid goes through a one-at-a-time runner, keyed by camera and channel, to the
 * image views, the grids and the charts. Pause, resume, live view while paused, focus recentering
 * and stop with a timeout all go through the service. The success and failure callbacks close open
 * markers, detach device listeners, restore device updating and clear the view.
 */
package controller;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.DeviceUtils;
import basicElement.fxElement.chart.chartfxlib.XyChartMarkerEditField;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageAndProcessor;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChartMarker;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.AcquisitionMode;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.project.CurrentProject;
import basicElement.roi.RoiData;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.StatusVector;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.UIntVector;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.config.iis.calibration.ChartAutomaticMarkerData;
import com.galrolia.config.iis.calibration.ChartAutomaticMarkerType;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.date.DateUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.BackgroundTask;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.chart.ChartPaneCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.mda.AcquisitionService;
import controller.postAcquisition.mda.StopAcquisitionCtrl;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.css.PseudoClass;
import javafx.scene.control.Button;
import javafx.scene.paint.Color;

import main.application.MainWindow;
import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RunThreadOneByOne;
import utils.Utilities;

import view.LoadingAcquisition;
import view.configuration.camera.ImageDisplayerCtrl;
import view.configuration.camera.ImageDisplayerView;
import view.postAcquisition.mda.StopAcquisition;

public class LoadingAcquisitionCtrl extends ImageDisplayerBaseCtrl {
  /**
   * Formats the fps value with at most two decimals and no trailing zeros, e.g. 3.14159 gives
   * "3.14" and 12.0 gives "12".
   */
  static DecimalFormat df = new DecimalFormat("#.##");
  protected StopAcquisition stopAcq;
  protected StopAcquisitionCtrl stopAcqCtrl;
  /**
   * Static, so it is shared by every instance: false from startAcquisition until onAcqFinished,
   * true otherwise.
   */
  private static final ReadOnlyBooleanWrapper loadingEnded = new ReadOnlyBooleanWrapper(true);
  /**
   * Milliseconds after the stop command is sent before the reset button is shown as the loading
   * graphic.
   */
  private static final long STOP_ACQ_TIMEOUT = 5000L;
  private LoadingAcquisition view;
  protected AcquisitionService computeImageService;
  private MultiMdaSummary multiSummary;
  /**
   * Keyed by camera name; an entry is created on the FX thread when the first displayed image from
   * that camera arrives.
   */
  Map<String, ImageDisplayerCtrl> mapIvCtrl = new HashMap<String, ImageDisplayerCtrl>();
  private ImageViewGridCtrl ivCtrlPerCamera;
  private ImageViewGridCtrl ivCtrlPerChannel;
  private ChartPaneCtrl chartsCtrl;
  private ImageStreamStep imageStream;
  /**
   * Each device is kept with the exact Runnable given to it, so onAcqFinished can remove that same
   * listener.
   */
  private List<Pair<Device, Runnable>> deviceValueListeners = new ArrayList<>();
  /**
   * Holds the START marker still open for each device until a STOP value or the end of the
   * acquisition sets its end time.
   */
  private Map<SubDeviceId, XyChartMarkerEditField> chartMap = new HashMap<>();
  /**
   * The monitor for the stopping flag: the background wait in stoppingAcquisition sleeps on it and
   * acquisitionStopped wakes it.
   */
  private final Object lock = new Object();
  private boolean stopping = false;
  private Thread timeoutStopAcqThread;
  /**
   * One runner per camera/channel key, so images for one key are displayed in arrival order;
   * access is synchronized on the map.
   */
  private Map<String, RunThreadOneByOne> displayerThreadMap = new HashMap<>();
  private Consumer<MdaImageAndProcessor> dataValidConsumer;
  private ScaleAndLut liveLut = new ScaleAndLut();
  /**
   * Copies every marker change made in the chart into the summary; added in addListeners and
   * removed in clear.
   */
  private final Consumer<List<ChartMarker>> chartMarkerListener = markers -> multiSummary.setChartMarkers(markers);
  /**
   * Set only after live mode started without an exception, so uninitLive stops cameras only when
   * live really began.
   */
  private boolean liveRunning = false;
  /**
   * Chooses between live through a background sequence (true) and classic camera live (false).
   */
  private boolean triggerLiveMode = false;

  /**
   * Read-only view of the shared flag, for other components to observe.
   */
  public static ReadOnlyBooleanProperty getLoadingEnded() {
    return loadingEnded.getReadOnlyProperty();
  }

  /**
   * Registers itself with the view, builds the stop dialog with its controller and resets the
   * progress bar.
   */
  public LoadingAcquisitionCtrl(LoadingAcquisition view) {
    this.view = view;
    view.setCtrl(this);

    stopAcq = new StopAcquisition();
    stopAcqCtrl = new StopAcquisitionCtrl(stopAcq);

    view.progress.setProgress(0.0);
  }

  /**
   * Pauses the service, refreshes the focus device of the current sequence and applies the live
   * channel's device values.
   */
  public void pauseAcquisition() {
    computeImageService.pauseAcquisition();

    // seqNum is 1-based, so with seqNum 2 this reads the focus axis of the summary at index 1.
    SubDeviceId focusAxis = multiSummary.getSum(computeImageService.getSeqNum() - 1).getAxis().getFocusAxis();
    Device focusDevice = AllDevices.getDevice(focusAxis);
    if (focusDevice != null) {
      try {
        focusDevice.updateValue(null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    updateLiveChannel();
  }

  /**
   * Ends live mode, then puts devices back to the values the next image expects before the service
   * continues.
   */
  public void resumeAcquisition() {
    uninitLive();

    if (computeImageService.getNextStatus() != null) {
      List<Device> devices = new ArrayList<>();
      for (StatusParam param : computeImageService.getNextStatus().getParamList()) {
        SubDeviceId deviceId = param.getSubDeviceId();
        Device device = AllDevices.getDevice(deviceId);
        // Devices that belong to a camera are skipped; only other devices found in the status are
        // restored.
        if (AllDevices.getCameraByDeviceId(deviceId.getDeviceId()) == null && device != null) {
          device.setValue(DeviceUtils.getValue(param, null), false);
          devices.add(device);
        }
      }

      // Imaging is turned on before the combined commit, and the commit waits until all collected
      // values are applied.
      AllDevices.getDeviceImagingManager().setImaging(true);

      DeviceManager.combinedCommitLocalValueAndWait(devices);
    }

    computeImageService.resumeAcquisition();
  }

  /**
   * Called by the service when the stop command is sent: it offers a reset button, arms a timeout
   * and shows a waiting task until acquisitionStopped runs.
   */
  public void stoppingAcquisition() {
    stopping = true;
    Button resetBtn = new InscButton(I18N.createStringBinding(637));
    resetBtn.getStyleClass().add("button-secondary");
    resetBtn.setOnAction(evt -> BackgroundTask.doInBackground(() -> {
      Logger.log(ELogLevel.LOG_INFO, I18N.get(10));
      resetBtn.setDisable(true);
      try {
        GalroliaDeviceManagerV2.getBridge().restartGalroliaBox();
        // Retries the connection every 5 seconds, with no limit on attempts, before the device
        // manager is initialized again.
        while (!GalroliaDeviceManagerV2.getBridge().connectToGalroliaBox()) {
          Thread.sleep(5000L);
        }
        AllDevices.getGalroliaDeviceManager().init();
      } catch (Exception e) {
        e.printStackTrace();
        DisplayError.display(MainWindow.getStage(), e);
      }

    }, null, I18N.get(641)));

    // If the stop has not finished after STOP_ACQ_TIMEOUT, the reset button is shown;
    // acquisitionStopped interrupts this thread so it never shows on a prompt stop.
    timeoutStopAcqThread = new Thread(() -> {
      try {
        Thread.sleep(STOP_ACQ_TIMEOUT);
        BackgroundTask.setLoadingGraphic(resetBtn);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    });

    // The wait runs in a background task so the FX thread is not blocked; the loop re-checks the
    // flag after each wakeup.
    BackgroundTask.doInBackground(() -> {
      try {
        synchronized (lock) {
          while (stopping) {
            lock.wait();
          }
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      // Removes any reset button from the loading graphic on the FX thread once the stop is done.
      Utilities.runSafe(() -> BackgroundTask.setLoadingGraphic(null));
    }, null, I18N.get(767));
    timeoutStopAcqThread.start();
  }

  /**
   * The order matters: cancel the timeout, clear the flag, then notify under the lock so the
   * waiting task sees false and ends.
   */
  public void acquisitionStopped() {
    if (timeoutStopAcqThread != null) {
      timeoutStopAcqThread.interrupt();
    }
    timeoutStopAcqThread = null;
    stopping = false;
    synchronized (lock) {
      lock.notifyAll();
    }
  }

  /**
   * Shows the stop dialog modally; its images, summary and service were handed over in
   * startAcquisition.
   */
  public void stopAcquisition() {
    stopAcqCtrl.showAndWait();
  }

  /**
   * Protected factory so subclasses can provide another chart controller.
   */
  protected ChartPaneCtrl createChartCtrl() {
    return new ChartPaneCtrl(this, view.getChart());
  }

  public ChartPaneCtrl getChartsCtrl() {
    return chartsCtrl;
  }

  /**
   * Sets the whole acquisition in motion; the service thread is started last, once every listener
   * and binding is in place.
   */
  public final void startAcquisition(MultiMdaSummary multiSummary)
      throws GalroliaException {
    initialize(multiSummary);

    List<MdaSummary> summaries = multiSummary.getSumList();

    loadingEnded.set(false);

    AllDevices.pauseAutoUpdateThread();
    view.progress.setProgress(0.0);

    // The same suffix is given to the current project and to the summary, so both name the same
    // output.
    int suffix = CurrentProject.computeSuffix(multiSummary.getSave().path + File.separator + multiSummary.getName());
    CurrentProject.setProject(multiSummary.getSave().path, multiSummary.getName(), suffix);
    multiSummary.setSuffix(suffix);
    // Save project
    CurrentProject.fastSaveProject(CurrentProject.AUTOSAVE_PATH);
    // Set up ImageStreamStep for this acquisition
    imageStream = multiSummary.getImageStream();
    imageStream.setSummary(multiSummary);

    imageStream.confirmChange();
    imageStream.init(true);

    // Charts are only built when chart parameters exist, and every later chart step checks
    // chartsCtrl for null.
    if (!multiSummary.getDataProcAndCharts().getChartParams().isEmpty()) {
      chartsCtrl = createChartCtrl();
      chartsCtrl.setImageDisplayer(this);
      chartsCtrl.autoUpdateProperty().bindBidirectional(view.autoUpdateCb.selectedProperty());
      chartsCtrl.setCharts(multiSummary.getDataProcAndCharts());
    }
    int totalImage = multiSummary.getSequenceImageNumber();
    // Builds the dimension counters for the first summary; the seqNum listener rebuilds them for
    // later sequences.
    updateCounter(multiSummary, 0);
    view.sequenceNb.setText("");

    // A previous service that is still running is cancelled before the new one replaces it.
    if (computeImageService != null && computeImageService.isRunning()) {
      computeImageService.cancel();
    }

    computeImageService = createService(imageStream, multiSummary);
    view.pausedProperty().bind(computeImageService.pausedProperty());
    view.pauseRequestedProperty().bind(computeImageService.pauseRequestedProperty());
    view.allImageReceivedProperty().bind(computeImageService.allImageReceivedProperty());
    view.inProgressLabel.textProperty().bind(computeImageService.messageProperty());
    // While paused the fps label shows fixed text; otherwise it shows the absolute value, e.g.
    // -4.5 is shown as 4.5.
    computeImageService.fpsProperty().addListener((obs, ov, nv) -> {
      if (computeImageService.pausedProperty().get()) {
        view.fps.setText(I18N.get(342));
      } else {
        view.fps.setText(I18N.get(341) + df.format(Math.abs(nv.doubleValue())));
      }
    });
    // A null value leaves the label unchanged; a negative value shows alternative text instead of
    // a duration.
    computeImageService.remainingTimeProperty().addListener((obs, ov, nv) -> {
      if (computeImageService.pausedProperty().get()) {
        view.remainingTime.setText(I18N.get(625));
      } else if (nv != null) {
        view.remainingTime.setText(I18N.get(624)
                + (nv.doubleValue() >= 0 ? DateUtils.convertToSecondString(nv.longValue(), " ") : I18N.get(879)));
      }
    });
    computeImageService.timePointCurrentDurationProperty().addListener((obs, ov, nv) -> {
      view.timePointCurrentDuration.setText(I18N.get(198) + DateUtils.convertToMillisecondString(nv.longValue(), " "));
    });
    computeImageService.timePointRemainingDurationProperty().addListener((obs, ov, nv) -> {
      view.timePointRemainingtDuration.setText(I18N.get(488) + DateUtils.convertToMillisecondString(nv.longValue(), " "));
    });

    // A negative total duration switches on the "waiting" pseudo class for styling.
    computeImageService.totalDurationProperty().addListener((obs, ov, nv) -> {
      long durationValue = nv.longValue();
      view.totalDuration.setText(I18N.get(841) + DateUtils.convertToSecondString(durationValue, " "));
      view.totalDuration.pseudoClassStateChanged(PseudoClass.getPseudoClass("waiting"), durationValue < 0);
    });
    // Example: seqNum changing to 2 with 3 summaries shows "2/3" and rebuilds the counters for the
    // summary at index 1.
    computeImageService.seqNumProperty().addListener((obs, ov, nv) -> {
      view.sequenceNb.setText(nv + "/" + summaries.size());
      updateCounter(multiSummary, nv.intValue() - 1);
    });

    // Collects the index types of all summaries, so one listener per type is added even when
    // several summaries share it.
    Set<IndexType> indexes = EnumSet.noneOf(IndexType.class);
    for (MdaSummary summary : summaries) {
      for (DimensionSummary dim : summary.sortedDimensions) {
        indexes.add(dim.getImageIndex());
      }
    }

    for (IndexType index : indexes) {
      // The index is 0-based: index 4 in a dimension of 10 images shows "5/10", read from the
      // current sequence's summary.
      computeImageService.getDimIndex(index).addListener((obs, ov, nv) -> {
        String countText = (nv.intValue() + 1) + "/"
                + summaries.get(computeImageService.getSeqNum() - 1).getDimension(index).getImageNumber();
        view.getDimensionCount(index).setDimensionCount(countText);
      });
    }

    // The calibration is only read when charts exist, because markers are added to chartsCtrl.
    ChartAutomaticMarkerData chartCalib = chartsCtrl != null ? Resources.getChartCalib(ChartAutomaticMarkerData.class) : null;
    if (chartCalib != null) {
      for (ChartAutomaticMarkerData.DeviceColorMap deviceColorMap : chartCalib.getDeviceColorMaps()) {
        Device device = AllDevices.getDevice(deviceColorMap.getDeviceId());
        if (device != null) {
          String deviceValue = Objects.toString(device.getValue());
          String name = deviceColorMap.getName(deviceValue);
          Color color = deviceColorMap.getColor(deviceValue);
          ChartAutomaticMarkerType type = deviceColorMap.getType(deviceValue);

          // A device already at a START value when acquisition starts gets a marker at time 0,
          // remembered as open.
          if (type == ChartAutomaticMarkerType.START) {
            ChartMarker marker = new ChartMarker(name, 0L, 0L, color);
            // chartsCtrl is only created when chart parameters exist; the calibration is only read
            // when it was created.
            XyChartMarkerEditField markerEdit = chartsCtrl.addMarker(marker);
            chartMap.put(device.getIdentifier(), markerEdit);
          }

          // Later value changes add markers through addMarker; the pair is kept so the listener
          // can be removed at the end.
          Runnable listener = () -> this.addMarker(deviceColorMap, device);
          device.addValueListener(listener);

          deviceValueListeners.add(new Pair(device, listener));
        }
      }
    }

    addListeners(computeImageService);

    // Give objects to stop acq ctrl
    stopAcqCtrl.setImages(imageStream);
    stopAcqCtrl.setSummary(multiSummary);
    stopAcqCtrl.setService(computeImageService);
    setOnSucceedFailed(computeImageService);

    view.progress.progressProperty().bind(computeImageService.progressProperty());
    view.curCompt.textProperty().bind(computeImageService.curComptProperty().asString());
    view.totalCompt.setText("/" + totalImage);
    new Thread(computeImageService, "Acquisition Task").start();
  }

  /**
   * Adds or closes a chart marker at the service's current timestamp, depending on the type mapped
   * to the device's new value.
   */
  private void addMarker(ChartAutomaticMarkerData.DeviceColorMap deviceColorMap, Device device) {
    long timeStamp = computeImageService.getTimeStamp();
    String deviceValue = Objects.toString(device.getValue());
    String name = deviceColorMap.getName(deviceValue);
    Color color = deviceColorMap.getColor(deviceValue);
    ChartAutomaticMarkerType type = deviceColorMap.getType(deviceValue);

    // Both types add a marker starting and ending at the timestamp, but only START is kept open
    // for a later STOP.
    if (type == ChartAutomaticMarkerType.START || type == ChartAutomaticMarkerType.START_AND_STOP) {
      ChartMarker marker = new ChartMarker(name, timeStamp, timeStamp, color);
      XyChartMarkerEditField markerEdit = chartsCtrl.addMarker(marker);
      if (type == ChartAutomaticMarkerType.START) {
        chartMap.put(device.getIdentifier(), markerEdit);
      }
    } else if (type == ChartAutomaticMarkerType.STOP) {
      XyChartMarkerEditField marker = chartMap.get(device.getIdentifier());
      if(marker != null) {
        marker.getEndField().setTotalDuration(timeStamp);
        chartMap.remove(device.getIdentifier());
      }
    }
  }

  /**
   * Rebuilds the counters for the summary at index: the sequence count only when there are several
   * summaries, and one row per used dimension with more than one image.
   */
  private void updateCounter(MultiMdaSummary summaries, int index) {
    MdaSummary summary = summaries.getSum(index);

    view.clearSummaryBox();

    if (summaries.getMdaSummaryNumber() > 1) {
      view.displaySequenceCount();
    }

    for (DimensionSummary dim : summary.sortedDimensions) {
      if (dim.isUsed()) {
        if (dim.getImageNumber() > 1) {
          IndexType imageIndex = dim.getImageIndex();
          view.addDimensionCount(imageIndex, dim.getName());
        }
      }
    }
  }

  /**
   * Connects the stream and the service to the display and the charts; startAcquisition calls it
   * after the service and charts exist.
   */
  protected void addListeners(AcquisitionService computeImageService) {

    // Consumer on data valid at creation time
    dataValidConsumer = imageAndProc -> {
      ImageStreamStep curStream = imageAndProc.getProcessor();
      ImageStreamStep selectedStream = view
              .getSelectedDataProcessor();
      MdaImage image = imageAndProc.getImage();

      JSONObject tags = image.getTags();
      String camera = MMTags.getCamera(tags);
      String channelName = null;
      try {
        // Without tags the channel name stays null and the key is the camera name alone.
        if (tags != null) {
          channelName = MMTags.getChannelName(tags);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      String ivKey = getIvKey(camera, channelName);
      RunThreadOneByOne displayerThread;
      // computeIfAbsent under the map lock gives each key exactly one runner, even when images
      // arrive on several threads.
      synchronized (displayerThreadMap) {
        displayerThread = displayerThreadMap.computeIfAbsent(ivKey, k -> new RunThreadOneByOne());
      }

      if (chartsCtrl != null) {
        chartsCtrl.preprocessImage(imageAndProc.getImage());
      }

      if (Objects.equals(selectedStream, curStream)) {
        displayerThread.add(() -> {
          // Set image in ImageView
          Utilities.runSafeAndWaitEnd(() -> {
            if (!mapIvCtrl.containsKey(camera)) {
              ImageDisplayerView iv = getView().addImageView(camera);
              ImageDisplayerCtrl ivCtrlElem = new ImageDisplayerCtrl(iv);
              ivCtrlElem.setDisplayType(multiSummary.getImageDisplayer(camera));
              ivCtrlElem.setImageDisplayer(this);
              ivCtrlElem.setCameraName(camera);
              addFrapListener(camera, ivCtrlElem);
              mapIvCtrl.put(camera, ivCtrlElem);
            }
            setImage(image);
          });
          // The grids are updated in the same runner job, right after the main display.
          setImageForIvKey(ivKey, camera, image);
        });
      } else if (chartsCtrl != null) {
        displayerThread.add(() -> Utilities.runSafeAndWaitEnd(() -> chartsCtrl.addImage(imageAndProc.getImage())));
      }
    };
    imageStream.addDataValidConsumer(dataValidConsumer);

    // FRAP timestamps are always stored in the summary, and also sent to the chart on the FX
    // thread when charts exist.
    computeImageService.addFrapTimestampConsumer(timestamp -> {
      multiSummary.addFrapTimestamp(timestamp);
      if (chartsCtrl != null) {
        Utilities.runSafe(() -> chartsCtrl.addFrapTimestamp(timestamp));
      }
    });

    if (chartsCtrl != null) {
      computeImageService.addDeviceValueConsumer((id, timestamp, value) -> {
        // Don't care about diff between long or double with the chart
        if (value instanceof Number) {
          chartsCtrl.addDeviceChartValue(id, new PointDouble(timestamp.doubleValue(), ((Number) value).doubleValue()));
        }
      });

      computeImageService.addChartImageConsumer((id, image) -> {
        chartsCtrl.setImage(id, image);
      });
    }

    // The service calls these around its stop command: the first when it is sent, the second when
    // it is done.
    computeImageService.setSendingStopCommandListeners(this::stoppingAcquisition);
    computeImageService.setStopCommandDoneListeners(this::acquisitionStopped);

    // Images received while paused are shown only when live runs in the view; the channel name is
    // replaced by the live channel's so the image lands in that channel's grid cell.
    computeImageService.addPausedImageConsumer(taggedImage -> Utilities.runSafe(() -> {
              if (view.isLiveRunning()) {
                try {
                  MdaImageImpl image = new MdaImageImpl(taggedImage);
                  image.setLut(liveLut);

                  MMTags.setChannelName(image.getTags(), view.getLiveChannel().getName());
                  String ivKey = getIvKey(MMTags.getCamera(image.getTags()), view.getLiveChannel().getName());
                  setImageForIvKey(ivKey, MMTags.getCamera(image.getTags()), image);
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }));

    if (chartsCtrl != null) {
      chartsCtrl.addChartMarkerListener(chartMarkerListener);
    }
  }

  /**
   * Pushes the image to both grids and, when present, to the chart, waiting until the FX thread
   * has done it.
   */
  private void setImageForIvKey(String ivKey, String camera, MdaImage image) {
    // Set image in ImageViewGrid
    Utilities.runSafeAndWaitEnd(() -> {
      ivCtrlPerCamera.setImage(image);
      ivCtrlPerChannel.setImage(image);
      if (chartsCtrl != null) {
        chartsCtrl.addImage(image);
      }
    });
  }

  /**
   * Example: camera "Cam1" with channel "GFP" gives "Cam1 GFP"; with a null channel it gives
   * "Cam1".
   */
  private String getIvKey(String camera, String channelName) {
    String key;
    if (channelName != null) {
      key = camera + " " + channelName;
    } else {
      key = camera;
    }
    return key;
  }

  /**
   * Protected factory so subclasses can supply another service.
   */
  protected AcquisitionService createService(ImageStreamStep imageStream, MultiMdaSummary multiSummary) {
    return new AcquisitionService(imageStream, multiSummary);
  }

  /**
   * Resets ROIs and images, builds the per-camera and per-channel grids, selects the default
   * stream and decides whether live mode and sequence changes are offered.
   */
  protected void initialize(MultiMdaSummary multiSummary) {
    this.multiSummary = multiSummary;
    // Remove previous ROIs
    removeAllRois();
    // Set ROIs to use during acquisition
    updateRoi(multiSummary.getRoisCamera(), null, null);
    // Remove previous images
    noImage();
    getView().clearImageView();

    String selectedStream = multiSummary.getDefaultSelectedImageStream();

    ivCtrlPerCamera = new ImageViewGridCtrl(view, view.getIvGridPerCamera(), multiSummary, img -> MMTags.getCamera(img.getTags()));

    // The per-channel key matches getIvKey; when the channel tag cannot be read, the image falls
    // back to its camera's cell.
    ivCtrlPerChannel = new ImageViewGridCtrl(view, view.getIvGridPerChannel(), multiSummary, img -> {
      String camera = MMTags.getCamera(img.getTags());
      try {
        String channelName = MMTags.getChannelName(img.getTags());
        return camera +" " + channelName;
      } catch (JSONException e) {
        e.printStackTrace();
        return camera;
      }
    });

    ivCtrlPerCamera.setImageDisplayer(this);
    ivCtrlPerChannel.setImageDisplayer(this);

    ImageStreamStep imageStreamLoc = multiSummary.getImageStream();
    getView().setDataProcessors(imageStreamLoc, imageStreamLoc.getStreamByName(selectedStream));

    // A time-lapse is always modifiable; otherwise every camera must support stopping in external
    // mode, and an empty camera list leaves it true.
    boolean sequenceModifiable = true;
    if (!multiSummary.isTimeLapse()) {
      for (String camera : multiSummary.getCameras()) {
        sequenceModifiable &= AllDevices.getCamera(camera).isStopInExternalModeAvailable();
      }
    }

    getView().setLiveAvailable(sequenceModifiable);

    if (sequenceModifiable) {
      // Set sequence modifier
      getView().setModifiableParameters(multiSummary);
    }
  }

  public final LoadingAcquisition getView() {
    return view;
  }

  /**
   * Empty hook, called when a camera's image view is created, for subclasses to add FRAP handling.
   */
  protected void addFrapListener(String camera, ImageDisplayerCtrl ivCtrl) {

  }

  /**
   * On success the stop dialog is closed, then the last summary's dimensions get onSequenceEnded
   * and onSequenceFinished(true); on failure the same calls run with false.
   */
  protected final void setOnSucceedFailed(AcquisitionService computeImageService) {
    computeImageService.setOnAcquisitionSucceeded(() -> Utilities.runSafe(() -> {
      Logger.log(ELogLevel.LOG_INFO, "Acquisition succeed");
      stopAcqCtrl.close();
      forEachLastSummaryDimension(DimensionSummary::onSequenceEnded);
      forEachLastSummaryDimension(dimension -> dimension.onSequenceFinished(true));
      onAcqFinished();
    }));

    computeImageService.setOnAcquisitionFailed(() -> Utilities.runSafe(() -> {
      Logger.log(ELogLevel.LOG_INFO, "Acquisition stopped");
      forEachLastSummaryDimension(DimensionSummary::onSequenceEnded);
      forEachLastSummaryDimension(dimension -> dimension.onSequenceFinished(false));
      onAcqFinished();
    }));

  }

  /**
   * Applies action only to the last summary's dimensions; an empty summary list does nothing.
   */
  private void forEachLastSummaryDimension(Consumer<DimensionSummary> action) {
    List<MdaSummary> sumList = multiSummary.getSumList();
    if (sumList.isEmpty()) {
      return;
    }

    for (DimensionSummary dimension : sumList.get(sumList.size() - 1).getAllDimensions()) {
      action.accept(dimension);
    }
  }

  /**
   * Ends every open marker at the current timestamp, detaches device listeners, marks loading
   * ended, resumes device auto update, turns imaging off and clears the controller.
   */
  private void onAcqFinished() {
    for (XyChartMarkerEditField marker : chartMap.values()) {
      marker.getEndField().setTotalDuration(computeImageService.getTimeStamp());
    }
    multiSummary.resetImageParams();

    for (Pair<Device, Runnable> listener : deviceValueListeners) {
      listener.getFirst().removeValueListener(listener.getSecond());
    }
    multiSummary.resetImageParams();
    loadingEnded.set(true);
    AllDevices.resumeAutoUpdateThread();
    AllDevices.getDeviceImagingManager().setImaging(false);
    clear();
  }

  @Override
  public void clear() {
    super.clear();
    imageStream.removeDataValidConsumer(dataValidConsumer);

    for (ImageDisplayerCtrl ivCtrl : mapIvCtrl.values()) {
      ivCtrl.clear();
    }

    if (chartsCtrl != null) {
      chartsCtrl.removeChartMarkerListener(chartMarkerListener);
    }
    view.clear();
    chartMap.clear();
  }

  /**
   * A click on an image fires FRAP on the ROI through the service while paused, with the next and
   * previous image parameters it supplies.
   */
  public void mouseClickedOnImage(String cameraName, RoiData roi) {
    Camera camera = AllDevices.getCameraManager().getCamera(cameraName);
    computeImageService.doActionWhilePaused("FireOnClick", (nextImgParam, previousImgParam) -> {
      AllDevices.getFrap().fire(camera, roi, view.getFireOnClickSummary(), nextImgParam, previousImgParam);
    });
  }

  /**
   * Negative timestamps are returned as 0.
   */
  public long getCurrentElaspetime() {
    long firstImageTimestamp = computeImageService.getTimeStamp();

    if (firstImageTimestamp >= 0) {
      return firstImageTimestamp;
    } else {
      return 0L;
    }
  }

  /**
   * Reads the focus device's new position, writes it into the current index's focus parameter and
   * the summary's focus center, asks the bridge to modify the running sequence, then resumes;
   * without a focus device nothing runs and nothing resumes.
   */
  public void updateZCenter(MdaSummary summary) {
    Device focusDevice = AllDevices.getDevice(summary.getAxis().getFocusAxis());
    if (focusDevice != null) {
      focusDevice.updateValue(() -> {
        double newCenter = ((Number) focusDevice.getValue()).doubleValue();
        ImageIndex index = new ImageIndex();
        for (DimensionSummary dim : summary.sortedDimensions) {
          IndexType indexType = dim.getImageIndex();
          // The index is built from the service's current position in each sorted dimension, so
          // the focus parameter of that image is changed.
          index.set(indexType, computeImageService.getDimIndex(indexType).get());
        }
        computeImageService.getNextStatus();
        ModifiableStatusParam focusParam = summary.getStatusParam(summary.getAxis().getFocusAxis(), index);
        if (focusParam != null) {
          focusParam.setValue(newCenter);

          summary.getFocus().setCenter(newCenter);
          try {
            int seqNum = ReceipeUtils.getSequenceNumManager().getSequenceNum("Acquisition");
            GalroliaDeviceManagerV2.getBridge().modifySequence(seqNum,
                    new UIntVector(Collections.singleton(Long.valueOf(focusParam.getModifierIndex()))));

          } catch (GalroliaException e) {
            DisplayError.display(view.getInfoPane().getScene().getWindow(), e);
          }
        }
        view.updateSequenceModifier(summary);

        resumeAcquisition();
      });
    }
  }

  /**
   * The view flag and imaging are always set; cameras are only switched to live for a
   * non-time-lapse, and liveRunning becomes true only if that did not throw.
   */
  public void startLive() {
    view.setLiveRunning(true);
    AllDevices.getDeviceImagingManager().setImaging(true);
    if (!multiSummary.isTimeLapse()) {
      try {
        if (triggerLiveMode) {
          startTriggerLive();
        }else {
          startClassicLive();
        }
        liveRunning = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A set removes duplicate cameras; each is stopped before all start together in internal live
   * mode.
   */
  private void startClassicLive() {
    Set<Camera> cameras = new HashSet<>();
    for (String cameraName : multiSummary.getCameras()) {
      Camera c = AllDevices.getCamera(cameraName);
      cameras.add(c);
    }

    try {
      for (Camera camera : cameras) {
        ReceipeUtils.stopAcquisition(camera);
      }

      ReceipeUtils.startCamera(cameras, CameraAcquisitionMode.INTERNAL, AcquisitionMode.LIVE);
    } catch (GalroliaException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds one sequence image parameter per camera from the current local device status, its
   * acquisition mode tag and exposure, and runs them as background sequence 0 named "Live".
   */
  private void startTriggerLive() throws GalroliaException {
    List<SimpleImageParameters> imageParametersList = new ArrayList<>();
    Status status = AllDevices.getLocalDevicesStatus();
    for (String cameraName : multiSummary.getCameras()) {
      CameraDevice camera = AllDevices.getCamera(cameraName);

      SimpleImageParameters imageParameters = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, status);
      CameraAcquisitionMode acqMode = camera.getAcquisitionMode(false);
      imageParameters.addTag(acqMode.toString());
      imageParameters.setCamera(camera.getCameraName(), camera.getExposure());
      imageParametersList.add(imageParameters);
    }
    StatusVector statusList = ReceipeUtils.convertStatus(imageParametersList);

    GalroliaDeviceManagerV2.getBridge().addBackgroundSequence(0, "Live", statusList);
  }

  public void stopLive() {
    uninitLive();
    AllDevices.getDeviceImagingManager().setImaging(false);
  }

  /**
   * Stops cameras only when live really started in a non-time-lapse; liveRunning is reset in every
   * case.
   */
  private void uninitLive() {
    view.setLiveRunning(false);

    // Reset live mode
    if (!multiSummary.isTimeLapse() && liveRunning) {
      // Unset trigger mode
      if (triggerLiveMode) {
        stopTriggerLive();
      } else {
        stopClassicLive();
      }
    }
    liveRunning = false;
  }

  /**
   * After the cameras stop, the service starts them again for the acquisition.
   */
  private void stopClassicLive() {
    try {
      // Stop live
      Set<Camera> cameras = new HashSet<>();
      for (String cameraName : multiSummary.getCameras()) {
        Camera c = AllDevices.getCamera(cameraName);
        cameras.add(c);
      }

      for (Camera camera : cameras) {
        ReceipeUtils.stopAcquisition(camera);
      }
      computeImageService.startCamera();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes background sequence 0, the one added by startTriggerLive.
   */
  private void stopTriggerLive() {
    try {
      GalroliaDeviceManagerV2.getBridge().removeBackgroundSequence(0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets each used element of the live channel's preset on its device; a missing device or a null
   * live channel is skipped.
   */
  public void updateLiveChannel() {
    // Set channel devices
    ChannelObjSummary liveChannel = view.getLiveChannel();
    if (liveChannel != null) {
      for (ChannelElement elem : liveChannel.getEffectivePresetChannel().values()) {
        Device device = AllDevices.getDevice(elem.getId());
        if (device != null) {
          if (elem.isUsed()) {
            device.setValue(elem.getValue());
          }
        }
      }
    }
  }
}
