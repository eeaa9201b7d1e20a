/*
 * Shows one expert float row editing the parameter's Wiener value, rebuilt each time a parameter
 * is set.
 */
package view.displaySettings.drim;

import com.aldario.rimeo.WienerParam;

class WienerParamEditView extends RimeoAlgoParamEditView<WienerParam> {

    @Override
    public void setRimParameter(WienerParam param) {
        super.setRimParameter(param);

        addParam(new RimParameterFloatDisplayer("WienerParam", null, this.rimParam::setWienerParam_, 
        		this.rimParam::getWienerParam_, 0.f, 10000.f), true);

    }

}
