/*
 * Builds a drag-and-drop editor that arranges chart definitions on a grid and converts them to and
 * from ChartGeneratorParameters. Beside a palette of chart types, a GridPane holds a placeholder
 * in every cell plus one chart node per chart. A palette entry dropped on a placeholder creates a
 * chart there, dragging a chart moves it, and dragging one of its edge handles resizes its span.
 * Since the dragboard carries only a string, drag sources and drop targets share the outer fields
 * draggingNode, dragType, draggedRow and draggedColumn. After each layout change, updateGrid
 * resizes the grid and runs the registered modification listeners.
 */
package view.chartConfig;

import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.roi.PointInt;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.consumer.RunnableList;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerDouble;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.geometry.HPos;
import javafx.geometry.Point2D;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import test.configGenerator.chart.data.ChartGeneratorParameters;
import test.configGenerator.chart.data.ChartType;

import utils.Utilities;

public class ChartPaneEditor extends HBox {

	/**
	 * Set on a chart node whose type is missing, or whose multi-image type has no stream selected,
	 * so style sheets can mark it.
	 */
	private static final PseudoClass ERROR = PseudoClass.getPseudoClass("error");

	GridPane grid = new GridPane();
	/**
	 * Grid size from the last placeholder rebuild. updateGrid rebuilds only when the computed size
	 * differs, so resetting both to 0 forces a rebuild.
	 */
	int colNb = 0;
	int rowNb = 0;

	/**
	 * The node being dragged is either a chart node, even when one of its resize handles started
	 * the drag, or a palette DragRoot. It is cleared when the drag finishes.
	 */
	Node draggingNode;
	/**
	 * Cell under the pointer when the drag began. A MOVE uses it to keep the offset between the
	 * grabbed cell and the chart's start cell.
	 */
	int draggedRow;
	int draggedColumn;
	/**
	 * Set at drag start by the node that was pressed. The drop and drag-over handlers switch on
	 * it.
	 */
	private DragType dragType;

	/**
	 * These placeholders act as hit-test rulers. firstRow holds the column-0 placeholder of each
	 * row and firstCol the row-0 placeholder of each column, and getRowColumnIndexes compares the
	 * pointer with their bounds.
	 */
	private RectangleRoot[] firstRow;
	private RectangleRoot[] firstCol;
	/**
	 * Its selection drives visible and managed for every placeholder and every resize handle. It
	 * starts selected.
	 */
	private CheckBox showRootCb = new InscCheckBox(I18N.createStringBinding(706));
	private CheckBox splitByChannelCb = new InscCheckBox(I18N.createStringBinding(740));
	private CheckBox splitByTimeCb = new InscCheckBox(I18N.createStringBinding(742));
	private CheckBox splitByPositionCb = new InscCheckBox(I18N.createStringBinding(741));
	private CheckBox splitByFocusCb = new InscCheckBox(I18N.createStringBinding(743));

	/**
	 * Null when built with the no-arg constructor. It serves as the shared item list of every
	 * chart node's stream combo boxes.
	 */
	private ObservableList<ImageStreamStep> imageStreams;
	private RunnableList listeners = new RunnableList();
	
	
	/**
	 * Maps a chart type to its I18N text key. The _2 variants share the key of their base type,
	 * and any unlisted type falls back to the key used for EMPTY.
	 */
	private static int getChartTypeI18nKey(ChartType type) {
		switch (type) {
		case CONFOCAL_SPECTROGRAPHE: return 177;
		case DEVICE_VALUES : return 224;
		case EMPTY: return 269;
		case FEEDBACK: return 311;
		case FEEDBACK_CONSOLE: return 312;
		case GLOBAL_MEAN: return 353;
		case GLOBAL_MEAN_2: return 353;
		case GLOBAL_STATISTIC: return 354;
		case GLOBAL_STATISTIC_2: return 354;
		case HISTOGRAM: return 363;
		case LINE_PROFILE: return 418;
		case PHASOR_PLOT: return 560;
		case SIMPLE_SPECTROGRAPHE: return 711;
		case SRC_MEAN: return 726;
		case SRC_MEAN_2: return 726;
		case TWEEZER: return 848;
		default : return 269;
		}
	}

	public ChartPaneEditor() {
		this(null);
	}

	public ChartPaneEditor(ObservableList<ImageStreamStep> imageStreams) {
		this.imageStreams = imageStreams;
		getStyleClass().add("chartPaneEditor");
		// With no charts yet, this yields a 1x1 grid holding a single placeholder.
		updateGrid();

		showRootCb.setSelected(true);

		grid.getStyleClass().add("destGrid");
		VBox panesToDrag = new VBox();
		panesToDrag.getStyleClass().add("allPanesToDrag");
		// Each palette entry is a MOVE drag source; dropping it on a placeholder creates a chart
		// of its type there.
		for (ChartType type : allowedChartType()) {
			DragRoot dragRoot = new DragRoot(type);
			panesToDrag.getChildren().add(dragRoot);
			addDragAndDropEvent(dragRoot, DragType.MOVE);
		}
		
		HBox.setHgrow(grid, Priority.ALWAYS);

		VBox paramPane = new VBox(panesToDrag, splitByTimeCb, splitByPositionCb, splitByFocusCb, splitByChannelCb);
		paramPane.getStyleClass().add("paramPane");
		
		getChildren().addAll(paramPane,grid);
	}

	/**
	 * Sets the order of the palette and of the type combo boxes. The first entry is the type given
	 * to a chart created without parameters, because its combo selects its first item.
	 */
	private static ChartType[] allowedChartType() {
		return new ChartType[] {
				ChartType.HISTOGRAM, ChartType.LINE_PROFILE, ChartType.SRC_MEAN_2,
				ChartType.GLOBAL_MEAN_2, ChartType.GLOBAL_STATISTIC_2, ChartType.PHASOR_PLOT,
				ChartType.DEVICE_VALUES, ChartType.FEEDBACK, ChartType.FEEDBACK_CONSOLE,
				ChartType.TWEEZER, ChartType.SIMPLE_SPECTROGRAPHE, ChartType.CONFOCAL_SPECTROGRAPHE,
				ChartType.EMPTY
		};
	}

	/**
	 * Replaces the whole layout with one chart node per parameter object. Clearing the children
	 * also removes the placeholders, so colNb and rowNb are zeroed to make updateGrid see a
	 * changed size and rebuild them.
	 */
	public void setChartParams(Iterable<ChartGeneratorParameters> params) {

		colNb = 0;
		rowNb = 0;
		grid.getChildren().clear();
		for (ChartGeneratorParameters param : params) {
			// Each parameter object gets the editor's stream list before its node is built from
			// it.
			param.updateStream(imageStreams);
			grid.getChildren().add(new SimpleChartNode(param));
		}

		updateGrid();
	}

	/**
	 * Overload for the case where the pressed node is also the node recorded as dragged.
	 */
	private void addDragAndDropEvent(Node node, DragType dragType) {
		addDragAndDropEvent(node, node, dragType);
	}

	/**
	 * Makes node a drag source. Consuming press and drag events keeps them from reaching enclosing
	 * nodes, so pressing a resize handle does not also start a drag on its chart. Resize handles
	 * pass their chart as draggingNode, so the pressed node and the recorded node can differ.
	 */
	private void addDragAndDropEvent(Node node, final Node draggingNode, DragType dragType) {
		node.setOnMousePressed(e -> e.consume());
		node.setOnMouseDragOver(e -> e.consume());
		node.setOnMouseDragged(e -> e.consume());
		node.setOnDragDetected(e -> {

			this.dragType = dragType;
			// A drag gesture needs dragboard content, so the node's string form is put there. The
			// drop handlers read the shared fields, not this string.
			Dragboard dragboard = node.startDragAndDrop(TransferMode.COPY_OR_MOVE);

			ClipboardContent content = new ClipboardContent();
			content.putString(node.toString());
			dragboard.setContent(content);
			// Only dropGraphNode reads these start-cell values; palette drops never reach it.
			PointInt rowColumnIndexes = getRowColumnIndexes(e.getSceneX(), e.getSceneY());
			draggedColumn = rowColumnIndexes.x;
			draggedRow = rowColumnIndexes.y;
			e.consume();
			this.draggingNode = draggingNode;
		});
		// Cleared when the gesture ends, whether or not anything was dropped.
		node.setOnDragDone(e -> {
			this.draggingNode = null;
			e.consume();
		});
	}

	/**
	 * Sizes the grid one row and one column past the largest chart start index, so an empty row
	 * and column always stay free to drop into. For example, charts at (column 0, row 0) and
	 * (column 2, row 1) give 4 columns and 3 rows. Spans do not enter this size. Listeners run on
	 * every call, whether or not the size changed.
	 */
	private void updateGrid() {
		int newRowNb = 1;
		int newColNb = 1;
		for (Node node : grid.getChildren()) {
			if (node instanceof ChartNode) {
				newRowNb = Math.max(newRowNb, getRowIndexInt(node) + 2);
				newColNb = Math.max(newColNb, getColumnIndexInt(node) + 2);
			}
		}
		if (newRowNb != rowNb || newColNb != colNb) {
			this.rowNb = newRowNb;
			this.colNb = newColNb;
			// Placeholder count and positions depend on the size, so the old set is removed and a
			// full new one is built.
			grid.getChildren().removeIf(child -> child instanceof RectangleRoot);

			List<Node> nodes = new ArrayList<>();
			firstRow = new RectangleRoot[newRowNb];
			firstCol = new RectangleRoot[newColNb];

			for (int i = 0; i < newColNb; i++) {
				for (int j = 0; j < newRowNb; j++) {
					RectangleRoot rectangleRoot = new RectangleRoot(grid);

					rectangleRoot.managedProperty().bind(showRootCb.selectedProperty());
					rectangleRoot.visibleProperty().bind(showRootCb.selectedProperty());

					GridPane.setColumnIndex(rectangleRoot, i);
					GridPane.setRowIndex(rectangleRoot, j);

					nodes.add(rectangleRoot);
					// i is the column, so firstRow collects column 0 with one entry per row, and
					// firstCol collects row 0 with one entry per column.
					if (i == 0)
						firstRow[j] = rectangleRoot;
					if (j == 0)
						firstCol[i] = rectangleRoot;
				}
			}

			// Inserted at index 0 so placeholders come first in child order and the chart nodes
			// are drawn over them.
			grid.getChildren().addAll(0, nodes);
		}
		listeners.run();
	}

	/**
	 * Converts a scene point to a cell. The first loop counts row-0 placeholders whose right edge
	 * is at or left of the pointer, giving the column returned as x. The second counts column-0
	 * placeholders by bottom edge, giving the row returned as y. For example, right edges at 100,
	 * 200 and 300 with local x 150 give column 1. A point past the last cell gives the column or
	 * row count, one beyond the grid.
	 */
	private PointInt getRowColumnIndexes(double sceneX, double sceneY) {
		Point2D mousePoint = grid.sceneToLocal(sceneX, sceneY);

		int rowIndex = 0;
		for (Node colElem : firstCol) {
			if (mousePoint.getX() < colElem.getBoundsInParent().getMaxX()) {
				break;
			}
			rowIndex++;
		}
		int colIndex = 0;
		for (Node rowElem : firstRow) {
			if (mousePoint.getY() < rowElem.getBoundsInParent().getMaxY()) {
				break;
			}
			colIndex++;
		}
		return new PointInt(rowIndex, colIndex);
	}

	/**
	 * Reads the layout back in child order, skipping placeholders. Each chart node supplies its
	 * settings together with its grid position and grow priorities.
	 */
	public List<ChartGeneratorParameters> getChartGeneratorsParams() {
		List<ChartGeneratorParameters> res = new ArrayList<>();
		for (Node node : grid.getChildren()) {
			if (node instanceof ChartNode) {
				res.add(((ChartNode) node).getChartGenerator());
			}
		}
		return res;
	}

	/**
	 * Palette entry: a labelled pane that carries the chart type a drop will create.
	 */
	private static class DragRoot extends StackPane {

		final ChartType type;

		public DragRoot(ChartType type) {
			super(new InscText(I18N.createStringBinding(getChartTypeI18nKey(type))));
			this.type = type;
			this.getStyleClass().add("paneToDrag");

		}

	}

	/**
	 * One empty cell of the destination grid. It accepts any drag as MOVE. On drop it moves or
	 * resizes a dragged chart, or creates a chart of the palette type at its own cell, then
	 * resizes the grid.
	 */
	class RectangleRoot extends StackPane {
		public RectangleRoot(GridPane rootGrid) {
			super();
			this.getStyleClass().add("rectRoot");

			int addNodeText = 254;
			getChildren().add(new InscText(I18N.createStringBinding(addNodeText)));

			this.setOnMouseClicked(ev -> {
				getRowColumnIndexes(ev.getSceneX(), ev.getSceneY());
			});

			this.setOnDragOver(e -> {
				e.acceptTransferModes(TransferMode.MOVE);
				e.consume();
			});

			this.setOnDragDropped(e -> {
				if (draggingNode instanceof ChartNode) {
					dropGraphNode(e, (ChartNode) draggingNode);
				} else if (draggingNode instanceof DragRoot) {
					// A new node first selects the first allowed type. It is then set to the
					// palette's type, and when that differs, the type listener rebuilds its field
					// grid.
					SimpleChartNode nodeToAdd = new SimpleChartNode();
					nodeToAdd.typeCbSimple.setValue(((DragRoot) draggingNode).type);
					rootGrid.getChildren().add(nodeToAdd);

					GridPane.setColumnIndex(nodeToAdd, getColumnIndexInt(this));
					GridPane.setRowIndex(nodeToAdd, getRowIndexInt(this));
				}

				// Runs for every drop, so a chart placed in the last row or column gains a fresh
				// empty row or column beyond it.
				updateGrid();
				e.consume();
			});
		}

	}

	/**
	 * Applies a chart drop according to dragType, in cell units taken from getRowColumnIndexes on
	 * the drop point, then writes the new position and span.
	 */
	private void dropGraphNode(DragEvent e, ChartNode graphNode) {
		int rowIndex = getRowIndexInt(graphNode);
		int colIndex = getColumnIndexInt(graphNode);
		int rowSpan = getRowSpanInt(graphNode);
		int colSpan = getColumnSpanInt(graphNode);

		PointInt rowColumnIndexes = getRowColumnIndexes(e.getSceneX(), e.getSceneY());

		int targetColumnIndex = rowColumnIndexes.x;
		int targetRowIndex = rowColumnIndexes.y;
		switch (dragType) {
		case MOVE:
			// MOVE keeps the grab offset. A chart at column 2, grabbed in column 3 and dropped in
			// column 5, lands at 5 + 2 - 3 = 4. Results below 0 are clamped to 0.
			colIndex = Math.max(0, targetColumnIndex + colIndex - draggedColumn);
			rowIndex = Math.max(0, targetRowIndex + rowIndex - draggedRow);
			break;
		case N_RESIZE:
			// The top edge moves to the target row and the bottom stays put. Row 2 span 2 dragged
			// to row 0 gives row 0 span 4. A target below the bottom gives span 1 at the target
			// row: row 2 span 2 dragged to row 5 gives row 5 span 1.
			rowSpan = rowSpan + rowIndex - targetRowIndex;
			rowIndex = rowIndex - (rowIndex - targetRowIndex);
			if (rowSpan < 1) {
				rowSpan = 1;
			}
			break;
		case S_RESIZE:
			// The top stays put and the bottom moves to the target. Row 1 dragged to target 3
			// gives span 3. A target above the top makes the span 0 or less, and the chart then
			// moves to the target row with span 1: row 3 to target 1 gives span -1, then row 1
			// span 1.
			rowSpan = targetRowIndex - rowIndex + 1;
			if (rowSpan < 1) {
				rowIndex = rowIndex + rowSpan - 1;
				rowSpan = 1 - rowSpan + rowSpan;
			}
			break;
		case W_RESIZE:
			// Same rule as N_RESIZE, applied to the left edge and columns.
			colSpan = colSpan + colIndex - targetColumnIndex;
			colIndex = colIndex - (colIndex - targetColumnIndex);
			if (colSpan < 1) {
				colSpan = 1;
			}
			break;
		case E_RESIZE:
			// Same rule as S_RESIZE, applied to the right edge and columns.
			colSpan = targetColumnIndex - colIndex + 1;
			if (colSpan < 1) {
				colIndex = colIndex + colSpan - 1;
				colSpan = 1 - colSpan + colSpan;
			}
			break;
		}
		graphNode.setConstraints(colIndex, rowIndex, colSpan, rowSpan);

		// A chart that is not yet a child of grid is added. One already in it is only
		// repositioned.
		if (graphNode.getParent() != grid) {
			grid.getChildren().add(graphNode);
		}
	}

	/**
	 * GridPane leaves these constraints null on nodes never positioned. These helpers read null as
	 * index 0, and the span helpers below read it as span 1.
	 */
	private static int getRowIndexInt(Node draggingNode) {
		Integer rowIndex = GridPane.getRowIndex(draggingNode);
		return rowIndex == null ? 0 : rowIndex;
	}

	private static int getColumnIndexInt(Node draggingNode) {
		Integer columnIndex = GridPane.getColumnIndex(draggingNode);
		return columnIndex == null ? 0 : columnIndex;
	}

	private static int getRowSpanInt(Node draggingNode) {
		Integer rowSpan = GridPane.getRowSpan(draggingNode);
		return rowSpan == null ? 1 : rowSpan;
	}

	private static int getColumnSpanInt(Node draggingNode) {
		Integer columnSpan = GridPane.getColumnSpan(draggingNode);
		return columnSpan == null ? 1 : columnSpan;
	}

	/**
	 * Base for a chart cell: a 3x3 GridPane with the subclass's content in the centre and a small
	 * handle on each edge. Dragging the body moves the chart and dragging a handle resizes it from
	 * that side. It writes its own grow priorities into the outer grid and merges them, with its
	 * position, into getChartGenerator's result.
	 */
	abstract class ChartNode extends GridPane {

		static private final int RESIZE_RECT_SIZE = 6;

		TextField nameFieldSimple = new TextField();
		TextField nameFieldAdvanced = new TextField();
		ComboBox<Priority> hPriority = new ComboBox<Priority>();
		ComboBox<Priority> vPriority = new ComboBox<Priority>();

		ChartNode(ChartGeneratorParameters param) {
			// The advanced name field mirrors the simple one, so an edit in either one changes the
			// name read from nameFieldSimple.
			nameFieldAdvanced.textProperty().bindBidirectional(nameFieldSimple.textProperty());
			this.getStyleClass().add("chartNode");
			addDragAndDropEvent(this, DragType.MOVE);

			// The leading null item offers no grow priority; selecting it clears the chart's Hgrow
			// or Vgrow.
			hPriority.getItems().add(null);
			hPriority.getItems().addAll(Priority.values());
			vPriority.getItems().add(null);
			vPriority.getItems().addAll(Priority.values());

			hPriority.valueProperty().addListener((obs, ov, nv) -> {
				GridPane.setHgrow(ChartNode.this, nv);
				listeners.run();
			});
			vPriority.valueProperty().addListener((obs, ov, nv) -> {
				GridPane.setVgrow(ChartNode.this, nv);
				listeners.run();
			});
			// Defaults to ALWAYS. A non-null param replaces these values below, and it may set
			// them to null.
			hPriority.setValue(Priority.ALWAYS);
			vPriority.setValue(Priority.ALWAYS);

			nameFieldSimple.textProperty().addListener((obs, ov, nv) -> {
				listeners.run();
			});

			// The middle row and column grow and centre the content. The outer rows and columns
			// hold the handles, pinned to top, bottom, left and right.
			RowConstraints rowConst0 = new RowConstraints();
			rowConst0.setValignment(VPos.TOP);
			RowConstraints rowConst1 = new RowConstraints();
			rowConst1.setValignment(VPos.CENTER);
			rowConst1.setVgrow(Priority.ALWAYS);
			RowConstraints rowConst2 = new RowConstraints();
			rowConst2.setValignment(VPos.BOTTOM);

			this.getRowConstraints().addAll(rowConst0, rowConst1, rowConst2);

			ColumnConstraints columnConst0 = new ColumnConstraints();
			columnConst0.setHalignment(HPos.LEFT);
			ColumnConstraints columnConst1 = new ColumnConstraints();
			columnConst1.setHalignment(HPos.CENTER);
			columnConst1.setHgrow(Priority.ALWAYS);
			ColumnConstraints columnConst2 = new ColumnConstraints();
			columnConst2.setHalignment(HPos.RIGHT);
			this.getColumnConstraints().addAll(columnConst0, columnConst1, columnConst2);

			Rectangle s = new Rectangle(RESIZE_RECT_SIZE, RESIZE_RECT_SIZE);
			Rectangle n = new Rectangle(RESIZE_RECT_SIZE, RESIZE_RECT_SIZE);
			Rectangle w = new Rectangle(RESIZE_RECT_SIZE, RESIZE_RECT_SIZE);
			Rectangle e = new Rectangle(RESIZE_RECT_SIZE, RESIZE_RECT_SIZE);

			// Handles hide and drop out of layout together with the placeholders.
			s.visibleProperty().bind(showRootCb.selectedProperty());
			n.visibleProperty().bind(showRootCb.selectedProperty());
			w.visibleProperty().bind(showRootCb.selectedProperty());
			e.visibleProperty().bind(showRootCb.selectedProperty());

			s.managedProperty().bind(showRootCb.selectedProperty());
			n.managedProperty().bind(showRootCb.selectedProperty());
			w.managedProperty().bind(showRootCb.selectedProperty());
			e.managedProperty().bind(showRootCb.selectedProperty());

			String resizeRectCss = "resizeRect";
			n.getStyleClass().addAll(resizeRectCss, "nResize");
			s.getStyleClass().addAll(resizeRectCss, "sResize");
			w.getStyleClass().addAll(resizeRectCss, "wResize");
			e.getStyleClass().addAll(resizeRectCss, "eResize");
			// Called from inside this constructor, before subclass field initializers have run, so
			// an override must not rely on them.
			Node node = getCenterNode();

			GridPane.setConstraints(node, 1, 1);
			GridPane.setConstraints(n, 1, 0);
			GridPane.setConstraints(s, 1, 2);
			GridPane.setConstraints(w, 0, 1);
			GridPane.setConstraints(e, 2, 1);

			// Each handle registers this chart as the dragged node with its own resize type, so a
			// drop resizes the chart itself.
			addDragAndDropEvent(n, ChartNode.this, DragType.N_RESIZE);
			addDragAndDropEvent(s, ChartNode.this, DragType.S_RESIZE);
			addDragAndDropEvent(w, ChartNode.this, DragType.W_RESIZE);
			addDragAndDropEvent(e, ChartNode.this, DragType.E_RESIZE);

			getChildren().addAll(node, n, s, w, e);

			// Restores saved position, spans, priorities and name. Without param the chart stays
			// at cell 0,0 until its caller positions it.
			if (param != null) {

				GridPane.setRowIndex(ChartNode.this, param.getRowIndex());
				GridPane.setRowSpan(ChartNode.this, param.getRowSpan());
				GridPane.setColumnIndex(ChartNode.this, param.getColumnIndex());
				GridPane.setColumnSpan(ChartNode.this, param.getColumnSpan());

				hPriority.setValue(param.gethPriority());
				vPriority.setValue(param.getvPriority());
				nameFieldSimple.setText(param.getName());

			}
		}

		void setConstraints(int colIndex, int rowIndex, int colSpan, int rowSpan) {
			GridPane.setConstraints(this, colIndex, rowIndex, colSpan, rowSpan);
		}

		abstract Node getCenterNode();

		/**
		 * Final, so every result carries the layout. The subclass builds the chart-specific part,
		 * then position, spans and grow priorities are copied in. An unset index or span becomes 0
		 * or 1, and an unset grow priority stays null.
		 */
		public final ChartGeneratorParameters getChartGenerator() {
			ChartGeneratorParameters chartParams = createChartGenerator();
			chartParams.setRowIndex(getRowIndexInt(ChartNode.this));
			chartParams.setRowSpan(getRowSpanInt(ChartNode.this));
			chartParams.setColumnIndex(getColumnIndexInt(ChartNode.this));
			chartParams.setColumnSpan(getColumnSpanInt(ChartNode.this));
			chartParams.setvPriority(GridPane.getVgrow(ChartNode.this));
			chartParams.sethPriority(GridPane.getHgrow(ChartNode.this));
			return chartParams;
		}

		abstract ChartGeneratorParameters createChartGenerator();
	}

	/**
	 * The concrete chart cell. It shows the same settings in two views, a compact grid inside the
	 * cell and a fuller one in a separate window. Paired controls are bound bidirectionally, so
	 * either view edits the same value.
	 */
	class SimpleChartNode extends ChartNode {

		/**
		 * Name and Type row nodes of each view. They are captured on the first refreshParamGrid
		 * and kept when later calls rebuild the other rows.
		 */
		private List<Node> fixedNodesSimple;
		private List<Node> fixedNodesAdvanced;
		/**
		 * Left without an initializer because getCenterNode fills it during the superclass
		 * constructor. An initializer would run afterwards and replace it with an empty pane that
		 * is no longer in the cell.
		 */
		private GridPane rootSimple;
		private GridPane rootAdvanced = new GridPane();
		private ComboBox<ChartType> typeCbSimple = new ComboBox<>();
		private ComboBox<ChartType> typeCbAdvanced = new ComboBox<>();

		private ComboBox<ImageStreamStep> imageStreamCbSimple = new ComboBox<>();
		private ComboBox<ImageStreamStep> imageStreamCbAdvanced = new ComboBox<>();

		private ComboBox<SubDeviceId> deviceIdCbSimple = new ComboBox<>();
		private ComboBox<SubDeviceId> deviceIdCbAdvanced = new ComboBox<>();
		private TextField xAxisNameField = new TextField();
		private TextField yAxisNameField = new TextField();
		private CheckBox legendShownCb = new CheckBox("Show Legend");

		private CheckBox thresholdMinCb = new CheckBox("ThresholdMin");
		private CheckBox thresholdMaxCb = new CheckBox("ThresholdMax");
		private SpinnerDouble thresholdMin = new SpinnerDouble(0, Integer.MAX_VALUE, 0., 1);
		/**
		 * The upper bound doubles as the default maximum threshold.
		 */
		private SpinnerDouble thresholdMax = new SpinnerDouble(0, Integer.MAX_VALUE, (double) Integer.MAX_VALUE, 1);

		/**
		 * Starts at 1000 and is written to the parameters only for DEVICE_VALUES charts.
		 */
		private SpinnerInteger deviceDelayField = new SpinnerInteger(0, Integer.MAX_VALUE, 1000);
		private Button removeBtn;
		private Button advancedBtn;

		/**
		 * Advanced window, created on first use and reused afterwards.
		 */
		private Stage stage;

		public SimpleChartNode() {
			this(null);
		}

		public SimpleChartNode(ChartGeneratorParameters param) {
			super(param);
			this.getStyleClass().add("simpleChartNode");

			rootAdvanced.getStyleClass().add("paramGrid");
			typeCbSimple.getItems().setAll(allowedChartType());
			typeCbAdvanced.getItems().setAll(allowedChartType());
			// Shows a type by its I18N text and shows an empty string for no type. Converting text
			// back always yields null.
			StringConverter<ChartType> chartTypeConverter = new StringConverter<ChartType>() {
				@Override
				public String toString(ChartType type) {
					return type == null ? "" : I18N.get(getChartTypeI18nKey(type));
				}

				@Override
				public ChartType fromString(String string) {
					return null;
				}
			};
			typeCbSimple.setConverter(chartTypeConverter);
			typeCbAdvanced.setConverter(chartTypeConverter);
			// While the name is empty, the field hints at the selected type using the value's own
			// string form, not the converter.
			nameFieldSimple.promptTextProperty().bind(typeCbSimple.valueProperty().asString());

			// Both stream combos use the editor's shared list directly, so changes to that list
			// appear in every chart.
			imageStreamCbSimple.setItems(imageStreams);
			imageStreamCbAdvanced.setItems(imageStreams);
			// Filled once, at construction, from the devices available at that moment.
			for (Device device : AllDevices.getAllAvailableDevices()) {
				deviceIdCbSimple.getItems().addAll(device.getIdentifier());
				deviceIdCbAdvanced.getItems().addAll(device.getIdentifier());
			}
			// Each threshold spinner can be edited only while its checkbox is ticked.
			thresholdMin.disableProperty().bind(thresholdMinCb.selectedProperty().not());
			thresholdMax.disableProperty().bind(thresholdMaxCb.selectedProperty().not());
			typeCbSimple.valueProperty().bindBidirectional(typeCbAdvanced.valueProperty());
			imageStreamCbSimple.valueProperty().bindBidirectional(imageStreamCbAdvanced.valueProperty());
			deviceIdCbSimple.valueProperty().bindBidirectional(deviceIdCbAdvanced.valueProperty());

			removeBtn = new Button(null, new FontIcon(Ionicons.ION_CLOSE));
			removeBtn.getStyleClass().add("removeBtn");
			// Removes this chart from its parent, then resizes the grid, which can drop an empty
			// trailing row or column.
			removeBtn.setOnAction(e -> {
				((Pane) getParent()).getChildren().remove(this);
				updateGrid();
			});
			advancedBtn = new Button("Advanced");
			advancedBtn.getStyleClass().add("button-secondary");
			advancedBtn.setOnAction(e -> {
				if (stage == null) {
					stage = Utilities.createStage(rootAdvanced, true, true, true, InscStage.ScreenId.SECONDARY_SCREEN);
				}
				// The window size is reset to 500x600 on every show.
				stage.setWidth(500);
				stage.setHeight(600);
				stage.show();

			});

			if (imageStreams != null) {
				// Whether the Processor row appears depends on the stream list being empty, so
				// list changes rebuild the field grid.
				imageStreams.addListener((ListChangeListener.Change<? extends ImageStreamStep> c) -> {
					refreshParamGrid();
				});
			}

			// The rows shown depend on the type, so a type change rebuilds the field grid and
			// recomputes the error state. The first build happens here, when the constructor's
			// last block sets a non-null initial type.
			typeCbSimple.valueProperty().addListener((obs, ov, nv) -> {
				updateErrorPseudoClass();
				refreshParamGrid();
				listeners.run();
			});
			imageStreamCbSimple.valueProperty().addListener((obs, ov, nv) -> {
				updateErrorPseudoClass();
				listeners.run();
			});
			// Sets the state once now, because the listeners above fire only on later changes.
			updateErrorPseudoClass();
			imageStreamCbSimple.setCellFactory(e -> new ImageStreamListCell());
			imageStreamCbSimple.setButtonCell(new ImageStreamListCell());

			// During a move, a chart accepts only a palette entry, and only while it sits in the
			// grid. Any resize drag is accepted. A chart being moved over another chart is not
			// accepted.
			setOnDragOver(ev -> {
				switch (dragType) {
				case MOVE:
					if (draggingNode instanceof DragRoot && getParent() == grid) {
						ev.acceptTransferModes(TransferMode.MOVE);
					}
					break;
				case N_RESIZE:
				case S_RESIZE:
				case W_RESIZE:
				case E_RESIZE:
					ev.acceptTransferModes(TransferMode.MOVE);
					break;
				}
				ev.consume();

			});

			// The layout changes only when the dropped node is this chart. Other accepted drops
			// only refresh the grid.
			setOnDragDropped(ev -> {
				if (draggingNode == this) {
					dropGraphNode(ev, this);
				}
				updateGrid();
				ev.consume();
			});

			// Restores saved settings. Setting the advanced stream combo also sets the simple one
			// through the binding.
			if (param != null) {
				typeCbSimple.setValue(param.getType());
				ImageStreamStep stream = param.getStream();

				imageStreamCbAdvanced.setValue(stream);

				deviceDelayField.setValue(param.getDeviceDelay());
				deviceIdCbSimple.setValue(param.getDeviceId());
				xAxisNameField.setText(param.getxAxisName());
				yAxisNameField.setText(param.getyAxisName());
				legendShownCb.setSelected(param.isLegendShown());
				nameFieldSimple.setText(param.getName());
				// A non-finite saved threshold means off: the checkbox is cleared and the spinner
				// reset to its default. This is the inverse of createChartGenerator, which writes
				// NaN for an unticked threshold.
				thresholdMinCb.setSelected(Double.isFinite(param.getThresholdMin()));
				thresholdMaxCb.setSelected(Double.isFinite(param.getThresholdMax()));
				if (Double.isFinite(param.getThresholdMin())) {
					thresholdMin.setValue(param.getThresholdMin());
				} else {
					thresholdMin.setValue(0d);
				}
				if (Double.isFinite(param.getThresholdMax())) {
					thresholdMax.setValue(param.getThresholdMax());
				} else {
					thresholdMax.setValue((double) Integer.MAX_VALUE);
				}
			} else {
				// With no parameters, a new chart takes the first type and the first stream, if
				// there is one.
				typeCbSimple.getSelectionModel().selectFirst();
				imageStreamCbAdvanced.getSelectionModel().selectFirst();
				thresholdMinCb.setSelected(false);
				thresholdMaxCb.setSelected(false);
			}

		}

		/**
		 * Rebuilds both field grids for the current type. The controls are long-lived fields that
		 * get re-added on each call, so everything except the kept rows is removed first; adding a
		 * node already in the list fails as a duplicate child. In the advanced view with only a
		 * Processor row: Name 0, Type 1, X Axis 2, Y Axis 3, legend 4, Processor 5, H Priority 6,
		 * V Priority 7.
		 */
		public void refreshParamGrid() {

			GridPane rootSimpleLoc = getCenterNode();
			int rowIndexSimple = 0;
			int rowIndexAdv = 0;
			// The name and type rows are built once and kept; the rest is rebuilt
			if (fixedNodesSimple != null && fixedNodesAdvanced != null) {

				rootSimpleLoc.getChildren().retainAll(fixedNodesSimple);

				rootAdvanced.getChildren().retainAll(fixedNodesAdvanced);

				// Both views continue after row 1, the Type row.
				rowIndexSimple = 1;
				rowIndexAdv = 1;
			} else {
				rootSimpleLoc.getChildren().clear();
				rootAdvanced.getChildren().clear();

				rootSimpleLoc.add(new Text("Name"), 0, rowIndexSimple);
				rootSimpleLoc.add(nameFieldSimple, 1, rowIndexSimple);
				rootSimpleLoc.add(removeBtn, 2, rowIndexSimple);

				rootAdvanced.add(new Text("Name"), 0, rowIndexAdv);
				rootAdvanced.add(nameFieldAdvanced, 1, rowIndexAdv);

				rowIndexSimple++;
				rowIndexAdv++;
				rootSimpleLoc.add(new Text("Type"), 0, rowIndexSimple);
				rootSimpleLoc.add(typeCbSimple, 1, rowIndexSimple);
				rootAdvanced.add(new Text("Type"), 0, rowIndexAdv);
				rootAdvanced.add(typeCbAdvanced, 1, rowIndexAdv);
				// Snapshot of the nodes added so far, which are exactly the Name and Type rows.
				fixedNodesSimple = new ArrayList<>(rootSimpleLoc.getChildren());
				fixedNodesAdvanced = new ArrayList<>(rootAdvanced.getChildren());
			}
			rowIndexAdv++;
			rootAdvanced.add(new Text("X Axis"), 0, rowIndexAdv);
			rootAdvanced.add(xAxisNameField, 1, rowIndexAdv);
			rowIndexAdv++;
			rootAdvanced.add(new Text("Y Axis"), 0, rowIndexAdv);
			rootAdvanced.add(yAxisNameField, 1, rowIndexAdv);
			rowIndexAdv++;

			rootAdvanced.add(legendShownCb, 0, rowIndexAdv, 2, 1);

			ChartType type = typeCbSimple.getValue();
			// Shown only for multi-image types, and skipped when the editor's stream list exists
			// but is empty. With no list at all, the row is still shown.
			if (type != null && type.isMultipleImageChart()
					&& (imageStreams == null || !imageStreams.isEmpty())) {
				rowIndexSimple++;
				rowIndexAdv++;
				rootSimpleLoc.add(new Text("Processor"), 0, rowIndexSimple);
				rootSimpleLoc.add(imageStreamCbSimple, 1, rowIndexSimple);
				rootAdvanced.add(new Text("Processor"), 0, rowIndexAdv);
				rootAdvanced.add(imageStreamCbAdvanced, 1, rowIndexAdv);
			}
			// Device charts get a device picker in both views and a Delay row in the advanced view
			// only.
			if (ChartType.DEVICE_VALUES == type) {
				rowIndexSimple++;
				rowIndexAdv++;
				rootSimpleLoc.add(new Text("Device"), 0, rowIndexSimple);
				rootSimpleLoc.add(deviceIdCbSimple, 1, rowIndexSimple);

				rootAdvanced.add(new Text("Device"), 0, rowIndexAdv);
				rootAdvanced.add(deviceIdCbAdvanced, 1, rowIndexAdv);
				rowIndexAdv++;
				rootAdvanced.add(new Text("Delay"), 0, rowIndexAdv);
				rootAdvanced.add(deviceDelayField, 1, rowIndexAdv);
			}
			// The Advanced button takes the last simple row and spans two columns.
			rowIndexSimple++;
			rootSimpleLoc.add(advancedBtn, 0, rowIndexSimple, 2, 1);
			rowIndexAdv++;
			rootAdvanced.add(new Text("H Priority"), 0, rowIndexAdv);
			rootAdvanced.add(hPriority, 1, rowIndexAdv);
			rowIndexAdv++;
			rootAdvanced.add(new Text("V Priority"), 0, rowIndexAdv);
			rootAdvanced.add(vPriority, 1, rowIndexAdv);

			// Threshold rows appear only for the statistic and histogram types, and only in the
			// advanced view.
			if (type == ChartType.GLOBAL_STATISTIC || type == ChartType.GLOBAL_STATISTIC_2
					|| type == ChartType.HISTOGRAM) {
				rowIndexAdv++;
				rootAdvanced.add(thresholdMinCb, 0, rowIndexAdv);
				rootAdvanced.add(thresholdMin, 1, rowIndexAdv);
				rowIndexAdv++;
				rootAdvanced.add(thresholdMaxCb, 0, rowIndexAdv);
				rootAdvanced.add(thresholdMax, 1, rowIndexAdv);

			}

			// An EMPTY chart hides its Advanced button.
			if (type == ChartType.EMPTY) {
				advancedBtn.setVisible(false);

			} else {
				advancedBtn.setVisible(true);
			}

		}

		/**
		 * Marks the chart invalid when no type is chosen, or when a multi-image type has no
		 * stream. It reads the advanced combo, which holds the same stream as the simple one.
		 */
		private void updateErrorPseudoClass() {
			ImageStreamStep stream = imageStreamCbAdvanced.getValue();
			ChartType type = typeCbSimple.getValue();
			pseudoClassStateChanged(ERROR, type == null || (type.isMultipleImageChart() && stream == null));
		}

		/**
		 * Binds the cell text to the stream's name so renames show at once. Unbinding before
		 * setText is required because setting a bound property throws, and a reused cell may still
		 * be bound to an earlier item.
		 */
		private final class ImageStreamListCell extends ListCell<ImageStreamStep> {
			@Override
			public void updateItem(ImageStreamStep item, boolean empty) {
				super.updateItem(item, empty);
				if (item != null && !empty) {
					textProperty().bind(item.nameProperty());
				} else {
					textProperty().unbind();
					setText(null);
				}
			}
		}

		/**
		 * Creates the content pane on the first call, which happens during the superclass
		 * constructor. Later calls return the same pane.
		 */
		@Override
		final GridPane getCenterNode() {
			if (rootSimple == null) {
				rootSimple = new GridPane();
				rootSimple.getStyleClass().add("simpleChartRoot");
			}
			return rootSimple;
		}

		@Override
		public void setConstraints(int colIndex, int rowIndex, int colSpan, int rowSpan) {
			GridPane.setConstraints(this, colIndex, rowIndex, colSpan, rowSpan);
		}

		@Override
		ChartGeneratorParameters createChartGenerator() {
			ChartGeneratorParameters param = new ChartGeneratorParameters(typeCbSimple.getValue());
			param.setStream(imageStreamCbAdvanced.getValue());
			if (typeCbSimple.getValue() == ChartType.DEVICE_VALUES) {
				param.setDeviceId(deviceIdCbSimple.getValue());
				param.setDeviceDelay(deviceDelayField.getValue());
			} else {
				param.setDeviceId(null);
			}
			param.setName(nameFieldSimple.getText());
			param.setxAxisName(xAxisNameField.getText());
			param.setyAxisName(yAxisNameField.getText());
			param.setLegendShown(legendShownCb.isSelected());
			param.setThresholdMin(thresholdMinCb.isSelected() ? thresholdMin.getValue() : Double.NaN);
			param.setThresholdMax(thresholdMaxCb.isSelected() ? thresholdMax.getValue() : Double.NaN);
			return param;
		}

	}

	/**
	 * Registered runnables run after each updateGrid call and on any chart's name, type, stream or
	 * grow-priority change.
	 */
	public void addModifListener(Runnable r) {
		listeners.add(r);
	}

	/**
	 * The split settings only read and write the four palette checkboxes.
	 */
	public void setSplitByChannel(boolean splited) {
		this.splitByChannelCb.setSelected(splited);
	}

	public void setSplitByTime(boolean splited) {
		this.splitByTimeCb.setSelected(splited);
	}

	public void setSplitByPosition(boolean splited) {
		this.splitByPositionCb.setSelected(splited);
	}

	public void setSplitByFocus(boolean splited) {
		this.splitByFocusCb.setSelected(splited);
	}

	public boolean isSplitByChannel() {
		return this.splitByChannelCb.isSelected();
	}

	public boolean isSplitByTime() {
		return this.splitByTimeCb.isSelected();
	}

	public boolean isSplitByPosition() {
		return this.splitByPositionCb.isSelected();
	}

	public boolean isSplitByFocus() {
		return this.splitByFocusCb.isSelected();
	}

	/**
	 * One move kind plus one resize kind per handle edge.
	 */
	enum DragType {
		MOVE, N_RESIZE, S_RESIZE, W_RESIZE, E_RESIZE;
	}

}
