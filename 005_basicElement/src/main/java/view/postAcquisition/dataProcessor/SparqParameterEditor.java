/*
 * Edits the Sparq processing parameters in a grid of spinners, a correction switch and, when the
 * configured device is available, a target thickness field linked to that device. The grid is
 * rebuilt at construction and each time that device is initialised or closed, so the thickness row
 * appears or disappears with it. accept copies a parameter object into the controls and get builds
 * a fresh one from them.
 */
package view.postAcquisition.dataProcessor;

import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessorParameter;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.ui.javafx.devicefield.GenericDeviceNumberField;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerDouble;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import javafx.beans.binding.BooleanBinding;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import main.application.Resources;

public class SparqParameterEditor extends GridPane implements DataProcessorParamEditor<SparqDataProcessorParameter> {
	private SpinnerInteger nGuardband = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
	private SpinnerDouble waveletGaussiansRatio = new SpinnerDouble(0, 10, 0.2, 0.01);
	/**
	 * Null whenever the thickness device is unavailable; accept and get then skip the thickness
	 * value.
	 */
	private GenericDeviceNumberField<NumberDevice> targetThickness;
	private CheckBox nCorrect = new CheckBox("Correction");
	private SpinnerDouble cameraGain = new SpinnerDouble(1, Double.MAX_VALUE, 1.0, 0.1);
	private SpinnerDouble readoutNoise = new SpinnerDouble(1, Double.MAX_VALUE, 1.0, 0.1);
	private SpinnerDouble fScaleFactor = new SpinnerDouble(0, 1, 0.0, 0.01);

	public SparqParameterEditor() {
		getStyleClass().add("sparqDataProcessorParam");
		getStyleClass().add("paramGrid");
		SubDeviceId targetThicknessDeviceId = Resources.getMicroscopeConfig().getSparqData().getTargetThicknessDeviceId();

		// Both listeners call the same rebuild, so the layout follows the device's lifecycle.
		AllDevices.getEventDeviceDispatcher().addDeviceInitListener(targetThicknessDeviceId.getDeviceId(), this::update);
		AllDevices.getEventDeviceDispatcher().addDeviceCloseListener(targetThicknessDeviceId.getDeviceId(), this::update);
		update();
	}

	private void update() {
		// Only the layout is rebuilt: the spinner and check box instances are re-added, so their
		// values survive, and only the thickness field is recreated.
		getChildren().clear();

		int rowIndex = 0;

		add(new InscText(I18N.createStringBinding(359)), 0, rowIndex);
		add(nGuardband, 1, rowIndex);
		rowIndex++;

		add(new InscText(I18N.createStringBinding(886)), 0, rowIndex);
		add(waveletGaussiansRatio, 1, rowIndex);

		// The previous field is cleared and dropped before one is created from the current device.
		if (targetThickness != null) {
			targetThickness.clear();
			targetThickness = null;
		}
		NumberDevice targetThicknessDevice = AllDevices.getDevice(NumberDevice.class, Resources.getMicroscopeConfig().getSparqData().getTargetThicknessDeviceId());
		if (targetThicknessDevice != null) {
			rowIndex++;
			add(new InscText(I18N.createStringBinding(784)), 0, rowIndex);
			targetThickness = targetThicknessDevice.createSimpleField();
			// The new field starts synchronized with the device value; a later accept can
			// overwrite it.
			targetThickness.synchronizeWithDevice();
			add(targetThickness.getFieldNode(), 1, rowIndex);
		}

		// Two increments leave one empty row between the processing values and the correction
		// section.
		rowIndex++;
		rowIndex++;

		add(nCorrect, 0, rowIndex);
		rowIndex++;

		Text cameraGainText = new InscText(I18N.createStringBinding(105));
		// Gain and readout noise labels and spinners are greyed out while correction is off;
		// binding again on each rebuild replaces the previous binding.
		BooleanBinding correctNotUsed = nCorrect.selectedProperty().not();
		cameraGainText.disableProperty().bind(correctNotUsed);
		cameraGain.disableProperty().bind(correctNotUsed);
		add(cameraGainText, 0, rowIndex);
		add(cameraGain, 1, rowIndex);
		rowIndex++;

		Text readoutNoiseText = new InscText(I18N.createStringBinding(613));
		readoutNoiseText.disableProperty().bind(correctNotUsed);
		readoutNoise.disableProperty().bind(correctNotUsed);
		add(readoutNoiseText, 0, rowIndex);
		add(readoutNoise, 1, rowIndex);
		rowIndex++;

		add(new InscText(I18N.createStringBinding(667)), 0, rowIndex);
		add(fScaleFactor, 1, rowIndex);
	}

	@Override
	public void accept(SparqDataProcessorParameter t) {
		if (t != null) {
			nGuardband.setValue(t.getnGuardband());
			waveletGaussiansRatio.setValue(Double.valueOf(t.getWaveletGaussiansRatio()));
			if (targetThickness != null) {
				targetThickness.setValue(Double.valueOf(t.getTargetThickness()));
			}
			// The parameter holds correction as an int: any non-zero value checks the box, and get
			// writes it back as 1 or 0.
			nCorrect.setSelected(t.getnCorrect() != 0);
			cameraGain.setValue(Double.valueOf(t.getCameraGain()));
			readoutNoise.setValue(Double.valueOf(t.getReadoutNoise()));
			fScaleFactor.setValue(Double.valueOf(t.getfScaleFactor()));
		}
	}

	public Class<SparqDataProcessorParameter> getParamClass() {
		return SparqDataProcessorParameter.class;
	}

	@Override
	public SparqDataProcessorParameter get() {
		SparqDataProcessorParameter param = new SparqDataProcessorParameter();

		param.setCameraGain(cameraGain.getValue().floatValue());
		param.setfScaleFactor(fScaleFactor.getValue().floatValue());
		param.setnCorrect(nCorrect.isSelected() ? 1 : 0);
		param.setnGuardband(nGuardband.getValue());
		param.setReadoutNoise(readoutNoise.getValue().floatValue());
		// Without the device, the thickness is left unset on the new parameter object.
		if (targetThickness != null) {
			param.setTargetThickness(targetThickness.getValue().floatValue());
		}
		param.setWaveletGaussiansRatio(waveletGaussiansRatio.getValue().floatValue());

		return param;
	}

	@Override
	public Node getNode() {
		return this;
	}

	@Override
	public void update(MultiMdaSummary summaries) {

	}

}
