/*
 * Caches one ModifiableStatusParam per id chosen by the subclass's getId, so every image mapping
 * to the same id shares a single focus parameter. The shared counter numbers each newly created
 * parameter.
 */
package basicElement.mda.summary.notDefParamManager;

import basicElement.mda.postAcquisition.ImageIndex;

import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.SubDeviceId;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public abstract class FocusParamManager extends NotDefinedParamManager {

	private Map<Integer, ModifiableStatusParam> notDefFocusPerPosition = new HashMap<>();
	private AtomicLong counter; 
	
	public FocusParamManager(AtomicLong counter) {
		this.counter = counter;
	}
	
	@Override
	public ModifiableStatusParam createParam(SubDeviceId id, ImageIndex index, Object initValue) {
		int localId = getId(index);
		
		return notDefFocusPerPosition.computeIfAbsent(localId, k -> {
			ModifiableStatusParam param = new ModifiableStatusParam(id, counter.getAndIncrement());
			param.setValue(initValue);
			return param;
		});
	}
	
	@Override
	public ModifiableStatusParam getParam(ImageIndex index) {
		// Returns null until createParam has run for that image's id.
		return notDefFocusPerPosition.get(getId(index));
	}

	protected abstract int getId(ImageIndex index);
}
