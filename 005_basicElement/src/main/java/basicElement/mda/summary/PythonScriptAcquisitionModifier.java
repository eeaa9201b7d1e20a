/*
 * Runs a user Python script through Jep each time an acquired image reaches this modifier, and
 * applies the values the script returns to device subdevices and to the acquisition sequence. In
 * addImage, Jep is configured once per JVM and an interpreter is created once per instance. The
 * script file is run, an index function picks the images to hand over, and a main function
 * computes one value per modifiable id. The script comes from the template when templateUsed is
 * set, else from this object's own data. Python output passes through the shared static tee
 * streams to a console and, per instance, to an appended log file until removePrintRedirection
 * detaches it.
 */
package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.io.TeeOutputStream;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.logger.Logger;

import controller.postAcquisition.mda.AcquisitionServiceContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jep.Interpreter;
import jep.JepConfig;
import jep.JepException;
import jep.MainInterpreter;
import jep.NDArray;
import jep.PyConfig;
import jep.SharedInterpreter;

import main.application.MainWindow;

import org.json.JSONException;
import org.json.JSONObject;

import utils.python.PythonApi;
import utils.python.PythonFunction;
import utils.python.PythonParamType;
import utils.python.PythonParameter;

import view.displaySettings.ScriptSettings;
import view.postAcquisition.mda.ScriptConsole;
import view.postAcquisition.mda.ScriptLogConsoleManager;

@SuppressWarnings("restriction")
public class PythonScriptAcquisitionModifier extends AcquisitionModifier {

	/**
	 * Static, so the Jep configuration is applied at most once per JVM, whichever instance
	 * triggers it; it stays false if the custom install lacks the jep library, so later calls
	 * check again.
	 */
	private static boolean jepInitialized = false; // jep is initialized only if needed
	/**
	 * Created lazily on the first addImage and reused for later images, so top-level state the
	 * script sets survives between images; closed in finalize.
	 */
	private Interpreter interp = null;

	/**
	 * Called at the start of every addImage: the console streams are attached on each call, while
	 * the Python home and site-packages path are chosen from ScriptSettings only until the
	 * configuration succeeds once.
	 */
	private static void initJep(AcquisitionServiceContext ctx) {
		final ScriptConsole console = ScriptLogConsoleManager.openOrReuse();
		outStream.addOutputStream(console.getOut());
		errStream.addOutputStream(console.getErr());
		if(!jepInitialized) {
			String pythonConfig = ScriptSettings.getPythonConfig();
			JepConfig jepConfig = new JepConfig();
			jepConfig.redirectStdout(outStream);
			jepConfig.redirectStdErr(errStream);
			if("built_in".equals(pythonConfig)) {
				System.out.println("Using Built-In Python Installation...");
				String pythonHome = System.getProperty("user.dir")+"\\python";
				String sitePackages = pythonHome+"\\Lib\\site-packages";
				PyConfig pyConfig = new PyConfig();
				pyConfig.setPythonHome(pythonHome);
				MainInterpreter.setInitParams(pyConfig);
				jepConfig.addIncludePaths(sitePackages);
				SharedInterpreter.setConfig(jepConfig);
			} else if("custom".equals(pythonConfig)) {
				System.out.println("Using Custom Python Installation...");
				String pythonHome = ScriptSettings.getCustomPythonPath();
				// The custom home must contain the jep native library under site-packages;
				// otherwise an error is shown and the method returns before any interpreter config
				// is set.
				String jepPath = pythonHome+"\\Lib\\site-packages\\jep\\jep.dll";
				final File jepFile = new File(jepPath);
				if(!jepFile.exists()) {
					DisplayError.display(MainWindow.getStage(), "The JEP library cannot be found in the Python library... Please install JEP first.");
					return;
				}
				String sitePackages = pythonHome+"\\Lib\\site-packages";
				PyConfig pyConfig = new PyConfig();
				pyConfig.setPythonHome(pythonHome);
				MainInterpreter.setInitParams(pyConfig);
				jepConfig.addIncludePaths(sitePackages);
				SharedInterpreter.setConfig(jepConfig);
			} else {
				// Only the stdout and stderr redirection is configured in this case.
				System.out.println("Using System Python Installation...");
			}
			SharedInterpreter.setConfig(jepConfig);
			jepInitialized = true;
		}
	}
	
	/**
	 * Final and filled through set(...), so copies take over the field references of the source
	 * data rather than new objects.
	 */
	private final PythonScriptAcquisitionModifierData data = new PythonScriptAcquisitionModifierData();

	private boolean templateUsed;
	private PythonScriptAcquisitionModifierTemplate template;

	public PythonScriptAcquisitionModifier() {

	}

	/**
	 * Shallow copy: the template object is shared with the source and the data fields are copied
	 * by reference; the interpreter and the log stream are not carried over.
	 */
	public PythonScriptAcquisitionModifier(PythonScriptAcquisitionModifier pythonScriptAcquisitionModifier) {
		this.templateUsed = pythonScriptAcquisitionModifier.templateUsed;
		this.template = pythonScriptAcquisitionModifier.template;
		this.data.set(pythonScriptAcquisitionModifier.data);
	}
	
	public PythonScriptAcquisitionModifier(boolean templateUsed,
			PythonScriptAcquisitionModifierTemplate template,
			PythonScriptAcquisitionModifierData data) {
		super();
		this.templateUsed = templateUsed;
		this.template = template;
		this.data.set(data);
	}

	@Override
	protected List<SimpleImageParameters> generateStatusImpl(SimpleImageParameters nextImageParam,
			int sequenceIdx) throws GalroliaException {
		// Marks the synchro subdevice with 1 in the next image's status and flags the image for
		// Python processing; no extra images are added.
		nextImageParam.getStatus().addParam(getSynchroInst().getSubDeviceId(), 1);

		nextImageParam.setImageProcessType(ImageProcessType.PYTHON_SCRIPT);
		nextImageParam.addTag("AcquisitionModifier");

		return Collections.emptyList();
	}

	/**
	 * Handed to Python as one image: the pixels as a Jep NDArray over the image buffer, and the
	 * image tags as metadata.
	 */
	@PythonApi
	public static class PythonGalroliaImage<T> {

		NDArray<T> pixels;
		JSONObject metadata;

		public PythonGalroliaImage(NDArray<T> pixels, JSONObject metadata) {
			super();
			this.pixels = pixels;
			this.metadata = metadata;
		}

		public NDArray<T> getPixels() {
			return pixels;
		}

		public JSONObject getMetadata() {
			return metadata;
		}

	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(this.interp != null) {
			this.interp.close();
		}
	}
	
	@Override
	public void addImage(AcquisitionServiceContext context, SimpleImageParameters params, ImageStreamStep imageStream,
			MdaImage image) {
		// A per-project scriptLog.txt is opened in append mode once per instance, and only when
		// the project path is an existing directory; if opening fails, output goes only to the
		// console.
		final File projectPath = new File(context.getProjectPath());
		if(this.outErrStream == null && projectPath.isDirectory()) {
			try {
				this.outErrStream = new FileOutputStream(new File(context.getProjectPath(), "scriptLog.txt"), true);
				outStream.addOutputStream(outErrStream);
				errStream.addOutputStream(outErrStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		try {
			initJep(context);
			if(this.interp == null) {
				this.interp = new SharedInterpreter();
			}
			System.out.println(Thread.currentThread().getName() + " START SCRIPT");
			final PythonScriptAcquisitionModifierData script;
			// The template's data wins over this object's own data whenever templateUsed is true,
			// so edits to data have no effect then.
			if(this.templateUsed) {
				script = this.template.getData();
			} else {
				script = this.data;
			}
			try {
				// Re-running the file for each image redefines its functions before they are
				// invoked; a failure here is reported, but the function calls below are still
				// attempted.
				this.interp.runScript(script.getPythonFile());
			} catch (JepException e) {
				errStream.write(e.getMessage().getBytes());
				DisplayError.display(MainWindow.getStage(), e);
			} catch (final Throwable ex) {
				DisplayError.display(MainWindow.getStage(), ex);
			}
			
			List<MdaImage> images = null;
			//Compute the images we want to process
			final Object indexesListObj = this.callPythonFunction(interp, context, List.of(image), script.getImageIndexFunction(), true);
			System.out.println(indexesListObj);
			if(indexesListObj == null) {
				System.out.println("No image was provided... Skipping the processing function.");
			} else if(indexesListObj instanceof Iterable<?> indexList) {
				List<?> indexesList = (List<?>) indexesListObj;
				if(indexesList.isEmpty()) {
					System.out.println("No image was provided... Skipping the processing function.");
				} else {
					images = new ArrayList<>();
					for (Object indexMapObj : indexList) {
						// Example: a map with sequenceIndex 1 and the number 3 under the MMTags
						// key for one index type selects, in sequence collection 1, the image
						// whose index equals the current one with that type set to 3. Missing or
						// non-numeric entries keep the current image's values, and entries that
						// are not maps are skipped.
						if(indexMapObj instanceof Map<?, ?> indexMap) {
							Object sequenceIndexObj = indexMap.get("sequenceIndex");
							int sequenceIdx;
							if(sequenceIndexObj instanceof Number sequenceIdxNumber) {
								sequenceIdx = sequenceIdxNumber.intValue();
							} else {
								sequenceIdx = image.getSequenceNum(); // Take current image sequence by default
							}
							ImageIndex imageIndex = image.getImageIndex().clone();
							for (IndexType type : IndexType.values()) {
								final Object idxObj = indexMap.get(MMTags.getIndexJsonKey(type));
								if(idxObj instanceof Number idxNumber) {
									int idx = idxNumber.intValue();
									imageIndex.set(type, idx);
								}
							}
							// Whatever the lookup returns is added as is; callPythonFunction
							// passes a null entry to Python as None.
							images.add(imageStream.getImageCollections().get(sequenceIdx).get(imageIndex));
						}
					}
				}
			}
			if(images != null) {
				//Compute the new value
				final Object scriptReturnValues = this.callPythonFunction(interp, context, images, script.getMainScriptFunction(), false);
				final List<?> scriptReturnValuesList;
				// Return values map to modifiable ids by position: with ids [A, B] and a result
				// [5, 7], A is set to 5 and B to 7. A single non-list value is wrapped, so it fits
				// exactly one id; None becomes an empty list and fits only zero ids.
				if(scriptReturnValues instanceof List<?>) {
					scriptReturnValuesList = (List<?>) scriptReturnValues;
				} else if(scriptReturnValues != null) {
					scriptReturnValuesList = Collections.singletonList(scriptReturnValues);
				} else {
					scriptReturnValuesList = Collections.emptyList();
				}
				// On a size mismatch nothing is applied, neither to devices nor to the sequence;
				// the error is only logged.
				if(scriptReturnValuesList.size() != script.getModifiableIds().size()) {
					Logger.log(ELogLevel.LOG_ERROR, "Script return value size does not match :");
					Logger.log(ELogLevel.LOG_ERROR, "\tExpected : " + script.getModifiableIds());
					Logger.log(ELogLevel.LOG_ERROR, "\tReceived : " + scriptReturnValuesList);
				} else {
					Iterator<?> scriptReturnValuesIte = scriptReturnValuesList.iterator();
					Iterator<SubDeviceId> idsIte = script.getModifiableIds().iterator();
					Status status = new Status();
					while(scriptReturnValuesIte.hasNext() && idsIte.hasNext()) {
						SubDeviceId id = idsIte.next();
						Object value = scriptReturnValuesIte.next();
						// Each device gets its value directly, and the same pairs are collected
						// into one Status that modifySequence applies, with each id mapped onto
						// itself.
						AllDevices.getDevice(id).setValue(value, false);
						status.addParam(id, value);
					}

					modifySequence(status, params, script.getModifiableIds().stream().map(id -> new Pair<>(id, id)).toList());
				}
			}
		} catch (JepException e) {
			try {
				errStream.write(e.getMessage().getBytes());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			DisplayError.display(MainWindow.getStage(), e);
		} catch (final Throwable ex) {
			DisplayError.display(MainWindow.getStage(), ex);
		} finally {
			// Runs on every path, including script errors, so the synchronising instance is always
			// released for this image.
			getSynchroInst().done();
		}
	}
	
	/**
	 * Resets the synchro run count; does nothing while no synchro instance is set.
	 */
	public void reset() {
		if(getSynchroInst() != null)
			getSynchroInst().resetRunCount();
	}
	
	/**
	 * Builds the call arguments in the function's declared parameter order, then invokes the
	 * Python function of that name in the given interpreter and returns whatever Python returns.
	 */
	protected Object callPythonFunction(
			final Interpreter interp,
			AcquisitionServiceContext context,
			final List<MdaImage> images,
			final PythonFunction function,
			boolean isImageProvider) {
		Object[] scriptParamValues;
		{
			int i = 0;
			scriptParamValues = new Object[function.getParameters().size()];
			for (final PythonParameter param : function.getParameters()) {
				if(param.getType() == PythonParamType.IMAGES) {
					// In provider mode only the first image is passed, as one object, or None when
					// there is none; otherwise a list of all images is passed, with null entries
					// kept as None.
					if(isImageProvider) {
						if(images == null || images.isEmpty()) {
							scriptParamValues[i] = null;
						} else {
							final ImageData imageData = images.get(0).getData();
							// The NDArray wraps the pixel buffer flagged unsigned and shaped
							// height by width, so Python sees rows first.
							scriptParamValues[i] = new PythonGalroliaImage<>(
									new NDArray<>(imageData.getData(), true, imageData.getHeight(), imageData.getWidth()), images.get(0).getTags());
						}
					} else {
						final int cap = images != null ? images.size() : 0;
						List<PythonGalroliaImage<?>> pythonImages = new ArrayList<>(cap);
						if(images != null) {
							for (MdaImage image : images) {
								if(image != null) {
									final ImageData imageData = image.getData();
									pythonImages.add(new PythonGalroliaImage<>(
											new NDArray<>(imageData.getData(), true, imageData.getHeight(), imageData.getWidth()), image.getTags()));
								} else {
									pythonImages.add(null);
								}
							}
						}
						scriptParamValues[i] = pythonImages;
					}
				} else if(param.getType() == PythonParamType.SUBDEVICEID) {
					// Subdevice parameters reach Python as the string form of their configured
					// default id.
					scriptParamValues[i] = param.getDefaultValue().toString();
				} else if(param.getType() == PythonParamType.IIS_CONTEXT) {
					// Context parameters get the live acquisition context; any other type gets its
					// stored default value unchanged.
					scriptParamValues[i] = context;
				} else {
					scriptParamValues[i] = param.getDefaultValue();
				}
				++i;
			}
		}
		
		return interp.invoke(function.getName(), scriptParamValues);
	}

	public PythonScriptAcquisitionModifierData getData() {
		return data;
	}

	public void setData(PythonScriptAcquisitionModifierData data) {
		this.data.set(data);
	}

	public boolean isTemplateUsed() {
		return templateUsed;
	}

	public void setTemplateUsed(boolean templateUsed) {
		this.templateUsed = templateUsed;
	}

	public void setTemplate(PythonScriptAcquisitionModifierTemplate template) {
		this.template = template;
	}

	public PythonScriptAcquisitionModifierTemplate getTemplate() {
		return this.template;
	}

	@Override
	protected Collection<? extends String> getCameraList() {
		return Collections.emptyList();
	}

	@Override
	public PythonScriptAcquisitionModifier clone() {
		return new PythonScriptAcquisitionModifier(this);
	}

	@Override
	public void update(JSONObject json) throws JSONException {
		super.update(json);

		// A missing TemplateUsed reads as false and a missing Template keeps the current one, but
		// ScriptData must be present or a JSONException is thrown.
		this.templateUsed = json.optBoolean("TemplateUsed");
		if (json.has("Template"))
			this.template = new PythonScriptAcquisitionModifierTemplate(json.getJSONObject("Template"));
		this.data.set(json.getJSONObject("ScriptData"));
	}

	@Override
	public JSONObject toJson() throws JSONException {
		final JSONObject json = super.toJson();

		json.put("TemplateUsed", this.templateUsed);
		if (this.template != null)
			json.put("Template", this.template.toJson());
		json.put("ScriptData", this.data.toJson());

		return json;
	}

	@Override
	public void generateStatus(List<SimpleImageParameters> res, SimpleImageParameters nextImageParam)
			throws GalroliaException {
		// Always generates with sequence index 0, which generateStatusImpl does not read.
		res.addAll(generateStatusImpl(nextImageParam, 0));
	}
	
	/**
	 * Shared by all instances and by the Jep configuration, which is set once; each instance adds
	 * its own log file, and initJep adds the console streams on every call.
	 */
	public static final TeeOutputStream
		outStream = new TeeOutputStream(),
		errStream = new TeeOutputStream();
	
	private OutputStream outErrStream;
	
	/**
	 * Detaches and closes this instance's log file and clears the field, so a later addImage opens
	 * a fresh one in append mode.
	 */
	public void removePrintRedirection() {
		if(this.outErrStream != null) {
			outStream.removeOutputStream(outErrStream);
			errStream.removeOutputStream(outErrStream);
			try {
				this.outErrStream.close();
			} catch(IOException e) {
				e.printStackTrace();
			} finally {
				this.outErrStream = null;
			}
		}
	}
}
