/*
 * Gives any Status holder tag helpers; each tag method forwards to getStatus, so implementations
 * must return a non-null Status.
 */
package basicElement.mda.summary;

import com.galrolia.api.Status;
import com.galrolia.api.StringVector;

import java.util.Collection;

public interface ImageParameters {
	Status getStatus();


	default void addTag(String tag) {
		getStatus().addTag(tag);
	}

	default void addTag(Collection<String> tags) {
		getStatus().addTags(new StringVector(tags));
	}
	
	default Collection<String> getTags(){
		return getStatus().getTags();
	}

}
