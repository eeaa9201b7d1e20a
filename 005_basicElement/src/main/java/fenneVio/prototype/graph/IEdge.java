package fenneVio.prototype.graph;

import java.util.Set;

import fenneVio.edges.IEdgeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection between two cells, with separate light-passing flags for each direction.
 */
public interface IEdge {

    ICell getCell1();

    ICell getCell2();

    /**
     * Compares by reference, not equals. A cell that is neither end returns null, and callers in
     * ICell skip null.
     */
    default ICell getOtherCell(ICell cell) {
        if (cell == getCell1()) {
            return getCell2();
        } else if (cell == getCell2()) {
            return getCell1();
        } else {
            // TODO throw an exception ?
            return null;
        }
    }

    /**
     * @return true if light can go through the cell
     */
    boolean isCell1To2();

    /**
     * @return true if light can go through the cell
     */
    boolean isCell2To1();

    /**
     * Allow light to go through the cell.
     * 
     */
    void setCell1To2(boolean cell1To2);

    /**
     * Allow light to go through the cell.
     */
    void setCell2To1(boolean cell2To1);

    /**
     * Set the lights coming from the given source.
     */
    void setLights(ICell source, Set<Light> lights);

    /**
     * Get light.
     */
    Set<Light> getLights(ICell destCell);

    /**
     * Add visual observer.
     */
    void addView(IEdgeView view);

    /**
     * Remove visual observer.
     */
    void removeView(IEdgeView view);

    /**
     * Serialises this edge to JSON.
     */
    JSONObject toJson() throws JSONException;

}
