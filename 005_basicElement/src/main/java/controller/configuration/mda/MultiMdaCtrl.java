/*
 * Holds the list of multi-dimensional acquisition sequence controllers, totals their image count
 * and byte size, validates the whole setup and launches an acquisition. Each sequence controller
 * is kept in two lists: an observable one that drives the preview pane and the count binding, and
 * a plain one handed to the drag-and-drop reorderer and copied back after each move. Image counts
 * are recomputed off the UI thread by a queued task, and a newer request flags the status of the
 * previous one. Starting an acquisition adjusts the data processor, collects errors and warnings,
 * builds a MultiMdaSummary and prepares it in a background task that the user can cancel, then
 * asks for confirmation on the FX thread before handing the summary to TabSelecterCtrl.
 */
package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.SaveSummary;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.mda.summary.SparqDimensionSummary;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.ESequencePreparationStatus;
import com.galrolia.api.SequenceHandler;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.SwitcherDevice;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.control.unit.TimeUnit;
import com.galrolia.graph.Cell;
import com.galrolia.graph.GraphModel;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.i18n.I18NFormat;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;
import com.galrolia.utils.fx.widgets.BackgroundTask;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.DisplayWarning;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;
import com.galrolia.utils.logger.Logger;

import veltaLio.ComplexAcquisitionUtils;
import veltaLio.model.AcqContext;
import veltaLio.model.ComplexAcquisition;
import veltaLio.model.node.AcqNode;
import veltaLio.model.node.DimensionLoopNode2;

import controller.TabSelecterCtrl;
import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.configuration.mda.flim.FlimMdaGlobalCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.mda.ImageParameterSequence;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.IntegerBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;

import main.application.Appli;
import main.application.FeaturesManager;
import main.application.GalroliaFeatureException;
import main.application.MainWindow;
import main.application.Resources;

import utils.RunThreadOneByOne;
import utils.Utilities;

import view.configuration.camera.CameraDisplay;
import view.configuration.mda.MdaGlobal;
import view.configuration.mda.MultiMdaView;
import view.displaySettings.OtherSettings;
import view.postAcquisition.dataProcessor.DataProcessorType;

public class MultiMdaCtrl extends ImageDisplayerBaseCtrl {
	/**
	 * Observable order of the sequences; the preview pane, mdaNumberBinding, getSummary and the
	 * image-count loop all follow it.
	 */
	private ObservableList<MdaGlobalCtrl> mdaCtrlList = FXCollections.observableArrayList();
	/**
	 * Mirror list that the reorderer rearranges in place; addMda, removeMdaFromList and
	 * clearMdaList change both lists together so they hold the same controllers.
	 */
	private List<MdaGlobalCtrl> localMdaCtrlList = new ArrayList<>();
	MultiMdaView view;
	private SaveAcquisitionCtrl saveAcqCtrl;
	private ScrollPane mdaContainer;// scroll pane that contains mda views
	private NodeMouseReorganizer<MdaGlobalCtrl> reorderer;
	/**
	 * Last published image count; zero disables the start button and makes getError report the
	 * empty-acquisition message.
	 */
	private IntegerProperty totalImageNumber = new SimpleIntegerProperty();
	/**
	 * True while a recount task runs, which keeps the start button disabled until totalImageNumber
	 * and totalSize are current.
	 */
	private BooleanProperty updatingImagingNumber = new SimpleBooleanProperty();
	/**
	 * Estimated bytes for the whole acquisition, written by the recount task and passed to the
	 * save controller for its disk-space error and warning.
	 */
	private long totalSize;
	private ExternalParameterViewContainer parameterContainer;
	/**
	 * Kept in a field so that clear() can remove the same instance it registered for device init
	 * and close events.
	 */
	private Runnable configChangedListener = () -> view.udpateDevices();
	private final RunThreadOneByOne imageNumberUpdater = new RunThreadOneByOne();
	/**
	 * Status of the most recently started recount; it is passed to the complex-acquisition
	 * generation so that a newer updateImageNumber call can ask it to stop.
	 */
	private InterruptedStatus imageNumberUpdateInterruptStatus;
	private Thread durationComputer;

	/**
	 * Wiring order matters: the view gets its controller first, the reorderer works on
	 * localMdaCtrlList and pushes its order into mdaCtrlList, and the device listener runs once so
	 * the view lists devices already open before any event arrives.
	 */
	public MultiMdaCtrl(MultiMdaView view, ScrollPane mdaContainer, ExternalParameterViewContainer parameterContainer) {
		this.view = view;
		this.parameterContainer = parameterContainer;
		view.setCtrl(this);
		this.mdaContainer = mdaContainer;
		saveAcqCtrl = new SaveAcquisitionCtrl(view.saveLocation);
		reorderer = new NodeMouseReorganizer<MdaGlobalCtrl>(view, localMdaCtrlList);
		reorderer.addOrderChangedListener(() -> {
			mdaCtrlList.setAll(localMdaCtrlList);
			updatePreviewList();
		});
		view.addSeqBtn.setOnAction(event -> addNewMda(false));
		AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(configChangedListener);
		AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener(configChangedListener);
		configChangedListener.run();

		// Disabled when the count is zero, when a recount is running, or when the save settings
		// are invalid with a positive count; for example, invalid save settings with 5 images
		// gives true, and valid settings with 0 images gives true through the second clause.
		view.startAcq.disableProperty().bind(
				saveAcqCtrl.isValidProperty().not().and(totalImageNumber.greaterThan(0)).or(totalImageNumber.isEqualTo(0)).or(updatingImagingNumber));
		view.startAcq.setOnAction(action -> {
			// May replace the data processor with a default before getError validates it, so the
			// check sees the user's choice.
			adjustProcess();
			StringBuilder error = getError();
			Logger.log(ELogLevel.LOG_INFO, "Dimension error : " + error);
			// Any error text blocks the launch; a warning is shown in two places but the launch
			// still goes on.
			if (error.length() > 0) {
				DisplayError.display(Appli.getStage(), error.toString());
			} else {
				String warning = getWarning();
				if (warning != null && warning.isEmpty() == false) {
					DisplayWarning.display(Appli.getStage(), warning);
					MainWindow.displayWarningPopUp(warning);
				}

				// Live views are stopped before the hardware is reconfigured for the sequence.
				SnapAndLiveCtrl.stopAllLives();

				// Shared by the cancel button and every preparation step; each step below checks
				// it so that a cancel skips the remaining work.
				InterruptedStatus interruptStatus = new InterruptedStatus();
				Button cancelBtn = new Button("Cancel");
				cancelBtn.getStyleClass().add("button-secondary");
				SequenceHandler sequenceHandler = new SequenceHandler() {

					@Override
					public void onProgress(ESequencePreparationStatus state, float progress) {
						// Progress arrives as a fraction, so 0.25 is shown as 25.
						BackgroundTask.setLoadingProgress((int) (progress * 100));
						BackgroundTask.setLoadingText(Utilities.capitalize(state.toString()));
					}

				};
				// Cancelling both flags the local status and cancels the sequence preparation
				// already handed to the handler, then shows a cancelling state until the task
				// ends.
				cancelBtn.setOnAction(event -> {
					cancelBtn.setDisable(true);
					interruptStatus.interrupt();
					sequenceHandler.cancelPreparation();
					BackgroundTask.setLoadingGraphic(null);
					BackgroundTask.setLoadingText("Cancelling...");
					BackgroundTask.startLoadingAnimation();
				});
				BackgroundTask.setLoadingGraphic(cancelBtn);
				BackgroundTask.doInBackground(() -> {
					try {
						Logger.log(ELogLevel.LOG_INFO, I18N.get(759));
						long start = System.currentTimeMillis();
						// The auto-update thread is paused so it does not poll devices during
						// preparation; the finally block resumes it on every path, including
						// errors and cancellation.
						AllDevices.pauseAutoUpdateThread();
						MultiMdaSummary summaries = getSummary();
						summaries.resetImageParams();
						summaries.adaptCharts();

						summaries.toCommandGenerationForm(interruptStatus);

						Set<Device> allDeviceToUpdate = new HashSet<>();
						// Switcher devices that update only while imaging are left out of the
						// local value refresh; all other available devices are refreshed and
						// waited for.
						for (Device device : AllDevices.getAllAvailableDevices()) {
							if (device instanceof SwitcherDevice && device.updateOnlyWhenImaging())
								continue;
							allDeviceToUpdate.add(device);
						}
						DeviceManager.combinedUpdateLocalValueAndWait(allDeviceToUpdate);

						ImageParameterSequence params = summaries.getNewImageParams(interruptStatus);

						if (interruptStatus.getAsBoolean() == false) {
							// Only a non-time-lapse acquisition loads a hardware sequence; a
							// time-lapse only sets the exposure of the first channel of the first
							// sequence on its camera, when each of these is present.
							if (!summaries.isTimeLapse()) {
								summaries.applyEdgeModeExposures();
								ReceipeUtils.loadSequence("Acquisition", params, sequenceHandler, AllDevices.getEffectiveDevicesStatus());
							} else {
								if (summaries.getSum(0) != null) {
									ChannelObjSummary channel = summaries.getSum(0).getChannels().getChannelObj(0);
									if (channel != null) {
										CameraDevice camera = AllDevices.getCamera(channel.getCameraName());
										if (camera != null)
											camera.setExposure(channel.getExposure());
									}
								}
							}
						}

						if (interruptStatus.getAsBoolean() == false) {
							summaries.toAcquisitionForm();
						}

						Logger.log(ELogLevel.LOG_INFO, "Create Sequence duration = " + ((System.currentTimeMillis() - start) / 1000d) + " seconds");

						if (interruptStatus.getAsBoolean() == false) {
							// The confirmation dialog must run on the FX thread, and the
							// acquisition starts only if the user confirms it.
							Platform.runLater(() -> {
								if (ConfirmAcqLaunchCtrl.showAndWait())
									TabSelecterCtrl.startAcquisition(summaries);
							});
						}
					} catch (Throwable e) {
						DisplayError.display(Appli.getStage(), e);
					} finally {
						AllDevices.resumeAutoUpdateThread();
						BackgroundTask.setLoadingGraphic(null);
					}
				}, () -> {
				}, "Preparing sequence");
			}
		});
		
		view.numberOfLoop.valueProperty().addListener((InvalidationListener) obs -> {
			updateImageNumber();
		});
		
		updateImageNumber();
	}

	

	/**
	 * Writes the text form of the summary to a file named project in the acquisition directory;
	 * any failure is only printed.
	 */
	public void printSimplifiedAcquisition(MultiMdaSummary summaries) {
		try {
			File projectFile = new File(Resources.getAcquisitionDir(), "project");
			FileUtils.saveFile(projectFile, summaries.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers a default data processor before launch: if an active sequence uses a mosaic and no
	 * image stream step is SIMPLE_TILING, the default mosaic process is offered; otherwise a
	 * missing or invalid process is replaced by the default one if the user agrees. With a mosaic
	 * and no tiling step, the first branch is taken even when the process is also invalid.
	 */
	private void adjustProcess() {
		try {
			MultiMdaSummary summaries = getSummary();
			DataProcessorAndCharts dataProcAndCharts = summaries.getDataProcAndCharts();
			boolean mosaicUsed = false;
			for (MdaSummary summary : summaries.getSumList()) {
				if (summary.isActive() && summary.getMosaic().isUsed()) {
					mosaicUsed = true;
				}
			}
			boolean mosaicProcess = false;
			ImageStreamStep stepRoot = dataProcAndCharts == null ? null : dataProcAndCharts.getImageStream();
			if (stepRoot != null) {
				for (ImageStreamStep step : stepRoot.getAllImageStreams()) {
					if (step.getNewProcessorGenerator().getType() == DataProcessorType.SIMPLE_TILING) {
						mosaicProcess = true;
					}
				}
			}

			DataProcessorAndCharts defaultProcess = OtherSettings.getDefaultProcess();
			DataProcessorAndCharts defaultMosaicProcess = OtherSettings.getDefaultMosaicProcess();
			if (mosaicUsed && mosaicProcess == false && defaultMosaicProcess != null) {
				YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(), I18N.get(805), () -> {
					view.setDataProcAndCharts(defaultMosaicProcess);
				}, null, null);
			} else if (dataProcAndCharts == null || !dataProcAndCharts.isValid()) {
				if (defaultProcess != null) {
					YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(), I18N.get(802), () -> {
						view.setDataProcAndCharts(defaultProcess);
					}, null, null);
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Gathers every problem into one message, where an empty result means the launch may go on.
	 * The license and the summary's own check are always run; with a zero count only the
	 * empty-acquisition message is added, else checks depend on the mode, and the save check
	 * always uses the current totalSize.
	 */
	public StringBuilder getError() {
		StringBuilder error = new StringBuilder();
		MultiMdaSummary summaries = getSummary();

		try {
			summaries.checkLicense();
		} catch (GalroliaFeatureException e1) {
			error.append(e1.getMessage());
		}

		try {
			summaries.checkError();
		} catch (GalroliaFeatureException e1) {
			error.append(e1.getMessage());
		}

		if (totalImageNumber.get() == 0) {
			error.append(I18N.get(500));
		} else {
			if (!view.complexAcquisitionUsed()) {
				// In classic mode only active sequences add their own errors, each followed by a
				// newline.
				for (MdaGlobalCtrl ctrl : mdaCtrlList) {
					if (ctrl.isActive()) {
						StringBuilder ctrlError = ctrl.getError();
						if (ctrlError.length() > 0) {
							error.append(ctrlError + "\n");
						}
					}
				}

				DataProcessorAndCharts dataProcAndCharts = view.getDataProcAndCharts();
				if (dataProcAndCharts == null || dataProcAndCharts.isValid() == false) {
					error.append(I18N.get(499));
				} else {
					// The image stream is given the current summary before its global validity is
					// checked, so the check works on this acquisition's dimensions.
					dataProcAndCharts.getImageStream().setSummary(summaries);
					if (!dataProcAndCharts.getImageStream().isGloballyValid()) {
						error.append(I18N.get(207) + "\n");
						for (String message : dataProcAndCharts.getImageStream().getErrorMessages()) {
							error.append("\t" + message + "\n");
						}
					}

					// A SPARQ2 or SPARQ_AVERAGE step needs a used SPARQ dimension in at least one
					// sequence summary; the loop goes over every summary without checking whether
					// it is active.
					boolean sparqProcess = false;
					for (ImageStreamStep e : dataProcAndCharts.getImageStream().getAllImageStreams()) {
						DataProcessorType type = e.getNewProcessorGenerator().getType();
						sparqProcess |= (type == DataProcessorType.SPARQ2 || type == DataProcessorType.SPARQ_AVERAGE);
					}

					boolean sparqDimension = false;
					for (MdaSummary summary : summaries.getSumList()) {
						for (DimensionSummary dim : summary.getMinMaxDims()) {
							if (dim.isUsed() && dim instanceof SparqDimensionSummary) {
								sparqDimension = true;
							}
						}
					}

					if (!sparqDimension && sparqProcess) {
						error.append(I18N.get(126) + "\n");
					}
				}

			} else {
				// In complex-acquisition mode only the presence and validity of the data processor
				// are checked.
				DataProcessorAndCharts dataProcAndCharts = view.getDataProcAndCharts();
				if (dataProcAndCharts == null || dataProcAndCharts.isValid() == false) {
					error.append(I18N.get(499));
				}
			}
		}

		String saveError = saveAcqCtrl.getErrorMessage(totalSize);
		if (saveError != null) {
			error.append(saveError + "\n");
		}

		return error;
	}

	public String getWarning() {
		return saveAcqCtrl.getWarningMessage(totalSize);
	}

	/**
	 * Rebuilds the preview pane from mdaCtrlList so its children follow the current order.
	 */
	public void updatePreviewList() {
		List<Node> nodes = new ArrayList<Node>();
		for (MdaGlobalCtrl ctrl : mdaCtrlList) {
			nodes.add(ctrl.getView());
		}
		view.allSequencePane.getChildren().setAll(nodes);
	}

	/**
	 * Flags the previous recount's status, then queues a new recount. The task publishes a busy
	 * state, counts images and bytes and, in its finally block, publishes the totals and clears
	 * the busy state even when counting throws, keeping whatever had been added up to that point.
	 */
	public void updateImageNumber() {
		if (imageNumberUpdateInterruptStatus != null) {
			System.out.println("Send interruption " + imageNumberUpdateInterruptStatus);
			imageNumberUpdateInterruptStatus.interrupt();
		}
		imageNumberUpdater.add(() -> {
			imageNumberUpdateInterruptStatus = new InterruptedStatus();

			Utilities.runSafe(() -> {
				view.updatingImageNumber(true);
				updatingImagingNumber.set(true);
			});
			totalSize = 0;
			int imageNumber = 0;
			try {
				// In complex mode the graph is validated and a generation run is made with the
				// recount's status; only SEQUENCE images are counted, and an image whose camera is
				// not found adds to the count but not to the size or exposure sum.
				if (view.complexAcquisitionUsed()) {
					long totalUs = 0;
					GraphModel<AcqNode, Void> veltaLioGraph = getSummary().getVeltaLio();
					veltaLioGraph.validateGraph();
					ComplexAcquisition complexAcquisition = ComplexAcquisitionUtils.getComplexAcquisitionFake(veltaLioGraph);
					if (complexAcquisition != null) {
						AcqContext context = complexAcquisition.startAcquisition(imageNumberUpdateInterruptStatus);
						context.checkGenerationSuccessful();
						Map<CameraDevice, Integer> imageSizeCache = new HashMap<>();
						for (SimpleImageParameters img : context.getImages()) {
							if (img.getImageType() == ImageType.SEQUENCE) {
								CameraDevice camera = AllDevices.getCamera(img.getCamera());
								if (camera != null) {
									totalUs += img.getExposure();
									// Bytes per image are width times height times bytes per
									// pixel, cached per camera; a 2048 by 2048 camera at 2 bytes
									// per pixel gives 8388608 bytes for each of its images.
									Integer imageSize = imageSizeCache.computeIfAbsent(camera,
											(cameraKey) -> cameraKey.getImageWidth() * cameraKey.getImageHeight() * cameraKey.getBytesPerPixel());
									totalSize += imageSize;
								}
								imageNumber++;
							}
						}
						view.setDuration((long) TimeUnit.MS.toCurrentUnit(totalUs));
					}
				} else {
					// In classic mode active sequences are summed and then multiplied by the loop
					// count: three active sequences of 100 images with 4 loops give 1200 images.
					for (MdaGlobalCtrl ctrl : mdaCtrlList) {
						if (ctrl.getMdaView().isActive()) {
							imageNumber += ctrl.imageNumber.get();
							totalSize += ctrl.getEstimatedTotalBytes();
						}
					}
					totalSize *= view.numberOfLoop.getValue();
					imageNumber *= view.numberOfLoop.getValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				final int imageNumberFinal = imageNumber;
				Utilities.runSafe(() -> {
					view.totalImageLabel.setText(String.valueOf(imageNumberFinal));
					view.totalSizeLabel.setText(I18NFormat.formatFileSize(totalSize));
					totalImageNumber.set(imageNumberFinal);
					view.updatingImageNumber(false);
					updatingImagingNumber.set(false);
				});
			}
		});
	}

	/**
	 * Only classic mode sums the active sequences' durations; in complex mode this sets zero, and
	 * the duration comes from the recount instead.
	 */
	public void updateDuration() {
		if (durationComputer != null) {
			durationComputer.interrupt();
		}
		long totalMs = 0;
		if (!view.complexAcquisitionUsed()) {
			for (MdaGlobalCtrl ctrl : mdaCtrlList) {
				if (ctrl.getMdaView().isActive()) {
					totalMs += ctrl.getTotalMs();
				}
			}
		}
		view.setDuration(totalMs);
	}

	public void showSaveAndStartAcq() {
		view.displaySaveAndStartPane();
	}

	public MdaGlobalCtrl addNewMda(boolean showNewMda) {
		return addNewMda(showNewMda, false, null);
	}

	/**
	 * A FLIM controller is used when a FLIM device is present and fast FLIM is available. The
	 * controller is added before naming so the name uses the new list size, for example the third
	 * sequence gets index 3. A given summary is applied after drag-and-drop is registered, and the
	 * new sequence is either shown or has its panes closed.
	 */
	public MdaGlobalCtrl addNewMda(boolean showNewMda, boolean disableOtherSeq, MdaSummary summary) {
		MdaGlobalCtrl mdaGlobalCtrl = null;
		MdaGlobal mdaGlobal = new MdaGlobal();

		if (AllDevices.getFlim() != null && FeaturesManager.get().isFastFlimAvailable())
			mdaGlobalCtrl = new FlimMdaGlobalCtrl(mdaGlobal, mdaContainer, this, parameterContainer);
		else
			mdaGlobalCtrl = new MdaGlobalCtrl(mdaGlobal, mdaContainer, this, parameterContainer);

		mdaGlobalCtrl.setImageDisplayer(this);
		addMda(mdaGlobalCtrl);
		mdaGlobal.setName(I18N.get(689, mdaCtrlList.size()));
		updatePreviewList();
		updateImageNumber();
		reorderer.addDragAndDrop(mdaGlobalCtrl);

		if (summary != null) {
			mdaGlobalCtrl.update(summary);
		}

		if (showNewMda) {
			show(mdaGlobalCtrl);
		} else {
			mdaGlobalCtrl.closeAll();
		}

		// When asked, every other sequence is deactivated so only the new one takes part in the
		// acquisition.
		if (disableOtherSeq) {
			for (MdaGlobalCtrl otherMda : localMdaCtrlList) {
				if (otherMda != mdaGlobalCtrl) {
					otherMda.getMdaView().setActive(false);
				}
			}
		}
		return mdaGlobalCtrl;
	}

	private void addMda(MdaGlobalCtrl mdaGlobalCtrl) {
		mdaCtrlList.add(mdaGlobalCtrl);
		localMdaCtrlList.add(mdaGlobalCtrl);
	}

	/**
	 * Adds a hidden sequence and fills it from the summary; addNewMda has already queued a recount
	 * with the new controller's initial settings.
	 */
	public void addMda(MdaSummary summary, boolean showNewMda) {
		MdaGlobalCtrl newMda = addNewMda(showNewMda);
		newMda.update(summary);
	}

	/**
	 * Resets each controller, then clearMdaList clears and drops them all before the totals and
	 * preview are refreshed.
	 */
	public void reset() {
		for (MdaGlobalCtrl ctrl : mdaCtrlList) {
			ctrl.reset();
		}
		clearMdaList();
		updateImageNumber();
		updatePreviewList();
	}

	private void clearMdaList() {
		for (MdaGlobalCtrl ctrl : mdaCtrlList) {
			ctrl.clear();
		}
		mdaCtrlList.clear();
		localMdaCtrlList.clear();
	}

	public MultiMdaSummary getSummary() {
		return getSummary(false);
	}

	/**
	 * Builds a new summary from every sequence, active or not, in the current order. The data
	 * processor is copied for this summary with auto-commit turned off, and each loop node of the
	 * cloned complex graph is replaced by a new node with a cloned dimension, so the summary's
	 * loop nodes and dimensions are objects separate from those of the view's graph.
	 */
	public MultiMdaSummary getSummary(boolean saveProject) {
		List<MdaSummary> sumList = new ArrayList<MdaSummary>();

		for (MdaGlobalCtrl ctrl : mdaCtrlList) {
			sumList.add(ctrl.getSummary(saveProject));
		}

		MultiMdaSummary summaries = new MultiMdaSummary(sumList, saveAcqCtrl.getSummary());
		summaries.setName(TabSelecterCtrl.getTitle().trim());
		summaries.setNbLoop(view.numberOfLoop.getValue());
		summaries.setStaticPresetChannel(
				TabSelecterCtrl.getSettingsCtrl() == null ? null : TabSelecterCtrl.getSettingsCtrl().getStaticPresetChannel());
		summaries.setParallelSequenceDeviceId(view.getParallelSequenceDeviceId());
		summaries.setParallelSequenceUsed(view.isParallelSequenceUsed());
		for (RoiCameraPosition roiCamera : getRoisCamera()) {
			summaries.addRoi(roiCamera.getCamera(), roiCamera.getRoi());
		}
		DataProcessorAndCharts tmp = view.getDataProcAndCharts();
		if (tmp != null) {
			DataProcessorAndCharts dataProcAndCharts = tmp.copy(summaries);
			dataProcAndCharts.getImageStream().setAutoCommitGenerator(false);
			summaries.setDataProcessorAndCharts(dataProcAndCharts);
		}
		summaries.setComplexAcquisitionUsed(view.complexAcquisitionUsed());
		GraphModel<AcqNode, Void> complexAcquisition = view.getComplexAcquisition();
		if (complexAcquisition != null) {
			GraphModel<AcqNode, Void> clone = complexAcquisition.clone();
			for (Cell<AcqNode, Void> cell : clone.getCells()) {
				if (cell.getData() instanceof DimensionLoopNode2 dimNode) {
					DimensionLoopNode2 dimensionLoopNode2 = new DimensionLoopNode2(dimNode.getType(), dimNode.getDimension().clone());
					dimensionLoopNode2.setName(dimNode.getName());
					cell.setData(dimensionLoopNode2);
				}
			}
			summaries.setComplexAcquisition(clone);
		} else
			summaries.setComplexAcquisition(null);

		List<CameraDisplay> currentCameraDisplay = CameraConfigurationCtrl.getCurrentCameraDisplay();
		for (CameraDisplay display : currentCameraDisplay) {
			summaries.setImageDisplayer(display.getCamera(), display.getType());
		}

		summaries.setDescriptionMetadata(view.getDescription());
		return summaries;
	}

	public void show(MdaGlobalCtrl mdaGlobalCtrl) {
		view.showMDA(mdaCtrlList.indexOf(mdaGlobalCtrl));
	}

	/**
	 * An index past the end yields an empty Group instead of throwing.
	 */
	public Node getView(int index) {
		if (index < mdaCtrlList.size()) {
			return mdaCtrlList.get(index).getMdaView();
		} else {
			return new Group();
		}
	}

	/**
	 * Rebuilds the whole editor from a saved summary: sequences are cleared, save settings and
	 * ROIs restored, sequences added hidden in order, then loops, parallel-sequence settings, data
	 * processor, complex graph and description applied. Setting the loop count also fires the loop
	 * listener, which queues another recount. Pagination is visible only with exactly one
	 * sequence, and the first sequence is shown whenever any exist.
	 */
	public void update(MultiMdaSummary summaries) {
		clearMdaList();
		saveAcqCtrl.update(summaries.getSave());
		removeAllRois();
		for (RoiCameraPosition roi : summaries.getRoisCamera()) {
			addRoi(roi);
		}
		for (MdaSummary summary : summaries.getSumList()) {
			addMda(summary, false);
		}
		updateImageNumber();
		view.numberOfLoop.getValueFactory().setValue(summaries.getNbLoop());
		updatePreviewList();
		view.setParallelSequenceDeviceId(summaries.getParallelSequenceDeviceId());
		view.setParallelSequenceUsed(summaries.isParallelSequenceUsed());
		view.setPaginationVisible(summaries.getSumList().size() == 1);
		if (summaries.getSumList().size() > 0) {
			view.showMDA(0);
			view.refreshTableView();
		} else
			view.setPaginationVisible(false);
		view.setDataProcAndCharts(summaries.getDataProcAndCharts());
		view.setSummary(summaries);
		view.refreshTableView();
		view.setComplexAcquisition(summaries.getVeltaLio());
		if (summaries.isComplexAcquisitionUsed())
			view.showComplexAcquisition();
		else
			view.showClassicMda();
		view.setDescription(summaries.getDescriptionMetadata());
	}

	/**
	 * Returns the configured path only when saving to disk is enabled, else null.
	 */
	public String getSavePath() {
		SaveSummary saveSummary = saveAcqCtrl.getSummary();
		return saveSummary.saveOnDisk ? saveSummary.path : null;
	}

	/**
	 * The image displayer is detached before the controller is cleared and removed from both
	 * lists.
	 */
	public void removeMda(MdaGlobalCtrl mdaGlobalCtrl) {
		mdaGlobalCtrl.setImageDisplayer(null);
		mdaGlobalCtrl.clear();
		removeMdaFromList(mdaGlobalCtrl);
		updateImageNumber();
		updatePreviewList();
	}

	/**
	 * Runs only after the user confirms; each controller's clear is caught separately so one
	 * failure does not stop the rest.
	 */
	public void removeAllMda() {
		YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(), I18N.get(248), () -> {
			for (MdaGlobalCtrl ctrl : mdaCtrlList) {
				try {
					ctrl.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			clearMdaList();
			updateImageNumber();
			updatePreviewList();
		}, null, null);
	}

	private void removeMdaFromList(MdaGlobalCtrl mdaGlobalCtrl) {
		mdaCtrlList.remove(mdaGlobalCtrl);
		localMdaCtrlList.remove(mdaGlobalCtrl);
	}

	/**
	 * Duplicates a sequence through its summary, so the copy is a new controller added hidden at
	 * the end of the list.
	 */
	public void copyMda(MdaGlobalCtrl mdaGlobalCtrl) {
		addMda(mdaGlobalCtrl.getSummary(false), false);
	}

	/**
	 * Follows the observable list, so the binding changes as sequences are added or removed.
	 */
	public IntegerBinding mdaNumberBinding() {
		return Bindings.size(mdaCtrlList);
	}

	public void stageCalibrationChanged() {
		for (MdaGlobalCtrl ctrl : mdaCtrlList) {
			ctrl.stageCalibChanged();
		}
	}

	public ObservableList<MdaGlobalCtrl> getMdaCtrlList() {
		return mdaCtrlList;
	}

	// listen ROI changed for image sink
	@Override
	protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
			Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
		// The summary is rebuilt after ROI changes so the view's image stream uses the new ROIs.
		super.roiChanged(added, changed, removed, all);
		updateImageStream();
	}

	public void updateImageStream() {
		MultiMdaSummary summary = getSummary();
		view.setSummary(summary);
	}

	/**
	 * Removes the device listeners added in the constructor, after the parent class's own cleanup.
	 */
	@Override
	public void clear() {
		super.clear();
		AllDevices.getEventDeviceDispatcher().removeAnyDeviceInitListener(configChangedListener);
		AllDevices.getEventDeviceDispatcher().removeAnyDeviceCloseListener(configChangedListener);
	}
	
	/**
	 * One-way cancel flag passed as a BooleanSupplier to preparation and generation steps; once
	 * interrupted it stays set, so each launch or recount creates a new one.
	 */
	private final class InterruptedStatus implements BooleanSupplier {
		boolean interrupted = false;
		public void interrupt() {
			interrupted = true;
		}
		
		@Override
		public boolean getAsBoolean() {
			return interrupted;
		}
	}
}
