package veltaLio.model.node;

import basicElement.mda.summary.MdaSummary;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Node wrapping an MdaSummary, named after that summary.
 */
public class MdaLoopNode extends AcqBaseNode {
    private MdaSummary mdaSummary;
    
    public MdaLoopNode(MdaSummary mdaSummary) {
        this.mdaSummary = mdaSummary;
        setName(mdaSummary.getName());
    }
    
    public MdaLoopNode(JSONObject json) throws JSONException {
        // The summary is filled from the whole node JSON.
        mdaSummary = new MdaSummary(true);
        mdaSummary.refreshAllSummaries(json);
        setName(json.optString("Name", mdaSummary.getName()));
    }

    /**
     * The JSON constructor reads the summary from the node's own object, so the summary's keys are
     * written beside Type and Name; a node without summary writes a default one.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = (mdaSummary == null ? new MdaSummary(true) : mdaSummary).toJson();
        JSONObject nodeJson = super.toJson();
        for (String key : nodeJson.keySet()) {
            json.put(key, nodeJson.get(key));
        }
        return json;
    }
    
    public MdaLoopNode() {
        setName("MDA");
    }

    @Override
    public VeltaLioNodeType getType() {
        return VeltaLioNodeType.MDA;
    }

    @Override
    public Set<String> getErrors() {
        // Returns null, not an empty set.
        return null;
    }

    public MdaSummary getMdaSummary() {
        return mdaSummary;
    }
}
