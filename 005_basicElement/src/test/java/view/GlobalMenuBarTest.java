/*
 * Exercises the header menu bar of the main window. menu() first runs openWindows, which builds
 * the main window, the Welcome window and the confirmed emulation dialog, then shows the main
 * window and returns its bar. The tests fire menu items, find buttons and texts in whichever
 * window opens, and poll with waitFor for work that finishes on the FX thread. The expert-mode
 * property is global and is set back to false in a finally.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.SampleMicroscope.onFx;
import static testsupport.SampleMicroscope.shownTexts;
import static testsupport.SampleMicroscope.waitFor;
import static testsupport.SampleMicroscope.window;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import basicElement.device.AllDevices;
import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;

import controller.GlobalMenuBarCtrl;
import controller.HeaderCtrl;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.input.Clipboard;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import main.application.MainWindow;
import testsupport.SampleMicroscope;

class GlobalMenuBarTest {

	private static GlobalMenuBar menu() throws Exception {
		SampleMicroscope.openWindows();
		return onFx(() -> {
			MainWindow.show();
			return ((HeaderView) MainWindow.getStage().getScene().lookup(".headerView")).menu;
		});
	}

	/** PDFs of resources/tuto make the Tutorials menu; About shows and copies the versions. */
	@Test
	void tutorialsMenuAndAbout() throws Exception {
		GlobalMenuBar menu = menu();
		// With no PDF in resources/tuto, the Tutorials menu is missing from the bar built at
		// start-up.
		assertFalse(menu.getMenus().contains(menu.tuto));
		File tuto = new File("resources/tuto/Getting started.pdf");
		tuto.getParentFile().mkdirs();
		// An empty file is enough. The Tutorials items are read when a GlobalMenuBar and its
		// controller are built, so a new bar is made here, and its entry is the file name without
		// .pdf. The file is deleted in the finally block so that later bars find no tutorial.
		Files.write(tuto.toPath(), new byte[0]);
		try {
			GlobalMenuBar withTuto = onFx(() -> {
				GlobalMenuBar bar = new GlobalMenuBar();
				new GlobalMenuBarCtrl(bar);
				return bar;
			});
			assertEquals(List.of("Getting started"), withTuto.tuto.getItems().stream().map(MenuItem::getText).toList());
			assertTrue(withTuto.tuto.isVisible());
		} finally {
			Files.delete(tuto.toPath());
		}

		String api = GalroliaDeviceManagerV2.getBridge().getVersion();
		List<String> about = onFx(() -> {
			// About is the last item of the support menu. Firing it opens the version window,
			// whose copy button puts the version, the commit and the API version on the clipboard,
			// one per line.
			menu.support.getItems().get(menu.support.getItems().size() - 1).fire();
			Node root = window(".versionWindowRoot").getScene().lookup(".versionWindowRoot");
			((Button) root.lookup(".copyVersionBtn")).fire();
			return SampleMicroscope.texts(root);
		});
		assertTrue(about.containsAll(List.of("Version 9.5.1", "dec71c91591d22cd8aa3e798eec5122cdf69c630", "API version: " + api)), about.toString());
		assertEquals("Version 9.5.1\nCommit: dec71c91591d22cd8aa3e798eec5122cdf69c630\n" + api,
				onFx(() -> Clipboard.getSystemClipboard().getString()));
	}

	/** The driver manager closes and initialises a device, and shows the error of one that fails. */
	@Test
	void driverManagerClosesInitialisesAndReportsAFailure() throws Exception {
		GlobalMenuBar menu = menu();
		// The presence of the filter wheel's Position sub-device shows whether the device is
		// loaded: getDevice gives null after Close and a value after Initialize.
		SubDeviceId filter = new SubDeviceId("FilterWheel", "Position");
		onFx(() -> {
			menu.driverManager.fire();
			row("FilterWheel", "Close").fire();
			return null;
		});
		// Close runs in the background. Waiting both for the device to be gone and for its
		// Initialize button to be enabled keeps Initialize from being fired before the row is
		// updated.
		waitFor(() -> AllDevices.getDevice(filter) == null && !row("FilterWheel", "Initialize").isDisabled());
		assertFalse(GalroliaDeviceManagerV2.getBridge().getInitializedDevices().contains("FilterWheel"));

		onFx(() -> {
			row("FilterWheel", "Initialize").fire();
			return null;
		});
		waitFor(() -> AllDevices.getDevice(filter) != null && row("FilterWheel", "Initialize").isDisabled());

		onFx(() -> {
			// In this setup the Flim device does not answer. The test expects its error text in
			// some shown window and its GateWidth sub-device left emulated.
			row("Flim", "Initialize").fire();
			return null;
		});
		waitFor(() -> shownTexts().stream().anyMatch(text -> text.contains("Device Flim does not answer")));
		assertTrue(AllDevices.getGalroliaDeviceManager().isEmulated(new SubDeviceId("Flim", "GateWidth")));
	}

	/** The button of the driver manager's row of the device. */
	private static Button row(String device, String button) {
		// Finds the Text holding the device name in a status grid, then the button with the given
		// label in the same grid row. Matching on the row index keeps apart devices that share one
		// grid.
		Node list = window(".deviceManagerStatusList").getScene().lookup(".deviceManagerStatusList");
		for (Node grid : list.lookupAll(".driverStatusGrid")) {
			for (Node name : ((GridPane) grid).getChildren()) {
				if (name instanceof Text text && text.getText().equals(device)) {
					for (Node node : ((GridPane) grid).getChildren()) {
						if (node instanceof Button btn && btn.getText().equals(button)
								&& GridPane.getRowIndex(node).equals(GridPane.getRowIndex(name))) {
							return btn;
						}
					}
				}
			}
		}
		throw new IllegalStateException("No " + button + " for " + device);
	}

	/** The box diagnostics are expert-only; the USB view and the hub reset report through popups. */
	@Test
	void boxDiagnosticsInExpertMode() throws Exception {
		GlobalMenuBar menu = menu();
		try {
			// The diagnostic items follow the expert-mode property: false hides the USB view, the
			// hub reset and the firmware reset, and true shows the USB view, thread state and
			// memory usage.
			HeaderCtrl.expertModeProperty().set(false);
			assertFalse(menu.usbView.isVisible() || menu.resetUsbHub.isVisible() || menu.resetFirmware.isVisible());
			HeaderCtrl.expertModeProperty().set(true);
			assertTrue(menu.usbView.isVisible() && menu.threadState.isVisible() && menu.memoryUsage.isVisible());
			onFx(() -> {
				menu.usbView.fire();
				return null;
			});
			// The USB view reports its device count in a shown window; here zero devices are
			// expected.
			waitFor(() -> shownTexts().contains("0 USB devices found"));
			onFx(() -> {
				menu.resetUsbHub.fire();
				return null;
			});
			waitFor(() -> shownTexts().contains("USB hub reset"));
		} finally {
			// Set back to false so that later tests start outside expert mode.
			HeaderCtrl.expertModeProperty().set(false);
		}
	}
}
