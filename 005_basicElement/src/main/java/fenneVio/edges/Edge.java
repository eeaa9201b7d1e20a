/*
 * Links two cells by an edge whose two directions can be switched on and off separately, and holds
 * the set of lights flowing along each direction that is on. The direction setters add or remove
 * the edge in the cells' source and destination lists, then call updateLight on the origin cell
 * and notify the views. setLights takes lights from an origin cell, stores them for that
 * direction, then notifies the views and the target cell, and getLights reads them back by
 * destination cell. Views register through addView and are all notified by fireListeners. The JSON
 * constructor resolves the cell names against the model, and toJson writes the same keys back.
 */
package fenneVio.edges;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import fenneVio.prototype.graph.ICell;
import fenneVio.prototype.graph.IEdge;
import fenneVio.prototype.graph.Light;
import fenneVio.prototype.graph.FenneVioModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Edge implements IEdge {

  private final ICell cell1;
  private final ICell cell2;
  /**
   * Starts false so that the constructors' setCell1To2(true) counts as a change and registers the
   * edge with both cells; starting true would skip that registration.
   */
  private boolean cell1To2 = false;
  /**
   * Lights arriving at cell2 from cell1, filled only by setLights while cell1To2 is on.
   */
  private Set<Light> lights1To2 = new HashSet<>();
  private boolean cell2To1 = false;
  private Set<Light> lights2To1 = new HashSet<>();
  private List<IEdgeView> views = new ArrayList<>();

  /**
   * Set while fireListeners is dispatching, so a nested notification raised by a view is dropped
   * rather than re-entering the loop.
   */
  private boolean updating;

  public Edge(JSONObject json, FenneVioModel model) throws JSONException {
    final String cell1Name = json.getString("start");
    final String cell2Name = json.getString("end");
    ICell cell1Tmp = null;
    ICell cell2Tmp = null;
    // Because of the else-if, a cell is never taken as cell2 when its name matches start. An edge
    // whose start and end are the same name leaves cell2Tmp null and throws. With duplicate names
    // the last match wins.
    for (final ICell cell : model.getAllCells()) {
      if (cell.getName().equals(cell1Name)) {
        cell1Tmp = cell;
      } else if (cell.getName().equals(cell2Name)) {
        cell2Tmp = cell;
      }
    }
    if (cell1Tmp != null && cell2Tmp != null) {
      cell1 = cell1Tmp;
      cell2 = cell2Tmp;
      // A missing StartToEnd defaults to true and a missing EndToStart to false, giving a one-way
      // edge from start to end.
      setCell1To2(json.optBoolean("StartToEnd", true));
      setCell2To1(json.optBoolean("EndToStart", false));
    } else {
      throw new IllegalArgumentException("Cells must be not null");
    }
  }

  public Edge(final ICell source, final ICell target, final boolean bidirectionnal) {
    if (source == null) {
      throw new IllegalArgumentException("Source cannot be null");
    }
    if (target == null) {
      throw new IllegalArgumentException("Target cannot be null");
    }
    cell1 = source;
    cell2 = target;
    setCell1To2(true);
    setCell2To1(bidirectionnal);
  }

  @Override
  public ICell getCell1() {
    return cell1;
  }

  @Override
  public ICell getCell2() {
    return cell2;
  }

  @Override
  public void setCell1To2(final boolean cell1To2) {
    // Unchanged values return early, so repeated calls never register the edge twice or notify
    // views again.
    if (this.cell1To2 != cell1To2) {
      this.cell1To2 = cell1To2;

      if (this.cell1To2) {
        this.cell1.addDestinationEdge(this);
        this.cell2.addSourceEdge(this);
      } else {
        this.cell1.removeDestinationEdge(this);
        this.cell2.removeSourceEdge(this);
      }
      // cell1 is the origin of this direction, so it is asked to update its light after the lists
      // change.
      cell1.updateLight();
      fireListeners(IEdgeView::directionChanged);
    }
  }

  @Override
  public void setCell2To1(final boolean cell2To1) {
    if (this.cell2To1 != cell2To1) {
      this.cell2To1 = cell2To1;

      if (this.cell2To1) {
        this.cell2.addDestinationEdge(this);
        this.cell1.addSourceEdge(this);
      } else {
        this.cell2.removeDestinationEdge(this);
        this.cell1.removeSourceEdge(this);
      }
      cell2.updateLight();
      fireListeners(IEdgeView::directionChanged);
    }
  }

  @Override
  public boolean isCell1To2() {
    return this.cell1To2;
  }

  @Override
  public boolean isCell2To1() {
    return this.cell2To1;
  }

  @Override
  public void addView(final IEdgeView view) {
    views.add(view);
  }

  @Override
  public void removeView(final IEdgeView view) {
    views.remove(view);
  }

  @Override
  public void setLights(final ICell originCell, final Set<Light> lights) {
    // Lights are taken only from an endpoint whose outgoing direction is on. For example, a call
    // from cell2 while cell2To1 is false does nothing.
    if (originCell == cell1 && cell1To2) {
      setLight(cell2, lights1To2, lights);
    } else if (originCell == cell2 && cell2To1) {
      setLight(cell1, lights2To1, lights);
    }
  }

  private void setLight(final ICell targetCell, final Set<Light> lightsToUpdate,
      final Set<Light> newLights) {
    // A null set counts as empty. Stored {} with new null is skipped, since equals(null) alone
    // would fail. Stored {red} with new null clears the set and notifies.
    if (!(lightsToUpdate.isEmpty() && newLights == null) && !lightsToUpdate.equals(newLights)) {
      lightsToUpdate.clear();
      if (newLights != null) {
        lightsToUpdate.addAll(newLights);
      }
      // Views are notified before the target cell recomputes its light.
      fireListeners(IEdgeView::updateLights);
      targetCell.updateLight();
    }
  }

  @Override
  public Set<Light> getLights(final ICell destCell) {
    // Looked up by destination: cell1 gets the 2→1 lights. The result is a read-only view, and it
    // is empty for a non-endpoint or a disabled direction, even if lights were stored earlier.
    if (destCell == cell1 && cell2To1) {
      return Collections.unmodifiableSet(lights2To1);
    } else if (destCell == cell2 && cell1To2) {
      return Collections.unmodifiableSet(lights1To2);
    }
    return Collections.emptySet();
  }

  private void fireListeners(final Consumer<IEdgeView> consumer) {
    if (!updating) {
      updating = true;
      for (final IEdgeView view : views) {
        consumer.accept(view);
      }
      updating = false;
    }
  }

  @Override
  public JSONObject toJson() throws JSONException {
    // Uses the same keys the JSON constructor reads, so the output can be loaded back through the
    // model.
    final JSONObject tempedge = new JSONObject();
    tempedge.put("start", getCell1().getName());
    tempedge.put("end", getCell2().getName());
    tempedge.put("StartToEnd", cell1To2);
    tempedge.put("EndToStart", cell2To1);
    return tempedge;
  }

  @Override
  public String toString() {
    // For example, "A <-> B" when both directions are on and "A -> B" when only cell1 to cell2 is
    // on.
    return cell1 + " " + (cell2To1 ? "<" : "") + "-" + (cell1To2 ? ">" : "") + " " + cell2;
  }
}
