/*
 * Draws an edge as a JavaFX group of lines between its two cells. Each enabled direction shows
 * either one default line, when it carries no lights, or one line per light coloured by that
 * light. The view registers with the edge, and updateLights rebuilds the children and then calls
 * updatePosition. updatePosition scales the cells' positions by the graph's width and height and
 * shifts the lines sideways. The stroke width comes from the CSS property -fx-stroke-width, with a
 * default of 12, and changing it lays the lines out again. In edit mode, right-clicking offers to
 * remove the edge from the model.
 */
package fenneVio.edges;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javafx.beans.property.DoubleProperty;
import javafx.css.CssMetaData;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Line;

import fenneVio.prototype.graph.IEdge;
import fenneVio.prototype.graph.Light;
import fenneVio.prototype.graph.FenneVioView;

public class EdgeView extends Group implements IEdgeView {

  private final List<Line> lines12 = new ArrayList<>();
  private final Line defaultLine12;
  private final List<Line> lines21 = new ArrayList<>();
  private final Line defaultLine21;
  private FenneVioView graph;
  private final IEdge edge;

  private StyleableDoubleProperty edgeStrokeWidth;

  public EdgeView(final FenneVioView graph, final IEdge edge) {
    getStyleClass().add("microscopeEdge");
    // The id follows the edge's text form, for example "A -> B".
    setId(edge.toString());
    this.graph = graph;
    this.edge = edge;
    // Registering makes the edge call updateLights here whenever its lights change.
    edge.addView(this);
    // The default lines are created once and re-added by updateLights whenever a direction has no
    // lights.
    defaultLine12 = createLine();
    defaultLine12.getStyleClass().add("microscopeEdgeDefault");
    defaultLine21 = createLine();
    defaultLine21.getStyleClass().add("microscopeEdgeDefault");
    updateLights();
    updatePosition();
    // Only in edit mode is the menu shown and the event consumed; otherwise the request passes on
    // unhandled.
    setOnContextMenuRequested(contextMenuEvent -> {
      if (graph.isEditMode()) {
        final ContextMenu contextMenu = new ContextMenu();
        final MenuItem item = new MenuItem("Remove Edge");
        contextMenu.getItems().add(item);
        item.setOnAction(actionEvent -> {
          graph.getModel().removeEdge(edge);
          contextMenu.hide();
        });
        contextMenu.show(getScene().getWindow(),
            contextMenuEvent.getScreenX(),
            contextMenuEvent.getScreenY());
        contextMenuEvent.consume();
      }
    });
  }

  private Line createLine() {
    final Line line = new Line();
    line.getStyleClass().add("microscopeEdge");
    // Each line offers the same removal menu on a secondary-button press.
    line.setOnMousePressed(event -> handleToRemoveLine(event));
    return line;
  }

  public void onPositionChanged() {
    updatePosition();
  }

  public void updatePosition() {
    // When both directions are on, the 1→2 lines are shifted by +width and the 2→1 lines by
    // -width, so they run side by side. A single direction stays centred on the line between the
    // cells.
    final boolean bidirectional = edge.isCell1To2() && edge.isCell2To1();
    final double offset = getEdgeStrokeWidth();
    updatePositions(defaultLine12, lines12, bidirectional ? offset : 0);
    updatePositions(defaultLine21, lines21, bidirectional ? -offset : 0);
  }

  private void updatePositions(final Line defaultLine, final List<Line> lines, final double offsetBase) {
    int idx = 0;
    double offsetX;
    double offsetY;
    final double cell1PosX = edge.getCell1().getPosX();
    final double cell1PosY = edge.getCell1().getPosY();
    final double cell2PosX = edge.getCell2().getPosX();
    final double cell2PosY = edge.getCell2().getPosY();
    final double srcTargetDist = Math.sqrt((cell1PosX - cell2PosX) * (cell1PosX - cell2PosX)
        + (cell1PosY - cell2PosY) * (cell1PosY - cell2PosY));

    final double edgeWidth = getEdgeStrokeWidth();

    // (dy, -dx)/dist is the unit normal of the cell-to-cell direction, so offsetBase moves the
    // line sideways without changing its length.
    offsetX = offsetBase * (cell2PosY - cell1PosY) / srcTargetDist;
    offsetY = offsetBase * -(cell2PosX - cell1PosX) / srcTargetDist;
    defaultLine.setStartX(cell1PosX * graph.getWidth() + offsetX);
    defaultLine.setStartY(cell1PosY * graph.getHeight() + offsetY);
    defaultLine.setEndX(cell2PosX * graph.getWidth() + offsetX);
    defaultLine.setEndY(cell2PosY * graph.getHeight() + offsetY);

    for (final Line line : lines) {
      // Spreads the coloured lines across the stroke width. With a width of 12 and 3 lines, the
      // offsets are -3, 1 and 5 and each stroke is 4. With 2 lines they are -3 and 3 at stroke 6.
      // A single line sits at offsetBase with the full width. offsetBase is added to every offset.
      final double offset = edgeWidth
          * ((double) idx / lines.size() - (lines.size() == 1 ? 0 : .25)) + offsetBase;
      offsetX = offset * (cell2PosY - cell1PosY) / srcTargetDist;
      offsetY = offset * -(cell2PosX - cell1PosX) / srcTargetDist;
      line.setStartX(cell1PosX * graph.getWidth() + offsetX);
      line.setStartY(cell1PosY * graph.getHeight() + offsetY);
      line.setEndX(cell2PosX * graph.getWidth() + offsetX);
      line.setEndY(cell2PosY * graph.getHeight() + offsetY);
      line.setStrokeWidth(edgeWidth / lines.size());
      idx++;
    }
  }

  @Override
  public void updateLights() {
    // All old lines are removed first; a disabled direction then adds nothing back and is not
    // drawn.
    getChildren().clear();
    // getLights(cell2) returns the lights travelling from cell1 to cell2.
    updateLights(lines12, defaultLine12, edge.getLights(edge.getCell2()), edge.isCell1To2());
    updateLights(lines21, defaultLine21, edge.getLights(edge.getCell1()), edge.isCell2To1());
    // Newly created lines have no coordinates until they are positioned here.
    updatePosition();
  }

  /**
   * A direction change alone leaves the drawn lines as they are until updateLights runs.
   */
  @Override
  public void directionChanged() {}

  protected void updateLights(final List<Line> lines, final Line defaultLine,
      final Set<Light> lights, final boolean directionEnable) {
    // Previous coloured lines are discarded, and fresh Line objects are created on every rebuild.
    lines.clear();
    if (directionEnable) {
      if (lights.isEmpty()) {
        getChildren().add(defaultLine);
      } else {
        for (final Light light : lights) {
          final Line line = createLine();
          // Every coloured line shares the id "colorEdge".
          line.setId("colorEdge");
          line.setStroke(light.getColor());
          lines.add(line);
          getChildren().add(line);
        }
      }
    }
  }

  public void handleToRemoveLine(final MouseEvent event) {
    if (event.isSecondaryButtonDown() && graph.isEditMode()) {
      final ContextMenu contextMenu = new ContextMenu();
      final MenuItem item = new MenuItem("Remove Edge");
      contextMenu.getItems().add(item);
      item.setOnAction(actionEvent -> graph.getModel().removeEdge(edge));
      contextMenu.show(this, event.getScreenX(), event.getScreenY());
      event.consume();
    }
  }

  // StyleableProperties
  private static class StyleableProperties {
    /**
     * Serves both as the CSS initial value and as the width read before the property exists.
     */
    private static final double DEFAULT_EDGE_STROKE_WIDTH = 12.0;

    private static final CssMetaData<EdgeView, Number> STROKE_WIDTH = new CssMetaData<EdgeView, Number>(
        "-fx-stroke-width",
        StyleConverter.getSizeConverter(),
        DEFAULT_EDGE_STROKE_WIDTH) {
      @Override
      public boolean isSettable(final EdgeView node) {
        return true;
      }

      @Override
      public StyleableProperty<Number> getStyleableProperty(final EdgeView node) {
        // The double cast turns the DoubleProperty into the StyleableProperty<Number> that
        // CssMetaData expects.
        return (StyleableProperty) (StyleableDoubleProperty) node.edgeStrokeWidthProperty();
      }
    };

    private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
    static {
      // Keeps Node's own CSS properties and adds the stroke width, so standard Node styling still
      // applies.
      final List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>(
          Node.getClassCssMetaData());
      styleables.add(STROKE_WIDTH);
      STYLEABLES = Collections.unmodifiableList(styleables);
    }
  }

  public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
    return StyleableProperties.STYLEABLES;
  }

  @Override
  public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
    return getClassCssMetaData();
  }

  public double getEdgeStrokeWidth() {
    // Reads the default without creating the property just to answer the question.
    return edgeStrokeWidth == null
        ? StyleableProperties.DEFAULT_EDGE_STROKE_WIDTH
        : edgeStrokeWidthProperty().get();
  }

  public final DoubleProperty edgeStrokeWidthProperty() {
    if (edgeStrokeWidth == null) {
      // Created lazily. invalidated lays the lines out again whenever CSS or code changes the
      // width.
      edgeStrokeWidth = new StyleableDoubleProperty(StyleableProperties.DEFAULT_EDGE_STROKE_WIDTH) {
        @Override
        public void invalidated() {
          updatePosition();
        }

        @Override
        public CssMetaData<EdgeView, Number> getCssMetaData() {
          return StyleableProperties.STROKE_WIDTH;
        }

        @Override
        public Object getBean() {
          return EdgeView.this;
        }

        @Override
        public String getName() {
          // The bean property is named "edgeWidth" while its CSS name is -fx-stroke-width.
          return "edgeWidth";
        }
      };
    }
    return edgeStrokeWidth;
  }
}
