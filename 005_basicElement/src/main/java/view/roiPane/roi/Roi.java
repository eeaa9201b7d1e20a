/*
 * Manages one region of interest drawn over an image view, keeping its on-screen JavaFX nodes in
 * step with a pixel-space data object that subclasses supply. Mouse handlers turn drags on the
 * shape or its resize handles into display-space deltas or rectangles. These are converted to
 * pixel units through the pane controller and applied to the data, and each finished gesture is
 * reported to the controller with the camera name and stage position. updateVisual rebuilds the
 * group's children from the data. addDeletedShape subtracts an erased shape and stores the
 * remaining outline as a modified polygon set, which then replaces the subclass shape. All
 * instances share one editor window, and only one ROI at a time has a listener feeding it.
 */
package view.roiPane.roi;

import basicElement.fxElement.ImageViewMouseMode;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.RoiData;
import basicElement.roi.RoiDataCommon;
import basicElement.roi.RoiDataMultiPolygon;
import basicElement.roi.RoiDataPolygon;

import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.INodeContainer;
import com.galrolia.utils.math.PointDouble;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import controller.ListenerManager;
import controller.configuration.camera.RoiCameraPosition;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import main.application.ResourcesImagesIIS;

import utils.Bezier;
import utils.RectangleInt;
import utils.Utilities;

import view.configuration.camera.RoiEditorView;
import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;

/**
 * Subclasses provide the data (getRoiData), the plain drawn node (getVisibleNode) and its Shape
 * (getShapeImpl); this base class handles moving, labelling, optional resize handles, erasing and
 * the shared editor.
 */
public abstract class Roi<T extends RoiDataCommon> extends ListenerManager implements INodeContainer {
	public static final Roi<?>[] EMPTY_ARRAY=new Roi[0];
	/**
	 * Set on the group whenever drawRoi is false, so stylesheets can hide the outline without
	 * removing the node.
	 */
	private static final PseudoClass DONT_DRAW_ROI=PseudoClass.getPseudoClass("dontDrawRoi");
	protected static final String ROI_STROKE="roiStroke";
	protected static final String ROI_FILL="roiFill";
	protected static final String SIZE_UPDATER="sizeUpdater";
	protected RoiPane roiPane;
	/**
	 * Each updateVisualImpl pass sets or clears the "filled" pseudo-class on every node in this
	 * list, following the data's isFilled flag.
	 */
	List<Node> nodesToFill=new ArrayList<>();
	protected RoiContextMenu menu;
	private EventHandler<? super ContextMenuEvent> contextMenuRequested=event->{
		if(roiPane.isClickAddEnable()) {
			menu.show(this, event);
			// need to consume or else an false add can be added
			event.consume();
		}
	};
	/**
	 * Current displayed size of the image; every conversion between display and pixel coordinates
	 * reads both values, and a change to either triggers updateVisual through boundsListener.
	 */
	ReadOnlyDoubleProperty fitWidthProperty, fitHeightProperty;
	ChangeListener<Number> boundsListener=(observable, oldValue, newValue)->updateVisual();
	/**
	 * During a body drag these hold the last pointer position in display coordinates; during a
	 * handle resize they hold the fixed opposite edge that the pointer is measured against.
	 */
	protected double offsetX, offsetY;
	/**
	 * Pixel size of the current image, 0 when there is none; handed to the editor view together
	 * with the ROI.
	 */
	private int maxX, maxY;
	private Text roiNumberText=new Text();
	private Group node;
	BooleanProperty drawRoi=new SimpleBooleanProperty(true);
	private String camera;

	public Roi(RoiPane roiPane, RoiContextMenu menu, ReadOnlyDoubleProperty fitWidthProperty, ReadOnlyDoubleProperty fitHeightProperty, RoiData data, String camera) {
		this.roiPane=roiPane;
		this.camera=camera;
		this.menu=menu;
		this.fitWidthProperty=fitWidthProperty;
		this.fitHeightProperty=fitHeightProperty;
		modifiedPath=new Path();
		modifiedPath.getStyleClass().addAll(ROI_STROKE, ROI_FILL);
		addRoiMouseEvent(modifiedPath);
		addNodeToFill(modifiedPath);
		// The label shows the name when it is not empty, otherwise the one-based number: roiNum 0
		// with no name reads "1".
		roiNumberText.textProperty().bind(new When(data.nameProperty().isNotEmpty()).then(data.nameProperty()).otherwise(data.roiNumProperty().add(1).asString()));
		roiNumberText.visibleProperty().bind(roiPane.autoStyleProperty());
		// Keeps the per-number style class (for example "roi2") present only while auto style is
		// on; nothing happens before getNode has created the group.
		roiPane.autoStyleProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue)->{
			if(node!=null && !roiPane.isAutoStyle()) {
				node.getStyleClass().remove("roi"+data.getRoiNum());
			}
			else if(node!=null && roiPane.isAutoStyle()) {
				node.getStyleClass().add("roi"+data.getRoiNum());
			}
		});
		// When the ROI is renumbered, for example from 2 to 3, "roi2" is swapped for "roi3" so
		// auto styling follows the new number.
		data.roiNumProperty().addListener((ChangeListener<Number>)(observable, oldValue, newValue)->{
			if(node!=null && roiPane.isAutoStyle()) {
				node.getStyleClass().remove("roi"+oldValue);
				node.getStyleClass().add("roi"+newValue);
			}
		});
		roiNumberText.setMouseTransparent(true);
		// Without a current image, maxX and maxY stay 0 until onImageChanged supplies one.
		MdaImage image=roiPane.getCtrl().getImage();
		if(image!=null) {
			maxX=image.getWidth();
			maxY=image.getHeight();
			ratio=1.0;
		}
		// Both listeners are registered through the ListenerManager base rather than directly on
		// the properties.
		addListener(fitWidthProperty, boundsListener);
		addListener(fitHeightProperty, boundsListener);
	}

	/**
	 * Scales the pixel data by the size ratio: going from 512 to 1024 wide and 512 to 256 high
	 * gives factors 2.0 and 0.5.
	 */
	protected final void onImageSizeChange(int oldW, int newW, int oldH, int newH) {
		getRoiData().scale((double)newW/oldW, (double)newH/oldH);
	}

	/**
	 * Press stores the starting point, each drag moves the ROI by the delta since the previous
	 * event, and release commits the result to the controller. Pointer positions are clamped to
	 * the pane's layout bounds minus one, so a drag that leaves the pane keeps moving only up to
	 * the edge.
	 */
	protected final void addRoiMouseEvent(Node node) {
		node.setOnMousePressed(value->{
			if(!value.isConsumed() && value.getButton()==MouseButton.PRIMARY) {
				Bounds layoutBounds=roiPane.getLayoutBounds();
				offsetX=NumberClamp.clamp(value.getX(), layoutBounds.getMinX(), layoutBounds.getMaxX()-1);
				offsetY=NumberClamp.clamp(value.getY(), layoutBounds.getMinY(), layoutBounds.getMaxY()-1);
				value.consume();
			}
		});
		addContextMenu(node);
		node.setOnMouseDragged(value->{
			if(!value.isConsumed() && value.getButton()==MouseButton.PRIMARY) {
				Bounds layoutBounds=roiPane.getLayoutBounds();
				// Example: with bounds 0..800 and a pointer at x=812, x becomes 799.
				double x=NumberClamp.clamp(value.getX(), layoutBounds.getMinX(), layoutBounds.getMaxX()-1);
				double y=NumberClamp.clamp(value.getY(), layoutBounds.getMinY(), layoutBounds.getMaxY()-1);
				double moveX=x-offsetX;
				double moveY=y-offsetY;
				// The delta is still in display units; moveNode converts it to pixels before
				// translating the data.
				moveNode(moveX, moveY);
				offsetX=x;
				offsetY=y;
				value.consume();
				// Works with the cursor binding below, which shows no cursor while the node is
				// pressed.
				roiPane.hideCursoProperty().set(true);
			}
		});
		node.setOnMouseReleased(value->{
			if(!value.isConsumed() && value.getButton()==MouseButton.PRIMARY) {
				value.consume();
				// Subclass hook that runs before the final data is sent to the controller.
				moveNodeEnded();
				MdaImage image=roiPane.getCtrl().getImage();
				PositionObj position=image==null?null:image.getPositionObj();
				roiPane.hideCursoProperty().set(false);
				// The position is null when there is no current image.
				roiPane.getCtrl().changeRoi(new RoiCameraPosition(camera, getRoiData(), position));
			}
		});
		// FRAP mouse mode always shows the FRAP cursor; otherwise the cursor is hidden while
		// pressed and shows the move cursor while not pressed.
		node.cursorProperty().bind(Bindings.createObjectBinding(()->{
			if(roiPane.mouseModeProperty().get()==ImageViewMouseMode.FRAP) {
				return ResourcesImagesIIS.FRAP_CURSOR;
			}
			else {
				if(node.isPressed()) {
					return Cursor.NONE;
				}
				else {
					return Cursor.MOVE;
				}
			}
		}, roiPane.mouseModeProperty(), node.pressedProperty()));
		// In delete mode clicks pass through the ROI to the pane underneath.
		node.mouseTransparentProperty().bind(roiPane.deleteModeProperty());
	}

	protected void moveNodeEnded() {}

	protected final void moveNode(double moveX, double moveY) {
		// The display delta is converted to pixels first, so the clamping below compares pixel
		// values with pixel bounds.
		PointDouble realMove=computeRealDistance(moveX, moveY);
		RoiData data=getRoiData();
		// The move is clamped so the ROI stays inside the image. Example: with minX=3 and a move
		// of -5, the move is cut to -3. The upper bound is only applied when a current image
		// exists.
		if(data.getMinX()+realMove.x<0)realMove.x=-data.getMinX();
		if(data.getMinY()+realMove.y<0)realMove.y=-data.getMinY();
		MdaImage image=roiPane.getCtrl().getImage();
		if(image!=null) {
			if(data.getMaxX()+realMove.x>image.getWidth())realMove.x=image.getWidth()-data.getMaxX();
			if(data.getMaxY()+realMove.y>image.getHeight())realMove.y=image.getHeight()-data.getMaxY();
		}
		data.translate(realMove.x, realMove.y);
	}

	/**
	 * Skipped while the controller has no viewport, because the coordinate conversions need one.
	 * The work runs through Utilities.runSafe.
	 */
	public final void updateVisual() {
		Utilities.runSafe(()->{
			if(canComputeVisiblePoint()) {
				updateVisualImpl();
			}
		});
	}

	/**
	 * Rebuilds the group's children in a fixed order, back to front: hover area, shape, label,
	 * handles. A modified ROI draws modifiedPath instead of the subclass node.
	 */
	protected void updateVisualImpl() {
		updateRoiNumber();
		Node visibleNode=getVisibleNode();
		boolean modifiedRoi=getRoiData().isModifiedRoi();
		if(modifiedRoi) {
			modifiedPath.getElements().clear();
			for(RoiDataPolygon polygon : getRoiData().getModifiedData().getPolygons()) {
				// Each polygon starts with MoveTo, continues with LineTo and ends with ClosePath,
				// so several disjoint pieces share one Path.
				boolean isFirst=true;
				for(PointDouble point : polygon.getRealPoints()) {
					PointDouble realPoint=computeVisiblePoint(point.x, point.y);
					if(isFirst) {
						modifiedPath.getElements().add(new MoveTo(realPoint.x, realPoint.y));
					}
					else {
						modifiedPath.getElements().add(new LineTo(realPoint.x, realPoint.y));
					}
					isFirst=false;
				}
				modifiedPath.getElements().add(new ClosePath());
			}
		}
		List<Node> children=new ArrayList<>();
		if(resizeRectangle!=null) {
			children.add(resizeRectangle.hoverRoot);
		}
		if(modifiedRoi) {
			children.add(modifiedPath);
			children.add(roiNumberText);
		}
		else {
			children.add(visibleNode);
			children.add(roiNumberText);
		}
		for(Node nodeToFill : nodesToFill) {
			nodeToFill.pseudoClassStateChanged(PseudoClass.getPseudoClass("filled"), getRoiData().isFilled());
		}
		if(resizeRectangle!=null) {
			children.add(resizeRectangle);
			resizeRectangle.updateResizeRectPos();
		}
		// The list comparison depends on order; the children are replaced only when they actually
		// differ.
		if(!node.getChildren().equals(children)) {
			node.getChildren().setAll(children);
		}
		if(resizeRectangle!=null) {
			resizeRectangle.updateResizeRectPos();
		}
	}

	/**
	 * Centres the label on the data rectangle: x=10, width=20 gives pixel centre 20, which is
	 * converted to display space and then shifted left by half the text width.
	 */
	protected void updateRoiNumber() {
		if(canComputeVisiblePoint()) {
			RectangleInt rect=getRoiData().getRectangle();
			PointDouble startPoint=computeVisiblePoint(rect.getX()+rect.getWidth()/2.0, rect.getY()+rect.getHeight()/2.0);
			roiNumberText.setX(startPoint.x-roiNumberText.getLayoutBounds().getWidth()/2.0);
			roiNumberText.setY(startPoint.y-roiNumberText.getLayoutBounds().getHeight()/2.0);
		}
	}

	protected void addContextMenu(Node node) {
		node.setOnContextMenuRequested(contextMenuRequested);
	}

	abstract Node getVisibleNode();

	@Override
	public final synchronized Group getNode() {
		if(node==null) {
			Node visibleNode=getVisibleNode();
			visibleNode.getStyleClass().add("roi");
			node=new Group();
			if(isResizeRectangleAvailable()) {
				resizeRectangle=new ResizeRectangle();
			}
			updateVisual();
			drawRoi.addListener((ChangeListener<Boolean>)(observable, oldValue, newValue)->{
				node.pseudoClassStateChanged(DONT_DRAW_ROI, !newValue);
			});
			node.pseudoClassStateChanged(DONT_DRAW_ROI, !drawRoi.get());
			node.getStyleClass().add("roi");
			node.getStyleClass().add("roi"+getRoiData().getRoiNum());
		}
		return node;
	}

	/**
	 * Subclasses return true to get the eight resize handles.
	 */
	protected boolean isResizeRectangleAvailable() {
		return false;
	}

	/**
	 * Display point to pixel point, using the current fit size; computeRealDistance converts a
	 * size or delta in the same way.
	 */
	protected PointDouble computeRealPoint(double x, double y) {
		return roiPane.getCtrl().toPixelPoint(fitWidthProperty.get(), fitHeightProperty.get(), x, y);
	}

	protected final PointDouble computeRealDistance(double x, double y) {
		return roiPane.getCtrl().toPixelDistance(fitWidthProperty.get(), fitHeightProperty.get(), x, y);
	}

	/**
	 * Pixel point to display point; computeVisibleDistance converts a size or delta in the same
	 * way.
	 */
	protected final PointDouble computeVisiblePoint(double x, double y) {
		return roiPane.getCtrl().toDisplayPoint(fitWidthProperty.get(), fitHeightProperty.get(), x, y);
	}

	protected final PointDouble computeVisibleDistance(double x, double y) {
		return roiPane.getCtrl().toDisplayDistance(fitWidthProperty.get(), fitHeightProperty.get(), x, y);
	}

	protected boolean canComputeVisiblePoint() {
		return roiPane.getCtrl().getViewport()!=null;
	}

	public abstract boolean canGetImage();

	/**
	 * Takes a rectangle in display coordinates and converts its corner as a point and its size as
	 * a distance before resizing the data.
	 */
	public void resizeRoi(double x, double y, double width, double height) {
		PointDouble offset=computeRealPoint(x, y);
		PointDouble dimension=computeRealDistance(width, height);
		getRoiData().resize(offset.x, offset.y, dimension.x, dimension.y);
	}

	/**Interaction lors du draw*/
	public abstract void draw(double x1, double y1, double x2, double y2);

	public void drawDone() {
		updateRoiNumber();
	}

	public final boolean isValid() {
		return getRoiData().isValid();
	}

	public abstract T getRoiData();

	/**
	 * Copies only the cached image size, not the geometry.
	 */
	public void copy(Roi<?> roi) {
		maxX=roi.maxX;
		maxY=roi.maxY;
	}

	protected final void addNodeToFill(Node node) {
		nodesToFill.add(node);
	}

	public Property<Boolean> drawRoiProperty() {
		return drawRoi;
	}

	/**
	 * Returns a one-element list holding modifiedPath, whether or not the ROI is currently
	 * modified.
	 */
	public List<Node> getExactNodes(){
		List<Node> list=new ArrayList<>();
		list.add(modifiedPath);
		return list;
	}

	/**
	 * All bounds used by the handles and by addDeletedShape come from this shape, so a modified
	 * ROI is measured by its erased outline.
	 */
	public Shape getShape() {
		if(getRoiData().isModifiedRoi()) {
			return modifiedPath;
		}
		return getShapeImpl();
	}

	protected abstract Shape getShapeImpl();

	/**
	 * Eight 5-pixel handles centred on the corners and edge midpoints of the shape's layout
	 * bounds, plus a transparent rectangle spanning them that keeps the handles visible while the
	 * pointer is between them.
	 */
	public class ResizeRectangle extends Group {
		private static final int RESIZE_RECTANGLE_SIZE=5;
		private static final String SIZE_UPDATER="sizeUpdater";

		Rectangle hoverRoot=new Rectangle();
		private Rectangle s= new Rectangle(RESIZE_RECTANGLE_SIZE,RESIZE_RECTANGLE_SIZE);
		private Rectangle n= new Rectangle(RESIZE_RECTANGLE_SIZE,RESIZE_RECTANGLE_SIZE);
		private Rectangle w= new Rectangle(RESIZE_RECTANGLE_SIZE,RESIZE_RECTANGLE_SIZE);
		private Rectangle e= new Rectangle(RESIZE_RECTANGLE_SIZE,RESIZE_RECTANGLE_SIZE);
		private Rectangle nw= new Rectangle(RESIZE_RECTANGLE_SIZE,RESIZE_RECTANGLE_SIZE);
		private Rectangle ne= new Rectangle(RESIZE_RECTANGLE_SIZE,RESIZE_RECTANGLE_SIZE);
		private Rectangle sw= new Rectangle(RESIZE_RECTANGLE_SIZE,RESIZE_RECTANGLE_SIZE);
		private Rectangle se= new Rectangle(RESIZE_RECTANGLE_SIZE,RESIZE_RECTANGLE_SIZE);


		public ResizeRectangle() {
			s.getStyleClass().add(SIZE_UPDATER);
			n.getStyleClass().add(SIZE_UPDATER);
			w.getStyleClass().add(SIZE_UPDATER);
			e.getStyleClass().add(SIZE_UPDATER);

			nw.getStyleClass().add(SIZE_UPDATER);
			ne.getStyleClass().add(SIZE_UPDATER);
			sw.getStyleClass().add(SIZE_UPDATER);
			se.getStyleClass().add(SIZE_UPDATER);

			nw.setCursor(Cursor.NW_RESIZE);
			ne.setCursor(Cursor.NE_RESIZE);
			sw.setCursor(Cursor.SW_RESIZE);
			se.setCursor(Cursor.SE_RESIZE);

			n.setCursor(Cursor.N_RESIZE);
			e.setCursor(Cursor.E_RESIZE);
			w.setCursor(Cursor.W_RESIZE);
			s.setCursor(Cursor.S_RESIZE);


			// The signs point from the grabbed handle to its fixed opposite side: nw uses (1,1),
			// so the anchor lies one width to the right and one height down.
			addCornerResizeEvents(nw, 1, 1);
			addCornerResizeEvents(sw, 1, -1);
			addCornerResizeEvents(ne, -1, 1);
			addCornerResizeEvents(se, -1, -1);

			addVerticalResizeEvents(n, 1);
			addVerticalResizeEvents(s, -1);
			addHorizontalResizeEvents(w, 1);
			addHorizontalResizeEvents(e, -1);

			hoverRoot.setFill(Color.TRANSPARENT);
			hoverRoot.xProperty().bind(nw.xProperty());
			hoverRoot.yProperty().bind(nw.yProperty());
			// se.x minus nw.x plus the handle size spans both handles completely.
			hoverRoot.widthProperty().bind(se.xProperty().subtract(nw.xProperty()).add(RESIZE_RECTANGLE_SIZE));
			hoverRoot.heightProperty().bind(se.yProperty().subtract(nw.yProperty()).add(RESIZE_RECTANGLE_SIZE));

			BooleanBinding visible=node.hoverProperty().or(hoverRoot.hoverProperty());
			s.visibleProperty().bind(visible);
			n.visibleProperty().bind(visible);
			w.visibleProperty().bind(visible);
			e.visibleProperty().bind(visible);
			nw.visibleProperty().bind(visible);
			ne.visibleProperty().bind(visible);
			sw.visibleProperty().bind(visible);
			se.visibleProperty().bind(visible);

			getChildren().addAll(hoverRoot, nw, ne, sw, se, n, e, w, s);
		}

		/**
		 * Keeps the shape's x and width and rebuilds y and height from the anchor and pointer.
		 * With anchor 100, a pointer at 80 gives y=80 and height 20, while a pointer at 130 gives
		 * y=100 and height 30, so dragging past the anchor flips the side.
		 */
		private void addVerticalResizeEvents(Rectangle corner, int ySign) {
			EventHandler<? super MouseEvent> cornerResizeDragEvent=value->{
				resizeRoi(getShapeXMin(),
						Math.min(offsetY, value.getY()),
						getShapeWidth(),
						Math.abs(offsetY-value.getY()));
				updateRoiNumber();
				value.consume();
			};
			corner.setOnMouseDragged(cornerResizeDragEvent);
			addResizePressReleaseEvent(corner,0, ySign);
		}

		/**
		 * Same scheme as the vertical case but along x, keeping the shape's y and height.
		 */
		private void addHorizontalResizeEvents(Rectangle corner, int xSign) {
			EventHandler<? super MouseEvent> cornerResizeDragEvent=value->{
				resizeRoi(Math.min(offsetX, value.getX()),
						getShapeYMin(),
						Math.abs(offsetX-value.getX()),
						getShapeHeight());
				updateRoiNumber();
				value.consume();
			};
			corner.setOnMouseDragged(cornerResizeDragEvent);
			addResizePressReleaseEvent(corner, xSign, 0);
		}

		/**
		 * Both axes are rebuilt from the anchor and pointer, so the corner can be dragged across
		 * the fixed corner in either direction.
		 */
		private void addCornerResizeEvents(Rectangle corner, int xSign, int ySign) {
			EventHandler<? super MouseEvent> cornerResizeDragEvent=value->{
				resizeRoi(Math.min(offsetX, value.getX()),
						Math.min(offsetY, value.getY()),
						Math.abs(offsetX-value.getX()),
						Math.abs(offsetY-value.getY()));
				updateRoiNumber();
				value.consume();
			};
			corner.setOnMouseDragged(cornerResizeDragEvent);
			addResizePressReleaseEvent(corner, xSign, ySign);
		}

		/**
		 * On press the anchor is the pointer plus sign times size. Pressing nw at x=50 with width
		 * 40 gives offsetX=90, the right edge. A zero sign leaves that axis at the pointer, and
		 * the edge handlers never read that axis.
		 */
		public void addResizePressReleaseEvent(Rectangle corner, int xSign, int ySign) {
			corner.setOnMousePressed(value->{
				offsetX=value.getX()+Math.signum(xSign)*(getShapeWidth());
				offsetY=value.getY()+Math.signum(ySign)*(getShapeHeight());
				value.consume();
			});
			corner.setOnMouseReleased(STOP_RESIZE_EVENT);
		}

		/**
		 * Handles are offset by half their size so that each one is centred on its edge or corner
		 * point.
		 */
		private void updateResizeRectPos() {
			double xMin=getShapeXMin();
			double yMin=getShapeYMin();
			double xMax=getShapeXMax();
			double yMax=getShapeYMax();

			double xCenter=(xMax+xMin)/2;
			double yCenter=(yMax+yMin)/2;

			nw.setX(xMin-nw.getWidth()/2);
			nw.setY(yMin-nw.getHeight()/2);

			ne.setX(xMax-ne.getWidth()/2);
			ne.setY(yMin-ne.getHeight()/2);

			sw.setX(xMin-sw.getWidth()/2);
			sw.setY(yMax-sw.getHeight()/2);

			se.setX(xMax-se.getWidth()/2);
			se.setY(yMax-se.getHeight()/2);

			n.setX(xCenter-n.getWidth()/2);
			n.setY(yMin-n.getHeight()/2);

			e.setX(xMax-e.getWidth()/2);
			e.setY(yCenter-e.getHeight()/2);

			w.setX(xMin-w.getWidth()/2);
			w.setY(yCenter-w.getHeight()/2);

			s.setX(xCenter-s.getWidth()/2);
			s.setY(yMax-s.getHeight()/2);
		}
	}

	private ResizeRectangle resizeRectangle;
	/**
	 * Every release is consumed, but only a primary-button release commits the ROI to the
	 * controller.
	 */
	final EventHandler<? super MouseEvent> STOP_RESIZE_EVENT=value->{
		value.consume();
		if(value.getButton()==MouseButton.PRIMARY) {
			MdaImage image=roiPane.getCtrl().getImage();
			PositionObj position=image==null?null:image.getPositionObj();
			roiPane.getCtrl().changeRoi(new RoiCameraPosition(camera, getRoiData(), position));
		}
	};
	/**
	 * Every assignment in this class sets 1.0, so in onImageChanged the size comparison is what
	 * decides the redraw.
	 */
	private double ratio=1.0;

	/**
	 * Subtracts the erase shape and stores what remains as pixel polygons. Returns true when
	 * nothing is left, meaning the ROI was fully erased. Path coordinates are shifted by the
	 * shape's scene origin before conversion.
	 */
	public boolean addDeletedShape(Shape shape) {
		Point2D localToScene=getShape().localToScene(0, 0);
		double x=localToScene.getX();
		double y=localToScene.getY();
		Path subtract=(Path)Shape.subtract(getShape(), shape);
		RoiDataMultiPolygon multiPoly=new RoiDataMultiPolygon();
		List<PointDouble> list=null;
		// The current point is tracked so that a cubic curve can start where the previous element
		// ended.
		double lastX=0, lastY=0;
		for(PathElement elem : subtract.getElements()) {
			if(elem instanceof MoveTo moveTo){
				list=new ArrayList<>();
				lastX=moveTo.getX()-x;
				lastY=moveTo.getY()-y;
				list.add(computeRealPoint(lastX, lastY));
			}
			else if(elem instanceof LineTo lineTo){
				lastX=lineTo.getX()-x;
				lastY=lineTo.getY()-y;
				if(list!=null)list.add(computeRealPoint(lastX, lastY));
			}
			else if(elem instanceof CubicCurveTo ccurve){
				// approximate the cubic curve by a list of points
				List<PointDouble> points=Bezier.getPoints(new PointDouble[]{computeRealPoint(lastX, lastY), 
						computeRealPoint(ccurve.getControlX1()-x, ccurve.getControlY1()-y),
						computeRealPoint(ccurve.getControlX2()-x, ccurve.getControlY2()-y),
						computeRealPoint(ccurve.getX()-x, ccurve.getY()-y)}, 10);
				if(list!=null)list.addAll(points);
				lastX=ccurve.getX()-x;
				lastY=ccurve.getY()-y;
			}
			else if(elem instanceof ClosePath){
				// Each ClosePath finishes one polygon; elements of any other kind are ignored.
				multiPoly.addPolygon(new RoiDataPolygon(list));
				list=null;
			}
			// Q curveTo not impl
		}
		// The modified data is replaced even when the subtraction is empty.
		getRoiData().setModifiedRoiData(multiPoly);
		return subtract.getElements().isEmpty();
	}

	/**
	 * Clearing the modified data brings back the subclass shape and bounds.
	 */
	public void resetShape() {
		getRoiData().setModifiedRoiData(null);
	}

	private Path modifiedPath;

	/**
	 * Data is rescaled only when a previous image existed and the size differs: moving from
	 * 512x512 to 1024x1024 doubles every coordinate. A null image resets the cached size to 0.
	 */
	protected void onImageChanged(MdaImage oldImage, MdaImage newImage) {
		if(newImage!=null) {
			double oldRatio=ratio;
			int oldMaxX=maxX, oldMaxY=maxY;
			ratio=1;
			if(oldImage!=null && (maxX!=newImage.getWidth() || maxY!=newImage.getHeight())) {
				onImageSizeChange(maxX, newImage.getWidth(), maxY, newImage.getHeight());
			}
			maxX=newImage.getWidth();
			maxY=newImage.getHeight();
			// The redraw is needed only when the cached size changed.
			if(oldRatio!=ratio || oldMaxX!=maxX || oldMaxY!=maxY) {
				updateVisual();
			}
		}
		else {
			maxX=0;
			maxY=0;
		}
	}

	public boolean isEditable() {
		return false;
	}

	protected RoiEditorView<T> getRoiEditor(){
		return null;
	}

	public void edit() {
		if(isEditable()) {
			showEditor(this);
		}
	}

	/**
	 * If this ROI is the one in the editor, its data listener is removed and the shared window is
	 * closed.
	 */
	@Override
	public void clear() {
		super.clear();
		if(this==curEditedRoi) {
			curEditedRoi.getRoiData().removeListener(curEditListener);
			editorStage.close();
		}
	}

	/**
	 * One editor window is shared by all ROIs; curEditedRoi and curEditListener remember which
	 * data is being watched, so switching ROIs can detach the previous listener.
	 */
	private static Stage editorStage;
	private static StackPane editorRoot;
	private static Roi<?> curEditedRoi;
	private static Runnable curEditListener;
	private static synchronized <U extends RoiDataCommon> void showEditor(Roi<U> roi) {
		RoiEditorView<U> roiEditor=roi.getRoiEditor();
		if(roiEditor!=null) {
			// The previous ROI's listener is removed first, so old data no longer pushes updates
			// into the editor.
			if(curEditedRoi!=null) {
				curEditedRoi.getRoiData().removeListener(curEditListener);
			}
			if(editorStage==null) {
				editorRoot=new StackPane();
				editorRoot.getStyleClass().add("roiEditorRoot");
				editorStage=Utilities.createStage(editorRoot, false, false, true, InscStage.ScreenId.CONFIG_SCREEN);
				// Hiding the window also detaches the listener of whichever ROI was being edited.
				editorStage.showingProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue)->{
					if(!newValue && curEditedRoi!=null) {
						curEditedRoi.getRoiData().removeListener(curEditListener);
					}
				});
			}
			curEditedRoi=roi;
			// The editor is refreshed once now and again on every later change to the data,
			// together with the image size.
			curEditListener=()->roiEditor.update(roi, roi.maxX, roi.maxY);
			roiEditor.update(roi, roi.maxX, roi.maxY);
			roi.getRoiData().addListener(curEditListener);
			editorRoot.getChildren().setAll(roiEditor.getNode());
			// The window is reset to 400 by 400 on every show.
			editorStage.setWidth(400);
			editorStage.setHeight(400);
			editorStage.show();
		}
	}

	/**
	 * These bounds are in display coordinates, taken from the shape node's layout bounds.
	 */
	protected double getShapeXMin() {
		return getShape().getLayoutBounds().getMinX();
	}

	protected double getShapeYMin() {
		return getShape().getLayoutBounds().getMinY();
	}

	protected double getShapeXMax() {
		return getShape().getLayoutBounds().getMaxX();
	}

	protected double getShapeYMax() {
		return getShape().getLayoutBounds().getMaxY();
	}

	protected double getShapeWidth() {
		return getShape().getLayoutBounds().getWidth();
	}

	protected double getShapeHeight() {
		return getShape().getLayoutBounds().getHeight();
	}
}
