package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.INodeContainer;
import com.galrolia.utils.lang.Pair;

import java.io.File;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import main.application.Appli;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes one processing step: its type, a parameter of type T, and a validity status that is
 * recomputed on demand.
 */
public abstract class DataProcessorGenerator<T> implements Cloneable{
	private static final String TYPE_JSON = "Type";
	private static final String PARAM_JSON = "Param";
	private String errorMessage = null;
	
	private T param;
	private ReadOnlyObjectWrapper<ValidityStatus> paramValidity = new ReadOnlyObjectWrapper<>(ValidityStatus.NOT_TESTED);
	
	/**
	 * Check the validity of a processor
	 * @return a pair with the ValidityStatus of the processor and an error message (may be null)
	 */
	protected Pair<ValidityStatus, String> testValidity(MultiMdaSummary summaries){
		return new Pair<>(ValidityStatus.VALID, null);
	}
	
	public void updateValidity(MultiMdaSummary summaries){
		Pair<ValidityStatus, String> testValidity = testValidity(summaries);
		paramValidity.set(testValidity.getFirst());
		errorMessage = testValidity.getSecond();
	}
	
	/**
	 * Resets the status to NOT_TESTED so that updateValidity must run again.
	 */
	public void invalid() {
		paramValidity.set(ValidityStatus.NOT_TESTED);
	}
	
	public final ReadOnlyObjectProperty<ValidityStatus> paramValidProperty(){
		return paramValidity.getReadOnlyProperty();
	}
	
	public final ValidityStatus getParamValidity() {
		return paramValidity.get();
	}
	
	public abstract DataProcessor generateDataProcessor();
	
	/**
	 * Get the dataProcess parameter
	 * @return The Object parameter
	 */
	public final T getParam() {
		return param;
	}
	
	protected abstract Class<T> getParamClass();
	/**
	 * Accept any object that could be converted to the param type. This method allow the use of the abstract type
	 * @param param any Object corresponding to the desired parameter. A null value may erase the old one.
	 * An object of another type is ignored.
	 */
	public final void setParamObj(Object param) {
		// A value of any other class is ignored and leaves the old param; null always clears it.
		if(param == null || getParamClass().isAssignableFrom(param.getClass()))
			setParam(getParamClass().cast(param));
	}
	
	/**
	 * Set the dataProcess parameter. Notice that null could be used here.
	 * @param param The new param Object
	 */
	public final void setParam(T param) {
		this.param = param;
	}
	
	/**
	 * transform the data and location into a JSONObject
	 * @return the JSONObject describing the dataProcessor
	 * @throws JSONException :  throw JSONException if something is wrong during the transformation
	 */
	public final JSONObject toJson(File extraParamLocation) throws JSONException {
		// On va appeler la méthode propre à chaque instance puis venir compléter le
		// JSONObject
		JSONObject json = new JSONObject();
		
		// The JSON holds the type name under "Type", which factory reads back with valueOf.
		json.put(TYPE_JSON, getType());
		json.put(PARAM_JSON, toJson(getParam(), extraParamLocation));
		return json;
	}
	
	/**
	 * Transform the Json object into a dataProcessor. The old parameter will be replaced (or deleted if nothing is mentioned in the info)
	 * @param object  : the info to instantiated
	 * @throws JSONException  : throw JSONException if something is wrong during the transformation
	 */
	public void fromJson(JSONObject object, File extraParamLocation) throws JSONException {
		// A missing "Param" entry gives null to convertParamFromJson, so the old parameter can be
		// erased.
		setParam(convertParamFromJson(object.opt(PARAM_JSON), extraParamLocation));
	}
	
	public abstract DataProcessorParamEditor<T> getParamEditor();
	
	protected abstract Object toJson(T param, File extraParamLocation);
	
	protected abstract T convertParamFromJson(Object json, File extraParamLocation);

	public abstract DataProcessorType getType();
	
	/**
	 * Any failure, such as a missing key or an unknown type name, returns null with no message.
	 */
	public static DataProcessorGenerator<?> factory(JSONObject json) {
		try {
			String typeString = json.getString(TYPE_JSON);
			DataProcessorType type = DataProcessorType.valueOf(typeString);
			return type.getDataProcessorGenerator();
		}catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Errors while reading the parameter are shown to the user, and null is returned.
	 */
	public static DataProcessorGenerator<?> importJson(JSONObject json, File extraParamLocation){
		try {
			
			DataProcessorGenerator<?> generator = factory(json);
			if(generator != null)
				generator.fromJson(json, extraParamLocation);
			return generator;
		}catch (Exception e) {
			DisplayError.display(Appli.getStage(), e);
			return null;
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getType() == null) ? 0 : getType().hashCode());
		result = prime * result + ((param == null) ? 0 : param.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataProcessorGenerator<?> other = (DataProcessorGenerator<?>) obj;
		// Types are compared by identity as enum constants, and the classes must be equal as well.
		if (getType() != other.getType())
			return false;
		if (param == null) {
			if (other.param != null)
				return false;
		} else if (!param.equals(other.param))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return getType() + "(" + getParam() + ")";
	}
	
	/**
	 * A shallow clone; the copy gets its own validity wrapper so listeners on the original do not
	 * see its status change. The param object itself is shared.
	 */
	public DataProcessorGenerator<T> copy() {
		try {
			@SuppressWarnings("unchecked")
			DataProcessorGenerator<T> newInstance = (DataProcessorGenerator<T>) super.clone();
			newInstance.paramValidity = new ReadOnlyObjectWrapper<>(ValidityStatus.NOT_TESTED);
			newInstance.setParam(getParam());
			return newInstance;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Null means the processor has no editor on the fly.
	 */
	public INodeContainer getParamOnFlyEditor(MultiMdaSummary summaries) {
		return null;
	}
}
