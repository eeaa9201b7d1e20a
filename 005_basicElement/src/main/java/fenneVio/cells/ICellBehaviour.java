/*
 * Contract for a cell behaviour: an icon and its rotation, edge-to-edge emissions, light emission
 * edges and JSON serialisation.
 */
package fenneVio.cells;

import java.util.List;
import java.util.Map;
import java.util.Set;

import fenneVio.prototype.graph.IEdge;

import org.json.JSONException;
import org.json.JSONObject;

public interface ICellBehaviour {

    String getIcon();

    double getIconRotation();

    Set<IEdge> getEmission(IEdge edge);

    JSONObject toJson() throws JSONException;

    Map<IEdge, Set<IEdge>> getEmissionMap();

    List<IEdge> getCellLightEmission();
}
