package controller.configuration.mda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.SampleMicroscope.onFx;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.file.FileUtils;

import basicElement.mda.summary.ImageProcessType;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PythonScriptAcquisitionModifier;
import basicElement.mda.summary.PythonScriptAcquisitionModifierData;
import basicElement.mda.summary.PythonScriptAcquisitionModifierTemplate;
import basicElement.mda.summary.SimpleImageParameters;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import main.application.Resources;
import testsupport.SampleMicroscope;
import utils.python.PythonFunction;
import utils.python.PythonFunctionExtractor;
import utils.python.PythonParameter;

/**
 * Behind the CustomScripts gate (the pane is offered only with it). The jep native library is
 * not here, so the script itself cannot run; what leads to it runs: the template saved in
 * pythonScripts/, picked and edited in the pane, and the sequence that hands each image to it.
 */
class PythonScriptAcqModifierCtrlTest {

	private static final SubDeviceId INTENSITY = new SubDeviceId("LightSource", "Intensity");

	private static double gain(PythonScriptAcquisitionModifierTemplate template) {
		// Parameter 0 is the images argument, so index 1 is gain.
		PythonParameter gain = template.getData().getMainScriptFunction().getParameters().get(1);
		return ((Number) gain.getDefaultValue()).doubleValue();
	}

	/** The first spinner shown in the node, the content of scroll panes included. */
	private static Spinner<?> spinnerIn(Node node) {
		// Depth-first search that returns the first spinner found, or null if there is none.
		if (node instanceof Spinner<?> spinner) {
			return spinner;
		}
		// A scroll pane's content is reached through getContent, so it is searched whether or not
		// it is among the pane's children.
		List<Node> children = node instanceof ScrollPane scroll ? List.of(scroll.getContent())
				: node instanceof Parent parent ? parent.getChildrenUnmodifiable() : List.of();
		for (Node child : children) {
			Spinner<?> found = spinnerIn(child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Test
	void aTemplateSavedInPythonScriptsIsPickedEditedAndHandedEveryImageOfTheSequence(@TempDir Path dir) throws Exception {
		SampleMicroscope.startMainWindow();
		Path script = dir.resolve("gain.py");
		// The gain default of 1.5 is what the listed template must still hold after the pane edits
		// its own copy.
		Files.writeString(script, "def process(images: Images, gain: float = 1.5):\n    return [gain * 10]\n");
		// saved as the pane's "save script" window does: the editable parameter, no image provider, the device the result goes to
		PythonFunction process = PythonFunctionExtractor.extractFunctions(script.toString()).get(0);
		// Making gain editable is what gives the template a field; the spinner found below is that
		// field.
		process.getParameters().get(1).setEditable(true);
		PythonScriptAcquisitionModifierTemplate saved = new PythonScriptAcquisitionModifierTemplate("Gain",
				new PythonScriptAcquisitionModifierData(script.toString(), process, false,
						new PythonFunction(null, List.of(), null, null), List.of(INTENSITY)));
		// The file goes into the shared scripts folder before reloadResourceFiles, so the manager
		// lists it. findFirst().get() throws if it is not listed.
		FileUtils.saveFile(new File(Resources.SUPPORTED_PYTHON_SCRIPTS, "Gain.json"), saved.toJson());

		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		MultiMdaSummary summaries = onFx(() -> {
			Resources.reloadResourceFiles();
			PythonScriptAcquisitionModifierTemplate listed = Resources.getPythonScriptManager().getElemsReadOnly().stream()
					.filter(t -> t.getName().equals("Gain")).findFirst().get();
			MdaGlobalCtrl seq = multi.getMdaCtrlList().get(0);
			seq.timeCtrl.time.nbPoints.setValue(2);
			PythonScriptAcqModifierCtrl pane = seq.pythonScriptCtrl;
			// the "Applications" view, then the template from the list
			pane.getView().setTemplateUsed(true);
			pane.getView().setTemplate(listed);
			// the template's gain field, set to 2.5
			((Spinner<Double>) spinnerIn(pane.getView().getRoot())).getValueFactory().setValue(2.5);

			// The summary holds the edited copy: 2.5 here while the listed template stays at 1.5.
			PythonScriptAcquisitionModifier modifier = pane.getSummary(true, false);
			assertTrue(modifier.isTemplateUsed());
			assertEquals(2.5, gain(modifier.getTemplate()));
			assertEquals(1.5, gain(listed), "the listed template is left as saved");
			PythonScriptAcquisitionModifier reloaded = new PythonScriptAcquisitionModifier();
			// as a saved project gives it back
			reloaded.update(new JSONObject(modifier.toJson().toString()));
			assertEquals(2.5, gain(reloaded.getTemplate()));
			assertEquals(List.of(INTENSITY), reloaded.getTemplate().getData().getModifiableIds());

			MultiMdaSummary multiSummary = multi.getSummary();
			multiSummary.getSum(0).setPythonScript(modifier);
			// The image list is rebuilt after the script is set, so each image carries the script
			// processing.
			multiSummary.getSum(0).refreshSortedList();
			return multiSummary;
		});
		assertFalse(summaries.isTimeLapse(), "a script needs the sequence to wait for it");
		List<SimpleImageParameters> images = AcquisitionTabFixture.imagesToAcquire(summaries);
		// nbPoints of 2 gives one image per time point.
		assertEquals(2, images.size());
		for (SimpleImageParameters image : images) {
			assertEquals(ImageProcessType.PYTHON_SCRIPT, image.getImageProcessType());
			assertTrue(image.getTags().contains("AcquisitionModifier"));
		}
	}
}
