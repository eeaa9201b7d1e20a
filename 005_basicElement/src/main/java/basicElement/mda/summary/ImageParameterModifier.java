/*
 * Callback that changes a batch of simple image parameters; interrupt lets it stop early, and
 * getPriority defaults to 0.
 */
package basicElement.mda.summary;

import com.galrolia.api.GalroliaException;

import java.util.Collection;
import java.util.function.BooleanSupplier;

public interface ImageParameterModifier {
	//Modify the status 
	void accept(Collection<SimpleImageParameters> imageParameters,  final BooleanSupplier interrupt) throws GalroliaException;
	default int getPriority() {
		return 0;
	}
}
