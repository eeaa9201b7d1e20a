package controller.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.device.AllDevices;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.file.FileUtils;

import controller.TabSelecterCtrl;

import fenneVio.cells.MicroscopeCell;
import fenneVio.edges.Edge;
import fenneVio.prototype.graph.FenneVioModel;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;

import main.application.ConfigPathFile;
import main.application.Resources;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testsupport.SampleMicroscope;

import view.TabSelecter;

/** The Settings tab's graph mode on a copy of the sample config naming a diagram. */
class DeviceDisplayerGraphTest {

	private static final SubDeviceId FILTER = new SubDeviceId("FilterWheel", "Position");

	/** A diagram saved by the program shows its cells; a cell's field drives its device. */
	@Test
	void aSavedDiagramShowsItsCellsAndACellFieldDrivesItsDevice() throws Exception {
		// Relative to the working directory, so the copy lands next to the test's other files.
		// mkdirs returns false if the folder already exists, and that case is fine.
		File dir = new File("graph-config");
		dir.mkdirs();
		File diagram = new File(dir, "diagram.json");
		JSONObject config = new JSONObject(FileUtils.readFile(new File("config/InterfaceFile.json")));
		// Absolute, so the diagram is found however the copied config resolves relative paths.
		config.put("MicroscopeDiagram", diagram.getAbsolutePath());
		FileUtils.saveFile(new File(dir, "InterfaceFile.json"), config.toString(1));
		// The device file goes next to the copied config, as it sits next to the original in
		// config/.
		FileUtils.saveFile(new File(dir, "StandInDevices.json"), FileUtils.readFile(new File("config/StandInDevices.json")));
		// Must come before start, so the sample microscope comes up on the copy and its diagram.
		Resources.applyConfig(new ConfigPathFile("Graph", new File(dir, "InterfaceFile.json"), null, null));
		SampleMicroscope.start();

		// saved as CustomMenu's Save writes the model: three cells, two edges
		FenneVioModel model = new FenneVioModel();
		MicroscopeCell lamp = new MicroscopeCell("Lamp");
		MicroscopeCell filter = new MicroscopeCell("Filter");
		MicroscopeCell camera = new MicroscopeCell("Camera");
		// Only the filter cell has a main device, so its field is the only one that drives the
		// filter wheel position.
		filter.addMainDevice(FILTER);
		List.of(lamp, filter, camera).forEach(model::addCell);
		model.addEdge(new Edge(lamp, filter, false));
		model.addEdge(new Edge(filter, camera, false));
		// Written before the main window starts, with the same cells and edges the test then
		// expects on screen.
		FileUtils.saveFile(diagram, model.toJson().toString(4));

		SampleMicroscope.startMainWindow();
		ComboBox<?> field = SampleMicroscope.onFx(() -> {
			// as a project's start does, then the graph mode button (after the classic one)
			TabSelecterCtrl.getSettingsCtrl().displayDeviceConfig();
			Node settings = TabSelecter.get().getConfigTab().settings;
			((ToggleButton) settings.lookup("#settingsHeader").lookupAll(".toggle-button").toArray()[1]).fire();
			List<ToggleButton> cells = settings.lookupAll(".fenneVioCell").stream().map(ToggleButton.class::cast).toList();
			assertEquals(3, cells.size());
			// Each cell button carries its MicroscopeCell as user data. Firing the filter one
			// opens its edit pane, whose combo box is the cell's field.
			cells.stream().filter(cell -> "Filter".equals(((MicroscopeCell) cell.getUserData()).getName())).findFirst().orElseThrow().fire();
			return (ComboBox<?>) ((ScrollPane) settings.lookup(".cellEditScrollPane")).getContent().lookup(".combo-box");
		});
		SampleMicroscope.onFx(() -> {
			// Index 2 gives the value "2" only for the item order this JVM's identity hashes
			// produce. The items come from a HashSet, which is why the edit dialogs are tested in
			// a separate class.
			field.getSelectionModel().select(2);
			return null;
		});
		// Waits for the set command, so the driver holds the new position before it is read.
		AllDevices.waitSendSetCmdEnded();
		assertEquals("2", GalroliaDeviceManagerV2.getBridge().getValue(FILTER).toString());
		// every channel device has its field in graph mode, so a preset added there holds them all
		Set<SubDeviceId> channelDevices = AllDevices.getAllAvailableDevices().stream().filter(Device::isVisibleInChannels).map(Device::getIdentifier).collect(Collectors.toSet());
		assertEquals(channelDevices, TabSelecterCtrl.getSettingsCtrl().getDeviceDisplayerCtrl().getCurrentPresetChannel().getAllElements().keySet());
	}
}
