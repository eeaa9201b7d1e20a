/*
 * Embeds a ClearVolume renderer in a JavaFX layout. The renderer's AWT canvas sits in an
 * undecorated, zero-opacity Swing JFrame that is kept the same size as a JavaFX Canvas, and a
 * loading overlay is drawn above that Canvas. Below it, a row of controls for each channel
 * (visibility checkbox, color picker, contrast range slider, Auto button) forwards every edit to a
 * ClearVolumeFxCanvasCtrl, which reads values back through the per-channel getters. setCtrl must
 * be called before any control fires, and setChannelNb must be called before any per-channel
 * accessor, because it creates the arrays. A lazily built window edits per-channel gamma, quality,
 * dithering and render algorithm straight on the renderer, plus a custom voxel size.
 */
package test.clearvolume;

import basicElement.fxElement.MyColorPicker;

import clearvolume.renderer.ClearVolumeRendererInterface;
import clearvolume.renderer.RenderAlgorithm;

import com.galrolia.utils.fx.widgets.CircularLoading;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.SpinnerDouble;

import java.util.concurrent.CountDownLatch;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.controlsfx.control.RangeSlider;

import utils.Utilities;

public class ClearVolumeFxCanvas extends VBox {

	/**
	 * Plain resizable canvas whose width and height set the JFrame size; the renderer is not drawn
	 * into it directly.
	 */
	private Canvas canvas;
	private JFrame frame;
	private GridPane lutEditorContainer;
	/**
	 * These three arrays are indexed by channel and rebuilt together in setChannelNb. They stay
	 * null until the first call with a count other than the initial 0.
	 */
	private RangeSlider[] sliders;
	private ColorPicker[] colors;
	private CheckBox[] usedCbs;
	/**
	 * Starts at 0, so setChannelNb(0) on a fresh instance builds nothing and leaves the arrays
	 * null.
	 */
	private int channelNb;
	private VideoRecorderFxCanvas pVideoRecorder;
	private ClearVolumeFxCanvasCtrl ctrl;
	private Stage extraParametersWindow;
	private InscTableView<LayerExtraParameter> advancedParameterTable;
	private MouseControl mouseControl;
	private CircularLoading circularLoading;
	
	/**
	 * The voxel-size checkbox and spinners are created once and reused by the advanced window, so
	 * their values persist when that window is closed and reopened.
	 */
	private CheckBox customVoxelSizeCb;
	private SpinnerDouble customVoxelSizeNmXField;
	private SpinnerDouble customVoxelSizeNmYField;
	private SpinnerDouble customVoxelSizeNmZField;

	public ClearVolumeFxCanvas() {
		customVoxelSizeCb = new CheckBox("Custom Voxel Size");
		customVoxelSizeNmXField = new SpinnerDouble(1, Double.MAX_VALUE, 1);
		customVoxelSizeNmYField = new SpinnerDouble(1, Double.MAX_VALUE, 1);
		customVoxelSizeNmZField = new SpinnerDouble(1, Double.MAX_VALUE, 1);
		
		// The frame field is assigned on the Swing thread. The latch blocks construction until it
		// exists, so the scene listener and updateFrameSize below can rely on it. If the wait is
		// interrupted, the interrupt flag is restored and construction continues without that
		// guarantee.
		CountDownLatch sync = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			frame = new JFrame("ClearVolume");
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setUndecorated(true);
			frame.setOpacity(0);
			frame.pack();
			sync.countDown();
		});
		try {
			sync.await();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			Thread.currentThread().interrupt();
		}
		// The frame is shown only while this node belongs to a scene and is repacked each time it
		// is attached. Detaching the node also closes the advanced-parameter window.
		sceneProperty().addListener((obs, ov, nv) -> {
			SwingUtilities.invokeLater(() -> {
				frame.setVisible(nv != null);
				if (nv != null)
					frame.pack();
			});
			if (extraParametersWindow != null && nv == null)
				extraParametersWindow.close();
		});

		canvas = new Canvas();
		
		mouseControl = new MouseControl(canvas);

		pVideoRecorder = new VideoRecorderFxCanvas(canvas);
		
		circularLoading = new CircularLoading(100, 80, 100);
		
		// Starts hidden and unmanaged so the overlay takes no layout space until startProcessing
		// is called.
		stopProcessing();

		final Pane canvasContainer = new Pane(canvas, circularLoading);
		// Centers the overlay in the container. For example, a container 800 wide with a 100-wide
		// overlay gives translateX = (800 - 100) / 2 = 350.
		circularLoading.translateXProperty().bind(
				canvasContainer.widthProperty().subtract(circularLoading.widthProperty()).divide(2));
		circularLoading.translateYProperty().bind(
				canvasContainer.heightProperty().subtract(circularLoading.heightProperty()).divide(2));
		VBox.setVgrow(canvasContainer, Priority.ALWAYS);
		// Canvas does not resize itself, so each container size change is copied onto the canvas
		// and then onto the Swing frame.
		canvasContainer.widthProperty().addListener((obs, ov, nv) -> {
			canvas.setWidth(nv.doubleValue());
			updateFrameSize();
		});
		canvasContainer.heightProperty().addListener((obs, ov, nv) -> {
			canvas.setHeight(nv.doubleValue());
			updateFrameSize();
		});

		lutEditorContainer = new GridPane();
		lutEditorContainer.getStyleClass().add("paramGrid");
		// Binding managed to visible means hiding the LUT editor also frees its layout space.
		lutEditorContainer.managedProperty().bind(lutEditorContainer.visibleProperty());
		
		// Spinner edits reach the controller only in custom mode. Toggling the checkbox always
		// notifies it, so the controller re-evaluates each time the mode flips.
		final ChangeListener<? super Double> voxelNumberListener = (obs, ov, nv) -> {
			if (isCustomVoxelSize())
				ctrl.updateVoxelSize();
		};
		customVoxelSizeCb.selectedProperty().addListener((obs, ov, nv) -> {
			ctrl.updateVoxelSize();
		});
		customVoxelSizeNmXField.valueProperty().addListener(voxelNumberListener);
		customVoxelSizeNmYField.valueProperty().addListener(voxelNumberListener);
		customVoxelSizeNmZField.valueProperty().addListener(voxelNumberListener);
		// Spinners can only be edited while the custom checkbox is selected.
		customVoxelSizeNmXField.disableProperty().bind(customVoxelSizeCb.selectedProperty().not());
		customVoxelSizeNmYField.disableProperty().bind(customVoxelSizeCb.selectedProperty().not());
		customVoxelSizeNmZField.disableProperty().bind(customVoxelSizeCb.selectedProperty().not());
		
		getChildren().addAll(canvasContainer, lutEditorContainer);
		
		updateFrameSize();
	}
	
	/**
	 * Expects a fraction; the value is truncated to an integer percentage, so 0.425 becomes 42 and
	 * 0.999 becomes 99.
	 */
	public void setProgress(double progress) {
		circularLoading.setProgress((int)(progress * 100));
	}
	
	public void setProgressStatus(String status) {
		circularLoading.setText(status);
	}
	
	public void startProcessing() {
		circularLoading.setVisible(true);
		circularLoading.setManaged(true);
		circularLoading.startLoading();
	}
	
	public void stopProcessing() {
		circularLoading.setVisible(false);
		circularLoading.setManaged(false);
		circularLoading.stopLoading();
	}
	
	/**
	 * Runs on the Swing thread; the casts truncate fractional canvas sizes. The recorder is
	 * refreshed after each resize.
	 */
	private void updateFrameSize() {
		SwingUtilities.invokeLater(() -> {
			frame.setSize((int) canvas.getWidth(), (int) canvas.getHeight());
			if (pVideoRecorder != null)
				pVideoRecorder.refresh();
		});
	}

	/**
	 * Wires the renderer to the video recorder and mouse control, then swaps its NEWT AWT canvas
	 * into the frame in place of any previous content and repacks the frame.
	 */
	public void setRenderer(ClearVolumeRendererInterface renderer) {
		renderer.setVideoRecorder(pVideoRecorder);
		mouseControl.setRenderer(renderer);
		renderer.setVisible(true);
		SwingUtilities.invokeLater(() -> {
			frame.getContentPane().removeAll();
			frame.getContentPane().add(renderer.getNewtCanvasAWT());
			frame.pack();
		});
	}

	/**
	 * The rows are rebuilt only when the count changes, so calling again with the same count keeps
	 * the current colors and contrasts. A rebuild discards every previous row and resets it to
	 * defaults. Each row i fills grid columns 0 to 3 of grid row i; for example, 3 channels give
	 * rows 0, 1 and 2. The advanced table is refreshed afterwards.
	 */
	public void setChannelNb(int channelNb2) {
		if (channelNb != channelNb2) {
			channelNb = channelNb2;
			sliders = new RangeSlider[channelNb];
			colors = new ColorPicker[channelNb];
			usedCbs = new CheckBox[channelNb];
			lutEditorContainer.getChildren().clear();
			for (int chanIdx = 0; chanIdx < channelNb2; chanIdx++) {
				final Button autoContrastBtn = new Button("Auto");
				autoContrastBtn.getStyleClass().add("button-secondary");
				final ColorPicker colorPicker = new MyColorPicker();
				final CheckBox usedCb = new CheckBox();
				usedCb.setSelected(true);
				// ControlsFX arguments are min, max, low and high, so each thumb starts at the
				// ends of a 0 to 1 range until setMinContrast or setMaxContrast changes the
				// bounds.
				RangeSlider slider = new RangeSlider(0, 1, 0, 1);
				HBox.setHgrow(slider, Priority.ALWAYS);
				// Unchecking a channel disables its color and contrast editing, and the checkbox
				// change itself notifies the controller.
				colorPicker.disableProperty().bind(usedCb.selectedProperty().not());
				slider.disableProperty().bind(usedCb.selectedProperty().not());

				// The effectively final copy lets each listener report its own channel index to
				// the controller.
				final int chanIdxLoc = chanIdx;
				// Each thumb move calls the controller synchronously on the FX thread and prints
				// how many milliseconds the update took.
				slider.lowValueProperty().addListener((obs, ov, nv) -> {
					long start = System.currentTimeMillis();
					ctrl.contrastChanged(chanIdxLoc);
					System.out.println("Low contrast update : " + (System.currentTimeMillis() - start));
				});
				slider.highValueProperty().addListener((obs, ov, nv) -> {
					long start = System.currentTimeMillis();
					ctrl.contrastChanged(chanIdxLoc);
					System.out.println("High contrast update : " + (System.currentTimeMillis() - start));
				});
				colorPicker.valueProperty().addListener((obs, ov, nv) -> {
					ctrl.colorChanged(chanIdxLoc);
				});
				usedCb.selectedProperty().addListener((obs, ov, nv) -> {
					ctrl.channelVisibilityChanged();
				});
				autoContrastBtn.setOnAction((e) -> {
					ctrl.doAutoContrast(chanIdxLoc);
				});

				GridPane.setHgrow(slider, Priority.ALWAYS);
				lutEditorContainer.add(usedCb, 0, chanIdx);
				lutEditorContainer.add(colorPicker, 1, chanIdx);
				lutEditorContainer.add(slider, 2, chanIdx);
				lutEditorContainer.add(autoContrastBtn, 3, chanIdx);
				sliders[chanIdx] = slider;
				colors[chanIdx] = colorPicker;
				usedCbs[chanIdx] = usedCb;
			}
			updateAdvancedParameterTable();
		}
	}
	
	/**
	 * Per-channel accessors require 0 <= channelIdx < channelNb and a prior setChannelNb that
	 * built the arrays.
	 */
	public void setChannelName(int channelIdx, String name) {
		usedCbs[channelIdx].setText(name);
	}

	public boolean isShown(int channelIdx) {
		return usedCbs[channelIdx].isSelected();
	}

	public Color getColor(int channelIdx) {
		return colors[channelIdx].getValue();
	}
	
	public void setColor(int channelIdx, Color color) {
		colors[channelIdx].setValue(color);
	}

	public double getLowContrast(int channelIdx) {
		return sliders[channelIdx].getLowValue();
	}

	public double getHighContrast(int channelIdx) {
		return sliders[channelIdx].getHighValue();
	}

	public void setLowContrast(int channelIdx, double lowContrast) {
		sliders[channelIdx].setLowValue(lowContrast);
	}

	public void setHighContrast(int channelIdx, double highContrast) {
		sliders[channelIdx].setHighValue(highContrast);
	}

	/**
	 * Changes the slider bounds only; the low and high thumbs keep their values within those
	 * bounds.
	 */
	public void setMinContrast(int channelIdx, double minContrast) {
		sliders[channelIdx].setMin(minContrast);
	}

	public void setMaxContrast(int channelIdx, double maxContrast) {
		sliders[channelIdx].setMax(maxContrast);
	}

	public void setCtrl(ClearVolumeFxCanvasCtrl ctrl) {
		this.ctrl = ctrl;
	}

	public BooleanProperty lutEditorVisibleProperty() {
		return lutEditorContainer.visibleProperty();
	}

	/**
	 * Does nothing while the controller has no renderer.
	 */
	public void resetRotationTranslation() {
		if (ctrl.getRenderer() != null)
			ctrl.getRenderer().resetRotationTranslation();
	}

	/**
	 * The window is built on the first call only. Later calls reuse it, rebuild the rows from the
	 * renderer's current values, and either show the window or bring it to the front.
	 */
	public void displayAdvancedParameters() {
		if (extraParametersWindow == null) {
			VBox extraParameterRoot = new VBox();

			advancedParameterTable = new InscTableView<>();

			TableColumn<LayerExtraParameter, Text> channelNameCol = new TableColumn<>("Channel");
			// Finds the row's channel by its position in the table and binds both ways to that
			// channel checkbox's text, so setChannelName updates the label here as well.
			channelNameCol.setCellValueFactory(e -> {
				final Text text = new Text();
				text.textProperty()
						.bindBidirectional(usedCbs[e.getTableView().getItems().indexOf(e.getValue())].textProperty());
				return new SimpleObjectProperty<>(text);
			});
			channelNameCol.getStyleClass().add("textCol");

			TableColumn<LayerExtraParameter, Slider> gammaCol = new TableColumn<>("Gamma");
			// Each cell gets a new 0 to 1 slider bound both ways to the row property, whose
			// listener pushes changes to the renderer. The quality and dithering columns work the
			// same way.
			gammaCol.setCellValueFactory(e -> {
				final Slider slider = new Slider(0., 1., e.getValue().gamma.get());
				slider.valueProperty().bindBidirectional(e.getValue().gamma);
				return new SimpleObjectProperty<>(slider);
			});
			gammaCol.getStyleClass().add("dataSelectCol");

			TableColumn<LayerExtraParameter, Slider> qualityCol = new TableColumn<>("Quality");
			qualityCol.setCellValueFactory(e -> {
				final Slider slider = new Slider(0., 1., e.getValue().quality.get());
				slider.valueProperty().bindBidirectional(e.getValue().quality);
				return new SimpleObjectProperty<>(slider);
			});
			qualityCol.getStyleClass().add("dataSelectCol");

			TableColumn<LayerExtraParameter, Slider> ditheringCol = new TableColumn<>("Dithering");
			ditheringCol.setCellValueFactory(e -> {
				final Slider slider = new Slider(0., 1., e.getValue().dithering.get());
				slider.valueProperty().bindBidirectional(e.getValue().dithering);
				return new SimpleObjectProperty<>(slider);
			});
			ditheringCol.getStyleClass().add("dataSelectCol");

			TableColumn<LayerExtraParameter, ComboBox<RenderAlgorithm>> renderAlgoCol = new TableColumn<>("Render Algo");
			// The combo box lists every RenderAlgorithm value and starts on the renderer's current
			// algorithm for the channel.
			renderAlgoCol.setCellValueFactory(e -> {
				ComboBox<RenderAlgorithm> field = new ComboBox<>();
				field.getItems().addAll(RenderAlgorithm.values());
				field.setValue(e.getValue().renderAlgo.get());
				field.valueProperty().bindBidirectional(e.getValue().renderAlgo);
				return new SimpleObjectProperty<>(field);
			});
			renderAlgoCol.getStyleClass().add("dataSelectCol");

			advancedParameterTable.getColumns().add(channelNameCol);
			advancedParameterTable.getColumns().add(gammaCol);
			advancedParameterTable.getColumns().add(qualityCol);
			advancedParameterTable.getColumns().add(ditheringCol);
			advancedParameterTable.getColumns().add(renderAlgoCol);

			Text title = new Text("ClearVolume advanced parameters");
			title.getStyleClass().add("subtitle");
			
			GridPane voxelSizePane = new GridPane();
			voxelSizePane.getStyleClass().add("paramGrid");
			voxelSizePane.add(customVoxelSizeCb, 0, 0);
			voxelSizePane.add(new Text("X (nm)"), 1, 0);
			voxelSizePane.add(new Text("Y (nm)"), 1, 1);
			voxelSizePane.add(new Text("Z (nm)"), 1, 2);
			voxelSizePane.add(customVoxelSizeNmXField, 2, 0);
			voxelSizePane.add(customVoxelSizeNmYField, 2, 1);
			voxelSizePane.add(customVoxelSizeNmZField, 2, 2);

			extraParameterRoot.getChildren().addAll(title, voxelSizePane,  advancedParameterTable);

			extraParametersWindow = Utilities.createStage(extraParameterRoot, false, false, false,
					com.galrolia.utils.fx.undecorator2.InscStage.ScreenId.CONFIG_SCREEN);
			// Fixed initial width wide enough to show all five columns.
			extraParametersWindow.setWidth(995);
		}
		updateAdvancedParameterTable();
		if (!extraParametersWindow.isShowing()) {
			extraParametersWindow.show();
		} else
			extraParametersWindow.toFront();
	}
	
	/**
	 * Has no effect until the advanced window has been built. Each new row reads the renderer, so
	 * ctrl.getRenderer() must be non-null whenever channelNb is greater than 0.
	 */
	private void updateAdvancedParameterTable() {
		if (advancedParameterTable != null) {
			advancedParameterTable.getItems().clear();
			for (int chanIdx = 0; chanIdx < channelNb; chanIdx++)
				advancedParameterTable.getItems().add(new LayerExtraParameter(chanIdx));
		}
	}

	public int getFitWidth() {
		return (int) canvas.getWidth();
	}

	public int getFitHeight() {
		return (int) canvas.getHeight();
	}
	
	public boolean isCustomVoxelSize() {
		return customVoxelSizeCb.isSelected();
	}
	
	public double getCustomVoxelSizeNmX() {
		return customVoxelSizeNmXField.getValue();
	}
	
	public double getCustomVoxelSizeNmY() {
		return customVoxelSizeNmYField.getValue();
	}
	
	public double getCustomVoxelSizeNmZ() {
		return customVoxelSizeNmZField.getValue();
	}
	
	/**
	 * Values supplied by the caller are applied only while custom mode is off, so custom values
	 * entered by the user are never overwritten. The listener ignores the resulting change because
	 * the mode is off.
	 */
	public void setCustomVoxelSizeNmX(double sizeX) {
		if (!isCustomVoxelSize())
			customVoxelSizeNmXField.setValue(sizeX);
	}
	
	public void setCustomVoxelSizeNmY(double sizeY) {
		if (!isCustomVoxelSize())
			customVoxelSizeNmYField.setValue(sizeY);
	}
	
	public void setCustomVoxelSizeNmZ(double sizeZ) {
		if (!isCustomVoxelSize())
			customVoxelSizeNmZField.setValue(sizeZ);
	}

	/**
	 * Works on the calling thread, not through invokeLater. It removes the renderer canvas, hides
	 * the frame and disposes of it.
	 */
	public void clear() {
		if (frame != null) {
			frame.getContentPane().removeAll();
			frame.setVisible(false);
			frame.dispose();
		}
	}

	/**
	 * Row model for one channel. Values are copied from the renderer when the row is built, and
	 * each later edit is written back to the renderer for that channel. Changes made to the
	 * renderer elsewhere appear only after updateAdvancedParameterTable rebuilds the rows.
	 */
	private final class LayerExtraParameter {
		private final DoubleProperty gamma;
		private final DoubleProperty quality;
		private final DoubleProperty dithering;
		private final ObjectProperty<RenderAlgorithm> renderAlgo;

		public LayerExtraParameter(int channelIdx) {
			gamma = new SimpleDoubleProperty(ctrl.getRenderer().getGamma(channelIdx));
			quality = new SimpleDoubleProperty(ctrl.getRenderer().getQuality(channelIdx));
			dithering = new SimpleDoubleProperty(ctrl.getRenderer().getDithering(channelIdx));
			renderAlgo = new SimpleObjectProperty<>(ctrl.getRenderer().getRenderAlgorithm(channelIdx));

			gamma.addListener((obs, ov, nv) -> {
				ctrl.getRenderer().setGamma(channelIdx, nv.doubleValue());
			});
			quality.addListener((obs, ov, nv) -> {
				ctrl.getRenderer().setQuality(channelIdx, nv.doubleValue());
			});
			dithering.addListener((obs, ov, nv) -> {
				ctrl.getRenderer().setDithering(channelIdx, nv.doubleValue());
			});
			renderAlgo.addListener((obs, ov, nv) -> {
				ctrl.getRenderer().setRenderAlgorithm(channelIdx, nv);
			});
		}
	}
}
