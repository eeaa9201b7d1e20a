/*
 * Controls a well plate editor view by checking the edited plate against the stored plate list and
 * saving it there. The view calls fieldChanged on edits, and the changing flag stops the
 * controller's own setWellPlate calls from re-entering those checks. The name decides the
 * overwrite state, while full equality disables saving.
 */
package view.displaySettings;

import basicElement.mda.stagePoint.HcsFlim.WellPlate;

import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;

import main.application.Appli;

import view.configuration.mda.WellPlateEditorView;

public class WellPlateEditorCtrl extends DisplaySettingsElem {

	WellPlateEditorView view = new WellPlateEditorView();
	private boolean changing;
	
	public WellPlateEditorCtrl() {
		view.setCtrl(this);
		setNode(view);
		// Runs the check once so the overwrite and save states match the view's starting plate.
		fieldChanged();
	}

	@Override
	public String toString() {
		return I18N.get(890);
	}
	
	public void fieldChanged(WellPlate plate) {
		if(changing || plate == null) return;
		changing = true;
		view.setWellPlate(plate);
		changing = false;
	}
	
	public void fieldChanged() {
		if(changing) return;
		changing = true;
		WellPlate curPlate = view.getWellPlate();
		// The overwrite flag and save state are set if any plate in the list matches.
		boolean overwrite = false;
		boolean disableSave = false;
		for(WellPlate plate : WellPlate.getWellPlates()) {
			if(curPlate.getName().equals(plate.getName())) overwrite = true;
			if(curPlate.equals(plate)) {
				disableSave = true;
				view.setWellPlate(plate);
			}
		}
		view.setOverwrite(overwrite);
		view.setDisableSave(disableSave);
		changing = false;
	}
	
	public void saveCurrentPlate() {
		WellPlate plate = view.getWellPlate();
		// A name that is not a valid file name shows an error and nothing is stored.
		if(FileUtils.isFilenameValid(plate.getName())) {
			WellPlate.addWellPlate(plate);
			view.setWellPlate(plate);
		} else {
			DisplayError.display(Appli.getStage(), I18N.get(407));
		}
	}

}
