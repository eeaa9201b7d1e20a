/*
 * Keeps an ordered list of control positions, each paired with a Rectangle drawn in a free-layout
 * pane, and a list listener mirrors every addition or removal into the pane's children and then
 * runs the registered change callbacks. New positions are read from the current axis by
 * addNewControlPosition, which finds the nearest existing position and, if it lies within half the
 * camera field's diagonal, asks the user whether to replace it or add alongside it. updateView
 * places and sizes all rectangles through a caller-supplied converter. setAxisProvider must be
 * called before positions are added. Each rectangle sends its position to the devices on a primary
 * click and offers deletion in its context menu.
 */
package view.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.utils.consumer.RunnableList;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscMenuItem;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.mda.AxisProvider;

import java.util.List;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

/**
 * Collection of positions displayed in a control pane
 * 
 *
 */
class MosaicControlPositionView{
	/**
	 * Keeping each position with its rectangle lets a deletion from a rectangle's menu remove both
	 * the data and the drawing in one list operation.
	 */
	private ObservableList<Pair<PositionObj, Rectangle>> controlPositionList = FXCollections.observableArrayList();
	
	private final HBox header;
	/**
	 * Plain Pane with no layout of its own, so rectangles sit at the x and y coordinates set in
	 * updateView.
	 */
	private final Pane positionContainer;
	private AxisProvider axisProvider;
	private RunnableList onControlPositionChanged = new RunnableList();

	/**
	 * 
	 * @param title will be shown in the control header's view
	 */
	public MosaicControlPositionView(ObservableValue<String> title) {
		positionContainer = new Pane();
		positionContainer.setPickOnBounds(false);// to react only when clicking on rectangle

		Text controlPositonText = new Text();
		// Label reads the title followed by the live count of positions, e.g. a title and three
		// positions give the title, " : " and 3.
		controlPositonText.textProperty().bind(Bindings.concat(title, " : ", Bindings.size(controlPositionList)));

		Button addControlPositionBtn = new InscButton(I18N.createStringBinding(30));
		addControlPositionBtn.getStyleClass().addAll("button-primary", "addControlPointBtn");
		addControlPositionBtn.setOnAction(event -> addNewControlPosition());

		Button removeAllControlPositionBtn = new InscButton(I18N.createStringBinding(628));
		removeAllControlPositionBtn.getStyleClass().addAll("button-secondary", "removeAllControlPointBtn");
		header = new HBox(controlPositonText, addControlPositionBtn, removeAllControlPositionBtn);
		header.getStyleClass().add("tilingControlPositionHeader");
		header.getStyleClass().add("paramHbox");
		
		removeAllControlPositionBtn.setOnAction(event -> {
			// Only the yes answer clears the list; the no and cancel actions are null, so they
			// leave it unchanged.
			YesNoCancelWindowCtrl.showAndWait(header.getScene().getWindow(), I18N.get(630), this::clearControlPosition, null, null);
		});

		
		// A set() is reported as both a removal and an addition, so the old rectangle leaves the
		// pane and the new one enters it.
		controlPositionList.addListener((ListChangeListener<Pair<PositionObj, Rectangle>>) c -> {
			while (c.next()) {
				if (c.wasAdded()) {
					for (Pair<PositionObj, Rectangle> p : c.getAddedSubList()) {
						positionContainer.getChildren().add(p.getSecond());
					}
				}
				if (c.wasRemoved()) {
					for(Pair<PositionObj, Rectangle> p : c.getRemoved()) {
						positionContainer.getChildren().remove(p.getSecond());						
					}
				}
			}
			
			// Callbacks run once per change notification, after the pane's children have been
			// updated for every sub-change.
			onControlPositionChanged.run();
		});
	}
	
	public void addNewControlPosition() {
		AxisEditorParams axis = axisProvider.getAxis();		
		PositionObj position= DeviceUtils.updateAndCreatePositionObj(axis);
		
		//Get the closest position
		int closestPosIdx = -1;
		double smallestDist = Double.MAX_VALUE;
		PointDouble newPointXy= position.getPointXY(axis);
		int posIndex = 0;
		for(Pair<PositionObj, Rectangle> pair : controlPositionList) {
			PointDouble pointXY = pair.getFirst().getPointXY(axis);
			// Euclidean distance in axis coordinates; points (0,0) and (3,4) give 5.
			double newDist = Math.sqrt(
					(pointXY.x-newPointXy.x) * (pointXY.x-newPointXy.x) +
					(pointXY.y-newPointXy.y) * (pointXY.y-newPointXy.y));
			if (newDist < smallestDist) {
				smallestDist = newDist;
				closestPosIdx = posIndex;
			}
			posIndex++;
		}
		
		//determine the minimal distance between two control point to avoid duplication
		Camera camera = CameraConfigurationCtrl.getCurrentCamera().get(0);
		MosaicCalibration mosaicCalibration = DeviceUtils.getMosaicCalibration();
		// The threshold is half the diagonal of one camera image in stage units; an image of 2000
		// by 1500 pixels at 1 unit per pixel gives width 2000, height 1500, diagonal 2500 and a
		// threshold of 1250.
		double unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, mosaicCalibration)*1000;
		double cameraWidth = camera.getImageWidth() * unitPerPixel;
		double cameraHeight = camera.getImageHeight() * unitPerPixel;
		double minimalDistance = Math.sqrt(cameraWidth*cameraWidth + cameraHeight*cameraHeight)/2;
		
		if(smallestDist < minimalDistance && closestPosIdx < controlPositionList.size()) {
			// Copied into an effectively final local so the lambda can capture it.
			int closestPosIdxLoc = closestPosIdx;
			// Yes replaces the nearest position, no adds the new one beside it, and cancel
			// discards it.
			YesNoCancelWindowCtrl.showAndWait(header.getScene().getWindow(), I18N.get(800), ()->setControlPosition(closestPosIdxLoc, position) ,
					() -> addControlPosition(position), null);
			
		}else {
			addControlPosition(position);
		}
		
	}
	
	
	/**
	 * All rectangles get the same width and height; the converter supplies each rectangle's
	 * top-left corner in pane pixels.
	 */
	public void updateView(double width, double height, Function<PositionObj, PointDouble> posToPixelFct) {
		for (Pair<PositionObj, Rectangle> pair : controlPositionList) {
			PositionObj pos = pair.getFirst();
			Rectangle rect = pair.getSecond();
			PointDouble displayPoint = posToPixelFct.apply(pos);
			rect.setX(displayPoint.getX());
			rect.setY(displayPoint.getY());
			rect.setWidth(width);
			rect.setHeight(height);
		}
	}
	
	/**
	 * Create and register the scan limit point in the view
	 * @param position
	 */
	public void addControlPosition(PositionObj position) {
		Pair<PositionObj, Rectangle> pair = createControlPositionRectangle(position);
		controlPositionList.add(pair);
	}
	
	/**
	 * Create and set the scan limit point in the view
	 * @param position
	 */
	public void setControlPosition(int index, PositionObj position) {
		Pair<PositionObj, Rectangle> pair = createControlPositionRectangle(position);
		// Replacing the pair keeps the position's index; the listener swaps the old rectangle for
		// the new one in the pane.
		controlPositionList.set(index, pair);		
	}
	
	public Pair<PositionObj, Rectangle> createControlPositionRectangle(PositionObj position) {
		Rectangle positionView = new Rectangle();
		positionView.getStyleClass().add("tilingControlPosition");

		Pair<PositionObj, Rectangle> pair = new Pair<>(position, positionView);

		// A primary click passes this position to DeviceUtils.setPresetDevice; any click is
		// consumed so it does not reach enclosing nodes.
		positionView.setOnMouseClicked(clickEvent -> {
			if (clickEvent.getButton() == MouseButton.PRIMARY) {
				DeviceUtils.setPresetDevice(position);
			}
			clickEvent.consume();
		});

		positionView.setOnContextMenuRequested(new EventHandler<ContextMenuEvent>() {
			// The menu is built on the first request and reused for later ones on the same
			// rectangle.
			ContextMenu contextMenu;

			@Override
			public void handle(ContextMenuEvent event) {
				if (contextMenu == null) {
					contextMenu = new ContextMenu();

					MenuItem deleteItem = new InscMenuItem(I18N.createStringBinding(216));
					// Removing the pair lets the list listener also take the rectangle out of the
					// pane and notify the callbacks.
					deleteItem.setOnAction(action -> controlPositionList.remove(pair));
					contextMenu.getItems().add(deleteItem);
				}

				// Hiding an already open menu first lets it reopen at the new pointer location.
				if (contextMenu.isShowing()) {
					contextMenu.hide();
				}
				contextMenu.show(positionView, event.getScreenX(), event.getScreenY());

				event.consume();
			}
		});

		return pair;
	}
	
	/**
	 * remove all control scan limit point
	 */
	public void clearControlPosition() {
		controlPositionList.clear();
	}

	public HBox getHeader() {
		return header;
	}

	public Pane getPositionContainer() {
		return positionContainer;
	}
	
	
	public void setAxisProvider(AxisProvider axisProvider) {
		this.axisProvider = axisProvider;
	}
	
	public void addControlPositionChanged(Runnable listener) {
		onControlPositionChanged.add(listener);
	}
	
	public void removeControlPositionChanged(Runnable listener) {
		onControlPositionChanged.remove(listener);
	}
	
	/**
	 * @return true if at least one position has been defined
	 */
	public boolean hasPosition() {
		return !controlPositionList.isEmpty();
	}

	/**
	 * @return the list of control point
	 */
	public List<PositionObj> getPositions() {
		// Stream.toList returns an unmodifiable list reflecting the positions at call time; later
		// list changes are not seen in it.
		return controlPositionList.stream().map(Pair::getFirst).toList();
	}
}
