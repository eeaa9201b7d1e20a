/*
 * Drives project handling on the running main window through the JavaFX thread: starting a default
 * project, saving a .cbf file into a folder named after the tab title, moving to a suffixed folder
 * once the current one holds images, and opening a saved file back. Each test sets the title and
 * location with CurrentProject.setProject before saving, then reads the written JSON or reopens
 * the file with setCbfFile and checks what came back. Opening applies the title after the FX call
 * returns, so tests wait for the title to change before asserting. The main window is started once
 * for the class, so each test first sets the title and sequences it relies on.
 */
package basicElement.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.TimeSummary;
import basicElement.roi.RoiDataRectangle;

import com.galrolia.utils.file.FileUtils;

import controller.TabSelecterCtrl;
import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.mda.MultiMdaCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import main.application.Resources;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.SampleMicroscope;
import utils.RectangleInt;
import view.TabSelecter;
import view.displaySettings.ProjectName;

class CurrentProjectTest {

	/**
	 * Runs once before all tests; every test then works on the controllers of this one window.
	 */
	@BeforeAll
	static void mainWindow() throws Exception {
		SampleMicroscope.startMainWindow();
	}

	/**
	 * Number of sequences, read as the size of the summary list the multi-sequence controller
	 * builds.
	 */
	private static int sequences() {
		return TabSelecterCtrl.getMultiMdaCtrl().getSummary(false).getSumList().size();
	}

	@Test
	void aNewProjectHasAGeneratedNameAndOneSequence() throws Exception {
		SampleMicroscope.onFx(() -> {
			// A distinct title lets the wait below detect when the default project has replaced
			// it, and the two added sequences make the drop back to one visible.
			TabSelecter.get().setTitle("Old");
			TabSelecterCtrl.getMultiMdaCtrl().addNewMda(false);
			TabSelecterCtrl.getMultiMdaCtrl().addNewMda(false);
			// the Welcome window's New Project button
			TabSelecterCtrl.hideMda();
			CurrentProject.loadDefaultProject();
			return null;
		});
		// Loading completes after the FX call returns, so the test polls until the title leaves
		// "Old" and only then asserts in a second FX call.
		SampleMicroscope.waitFor(() -> !"Old".equals(TabSelecterCtrl.getTitle()));
		SampleMicroscope.onFx(() -> {
			assertEquals(ProjectName.getGenerator().generateName(), TabSelecterCtrl.getTitle());
			assertEquals(1, sequences());
			assertTrue(CurrentProject.isDefaultProject());
			return null;
		});
	}

	@Test
	void savingWritesTitleCbfAndMovesToANewFolderOnceTheFirstHoldsImages(@TempDir Path root) throws Exception {
		SampleMicroscope.onFx(() -> {
			TabSelecter.get().setTitle("Proj");
			// where Save as puts the project once its folder is chosen
			CurrentProject.setProject(root.toString(), "Proj", 0);
			// First save: root/Proj has no images yet, so the file lands at root/Proj/Proj.cbf
			// with the title stored under the "Name" key.
			assertTrue(CurrentProject.saveProject(false));
			return null;
		});
		File first = root.resolve("Proj/Proj.cbf").toFile();
		assertEquals("Proj", new JSONObject(FileUtils.readFile(first.getPath())).getString("Name"));

		// A file under images marks the folder as used, so the next save moves on to suffix 1:
		// root/Proj_1/Proj_1.cbf, which stores "suffix": 1.
		Files.createDirectories(root.resolve("Proj/images"));
		Files.writeString(root.resolve("Proj/images/acquisition.tif"), "");
		SampleMicroscope.onFx(() -> CurrentProject.saveProject(false));
		File second = root.resolve("Proj_1/Proj_1.cbf").toFile();
		assertEquals(1, new JSONObject(FileUtils.readFile(second.getPath())).getInt("suffix"));

		// opened again, the suffix read from the file is not added twice to the folder name
		SampleMicroscope.onFx(() -> {
			TabSelecter.get().setTitle("Other");
			CurrentProject.setCbfFile(second.getPath(), true);
			return null;
		});
		// The title comes back as the bare "Proj" while the path stays Proj_1/Proj_1.cbf, the
		// folder built from "Proj" plus the stored suffix 1.
		SampleMicroscope.waitFor(() -> "Proj".equals(TabSelecterCtrl.getTitle()));
		assertEquals(second.getPath(), CurrentProject.getCbfFilePath());
	}

	@Test
	void savingUnderANewTitleWhoseFolderHoldsImagesGoesToThatTitlesNextFolder(@TempDir Path root) throws Exception {
		// The images folder is made before saving, under the title typed next rather than the
		// project's current name "Old".
		Files.createDirectories(root.resolve("New/images"));
		Files.writeString(root.resolve("New/images/acquisition.tif"), "");
		SampleMicroscope.onFx(() -> {
			CurrentProject.setProject(root.toString(), "Old", 0);
			// the title typed in the tab bar, then File > Save
			TabSelecter.get().setTitle("New");
			assertTrue(CurrentProject.saveProject(false));
			return null;
		});
		// Saving follows the title, not the name given to setProject: New already holds images, so
		// the file goes to New_1/New_1.cbf and that becomes the current path.
		assertEquals(root.resolve("New_1/New_1.cbf").toString(), CurrentProject.getCbfFilePath());
		assertTrue(new File(CurrentProject.getCbfFilePath()).exists());
	}

	@Test
	void openingASavedProjectGivesBackItsPresetsRoisAndSequences(@TempDir Path root) throws Exception {
		// Each kind of saved state gets a value easy to recognise after reopening: a named preset,
		// a 2, 3, 4, 5 rectangle and two sequences.
		PresetChannel preset = new PresetChannel("RoundTripPreset");
		RoiDataRectangle roi = new RoiDataRectangle();
		roi.resize(2, 3, 4, 5);
		String cbf = SampleMicroscope.onFx(() -> {
			ImageDisplayerBaseCtrl displayer = TabSelecterCtrl.getPreAcqImgDisplayer();
			MultiMdaCtrl sequences = TabSelecterCtrl.getMultiMdaCtrl();
			TabSelecter.get().setTitle("Saved");
			CurrentProject.setProject(root.toString(), "Saved", 0);
			Resources.getChannelsManager().add(preset);
			displayer.removeAllRois();
			displayer.addRoi(new RoiCameraPosition("Camera", roi, null));
			TabSelecterCtrl.showMda();
			// Resetting first means the saved project holds exactly the two sequences added next.
			sequences.reset();
			sequences.addNewMda(false);
			sequences.addNewMda(false);
			assertTrue(CurrentProject.saveProject(false));

			// Everything saved is then changed (preset removed, ROIs cleared, one sequence,
			// another title), so the checks below can only pass from what the file restores.
			Resources.getChannelsManager().remove(preset);
			displayer.removeAllRois();
			sequences.reset();
			sequences.addNewMda(true);
			TabSelecter.get().setTitle("Other");
			// the Welcome window's Open file, once the .cbf is chosen
			CurrentProject.setCbfFile(CurrentProject.getCbfFilePath(), true);
			return CurrentProject.getCbfFilePath();
		});
		// Suffix 0 and no images give the unsuffixed path Saved/Saved.cbf.
		assertEquals(root.resolve("Saved/Saved.cbf").toString(), cbf);
		SampleMicroscope.waitFor(() -> "Saved".equals(TabSelecterCtrl.getTitle()));
		SampleMicroscope.onFx(() -> {
			assertTrue(Resources.getChannelsManager().getElemsReadOnly().stream().anyMatch(p -> p.getName().equals("RoundTripPreset")));
			List<RoiCameraPosition> rois = TabSelecterCtrl.getPreAcqImgDisplayer().getRoisCamera();
			assertEquals(1, rois.size());
			assertEquals("Camera", rois.get(0).getCamera());
			RectangleInt rect = rois.get(0).getRoi().getRectangle();
			// The rectangle must come back with the same x, y, width and height it was resized to.
			assertEquals(List.of(2, 3, 4, 5), List.of(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
			assertEquals(2, sequences());
			return null;
		});
	}
	@Test
	void aSequenceSavedInBurstModeOpensInBurstMode(@TempDir Path root) throws Exception {
		SampleMicroscope.onFx(() -> {
			MultiMdaCtrl sequences = TabSelecterCtrl.getMultiMdaCtrl();
			TabSelecter.get().setTitle("Burst");
			CurrentProject.setProject(root.toString(), "Burst", 0);
			TabSelecterCtrl.showMda();
			sequences.reset();
			sequences.addNewMda(false);
			// the time pane: 3 points, 500 ms typed, then "Burst mode" ticked
			MultiMdaSummary summaries = sequences.getSummary();
			summaries.getSum(0).setTime(new TimeSummary("Time", 3, 0, 500000, true, true));
			// The edited summary is pushed back through update so the sequence controller holds
			// the burst setting when the project is saved.
			sequences.update(summaries);
			assertTrue(CurrentProject.saveProject(false));

			TabSelecter.get().setTitle("Other");
			CurrentProject.setCbfFile(CurrentProject.getCbfFilePath(), true);
			return null;
		});
		SampleMicroscope.waitFor(() -> "Burst".equals(TabSelecterCtrl.getTitle()));
		// Only the first sequence's time summary is checked; the wait on the title makes sure the
		// opened file has been applied first.
		assertTrue(SampleMicroscope.onFx(() -> TabSelecterCtrl.getMultiMdaCtrl().getSummary(false).getSum(0).getTime().isBurstMode()));
	}
}
