/*
 * Keeps the view's acquisition save options in step with SaveSummary objects and checks whether
 * the chosen target can hold an acquisition of a given size. isValid is derived from the view's
 * toggles and path, and the path follows the current project root whenever the project notifies
 * its listeners. getWarningMessage and getErrorMessage split the disk-space check by one setting:
 * when it is on, a shortage is only a warning, and when it is off, it is an error.
 */
package controller.configuration.mda;

import basicElement.mda.summary.SaveSummary;
import basicElement.project.CurrentProject;

import com.galrolia.utils.file.FileUtils;

import controller.TabSelecterCtrl;

import java.io.File;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import view.configuration.mda.SaveAcquisition;
import view.displaySettings.OtherSettings;

public class SaveAcquisitionCtrl {

	private SaveAcquisition view;
	private BooleanProperty isValid = new SimpleBooleanProperty();

	public SaveAcquisitionCtrl(SaveAcquisition view) {
		this.view = view;

		// True when saving in memory, or when saving on disk with a non-empty path; on disk with
		// an empty path it is false.
		isValid.bind(view.inMemory.selectedProperty().or(view.pathProperty().isNotEmpty().and(view.onDisk.selectedProperty())));

		CurrentProject.addListeners(() -> view.setPath(CurrentProject.getRoot()));
	}

	public SaveSummary getSummary() {
		SaveSummary saveSummary = new SaveSummary(view.onDisk.isSelected(), view.getPath(), view.fileFormat.getValue(), view.stackFileFormat.getValue(), view.isFirstStackSaved());
		saveSummary.setSaveAsBigTiffIfNeeded(view.saveAsBigTiff.isSelected());
		saveSummary.setMetadataFileNameGenerator(view.metadataFileFormat.getValue());
		return saveSummary;
	}

	public BooleanProperty isValidProperty() {
		return isValid;
	}

	public void update(SaveSummary summary) {
		view.onDisk.setSelected(summary.saveOnDisk);
		view.inMemory.setSelected(!summary.saveOnDisk);
		view.setPath(summary.path);
		view.fileFormat.setValue(summary.getNameGenerator());
		view.stackFileFormat.setValue(summary.getSubNameGenerator());
		view.setSaveFirstStack(summary.isFirstStackSaved());
		view.saveAsBigTiff.setSelected(summary.isSaveAsBigTiffIfNeeded());
	}

	/**
	 * Falls back to in-memory saving, which keeps isValid true even though the path is emptied.
	 */
	public void reset() {
		view.setPath("");
		view.inMemory.setSelected(true);
	}

	public String getWarningMessage(long imageSize) {

		File file = new File(view.getPath());

		if (!OtherSettings.isNotEnoughDiskSpaceAsWarning()) {
			return null;
		}

		if (imageSize > file.getUsableSpace() && !view.inMemory.isSelected()) {
			return "There is not enough space on the selected disk. The software may encounter unexpected issues if you run this acquisition.";
		}
		return null;
	}

	public String getErrorMessage(long imageSize) {

		if (view.inMemory.isSelected()) {
			Runtime runtime = Runtime.getRuntime();

			long freeMemory = runtime.freeMemory();
			long totalMemory = runtime.totalMemory();
			long maxMemory = runtime.maxMemory();
			// Heap still obtainable: the unallocated part of the maximum plus the free part of
			// what is allocated. E.g. max 8 GB, total 2 GB, free 0.5 GB gives 6.5 GB.
			long usableSpace = maxMemory - totalMemory + freeMemory;

			if (imageSize > usableSpace) {
				return "There is not enough space in RAM, you should save your images on disk.";
			}
		} else {
			if (view.getPath().trim().isEmpty()) {
				return "No save path specified.";
			}
			File file = new File(view.getPath());

			// This is an error only when a disk shortage is not set as a warning; otherwise
			// getWarningMessage reports it.
			if (!OtherSettings.isNotEnoughDiskSpaceAsWarning() && imageSize > file.getUsableSpace()) {
				return "There is not enough space on the selected disk.";
			}

			if (!FileUtils.isFilenameValid(TabSelecterCtrl.getTitle())) {
				// The negated character class strips every character outside the forbidden set, so
				// the message shows only the offending characters of the title.
				return "Invalid Character in Project Name : " + TabSelecterCtrl.getTitle().replaceAll("[^/\n\r\t\0\f`?*\\<>|\":]", "");
			}

			if (view.fileFormat.getValue() == null) {
				return "No File Format Selected";
			}

			// The stack format check returns the same message as the file format check.
			if (view.stackFileFormat.getValue() == null) {
				return "No File Format Selected";
			}
		}
		return null;
	}

}
