/*
 * Draws a box in oblique projection from JavaFX shapes, with evenly spaced horizontal slices
 * across its height and a draggable cursor on its back right edge. Changing a size, the slice
 * count or the slice post-processor fires a property override that calls refresh, which rebuilds
 * every edge line and slice polygon from scratch. Hidden edges sit in a pane behind the slices and
 * visible edges in a pane above them, so the slices appear to be inside the box. The cursor and
 * the clickable slices both express position as a ratio, 0 at the top and 1 at the bottom.
 */
package view.configuration.mda;

import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.DoubleConsumer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;

public class CubeWithSlices extends StackPane{
	private static final int SLICE_NUMBER_MAX = 1000;
	private static final String STYLE_CLASS_SLICE = "slice";
	private static final String STYLE_CLASS_LINE = "line";

	/**
	 * Each size override calls refresh when its value changes, so setting a size redraws every
	 * shape. X is width, Y is height and Z is depth, and half of Z sets the perspective offset.
	 */
	private DoubleProperty sizeX = new SimpleDoubleProperty(125) {
		protected void invalidated() {
			super.invalidated();
			refresh();
		}
	}, sizeY = new SimpleDoubleProperty(250) {
		protected void invalidated() {
			super.invalidated();
			refresh();
		}
	}, sizeZ = new SimpleDoubleProperty(100) {
		protected void invalidated() {
			super.invalidated();
			refresh();
		}
	};
	private ObjectProperty<BiConsumer<Polygon, Integer>> slicePostProcessor = new SimpleObjectProperty<BiConsumer<Polygon, Integer>>(null) {
		protected void invalidated() {
			super.invalidated();
			refresh();
		}
	};
	/**
	 * Vertical cursor position from 0 at the top of the back face to 1 at its bottom; only the
	 * cursor's binding uses it, and changing it does not trigger refresh.
	 */
	private DoubleProperty cursorPositionRatio = new SimpleDoubleProperty(0);
	
	private StackPane cursor = new StackPane();
	private Pane foreground = new Pane();
	private Pane slices = new Pane();
	private Pane background = new Pane();
	private IntegerProperty sliceNb = new SimpleIntegerProperty() {
		protected void invalidated() {
			super.invalidated();
			refresh();
		}
	};
	private DoubleConsumer onClickedListeners;
		
	public CubeWithSlices() {
		// Clips to the layout bounds so shapes or a cursor reaching past the pane are not painted
		// outside it.
		this.clipProperty().bind(Bindings.createObjectBinding(() -> {
			Bounds layoutBounds = getLayoutBounds();
			return new Rectangle(
					layoutBounds.getMinX(), 
					layoutBounds.getMinY(), 
					layoutBounds.getWidth(), 
					layoutBounds.getHeight()
					);
		}, layoutBoundsProperty()));
		foreground.setMouseTransparent(true);
		background.setMouseTransparent(true);
		foreground.getStyleClass().add("foreground");
		background.getStyleClass().add("background");
		refresh();
		
		cursor.translateXProperty().bind(sizeX.add(sizeZ.divide(2)));
		// Puts the cursor on the back right edge at height sizeY times the ratio, minus half its
		// own height so that it is centred there; sizeY 250 and ratio 0.4 put its centre at y 100.
		cursor.translateYProperty().bind(sizeY.multiply(cursorPositionRatio).subtract(cursor.heightProperty().divide(2)));
		cursor.getStyleClass().add("cursor");
		
		this.getStyleClass().add("cube");
		
		var root = new Pane();

		cursor.setOnMouseDragged(e -> {
			System.out.println("dragged");
			double y = e.getY();
			var screenToLocal = root.screenToLocal(e.getScreenX(), e.getScreenY());
			// Converts the pointer to root coordinates, clamps to 0..sizeY and divides; y 300 with
			// sizeY 250 clamps to ratio 1, and y -20 gives 0.
			double ratio = NumberClamp.clamp(screenToLocal.getY(), 0, sizeY.get()) / sizeY.get();
			cursorPositionRatio.set(ratio);
		});
		
		// Child order sets painting order: hidden edges, then slices, then visible edges, then the
		// cursor on top.
		root.getChildren().addAll(background, slices, foreground, cursor);
		getChildren().add(root);
	}
	
	public void refresh() {
		drawCube();
		drawSlices();
	}
	
	private void drawCube() {
		// Define cube dimensions and perspective offsets
		double offsetX = getSizeZ() / 2; // Perspective depth offset
		double offsetY = getSizeZ() / 2; // Perspective height offset

		// Define coordinates for the cube
		double cubeX = 0, cubeY = offsetY;  // Adjust height to align with depth
		// With the default sizes 125, 250 and 100 the offset is 50, so the front face spans
		// (0,50)-(125,300) and the back face spans (50,0)-(175,250).
		double[][] front = new double[][] {
			{cubeX, cubeY}, {cubeX + getSizeX(), cubeY}, {cubeX + getSizeX(), cubeY + getSizeY()}, {cubeX, cubeY + getSizeY()}
		};

		double[][] back = new double[][] {
			{cubeX + offsetX, cubeY - offsetY}, {cubeX + getSizeX() + offsetX, cubeY - offsetY}, {cubeX + getSizeX() + offsetX, cubeY + getSizeY() - offsetY}, {cubeX + offsetX, cubeY + getSizeY() - offsetY}
		};

		// Draw front face
		var frontFace = new Polygon(
				front[0][0], front[0][1],
				front[1][0], front[1][1],
				front[2][0], front[2][1],
				front[3][0], front[3][1]
		);
		frontFace.setStroke(Color.BLACK);
		frontFace.setFill(null); // Transparent face
		
		frontFace.getStyleClass().add(STYLE_CLASS_LINE);

		// Draw back face (top, right, bottom, left edges)
		var topBack = createLine(back[0], back[1], Color.GRAY, false);
		var rightBack = createLine(back[1], back[2], Color.GRAY, false);
		var bottomBack = createLine(back[2], back[3], Color.GRAY, true);
		var leftBack = createLine(back[3], back[0], Color.GRAY, true);
		var conn0 = createLine(front[0], back[0], Color.BLACK, false);
		var conn1 = createLine(front[1], back[1], Color.BLACK, false);
		var conn2 = createLine(front[2], back[2], Color.BLACK, false);
		var conn3 = createLine(front[3], back[3], Color.BLACK, true);

		// The dashed bottom-back and left-back edges and the bottom-left connector go behind the
		// slices; setAll replaces the previous drawing.
		background.getChildren().setAll(bottomBack, leftBack, conn3);
		foreground.getChildren().setAll(frontFace, topBack, rightBack, conn0, conn1, conn2);
	}
	
	private void drawSlices() {
		List<Node> nextSlices = new ArrayList<>();
		int sliceNbLoc = getSliceNb();
		// Counts outside 1..999 leave no slices. Iterating from the last index down adds the
		// lowest slice first, so higher slices paint over lower ones.
		if(sliceNbLoc > 0 && sliceNbLoc < SLICE_NUMBER_MAX) {
			for (int i = sliceNbLoc-1; i >= 0; i--) {
				Polygon slice = createSlice(i);
				nextSlices.add(slice);
			}
		}
		slices.getChildren().setAll(nextSlices);
	}
	
	/**
	 * The ratio is the index divided by the count minus one, with the divisor floored at 1 to
	 * avoid dividing by zero. Five slices give 0, 0.25, 0.5, 0.75 and 1, and a single slice gets
	 * 0, the top face.
	 */
	private Polygon createSlice(int sliceIndex) {
		//Plus sliceIndex est proche du 1, plus l'altitude (y) est proche du 1 aussi
		double ratio = (double)sliceIndex / Math.max(1, getSliceNb()-1);
		// Perspective sizing of slices
		double offsetX = getSizeZ() / 2;
		double offsetY = getSizeZ() / 2;

		double cubeX = 0, cubeY = offsetY; // Adjust height to align with depth
		
		// Both edges move down by sizeY times the ratio. With the default sizes and ratio 0.5 the
		// front edge is at y 175 and the back edge at y 125, so ratios 0 and 1 line up with the
		// top and bottom faces.
		double yFront = cubeY + (getSizeY() * ratio);
		double yBack = cubeY - offsetY + (getSizeY() * ratio);
		double[][] slicePoints = new double[][]{
			{cubeX, yFront}, 
			{cubeX + getSizeX(), yFront},
			{cubeX + getSizeX() + offsetX, yBack}, 
			{cubeX + offsetX, yBack}
		};

		Polygon slice = new Polygon(
				slicePoints[0][0], slicePoints[0][1],
				slicePoints[1][0], slicePoints[1][1],
				slicePoints[2][0], slicePoints[2][1],
				slicePoints[3][0], slicePoints[3][1]
		);
		
		slice.getStyleClass().add(STYLE_CLASS_SLICE);

		// A click reports the slice on the same ratio scale as cursorPositionRatio. The
		// post-processor runs last, so it can restyle or replace handlers on the finished polygon.
		slice.setOnMouseClicked(e -> {onClickedListeners.accept(ratio);});
		if(getSlicePostProcessor() != null) getSlicePostProcessor().accept(slice, sliceIndex);

		return slice;
	}
	private static Line createLine(double[] start, double[] end, Color color, boolean dashed) {
		Line line = new Line(start[0], start[1], end[0], end[1]);
		line.getStyleClass().add(STYLE_CLASS_LINE);
		line.setStroke(color);
		if(dashed) {
			// Dashes and gaps of 5 units mark edges hidden behind the front of the box.
			line.getStrokeDashArray().addAll(5d , 5d);
		}
		return line;
	}
	
	/*
	 * Getters / Setters
	 * 
	 */
	
	public void setOnClickedListeners(DoubleConsumer onClickedListeners) {
		this.onClickedListeners = onClickedListeners;
	}


	public IntegerProperty sliceNbProperty() {
		return sliceNb;
	}

	public int getSliceNb() {
		return sliceNb.get();
	}

	public void setSliceNb(int sliceNb) {
		this.sliceNb.set(sliceNb);
	}

	public DoubleProperty sizeXProperty() {
		return sizeX;
	}

	public double getSizeX() {
		return sizeX.get();
	}

	public void setSizeX(double sizeX) {
		this.sizeX.set(sizeX);
	}

	public DoubleProperty sizeYProperty() {
		return sizeY;
	}

	public double getSizeY() {
		return sizeY.get();
	}

	public void setSizeY(double sizeY) {
		this.sizeY.set(sizeY);
	}

	public DoubleProperty sizeZProperty() {
		return sizeZ;
	}

	public double getSizeZ() {
		return sizeZ.get();
	}

	public void setSizeZ(double sizeZ) {
		this.sizeZ.set(sizeZ);
	}

	public DoubleProperty cursorPositionRatioProperty() {
		return cursorPositionRatio;
	}

	public double getCursorPositionRatio() {
		return cursorPositionRatio.get();
	}

	public void setCursorPositionRatio(double cursorPositionRatio) {
		this.cursorPositionRatio.set(cursorPositionRatio);
	}

	public ObjectProperty<BiConsumer<Polygon, Integer>> slicePostProcessorProperty() {
		return slicePostProcessor;
	}

	public BiConsumer<Polygon, Integer> getSlicePostProcessor() {
		return slicePostProcessor.get();
	}

	public void setSlicePostProcessor(BiConsumer<Polygon, Integer> slicePostProcessor) {
		this.slicePostProcessor.set(slicePostProcessor);
	}
}
