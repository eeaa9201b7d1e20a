package veltaLio.model.node;

import com.galrolia.api.GalroliaException;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Node of the complex acquisition graph. Running a node returns the next node to run; a null
 * return ends the acquisition.
 */
public abstract class AcqNode {

	private static final String TYPE = "Type";
	private static final String NAME = "Name";

	/**
	 * Null when the JSON had no "Name" and setName was never called.
	 */
	private String name;
	/** Given by the graph validation, in cell order; it tells the images of each node apart. */
	private int id;

	/**
	 * Leaves the name null and the id 0 until the setters run.
	 */
	public AcqNode() {

	}

	/**
	 * Reads the name only; "Type" is read by VeltaLioNodeType.createAcqNode to pick the class.
	 */
	public AcqNode(JSONObject json) throws JSONException {
		// optString with a null default keeps a missing name null rather than empty.
		this.name = json.optString(NAME, null);
	}

	/**
	 * Writes "Type", which VeltaLioNodeType.createAcqNode reads back, and the name; subclasses add
	 * their own fields.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// This string must stay one that VeltaLioNodeType.createAcqNode maps back to a class, or
		// saved graphs stop loading.
		json.put(TYPE, getType().toString());
		json.put(NAME, getName());
		return json;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Called on every node before a new generation, so nodes holding state from an earlier run
	 * reset it. Overriding nodes call super.
	 */
	public void generationDone() {

	}

	public abstract VeltaLioNodeType getType();

	/**
	 * Problems that keep the node from running, e.g. a missing next node. Some nodes return null
	 * instead of an empty set.
	 */
	public abstract Set<String> getErrors();

	public abstract AcqNode run(AcqContext context, BooleanSupplier interruptStatus) throws AcquisitionException, GalroliaException;

}
