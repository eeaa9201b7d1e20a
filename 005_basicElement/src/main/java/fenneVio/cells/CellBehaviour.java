/*
 * Holds a cell's light-routing settings and converts them to and from JSON: the icon, its
 * rotation, the default outgoing edges that receive light, and target sets for each incoming edge.
 * When built from JSON, neighbours are known only by cell name, so the names are kept in pending
 * fields. The getters resolve those names lazily against the cell's source and destination edges.
 * Once every name resolves, the getters swap in the edge form and drop the names. toJson reads
 * through the same getters, so it writes out the names of resolved edges.
 */
package fenneVio.cells;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fenneVio.prototype.graph.ICell;
import fenneVio.prototype.graph.IEdge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellBehaviour implements ICellBehaviour {

    /**
     * The cell whose edges are resolved; every stored name is the name of the cell at the other
     * end of an edge, as seen from this cell.
     */
    private final ICell cell;

    private static final String LIGHT_TARGETS = "LightTargets";
    private static final String EDGE_TARGETS = "EdgeTargets";
    private static final String ICON_ROTATION = "iconRotation";
    private static final String ICON = "icon";
    private static final String TARGETS = "Targets";
    private static final String SOURCE = "Source";

    /**
     * Non-null only while names read from JSON are still unresolved; null means cellLightEmissions
     * is authoritative.
     */
    private List<String> cellLightEmissionNames = null;
    private List<IEdge> cellLightEmissions = null;

    /**
     * Pending form of emissionMap, keyed by source cell name; set to null once resolution has
     * fully succeeded.
     */
    private Map<String, Set<String>> emissionMapTmp = null;
    private Map<IEdge, Set<IEdge>> emissionMap = null;

    private String icon;
    private double iconRotation;

    public CellBehaviour(ICell cell) {
        // Defaults: no emissions, no per-source targets, no icon and zero rotation.
        this(cell, Collections.emptyList(), Collections.emptyMap(), null, 0d);
    }

    public CellBehaviour(ICell cell, List<IEdge> emissionsDefault, Map<IEdge, Set<IEdge>> emissionMap, String icon, double iconRotation) {
        this.cell = cell;

        // Shallow copies of the given list and map, so later changes by the caller to those
        // collections do not reach this behaviour.
        this.cellLightEmissions = new ArrayList<>(emissionsDefault);
        this.emissionMap = new HashMap<>(emissionMap);
        this.icon = icon;
        this.iconRotation = iconRotation;
    }

    /**
     * Constructs from a JSON object
     */
    public CellBehaviour(ICell microscopeCell, JSONObject json) throws JSONException {
        this.cell = microscopeCell;
        // Missing keys fall back to a null icon and zero rotation.
        this.icon = json.optString(ICON, null);
        this.iconRotation = json.optDouble(ICON_ROTATION, 0d);

        cellLightEmissionNames = new ArrayList<>();
        if (json.has(LIGHT_TARGETS)) {
            JSONArray targetsJson = json.getJSONArray(LIGHT_TARGETS);

            for (int i = 0; i < targetsJson.length(); ++i) {
                cellLightEmissionNames.add(targetsJson.getString(i) );
            }
        }

        // Each EdgeTargets entry needs both Source and Targets, otherwise a JSONException is
        // thrown. A repeated source name keeps only the last entry's targets, and duplicate target
        // names collapse into one in the set.
        emissionMapTmp = new HashMap<>();
        if (json.has(EDGE_TARGETS)) {
            JSONArray srcAndTargetsJson = json.getJSONArray(EDGE_TARGETS);

            for (int i = 0; i < srcAndTargetsJson.length(); ++i) {
                String srcName = srcAndTargetsJson.getJSONObject(i).getString(SOURCE);
                JSONArray targetsJson = srcAndTargetsJson.getJSONObject(i).getJSONArray(TARGETS);

                Set<String> targetList = new HashSet<>();
                for (int j = 0; j < targetsJson.length(); ++j) {
                    targetList.add(targetsJson.getString(j) );
                }

                emissionMapTmp.put(srcName, targetList);
            }
        }
    }

    public void setEmissionsDefault(List<IEdge> edges) {
        // Clearing the pending names makes the given edges authoritative; a null argument leaves
        // an empty list.
        cellLightEmissionNames = null;
        if (cellLightEmissions == null) {
            cellLightEmissions = new ArrayList<>();
        }

        cellLightEmissions.clear();
        if (edges != null) {
            cellLightEmissions.addAll(edges);
        }
    }

    @Override
    public double getIconRotation() {
        return iconRotation;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(ICON, icon);
        // A NaN or infinite rotation is left out because JSONObject rejects non-finite numbers;
        // reading such JSON back then yields 0.
        if (Double.isFinite(iconRotation)) {
            json.put(ICON_ROTATION, iconRotation);
        }

        JSONArray emissionsDefaultJson = new JSONArray();
        // This call triggers lazy resolution; while some names are still unresolved, only the
        // resolved neighbours are written.
        for (IEdge e : getCellLightEmission()) {
            emissionsDefaultJson.put(e.getOtherCell(cell).getName());
        }
        json.put(LIGHT_TARGETS, emissionsDefaultJson);

        //--- Get specific targets
        JSONArray emissionsJson = new JSONArray();
        for (Map.Entry<IEdge, Set<IEdge>> entry : this.getEmissionMap().entrySet()) {
            JSONObject specificEmissionJson = new JSONObject();
            specificEmissionJson.put(SOURCE, entry.getKey().getOtherCell(cell).getName());

            JSONArray specificTargets = new JSONArray();
            for (IEdge e : entry.getValue()) {
                specificTargets.put(e.getOtherCell(cell).getName());
            }
            specificEmissionJson.put(TARGETS, specificTargets);

            emissionsJson.put(specificEmissionJson);
        }
        
        json.put(EDGE_TARGETS, emissionsJson);
        
        return json;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public List<IEdge> getCellLightEmission() {
        List<IEdge> res;
        
        // Fast path once names are resolved or edges were set directly.
        if ((cellLightEmissions != null) && (cellLightEmissionNames == null) ) {
            res = cellLightEmissions;
        }
        else {
            res = new ArrayList<>();
            // Each name is matched to the first destination edge whose far cell has that name, and
            // names with no match are skipped. Example: names [A, B] with only an edge to A yields
            // [A] of size 1, so the names are kept and resolution is retried on the next call.
            for (String emissionName : cellLightEmissionNames) {
                for (IEdge edge : cell.getDestinationEdges()) {
                    if (emissionName.equals(edge.getOtherCell(cell).getName())) {
                        res.add(edge);
                        break;
                    }
                }
            }    
            
            //--If everything went well, replace the refs
            if (res.size() == cellLightEmissionNames.size()) {
                cellLightEmissionNames = null;
                cellLightEmissions = res;
            }
        }
        
        return res;
    }

    @Override
    public Map<IEdge, Set<IEdge>> getEmissionMap() {
        Map<IEdge, Set<IEdge>> map;
        
        if ((emissionMap != null) && (emissionMapTmp == null) ) {
            map = emissionMap;
        }
        else {
            map = new HashMap<>();
            boolean validMap = true;
            
            // For each pending source name, find the first source edge coming from that cell, then
            // resolve each target name against the destination edges.
            for (Map.Entry<String, Set<String>> entry : emissionMapTmp.entrySet()) {
                String sourceCellName = entry.getKey();

                IEdge sourceEdge = null;
                for (IEdge edgeTmp : cell.getSourceEdges()) {
                    if (sourceCellName.equals(edgeTmp.getOtherCell(cell).getName())) {
                        sourceEdge = edgeTmp;
                        break;
                    }
                }
                
                Set<IEdge> emission = new HashSet<>();
                for (String targetCellName : entry.getValue()) {
                    for (IEdge edge : cell.getDestinationEdges()) {
                        if (targetCellName.equals(edge.getOtherCell(cell).getName())) {
                            emission.add(edge);
                            break;
                        }
                    }
                }
                
                //-- If did not work, set valid flag to false
                if (emission.size() != entry.getValue().size()) {
                    validMap = false;
                }
                
                // A source with no matching edge is dropped from the returned map rather than
                // being keyed by null.
                if (sourceEdge != null) {
                    map.put(sourceEdge, emission);
                }
                else {
                    validMap = false;
                }
            }
            
            //-- If all went well, set valid flags, otherwise, do nothing
            if (validMap) {
                // A partial map is still returned but not cached, so a later call retries from the
                // names, for example after edges have been added.
                emissionMap = map;
                emissionMapTmp = null;
            }
        }
        
        return map;
    }

    @Override
    public Set<IEdge> getEmission(IEdge edge) {
        // Edges with no specific entry get an empty, unmodifiable set.
        return getEmissionMap().getOrDefault(edge, Collections.emptySet());
    }
}
