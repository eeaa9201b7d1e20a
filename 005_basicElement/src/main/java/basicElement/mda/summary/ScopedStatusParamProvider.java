/*
 * Resolves status parameters per sub-device id. A manager registered for the id wins; otherwise
 * the call goes to the delegate provider when one was given; otherwise a fallback is used. For get
 * and modifiable creation, the fallback stores a new SimpleDeviceParamManager with the nullType
 * index and the shared counter. Plain creation instead returns a standalone StatusParam tied to no
 * manager.
 */
package basicElement.mda.summary;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.notDefParamManager.NotDefinedParamManager;
import basicElement.mda.summary.notDefParamManager.SimpleDeviceParamManager;

import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ScopedStatusParamProvider implements StatusParamProvider {

    private final Map<SubDeviceId, NotDefinedParamManager> managerMap;
    private final AtomicLong modifiableParamCounter;
    private final StatusParamProvider delegate;

    /**
     * The given map is used directly, so addManager and fallback managers write into the caller's
     * map.
     */
    public ScopedStatusParamProvider(Map<SubDeviceId, NotDefinedParamManager> managerMap, AtomicLong modifiableParamCounter) {
        this.managerMap = managerMap;
        this.modifiableParamCounter = modifiableParamCounter;
        this.delegate = null;
    }

    /**
     * Starts with an empty map, so until addManager is called every id goes to the delegate.
     */
    public ScopedStatusParamProvider(AtomicLong modifiableParamCounter, StatusParamProvider delegate) {
        this.managerMap = new HashMap<>();
        this.modifiableParamCounter = modifiableParamCounter;
        this.delegate = delegate;
    }

    public void addManager(SubDeviceId id, NotDefinedParamManager manager) {
        this.managerMap.put(id, manager);
    }

    @Override
    public ModifiableStatusParam getStatusParam(SubDeviceId id, ImageIndex index) {
        NotDefinedParamManager manager = this.managerMap.get(id);
        if (manager != null) {
            return manager.getParam(index);
        } else {
            // With a delegate, unregistered ids never get a local manager; only addManager
            // registers one.
            if (delegate != null) {
               return delegate.getStatusParam(id, index);
            } else {
                // Stored for the id, so later calls for the same id reuse this manager and its
                // parameters.
                manager = this.managerMap.computeIfAbsent(id, k -> new SimpleDeviceParamManager(IndexType.nullType, modifiableParamCounter));
                return manager.getParam(index);
            }

        }
    }

    @Override
    public StatusParam createStatusParam(SubDeviceId id, ImageIndex index, Object initValue) {
        NotDefinedParamManager manager = this.managerMap.get(id);
        if (manager != null) {
            return manager.createParam(id, index, initValue);
        } else {
            if (delegate != null) {
                return delegate.createStatusParam(id, index, initValue);
            } else {
                // Not recorded anywhere; a later get for this id finds no manager and creates a
                // separate one.
                return new StatusParam(id, initValue);
            }
        }
    }

    @Override
    public ModifiableStatusParam createModifiableStatusParam(SubDeviceId id, ImageIndex index, Object initValue) {
        NotDefinedParamManager manager = this.managerMap.get(id);
        if (manager != null) {
            return manager.createParam(id, index, initValue);
        } else {
            if (delegate != null) {
                return delegate.createModifiableStatusParam(id, index, initValue);
            } else {
                manager = this.managerMap.computeIfAbsent(id, k -> new SimpleDeviceParamManager(IndexType.nullType, modifiableParamCounter));
                return manager.createParam(id, index, initValue);
            }
        }
    }
}
