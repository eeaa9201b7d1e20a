/*
 * Drives each Display settings page through the real dialog that the main window's Settings menu
 * opens: values change on the FX thread, the page's save button is pressed, and the test checks
 * the files written, the static settings and the messages shown. The helpers page, save and nodes
 * find controls by style class, type and position in the page, so these tests depend on the order
 * of controls in each page. Shown dialogs are matched by their text through shownTexts and
 * answered with button(text, label). Tests that write files or change static settings, the
 * password, admin mode or a system property undo it in a finally block so that later tests start
 * from the defaults.
 */
package view.displaySettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.SampleMicroscope.button;
import static testsupport.SampleMicroscope.onFx;
import static testsupport.SampleMicroscope.shownTexts;
import static testsupport.SampleMicroscope.waitFor;
import static testsupport.SampleMicroscope.window;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import basicElement.device.AllDevices;
import basicElement.displaySettings.DatePatternGenerator;
import basicElement.displaySettings.FreeTextGenerator;
import basicElement.displaySettings.LengthUnit;
import basicElement.displaySettings.NameGenerator;
import basicElement.displaySettings.ObjectiveMetadatas;
import basicElement.mda.stagePoint.HcsFlim.RectangleWellFactory;
import basicElement.mda.stagePoint.HcsFlim.WellPlate;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.SpinnerDouble;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.galrolia.utils.logger.Logger;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import main.application.ConfigPathFileStore;
import main.application.MainWindow;
import model.AdminModeModel;
import testsupport.SampleMicroscope;
import utils.PasswordManager;
import view.HeaderView;
import view.displaySettings.nameGeneratorElem.ConfigureNameGenerator;

/** The pages of Settings › Display settings, each opened from the menu as the user does. */
class DisplaySettingsJobsTest {

	/** Opens the dialog from the Settings menu and selects the page of the given class. */
	private static <T extends DisplaySettingsElem> T page(Class<T> type) throws Exception {
		// Called on the test thread, before the FX work below.
		SampleMicroscope.openWindows();
		return onFx(() -> {
			MainWindow.show();
			((HeaderView) MainWindow.getStage().getScene().lookup(".headerView")).menu.displaySettings.fire();
			@SuppressWarnings("unchecked")
			TreeView<DisplaySettingsElem> tree = (TreeView<DisplaySettingsElem>) window("#displaySettingsRoot").getScene().lookup(".tree-view");
			// Only the top-level items are searched; a page of the wanted class at any other level
			// ends in the exception below.
			for (TreeItem<DisplaySettingsElem> item : tree.getRoot().getChildren()) {
				if (type.isInstance(item.getValue())) {
					// Selecting the item shows its page; the page object itself is returned for
					// the test to drive.
					tree.getSelectionModel().select(item);
					return type.cast(item.getValue());
				}
			}
			throw new IllegalStateException("No page " + type.getSimpleName());
		});
	}

	private static void save(DisplaySettingsElem page) throws Exception {
		onFx(() -> {
			((Button) page.getRoot().lookup(".button-primary")).fire();
			return null;
		});
	}

	private static <T extends Node> List<T> nodes(DisplaySettingsElem page, Class<T> type) {
		// lookupAll("*") matches the root and every node under it; the tests index the result by
		// position, for example get(0) for the first check box.
		return page.getRoot().lookupAll("*").stream().filter(type::isInstance).map(type::cast).toList();
	}

	/** Units and live frame rate are saved to their page's file and read back from it. */
	@Test
	void acquisitionPreferencesAreSavedAndReadBack() throws Exception {
		OtherSettings other = page(OtherSettings.class);
		SnapLiveSettings snapLive = page(SnapLiveSettings.class);
		try {
			onFx(() -> {
				OtherSettings.distanceUnitProperty().set(LengthUnit.nm);
				// The first check box and the first integer spinner are taken by position; the
				// test later expects getLiveMaxFps to read the 12 set here.
				nodes(snapLive, CheckBox.class).get(0).setSelected(true);
				nodes(snapLive, SpinnerInteger.class).get(0).setValue(12);
				return null;
			});
			save(other);
			save(snapLive);
			// Paths are relative to the working directory, one file per page, named after the
			// page.
			assertTrue(new File("displaySettings/OtherSettings").isFile() && new File("displaySettings/SnapLiveSettings").isFile());
			onFx(() -> {
				// The values are changed away from the saved ones before the import, so the
				// asserts can only pass if the values come back from the files.
				OtherSettings.distanceUnitProperty().set(LengthUnit.um);
				nodes(snapLive, CheckBox.class).get(0).setSelected(false);
				other.importSavedValue();
				snapLive.importSavedValue();
				return null;
			});
			assertEquals(LengthUnit.nm, OtherSettings.getDistanceUnit());
			assertEquals(12, snapLive.getLiveMaxFps());
		} finally {
			// Restores the defaults in memory, then removes the saved files.
			onFx(() -> {
				OtherSettings.distanceUnitProperty().set(LengthUnit.um);
				nodes(snapLive, CheckBox.class).get(0).setSelected(false);
				return null;
			});
			Files.deleteIfExists(other.getFile().toPath());
			Files.deleteIfExists(snapLive.getFile().toPath());
		}
	}

	/** The remove icon of a file name preset asks first; answering No keeps the preset. */
	@Test
	void aPresetIsKeptWhenItsRemovalIsDeclined() throws Exception {
		MdaTiffName page = page(MdaTiffName.class);
		@SuppressWarnings("unchecked")
		ComboBox<NameGenerator> presets = (ComboBox<NameGenerator>) page.getTitleGraphic();
		// The first preset in the list, read on the FX thread.
		NameGenerator preset = onFx(() -> presets.getItems().get(0));
		// Polls until the combo box has a skin and its popup has built a cell for the preset with
		// a remove button; show() opens the popup so that the cells exist.
		Button remove = waitFor(() -> {
			if (presets.getSkin() == null) {
				return null;
			}
			presets.show();
			ListView<?> list = (ListView<?>) ((ComboBoxListViewSkin<?>) presets.getSkin()).getPopupContent();
			return list.lookupAll(".list-cell").stream().filter(cell -> ((ListCell<?>) cell).getItem() == preset)
					.map(cell -> (Button) cell.lookup(".removeBtn")).filter(button -> button != null).findFirst().orElse(null);
		});
		// Posted without waiting, so the test thread stays free to wait for the question and
		// answer it.
		Platform.runLater(() -> {
			// A press then a release, in the order a click delivers them.
			remove.fireEvent(mouse(MouseEvent.MOUSE_PRESSED));
			remove.fireEvent(mouse(MouseEvent.MOUSE_RELEASED));
		});
		// The expected question is the localized message with the preset as its argument.
		String question = I18N.get(247, preset);
		waitFor(() -> shownTexts().contains(question));
		onFx(() -> {
			button(question, "No").fire();
			return null;
		});
		// After "No" the preset must still be among the items.
		assertTrue(onFx(() -> presets.getItems().contains(preset)));
	}

	private static MouseEvent mouse(javafx.event.EventType<MouseEvent> type) {
		// Left button with one click at 0,0; no modifier keys; primary button down; not
		// synthesized and not a popup trigger; still since the press; no pick result.
		return new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, true, null);
	}

	/** Live channel rows added and removed again leave no device listener behind. */
	@Test
	void removedLiveChannelRowsLeaveNoDeviceListener() throws Exception {
		SnapLiveSettings page = page(SnapLiveSettings.class);
		// The dispatcher's listener count before any row is added, compared again at the end.
		int listeners = AllDevices.getEventDeviceDispatcher().getCount();
		Button add = onFx(() -> nodes(page, Button.class).stream().filter(b -> "Add".equals(b.getText())).findFirst().orElseThrow());
		for (int row = 1; row <= 3; row++) {
			onFx(() -> {
				add.fire();
				return null;
			});
			// Effectively final copy of the loop counter, for use inside the lambda.
			int rows = row;
			// Each added row shows one remove button, so the count gives the number of rows.
			waitFor(() -> removeButtons(page).size() == rows);
		}
		// Removes the first row three times, waiting for 2, then 1, then 0 rows to remain.
		for (int row = 2; row >= 0; row--) {
			onFx(() -> {
				removeButtons(page).get(0).fire();
				return null;
			});
			int rows = row;
			waitFor(() -> removeButtons(page).size() == rows);
		}
		// Equal counts mean that each removed row unregistered the listener it had added.
		assertEquals(listeners, AllDevices.getEventDeviceDispatcher().getCount());
	}

	private static List<Button> removeButtons(DisplaySettingsElem page) {
		// Only remove buttons that are attached to a scene are counted.
		return nodes(page, Button.class).stream().filter(b -> b.getStyleClass().contains("button-remove-elem") && b.getScene() != null).toList();
	}

	/** A device closed and started again while a live channel row shows another device refreshes the row without error. */
	@Test
	void aDeviceEventRefreshesALiveChannelRowWithoutError() throws Exception {
		SnapLiveSettings page = page(SnapLiveSettings.class);
		onFx(() -> {
			nodes(page, Button.class).stream().filter(b -> "Add".equals(b.getText())).findFirst().orElseThrow().fire();
			return null;
		});
		Device focus = AllDevices.getDevice(new SubDeviceId("Focus", "Z"));
		@SuppressWarnings("unchecked")
		ComboBox<Device> device = waitFor(() -> {
			Node row = page.getRoot().lookup(".liveChannelElem");
			return row == null ? null : (ComboBox<Device>) ((Parent) row).getChildrenUnmodifiable().get(0);
		});
		List<Throwable> errors = new ArrayList<>();
		try {
			onFx(() -> {
				// The row shows the focus device, and the filter wheel, a different device, is
				// then closed and started again.
				device.setValue(focus);
				Thread fx = Thread.currentThread();
				// Exceptions thrown by handlers on the FX thread reach the thread's uncaught
				// exception handler rather than this caller, so the handler is swapped out to
				// collect them and restored in the finally block.
				Thread.UncaughtExceptionHandler handler = fx.getUncaughtExceptionHandler();
				fx.setUncaughtExceptionHandler((thread, e) -> errors.add(e));
				try {
					AllDevices.getGalroliaDeviceManager().closeDevice("FilterWheel");
					AllDevices.getGalroliaDeviceManager().initDevice("FilterWheel");
				} finally {
					fx.setUncaughtExceptionHandler(handler);
				}
				return null;
			});
			// Any exception collected above fails the test and is listed.
			assertEquals(List.of(), errors);
		} finally {
			onFx(() -> {
				// Removes the row that this test added.
				removeButtons(page).get(0).fire();
				return null;
			});
		}
	}

	/** A project name with a forbidden character is refused; a valid rule is kept and used. */
	@Test
	void projectNameRule() throws Exception {
		ProjectName page = page(ProjectName.class);
		// Kept both for the unchanged check and for the restore in the finally block.
		NameGenerator before = ProjectName.getGenerator();
		ConfigureNameGenerator editor = onFx(() -> (ConfigureNameGenerator) page.getRoot().lookup(".configureNameGenerator"));
		try {
			onFx(() -> {
				// The colon in "Run:" is the forbidden character.
				editor.setNameGenerator(new NameGenerator(new FreeTextGenerator("Run:")));
				return null;
			});
			save(page);
			// The message names the offending character after its colon.
			waitFor(() -> shownTexts().contains("Invalid characters in the name: :"));
			// A refused rule leaves the current generator in place.
			assertEquals(before, ProjectName.getGenerator());

			onFx(() -> {
				// Free text followed by a four-digit year pattern, which contains no forbidden
				// character.
				editor.setNameGenerator(new NameGenerator(new FreeTextGenerator("Lab "), new DatePatternGenerator("yyyy")));
				return null;
			});
			save(page);
			String year = String.valueOf(java.time.Year.now().getValue());
			// The saved rule is used at once, and the year is generated when it is called.
			assertEquals("Lab " + year, ProjectName.getGenerator().generateName());
			// The same rule must also come back from the page's file.
			assertEquals("Lab " + year, ((NameGenerator) page.readFile()).generateName());
		} finally {
			onFx(() -> {
				// Puts the earlier rule back in memory before the saved file is deleted.
				page.importValue(before);
				return null;
			});
			Files.deleteIfExists(page.getFile().toPath());
		}
	}

	/** The objectives of the sample turret are listed with their magnification; an edit is saved. */
	@Test
	void objectiveMetadata() throws Exception {
		ObjectiveMetadataView page = page(ObjectiveMetadataView.class);
		try {
			@SuppressWarnings("unchecked")
			List<ObjectiveMetadatas.ObjectiveMetadata> rows = onFx(() -> List.copyOf(nodes(page, TableView.class).get(0).getItems()));
			assertEquals(List.of(10.0, 40.0, 60.0), rows.stream().map(ObjectiveMetadatas.ObjectiveMetadata::getMagnification).sorted().toList());
			// The 60x objective row is picked by an exact comparison of its magnification with 60.
			ObjectiveMetadatas.ObjectiveMetadata x60 = rows.stream().filter(row -> row.getMagnification() == 60).findFirst().orElseThrow();
			x60.setNumericalAperture(1.3);
			save(page);
			ObjectiveMetadatas saved = (ObjectiveMetadatas) page.readFile();
			// The saved metadata is keyed by the objective's value, and the edited aperture must
			// be found there.
			assertEquals(1.3, saved.getMetadatas().get(x60.getValue()).getNumericalAperture());
		} finally {
			Files.deleteIfExists(page.getFile().toPath());
		}
	}

	/** A well plate with an empty name is refused with message 407, and no plate file is written. */
	@Test
	void emptyWellPlateNameIsRefused() throws Exception {
		WellPlateEditorCtrl page = page(WellPlateEditorCtrl.class);
		// Plate count before the attempt, to show that nothing was added.
		int plates = WellPlate.getWellPlates().size();
		onFx(() -> {
			// The first text field is taken to be the plate name; the secondary button is the one
			// that saves the plate.
			nodes(page, TextField.class).get(0).setText("");
			((Button) page.getRoot().lookup(".button-secondary")).fire();
			return null;
		});
		waitFor(() -> shownTexts().contains("Invalid well plate name"));
		assertEquals(plates, WellPlate.getWellPlates().size());
		// A plate with an empty name would have been written as ".json".
		assertFalse(new File("supportedPlates/.json").exists());
	}

	/** A stored plate the editor shows unchanged can be saved again once renamed. */
	@Test
	void aRenamedWellPlateCanBeSaved() throws Exception {
		WellPlateEditorCtrl page = page(WellPlateEditorCtrl.class);
		try {
			boolean[] disabled = onFx(() -> {
				// A stored plate with the same name as the one typed below, so the editor shows it
				// unchanged.
				WellPlate.addWellPlate(new WellPlate("Renamed plate", 12, 8, 9e6, 9e6, new RectangleWellFactory(5000, 5000)));
				TextField name = nodes(page, TextField.class).get(0);
				SpinnerInteger columns = nodes(page, SpinnerInteger.class).get(0);
				Button save = (Button) page.getRoot().lookup(".button-secondary");
				name.setText("Renamed plate");
				// The columns go to 13 and back to 12, so the form sees edits but ends up equal to
				// the stored plate.
				columns.getValueFactory().setValue(13);
				columns.getValueFactory().setValue(12);
				boolean unchanged = save.isDisable();
				name.setText("Renamed plate B");
				// Both save-button states are returned from the FX thread in one array: disabled
				// while unchanged, enabled once renamed.
				return new boolean[] { unchanged, save.isDisable() };
			});
			assertTrue(disabled[0]);
			assertFalse(disabled[1]);
		} finally {
			Files.deleteIfExists(new File("supportedPlates/Renamed plate.json").toPath());
		}
	}

	/** Behind the RIM and CustomScripts licence gates: DRIM threads are kept; a folder without Python is refused. */
	@Test
	void processingEngines() throws Exception {
		SampleMicroscope.openWindows();
		// These pages are constructed directly on the FX thread rather than selected in the dialog
		// tree.
		DrimSettings drim = onFx(DrimSettings::new);
		ScriptSettings scripts = onFx(ScriptSettings::new);
		try {
			onFx(() -> {
				nodes(drim, SpinnerInteger.class).get(0).setValue(4);
				return null;
			});
			save(drim);
			onFx(() -> {
				// The value is changed to 7 after saving 4; importing the saved value must bring
				// back 4.
				nodes(drim, SpinnerInteger.class).get(0).setValue(7);
				drim.importSavedValue();
				return null;
			});
			assertEquals(4, DrimSettings.getThreadNumber());

			onFx(() -> {
				// Selects a custom Python environment, with no folder that holds a Python
				// executable.
				nodes(scripts, RadioButton.class).stream().filter(b -> b.getText().equals("Use Custom")).findFirst().orElseThrow().setSelected(true);
				return null;
			});
			save(scripts);
			waitFor(() -> shownTexts().contains("The python executable cannot be located in the python environment."));
			// The refused settings must not be written.
			assertFalse(scripts.getFile().exists());
		} finally {
			Files.deleteIfExists(drim.getFile().toPath());
		}
	}

	/** The expert password is set, a wrong current one or a mismatch is refused, and it is removed again. */
	@Test
	void changePassword() throws Exception {
		ChangePassword page = page(ChangePassword.class);
		try {
			assertFalse(PasswordManager.isPasswordSecured());
			// With no password set, the current field is left empty and the new one is entered
			// twice.
			submit(page, "", "first-pw", "first-pw");
			assertTrue(PasswordManager.validatePassword("first-pw", false));
			// A wrong current password, then a confirmation that differs; both are refused, so
			// first-pw stays valid.
			submit(page, "wrong", "second", "second");
			submit(page, "first-pw", "second", "other");
			assertTrue(PasswordManager.validatePassword("first-pw", false));
			// Empty new and confirmation fields with the right current password remove the
			// password.
			submit(page, "first-pw", "", "");
			assertFalse(PasswordManager.isPasswordSecured());
		} finally {
			// Clears the password even when an assert failed midway.
			PasswordManager.setNewPassword("");
		}
	}

	/**
	 * The three password fields are taken in order: current, new, confirmation.
	 */
	private static void submit(ChangePassword page, String current, String newPw, String confirm) throws Exception {
		onFx(() -> {
			List<PasswordField> fields = nodes(page, PasswordField.class);
			fields.get(0).setText(current);
			fields.get(1).setText(newPw);
			fields.get(2).setText(confirm);
			((Button) page.getRoot().lookup(".button-primary")).fire();
			return null;
		});
	}

	/**
	 * Log levels (all of them only in admin mode) apply at once; the JVM memory can't be changed
	 * outside the installed program and says so; the configuration list is saved to path.json.
	 */
	@Test
	void systemMaintenance() throws Exception {
		LogLevelSettings logLevels = page(LogLevelSettings.class);
		// The display level and the text of path.json are kept so that the finally block can
		// restore both.
		ELogLevel level = Logger.getDisplayLevel();
		Path pathFile = ConfigPathFileStore.getPathFile().toPath();
		String pathJson = Files.readString(pathFile);
		try {
			@SuppressWarnings("unchecked")
			ComboBox<ELogLevel> iisLevel = onFx(() -> nodes(logLevels, ComboBox.class).get(2));
			// DEBUG is offered only in admin mode.
			assertFalse(iisLevel.getItems().contains(ELogLevel.LOG_DEBUG));
			admin(true);
			assertTrue(iisLevel.getItems().contains(ELogLevel.LOG_DEBUG));
			onFx(() -> {
				iisLevel.setValue(ELogLevel.LOG_DEBUG);
				return null;
			});
			// The chosen level applies without saving.
			assertEquals(ELogLevel.LOG_DEBUG, Logger.getDisplayLevel());
			admin(false);
			// Leaving admin mode brings the display level back to INFO.
			assertEquals(ELogLevel.LOG_INFO, Logger.getDisplayLevel());

			save(page(MemorySettings.class));
			waitFor(() -> shownTexts().stream().anyMatch(text -> text.startsWith("The JVM options can only be changed in the installed program")));

			ConfigurationPathSettings paths = page(ConfigurationPathSettings.class);
			onFx(() -> {
				// Duplicates a configuration; with one entry before, the saved list must hold two.
				nodes(paths, Button.class).stream().filter(b -> "Duplicate".equals(b.getText())).findFirst().orElseThrow().fire();
				return null;
			});
			save(paths);
			assertEquals(2, ConfigPathFileStore.load().getConfigs().size());
		} finally {
			admin(false);
			Logger.setDisplayLevel(level);
			// Restores path.json to its text from before the test.
			Files.writeString(pathFile, pathJson);
		}
	}

	/** A video memory limit given in gigabytes (-Dprism.maxvram=2g) is shown as 2 GB, so saving keeps it. */
	@Test
	void videoMemoryGivenInGigabytes() throws Exception {
		SampleMicroscope.openWindows();
		// setProperty returns the previous value, null if none was set, which decides how the
		// finally block restores it.
		String maxVram = System.setProperty("prism.maxvram", "2g");
		try {
			MemorySettings page = onFx(MemorySettings::new);
			// The second double spinner shows the limit in gigabytes, 2.0 for "2g".
			assertEquals(2.0, onFx(() -> nodes(page, SpinnerDouble.class).get(1).getValue()));
		} finally {
			if (maxVram == null) {
				System.clearProperty("prism.maxvram");
			} else {
				System.setProperty("prism.maxvram", maxVram);
			}
		}
	}

	private static void admin(boolean on) throws Exception {
		// Admin mode is switched on the FX thread.
		onFx(() -> {
			AdminModeModel.setAdminMode(on);
			return null;
		});
	}
}
