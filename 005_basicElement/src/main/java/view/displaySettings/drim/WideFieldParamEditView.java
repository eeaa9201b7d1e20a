/*
 * Builds the widefield editor: NImg and NStep rows with an Auto checkbox that makes NStep copy
 * NImg while ticked.
 */
package view.displaySettings.drim;

import com.aldario.rimeo.WidefieldParam;

class WideFieldParamEditView extends RimeoAlgoParamEditView<WidefieldParam> {

    @Override
    public void setRimParameter(WidefieldParam param) {
        super.setRimParameter(param);

        RimParameterLongDisplayer nImg = new RimParameterLongDisplayer("NImg", null, this.rimParam::setNimg_, 
        		this.rimParam::getNimg_, 1L, 10000L, 1L );

        RimParameterLongDisplayer nStep = new RimParameterLongDisplayer("NStep", null, this.rimParam::setNstep_, 
        		this.rimParam::getNstep_, 1L, 10000L, 1L );

        // Non-compact and not expert, so NImg and NStep take separate rows with the box beside
        // NStep.
        this.addLinkedParams(nImg, nStep,nImg.valueProperty(), nStep::setValue, "Auto", false, false);
    }
}
