/*
 * Describes a function from a ParamProvider to a computed value that can also serialise itself to
 * JSON and expose its parameter description.
 */
package basicElement.receipe.paramGenerator;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.param.DeviceDependencyParameters;

import java.util.List;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

public interface DeviceDependencyFunction extends Function<ParamProvider, Object> {
    JSONObject toJson() throws JSONException;

    DeviceDependencyParameters getDeviceDependencyParameters();

    /**
     * By default the dependencies are the parameter's own list; implementations may override this
     * with their own.
     */
    default List<SubDeviceId> getDependencies() {
        return getDeviceDependencyParameters().getDependencies();
    }

    /**
     * Each call wraps the Status in a new ParamProvider and then evaluates through
     * apply(ParamProvider).
     */
    default Object apply(Status status) {
        return apply(new ParamProvider(status));
    }
}
