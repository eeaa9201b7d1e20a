/*
 * Creation hook that builds a dependency function from one parameter and two point pairs.
 */
package basicElement.receipe.paramGenerator;

import com.galrolia.config.iis.param.OneDimensionDependencyParameter;

public interface LinearDependencyFactory {

    DeviceDependencyFunction create(OneDimensionDependencyParameter parameter, double targetValue1, double targetValue2, double interpolatorValue1, double interpolatorValue2);
}
