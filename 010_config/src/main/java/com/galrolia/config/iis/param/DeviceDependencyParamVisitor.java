package com.galrolia.config.iis.param;

/**
 * One method per kind of device dependency; each does nothing (returns null) unless overridden.
 */
public interface DeviceDependencyParamVisitor<T> {

	/**
	 * A visitor that overrides only some methods gets null for every other kind, so callers must
	 * handle null. A new kind needs a method here.
	 */
	default T visitLinear(LinearDependencyParameter param) {
		return null;
	}

	default T visitLinearDelta(LinearDeltaDependencyParameter param) {
		return null;
	}

	default T visitLinearPiecewise(LinearPiecewiseDependencyParameter param) {
		return null;
	}

	default T visitBilinear(BilinearDependencyParameter param) {
		return null;
	}

	default T visitConstant(ConstantDependencyParameters param) {
		return null;
	}

	default T visitFormula(FormulaDependencyParameters param) {
		return null;
	}
}
