/*
 * Shares one parameter among all images that have the same value in a single index component, such
 * as every image of one channel. Parameters are created on first request and numbered from an
 * optional shared counter.
 */
package basicElement.mda.summary.notDefParamManager;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;

import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.SubDeviceId;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class SimpleDeviceParamManager extends NotDefinedParamManager {

	private final IndexType indexType;
	private final AtomicLong counter;
	private final Map<Integer, ModifiableStatusParam> paramMap = new HashMap<>();
	
	public SimpleDeviceParamManager(IndexType index, AtomicLong counter) {
		this.indexType = index;
		this.counter = counter;
	}
	
	@Override
	public ModifiableStatusParam getParam(ImageIndex index) {
		// Returns null if no parameter has been created yet for that index value.
		return paramMap.get(index.get(indexType));
	}

	@Override
	public ModifiableStatusParam createParam(SubDeviceId id, ImageIndex index, Object initValue) {
		// Later calls for the same index value return the first parameter and ignore id and
		// initValue.
		return paramMap.computeIfAbsent(index.get(indexType), k -> {
			// Without a counter every parameter is numbered 0.
			ModifiableStatusParam modifiableStatusParam = new ModifiableStatusParam(id, counter == null? 0:counter.getAndIncrement());
			modifiableStatusParam.setValue(initValue);
			return modifiableStatusParam;
		});
	}

	@Override
	public String toString() {
		return(getClass().getSimpleName() + "(" + indexType + ")");
	}

}
