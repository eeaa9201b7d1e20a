/*
 * Builds the JavaFX screen where the user runs pattern detection on an image, chooses which
 * detected positions to keep, or opens a mosaic editor instead, with all work delegated to a
 * PositionChooserCtrl. setCtrl must be called before any button, resize or mosaic callback fires,
 * because every handler reads ctrl. The controller drives the pattern overlay:
 * setPatternPointNumber creates one selectable box per detected pattern, setPatternPointCoord
 * places each box, and isSelected reads the user's choice back by the same index. The StackPane
 * shows either the main layout or the mosaic editor by swapping its single child, and the
 * processing flag shows or hides the progress pane.
 */
package view.configuration.mda;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.fxElement.ZoomableImageView;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem;
import basicElement.roi.RoiData;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscRadioButton;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.mda.MosaicDimensionCtrlI;
import controller.configuration.mda.PositionChooserCtrl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

import com.galrolia.utils.collection.WrappedCollection;

/**
 * Root node of the screen; the current layout is its only child and is replaced wholesale when
 * switching views.
 */
public class PositionChooserView extends StackPane{

	/**
	 * Shared with every PatternBox so that scrolling over a box can zoom the image.
	 */
	private ZoomableImageView imageView = new ZoomableImageView();
	private MosaicElemEditView mosaicEdit;
	private InscTableView<PositionObj> positionTable = new InscTableView<>();
	private CircularProgressBarBkgd progressBar = new CircularProgressBarBkgd();
	/**
	 * Overlay holding the PatternBox rectangles, placed over the image inside the zoomable view.
	 */
	private Pane patternContainer = new Pane();
	private PositionChooserCtrl ctrl;
	private VBox root;
	/**
	 * Kept in the same order as patternContainer's children, so index i here is pattern i for the
	 * controller.
	 */
	private List<PatternBox> patterns = new ArrayList<>();
	/**
	 * Drives both visibility and layout participation of the progress pane through bindings set in
	 * the constructor.
	 */
	private BooleanProperty processing = new SimpleBooleanProperty();
	private GridPane selectPatternPane = new GridPane();
	private Text detectedPatternText = new Text();
	private Text selectedPatternText = new Text();
	private RoiCheckComboBox roiCb = new RoiCheckComboBox();
	/**
	 * Percentage spinner from 0 to 100, starting at 80; getCorrelationThreshold turns it into a
	 * fraction.
	 */
	private SpinnerInteger correlationThresholdField = new SpinnerInteger(0, 100, 80);
	private RadioButton liveImagePatternRadio;
	private RadioButton roiPatternRadio;
	public PositionChooserView(MultiPositionsView multiPositionsView) {
		getStyleClass().add("positionChooserRoot");
		mosaicEdit = new MosaicElemEditViewV1();

		// The mosaic editor starts with an empty rectangle mosaic element.
		mosaicEdit.setMosaicElem(new RectangleMosaicElem());
		mosaicEdit.setCtrl(new MosaicDimensionCtrlI() {
			@Override
			public void startPatternEdition(MosaicElem rect) {
				throw new UnsupportedOperationException();
				
			}
			
			@Override
			public void startFocusMapEdition(MosaicElem rect) {
				throw new UnsupportedOperationException();
				
			}
			
			@Override
			public AxisEditorParams getAxis() {
				// Reads the axis from the controller, so it works only once setCtrl has run.
				return ctrl.getAxis();
			}
			
			@Override
			public void confirmMosaicElemEdition(MosaicElem rect, boolean overwritePosition) {
				try {
					// Confirming a mosaic hands the element to the controller's scan; an exception
					// is printed and not passed on to the editor.
					ctrl.scanMosaic(rect);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void confirmFocusMap(MosaicElem rect) {
				throw new UnsupportedOperationException();
				
			}

			@Override
			public void cancelFocusMapEdition() {
				throw new UnsupportedOperationException();
				
			}
			
			@Override
			public void cancelMosaicElemEdition() {
				// Leaving the editor puts the main layout back as the only child of the stack.
				getChildren().setAll(root);
				
			}
		});
		patternContainer.getStyleClass().add("patternContainer");
		
		Button newMosaicBtn = new InscButton(I18N.createStringBinding(485));
		newMosaicBtn.getStyleClass().add("button-secondary");
		// Replaces the whole screen with the mosaic editor; the main layout returns through
		// cancelMosaicElemEdition or switchToPositionTable.
		newMosaicBtn.setOnAction(e->{
			Text title = new InscText(I18N.createStringBinding(169));
			title.getStyleClass().add("subtitle");
			VBox mosaicEditRoot = new VBox(title, mosaicEdit.getNode());
			mosaicEditRoot.getStyleClass().add("mosaicEditorRoot");
			getChildren().setAll(mosaicEditRoot);
		});
		
		Button detectPatternBtn = new InscButton(I18N.createStringBinding(221));
		detectPatternBtn.getStyleClass().add("button-secondary");
		detectPatternBtn.setOnAction(e->ctrl.startPatternDetection());
		
		HBox.setHgrow(imageView, Priority.ALWAYS);
		VBox.setVgrow(imageView, Priority.ALWAYS);
		
		Button confirmBtn = new InscButton(I18N.createStringBinding(170));
		Button cancelBtn = new InscButton(I18N.createStringBinding(108));
		HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");
		confirmBtn.getStyleClass().add("button-primary");
		cancelBtn.getStyleClass().add("button-secondary");
		// Confirm commits through the controller before going back to the table, while cancel only
		// switches views and makes no controller call.
		confirmBtn.setOnAction(e->{
			ctrl.confirm();
			multiPositionsView.switchToTableView();
		});
		cancelBtn.setOnAction(e->multiPositionsView.switchToTableView());
		
		Button selectAllPatternBtn = new InscButton(I18N.createStringBinding(676));
		selectAllPatternBtn.getStyleClass().add("button-secondary");
		Button unselectAllPatternBtn = new InscButton(I18N.createStringBinding(854));
		unselectAllPatternBtn.getStyleClass().add("button-secondary");
		// Each setSelected fires the box's listener, so the counter text is refreshed once per
		// box.
		selectAllPatternBtn.setOnAction(e->{
			patterns.forEach(p->p.setSelected(true));
		});
		unselectAllPatternBtn.setOnAction(e->{
			patterns.forEach(p->p.setSelected(false));
		});
		
		VBox progressPane = new VBox();
		progressPane.getStyleClass().add("progressPane");
		progressBar = new CircularProgressBarBkgd();
		progressPane.getChildren().add(progressBar);
		Button cancelProcressBtn = new InscButton(I18N.createStringBinding(108));
		cancelProcressBtn.setOnAction(e->ctrl.cancelProcessing());
		cancelProcressBtn.getStyleClass().add("button-secondary");
		progressPane.getChildren().add(cancelProcressBtn);
		// Binding managed as well as visible means the hidden progress pane takes no space, and
		// the image gets the full width.
		progressPane.visibleProperty().bind(processing);
		progressPane.managedProperty().bind(processing);
		HBox imgAndProgressPane = new HBox(imageView, progressPane);
		HBox.setHgrow(imgAndProgressPane, Priority.ALWAYS);
		VBox.setVgrow(imgAndProgressPane, Priority.ALWAYS);
		
		root = new VBox();
		root.getStyleClass().add("positionChooser");
		Text title = new InscText(I18N.createStringBinding(551));
		title.getStyleClass().add("subtitle");
		HBox titleContainer = new HBox(title, newMosaicBtn);
		titleContainer.getStyleClass().add("titleContainer");
		
		CheckBox displayResultCb = new InscCheckBox(I18N.createStringBinding(235));
		displayResultCb.setSelected(true);
		
		liveImagePatternRadio = new InscRadioButton(I18N.createStringBinding(195));
		roiPatternRadio = new InscRadioButton(I18N.createStringBinding(646));
		roiPatternRadio.setSelected(true);
		ToggleGroup toggleGroup = new ToggleGroup();
		roiPatternRadio.setToggleGroup(toggleGroup);
		liveImagePatternRadio.setToggleGroup(toggleGroup);
		// The ROI chooser sits inside the ROI radio button and is usable only while that radio is
		// selected.
		roiCb.disableProperty().bind(roiPatternRadio.selectedProperty().not());
		roiPatternRadio.setGraphic(roiCb);
		roiPatternRadio.setContentDisplay(ContentDisplay.RIGHT);
		
		// Detection needs either the live image or at least one checked ROI
		detectPatternBtn.disableProperty().bind(toggleGroup.selectedToggleProperty().isEqualTo(liveImagePatternRadio).or(Bindings.isNotEmpty(roiCb.getCheckModel().getCheckedItems())).not());
		// The labels, spinner and button span two rows so they sit beside the two stacked radio
		// buttons.
		GridPane detectPatternPane = new GridPane();
		int columnIndex = 0;
		detectPatternPane.getStyleClass().add("paramGrid");
		detectPatternPane.add(new InscText(I18N.createStringBinding(552)), columnIndex, 0, 1, 2);
		columnIndex++;
		detectPatternPane.add(liveImagePatternRadio, columnIndex, 0);
		detectPatternPane.add(roiPatternRadio, columnIndex, 1);
		columnIndex++;
		detectPatternPane.add(new InscText(I18N.createStringBinding(185)), columnIndex, 0, 1, 2);
		columnIndex++;
		detectPatternPane.add(correlationThresholdField, columnIndex, 0, 1, 2);
		
		columnIndex++;
		detectPatternPane.add(detectPatternBtn, columnIndex, 0, 1, 2);

		// Unchecking display hides the overlay boxes without discarding them or their selection.
		patternContainer.managedProperty().bind(displayResultCb.selectedProperty());
		patternContainer.visibleProperty().bind(displayResultCb.selectedProperty());
		
		
		selectPatternPane.getStyleClass().add("paramGrid");

		int rowIndex = 0;
		selectPatternPane.add(displayResultCb, 0, rowIndex);
		rowIndex++;
		selectPatternPane.add(detectedPatternText, 0, rowIndex);
		rowIndex++;
		selectPatternPane.add(selectedPatternText, 0, rowIndex);
		selectPatternPane.add(selectAllPatternBtn, 1, rowIndex);
		selectPatternPane.add(unselectAllPatternBtn, 2, rowIndex);
		root.getChildren().addAll(titleContainer,
				detectPatternPane,
				imgAndProgressPane, 
				selectPatternPane,
				confirmCancelPane);

		imageView.addElement(patternContainer, true, true, 1);
		
		// Any change of the fitted width or height asks the controller to lay out the boxes again;
		// ctrl must already be set when this fires.
		ChangeListener<? super Number> ivSizeListener = (obs, ov, nv)->ctrl.updatePatternLayout();
		imageView.fitWidthProperty().addListener(ivSizeListener);
		imageView.fitHeightProperty().addListener(ivSizeListener);
		getChildren().add(root);
		// No patterns exist yet, so this hides the selection pane and sets both counters to zero.
		updatePatternText();
	}
	public void clearPosition() {
		positionTable.getItems().clear();
	}
	public void switchToPositionTable() {
		getChildren().setAll(root);
	}
	public ZoomableImageView getImageView() {
		return imageView;
	}

	public void setCtrl(PositionChooserCtrl postionChooserCtrl) {
		this.ctrl = postionChooserCtrl;
		mosaicEdit.setAxis(ctrl.getAxis());
	}

	/**
	 * Rebuilds the overlay from scratch: every box starts selected and unplaced until
	 * setPatternPointCoord sets its geometry. For size 3, three selected boxes are created and
	 * both counters show 3; size 0 hides the selection pane.
	 */
	public void setPatternPointNumber(int size) {
		patternContainer.getChildren().clear();
		patterns.clear();
		for(int i = 0; i < size; i++) {
			PatternBox cb = new PatternBox(imageView);
			cb.setSelected(true);
			cb.selectedProperty().addListener((ChangeListener<? super Boolean>) (obs, ov, nv)->updatePatternText());
			patterns.add(cb);
			patternContainer.getChildren().add(cb);
		}
		updatePatternText();
	}
	/**
	 * Counts selected boxes and fills both counters through MessageFormat; the pane is shown only
	 * when at least one pattern exists.
	 */
	private void updatePatternText() {
		int selectedPattern = 0;
		for(PatternBox pattern: patterns) {
			if(pattern.isSelected())
				selectedPattern++;
		}
		selectPatternPane.setVisible(!patterns.isEmpty());
		selectPatternPane.setManaged(!patterns.isEmpty());
		selectedPatternText.setText(MessageFormat.format(I18N.createStringBinding(684).get(), selectedPattern));
		detectedPatternText.setText(MessageFormat.format(I18N.createStringBinding(222).get(), patterns.size()));
	}
	public void setPatternPointCoord(int idx, double x, double y, double w, double h) {
		// An index at or past the current box count is ignored, so coordinates sent after the
		// boxes were rebuilt smaller are dropped.
		if(idx < patterns.size()) {
			PatternBox patternBox = patterns.get(idx);
			patternBox.setX(x);
			patternBox.setY(y);
			patternBox.setWidth(w);
			patternBox.setHeight(h);
		}
	}
	/**
	 * No bounds check here: idx must be below the count given to setPatternPointNumber.
	 */
	public boolean isSelected(int idx) {
		return patterns.get(idx).isSelected();
	}
	public void setProcessingStatus(boolean b) {
		processing.set(b);
	}
	public void setProgress(double progress) {
		progressBar.setProgress(progress);
	}
	public void setRoi(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
			Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
		roiCb.updateRoiList(added, changed, removed, all);
	}
	
	public boolean isRoiPattern() {
		return roiPatternRadio.isSelected();
	}
	
	/**
	 * Maps each checked ROI entry to its RoiData.
	 */
	public Collection<RoiData> getRois() {
		return new WrappedCollection<>(roiCb.getCheckModel().getCheckedItems(), e->e.getRoi());
	}
	
	public double getCorrelationThreshold() {
		// Spinner percent to fraction, e.g. 80 gives 0.8.
		return correlationThresholdField.getValue()/100.0;
	}
	/**
	 * Rectangle carrying a selected flag; clicking toggles it and the stylesheet sees it as a
	 * pseudo-class.
	 */
	static class PatternBox extends Rectangle {
		private BooleanProperty selected = new SimpleBooleanProperty();
		public PatternBox(ZoomableImageView iv) {
			getStyleClass().add("patternBox");
			setOnMouseClicked(e->selected.set(!selected.get()));
			// Dragging across boxes applies the toggled state of the first box to every box entered
			setOnDragDetected(event->{
				// dragging is static, so a drag started on one box is recognised by the enter,
				// over and drop handlers of every other box.
				dragging = true;
				event.setDragDetect(true);
                Dragboard board = startDragAndDrop(TransferMode.ANY);
                ClipboardContent content = new ClipboardContent();
                // A drag-and-drop gesture needs content on the dragboard; these handlers never
                // read the string.
                content.putString(getLayoutBounds().toString());
                board.setContent(content);
                // The first box flips and its new state is applied to all boxes entered later: if
                // it was unselected, draggingValue is true and every box crossed becomes selected.
                draggingValue = !isSelected();
				setSelected(draggingValue);
			});
			// Dropping on a box ends the drag gesture by clearing the shared flag.
			setOnDragDropped(event->{
				if(dragging) {
					dragging = false;
					event.consume();
				}
			});
			setOnDragEntered(event->{
				if(dragging) {
					setSelected(draggingValue);
					event.consume();
				}
			});
			setOnDragOver(event->{
				if(dragging) {
					// Accepting the transfer lets the drop reach a box so the flag can be cleared.
					event.acceptTransferModes(TransferMode.ANY);
					event.consume();
				}
			});
			setOnScroll((ScrollEvent event)->{
				// Scroll over a box is forwarded to the image: the box centre is converted from
				// view to pixel coordinates and used as the zoom point.
				double viewWidth = iv.fitWidthProperty().get();
				double viewHeight = iv.fitHeightProperty().get();
				PointDouble pixelPoint = iv.getCtrl().toPixelPoint(viewWidth, viewHeight, getX()+getWidth()/2, getY()+getHeight()/2);
				iv.getCtrl().mouseScrolledOnImage(pixelPoint.x, pixelPoint.y, event.getDeltaY());
			});
			// Keeps the CSS state in step with the flag however it changes.
			selected.addListener((ChangeListener<? super Boolean>) (obs, ov, nv)->updateView());
		}
		private void updateView() {
			boolean selected = isSelected();
			// Exposes the state to stylesheets as the :selected pseudo-class.
			pseudoClassStateChanged(PseudoClass.getPseudoClass("selected"), selected);
		}
		private static boolean dragging = false;
		/**
		 * State that every box entered during the current drag receives.
		 */
		private static boolean draggingValue;
		public BooleanProperty selectedProperty() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected.set(selected);
			
		}
		public boolean isSelected() {
			return selected.get();
		}
	}
}
