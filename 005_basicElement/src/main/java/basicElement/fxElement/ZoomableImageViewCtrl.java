/*
 * Drives a zoomable image display. It wires the view's mode buttons, scroll bars, LUT menus,
 * histogram chart and fading overlays to the image, sub-image, LUT, viewport and ROI state
 * inherited from ImageDisplayerBaseCtrl. A refresh runs when the scene is attached, the image
 * changes or the sub-image index changes. It queues a task that reads the sub-image data, picks
 * the button layout from the image orientation, auto-contrasts, pushes the LUT, rebuilds the
 * histogram and updates the size caption and pixel text. Mouse moves rebuild the pixel,
 * stage-coordinate and metadata text. The updatingLut flag stops contrast and threshold callbacks
 * from re-entering while the view's LUT controls are being set.
 */
package basicElement.fxElement;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.fxElement.chart.BasicStat;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.RGBImageData;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.RoiData;
import basicElement.roi.RoiType;

import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.RoiCameraPosition;
import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.Viewport;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.binding.When;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.XYChart;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Toggle;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import main.application.MainWindow;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RunThreadOneByOne;
import utils.TriConsumer;
import utils.Utilities;

import view.displaySettings.ImageViewDisplaySettings;
import view.postAcquisition.mosaic.ImageViewGroupCtrl;
import view.roiPane.RoiPaneCtrl;

public class ZoomableImageViewCtrl extends ImageDisplayerBaseCtrl {

	/**
	 * Number of points in the displayed histogram. The constructor pre-fills the series with this
	 * many points, and updateHisto writes exactly this many values by index.
	 */
	private static final int HISTOGRAM_DISPLAYED_SIZE = 256;

	private ZoomableImageView view;

	/**
	 * Starts from the global display settings; a later null is resolved again by
	 * getAutoContrastMode.
	 */
	private AutoContrastMode autoContrastMode = ImageViewDisplaySettings.getAutoContrastMode();

	/**
	 * Nodes that, if picked when the mouse leaves the pane, keep the fading overlays visible.
	 */
	protected List<Node> interactiveElements = new ArrayList<>();

	/**
	 * One reused image: both setImage overloads fill this same instance and hand it to the base
	 * class, so every call replaces the previous content.
	 */
	private MdaImage localImage;
	/**
	 * Set by refresh from the sub-image and cleared by clear; read by the pixel text and the
	 * saturation bar.
	 */
	protected ImageData curImageData;

	/**
	 * Last pointer position in image pixels, truncated to int. It can lie past the image edge, so
	 * readers clamp it to the last column or row.
	 */
	private int curMouseX = 0;
	private int curMouseY = 0;

	final PointDouble dragContext = new PointDouble();
	/**
	 * Which manipulation-button layout is installed. It starts false to match the vertical layout
	 * added in the constructor.
	 */
	private boolean isHorizontal;

	private XYChart.Series<Number, Number> seriesHisto;

	/**
	 * histogramUpdater only receives work when updateHisto is called on the FX thread;
	 * refresherUpdater receives every refresh task.
	 */
	RunThreadOneByOne histogramUpdater = new RunThreadOneByOne();
	RunThreadOneByOne refresherUpdater = new RunThreadOneByOne();

	private boolean isFullScreen;

	private boolean terminated;

	private RoiPaneCtrl roiPaneCtrl;

	private ImageViewGroupCtrl myImageViewCtrl;
	private TriConsumer<MdaImage, Integer, Integer> mouseMoveListener;
	/**
	 * Animated between 0 and 1 by the two fade timelines; 0 hides the overlays.
	 */
	private final DoubleProperty subElementOpacity = new SimpleDoubleProperty();
	/**
	 * True while the view's contrast controls are being set programmatically; the ...Changed
	 * callbacks below return early while it is set.
	 */
	private boolean updatingLut = false;
	
	/**
	 * Pixel-value window shown by the histogram, -1 until first computed. It is kept unchanged
	 * while the view reports a scale change.
	 */
	private int histoMin = -1;
	private int histoMax = -1;

	public ZoomableImageViewCtrl(ZoomableImageView view) {
		this.view = view;

		// When the scene is set, we display the image
		view.sceneProperty().addListener((ChangeListener<Scene>) (obs, ov, nv) -> {
			if (nv != null) {
				// refresh itself returns early without a scene, so this listener triggers the
				// first display once the view is shown.
				refresh();
			}
		});

		// The method reference lets the group controller read the current auto-contrast mode at
		// each use instead of a copy taken now.
		this.myImageViewCtrl = new ImageViewGroupCtrl(this::getAutoContrastMode, view.iv, view.mouseModeProperty());
		view.iv.setCtrl(myImageViewCtrl);
		myImageViewCtrl.setImageDisplayer(this);

		view.setCtrl(this);

		this.roiPaneCtrl = new RoiPaneCtrl(this, view.roiPane);
		this.roiPaneCtrl.setImageDisplayer(this);

		this.localImage = new MdaImageImpl();
		// The local image gets its own ScaleAndLut, so LUT changes made here do not touch other
		// images.
		this.localImage.setLut(new ScaleAndLut());

		// Elements needing to be interactive with user even when the histo is hidden
		interactiveElements.add(view.cropMode);
		interactiveElements.add(view.moveMode);
		interactiveElements.add(view.manualContrast);
		interactiveElements.add(view.fullScreen);
		interactiveElements.add(view.lutBtn);
		interactiveElements.add(view.noLut);
		interactiveElements.add(view.monoColorLut);
		interactiveElements.add(view.presetLutMenu);
		interactiveElements.add(view.getSizeCaption());

		// update pixel value on mouse mouvement
		view.iv.setOnMouseMoved(value -> {
			// Mouse coordinates are in view space and are converted to image pixels by the
			// ImageView controller before being stored.
			PointDouble p = computeRealPoint(value.getX(), value.getY());
			curMouseX = (int) p.x;
			curMouseY = (int) p.y;
			updatePixelValue();
		});

		addListener(view.toggleGroupCrop.selectedToggleProperty(), (ChangeListener<Toggle>) (obs, ov, nv) -> {
			if (nv != null) {
				view.roiPane.setRoiType((RoiType) nv.getUserData());
				view.switchToRoiMode();
			}
		});

		// The listener only fires on later changes, so the current selection is applied once here.
		// This throws NullPointerException if no crop toggle is selected.
		view.roiPane.setRoiType((RoiType) view.toggleGroupCrop.getSelectedToggle().getUserData());

		// Initial layout is vertical, matching isHorizontal being false.
		view.addVerticalManipImageBtn();

		// update size caption on zoom
		addListener(view.fitWidthProperty(), (ChangeListener<Number>) (obs, ov, nv) -> {
			// The caption multiplier depends on the fitted size, so it is recomputed on every
			// zoom.
			updateSizeCaption();
		});
		addListener(view.fitHeightProperty(), (ChangeListener<Number>) (obs, ov, nv) -> {
			updateSizeCaption();
		});

		// histograme initialisation
		seriesHisto = new XYChart.Series<>();

		// The series is filled with zero points once, so updateHisto can set Y values by index
		// without adding or removing data.
		Utilities.runSafe(() -> {
			view.histo.getData().clear();
			view.histo.getData().add(seriesHisto);

			for (int i = 0; i < HISTOGRAM_DISPLAYED_SIZE; i++) {
				seriesHisto.getData().add(new XYChart.Data<>(i, 0));
			}
		});

		// show/hide fadable sub-element of the imageView:
		// histo, scale bar size, pixel size
		subElementOpacity.set(0);

		// Opacity starts at 0, so the manipulation overlay stays hidden until the mouse enters.
		// The pixel text ignores the fade when the always-visible setting is on.
		view.manipImage.opacityProperty()
				.bind(subElementOpacity);
		view.pixelValue.opacityProperty()
				.bind(new When(ImageViewDisplaySettings.alwaysVisibleProperty())
						.then(1)
						.otherwise(subElementOpacity));

		KeyValue hiddenKeyValue = new KeyValue(subElementOpacity, 0);
		KeyValue shownKeyValue = new KeyValue(subElementOpacity, 1);
		Duration startTime = Duration.ZERO;
		Duration endTime = Duration.millis(200);

		// Two 200 ms linear fades, one each way, over the same property.
		Timeline subElemShownTimeline = new Timeline();
		subElemShownTimeline.getKeyFrames().addAll(new KeyFrame(startTime, hiddenKeyValue),
				new KeyFrame(endTime, shownKeyValue));

		Timeline subElemHiddenTimeline = new Timeline();
		subElemHiddenTimeline.getKeyFrames().addAll(new KeyFrame(startTime, shownKeyValue),
				new KeyFrame(endTime, hiddenKeyValue));

		view.pane.setOnMouseEntered(value -> {
			// The fade-in starts at the mirror point of the interrupted fade-out, so opacity does
			// not jump. For example, a fade-out paused at 50 ms (opacity 0.75) resumes the fade-in
			// at 150 ms (also 0.75). Pausing first keeps getCurrentTime valid until stop.
			subElemHiddenTimeline.pause();
			subElemShownTimeline.playFrom(subElemHiddenTimeline.getTotalDuration().subtract(subElemHiddenTimeline.getCurrentTime()));
			subElemHiddenTimeline.stop();
		});
		view.pane.setOnMouseExited(value -> {
			Node intersectedNode = value.getPickResult().getIntersectedNode();
			// If the pointer left onto one of the interactive elements, no fade-out is started.
			if (!interactiveElements.contains(intersectedNode)) {
				subElemShownTimeline.pause();
				// Same mirroring as on enter: a fade-in stopped at 120 ms (0.6) resumes the
				// fade-out at 80 ms (0.6).
				subElemHiddenTimeline.playFrom(subElemHiddenTimeline.getTotalDuration().subtract(subElemShownTimeline.getCurrentTime()));
				subElemShownTimeline.stop();
			}
		});

		// manage crop button and popup
		view.moveMode.setOnAction(e -> view.switchToMoveMode());
		view.cropMode.setOnAction(e -> view.switchToRoiMode());
		// The view starts in move mode.
		view.switchToMoveMode();

		// manage contrast button and popup
		// hide/show contrast mode menu
		view.contrastMode.setOnAction(e -> view.chooseContrastMode.setVisible(!view.chooseContrastMode.isVisible()));

		// manage auto/manual contrast button
		view.autoContrast.setOnAction(e -> doAutocontrast());
		view.manualContrast.setOnAction(e -> doManualContrast());

		// manage full screen button
		view.fullScreen.setOnAction(e -> {
			// isFullScreen is only changed through setFullScreen, so this toggle follows the state
			// reported back to this controller.
			if (this.isFullScreen) {
				MainWindow.exitFullScreen();
			} else {
				fullScreen();
			}
		});
		
		// manage color button and popup
		// hide/show lut mode menu
		view.lutBtn.setOnAction(e -> view.chooseLut.setVisible(!view.chooseLut.isVisible()));

		view.noLut.setOnAction(e -> {
			// Every LUT handler does nothing while the displayer reports isUpdating().
			if (!isUpdating()) {
				getLut().setFullLut(ScaleAndLut.defaultLUT);
				updateLut();
			}
		});
		addListener(view.monoColorLut.colorProperty(), (ChangeListener<Color>) (obs, ov, nv) -> {
			if (!isUpdating()) {
				getLut().setFullLut(ScaleAndLut.generateLut(nv));
				updateLut();
			}
		});
		view.monoColorLut.setOnAction(() -> {
			if (!isUpdating()) {
				getLut().setFullLut(ScaleAndLut.generateLut(view.monoColorLut.getColor()));
				updateLut();
			}
		});
		// One menu item per preset; the lambda captures the name and looks the LUT up at click
		// time.
		for (String name : ScaleAndLut.presetLuts.keySet()) {
			MenuItem e = new MenuItem(name);
			e.setOnAction(value -> {
				if (!isUpdating()) {
					getLut().setFullLut(ScaleAndLut.presetLuts.get(name));
					updateLut();
				}
			});
			view.presetLutContextMenu.getItems().add(e);
		}

		// listener scrollBars
		addListener(view.horiScroll.valueProperty(), (ChangeListener<Number>) (obs, oldValue, newValue) -> {
			// The scroll value becomes the viewport's X offset, with the other three dimensions
			// kept. It is ignored before any viewport exists or while updating.
			Viewport viewPort = getViewport();
			if (!isUpdating() && viewPort != null) {
				setViewport(new Viewport(newValue.doubleValue(), viewPort.getY(), viewPort.getWidth(),
						viewPort.getHeight()));
			}
		});
		addListener(view.vertiScroll.valueProperty(), (ChangeListener<Number>) (obs, oldValue, newValue) -> {
			Viewport viewPort = getViewport();
			if (!isUpdating() && viewPort != null) {
				setViewport(new Viewport(viewPort.getX(), newValue.doubleValue(), viewPort.getWidth(),
						viewPort.getHeight()));
			}
		});

		// A bar is hidden when its visible amount is within 0.01 of its max. With the values set
		// in onViewportChanged, that only happens as the viewport size approaches the full image
		// (size 1 gives max 0 and amount 0).
		view.horiScroll.visibleProperty().bind(view.horiScroll.visibleAmountProperty().isNotEqualTo(view.horiScroll.maxProperty(), 0.01));
		view.vertiScroll.visibleProperty().bind(view.vertiScroll.visibleAmountProperty().isNotEqualTo(view.vertiScroll.maxProperty(), 0.01));

	}

	/**
	 * If the LUT was already manual, contrast is recomputed from the sub-image. If it was auto,
	 * only the auto flag is dropped and the current window is kept.
	 */
	public void doManualContrast() {
		boolean wasAutoConstrast = getLut().isAutoContrast();
		getLut().setAutoContrast(false);
		if (!wasAutoConstrast) {
			getLut().doManualContrast(getSubImage());
		}
		updateLut();
	}

	public void doAutocontrast() {
		getLut().setAutoContrast(true);
		updateLut();
		// A refresh is needed because refresh is where lut.doAutoContrast runs.
		requestRefresh();
	}

	private void updateSizeCaption() {
		view.getSizeCaption().setPixelMultiplier(computeSizeCaptionMultiplier());
	}

	/**
	 * Image pixels per displayed pixel, found from the viewport height fraction times the image
	 * height, divided by the fitted height. For example, 0.5 × 2048 / 512 = 2. The result is 0
	 * without a viewport or image.
	 */
	private double computeSizeCaptionMultiplier() {
		Bounds boundsInParent = view.iv.getBoundsInParent();
		Viewport viewport = getViewport();
		return viewport == null || boundsInParent == null || getImage() == null ? 0
				: (viewport.getHeight() * getImage().getHeight()) / view.iv.getFitHeight();
	}

	private void updateHisto() {

		// Computes the histogram off the data, then applies every UI change through
		// Platform.runLater.
		Runnable updateHistoRunnable = () -> {
			MdaImage curImageTmp = getSubImage();
			// Snapshot so a concurrent refresh replacing curImageData does not change this run.
			ImageData curDataTmp = curImageData;
			if (curImageTmp != null) {


				// stats get by roi
				List<RoiData> rois = getRois();
				
				BasicStat stat;
				// Statistics cover only the ROIs of this camera when any exist, otherwise the
				// whole sub-image.
				if(!rois.isEmpty()) {
					stat = curImageTmp.getBasicStat(rois);
				}else {
					stat = curImageTmp.getBasicStat();
				}
				
				double imgMin = stat.getMin();
				double imgAverage = stat.getAverage();
				double imgMax = stat.getMax();

				// Full pixel range, 2^bitDepth; for example, 12-bit gives 4096. The view's
				// contrast fractions are scaled by it.
				int pixelMax = 1 << curImageTmp.getBitDepth();
				int min = (int) (view.getContrastMin() * pixelMax);
				int max = (int) (view.getContrastMax() * pixelMax);

				if (!view.isScaleChanging()) {
					// Adds a 10% margin on each side, clamped to [0, pixelMax]. For example, a
					// contrast window of 1000..2000 shows 900..2100.
					histoMin = Math.max(min - ((max - min) / 10), 0);
					histoMax = Math.min(max + ((max - min) / 10), pixelMax);
				}

				int[] histogram = stat.getHistogram();

				int[] displayedHisto = new int[HISTOGRAM_DISPLAYED_SIZE];
				for (int i = histoMin; i < histoMax; i++) {
					// Maps value i into 256 bins over the window. With 900..2100, value 2099 gives
					// 1199×256/1200 = 255. Values past the end of the statistics histogram are
					// skipped. An empty window (histoMin equal to histoMax) runs no iteration.
					int histoIdx = (i - histoMin) * HISTOGRAM_DISPLAYED_SIZE / (histoMax - histoMin);
					if (histoIdx < displayedHisto.length && i < histogram.length) {
						displayedHisto[histoIdx] += histogram[i];
					}
				}

				Platform.runLater(() -> {
					// Every point of the series, bin 0 included, takes the newly computed
					// value.
					for (int i = 0; i < displayedHisto.length; i++) {
						seriesHisto.getData().get(i).setYValue(displayedHisto[i]);
					}
					// Floating data has no fixed range, so the bar is shown at 0.99. Otherwise it
					// is max/(pixelMax−1): a 12-bit maximum of 4095 fills it. A NaN or negative
					// ratio shows 0.
					if(curDataTmp != null && curDataTmp.isFloatingData()) {
						view.saturationBar.setProgress(0.99);
					}else {
						double d = imgMax / (pixelMax - 1.D);
						if(Double.isNaN(d) || d<0D) {
							view.saturationBar.setProgress(0.0);
						}else {
							view.saturationBar.setProgress(d);
						}
					}
					

					view.saturationText.setText(MessageFormat.format(I18N.get(460), format(imgMin), format(imgAverage), format(imgMax)));
				});
			}
		};
		// On the FX thread the work is handed to histogramUpdater; on any other thread it runs
		// directly on the caller.
		if (Platform.isFxApplicationThread()) {
			histogramUpdater.add(updateHistoRunnable);
		} else {
			updateHistoRunnable.run();
		}
	}
	
	/**
	 * Uses scientific notation for non-zero values whose natural log is below −1, that is |d| <
	 * about 0.368. For example, 0.05 gives "5.00e-02" and 12.3 gives "12.30". The decimal
	 * separator follows the default locale.
	 */
	private final static String format(double d) {
		String res;
		if(d != 0 && Math.log(Math.abs(d)) < -1)
			res = String.format("%.02e", d);
		else 
			res = String.format("%.02f", d);
		return res;
	}
	
	public PointDouble computeRealPoint(double x, double y) {
		return view.iv.getIvCtrl().toPixelPoint(view.iv.getWidth(), view.iv.getHeight(), x, y);
	}

	/**
	 * Coordinates arrive here already in image pixels, so no conversion is done.
	 */
	@Override
	protected boolean onMouseMovedOnImage(double x , double y) {
		curMouseX = (int) x;
		curMouseY = (int) y;
		updatePixelValue();
		return true;
	}

	private void updatePixelValue() {
		if(mouseMoveListener != null) {
			// A failing listener is printed and swallowed so the pixel text still updates.
			try {
				mouseMoveListener.accept(getImage(), curMouseX, curMouseY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String imageInfo = buildImageInfo(getImage(), curImageData);
		Utilities.runSafe(() -> view.pixelValue.setText(imageInfo));
	}

	private final String buildImageInfo(MdaImage image, ImageData data) {
		// Lines are ordered as pixel value, then stage X/Y, then metadata, and joined with
		// newlines. Each part is optional.
		List<String> lines = new ArrayList<>();
		if (data != null && ImageViewDisplaySettings.isPixelValueDisplayed()) {
			buildPixelValueInfo(data, lines);
		}
		if (image != null && ImageViewDisplaySettings.isCoordiateXYDisplayed()) {
			buildXYCoordinatesInfo(image, lines);
		}
		if (image != null) {
			buildMetadataInfo(image, lines);
		}
		StringBuilder builder = new StringBuilder();
		for (String line : lines) {
			if (!builder.isEmpty()) {
				builder.append('\n');
			}
			builder.append(line);
		}
		return builder.toString();
	}

	private static void buildMetadataInfo(MdaImage image, List<String> lines) {
		JSONObject tags = image.getTags();
		// Follows the order of the settings list and shows only keys present in the tags.
		for (String metadata : ImageViewDisplaySettings.getMetadataList()) {
			if (tags != null && tags.has(metadata)) {
				Object content = tags.get(metadata);
				lines.add(String.format("%s : %s", metadata, content));
			}
		}
	}

	private void buildXYCoordinatesInfo(MdaImage image, List<String> lines) {
		// Clamps the pointer to the last column and row before asking for the stage position.
		int x = curMouseX >= image.getWidth() ? image.getWidth() - 1 : curMouseX;
		int y = curMouseY >= image.getHeight() ? image.getHeight() - 1 : curMouseY;
		try {
			PositionObj xyPosition = MMTags.getXyPosition(image, new PointDouble(x, y));
			SubDeviceId xAxisId = 
					MMTags.getAxis(image.getTags()).getxAxis();
			SubDeviceId yAxisId = 
					MMTags.getAxis(image.getTags()).getyAxis();
			Device xAxis = AllDevices.getDevice(xAxisId);
			Device yAxis = AllDevices.getDevice(yAxisId);
			// Both axis lines are added only when both devices and the position resolve. Any
			// exception is logged and adds no line.
			if (xAxis != null && yAxis != null && xyPosition != null) {
				lines.add(buildAxisInfoLine(xyPosition, xAxisId, xAxis));
				lines.add(buildAxisInfoLine(xyPosition, yAxisId, yAxis));
			}
		} catch (Exception e) {
			Logger.log(ELogLevel.LOG_ERROR, e.getMessage());
		}
	}

	/**
	 * Used for both axes despite the parameter names. With a unit converter, the value is
	 * converted to display units and followed by the unit name, or by nothing if the name is null.
	 */
	private static String buildAxisInfoLine(PositionObj xyPosition, SubDeviceId xAxisId, Device xAxis) {
		UnitConverter xConverter = DeviceUtils.getUnit(xAxisId);
		String line;
		if (xConverter != null) {
			String converterName = xConverter.getName();
			line = String.format("%s : %.2f %s", xAxis.getName(), xConverter.toDisplayValue(xyPosition.getNumberValue(xAxisId).doubleValue()), converterName == null ? "" : converterName);
		} else {
			line = String.format("%s : %.2f", xAxis.getName(), xyPosition.getNumberValue(xAxisId).doubleValue());
		}
		return line;
	}

	private void buildPixelValueInfo(ImageData data, List<String> lines) {
		// Same upper clamp as the coordinates. RGB data shows three channels; other data shows a
		// single number.
		int x = curMouseX >= data.getWidth() ? data.getWidth() - 1 : curMouseX;
		int y = curMouseY >= data.getHeight() ? data.getHeight() - 1 : curMouseY;

		String pixelValueText;
		if (data instanceof RGBImageData rgbData) {
			pixelValueText = "(" + x + "," + y + ") = (r:" + rgbData.getRed(x, y) + " g:"
					+ rgbData.getGreen(x, y) + " b:" + rgbData.getBlue(x, y) + ")";
		} else {
			pixelValueText = "(" + x + "," + y + ") = " + data.getNumberValue(x, y);
		}

		lines.add(pixelValueText);
	}

	private void fullScreen() {
		MainWindow.setFullScreen(this);
	}
	public void setImage(ImageData data) {
		localImage.setData(data);
		setImage(localImage);
	}
	/**
	 * Tags come from the tagged image's metadata, and a JSONException is passed to the caller.
	 */
	public void setImage(TaggedImage taggedImage) throws JSONException {
		localImage.setTaggedImage(taggedImage);
		localImage.setTags(taggedImage.metadata);

		setImage(localImage);
	}

	public List<RoiData> getRois() {
		// Iterates a copy of the ROI list. Only ROIs that RoiCameraPosition.isIndexOk matches to
		// this displayer's camera are kept.
		List<RoiCameraPosition> roisView = new ArrayList<>(roiPaneCtrl.getRoisCamera());
		List<RoiData> res = new ArrayList<>();
		for (RoiCameraPosition roiView : roisView) {
			if(RoiCameraPosition.isIndexOk(getCameraName(), roiView.getCamera())) 
				res.add(roiView.getRoi());
		}
		return res;
	}

	@Override
	public void clear() {
		super.clear();
		myImageViewCtrl.clear();
		// Marks the controller as terminated and drops the cached data after the base and group
		// controllers clear.
		terminated = true;
		curImageData = null;
		view.clear();
	}

	public <T extends Event> void addEventHandler(final EventType<T> eventType, final EventHandler<? super T> eventHandler) {
		view.iv.addEventHandler(eventType, eventHandler);
	}
	
	public <T extends Event> void addEventFilter(final EventType<T> eventType, final EventHandler<? super T> eventHandler) {
		view.iv.addEventFilter(eventType, eventHandler);
	}

	public int getCurMouseX() {
		return curMouseX;
	}

	public int getCurMouseY() {
		return curMouseY;
	}

	public boolean isTerminated() {
		return terminated;
	}

	public void setFullScreen(boolean b) {
		this.isFullScreen = b;
		view.setFullScreen(b);
	}

	public void switchToRoiMode() {
		view.switchToRoiMode();
	}

	public void addFrapPreview(String camera) {
		FrapPreview frapPreview = view.addFrapPreview(camera);
		// The preview controller is linked to this displayer so it can follow its image.
		FrapPreviewCtrl frapPreCtrl = new FrapPreviewCtrl(frapPreview);
		frapPreCtrl.setImageDisplayer(this);
	}

	public Property<Boolean> frapPreviewVisibleProperty() {
		return view.frapPreviewVisibleProperty();
	}

	public ZoomableImageView getView() {
		return view;
	}

	@Override
	protected void onViewportChanged(String camera, Viewport rect) {
		// Scroll bars work in viewport fractions: max is 1 minus the viewport size, value is the
		// offset, and visible amount is (1−size)×size. For example, height 0.25 gives max 0.75 and
		// amount 0.1875. Nothing is set without a sub-image or a viewport.
		updateSizeCaption();

		MdaImage image = getSubImage();
		if (image != null) {
			if (rect != null) {
				view.vertiScroll.setMin(0);
				view.vertiScroll.setMax(1 - rect.getHeight());
				view.vertiScroll.setValue(rect.getY());
				view.vertiScroll.setVisibleAmount((1 - rect.getHeight()) * rect.getHeight());

				view.horiScroll.setMin(0);
				view.horiScroll.setMax(1 - rect.getWidth());
				view.horiScroll.setValue(rect.getX());
				view.horiScroll.setVisibleAmount((1 - rect.getWidth()) * rect.getWidth());
			}
		}
	}

	@Override
	protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
		refresh();
	}

	@Override
	protected void refresh() {
		// Does nothing until the view is in a scene. The work runs as a task queued on
		// refresherUpdater.
		if (view != null && view.getScene() != null) {
			refresherUpdater.add(() -> {
				boolean hasImage;

				MdaImage image = getSubImage();
				if (image != null) {
					// Landscape images get the horizontal button layout. The layout is swapped
					// only when the orientation changes.
					if (image.getHeight() < image.getWidth()) {
						if (!isHorizontal) {
							Utilities.runSafe(() -> view.addHorizontalManipImageBtn());
							isHorizontal = true;
						}
					} else if(isHorizontal) {
						Utilities.runSafe(() -> view.addVerticalManipImageBtn());
						isHorizontal = false;
					}
					// Memory clearing is delayed while the data is read and processed, and
					// restored after the UI work is scheduled.
					image.setMemoryClearDelayed(true);
					curImageData = image.getData();

					hasImage = curImageData != null;
					if(curImageData != null) {
						ScaleAndLut lut = getLut();
						// Auto-contrast is skipped while the view reports a scale change.
						if (!view.isScaleChanging() && lut != null) {
							lut.doAutoContrast(image, getAutoContrastMode());
						}

						onLutChanged();

						updateHisto();

						Utilities.runSafe(() -> {
							updateSizeCaption();

							updatePixelValue();

							if(image.getTags() != null) {
								double pixelSizeUm = MMTags.getPixelSizeUm(image.getTags());
								// Pixel sizes below 0.01 µm or non-finite fall back to a caption
								// in pixels, with 1 unit per pixel.
								if ((pixelSizeUm < 0.01) || !Double.isFinite(pixelSizeUm)) {
									view.getSizeCaption().setUnitsPerPixel(1);
									view.getSizeCaption().setUnit("pixels");
								} else {
									view.getSizeCaption().setUnitsPerPixel(pixelSizeUm);
									view.getSizeCaption().setUnit("\u03bcm");
								}

								Camera camera = AllDevices.getCamera(getCameraName());
								view.getSizeCaption().setMagnificationDetail(DeviceUtils.computeMagnificationDetail(camera, null, image.getTags()));
							}
							
						});
					}
					
					image.setMemoryClearDelayed(false);
				}else {
					hasImage = false;
				}

				// hasImage is false when there is no sub-image or it has no data.
				Utilities.runSafe(() -> view.setHasImage(hasImage));
			});
		}

	}

	@Override
	protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
			Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
		super.roiChanged(added, changed, removed, all);
		// The histogram depends on the ROI set, so any ROI change rebuilds it.
		updateHisto();
	}

	@Override
	protected void onLutChanged() {
		super.onLutChanged();
		ScaleAndLut lut = getLut();
		MdaImage image = getSubImage();
		// updatingLut is set inside the scheduled block, so the ...Changed callbacks return early
		// if the view fires them while view.updateLut runs.
		if (lut != null && image != null && !updatingLut) {
			Utilities.runSafe(() -> {
				updatingLut = true;
				view.updateLut(image, lut);
				boolean autoContrast = lut.isAutoContrast();
				view.autoContrast.pseudoClassStateChanged(ZoomableImageView.ACTIVE, autoContrast);
				view.contrastAutoLabel.setVisible(autoContrast);

				updatingLut = false;
			});
		}
	}

	@Override
	protected void onSubImageIndexChanged(int oldIndex, int newIndex) {
		super.onSubImageIndexChanged(oldIndex, newIndex);
		refresh();
	}

	public RoiPaneCtrl getRoiPaneCtrl() {
		return roiPaneCtrl;
	}

	/**
	 * Threshold changes keep the auto-contrast flag. updateLut still runs when there is no LUT.
	 */
	public void lowThresholdChanged(double nv) {
		if (!updatingLut) {
			ScaleAndLut lut = getLut();
			if (lut != null) {
				lut.setThresholdMin(nv);
			}
			updateLut();
		}
	}

	public void highThresholdChanged(double nv) {
		if (!updatingLut) {
			ScaleAndLut lut = getLut();
			if (lut != null) {
				lut.setThresholdMax(nv);
			}
			updateLut();
		}
	}

	/**
	 * Any manual contrast edit switches auto-contrast off first.
	 */
	public void lowContrastChanged(double nv) {
		if (!updatingLut) {
			ScaleAndLut lut = getLut();
			if (lut != null) {
				lut.setAutoContrast(false);
				lut.setContrastMin(nv);
			}
			updateLut();
		}
	}

	public void highContrastChanged(double nv) {
		if (!updatingLut) {
			ScaleAndLut lut = getLut();
			if (lut != null) {
				lut.setAutoContrast(false);
				lut.setContrastMax(nv);
			}
			updateLut();
		}
	}

	/**
	 * Moves the view's lower bound and keeps the upper one, with the flag set so the view's own
	 * callbacks are ignored. The LUT and histogram are then updated.
	 */
	public void minContrastChanged(double nv) {
		if (!updatingLut) {
			updatingLut = true;
			view.setContrastMinMax(getSubImage(), nv, view.getContrastMax());
			updatingLut = false;
			updateLut();
			updateHisto();
		}
	}

	public void maxContrastChanged(double nv) {
		if (!updatingLut) {
			updatingLut = true;
			view.setContrastMinMax(getSubImage(), view.getContrastMin(), nv);
			updatingLut = false;
			updateLut();
			updateHisto();
		}
	}

	/**
	 * Expects a current sub-image. Builds a window from the ROI or whole-image statistics with a
	 * 10% margin, clamped to the allowed pixel range. During a scale change the lower bound is
	 * forced to 0.
	 */
	public void autoMinMaxContrast() {
		if(!updatingLut) {
			updatingLut = true;
			List<RoiData> rois = getRois();
			MdaImage curImageTmp = getSubImage();
			BasicStat stat;
			if(!rois.isEmpty()) {
				stat = curImageTmp.getBasicStat(rois);
			}else {
				stat = curImageTmp.getBasicStat();
			}

			double pixelMin = curImageTmp.getMinAllowedPixelValue();
			double pixelMax = curImageTmp.getMaxAllowedPixelValue();

			double min = stat.getMin();
			double max = stat.getMax();

			double contrastMin;
			double contrastMax;
			if (!view.isScaleChanging()) {
				contrastMin = Math.max(min - ((max - min) / 10d), pixelMin);
				contrastMax = Math.min(max + ((max - min) / 10d), pixelMax);
			} else {
				contrastMin = 0;
				contrastMax = Math.min(max + ((max - min) / 10d), pixelMax);
			}

			histoMin = (int) contrastMin;
			histoMax = (int) contrastMax;
			// Converts to fractions of the allowed range. For example, with 0..4095 allowed, 900
			// gives 0.2198.
			view.setContrastMinMax(curImageTmp, (contrastMin - pixelMin) / (pixelMax - pixelMin), (contrastMax - pixelMin) / (pixelMax - pixelMin));

			updateHisto();
			updatingLut = false;
		}
	}

	public void resetMinMaxContrast() {
		// Resets to the full range, 0 to 1 in view fractions.
		view.setContrastMinMax(getSubImage(), 0, 1);
		updateHisto();
		updateLut();
	}

	public void setMouseMoveListener(TriConsumer<MdaImage, Integer, Integer> mouseMoveListener) {
		this.mouseMoveListener = mouseMoveListener;
	}

	public void setAutoContrastMode(AutoContrastMode autoContrasteMode) {
		this.autoContrastMode = autoContrasteMode;
	}

	public AutoContrastMode getAutoContrastMode() {
		// A null mode falls back to the global display settings.
		return autoContrastMode == null ? ImageViewDisplaySettings.getAutoContrastMode() : autoContrastMode;
	}
	
}
