/*
 * Describes the focus stack as a min/max range on the focus axis, adding a conversion factor that
 * scales the step in getStepNm. The factor is taken from the focus device when the summary is
 * turned into acquisition form, and it is saved to and restored from JSON. For stacks of two or
 * more images, a modifier tags the centre image and marks every image as compatible or not with
 * hardware autofocus.
 */
package basicElement.mda.summary;

import basicElement.mda.postAcquisition.IndexType;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.MicroscopeConfigData;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.utils.fx.i18n.I18N;

import java.util.Collections;
import java.util.List;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.mda.StackOrderMode;
import view.configuration.mda.StackReferenceMode;

public class FocusSummary extends AbstractDeviceMinMaxSummary {
    /**
     * Resolved once when the class loads, so it keeps the text of the language active at that
     * moment.
     */
    public static final String NAME = I18N.get(939);

    /**
     * Stays 1 until JSON, a copy or toAcquisitionForm sets it, so until then getStepNm equals the
     * step.
     */
    private double conversionFactor = 1;

    public FocusSummary() {
    }

    public FocusSummary(JSONObject obj) throws JSONException {
        super();
        this.update(obj);
    }

    public FocusSummary(String name, int index, double referenceValue, int imageNumber, double step, boolean isUsed, StackReferenceMode referenceMode, boolean centerFirst, StackOrderMode stackOrderMode) {
        super(name, index, referenceValue, imageNumber, step, isUsed, referenceMode, centerFirst, stackOrderMode);
    }

    public FocusSummary(FocusSummary focusSummary) {
        super(focusSummary);
        this.conversionFactor = focusSummary.conversionFactor;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("ConversionFactor", conversionFactor);
        return json;
    }

    @Override
    public void update(JSONObject jsonObject) throws JSONException {
        super.update(jsonObject);
        // JSON without ConversionFactor falls back to 1.0.
        this.conversionFactor = jsonObject.optDouble("ConversionFactor", 1.0);
    }

    @Override
    public String getDefaultName() {
        return NAME;
    }

    @Override
    public FocusSummary clone() {
        return new FocusSummary(this);
    }

    @Override
    public IndexType getImageIndex() {
        return IndexType.focus;
    }

    @Override
    public String getIJName() {
        return "z";
    }

    @Override
    public SubDeviceId getDeviceId() {
        return this.getFocusAxis();
    }

    @Override
    public boolean isImageDimension() {
        return true;
    }

    @Override
    public boolean isParameterDependant() {
        return true;
    }

    @Override
    public void toAcquisitionForm() {
        super.toAcquisitionForm();
        NumberDevice device = getDevice();
        // Without a focus device the factor is reset to 1 rather than keeping its previous value.
        if (device != null) {
            this.conversionFactor = device.getConversionFactor();
        } else {
            this.conversionFactor = 1;
        }
    }

    @Override
    protected List<ImageParameterModifier> getImageParametersModifiers(MultiMdaSummary summaries) {
        // A stack of fewer than two images gets no modifier and therefore no tags.
        if (getImageNumber() >= 2) {
            MicroscopeConfigData microscopeConfig = Resources.getMicroscopeConfig();
            final String tag;
            // Compatibility is decided once, when the modifier is built: the focus axis counts as
            // incompatible only if the microscope configuration lists it among hardware autofocus
            // incompatibilities. A missing configuration or a missing list counts as compatible.
            if (microscopeConfig != null
                    && microscopeConfig.getHardwareAutofocusIncompatibilities() != null
                    && Resources.getMicroscopeConfig().getHardwareAutofocusIncompatibilities().contains(getDeviceId())
            ) {
                tag = "hardwareAutofocusNotCompatible";
            } else {
                tag = "hardwareAutofocusCompatible";
            }
            return Collections.singletonList((params, interruptStatus) -> {
                        params.forEach(param -> {
                            // The centre image is imageNumber / 2 in integer division: 5 images
                            // tag index 2, and 4 images also tag index 2, the upper of the two
                            // middle ones.
                            if (param.getIndex().get(IndexType.focus) == getImageNumber() / 2) {
                                param.addTag("focusCenter");
                            }
                            // Every parameter in the list gets the compatibility tag, whatever its
                            // image type.
                            param.addTag(tag);
                        });
                    }
            );
        }
        return Collections.emptyList();
    }

    public double getStepNm() {
        // A step of 0.5 with a factor of 1000 gives 500.
        return super.getStep() * conversionFactor;
    }
}
