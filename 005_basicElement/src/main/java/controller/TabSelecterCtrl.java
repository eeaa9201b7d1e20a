/*
 * Runs the main tab area: one instance, published through the static obj field when it is built,
 * wires the MDA, camera and settings controllers to a shared pre-acquisition displayer and offers
 * static entry points that switch tabs. An acquisition passes through it in order:
 * startAcquisition creates a loading controller and tab, then initializeDataShaper turns the
 * finished stream into a results controller and drops the loading one. updateTabSelecter restores
 * a project, and a multipage TIFF can be opened as a result by building a summary whose image
 * loader reads from that file. Many static methods dereference obj, so the constructor must run
 * before them.
 */
package controller;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.FrapScannerDevice;
import basicElement.device.Stage;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.io.ImageLoaderSaverI;
import basicElement.io.MultipageTiffReader;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SaveSummary;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.project.CurrentProject;
import basicElement.project.GalroliaProject;
import basicElement.roi.RoiData;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.BackgroundTask;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.CameraPaneCtrl;
import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.configuration.mda.MultiMdaCtrl;
import controller.configuration.settings.SettingsCtrl;
import controller.postAcquisition.AcquisitionResultsCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.Event;
import javafx.scene.input.MouseEvent;

import main.application.MainWindow;

import org.json.JSONObject;

import utils.Utilities;

import view.TabSelecter;
import view.displaySettings.ProjectName;
import view.postAcquisition.AcquisitionResults;
import view.postAcquisition.dataProcessor.DataProcessorType;
import view.postAcquisition.mda.LoadingMdaAcquisition;

public class TabSelecterCtrl {

    private static final ObjectProperty<PresetChannel> currentSettingsChannel = new SimpleObjectProperty<>();

    public static ObjectProperty<PresetChannel> currentSettingsChannelProperty() {
        return currentSettingsChannel;
    }
	/**
	 * Last instance built; the static methods reach the view and sub-controllers through it rather
	 * than through a passed reference.
	 */
	static TabSelecterCtrl obj = null;
	
	/**
	 * Controller of the acquisition now running, or null when none; set by startAcquisition and
	 * cleared by initializeDataShaper and clearLoadingAcq.
	 */
	LoadingAcquisitionCtrl loadingAcqCtrl;
	
	private TabSelecter view;

	/**
	 * Static, so every instance shares one displayer.
	 */
	private static PreAcqImageDisplayer preAcqImgDisplayer = new PreAcqImageDisplayer();
	
	static{
		// Runs once at class load, so the displayer is registered with SnapAndLiveCtrl before any
		// instance exists.
		SnapAndLiveCtrl.addDisplayer(null, preAcqImgDisplayer);
	}

	public final MultiMdaCtrl multiMdaCtrl; 
	public final SettingsCtrl settingsCtrl;
	public final CameraPaneCtrl cameraPaneCtrl;

	
	public TabSelecterCtrl(TabSelecter view) {
		obj = this;
		
		this.view = view;
		view.setCtrl(this);
		multiMdaCtrl = new MultiMdaCtrl(view.getMdaTab().getMultiMdaView(), view.getMdaTab().getMdaContainer(), view.getMdaTab().getParameterView());
		cameraPaneCtrl = new CameraPaneCtrl(view.getCameraPane());
		settingsCtrl = new SettingsCtrl(view.getConfigTab().settings);

		// All three sub-controllers get the same displayer, so their previews appear in one place.
		settingsCtrl.setImageDisplayer(preAcqImgDisplayer);
		cameraPaneCtrl.setImageDisplayer(preAcqImgDisplayer);
		multiMdaCtrl.setImageDisplayer(preAcqImgDisplayer);
		
		view.setOnMousePressed(event -> {
			//this line transfer the focus of every textfield if needed
			view.requestFocus();
			// Consumed so the press does not reach ancestor nodes.
			event.consume();
		});
		// Drag gestures that start on this view are consumed for the same reason.
		view.setOnDragDetected(Event::consume);
	}

	public void updateTitle() {
		// Reads the selection through obj, not this; the title changes only while the result tab
		// is showing and a result is selected.
		AcquisitionResultsCtrl acquisitionResultsCtrl = obj.view.getSelectedResult().get();
		if (view.isResultTabSelected() && acquisitionResultsCtrl != null) {
			view.setTitle(acquisitionResultsCtrl.getSummary().getName());
			view.setAcquisitionDescription(acquisitionResultsCtrl.getSummary().getEffectiveName());
		}
	}
	
	static void setResultsCtrl(AcquisitionResultsCtrl resCtrl) {
		// Adds the controller only if the list does not already contain it, then selects it in
		// either case.
		if(!obj.view.getResultList().contains(resCtrl))
			obj.view.getResultList().add(resCtrl);
		obj.view.getSelectedResult().set(resCtrl);
	}
	
	public static void startAcquisition(MultiMdaSummary summary) {
		if(obj != null) {
			try {
				// The loading view must be stored first, because bindHeight and setTab read it
				// back through getLoadingAcq. The acquisition starts only once its tab is in
				// place. Any exception is printed and swallowed, so callers are not told of it.
				obj.loadingAcqCtrl = createLoadAcq();
				obj.view.setLoadingAcq(obj.loadingAcqCtrl.getView());
				obj.view.bindHeight(obj.view.getLoadingAcq());
				obj.view.setTab(obj.view.getLoadingAcq());
				obj.loadingAcqCtrl.startAcquisition(summary);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Needs an instance. ROIs come from the running acquisition's loading controller if there is
	 * one, else an empty list. That controller is passed to initialize before it is dropped.
	 */
	public static void initializeDataShaper(ImageStreamStep imageStream, MultiMdaSummary summary) {
		AcquisitionResultsCtrl acqRes = createAcqRes();
		acqRes.updateRoi(obj.loadingAcqCtrl == null ? Collections.emptyList() : obj.loadingAcqCtrl.getRoisCamera(), null, null);
		acqRes.initialize(imageStream, summary, obj.loadingAcqCtrl);
		setResultsCtrl(acqRes);
		obj.loadingAcqCtrl = null;
		obj.view.setLoadingAcq(null);
		clearLoadingAcq();
	}
	
	public static void showDatashaper() {
		if(obj != null) {
			obj.view.addDatashaper();
			obj.view.showResults();
		}
	}
	
	public static void showMda() {
		if(obj != null) {
		obj.view.addMda();
		obj.view.showMda();
		}
	}
	
	public static void selectMdaClassic() {
		if(obj != null) {
			obj.view.addMda();
			obj.view.selectMdaClassic();
		}
	}
	
	public static void selectComplexAcquisition() {
		if(obj != null)	
			obj.view.selectComplexAcquisition();
	}
	
	public static void showSettings() {
		if(obj != null)
			obj.view.showSettings();
	}
	
	public static boolean isMdaTabVisible() {
		if(obj != null && obj.view != null)
			return obj.view.isMdaTabVisible();
		else
			return false;
	}
	
	/**
	 * After the top is reset, hideResults falls back to the MDA tab and hideMda falls back to
	 * settings.
	 */
	public static void hideResults() {
		if(obj != null) {
			obj.view.resetTop();
			showMda();
		}
	}
	
	public static void hideMda() {
		if(obj != null) {
			obj.view.resetTop();
			obj.view.showSettings();
		}
	}
	
	public static boolean isDatashaperTabVisible() {
		// No null check here, so calling it before an instance exists throws NullPointerException.
		return obj.view.isDatashaperTabVisible();
	}
	
	public static String getTitle() {
		return obj != null && obj.view != null ? obj.view.getTitle() : null;
	}

	/**
	 * A null project gets a generated title, one fresh MDA, a name popup and the settings tab.
	 * Otherwise the saved preset, MDA parameters and results are restored from the project.
	 */
	public static void updateTabSelecter(GalroliaProject project) throws Exception {
		obj.settingsCtrl.displayDeviceConfig();
		if(project == null) {
			obj.view.setTitle(ProjectName.getGenerator().generateName());
			obj.multiMdaCtrl.reset();
			obj.multiMdaCtrl.addNewMda(true);
			obj.view.showProjectNamePopup();
			hideMda();
		}else {
			obj.view.setTitle(project.getName());
			if(project.getCurrentPreset() != null) {
				// Applies the saved preset in the background after removing every stage's X, Y and
				// Z axes, the objective and the focus. This means applying it leaves those devices
				// where they are.
				BackgroundTask.doInBackground(() -> {
					PresetChannel currentPreset = new PresetChannel(project.getCurrentPreset());
					for(Stage stage : AllDevices.getStages()) {
						currentPreset.remove(stage.getXAxisIdentifier());
						currentPreset.remove(stage.getYAxisIdentifier());
						currentPreset.remove(stage.getZAxisIdentifier());
					}
					if(AllDevices.getObjectives() != null)
						currentPreset.remove(AllDevices.getObjectives().getIdentifier());

					if(AllDevices.getFocus() != null)
						currentPreset.remove(AllDevices.getFocus().getIdentifier());

					DeviceUtils.setPresetDevice(currentPreset, true);
				}, null, I18N.get(67));
			}
			// Saved MDA parameters are imported and shown; without them the MDA list is reset to
			// one new entry.
			if(project.getSummaryMda() != null) {
				obj.importMdaParameter(project.getSummaryMda());
			}else{
				obj.multiMdaCtrl.reset();
				obj.multiMdaCtrl.addNewMda(true);			
				hideMda();
			}
			
			if(project.getSummaryDatashaper() != null) {

				// Results are reloaded only if the user confirms. The controller is created on the
				// calling thread, the reload runs in the background, and it is attached and shown
				// in the completion callback.
				YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(), I18N.get(385), () -> {
					AcquisitionResultsCtrl createAcqRes = createAcqRes();
					BackgroundTask.doInBackground(() -> {
						// Points the saved results at the current project root. If the directory
						// name differs, it takes that name with suffix 0, so the reload reads from
						// the project's current location.
						if(CurrentProject.getRoot() != null)
							project.getSummaryDatashaper().getSave().path = CurrentProject.getRoot();
						if(!project.getSummaryDatashaper().getName().equals(CurrentProject.getDirectoryName())) {
							project.getSummaryDatashaper().setName(CurrentProject.getDirectoryName());
							project.getSummaryDatashaper().setSuffix(0);
						}
						createAcqRes.reload(project.getSummaryDatashaper());
					}, () -> {
						setResultsCtrl(createAcqRes);
						showDatashaper();
					}, I18N.get(432), true);
				}, null, null);

			}
		}
	}
	
	private static LoadingAcquisitionCtrl createLoadAcq() {
		return new LoadingAcquisitionCtrl(new LoadingMdaAcquisition());
	}
	
	/**
	 * Needs an instance, because the new view's height is bound to this view.
	 */
	private static AcquisitionResultsCtrl createAcqRes() {
		AcquisitionResultsCtrl resCtrl = new AcquisitionResultsCtrl(new AcquisitionResults());
		obj.view.bindHeight(resCtrl.getView());
		return resCtrl;
	}
	
	public static void disableSettingsAndMda(boolean isDisable) {
		if(obj != null)
			obj.view.disableSettingsAndMda(isDisable);
	}
	
	public static MultiMdaSummary getMDASummary(boolean saveProject) {
		return obj.multiMdaCtrl.getSummary(saveProject);
	}
	
	public static PresetChannel getCurrentChannel() {
		// Without an instance or settings controller, a new channel named with an empty string is
		// returned instead of null.
		if(obj == null || obj.settingsCtrl == null) return new PresetChannel("");
		return obj.settingsCtrl.getCurrentPresetChannel();
	}
	
	public static SettingsCtrl getSettingsCtrl() {
		return obj.settingsCtrl;
	}
	
	public static CameraPaneCtrl getCameraPaneCtrl() {
		return obj.cameraPaneCtrl;
	}
	
	public static void clearLoadingAcq() {
		obj.view.setLoadingAcq(null);
		obj.loadingAcqCtrl = null;
	}

	/**
	 * Returns the displayer's camera ROIs except those whose RoiData is the same object (==) as
	 * one of the FRAP device's constant ROIs. For example, three ROIs, one of them a constant FRAP
	 * ROI, gives two. With no FRAP device, all are returned.
	 */
	public static List<RoiCameraPosition> getRois() {
		List<RoiCameraPosition> roisCamera = preAcqImgDisplayer.getRoisCamera();
		List<RoiCameraPosition> roisCameraFiltered = new ArrayList<>();
		for (RoiCameraPosition roiPos : roisCamera) {
			boolean constantFrapRoi = false;
			FrapScannerDevice frap = AllDevices.getFrap();
			if (frap != null)
				for (Pair<String, RoiData> pair : frap.getConstantRois()) {
					if (pair.getSecond() == roiPos.getRoi())
						constantFrapRoi = true;
				}
			if (!constantFrapRoi)
				roisCameraFiltered.add(roiPos);
		}
		return roisCameraFiltered;
	}
	
	public static MultiMdaCtrl getMultiMdaCtrl() {
		return obj.multiMdaCtrl;
	}

	public static ImageDisplayerBaseCtrl getPreAcqImgDisplayer() {
		return preAcqImgDisplayer;
	}

	/**
	 * Works on obj's MDA controller, not this one's, then shows the MDA tab.
	 */
	public void importMdaParameter(MultiMdaSummary summaries) {
		obj.multiMdaCtrl.update(summaries);
		showMda();
	}

    public static MultiMdaSummary createProjectFromImgFile(File imgFile) throws IOException {
        MultipageTiffReader reader = new MultipageTiffReader(imgFile);
        ImageIndex imgIdxMax = new ImageIndex();
        ImageIndex imgIdxMin = new ImageIndex();
        boolean first = true;
        // The first index seeds both bounds; each later index widens them axis by axis. For
        // example, time indices 3, 4 and 7 give min 3 and max 7.
        for(ImageIndex idx : reader.getIndexKeys()) {
            if(first) {
                imgIdxMin.set(idx);
                imgIdxMax.set(idx);
            }else{
                for(Map.Entry<IndexType, Integer> entry : idx.entrySet()){
                    imgIdxMin.set(entry.getKey(), Math.min(entry.getValue(), imgIdxMin.get(entry.getKey())));
                    imgIdxMax.set(entry.getKey(), Math.max(entry.getValue(), imgIdxMax.get(entry.getKey())));
                }
            }
            first = false;
        }
        System.out.println();

        // A read-only loader over the reader. The save methods do nothing, and clear closes the
        // reader, which stays open until then.
        ImageLoaderSaverI io = new ImageLoaderSaverI() {

            // Summary indices start at 0, so the file's per-axis minimum is added back. With a
            // time minimum of 3, a request for time 0 reads file time 3.
            private ImageIndex getEffectiveIndex(ImageIndex index) {
                ImageIndex effIndex = new ImageIndex();
                for (Map.Entry<IndexType, Integer> entry : index.entrySet()) {
                    effIndex.set(entry.getKey(), entry.getValue() + imgIdxMin.get(entry.getKey()));
                }
                return effIndex;
            }

            @Override
            public void waitUntilSaved() {

            }

            @Override
            public void saveImage(MdaImage image, Collection<RoiData> rois) {

            }

            @Override
            public ImageData loadData(MdaImage image, int x, int y, int width, int height) {
                return ImageData.createImageData(reader.readImage(getEffectiveIndex(image.getImageIndex())), x, y, width, height);
            }

            @Override
            public ImageData loadData(MdaImage image) {
                return ImageData.createImageData(reader.readImage(getEffectiveIndex(image.getImageIndex())));
            }

            @Override
            public JSONObject getTags(MdaImage mdaImage) {
                return reader.readTags(getEffectiveIndex(mdaImage.getImageIndex()));
            }

            @Override
            public void finishSave() {

            }

            @Override
            public void clear() {
                try {
                    // A failure to close is only printed.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        MdaSummary mdaSummary = new MdaSummary(true);
        // Time is always marked used, with max − min + 1 images; a 3..7 range gives 5.
        mdaSummary.getTime().setImageNumber(imgIdxMax.get(IndexType.time) - imgIdxMin.get(IndexType.time) + 1);
        mdaSummary.setSubName("Sequence 1");
        mdaSummary.getTime().setUsed(true);
        // Creates one single-entry channel group per channel index, named C1, C2 and so on.
        // Indices 0..2 give C1 to C3.
        if(imgIdxMax.get(IndexType.channel) > 0) {
            List<List<ChannelObjSummary>> channels = new ArrayList<>();
            for(int c = 0; c < imgIdxMax.get(IndexType.channel) - imgIdxMin.get(IndexType.channel) + 1; c++) {
                    channels.add(Collections.singletonList(new ChannelObjSummary(true, Collections.singletonList("Camera"), 0, 100.0, false, 0.0, new PresetChannel("C" + (c + 1)), Collections.emptyList())));
            }
            mdaSummary.getChannels().setChannelGroups(channels);
            mdaSummary.getChannels().setUsed(true);
        }
        // Focus is used only when there is more than one plane. With min 0 and step 1, focus
        // values equal the plane numbers.
        if(imgIdxMax.get(IndexType.focus) - imgIdxMin.get(IndexType.focus) > 0){
            mdaSummary.getFocus().setMin(0.0);
            mdaSummary.getFocus().setImageNumber(imgIdxMax.get(IndexType.focus) - imgIdxMin.get(IndexType.focus) + 1);
            mdaSummary.getFocus().setStep(1.0);
            mdaSummary.getFocus().setUsed(true);
        }
        // Adds one default PositionObj per position index.
        if(imgIdxMax.get(IndexType.position) > 0){
            for(int xy = 0; xy < imgIdxMax.get(IndexType.position) - imgIdxMin.get(IndexType.position) + 1; xy++){
                    mdaSummary.getPositions().getPositions().add(new PositionObj());
            }
            mdaSummary.getPositions().setUsed(true);
        }
        mdaSummary.setAxis(new AxisEditorParams(new SubDeviceId(), new SubDeviceId(), new SubDeviceId(), Collections.emptyList()));
        // The save summary points at the TIFF itself. The file name without its suffix names the
        // summary, the sequence and the current project directory, which is a global side effect.
        MultiMdaSummary summaries = new MultiMdaSummary(Collections.singletonList(mdaSummary), new SaveSummary(true, imgFile.getAbsolutePath(), null, null));
        summaries.setName(FileUtils.getFilePrefix(imgFile.getName()));
        mdaSummary.setName(FileUtils.getFilePrefix(imgFile.getName()));
        CurrentProject.setDirName(FileUtils.getFilePrefix(imgFile.getName()));

        ImageStreamStep stream = new ImageStreamStep();
        stream.setDataProcessorGenerator(DataProcessorType.RAW_DATA.getDataProcessorGenerator());
        summaries.setDataProcessorAndCharts(new DataProcessorAndCharts("RAW_DATA", stream, "RAW_DATA", Collections.emptyList(), Collections.emptyList()));
        // Whichever summary is asked for, the provider returns the same loader.
        summaries.getImageStream().setIoProvider(sum -> io);

        return summaries;
    }


    public static void loadImage(File imgFile) {

        try {
            // The summary, which reads every index of the file, is built on the calling thread;
            // only the reload runs in the background. The catch covers errors raised here, while
            // the reload's own errors are handled by BackgroundTask.
            MultiMdaSummary summaries = createProjectFromImgFile(imgFile);

            AcquisitionResultsCtrl createAcqRes = createAcqRes();
            BackgroundTask.doInBackground(() -> {
                createAcqRes.reload(summaries);
            }, () -> {
                setResultsCtrl(createAcqRes);
                showDatashaper();
            }, I18N.get(432), true);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public void onSelectedResultViewChanged() {
		Utilities.runSafe(() -> {
			// Shows the results tab, then refreshes the title from the newly selected result.
			showDatashaper();
			updateTitle();
		});
	}

	public void onResultViewListChanged() {
		// When the last result is removed, the top is reset and the MDA tab is shown.
		if(view.getResultList().isEmpty()) hideResults();
	}
}
