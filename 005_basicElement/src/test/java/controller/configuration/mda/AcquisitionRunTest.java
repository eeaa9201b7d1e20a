/*
 * Runs the acquisition tab end to end on the sample microscope. configure builds one sequence
 * through the tab's controllers and then replaces its channels with two filter-wheel presets.
 * launch repeats the Start handler's preparation on the summary in a fixed order and hands it to
 * startAcquisition. waitForResult polls until the Results tab shows that very summary. Each run
 * writes into its own temp folder, and onlyTiff opens it after checking that it holds exactly one
 * TIFF.
 */
package controller.configuration.mda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import basicElement.device.AllDevices;
import basicElement.io.MMTags;
import basicElement.io.MultipageTiffReader;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelSummary;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.newReceipe.ReceipeUtils;
import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.fx.i18n.I18N;
import controller.LoadingAcquisitionCtrl;
import controller.TabSelecterCtrl;
import controller.postAcquisition.mda.ImageParameterSequence;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.stage.Window;
import testsupport.SampleMicroscope;
import view.TabSelecter;
import view.configuration.mda.MdaGlobal;
import controller.configuration.mda.flim.FlimMdaGlobalCtrl;
import basicElement.mda.summary.FlimSummary;
import basicElement.mda.summary.DeviceMinMaxSummary;
import basicElement.mda.summary.ExtraDimensionType;
import basicElement.displaySettings.ExtraDimensionSettings;
import view.configuration.mda.StackOrderMode;
import view.configuration.mda.StackReferenceMode;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import com.galrolia.api.Status;
import com.galrolia.config.iis.FlimData;
import basicElement.mda.summary.FlimChannelSummary;
import view.postAcquisition.dataProcessor.DataProcessorType;
import view.postAcquisition.mda.DataProcessorAndChartsEditor;
import main.application.Resources;
import com.galrolia.utils.file.FileUtils;
import java.io.File;
import view.configuration.mda.MultiMdaView;
import view.displaySettings.MdaTiffName;
import view.postAcquisition.dataProcessor.RawDataProcessorGenerator;
import view.postAcquisition.mda.StopAcquisition;

/**
 * The Acquisition tab's Start and the run it launches, on the sample microscope with the
 * stand-in's simulated camera. Start re-checks the licence and the stand-in refuses it, so the runs
 * begin behind that check: they do what the Start handler does once getError is empty.
 */
class AcquisitionRunTest {

	/**
	 * The wheel position is what tells the channels apart: configure sets it before creating each
	 * preset from it.
	 */
	private static final SubDeviceId FILTER = new SubDeviceId("FilterWheel", "Position");

	/**
	 * One sequence as a user sets it in the tab: time points 300 ms apart in the time pane, saved on
	 * disk in dir, raw-data processing; its two channels (filter wheel DAPI and GFP, 10 ms on the
	 * camera) come as the multi-channel pane (behind the IIS_3D gate) would give them.
	 */
	private static MultiMdaSummary configure(Path dir, int timePoints) throws Exception {
		// Delegates with a hook that does nothing, so the tab keeps the defaults of
		// saveRawInOneTiff.
		return configure(dir, timePoints, view -> { });
	}

	private static MultiMdaSummary configure(Path dir, int timePoints, Consumer<MultiMdaView> settings) throws Exception {
		SampleMicroscope.startMainWindow();
		return SampleMicroscope.onFx(() -> {
			TabSelecter.get().setTitle("acqTest");
			MultiMdaCtrl multi = TabSelecterCtrl.getMultiMdaCtrl();
			// reset drops sequences left by another test before exactly one new sequence is added.
			multi.reset();
			multi.view.numberOfLoop.getValueFactory().setValue(1);
			MdaGlobalCtrl seq = multi.addNewMda(false);
			seq.timeCtrl.setActivated(true);
			seq.timeCtrl.time.nbPoints.setValue(timePoints);
			// 300 is the total duration between time points, the 300 ms of the javadoc.
			seq.timeCtrl.time.interval.setTotalDuration(300);
			saveRawInOneTiff(multi.view, dir);
			// The hook runs after the defaults, so a test can override them, as the one-per-file
			// test does with the file naming.
			settings.accept(multi.view);

			// The summary is taken from the view first; its first sequence's channels are then
			// replaced directly, not through the pane.
			MultiMdaSummary summaries = multi.getSummary();
			List<ChannelObjSummary> channels = new ArrayList<>();
			for (String name : List.of("DAPI", "GFP")) {
				// channels.size() is 0 before DAPI is added and 1 before GFP, so the wheel is set
				// to "0" and then "1".
				AllDevices.getDevice(FILTER).setValue(String.valueOf(channels.size()), false);
				PresetChannel preset = PresetChannel.createFilteredPreset(name, false, List.of(FILTER));
				// 10000 is the 10 ms exposure of the javadoc, in microseconds.
				channels.add(new ChannelObjSummary(false, List.of("Camera"), 0, 10000, true, 0, preset, new ArrayList<>()));
			}
			summaries.getSum(0).setChannels(new ChannelSummary("Channels", 1, List.of(channels), false, false, false, true));
			// Called after setChannels, so the sorted list is rebuilt from the two new channels.
			summaries.getSum(0).refreshSortedList();
			return summaries;
		});
	}

	/** The save settings of the tab: on disk in dir, all images in one TIFF, raw-data processing. FX thread. */
	static void saveRawInOneTiff(MultiMdaView view, Path dir) {
		view.saveLocation.onDisk.setSelected(true);
		view.saveLocation.setPath(dir.toString());
		view.saveLocation.fileFormat.setValue(MdaTiffName.DEFAULT_ALL_IN_ONE);
		view.saveLocation.saveAsBigTiff.setSelected(false);
		// The processing chain is a single raw step with no further steps.
		ImageStreamStep raw = new ImageStreamStep();
		raw.setDataProcessorGenerator(new RawDataProcessorGenerator());
		view.setDataProcAndCharts(new DataProcessorAndCharts("Raw", raw, raw.getName(), List.of(), new ArrayList<>()));
	}

	/** The Start handler's preparation, then TabSelecterCtrl.startAcquisition as its confirmation does. */
	static LoadingAcquisitionCtrl launch(MultiMdaSummary summaries) throws Exception {
		// This supplier always answers false, so no preparation step is ever interrupted.
		BooleanSupplier notInterrupted = () -> false;
		// The order follows the Start handler: image parameters are reset and charts adapted
		// before the command form is built, and the new image parameters are derived from that
		// form.
		summaries.resetImageParams();
		summaries.adaptCharts();
		summaries.toCommandGenerationForm(notInterrupted);
		ImageParameterSequence params = summaries.getNewImageParams(notInterrupted);
		// launch only handles runs that are not time lapse; every caller's summary must pass this.
		assertFalse(summaries.isTimeLapse());
		summaries.applyEdgeModeExposures();
		// The sequence is loaded with the effective device status before the summary switches to
		// acquisition form.
		ReceipeUtils.loadSequence("Acquisition", params, null, AllDevices.getEffectiveDevicesStatus());
		summaries.toAcquisitionForm();
		// The returned loading controller is what the tests use to pause, resume, stop and count
		// images.
		return SampleMicroscope.onFx(() -> {
			TabSelecterCtrl.startAcquisition(summaries);
			return TabSelecter.get().getLoadingAcq().getCtrl();
		});
	}

	/** A folder of the run folder: the Results tab goes on reading the images after a test. */
	static Path newFolder() throws Exception {
		// Each call makes a new uniquely named "run" folder under acquisitions, so onlyTiff never
		// sees another run's files.
		return Files.createTempDirectory(Files.createDirectories(Path.of("acquisitions")), "run");
	}

	/** Waits until the run ends with its result opened in the Results tab. */
	static void waitForResult(MultiMdaSummary summaries) throws Exception {
		// The == identity check keeps a result left by an earlier test from ending the wait.
		SampleMicroscope.waitFor(() -> TabSelecter.get().getSelectedResult().get() != null
				&& TabSelecter.get().getSelectedResult().get().getSummary() == summaries);
	}

	/**
	 * Walks the whole tree and fails, listing the paths found, unless there is exactly one .tif;
	 * the caller closes the reader.
	 */
	static MultipageTiffReader onlyTiff(Path dir) throws Exception {
		try (Stream<Path> files = Files.walk(dir)) {
			List<Path> found = files.filter(p -> p.toString().endsWith(".tif")).toList();
			assertEquals(1, found.size(), found.toString());
			return new MultipageTiffReader(found.get(0).toFile());
		}
	}

	private static int imagesReceived(LoadingAcquisitionCtrl loading) throws Exception {
		// The count is parsed from the text of the loading view's counter label, read on the FX
		// thread.
		return SampleMicroscope.onFx(() -> Integer.parseInt(loading.getView().curCompt.getText()));
	}

	private static void waitForImages(LoadingAcquisitionCtrl loading, int count) throws Exception {
		// Uses >= so the wait also ends when more images than count have arrived.
		SampleMicroscope.waitFor(() -> Integer.parseInt(loading.getView().curCompt.getText()) >= count);
	}

	@Test
	void twoChannelsAtTwoTimePointsAreAcquiredIntoATiffTheReaderReadsBack() throws Exception {
		Path dir = newFolder();
		MultiMdaSummary summaries = configure(dir, 2);
		launch(summaries);
		waitForResult(summaries);

		MultipageTiffReader reader = onlyTiff(dir);
		// The first ImageIndex value is the channel (the loop below names index 0 DAPI) and the
		// second is the time point: 2 channels × 2 time points = 4 images.
		assertEquals(Set.of(new ImageIndex(0, 0, 0, 0), new ImageIndex(1, 0, 0, 0), new ImageIndex(0, 1, 0, 0), new ImageIndex(1, 1, 0, 0)),
				reader.getIndexKeys());
		for (ImageIndex index : reader.getIndexKeys()) {
			// Each image is a full 512 × 512 frame of 16-bit pixels.
			assertEquals(512 * 512, ((short[]) reader.readImage(index).pixels).length);
			assertEquals(index.get(IndexType.channel) == 0 ? "DAPI" : "GFP", MMTags.getChannelName(reader.readTags(index)));
		}
		reader.close();
		// acqTest is the title configure gives the tab, which names the project folder and file.
		assertTrue(Files.exists(dir.resolve("acqTest/acqTest.cbf")), "the project is saved beside the images");
	}

	@Test
	void aRunPausedResumedThenStoppedKeepsTheImagesTakenSoFar() throws Exception {
		Path dir = newFolder();
		// 100 time points 300 ms apart keep the run going long enough for it to be paused and
		// stopped.
		MultiMdaSummary summaries = configure(dir, 100);
		LoadingAcquisitionCtrl loading = launch(summaries);
		waitForImages(loading, 2);

		SampleMicroscope.onFx(() -> {
			loading.pauseAcquisition();
			return null;
		});
		assertTrue(SampleMicroscope.onFx(() -> loading.getView().pausedProperty().get()));
		int atPause = imagesReceived(loading);
		// A full second with an unchanged count shows that the pause holds.
		Thread.sleep(1000);
		assertEquals(atPause, imagesReceived(loading), "no image comes while paused");
		SampleMicroscope.onFx(() -> {
			loading.resumeAcquisition();
			return null;
		});
		waitForImages(loading, atPause + 1);

		// The stop button's action opens a modal dialog; the stop is confirmed there.
		Platform.runLater(loading::stopAcquisition);
		StopAcquisition dialog = SampleMicroscope.waitFor(AcquisitionRunTest::stopDialog);
		SampleMicroscope.onFx(() -> {
			dialog.yesStopBtn.fire();
			return null;
		});
		waitForResult(summaries);
		assertTrue(summaries.isAborded());
		MultipageTiffReader reader = onlyTiff(dir);
		int kept = reader.getIndexKeys().size();
		reader.close();
		// 200 is the full run, 100 time points × 2 channels. More than atPause shows that images
		// taken after the resume were saved, and fewer than 200 shows that the stop cut the run
		// short.
		assertTrue(kept > atPause && kept < 200, kept + " images kept");
	}

	@Test
	void startWaitsForASavePathThenTheOnePerFileNamingGivesEachImageItsNamedTiff() throws Exception {
		Path dir = newFolder();
		MultiMdaSummary summaries = configure(dir, 2, view -> {
			view.saveLocation.fileFormat.setValue(MdaTiffName.DEFAULT_ONE_PER_FILE);
			view.saveLocation.saveAsBigTiff.setSelected(true);
		});
		// Start stays disabled while the save settings are invalid (on disk without a folder)
		MultiMdaCtrl multi = TabSelecterCtrl.getMultiMdaCtrl();
		SampleMicroscope.onFx(() -> {
			// An empty path with on-disk saving makes the save settings invalid; the button state
			// is polled because it follows asynchronously.
			multi.view.saveLocation.setPath("");
			return null;
		});
		SampleMicroscope.waitFor(() -> multi.view.startAcq.isDisabled());
		SampleMicroscope.onFx(() -> {
			multi.view.saveLocation.setPath(dir.toString());
			return null;
		});
		SampleMicroscope.waitFor(() -> !multi.view.startAcq.isDisabled());

		launch(summaries);
		waitForResult(summaries);
		try (Stream<Path> files = Files.walk(dir)) {
			List<Path> tiffs = files.filter(p -> p.toString().endsWith(".tif")).toList();
			// The names carry the xy, z, t and c indices: 2 time points × 2 channels give four
			// files.
			assertEquals(Set.of("image_xy0_z0_t0_c0.tif", "image_xy0_z0_t0_c1.tif", "image_xy0_z0_t1_c0.tif", "image_xy0_z0_t1_c1.tif"),
					tiffs.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet()));
			for (Path tiff : tiffs) {
				// BigTIFF only if needed: these fit a classic TIFF (version 42)
				assertEquals(42, Files.readAllBytes(tiff)[2]);
				MultipageTiffReader reader = new MultipageTiffReader(tiff.toFile());
				// One-per-file naming leaves each file holding exactly one image.
				assertEquals(1, reader.getIndexKeys().size());
				reader.close();
			}
		}
	}

	@Test
	void aProcessingEditedAndSavedInDataprocessorChartsIsChosenForTheRunAndGivesItsTimeMaximum() throws Exception {
		SampleMicroscope.startMainWindow();
		// edited in the editor (raw data, then its maximum over time) and saved where its Save button puts it
		DataProcessorAndCharts edited = SampleMicroscope.onFx(() -> {
			ImageStreamStep raw = new ImageStreamStep();
			raw.setDataProcessorGenerator(new RawDataProcessorGenerator());
			ImageStreamStep max = new ImageStreamStep();
			// The TIME_MAX step is added under the raw step, so it is fed the raw stream.
			max.setDataProcessorGenerator(DataProcessorType.TIME_MAX.getDataProcessorGenerator());
			raw.addStep(max);
			// The chain goes into the editor and is taken back out, so the run uses what the
			// editor produces.
			DataProcessorAndChartsEditor editor = new DataProcessorAndChartsEditor(true);
			editor.setDataProcessorAndCharts(new DataProcessorAndCharts("MaxT", raw, raw.getName(), List.of(max.getName()), new ArrayList<>()));
			return editor.getDataProcessorAndCharts();
		});
		File file = new File(Resources.DATAPROCESSOR_CHARTS_DIR, "MaxT.json");
		// The file is written with an indent of 4 as MaxT.json in the data-processor charts
		// folder, and toJson gets the file's prefix path.
		FileUtils.saveFile(file, edited.toJson(new File(FileUtils.getFilePrefix(file.getAbsolutePath()))).toString(4));
		DataProcessorAndCharts chosen = SampleMicroscope.onFx(() -> {
			// After the reload, the manager's copy read from MaxT.json is chosen, not the object
			// built above.
			Resources.reloadResourceFiles();
			return Resources.getDataProcAndChartsManager().getElemsReadOnly().stream().filter(e -> e.getName().equals("MaxT")).findFirst().get();
		});

		Path dir = newFolder();
		MultiMdaSummary summaries = configure(dir, 2, view -> view.setDataProcAndCharts(chosen));
		launch(summaries);
		waitForResult(summaries);
		Path images = dir.resolve("acqTest/images");
		MultipageTiffReader raw = onlyTiff(images.resolve("RAW_DATA"));
		MultipageTiffReader max = onlyTiff(images.resolve("TIME_MAX"));
		// The maximum over time leaves one image per channel, at time point 0.
		assertEquals(Set.of(new ImageIndex(0, 0, 0, 0), new ImageIndex(1, 0, 0, 0)), max.getIndexKeys());
		for (int channel = 0; channel < 2; channel++) {
			short[] t0 = (short[]) raw.readImage(new ImageIndex(channel, 0, 0, 0)).pixels;
			short[] t1 = (short[]) raw.readImage(new ImageIndex(channel, 1, 0, 0)).pixels;
			short[] maximum = (short[]) max.readImage(new ImageIndex(channel, 0, 0, 0)).pixels;
			// Every 1000th pixel is sampled. & 0xffff reads the shorts as unsigned 16-bit values,
			// so that (short) -1 compares as 65535 and not -1.
			for (int i = 0; i < maximum.length; i += 1000) {
				assertEquals(Math.max(t0[i] & 0xffff, t1[i] & 0xffff), maximum[i] & 0xffff);
			}
		}
		raw.close();
		max.close();
	}

	@Test
	void aFlimSequenceStoresItsGateDelaysThenTakesOneImagePerGate() throws Exception {
		Path dir = newFolder();
		SampleMicroscope.startMainWindow();
		// the sample's FLIM box does not start: the program emulates it once the user confirms (Appli.checkEmulation)
		FlimData flim = AllDevices.getFlim().getFlimDevices();
		// When the delay-generator sub-device is not found, the Flim device is emulated first.
		if (AllDevices.getDevice(flim.getDelayGeneratorSubDeviceId()) == null) {
			AllDevices.getGalroliaDeviceManager().emulateDevice("Flim");
		}
		MultiMdaSummary summaries = SampleMicroscope.onFx(() -> {
			TabSelecter.get().setTitle("flimTest");
			MultiMdaCtrl multi = TabSelecterCtrl.getMultiMdaCtrl();
			multi.reset();
			multi.view.saveLocation.onDisk.setSelected(true);
			multi.view.saveLocation.setPath(dir.toString());
			multi.view.saveLocation.fileFormat.setValue(MdaTiffName.DEFAULT_ALL_IN_ONE);
			// behind the FastFLIM gate: the sequence MultiMdaCtrl.addNewMda makes for the sample's FLIM box once licensed
			FlimMdaGlobalCtrl seq = new FlimMdaGlobalCtrl(new MdaGlobal(), TabSelecter.get().getMdaTab().getMdaContainer(), multi,
					TabSelecter.get().getMdaTab().getParameterView());
			// setAll leaves the FLIM sequence as the only one in the list.
			multi.getMdaCtrlList().setAll(seq);
			seq.timeCtrl.time.nbPoints.setValue(1);
			AllDevices.getDevice(FILTER).setValue("1", false);
			seq.getChannelsCtrl().update(new ChannelSummary("Channel", 1, List.of(List.of(new ChannelObjSummary(true, List.of("Camera"), 0, 10000,
					true, 0, PresetChannel.createFilteredPreset("GFP", false, List.of(FILTER)), new ArrayList<>()))), false, true, false, true));
			seq.getFlimCtrl().update(new FlimSummary("FLIM", 0, List.of(new FlimChannelSummary(3000, 1000, null, 3, false, true)), false, true));
			ImageStreamStep raw = new ImageStreamStep();
			raw.setDataProcessorGenerator(new RawDataProcessorGenerator());
			multi.view.setDataProcAndCharts(new DataProcessorAndCharts("Raw", raw, raw.getName(), List.of(), new ArrayList<>()));
			return multi.getSummary();
		});
		launch(summaries);
		// before the images, the sequence stores the three gate delays in the delay generator
		List<String> init = new ArrayList<>();
		// Only INIT parameters are read: the ResetDelay one reports the delay count, and the
		// others report the delay they add. The expected list is a reset to 3 followed by stores
		// of 0, 1000 and 2000.
		for (SimpleImageParameters params : summaries.getNewImageParams().getEffectiveSequenceList()) {
			if (params.getImageType() == ImageType.INIT) {
				Status status = params.getStatus();
				init.add(params.getTags().contains("ResetDelay") ? "reset " + status.getParamLongValue(flim.getDelayNumberSubDeviceId())
						: "store " + status.getParamLongValue(flim.getAddDelaySubDeviceId()));
			}
		}
		assertEquals(List.of("reset 3", "store 0", "store 1000", "store 2000"), init);
		waitForResult(summaries);

		MultipageTiffReader reader = onlyTiff(dir);
		assertEquals(3, reader.getIndexKeys().size());
		for (ImageIndex index : reader.getIndexKeys()) {
			// Each image's delay-generator tag is 1000 × its flim index, giving 0, 1000 and 2000
			// for the three gates.
			assertEquals(1000 * index.get(IndexType.flim), reader.readTags(index).getInt(flim.getDelayGeneratorSubDeviceId().toString()));
		}
		reader.close();
	}

	/** A device sweep and a position list of a (second) stage, the sample's only one here. */
	@Test
	void extraDimensionsSweepADeviceAtEachPositionOfASecondPositionList() throws Exception {
		SampleMicroscope.startMainWindow();
		SubDeviceId intensity = new SubDeviceId("LightSource", "Intensity");
		MdaGlobalCtrl seq = SampleMicroscope.onFx(() -> {
			MultiMdaCtrl multi = TabSelecterCtrl.getMultiMdaCtrl();
			multi.reset();
			MdaGlobalCtrl global = multi.addNewMda(false);
			global.timeCtrl.time.nbPoints.setValue(1);
			// the extra dimensions chosen in the dimension configuration
			global.setExtraDimensions(List.of(new ExtraDimensionSettings(null, List.of(intensity), ExtraDimensionType.MinMaxDimension, "Laser"),
					new ExtraDimensionSettings("Stage", List.of(), ExtraDimensionType.PositionDimension, "Places")));
			return global;
		});
		// A position is added at x = 1e6 and then at x = 0, so extra index 0 is the far place and
		// index 1 is the origin.
		for (double place : new double[] { 1e6, 0 }) {
			AcquisitionTabFixture.moveStage(place, 0, 0);
			SampleMicroscope.onFx(() -> {
				for (MdaPaneCtrl<?> pane : seq.allPaneCtrl) {
					if (pane instanceof ExtraMultiPositionDimensionCtrl places) {
						places.addNewElem();
					}
				}
				return null;
			});
		}
		// (the stage is back at the origin, where the simulated camera sees its spot)
		MultiMdaSummary summaries = SampleMicroscope.onFx(() -> {
			for (MdaPaneCtrl<?> pane : seq.allPaneCtrl) {
				if (pane instanceof DeviceMinMaxDimensionCtrl sweep) {
					// 10 % to 30 % in three values
					sweep.update(new DeviceMinMaxSummary("Laser", intensity, 0, 10, 3, 10, true, StackReferenceMode.TOP_AND_BOTTOM, false,
							StackOrderMode.BOTTOM_TO_TOP));
				}
			}
			return TabSelecterCtrl.getMultiMdaCtrl().getSummary();
		});
		List<String> images = new ArrayList<>();
		for (SimpleImageParameters params : AcquisitionTabFixture.imagesToAcquire(summaries)) {
			images.add(Math.round(params.getStatus().getParamDoubleValue(intensity)) + "% at place " + params.getIndex().get(IndexType.extraIndex1));
		}
		// Sorting makes the check independent of the order in which the images are acquired.
		images.sort(null);
		// Three intensities × two places give six images.
		assertEquals(List.of("10% at place 0", "10% at place 1", "20% at place 0", "20% at place 1", "30% at place 0", "30% at place 1"), images);
	}

	@Test
	void startIsRefusedWithTheReasonsGetErrorCollects() throws Exception {
		SampleMicroscope.startMainWindow();
		String error = SampleMicroscope.onFx(() -> {
			MultiMdaCtrl multi = TabSelecterCtrl.getMultiMdaCtrl();
			multi.reset();
			multi.addNewMda(false);
			// Parallel sequences, an empty on-disk path and no processing give three reasons at
			// once; a null getWarning shows they count as errors, not warnings.
			multi.view.setParallelSequenceUsed(true);
			multi.view.saveLocation.onDisk.setSelected(true);
			multi.view.saveLocation.setPath("");
			multi.view.setDataProcAndCharts(null);
			assertNull(multi.getWarning());
			return multi.getError().toString();
		});
		// the licence re-check of the parallel sequences (IntermittentAcquisition), the save settings and the processing
		assertTrue(error.contains("Intermittent sequences feature is not licensed"), error);
		assertTrue(error.contains("No save path specified."), error);
		assertTrue(error.contains(I18N.get(499)), error);
	}

	/** The showing stop dialog, or null; on the FX thread. */
	private static StopAcquisition stopDialog() {
		// Scans every showing window's scene for the dialog; returning null keeps waitFor polling.
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				for (Node node : window.getScene().getRoot().lookupAll("*")) {
					if (node instanceof StopAcquisition dialog) {
						return dialog;
					}
				}
			}
		}
		return null;
	}
}
