/*
 * Shows a well plate as a GridPane of WellCheckBox cells and keeps header checkboxes for each
 * line, each column and the whole plate in step with the wells. onWellPlateUpdated rebuilds the
 * grid whenever the observed plate changes size. It links each well to the header boxes through
 * selection listeners and to a WellPlateCtrl through mouse filters. A shared drag state lets one
 * drag across wells give them all the same selection. The updatingMultiCheckBox flag is shared by
 * these listeners, so header updates caused by a well do not push back down to the wells. Callers
 * then read the selected wells in serpentine or GridIteration order.
 */
package view.configuration.mda;

import basicElement.mda.stagePoint.HcsFlim.PatternAreaType;
import basicElement.mda.stagePoint.HcsFlim.WellCheckBox;
import basicElement.mda.stagePoint.HcsFlim.WellPlate;
import basicElement.roi.PointInt;

import controller.configuration.mda.WellPlateDimensionCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.css.PseudoClass;
import javafx.geometry.HPos;
import javafx.geometry.Orientation;
import javafx.scene.control.Separator;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import utils.GridIteration;

/**
 * Grid used to view and edit the well imaging status and position for the current WellPlate. 
 * 
 */
public final class WellPlateGrid extends GridPane {
	private static final String WELL_LABEL = "wellLabel";
	private static final PseudoClass PRESSED = PseudoClass.getPseudoClass("pressed");
	private static final PseudoClass ACTIVE = PseudoClass.getPseudoClass("active");
	private static final PseudoClass ORIGIN_WELL = PseudoClass.getPseudoClass("originWheel");
	private static final PseudoClass EXISTING_FOCUS_MAP = PseudoClass.getPseudoClass("existingFocusMap");
	
	
	/**
	 * Layout offsets: row and column 0 hold names, 1 the select checkboxes, 2 the separators, and
	 * wells start at 3, so well (i, j) sits in column i+3, row j+3.
	 */
	private static final int SELECT_ALL_WELL_IDX = -1;
	private static final int GRID_OFFSET_NAME = 0;
	private static final int GRID_OFFSET_SELECT_ALL = 1;
	private static final int GRID_OFFSET_SEPARATOR = 2;
	private static final int GRID_OFFSET_WELLS = 3;
	/**
	 * A plate counts as big only when it is strictly larger on an axis: 12 by 8 is not big, while
	 * 13 by 8 or 12 by 9 is. Big plates get the bigPlate pseudo-class and no column constraints.
	 */
	private static final int BIG_PLATE_X_SIZE_THRESHOLD = 12;
	private static final int BIG_PLATE_Y_SIZE_THRESHOLD = 8;
	
	
	/**
	 * Set when a drag starts on a checkbox and cleared on drop; while it is set, every checkbox
	 * the drag enters takes draggingValue.
	 */
	private boolean dragging = false;
	private boolean draggingValue = false;
	
	private final ObjectProperty<WellPlate> wellPlate;
	/**
	 * True while a well's listener recomputes the header boxes, so the header listeners skip
	 * spreading their new value back to the wells.
	 */
	private boolean updatingMultiCheckBox;
	private Separator horiSep = new Separator(Orientation.HORIZONTAL);
	private Separator vertiSep = new Separator(Orientation.VERTICAL);
	
	private int xSize = 0;
	private int ySize = 0;
	
	/**
	 * Indexed [x][y], xSize by ySize; null until the first non-null plate arrives.
	 */
	private WellCheckBox[][] mat;
	private WellCheckBox originWell;
	
	/**
	 * Must be set before a well is pressed or released, as the mouse filters call it directly.
	 */
	private WellPlateCtrl ctrl;
	private BooleanProperty displaySelectLineColumn = new SimpleBooleanProperty(true);

	private static boolean isBigPlate(WellPlate plate) {
		return plate.getXSize() > BIG_PLATE_X_SIZE_THRESHOLD || plate.getYSize() > BIG_PLATE_Y_SIZE_THRESHOLD;
	}
	
	public WellPlateGrid(ObjectProperty<WellPlate> wellPlate) {
		this.wellPlate = wellPlate;
		wellPlate.addListener((obs, ov, nv) -> onWellPlateUpdated());
		displaySelectLineColumn.addListener((obs, ov, nv) -> onWellPlateUpdated());
		getStyleClass().add("wheelGrid");
		
		// Accepting the drag over the grid itself lets it continue across the gaps between
		// checkboxes.
		addEventHandler(DragEvent.DRAG_OVER, event -> {
			if(dragging) {
				event.acceptTransferModes(TransferMode.ANY);
				event.consume();
			}
		});
		
		horiSep.visibleProperty().bind(displaySelectLineColumn);
		vertiSep.visibleProperty().bind(displaySelectLineColumn);
		horiSep.managedProperty().bind(displaySelectLineColumn);
		vertiSep.managedProperty().bind(displaySelectLineColumn);
		visibleProperty().bind(wellPlate.isNotNull());
		disableProperty().bind(wellPlate.isNull());
		
		onWellPlateUpdated();
	}
	
	/**
	 * Requires a built grid. Clears the origin pseudo-class on every well before setting it on the
	 * new one, so at most one well shows it.
	 */
	public void setOriginWell(int xIdx, int yIdx) {
		originWell = mat[xIdx][yIdx];
		// remove from all
		for(WellCheckBox[] wellArray: mat)
			for(WellCheckBox well: wellArray)
				well.pseudoClassStateChanged(ORIGIN_WELL, false);
		originWell.pseudoClassStateChanged(ORIGIN_WELL, true);
	}
	
	/** @return x index of the origin for the user wellplate configuration */
	public int getXOriginWellIdx() {
		return originWell.getX();
	}
	
	/** @return y index of the origin for the user wellplate configuration */
	public int getYOriginWellIdx() {
		return originWell.getY();
	}
	
	/** 
	 * recreate a new grid when the number of well per line or per column is different from
	 * the current one, and clear it when no well plate is set.
	 * 
	 * Use the WellPlate content to set their label and the associated listeners. 
	 */
	private void onWellPlateUpdated() {
		WellPlate plate = wellPlate.get();
		// The grid is only rebuilt when the size differs; a new plate of the same size keeps the
		// existing checkboxes, labels, origin and focus-map markers.
		if(plate != null && (plate.getXSize() != xSize || plate.getYSize() != ySize)) {
			pseudoClassStateChanged(PseudoClass.getPseudoClass("bigPlate"), isBigPlate(plate));
			xSize = plate.getXSize();
			ySize = plate.getYSize();
			getChildren().clear();
			
			getChildren().addAll(horiSep, vertiSep);
			mat = new WellCheckBox[xSize][ySize];
			
			// Filled only after the well loop; the well listeners read them on later selection
			// changes, by which time every entry is set.
			WellCheckBox[] selectLineCb = new WellCheckBox[ySize];
			WellCheckBox[] selectColumnCb = new WellCheckBox[xSize];
			
			// Coordinates of -1 mark header boxes: (-1, -1) selects all, (i, -1) a column and (-1,
			// j) a line.
			WellCheckBox selectAllCb = createWellCheckBox(-1, -1, plate);
			selectAllCb.visibleProperty().bind(displaySelectLineColumn);
			selectAllCb.managedProperty().bind(displaySelectLineColumn);
			add(selectAllCb, GRID_OFFSET_SELECT_ALL, GRID_OFFSET_SELECT_ALL);
			// Applies the new value to every enabled well, and each of those wells then refreshes
			// the headers itself.
			selectAllCb.selectedProperty().addListener((obs, ov, nv) -> {
				if(!updatingMultiCheckBox) {
					for(WellCheckBox[] cbArray: mat)
						for(WellCheckBox cb: cbArray)
							if(!cb.isDisable())
								cb.setSelected(nv);
				}
			});
			
			for(int j=0; j<ySize;j++) {
				for(int i =0; i<xSize; i++) {
					WellCheckBox checkBox = createWellCheckBox(i, j, WellPlateDimensionCtrl.getWellName(i, j), plate);
					checkBox.addEventFilter(MouseEvent.MOUSE_RELEASED, event -> {
						checkBox.pseudoClassStateChanged(PRESSED, false);
						// The controller decides whether it handled the release; returning true
						// consumes the event, so the checkbox's own handling does not see it.
						if(ctrl.onMouseReleased(checkBox.getX(), checkBox.getY()))
							event.consume();
					});
					checkBox.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
						if(ctrl.onMousePressed(checkBox.getX(), checkBox.getY()))
							event.consume();
					});
					checkBox.selectedProperty().addListener((obs, ov, nv) -> {
						updatingMultiCheckBox = true;
						// update select line
						boolean selectLine = true;
						try {
							for(int i1=0; i1<xSize; i1++)
								selectLine &= mat[i1][checkBox.getY()].isSelected() || !mat[i1][checkBox.getY()].isVisible();
							selectLineCb[checkBox.getY()].setSelected(selectLine);
							// update select column
							boolean selectColumn = true;
							for(int j1=0; j1<ySize; j1++)
								selectColumn &= mat[checkBox.getX()][j1].isSelected() || !mat[checkBox.getX()][j1].isVisible();
							selectColumnCb[checkBox.getX()].setSelected(selectColumn);
							// now the select all checkbox
							boolean selectAll = true;
							for(int i1=0;i1<selectLineCb.length;i1++)
								selectAll &=selectLineCb[i1].isSelected() || !selectLineCb[i1].isVisible();
							selectAllCb.setSelected(selectAll);
						} catch(Exception e) {
							e.printStackTrace();
						}
						// Reset after the try, so a failure during the update does not leave the
						// header listeners muted.
						updatingMultiCheckBox = false;
					}); // selceted listener
					add(checkBox, i + GRID_OFFSET_WELLS , j + GRID_OFFSET_WELLS);
					mat[i][j] = checkBox;
				}
			}
			
			// place the origin well
			setOriginWell(0, 0);
			
			
			// create header column
			getColumnConstraints().clear();
			// For plates that are not big, three default columns cover name, select and separator,
			// then each well column is fixed at 25 pixels.
			if(!isBigPlate(plate)) {
				getColumnConstraints().add(new ColumnConstraints());
				getColumnConstraints().add(new ColumnConstraints());
				getColumnConstraints().add(new ColumnConstraints());
			}
			for(int i = 0; i<xSize; i++) {
				if(!isBigPlate(plate))
					getColumnConstraints().add(new ColumnConstraints(25));
				final WellCheckBox checkBox = createWellCheckBox(i, -1, plate);
				checkBox.visibleProperty().bind(displaySelectLineColumn);
				checkBox.managedProperty().bind(displaySelectLineColumn);
				selectColumnCb[i] = checkBox;
				add(checkBox, i + GRID_OFFSET_WELLS , GRID_OFFSET_SELECT_ALL);
				Text label = new Text(WellPlateDimensionCtrl.getWellColumnName(i));
				label.getStyleClass().add(WELL_LABEL);
				label.visibleProperty().bind(displaySelectLineColumn);
				label.managedProperty().bind(displaySelectLineColumn);
				setHalignment(label, HPos.CENTER);
				add(label, i + GRID_OFFSET_WELLS, GRID_OFFSET_NAME);
				int curI = i;
				checkBox.selectedProperty().addListener((obs, ov, nv) -> {
					if(!updatingMultiCheckBox) {
						for(int j=0; j<mat[0].length; j++) {
							if(!mat[curI][j].isDisable())
								mat[curI][j].setSelected(nv);
						}
					}
				});
			}
			
			// create the line header
			for(int j = 0; j<ySize; j++) {
				final WellCheckBox checkBox = createWellCheckBox(-1, j, plate);
				selectLineCb[j] = checkBox;
				final int curJ = j;
				Text label = new Text(WellPlateDimensionCtrl.getWellLineName(j));
				label.getStyleClass().add(WELL_LABEL);
				checkBox.visibleProperty().bind(displaySelectLineColumn);
				checkBox.managedProperty().bind(displaySelectLineColumn);
				label.visibleProperty().bind(displaySelectLineColumn);
				label.managedProperty().bind(displaySelectLineColumn);
				setHalignment(label, HPos.CENTER);
				add(label, GRID_OFFSET_NAME, j + GRID_OFFSET_WELLS);
				add(checkBox, GRID_OFFSET_SELECT_ALL, j + GRID_OFFSET_WELLS);
				checkBox.selectedProperty().addListener((obs, ov, nv) -> {
					if(!updatingMultiCheckBox) {
						for(int i = 0; i <mat.length; i++) {
							if(!mat[i][curJ].isDisable())
								mat[i][curJ].setSelected(nv);
						}
					}
				});
			}
			
			// The vertical separator starts at row 1 and spans ySize+2 rows; with 8 lines it
			// covers rows 1 to 10, the last well row being 3+7.
			GridPane.setConstraints(vertiSep, GRID_OFFSET_SEPARATOR, 1, 1, plate.getYSize()+2);
			GridPane.setConstraints(horiSep, 1, GRID_OFFSET_SEPARATOR, plate.getXSize()+2, 1);
			// The earlier (0, 0) call gives originWell a value first; this one moves it to the
			// plate's stored origin.
			setOriginWell(plate.getxWellOriginIdx(), plate.getyWellOriginIdx());
			updateWellFocusMapPresence();
		} else if(plate == null){
			// The sizes are cleared with the children, so the next plate rebuilds the grid even
			// when it has the same size (a plate saved again under its name is first replaced by
			// null in the plate list's selection).
			getChildren().clear();
			xSize = 0;
			ySize = 0;
		}
	}

	/**
	 * Both factories bind managed to visible so hidden boxes free their grid space; header callers
	 * later rebind managed to the display flag.
	 */
	private WellCheckBox createWellCheckBox(int x, int y, WellPlate plate) {
		WellCheckBox wellCheckBox = new WellCheckBox(x, y);
		wellCheckBox.managedProperty().bind(wellCheckBox.visibleProperty());
		addWellCheckDragDropHandlers(wellCheckBox);
		wellCheckBox.pseudoClassStateChanged(PseudoClass.getPseudoClass("rectangle"), plate.getWellFactory().getWellType() == PatternAreaType.RECTANGLE);
		return wellCheckBox;
	}

	/**
	 * Same as the factory above, for wells that carry a name label.
	 */
	private WellCheckBox createWellCheckBox(int x, int y, String name, WellPlate plate) {
		WellCheckBox checkBox = new WellCheckBox(x,y, name);
		checkBox.managedProperty().bind(checkBox.visibleProperty());
		addWellCheckDragDropHandlers(checkBox);
		checkBox.pseudoClassStateChanged(PseudoClass.getPseudoClass("rectangle"), plate.getWellFactory().getWellType() == PatternAreaType.RECTANGLE);
		return checkBox;
	}

	private void addWellCheckDragDropHandlers(WellCheckBox checkBox) {
		checkBox.addEventFilter(MouseEvent.ANY, event -> {
			// A drag starts a full drag-and-drop on the grid with "x y" as string content and
			// flips the starting box; that flipped value is then applied to each box the drag
			// enters.
			if(event.getEventType() == MouseEvent.DRAG_DETECTED) {
				dragging = true;
				event.setDragDetect(true);
				Dragboard board = WellPlateGrid.this.startDragAndDrop(TransferMode.ANY);
				ClipboardContent content = new ClipboardContent();
				content.putString(checkBox.getX() + " " + checkBox.getY());
				board.setContent(content);
				draggingValue = !checkBox.isSelected(); // to follow the mouse interaction
				checkBox.setSelected(draggingValue);
			}
		});
		checkBox.addEventFilter(DragEvent.ANY, event -> {
			if(dragging) { // if true, this means that checkbox is in dragging operation
				if(event.getEventType() == DragEvent.DRAG_DROPPED) {
					dragging = false;
					event.consume();
				}
				// Entered boxes are set, not toggled, so passing over a box twice keeps the drag's
				// value.
				if(event.getEventType() == DragEvent.DRAG_ENTERED) {
					checkBox.setSelected(draggingValue);
					event.consume();
				}
				if(event.getEventType() == DragEvent.DRAG_OVER) {
					event.acceptTransferModes(TransferMode.ANY);
					event.consume();
				}
			}
		});
	}
	
	
	
	/**
	 * Coordinates outside the grid clear the active state from every well.
	 */
	public void setActiveWell(int x, int y) {
		for(WellCheckBox[] wellArray: mat)
			for(WellCheckBox well: wellArray)
				well.pseudoClassStateChanged(ACTIVE, well.getX() == x && well.getY() == y);
	}

	public Collection<PointInt> getSelectedWells(){
		List<PointInt> res = new ArrayList<>();
		for(int y =0 ;y< ySize; y++) {
			for(int x =0; x<this.xSize; x++) {
				WellCheckBox cb;
				if(y%2==0)
					cb = this.mat[x][y];
				else
					cb = this.mat[this.xSize-x-1][y];
				if(cb.isValid())
					res.add(new PointInt(cb.getX(), cb.getY()));
			}
		}
		return res;
	}

	public Collection<PointInt> getSelectedWells(GridIteration gridIteration) {
		List<PointInt> res = new ArrayList<>();
		// Leaves the visiting order to the given GridIteration over the full xSize by ySize area.
		gridIteration.iterate(0, 0, xSize, ySize, (x,y) -> {
			WellCheckBox cb = this.mat[x][y];
			if(cb.isValid())
				res.add(new PointInt(cb.getX(), cb.getY()));
		});
		return res;
	}
	
	public void setCtrl(WellPlateCtrl ctrl) {
		this.ctrl = ctrl;
	}

	/** @param display if true, display the select line and column checkbox around the wellPlate grid */
	public void setDisplaySelectLineColumn(boolean display) {
		displaySelectLineColumn.set(display);
	}

	public void enableAllWells() {
		for(WellCheckBox[] tmp: mat) 
			for(WellCheckBox well: tmp)
				well.setDisable(false);
	}
	
	public void setDisableWell(int xWellIdx, int yWellIdx) {
		mat[xWellIdx][yWellIdx].setDisable(true);
	}

	public void setSelectedWell(int xWellIdx, int yWellIdx, boolean selected) {
		mat[xWellIdx][yWellIdx].setSelected(selected);
	}

	public void setSelectedWell(boolean selected) {
		for(WellCheckBox[] tmp: mat) 
			for(WellCheckBox well: tmp) 
				well.setSelected(selected);
	}
	
	/**
	 * Clears every marker first, so wells dropped from the plate's focus-map list lose theirs;
	 * plate indices must lie within mat.
	 */
	public void updateWellFocusMapPresence() {
		hideWellFocusMapPresence();
		WellPlate plate = wellPlate.get();
		if(plate!=null) {
			for(PointInt wellIdx: plate.getRelativeFocusMapWells())
				mat[wellIdx.x][wellIdx.y].pseudoClassStateChanged(EXISTING_FOCUS_MAP, true);
		}
	}

	public void hideWellFocusMapPresence() {
		if(mat != null) {
			for(WellCheckBox[] tmp: mat) 
				for(WellCheckBox well: tmp) 
					well.pseudoClassStateChanged(EXISTING_FOCUS_MAP, false);
		}
		
	}

}
