/*
 * Settings page for the thread count of the Rimeo data processor, which also gives static access
 * to a shared algorithm edit view and its live parameter. The thread count is kept in a single
 * static spinner. Every instance therefore shares it, and getThreadNumber returns whatever the
 * spinner currently shows. Saving stops live acquisition and closes the processor, then writes a
 * RimSettingParameter holding that count.
 */
package view.displaySettings;

import basicElement.displaySettings.RimSettingParameter;
import basicElement.mda.postAcquisition.dataProcessor.RimeoDataProcessor;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.aldario.rimeo.DagParam;

import controller.configuration.camera.SnapAndLiveCtrl;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import utils.Utilities;

import view.displaySettings.drim.RimeoAlgoEditView;

public class DrimSettings extends DisplaySettingsElem {

	/**
	 * Static and created when the class loads, so getEditView and getLiveparam work even if no
	 * page instance has been built.
	 */
	private static RimeoAlgoEditView editView = new RimeoAlgoEditView();
	/**
	 * Static, so the value set by importValue on one instance is the value every caller of
	 * getThreadNumber sees.
	 */
	private static final SpinnerInteger threadNumberField = new SpinnerInteger(1, 100, 10);

	public DrimSettings() {
		Button saveBtn = new InscButton(I18N.createStringBinding(651));
		saveBtn.getStyleClass().add("button-primary");
		saveBtn.setOnAction((event) -> {
			saveCurrentParameters();
		});
		HBox saveBtnBox = new HBox(saveBtn);
		saveBtnBox.setAlignment(Pos.CENTER_RIGHT);

		HBox threadNumberPane = new HBox(new InscText(I18N.createStringBinding(806)),
				threadNumberField);
		threadNumberPane.getStyleClass().add("paramHbox");

		VBox node = new VBox(threadNumberPane, Utilities.generateVSpacer(), saveBtnBox);
		node.getStyleClass().add("otherSettings");

		setNode(node);
	}

	private void saveCurrentParameters() {
		// stop the lives and the processor before changing the param
		SnapAndLiveCtrl.stopAllLives();
		RimeoDataProcessor.close();
		// The count is taken from the spinner at click time, after the processor has been closed.
		save(new RimSettingParameter(getThreadNumber()));
	}

	@Override
	void importValue(Object readObject) {
		// Null or any other object type is ignored, which leaves the spinner at its current value.
		if (readObject instanceof RimSettingParameter) {
			RimSettingParameter param = (RimSettingParameter) readObject;
			threadNumberField.setValue(param.getThreadNumber());
		}
	}

	/**
	 * The name of the element shown in the display setting tree.
	 */
	@Override
	public String toString() {
		return I18N.get(251);
	}

	/**
	 * 
	 * @return the edit view.
	 */
	public static RimeoAlgoEditView getEditView() {
		return editView;
	}

	/**
	 * 
	 * @return The param
	 */
	public static DagParam getLiveparam() {
		// Reads the parameter currently held by the shared edit view, not the saved file.
		return editView.getRimParam().getParam();
	}

	public static int getThreadNumber() {
		// May return a value the user has typed but not yet saved.
		return threadNumberField.getValue();
	}
}
