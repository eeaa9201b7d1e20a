/*
 * Draws an acquisition layout on a line chart without using series data: each dimension row is a
 * DimensionVisualizer tree whose lines, circles and labels are placed directly in the plot
 * children. Callers set the dimension count, feed elements through addElem and then call initChart
 * to fix the axis bounds. Each layout pass clears the plot, rebuilds it from the visualizers for
 * the current x bounds, and then re-adds the selection, hover and extra-parameter markers. Scroll
 * zooming and primary-button dragging move the x bounds within the limits given to initChart.
 * Mouse moves and clicks go to the controller, which calls back updateHoverLine and selectImage.
 */
package view.configuration.mda.acquisitionVisualization;

import basicElement.fxElement.chart.MouseStringValueDisplayer;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.math.PointDouble;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import controller.configuration.mda.AcquisitionVisualizerCtrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import utils.TextUtils;

public class AcquisitionVisualizerView extends LineChart<Number, Number> {

	private static final String EXTRA_PARAM_LINE = "extraParamLine";
	private static final String DIMENSION_LINE = "dimensionLine";
	private static final String DIMENSION_CIRCLE = "dimensionCircle";
	/**
	 * Set on plot nodes whose index range covers the hovered image index, and cleared on every
	 * plot node when the pointer leaves the chart content.
	 */
	private static final PseudoClass HOVER_INDEX = PseudoClass.getPseudoClass("hoverIndex");

	/**
	 * Extra-parameter markers run from y 0 to 0.5 in axis units, which keeps them below the first
	 * dimension row at height 1.
	 */
	private static final double EXTRA_PARAM_LINE_HEIGHT = 0.5;

	/**
	 * Holds one slot per dimension row, indexed by row minus one; a slot stays null until addElem
	 * first targets that row, so every loop over it skips nulls.
	 */
	private DimensionVisualizer[] dimVisualizers;

	/**
	 * Keyed by x index; the same Line is re-added and repositioned on every layout pass because
	 * the plot children are cleared each time.
	 */
	private Map<Integer, Line> extraParamLines = new HashMap<>();

	private Line hoverLine = new Line();
	private Line selectedLine = new Line();


	private ChartZoomEvent chartZoom = new ChartZoomEvent(this, 0, 1);;

	private ChartDragDrop chartDragDrop = new ChartDragDrop(this, 0, 1);

	/**
	 * X indices the hover and selection lines are drawn at; they are kept even while the lines are
	 * not shown.
	 */
	private int hoverImage;
	private int selectedImage;

	private boolean isHover = false;
	private boolean selected = false;
	private AcquisitionVisualizerCtrl ctrl;
	private boolean showGraph;
	/**
	 * Shown centred in place of the visualizers when showGraph is false.
	 */
	private Text dataNotShownText = new InscText(I18N.createStringBinding(837));

	public AcquisitionVisualizerView() {
		super(new NumberAxis(), new NumberAxis());
		this.getXAxis().setAnimated(false);
		this.getYAxis().setAnimated(false);
		// The y range is fixed by initChart to 0 to yMax + 1, so each row sits at an integer
		// height with a free unit above the top row.
		this.getYAxis().setAutoRanging(false);
		this.getYAxis().setTickUnit(1);
		getStyleClass().add("acquisitionVisualisation");

		selectedLine.getStyleClass().add("selectedLine");
		hoverLine.getStyleClass().add("hoverLine");
		selectedLine.setMouseTransparent(true);
		hoverLine.setMouseTransparent(true);

		setOnScroll(chartZoom);
		Node plotContent = lookup(".chart-content");

		// The hover line is added only while the pointer is over the chart content, and the flag
		// lets layoutPlotChildren re-add it after clearing the plot.
		plotContent.setOnMouseEntered((x) -> {
			isHover = true;
			getPlotChildren().add(hoverLine);
		});
		plotContent.setOnMouseExited((x) -> {
			isHover = false;
			getPlotChildren().remove(hoverLine);
			for (Node node : getPlotChildren()) {
				node.pseudoClassStateChanged(HOVER_INDEX, false);
			}
		});
		// Moves and clicks are delegated to the controller set through setCtrl.
		plotContent.setOnMouseMoved((x) -> ctrl.mouseMoved(x));
		plotContent.setOnMouseClicked((x) -> ctrl.mouseClicked(x));

		// The pointer's x is mapped to the controller's image name, or to null while no controller
		// is set.
		new MouseStringValueDisplayer<>(this,
				(x, y) -> {
					if (ctrl != null)
						return ctrl.getImageName(x, true, true);
					else
						return null;
				});


		MenuItem removeAllExtrasItem = new MenuItem("Remove All");
		removeAllExtrasItem.setOnAction(x -> ctrl.removeAllExtraParams());
		ContextMenu contextMenu = new ContextMenu(removeAllExtrasItem);
		setOnContextMenuRequested(x -> contextMenu.show(this, x.getSceneX(), x.getSceneY()));
	}

	/**
	 * Repeated numbers are ignored; a new marker is laid out immediately rather than waiting for
	 * the next layout pass.
	 */
	public void addExtraParam(int num) {
		if (!extraParamLines.containsKey(num)) {
			Line line = new Line();
			extraParamLines.put(num, line);
			line.getStyleClass().add(EXTRA_PARAM_LINE);
			layoutPlotChildren();
		}
	}

	public void removeExtraParam(int num) {
		if (extraParamLines.containsKey(num)) {
			extraParamLines.remove(num);
			layoutPlotChildren();
		}
	}

	public void clearExtraParam() {
		if(!extraParamLines.isEmpty()) {
			extraParamLines.clear();
			layoutPlotChildren();
		}
	}

	/**
	 * The selected flag prevents adding selectedLine a second time when a different image is
	 * selected before the next layout pass.
	 */
	public void selectImage(int newSelectedImage) {
		if (!selected) {
			getPlotChildren().add(selectedLine);
		}
		selected = true;
		selectedImage = newSelectedImage;
		updateSelectedLineDisplay(selectedImage, selectedLine);
	}

	public void unselectImage() {
		if (selected) {
			getPlotChildren().remove(selectedLine);
		}
		selected = false;
	}

	/**
	 * Places a vertical line at the given x index that spans the y axis from its lower bound to
	 * its upper bound.
	 */
	private void updateSelectedLineDisplay(int index, Line line) {
		double xDisplay = getXAxis().getDisplayPosition(index);
		line.setStartX(xDisplay);
		line.setEndX(xDisplay);
		Number yMin = getYAxis().getDisplayPosition(getYAxis().getLowerBound());
		Number yMax = getYAxis().getDisplayPosition(getYAxis().getUpperBound());
		line.setStartY(yMin.doubleValue());
		line.setEndY(yMax.doubleValue());
	}

	@Override
	protected void updateAxisRange() {
		final Axis<Number> xa = (Axis<Number>)getXAxis();
		final Axis<Number> ya = (Axis<Number>)getYAxis();
		List<Number> xData = null;
		if(xa.isAutoRanging()) xData = new ArrayList<Number>();
		List<Number> yData = null;
		if(ya.isAutoRanging()) yData = new ArrayList<Number>();

		if (dimVisualizers != null) {
			for (DimensionVisualizer dimVisu : dimVisualizers) {
				if (dimVisu != null) {
					if(xData != null) { xData.add(dimVisu.idxStart); xData.add(dimVisu.idxEnd); }
					if(yData != null) { yData.add(dimVisu.dimIdx + 1); }
				}
			}
		}
		if(xa.isAutoRanging()) xa.invalidateRange(xData);
		if(ya.isAutoRanging()) ya.invalidateRange(yData);
	}

	/**
	 * Order matters: updatePlotChildren clears and rebuilds the plot first, then nodes are
	 * positioned from their user data, and the overlays are appended last so they draw above the
	 * rows.
	 */
	protected void layoutPlotChildren() {
		final Axis<Number> xAxis = (Axis<Number>)getXAxis();
		final Axis<Number> yAxis = (Axis<Number>)getYAxis();
		updatePlotChildren();
		
		double extraParamLineStartY = yAxis.getDisplayPosition(0);
		double extraParamEndY = yAxis.getDisplayPosition(EXTRA_PARAM_LINE_HEIGHT);

		for (Node node : getPlotChildren()) {
			Object userData = node.getUserData();
			if(node instanceof Line && userData instanceof LinePosition) {
				// The span is widened by a tenth of a unit on each side and then trimmed by 2 px.
				// For example, at 10 px per unit with lower bound 0, a line from 3 to 5 runs from
				// 29 + 2 = 31 px to 51 - 2 = 49 px, clamped to the axis width.
				double startX = xAxis.getDisplayPosition(((LinePosition) userData).xStart - 0.1);
				double endX = xAxis.getDisplayPosition(((LinePosition) userData).xEnd + 0.1);
				double y = yAxis.getDisplayPosition(((LinePosition) userData).y);
				Line line = (Line) node;
				line.setStartX(Math.max(0, startX + 2));
				line.setEndX(Math.min(xAxis.getWidth(), endX - 2));
				line.setStartY(y);
				line.setEndY(y);
				continue;
			}
			// Circles mark elements whose start and end index are equal.
			if(node instanceof Circle && userData instanceof CirclePosition) {
				Circle circle = (Circle) node;
				circle.setCenterX(xAxis.getDisplayPosition(((CirclePosition) userData).x));
				circle.setCenterY(yAxis.getDisplayPosition(((CirclePosition) userData).y));
				circle.setRadius(2);
				continue;
			}
			// Labels are centred on their anchor x, clamped so they stay within the axis width,
			// and placed 2 px above their row.
			if(node instanceof Text && userData instanceof XAndY) {
				Text text = (Text) node;
				double textWidth = TextUtils.computeTextWidth(text.getFont(), text.getText(), 0.0);
				double xText = NumberClamp.clamp(xAxis.getDisplayPosition(((XAndY)userData).getX()) - textWidth / 2.0, 0, getXAxis().getWidth() - textWidth);
				text.setX(xText);
				text.setY(yAxis.getDisplayPosition(((XAndY) userData).getY()) - 2);
			}
		}
		
		if (!showGraph) {
			PointDouble size = TextUtils.computeTextSize(dataNotShownText.getFont(), dataNotShownText.getText(), 0.0);
			dataNotShownText.setX((getWidth() - size.x) / 2.0);
			dataNotShownText.setY((getHeight() - size.y) / 2.0);
			System.out.println(dataNotShownText + " " + getPlotChildren());
		}

		// selectedLine and hoverLine must be re-added here because updatePlotChildren removed
		// them; they are repositioned in either case.
		if (selected) {
			getPlotChildren().add(selectedLine);
		}
		updateSelectedLineDisplay(selectedImage, selectedLine);

		if (isHover) {
			getPlotChildren().add(hoverLine);
		}
		updateSelectedLineDisplay(hoverImage, hoverLine);

		for(Map.Entry<Integer, Line> entry : extraParamLines.entrySet()) {
			Line line = entry.getValue();
			getPlotChildren().add(line);
			double x = xAxis.getDisplayPosition(entry.getKey());
			line.setStartX(x);
			line.setEndX(x);
			line.setStartY(extraParamLineStartY);
			line.setEndY(extraParamEndY);
		}

	}

	/**
	 * Each visualizer caches its Line or Circle and Text, so the same node objects are reused on
	 * every rebuild.
	 */
	private void updatePlotChildren() {
		getPlotChildren().clear();
		if (showGraph) {
			if (dimVisualizers != null) {
				for (DimensionVisualizer dimVisu : dimVisualizers) {
					if (dimVisu != null) {
						List<Node> toAdd = dimVisu.getNodes(getXAxis());
						getPlotChildren().addAll(toAdd);
					}
				}
			}
		} else {
			getPlotChildren().add(dataNotShownText);
		}
	}

	@Override
	protected void dataItemAdded(Series<Number, Number> series, int itemIndex, Data<Number, Number> item) {
	}

	@Override
	protected void dataItemRemoved(Data<Number, Number> item, Series<Number, Number> series) {
	}

	@Override
	protected void dataItemChanged(Data<Number, Number> item) {
	}

	@Override
	protected void seriesAdded(Series<Number, Number> series, int seriesIndex) {
	}

	@Override
	protected void seriesRemoved(Series<Number, Number> series) {
	}

	@Override
	public NumberAxis getXAxis() {
		return (NumberAxis) super.getXAxis();
	}

	@Override
	public NumberAxis getYAxis() {
		return (NumberAxis) super.getYAxis();
	}

	public void setCtrl(AcquisitionVisualizerCtrl acquisitionVisualizerCtrl) {
		this.ctrl = acquisitionVisualizerCtrl;
	}

	public void clearCharts() {
		getPlotChildren().clear();
	}

	/**
	 * y is a 1-based row number and needs a row count of at least y from setDimensionNumber.
	 * xStart and x are the element's inclusive index range.
	 */
	public void addElem(int xStart, int x, int y, int elemIndex, int loopIdx, String name) {
		if (dimVisualizers[y - 1] == null) {
			dimVisualizers[y - 1] = new DimensionVisualizer(y - 1);
		}
		dimVisualizers[y - 1].addElem(xStart, x, y, elemIndex, loopIdx, name);
	}

	/**
	 * Zooming is limited to xMin to xMax, while dragging may reach xMax + 1.
	 */
	public void initChart(int xMin, int xMax, int yMax) {
		getYAxis().setLowerBound(0);
		getYAxis().setUpperBound(yMax + 1);
		getXAxis().setAutoRanging(true);
		updateAxisRange();

		chartZoom.setMinMax(xMin, xMax);
		chartDragDrop.setMinMax(xMin, xMax + 1);
	}

	public void updateHoverLine(int imageIndex) {
		// Pseudo-classes are refreshed only when the hovered index changes. A line matches when
		// the index lies in its inclusive range, and a circle matches when the index equals its x.
		if (hoverImage != imageIndex) {
			hoverImage = imageIndex;
			for (Node node : getPlotChildren()) {
				Object userData = node.getUserData();
				if (userData instanceof LinePosition) {
					double startX = ((LinePosition) userData).xStart;
					double endX = ((LinePosition) userData).xEnd;
					node.pseudoClassStateChanged(HOVER_INDEX, imageIndex >= startX && imageIndex <= endX);
				} else if (userData instanceof CirclePosition) {
					int x = ((CirclePosition) userData).x;
					node.pseudoClassStateChanged(HOVER_INDEX, imageIndex == x);
				}
			}
			updateSelectedLineDisplay(hoverImage, hoverLine);
		}
	}

	public void setDimensionNumber(int dimensionNumber) {
		// Replaces all previous rows, so any elements added earlier are discarded.
		this.dimVisualizers = new DimensionVisualizer[dimensionNumber];
	}

	public void setGraphShown(boolean showGraph) {
		// Takes effect on the next layout pass.
		this.showGraph = showGraph;
	}

	/**
	 * A three-level tree: a resolution 2 node spans a whole row and has children per loopIdx at
	 * resolution 1, each with children per elemIndex at resolution 0. Drawing uses the finest
	 * level whose labels fit.
	 */
	private static class DimensionVisualizer {
		private static final int RESOL_ONE_LINE_GLOBAL = 2;
		private static final int RESOL_ONE_LINE_PER_DIM = 1;
		private static final int RESOL_SEE_ALL = 0;
		int dimIdx;
		int elemIdx;
		/**
		 * Sentinels let the first min and max take the first element's bounds. A child that never
		 * receives an element keeps them, so it is never in range.
		 */
		int idxStart = Integer.MAX_VALUE;
		int idxEnd = Integer.MIN_VALUE;
		String name;
		Node node;
		Text text;
		List<DimensionVisualizer> subVisualizers = new ArrayList<>();
		int resolution;
		boolean isVisible;
		private boolean inRange;

		public DimensionVisualizer(int dimIdx) {
			this(dimIdx, RESOL_ONE_LINE_GLOBAL);
		}

		public DimensionVisualizer(int dimIdx, int resolution) {
			this.dimIdx = dimIdx;
			this.resolution = resolution;
		}

		public void addElem(int idxStart, int idxEnd, int dimIdx, int elemIndex, int loopIdx, String name) {
			switch (resolution) {
			case RESOL_SEE_ALL:
				this.idxStart = idxStart;
				this.idxEnd = idxEnd;
				this.elemIdx = elemIndex;
				break;
			case RESOL_ONE_LINE_PER_DIM:
				this.idxStart = Math.min(this.idxStart, idxStart);
				this.idxEnd = Math.max(this.idxEnd, idxEnd);
				// Gaps in the indices are filled with empty children, which count as valid because
				// they are out of range.
				while (subVisualizers.size() <= elemIndex) {
					subVisualizers.add(new DimensionVisualizer(dimIdx, resolution - 1));
				}
				subVisualizers.get(elemIndex).addElem(idxStart, idxEnd, dimIdx, elemIndex, loopIdx, name);
				break;
			case RESOL_ONE_LINE_GLOBAL:
				this.idxStart = Math.min(this.idxStart, idxStart);
				this.idxEnd = Math.max(this.idxEnd, idxEnd);
				while (subVisualizers.size() <= loopIdx) {
					subVisualizers.add(new DimensionVisualizer(dimIdx, resolution - 1));
				}
				subVisualizers.get(loopIdx).addElem(idxStart, idxEnd, dimIdx, elemIndex, loopIdx, name);
				break;

			default:
				break;
			}
			// The stored row is overwritten with the row passed in, which is the 1-based y from
			// the view.
			this.dimIdx = dimIdx;
			this.name = name;
		}

		public List<Node> getNodes(NumberAxis xAxis) {
			List<Node> nodes = new ArrayList<>();
			// Visibility is recomputed for the current x bounds before collecting, so zoom and
			// drag change which level is drawn.
			rangeAxisUpdated(xAxis);
			getNodes(xAxis, nodes);
			return nodes;
		}

		public List<Node> getNodes(NumberAxis xAxis, List<Node> nodes) {
			// Children are used only when every child is valid, meaning out of range or visible.
			// Otherwise this level draws its own node and label if it overlaps the axis bounds,
			// and level 0 always draws itself.
			if (inRange) {
				boolean useSub;
				if (resolution == RESOL_SEE_ALL)
					useSub = false;
				else {
					useSub = true;
					for(DimensionVisualizer sub : subVisualizers)
						useSub &= sub.isValid();
				}
				if (useSub) {
					for (DimensionVisualizer sub : subVisualizers) {
						sub.getNodes(xAxis, nodes);
					}
				} else if (idxEnd > xAxis.getLowerBound() && idxStart < xAxis.getUpperBound()) {
					nodes.add(getNode());
					nodes.add(getText());
				}
			}
			return nodes;
		}

		private boolean isValid() {
			// An out-of-range child counts as valid because it contributes nothing to draw.
			return !inRange || (isVisible && inRange);
		}

		/**
		 * Level 0 is visible when its label is narrower than one index unit in pixels, and level 1
		 * when its label is narrower than its span; level 2 is always visible. For example, a 40
		 * px label at 10 px per unit hides level 0. Descending into children stops at the first
		 * invalid child, since the parent will not use them.
		 */
		public void rangeAxisUpdated(NumberAxis axis) {
			inRange = idxEnd > axis.getLowerBound() && idxStart < axis.getUpperBound();
			if (inRange) {
				double textWidth = TextUtils.computeTextWidth(Font.font("Lato"), getName(), 0.0);
				double unitPixel = axis.getDisplayPosition(1) - axis.getDisplayPosition(0);
				double nodeWidth = axis.getDisplayPosition(idxEnd) - axis.getDisplayPosition(idxStart);
				switch (resolution) {
				case RESOL_SEE_ALL:
					isVisible = textWidth < unitPixel;
					break;
				case RESOL_ONE_LINE_PER_DIM:
					isVisible = textWidth < nodeWidth;
					break;
				case RESOL_ONE_LINE_GLOBAL:
					isVisible = true;
					break;
				default:
					break;
				}
				if(isVisible) {
					Iterator<DimensionVisualizer> ite = subVisualizers.iterator();
					boolean validity = true;
					while(ite.hasNext() && validity) {
						DimensionVisualizer sub = ite.next();
						sub.rangeAxisUpdated(axis);
						validity &= sub.isValid();
					}
				}
			} else
				isVisible = false;
		}

		public Node getNode() {
			if (node == null) {
				initNodes();
			}
			return node;
		}

		public Text getText() {
			if (text == null)
				initNodes();
			return text;
		}

		/**
		 * Nodes are created once, on first request. The node and its label share one position
		 * object, so layout places both together, and the res style class lets CSS style each
		 * level.
		 */
		private void initNodes() {
			XAndY xAndY;
			if (idxStart != idxEnd) {
				node = new Line();
				xAndY = new LinePosition(idxStart, idxEnd, dimIdx);
				node.getStyleClass().add(DIMENSION_LINE);
			} else {
				node = new Circle();
				xAndY = new CirclePosition(idxEnd, dimIdx);
				node.getStyleClass().add(DIMENSION_CIRCLE);
			}
			node.setUserData(xAndY);
			node.getStyleClass().add("res" + resolution);
			text = new Text(getName());
			text.setUserData(xAndY);
		}

		/**
		 * Level 0 appends the 1-based element index. Level 1 names a range, so name Z with 3
		 * children gives "Z1 - Z3".
		 */
		private String getName() {
			switch (resolution) {
			case RESOL_SEE_ALL:
				return name + (elemIdx + 1);
			case RESOL_ONE_LINE_PER_DIM:
				return name + "1 - " + name + subVisualizers.size();
			case RESOL_ONE_LINE_GLOBAL:
				return name;

			default:
				return null;
			}
		}

	}
}
