/*
 * Tests the camera pane, with the one camera selected once for every test. It covers a preset LUT
 * recolouring the display, cropping to a drawn ROI, the histogram, a chart layout saved to
 * CameraPaneSetting.json, firing a FRAP ROI, and the tweezer chart. Snaps go through the default
 * snap-and-live controller and keep only this camera's image. Views are located by walking the
 * scene graph with find. The tests share the pane, so the ones that change contrast, crop, chart
 * layout, ILDA mode or mouse mode put these back before they end.
 */
package controller.configuration.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.IldaFrapMode;
import basicElement.device.calibration.frap.LinearCalib;
import basicElement.fxElement.ImageViewMouseMode;
import basicElement.fxElement.ZoomableImageView;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.FloatImageData;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.roi.PointInt;
import basicElement.roi.RoiDataRectangle;

import com.galrolia.api.EFunctionType;
import com.galrolia.api.FunctionListener;
import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;

import de.gsi.chart.XYChart;
import de.gsi.dataset.DataSet;

import controller.TabSelecterCtrl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.AreaChart;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

import main.application.MainWindow;
import main.application.Resources;

import org.json.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import test.configGenerator.chart.data.ChartGeneratorParameters;
import test.configGenerator.chart.data.ChartType;

import testsupport.Calibrations;
import testsupport.SampleMicroscope;

import view.TabSelecter;

import view.chartConfig.ChartPaneEditor;
import view.configuration.camera.CameraPaneSettingData;
import view.configuration.camera.TweezerChart;
import view.configuration.camera.TweezerChartCtrl;
import view.postAcquisition.mosaic.ImageViewGroup;

/** The camera pane: preset LUT, crop, display layout. */
class CameraPaneCtrlTest {

	private static final SubDeviceId ILDA_MODE = new SubDeviceId("Ilda", "Mode");

	private static Camera camera;
	private static CameraPaneCtrl ctrl;

	@BeforeAll
	static void cameraPane() throws Exception {
		// Selects the camera once; every test in this class snaps with it through the static
		// fields.
		SampleMicroscope.startMainWindow();
		camera = AllDevices.getCameraManager().getCamera("Camera");
		ctrl = TabSelecterCtrl.getCameraPaneCtrl();
		SampleMicroscope.onFx(() -> {
			CameraConfigurationCtrl.setCurrentCamera(List.of(camera));
			return null;
		});
	}

	private static MdaImage snap() {
		// snap(false) returns an image per camera; only this camera's image is kept.
		return SnapAndLiveCtrl.getDefaultSnapLive().snap(false).get(camera);
	}

	/**
	 * The LUT popup's preset menu offers the LUT shipped in resources/lut (black, blue, red:
	 * no green), and picking it recolours the displayed snap: no displayed pixel keeps the grey.
	 */
	@Test
	void theShippedPresetLutRecoloursTheImage() throws Exception {
		SampleMicroscope.onFx(() -> {
			MainWindow.show();
			TabSelecterCtrl.showSettings();
			return null;
		});
		snap();
		// find searches the camera's image view for its ZoomableImageView, which holds the LUT and
		// contrast controls.
		ZoomableImageView view = SampleMicroscope.onFx(() -> find(ctrl.cameraConfCtrl.getIvCtrl(camera).getView(), ZoomableImageView.class));
		SampleMicroscope.onFx(() -> {
			view.lutBtn.fire();
			view.presetLutMenu.fire();
			// The item is picked by its text, "physics"; get() fails the test if the menu does not
			// offer it.
			MenuItem blueRed = view.presetLutContextMenu.getItems().stream().filter(item -> item.getText().equals("physics")).findFirst().get();
			blueRed.fire();
			// Hidden so the context menu does not stay open for later tests.
			view.presetLutContextMenu.hide();
			return null;
		});
		// Polled until the snapshot shows the new LUT. Any pixel with green bits (0xFF00 in ARGB)
		// fails this poll at once, and at least one pixel must carry red or blue. A black or fully
		// transparent snapshot therefore does not pass.
		SampleMicroscope.waitFor(() -> {
			SnapshotParameters transparent = new SnapshotParameters();
			// A transparent fill keeps the background from adding colour of its own.
			transparent.setFill(Color.TRANSPARENT);
			Image shown = find(view, ImageViewGroup.class).getMainIv().snapshot(transparent, null);
			boolean coloured = false;
			for (int y = 0; y < shown.getHeight(); y++) {
				for (int x = 0; x < shown.getWidth(); x++) {
					int argb = shown.getPixelReader().getArgb(x, y);
					if ((argb & 0xFF00) != 0) {
						return false;
					}
					coloured |= (argb & 0xFF00FF) != 0;
				}
			}
			return coloured;
		});
	}

	/** An ROI drawn in crop mode (its width made even) crops the next frames until the crop is removed. */
	@Test
	void aDrawnRoiCropsTheFramesUntilRemoved() throws Exception {
		SampleMicroscope.onFx(() -> {
			ctrl.startCrop();
			RoiDataRectangle roi = new RoiDataRectangle();
			// Width 201 is odd. The crop makes it 200, as the assertion below expects, and the
			// height 120 is kept.
			roi.set(100, 50, 201, 120);
			ctrl.cameraConfCtrl.getIvCtrl(camera).addRoi(new RoiCameraPosition("Camera", roi, null));
			ctrl.confirmCrop(false);
			return null;
		});
		MdaImage cropped = snap();
		assertEquals(List.of(200, 120), List.of(cropped.getWidth(), cropped.getHeight()));

		SampleMicroscope.onFx(() -> {
			ctrl.removeCrop();
			return null;
		});
		// 512 is the full frame width once the crop is removed.
		assertEquals(512, snap().getWidth());
	}

	/** The histogram of the shown snap fills its first bar, the darkest values of its range. */
	@Test
	void theHistogramFillsItsFirstBar() throws Exception {
		SampleMicroscope.onFx(() -> {
			MainWindow.show();
			TabSelecterCtrl.showSettings();
			return null;
		});
		MdaImage image = snap();
		ZoomableImageView view = SampleMicroscope.onFx(() -> find(ctrl.cameraConfCtrl.getIvCtrl(camera).getView(), ZoomableImageView.class));
		AreaChart<?, ?> histo = SampleMicroscope.onFx(() -> (AreaChart<?, ?>) view.lookup("#cameraConfigHistogram"));
		try {
			// Contrast 600..1600: the histogram spans 500..1700, its first bar the background's 500..504.
			SampleMicroscope.onFx(() -> {
				// Contrast bounds are fractions of 65535, the full 16-bit range: 600 / 65535 and
				// 1600 / 65535.
				view.setContrastMinMax(image, 600 / 65535., 1600 / 65535.);
				return null;
			});
			// A new snap is taken so the histogram is filled again with the new range.
			snap();
			// Waits until the first bar of the first series counts at least one pixel.
			SampleMicroscope.waitFor(() -> ((Number) histo.getData().get(0).getData().get(0).getYValue()).intValue() > 0);
		} finally {
			SampleMicroscope.onFx(() -> {
				// The full range 0..1 is put back even if the wait failed.
				view.setContrastMinMax(image, 0, 1);
				return null;
			});
		}
	}

	/**
	 * A histogram put into the display editor is saved with the layout in
	 * CameraPaneSetting.json, shown under the images, and filled by the next snap.
	 */
	@Test
	void aChartChosenInTheEditorIsSavedAndFilledBySnaps() throws Exception {
		File saved = new File(Resources.SETTINGS_DIR, "CameraPaneSetting.json");
		// Deleted first, so the file read below can only be the one this confirm writes.
		saved.delete();
		SampleMicroscope.onFx(() -> {
			ctrl.startImageDisplayEdition();
			Parent editor = SampleMicroscope.window(".imageDisplayersEdit").getScene().getRoot();
			ChartGeneratorParameters histogram = new ChartGeneratorParameters(ChartType.HISTOGRAM);
			// One row and one column, so the histogram takes a single cell of the layout.
			histogram.setRowSpan(1);
			histogram.setColumnSpan(1);
			find(editor, ChartPaneEditor.class).setChartParams(List.of(histogram));
			((Button) editor.lookup(".confirmCancelPane").lookup(".button-primary")).fire();
			return null;
		});
		// The saved file is parsed back into settings to check that exactly one chart, a
		// histogram, was written.
		DataProcessorAndCharts charts = new CameraPaneSettingData(new JSONObject(Files.readString(saved.toPath()))).getCharts();
		assertEquals(List.of(ChartType.HISTOGRAM), charts.getChartParams().stream().map(ChartGeneratorParameters::getType).toList());

		// The first chart generator's node, built when the confirmed layout was applied.
		XYChart histogram = (XYChart) ctrl.getChartPaneCtrl().getChartGenerators().iterator().next().getChartNode();
		snap();
		// Polled until any dataset has points, since the snap's data reaches the chart after
		// snap() returns.
		SampleMicroscope.waitFor(() -> histogram.getAllDatasets().stream().anyMatch(data -> data.getDataCount() > 0));

		// Back to the layout without charts, for the other tests.
		SampleMicroscope.onFx(() -> {
			ctrl.setCameraPaneSetting(new CameraPaneSettingData(List.of(), true, new DataProcessorAndCharts()));
			return null;
		});
		saved.delete();
	}

	/**
	 * Behind the FRAP gate: in FRAP mouse mode, releasing the primary button on an ROI fires
	 * the scanner on it: the ILDA device gets the ROI outline, its manipulation started once.
	 */
	@Test
	void aRoiReleasedInFrapModeIsFired() throws Exception {
		// Calibrations.frapMode is given a FRAP mode for the ILDA device built from the config's
		// FRAP data; the finally block calls it again with null.
		IldaFrapMode mode = Calibrations.frapMode(new IldaFrapMode("Ilda", Resources.getMicroscopeConfig().getIlda().getFrapData()));
		try {
			// A 2-by-2 grid of corner points: pixel (512, 512) maps to scanner (51200, 51200), so
			// one pixel is 100 scanner units on each axis.
			PointInt[][] pixels = { { new PointInt(0, 0), new PointInt(0, 512) }, { new PointInt(512, 0), new PointInt(512, 512) } };
			PointInt[][] scanner = { { new PointInt(0, 0), new PointInt(0, 51200) }, { new PointInt(51200, 0), new PointInt(51200, 51200) } };
			mode.getCalibManager().setCalibration(camera, AllDevices.getLocalDevicesStatus(), new LinearCalib(2, 2, pixels, scanner));
			Set<String> fired = new CopyOnWriteArraySet<>();
			// Records the name of each ILDA function run, so the wait below can check that all
			// three were called.
			GalroliaDeviceManagerV2.getBridge().addFunctionListener(new FunctionListener() {
				@Override
				public void functionExecuted(SubDeviceId id, EFunctionType type) {
					fired.add(id.getSubDeviceId());
				}
			}, "Ilda");

			RoiDataRectangle roi = new RoiDataRectangle();
			// The ROI starts at (200, 200) and is 40 by 30 pixels.
			roi.set(200, 200, 40, 30);
			SampleMicroscope.onFx(() -> {
				// The channel sets the scanner in FRAP mode.
				AllDevices.getDevice(ILDA_MODE).setValue("FRAP");
				TabSelecter.get().getCameraPane().cameraConfiguration.setIvMouseMode(ImageViewMouseMode.FRAP);
				// A primary-button release with no modifier keys. Of the flags, only
				// primaryButtonDown is true.
				ctrl.onRoiReleasedEvent(camera, new MouseEvent(MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
						false, false, false, false, true, false, false, false, false, false, null), roi);
				return null;
			});
			SampleMicroscope.waitFor(() -> fired.containsAll(Set.of("RectangleEdge", "AddRoi", "StartOneManipRoi")));
			// Repetition 1: the manipulation is started once.
			assertEquals(1, ((Number) GalroliaDeviceManagerV2.getBridge().getValue(new SubDeviceId("Ilda", "Repetition"))).intValue());
		} finally {
			SampleMicroscope.onFx(() -> {
				// ILDA mode off and the mouse mode back to software move for the other tests; the
				// calibration is cleared after.
				AllDevices.getDevice(ILDA_MODE).setValue("Off");
				TabSelecter.get().getCameraPane().cameraConfiguration.setIvMouseMode(ImageViewMouseMode.SOFTWARE_MOVE);
				return null;
			});
			mode.getCalibManager().clearCalibration();
			Calibrations.frapMode(null);
		}
	}

	/**
	 * The tweezer display plots each measurement row (timestamp, x, y, sum) against the time
	 * elapsed since the first row: rows at 1000, 1000.5 and 1001 s are shown at 0, 0.5 and 1 s.
	 */
	@Test
	void aTweezerMeasurementIsPlottedAgainstTheElapsedTime() throws Exception {
		// Four floats per row (timestamp, x, y, sum), three rows in all. This matches the 4-by-3
		// image with 32-bit values built below.
		float[] rows = { 1000f, 1, 2, 3, 1000.5f, 1, 2, 3, 1001f, 1, 2, 3 };
		List<Double> times = SampleMicroscope.onFx(() -> {
			TweezerChart chart = new TweezerChart();
			new TweezerChartCtrl(chart).setImage(new MdaImageImpl(new FloatImageData(4, 3, 32, rows)));
			// The chart's last child is taken as the sum plot. Its X values are the elapsed times
			// checked below: 1000.5 − 1000 = 0.5 and 1001 − 1000 = 1.
			DataSet sum = ((XYChart) chart.getChildren().get(chart.getChildren().size() - 1)).getDatasets().get(0);
			return List.of(sum.get(DataSet.DIM_X, 0), sum.get(DataSet.DIM_X, 1), sum.get(DataSet.DIM_X, 2));
		});
		assertEquals(List.of(0.0, 0.5, 1.0), times);
	}

	/**
	 * Depth-first search returning the first node of the given type, testing the node itself
	 * before its children, or null when none is found. Only Parent nodes are descended into.
	 */
	private static <T> T find(Node node, Class<T> type) {
		if (type.isInstance(node)) {
			return type.cast(node);
		}
		if (node instanceof Parent parent) {
			for (Node child : parent.getChildrenUnmodifiable()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
