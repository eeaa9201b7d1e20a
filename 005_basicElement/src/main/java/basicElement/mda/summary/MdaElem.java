/*
 * Wraps an MdaSummary that also serves as this element's axis provider and status-parameter
 * provider. The axis getters read the provider's axis settings and fall back to the last dimension
 * configuration when there are none; they return null, or an empty list for extra axes, when
 * neither has them. The status-parameter methods forward to the parameter provider, so
 * setMdaSummary or setParamProvider must be called before them.
 */
package basicElement.mda.summary;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.postAcquisition.ImageIndex;

import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;

import controller.configuration.mda.AxisProvider;
import controller.configuration.mda.MdaDimensionConfigurationCtrl;

import java.util.Collections;
import java.util.List;

public class MdaElem {
	private MdaSummary mdaSummary;
	private AxisProvider axisProvider;
	private StatusParamProvider paramProvider;

	/**
	 * Replaces both providers with the summary; calling setAxisProvider or setParamProvider
	 * afterwards overrides only that one.
	 */
	public void setMdaSummary(MdaSummary mdaSummary) {
		this.mdaSummary = mdaSummary;
		setAxisProvider(mdaSummary);
		setParamProvider(mdaSummary);
	}

	public void setAxisProvider(AxisProvider axisProvider) {
		this.axisProvider = axisProvider;
	}

	public AxisProvider getAxisProvider() {
		return axisProvider;
	}


	public void setParamProvider(StatusParamProvider paramProvider) {
		this.paramProvider = paramProvider;
	}

	public MdaSummary getMdaSummary() {
		return mdaSummary;
	}

	public AxisEditorParams getAxis() {
		// The last configuration is used when there is no provider or the provider has no axis
		// settings.
		if(getAxisProvider() == null || axisProvider.getAxis() == null) {
			if(MdaDimensionConfigurationCtrl.lastConfig().getAxis() != null)
				return MdaDimensionConfigurationCtrl.lastConfig().getAxis();
			return null;
		}
		return axisProvider.getAxis();
	}

	public SubDeviceId getXAxis() {
		AxisEditorParams axis = getAxis();
		if(axis != null) {
			return axis.getxAxis();
		}
		return null;
	}
	public SubDeviceId getYAxis() {
		AxisEditorParams axis = getAxis();
		if(axis != null) {
			return axis.getyAxis();
		}
		return null;
	}
	public SubDeviceId getFocusAxis() {
		AxisEditorParams axis = getAxis();
		if(axis != null) {
			return axis.getFocusAxis();
		}
		return null;
	}
	public List<SubDeviceId> getOtherAxis() {
		AxisEditorParams axis = getAxis();
		if(axis != null ) {
			return axis.getExtraAxis();
		}
		// Returns an empty list rather than null, so callers can loop over the result without a
		// check.
		return Collections.emptyList();
	}

	/**
	 * paramProvider must already be set; otherwise this throws NullPointerException.
	 */
	protected ModifiableStatusParam createModifiableStatusParam(final SubDeviceId id, final ImageIndex index, final Object initValue) {
		return paramProvider.createModifiableStatusParam(id, index, initValue);
	}

	protected StatusParam createStatusParam(final SubDeviceId id, final ImageIndex index, final Object initValue) {
		return paramProvider.createStatusParam(id, index, initValue);
	}

	protected ModifiableStatusParam getStatusParam(final SubDeviceId id, final ImageIndex index) {
		return paramProvider.getStatusParam(id, index);
	}
}
