package basicElement.mda.postAcquisition;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.ExtraMetadataWriter;
import basicElement.io.ImageLoaderSaver;
import basicElement.io.ImageLoaderSaverI;
import basicElement.io.MMTags;
import basicElement.io.codec.JetrawTiffCodec;
import basicElement.io.codec.TiffCodec;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.SimpleImageParameters;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.consumer.ConsumerList;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

import main.application.GalroliaFeatureException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.BackgroundExecutor;
import utils.Utilities;

import view.displaySettings.OtherSettings;
import view.postAcquisition.dataProcessor.DataProcessorGenerator;
import view.postAcquisition.dataProcessor.DataProcessorType;
import view.postAcquisition.dataProcessor.ValidityStatus;

public class ImageStreamStep {
	/**
	 * Keys of the JSON written by toJson and read by the JSON constructor; sub steps nest
	 * recursively under SUB_PROCESSORS.
	 */
	private static final String USER_NAME = "userName";
	private static final String TEMP_STEP = "tempStep";
	private static final String SUB_PROCESSORS = "SubDataProcessors";
	private static final String DATA_PROCESSOR_TYPE = "DataProcessorType";

	/**
	 * Parent step, null for the root; set by addStep and the private constructor, and followed
	 * upward by requestRefreshDefaultName and areImagesAvailable.
	 */
	private ImageStreamStep srcStream;
	/**
	 * Built from the committed generator in init and dropped by a hard clear; when null, source
	 * images pass through this step unchanged.
	 */
	private DataProcessor processor;
	/** current and next generated data processors */
	private final ObjectProperty<DataProcessorGenerator<?>> curProcessorGenerator = new SimpleObjectProperty<>();
	/**
	 * Naming, summary derivation, validity and license checks read the pending generator, while
	 * init, toJson and getCodec read the committed one.
	 */
	private final ObjectProperty<DataProcessorGenerator<?>> newProcessorGenerator = new SimpleObjectProperty<>();
	/**
	 * Re-entry guard kept on the root: requestRefreshDefaultName clears it while a rename of the
	 * tree runs, so nested requests are ignored.
	 */
	private boolean refreshNameEnable = true;
	/**
	 * When non-empty it replaces the processor type as the base of the step name.
	 */
	private String userName;
	private final ReadOnlyStringWrapper name = new ReadOnlyStringWrapper();
	/** contains the current and next successor. */
	private final List<ImageStreamStep> curNextSteps = new ArrayList<>();
	/**
	 * The committed list drives acquisition (init, propagation, waiting, saving); the pending list
	 * drives naming, summaries, validity and toJson.
	 */
	private final List<ImageStreamStep> newNextSteps = new ArrayList<>();

	/**
	 * True while the pending generator differs from the committed one; its listener pushes the
	 * value into the successors' parentModified, and dataRecomputeNeeded ORs both flags.
	 */
	private BooleanBinding modified = curProcessorGenerator.isNotEqualTo(newProcessorGenerator);
	private BooleanProperty parentModified = new SimpleBooleanProperty();
	private BooleanBinding dataRecomputeNeeded = parentModified.or(modified);
	/**
	 * Bound to the pending generator's parameter validity; addStep reads it to decide whether a
	 * new child gets summaries or is invalidated.
	 */
	private ObjectProperty<ValidityStatus> validity = new SimpleObjectProperty<>();

	// acquisition progression data
	private int imageReceived;
	private int imageSaved;
	/**
	 * Total SEQUENCE images over all committed summaries, set in init; every progress fraction
	 * divides by it.
	 */
	private int imageExpected;
	private ReadOnlyDoubleWrapper dataCompletProgress = new ReadOnlyDoubleWrapper();
	private ReadOnlyBooleanWrapper dataCompleted = new ReadOnlyBooleanWrapper();
	private ReadOnlyDoubleWrapper saveProgress = new ReadOnlyDoubleWrapper();

	/** the automatic generator commit fro changes on dataProcessor */
	private boolean autoCommitGenerator;

	/** The list of image available for this step. */
	private List<MdaImageCollection> imageCollections = new ArrayList<>();
	/** The summary of the current data */
	private MultiMdaSummary curSummaries;
	/** the summary of the generated data if autoCommit is disabled */
	private MultiMdaSummary newSummaries;

	private ConsumerList<MdaImageAndProcessor> dataValidConsumers = new ConsumerList<MdaImageAndProcessor>();
	private ConsumerList<MdaImageAndProcessor> dataCompletedConsumers = new ConsumerList<MdaImageAndProcessor>();

	// image processing data
	/** the luts generator for each channels */
	private List<Map<ImageIndex, ScaleAndLut>> luts;
	private BooleanProperty tempData = new SimpleBooleanProperty(false);

	// data IO
	protected List<ImageLoaderSaverI> imageLoadSaveList = new ArrayList<>();

	// for sequence and position clibration
	private List<Map<ImageIndex, Integer>> imageNumMaps = new ArrayList<>();
	/**
	 * Number of images in all earlier summaries; summaries of 10, 0 and 5 images give offsets 0,
	 * 10 and 10.
	 */
	private int[] sequenceOffsets;
	/**
	 * Per summary, the indexes already seen complete; used only for processors that need no image
	 * lock, so an image completed by two threads is counted and propagated once.
	 */
	private final List<Set<ImageIndex>> completedIndexes = new ArrayList<>();
	/**
	 * When set, init takes each saver from this function instead of building an ImageLoaderSaver;
	 * such savers get no saved-count listener, so they do not move saveProgress.
	 */
	private Function<MdaSummary, ImageLoaderSaverI> ioProvider = null;

	/**
	 * A blank step has no generator, so addListener binds no validity until one is set.
	 */
	public ImageStreamStep()
	{
		addListener();
	}

	/**
	 * Builds a root step, with no parent, and its whole sub tree from JSON.
	 */
	public ImageStreamStep(JSONObject jsonObject, File saveLocation) throws JSONException
	{
		this(null, jsonObject, saveLocation);
	}

	/**
	 * The generator is set before listeners exist, so its listener does not fire here; the step
	 * then registers with the parent on both lists, is named, builds its children, attaches
	 * listeners and commits.
	 */
	private ImageStreamStep(ImageStreamStep srcStream, JSONObject jsonObject, File saveLocation) throws JSONException
	{
		this.srcStream = srcStream;
		tempData.set(jsonObject.optBoolean(TEMP_STEP, false));
		userName = jsonObject.optString(USER_NAME);

		//dataProcessorGenerator creation
		JSONObject dataProcessorTypeJson = jsonObject.getJSONObject(DATA_PROCESSOR_TYPE);
		DataProcessorGenerator<?> proc = DataProcessorGenerator.factory(dataProcessorTypeJson);
		setDataProcessorGenerator(proc);

		// Commits this step into both of the parent's successor lists; addStep also copies the
		// parent's auto-commit flag and either passes it the parent's pending summaries or
		// invalidates it.
		if(srcStream!=null)
			srcStream.addStep(this, true);

		// The name must exist before fromJson, because getExtraParamBaseName builds the extra
		// parameter file location from it.
		requestRefreshDefaultName();
		if(proc!=null)
			proc.fromJson(dataProcessorTypeJson, getExtraParamBaseName(saveLocation));
		// Each child constructor attaches itself to this step through addStep, so the new object
		// needs no storing here.
		if(jsonObject.has(SUB_PROCESSORS))
		{
			for(int i=0; i<jsonObject.getJSONArray(SUB_PROCESSORS).length(); i++)
			{
				//sub stream creation
				new ImageStreamStep(this, jsonObject.getJSONArray(SUB_PROCESSORS).getJSONObject(i), saveLocation);
			}
		}
		addListener();
		if(newProcessorGenerator.get()!=null)
			validity.bind(newProcessorGenerator.get().paramValidProperty());
		// Makes the loaded state the committed state for this step and its subtree.
		confirmChange();
	}

	/**
	 * A generator change renames the whole tree, rebinds validity to the new generator and
	 * re-derives this step's summaries from the parent.
	 */
	private void addListener() {
		modified.addListener((obs, ov, nv)->{setParentModified(nv);});
		newProcessorGenerator.addListener((obs, ov, nv)->{
			requestRefreshDefaultName();
			validity.bind(nv.paramValidProperty());
			updateSummary();
		});
		if(newProcessorGenerator.get()!=null)
			validity.bind(newProcessorGenerator.get().paramValidProperty());
	}

	/**
	 * Walks up to the root and renames from there, so names stay unique across the whole pending
	 * tree rather than among siblings only.
	 */
	private void requestRefreshDefaultName() {
		ImageStreamStep rootStream = this;
		while(rootStream.srcStream!=null) {
			rootStream = rootStream.srcStream;
		}
		if(rootStream.refreshNameEnable) {
			rootStream.refreshNameEnable = false;
			rootStream.refreshDefaultName(new HashSet<String>());
			rootStream.refreshNameEnable = true;
		}
	}

	/**
	 * Pre-order walk of the pending tree with a shared set of used names; a repeated base gets
	 * "_1", "_2" and so on, so three steps of one type become "T", "T_1", "T_2". With no user name
	 * and no generator the base is null, and a second such step is named "null_1".
	 */
	private void refreshDefaultName(Set<String> usedNames) {
		String baseName;
		if(userName!=null && !userName.isEmpty())
			baseName = userName;
		else
			if(newProcessorGenerator.get()!=null)
				baseName = newProcessorGenerator.get().getType().toString();
			else
				baseName = null;
		String newName = baseName;
		int index = 1;
		while(usedNames.contains(newName)) {
			newName = baseName+"_"+(index++);
		}
		usedNames.add(newName);
		name.set(newName);
		for(ImageStreamStep sub : newNextSteps) {
			sub.refreshDefaultName(usedNames);
		}
	}

	/**
	 * Sets each committed child's parentModified to nv and calls child.setParentModified(nv ||
	 * this.modified), so the grandchildren's flag also carries this step's own modified state;
	 * without this walk only direct children would see a change.
	 */
	private void setParentModified(Boolean nv) {
		for(ImageStreamStep step : curNextSteps)
		{
			step.parentModified.set(nv);
			step.setParentModified(nv||modified.get());
		}
	}

	/**
	 * The root has no parent, so its summaries are left as they are.
	 */
	private void updateSummary() {
		if(srcStream!=null)
			setSummary(srcStream.newSummaries);
	}

	/**
	 * Walks the parent's summaries getNbLoop times; index counts every summary, active or not, so
	 * it matches the position of the source image collection. With 2 loops of 3 summaries whose
	 * second is inactive, index runs 0 to 5 and 4 summaries are kept. The pending generator must
	 * be non-null, as it is dereferenced at once.
	 */
	public void setSummary(MultiMdaSummary srcSummaries) {
		if(srcSummaries!=null) {
			List<MdaSummary> sumList = new ArrayList<>(); 
			DataProcessor newProcessor = newProcessorGenerator.get().generateDataProcessor();
			int index = 0;
			for(int i=0; i<srcSummaries.getNbLoop(); i++) {
				for(MdaSummary summary : srcSummaries.getSumList()) {
					if(summary.isActive()) {
						MdaImageCollection srcImgCollection = getSrcImageCollection(index);
						MdaSummary newSummary;
						if(newProcessor==null)
							newSummary = summary;
						else {
							newSummary = newProcessor.processSummary(summary, srcImgCollection);
							newSummary.setNewImageParams(null);
						}
						sumList.add(newSummary);
					}
					index++;
				}
			}
			// The new summaries get a clone of the parent's save settings; suffix, metadata, ROIs
			// and displayer are taken over as they are.
			newSummaries = new MultiMdaSummary(sumList, srcSummaries.getSave()!=null ? srcSummaries.getSave().clone() : null);
			newSummaries.setSuffix(srcSummaries.getSuffix());
			newSummaries.setDescriptionMetadata(srcSummaries.getDescriptionMetadata());
			newSummaries.addRoi(srcSummaries.getRoisCamera());
			newSummaries.setImageDisplayer(srcSummaries.getImageDisplayer());

			// With auto-commit the derived summaries become the committed ones at once.
			if(autoCommitGenerator)
				curSummaries = newSummaries;

			// Validity is judged on the derived summaries; only a valid step passes them to its
			// pending children, otherwise the whole pending subtree is marked invalid.
			newProcessorGenerator.get().updateValidity(newSummaries);
			if(newProcessorGenerator.get().getParamValidity()==ValidityStatus.VALID)
			{
				for(ImageStreamStep sub : newNextSteps) {
					sub.setSummary(newSummaries);
				}
			}
			else
			{
				for(ImageStreamStep sub : newNextSteps) {
					sub.invalid();
				}
			}
		}
	}
	/**
	 * Marks every pending generator in the subtree invalid without touching any summaries.
	 */
	private void invalid() {
		if(newProcessorGenerator.get()!=null)
			newProcessorGenerator.get().invalid();
		for(ImageStreamStep sub : newNextSteps) {
			sub.invalid();
		}
	}

	/**
	 * Resets all per-acquisition state from the committed side and recurses into committed
	 * successors; curSummaries and the committed generator must be set. Summaries of 4 and 6
	 * images give offsets 0 and 4 and imageExpected 10.
	 */
	public void init(boolean isNewDataSet) throws GalroliaException {
		imageCollections.clear();
		imageNumMaps.clear();
		completedIndexes.clear();
		sequenceOffsets = new int[curSummaries.getSumList().size()];
		processor = curProcessorGenerator.get().generateDataProcessor();
		int imageExpectedLoc = 0;
		int sumIdx = 0;
		luts = new ArrayList<Map<ImageIndex,ScaleAndLut>>();
		for(MdaSummary summary : curSummaries.getSumList()) {
			luts.add(summary.getLuts());
			sequenceOffsets[sumIdx] = imageExpectedLoc;
			int imageCollectionSize = summary.getSequenceImageNumber();
			imageExpectedLoc += imageCollectionSize;
			if(imageCollectionSize>0) {
				int num = 0;
				Map<ImageIndex, Integer> indexMap = new HashMap<ImageIndex, Integer>();
				// Only SEQUENCE images are numbered, giving dense ordinals 0..n-1 within the
				// summary.
				for(SimpleImageParameters imageParam : summary.getNewImageParams(curSummaries, 0).getEffectiveSequenceList()) {
					if(imageParam.getImageType()==ImageType.SEQUENCE) {
						ImageIndex imageIndex = imageParam.getIndex();
						indexMap.put(imageIndex, num++);
					}
				}
				imageNumMaps.add(indexMap);				
			}
			else {
				imageNumMaps.add(null);				
			}
			sumIdx++;
			imageCollections.add(summary.createCollection());
			// A concurrent set, because completions are recorded from executor threads.
			completedIndexes.add(ConcurrentHashMap.newKeySet());
		}

		imageExpected = imageExpectedLoc;
		imageReceived = 0;
		imageSaved = 0;
		dataCompletProgress.set(0);
		dataCompleted.set(false);
		saveProgress.set(0);

		//IO image
		if(curSummaries.getSave().saveOnDisk && !tempData.get()) {
			imageLoadSaveList.clear();
			TiffCodec codec = getCodec();
			for(MdaSummary sum : curSummaries.getSumList()) {
				if(sum.getSequenceImageNumber()>0) {
					try {
						ImageLoaderSaverI loaderSaver;
						if(ioProvider!=null)
							loaderSaver = ioProvider.apply(sum);
						else
						{
							loaderSaver = new ImageLoaderSaver(sum, curSummaries.getImageDisplayer(), isNewDataSet, sum.getDirName(), "images", name.get(), 
									processor==null ? Collections.emptyList() : processor.getExtraMetadataSavers(), codec);
							((ImageLoaderSaver) loaderSaver).imageSavedProperty().addListener((obs, ov, nv)->{incrementSavedImage(nv.intValue()-ov.intValue());});
						}
						imageLoadSaveList.add(loaderSaver);
					} catch (Exception e) {
						e.printStackTrace();
						imageLoadSaveList.add(null);
						if(e instanceof GalroliaException)
							throw (GalroliaException) e;
						throw new RuntimeException(e);
					}
				}
				else {
					imageLoadSaveList.add(null);
				}
			}
		}

		for(ImageStreamStep step : curNextSteps) {
			step.init(isNewDataSet);
		}
	}

	/**
	 * Only savers created by a later init use the provider.
	 */
	public void setIoProvider(Function<MdaSummary, ImageLoaderSaverI> ioProvider) {
		this.ioProvider = ioProvider;
	}

	/**
	 * A temporary step has nothing on disk, so it only asks its pending successors to reload.
	 * Otherwise each SEQUENCE image is reloaded or created empty, numbered and registered with
	 * propagate false and newDataSet false, so it is neither passed on here nor saved again.
	 */
	public void reloadImages() throws GalroliaException {
		if(isTempStep()) {
			for(ImageStreamStep step : getNewNextSteps()) {
				step.reloadImages();
			}
		}else {
			int sumIdx = 0;
			int imageIndexOffset = 0;
			boolean allLoadedFromDisk = true;
			for(MdaSummary summary : curSummaries.getSumList()) {
				int imageIndex = 0;
				Collection<SimpleImageParameters> params = summary.getNewImageParams(curSummaries, 0).getEffectiveSequenceList();
				MdaSummary curSummary = curSummaries.getSum(sumIdx);
				MdaSummary srcSummary = getSrcSummary(sumIdx);
				List<MdaImage> reloadedImages = new ArrayList<MdaImage>(params.size());

				for(SimpleImageParameters imageParam : params) {
					if(imageParam.getImageType()==ImageType.SEQUENCE) {
						ImageIndex index = imageParam.getIndex();
						MdaImage image = reloadImage(srcSummary, curSummary, index, imageLoadSaveList.get(sumIdx));
						if(image==null) {
							image = new MdaImageImpl();
							image.setIndex(index);
						}
						image.setNum(imageIndex);
						image.setSequenceNum(sumIdx);
						image.setSequenceNumOffset(imageIndexOffset);
						reloadedImages.add(image);
						final MdaImageCollection curImageCollection = imageCollections.get(image.getSequenceNum());						
						synchronized (curImageCollection) {
							curImageCollection.set(image);
						}						
						// Successors are handled after the loop, either by their own reload or by
						// reprocessing this step's images.
						addImageAndPropagate(curSummary, image, false, null, 1, false, false);
						// A single incomplete image forces every successor to recompute instead of
						// reloading.
						if(!image.isImageCompleted())
							allLoadedFromDisk = false;
						imageIndex++;
					}
				}

				if(processor!=null)
					processor.imagesReloaded(srcSummary, curSummary, reloadedImages, getSrcImageCollection(sumIdx));
				imageIndexOffset += imageIndex;
				sumIdx++;				
			}
			for(ImageStreamStep step : curNextSteps) {
				if(allLoadedFromDisk && step.hasDiskBackedImages())
					step.reloadImages();
				else
					step.reprocessFromParent(this);
			}
		}
	}

	/**
	 * Returns null without a saver, and the caller then creates an empty image. The processor gets
	 * the first chance to rebuild the image from saved tags; otherwise the saver creates it, and a
	 * processor-built image is bound to the saver.
	 */
	private MdaImage reloadImage(MdaSummary srcSummary, MdaSummary curSummary, ImageIndex index, ImageLoaderSaverI loaderSaver) {
		if(loaderSaver==null)
			return null;

		MdaImage image = null;
		if(processor!=null && srcSummary!=null) {
			JSONObject savedTags = loaderSaver.getTags(index);
			if(savedTags!=null)
				image = processor.reloadImage(srcSummary, curSummary, index, savedTags, tempData.get());
		}
		if(image==null) {
			return loaderSaver.createImage(index);
		}
		else {
			loaderSaver.bindSavedImage(image);
		}
		return image;
	}

	/**
	 * Null when there is no parent or the parent has fewer collections than sumIdx + 1.
	 */
	private MdaImageCollection getSrcImageCollection(int sumIdx) {
		if(srcStream != null && srcStream.imageCollections!=null && sumIdx<srcStream.imageCollections.size())
			return srcStream.imageCollections.get(sumIdx);
		else
			return null;
	}

	private MdaSummary getSrcSummary(int sumIdx) {
		if(srcStream != null && srcStream.curSummaries!=null && sumIdx<srcStream.curSummaries.getSumList().size())
			return srcStream.curSummaries.getSum(sumIdx);
		else
			return null;
	}

	/**
	 * True when init built savers, or left earlier ones, and the step is not temporary.
	 */
	private boolean hasDiskBackedImages() {
		return !imageLoadSaveList.isEmpty() && !tempData.get();
	}

	/**
	 * Runs every completed parent image through sourceImageAdded as existing data; processing runs
	 * on the calling thread, and the background executor is used only for propagation.
	 */
	private void reprocessFromParent(ImageStreamStep parent) {
		Executor executor = BackgroundExecutor.getExecutor();
		for(int sumIdx=0; sumIdx<parent.curSummaries.getSumList().size(); sumIdx++) {
			MdaImageCollection parentCollection = parent.imageCollections.get(sumIdx);
			MdaSummary parentSummary = parent.curSummaries.getSum(sumIdx);
			parentCollection.forEach(parentImage -> {
				if(parentImage!=null && parentImage.isImageCompleted()) {
					sourceImageAdded(parentSummary, parentImage, false, executor);
				}
			});
		}
	}


	/**
	 * Forces completion by lowering the expected count to what was received, sets both progress
	 * values to 1, recurses, and wakes threads blocked in waitUntilCompleted.
	 */
	public void abort() {
		imageExpected = imageReceived;
		imageSaved = imageReceived;
		dataCompletProgress.set(1);
		dataCompleted.set(true);
		saveProgress.set(1);
		for(ImageStreamStep step : curNextSteps)
			step.abort();
		synchronized (this) {
			notifyAll();
		}
	}

	public Collection<ExtraMetadataWriter> getExtraMetadataSavers(){
		return processor==null ? Collections.emptyList() : processor.getExtraMetadataSavers();
	}

	/**
	 * Notify saver for saved image increment
	 * @param incr increment on saved image
	 */
	public void incrementSavedImage(int incr) {
		// With imageExpected zero the double division yields NaN or infinity rather than throwing.
		imageSaved += incr;
		Utilities.runSafe(() -> {saveProgress.set((double)imageSaved/imageExpected);});
	}

	/**
	 * Add a new image to the stream
	 * @param image		the new image
	 * @param executor	the executor that run the generation operation
	 */
	public void addImage(MdaImage image, Executor executor) {
		addImage(image, true, executor);
	}

	/**
	 * A null executor runs tasks inline on the caller's thread. The collection is written under
	 * its own monitor, the same lock sourceImageAdded takes. New data is processed as source
	 * input; otherwise the image is registered and propagated as this step's own.
	 */
	private void addImage(MdaImage image, boolean newDataSet, Executor executor) {
		if(executor==null)
			executor = r->r.run();
		final MdaImageCollection curImageCollection = imageCollections.get(image.getSequenceNum());
		synchronized (curImageCollection) {
			curImageCollection.set(image);
		}		
		if(newDataSet)
			sourceImageAdded(curSummaries.getSum(image.getSequenceNum()), image, newDataSet, executor);
		else
			addImageAndPropagate(curSummaries.getSum(image.getSequenceNum()), image, newDataSet, executor, 1, false, true);
	}

	/**
	 * imageDataProgression is the fraction of one image newly computed, and progress rises by it
	 * divided by imageExpected, so 0.5 with 10 expected adds 0.05. imageWasCompleted tells that
	 * the image was already counted, and propagate false stops saving and hand-off.
	 */
	private void addImageAndPropagate(MdaSummary srcSummary, MdaImage image, boolean newDataSet, Executor executor, double imageDataProgression, boolean imageWasCompleted, boolean propagate) {
		image.setStream(this);
		// Reloaded images are marked saved, so they are not written to disk again.
		if(image.getSequenceNum()<imageLoadSaveList.size() && !tempData.get()) {
			image.setImageLoaderSaver(imageLoadSaveList.get(image.getSequenceNum()));
			if(!newDataSet)
				image.setSaved(true);
		}

		// Wrapper processes keep the image's own LUT.
		if(processor==null || !processor.isWrapperProcess(srcSummary))
			image.setLut(getLut(image));

		// Data-valid consumers are called only when this call added progress.
		if(image.isDataValid() && imageDataProgression>0) {
			dataValidConsumers.accept(new MdaImageAndProcessor(image, this));
		}
		boolean imageCompleted = image.isImageCompleted();
		// The set's add returns false for the second completion of an index, which then counts as
		// already completed.
		if(imageCompleted && !imageWasCompleted && processor!=null && !processor.isImageLockNeeded() && image.getSequenceNum()<completedIndexes.size()) {
			imageWasCompleted = !completedIndexes.get(image.getSequenceNum()).add(image.getImageIndex().clone());
		}
		// Completion consumers run on every completed call, repeats included.
		if(imageCompleted) {
			dataCompletedConsumers.accept(new MdaImageAndProcessor(image, this));
			if(!imageWasCompleted && propagate) {
				// Saving and hand-off run on the executor. Delayed memory clearing keeps pixel
				// data while successors use it; a leaf releases the image right after saving when
				// areImagesAvailable is false.
				executor.execute(() -> {
					image.setMemoryClearDelayed(true);
					image.save(curSummaries.getRois(MMTags.getCamera(image.getTags())));
					if(curNextSteps.isEmpty()) {
						image.setMemoryClearDelayed(false);
						if(!areImagesAvailable())
							image.clear(true);
					}
					else {
						MdaSummary curSummary = curSummaries.getSum(image.getSequenceNum());
						// Each successor task decrements the counter, so the last one to finish
						// decides whether the image is cleared.
						AtomicInteger processedCountDown = new AtomicInteger(curNextSteps.size());
						for(ImageStreamStep next : curNextSteps) {
							executor.execute(()->{
								next.sourceImageAdded(curSummary, image, newDataSet, executor);
								image.setMemoryClearDelayed(false);
								// the last sub step to finish releases the image
								if(processedCountDown.decrementAndGet()==0 && !areImagesAvailable())
									image.clear(true);
							});
						}
					}					
				});				
			}
		}
		// Progress and the received count change only on the first completion; reaching
		// imageExpected wakes waitUntilCompleted.
		if(!imageWasCompleted) {
			Utilities.runSafe(() -> {
				dataCompletProgress.set(dataCompletProgress.get()+imageDataProgression/imageExpected);
				if(imageCompleted) {
					imageReceived = Math.min(imageReceived+1, imageExpected);
					dataCompleted.set(imageReceived==imageExpected);
					if(imageReceived==imageExpected) {
						synchronized (this) {
							notifyAll();
						}
					}
				}
				else if(processor==null) {
					image.isImageCompleted();
				}
			});
		}
	}

	/**
	 * Without a processor the source image becomes this step's image. Otherwise the processor maps
	 * the source index to output indexes here, and each output found in the index map is fetched
	 * or created under the collection lock.
	 */
	private void sourceImageAdded(MdaSummary srcSummary, MdaImage image, boolean newDataSet, Executor executor) {
		Logger.log(ELogLevel.LOG_TRACE, getName() + " " + image);
		if(processor==null) {
			addImageAndPropagate(srcSummary, image, newDataSet, executor, 1, false, true);
		}
		else
		{
			int sequenceNum = image.getSequenceNum();			
			Iterable<ImageIndex> newIndexes = processor.processIndex(srcSummary, image.getImageIndex(), curSummaries.getSum(sequenceNum));
			if(newIndexes!=null) {
				List<MdaImage> imagesToUpdate = new ArrayList<>();
				final MdaImageCollection curImageCollection = imageCollections.get(sequenceNum);
				for(ImageIndex newIndex : newIndexes)
				{
					if(imageNumMaps.get(sequenceNum).containsKey(newIndex)) {
						MdaImage imageToUpdate; 
						synchronized (curImageCollection) {
							imageToUpdate = curImageCollection.get(newIndex);						
							if(imageToUpdate==null) {
								imageToUpdate = createImage(srcSummary, image, sequenceNum, newIndex, curImageCollection);
							}
						}
						if(imageToUpdate!=null)
							imagesToUpdate.add(imageToUpdate);
					}
				}
				// images are locked in a fixed order
				if(imagesToUpdate.size()>1)
					Collections.sort(imagesToUpdate, (i1,i2)->Integer.compare(i1.getNum(), i2.getNum()));
				// Progress before processing is kept per output, with wrappers starting at 0 so
				// their full progress counts. The callback adds only the change since its last
				// report, so 0.3 then 0.8 adds 0.3 then 0.5, each divided by imageExpected.
				double[] progressBefore = new double[imagesToUpdate.size()];
				boolean[] completedBefore = new boolean[imagesToUpdate.size()];
				try {
					int i = 0;
					for(MdaImage imageToUpdate : imagesToUpdate) {
						if(processor.isImageLockNeeded())
							imageToUpdate.getLock().lock();
						progressBefore[i] = processor.isWrapperProcess(srcSummary) || (imageToUpdate instanceof MdaImageWrapper) ? 0 : imageToUpdate.dataProgress();
						completedBefore[i] = imageToUpdate.isImageCompleted() && !processor.isWrapperProcess(srcSummary) && !(imageToUpdate instanceof MdaImageWrapper);
						i++;
					}
					processor.processImage(srcSummary, image, curSummaries.getSum(sequenceNum), imagesToUpdate, newDataSet, 
							BackgroundExecutor.getImageProcessingExecutor(),
							(idx, progress)->{
								double progressIncr = progress - progressBefore[idx];
								progressBefore[idx] = progress;
								Utilities.runSafe(()->dataCompletProgress.set(dataCompletProgress.get() + progressIncr/imageExpected));
							});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					int i = 0;
					for(MdaImage imageToUpdate : imagesToUpdate) {
						double progressionAfter = imageToUpdate.dataProgress();
						addImageAndPropagate(srcSummary, imageToUpdate, newDataSet, executor, progressionAfter-progressBefore[i], completedBefore[i], true);						
						if(processor.isImageLockNeeded())
							imageToUpdate.getLock().unlock();
						i++;
					}
				}
			}
		}
	}

	/**
	 * Called under the collection lock; a null result from the processor means no image exists for
	 * that index. The caller has checked that the index is in the map, so the ordinal lookup finds
	 * a value.
	 */
	private MdaImage createImage(MdaSummary srcSummary, MdaImage image, int sequenceNum, ImageIndex newImageIndex, MdaImageCollection imageCollection) {
		MdaImage imageToUpdate = processor.createImage(srcSummary, image, newImageIndex, 
				curSummaries.getSum(sequenceNum), tempData.get());
		if(imageToUpdate!=null) {
			imageToUpdate.setIndex(newImageIndex);
			imageCollection.set(imageToUpdate);
			imageToUpdate.setSequenceNum(sequenceNum);
			imageToUpdate.setSequenceNumOffset(sequenceOffsets[sequenceNum]);
			imageToUpdate.setNum(imageNumMaps.get(sequenceNum).get(imageToUpdate.getImageIndex()));
			imageToUpdate.setStream(this);
		}
		return imageToUpdate;
	}

	public int getSequenceOffsets(int seqNum) {
		return sequenceOffsets[seqNum];
	}

	/**
	 * The LUT key holds only position, taken from the TilingIndex tag when present, and channel;
	 * other index components are ignored. An unknown key or any exception gives a fresh default
	 * ScaleAndLut.
	 */
	public ScaleAndLut getLut(MdaImage image) {
		try {
			ImageIndex lutIndex = new ImageIndex();
			ImageIndex imageIndex = image.getImageIndex();
			JSONObject tags = image.getTags();
			if(tags!=null && tags.has("TilingIndex")) {
				lutIndex.set(IndexType.position, tags.getInt("TilingIndex"));
			}
			else {
				lutIndex.set(IndexType.position, imageIndex.get(IndexType.position)); 					
			}
			lutIndex.set(IndexType.channel, imageIndex.get(IndexType.channel));

			Map<ImageIndex, ScaleAndLut> lutMap = luts.get(image.getSequenceNum());
			ScaleAndLut sal = lutMap.get(lutIndex);
			if(sal==null)
				return new ScaleAndLut();
			else
				return sal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ScaleAndLut();
	}

	/**
	 * True with more than one summary, or with one summary holding more than one LUT.
	 */
	public boolean hasMultipleLuts() {
		if(luts.size()>1)
			return true;
		else if(luts.size()==1)
			return luts.get(0).size()>1;
		else
			return false;
	}

	/**
	 * Returns the field itself, so callers see later changes.
	 */
	public final Iterable<ImageStreamStep> getCurNextSteps() {
		return curNextSteps;
	}

	public final Iterable<ImageStreamStep> getNewNextSteps() {
		return newNextSteps;
	}

	/**
	 * This step's collections, then those of each committed successor, depth first.
	 */
	public List<MdaImageCollection> getAllImageCollection() {
		List<MdaImageCollection> res = new ArrayList<>(imageCollections);
		for(ImageStreamStep step : curNextSteps)
			res.addAll(step.getAllImageCollection());
		return res;
	}
	/**
	 * Pre-order of the committed tree, starting with this step.
	 */
	public List<ImageStreamStep> getAllImageStreams() {
		List<ImageStreamStep> res = new LinkedList<ImageStreamStep>();
		getAllImageStreamsRec(res);
		return res;
	}
	private void getAllImageStreamsRec(List<ImageStreamStep> list) {
		list.add(this);
		for(ImageStreamStep step : curNextSteps)
			step.getAllImageStreamsRec(list);
	}

	public boolean hasSubStreams() {
		return !curNextSteps.isEmpty();
	}

	/**
	 * Drops the index maps. If this step and all its ancestors are temporary, images are freed;
	 * otherwise only images with a saver lose their delayed-clear flag. Recurses into committed
	 * successors.
	 */
	public void clearTemporyElements() {
		imageNumMaps.clear();
		if(!areImagesAvailable()) {
			for(MdaImageCollection collection : imageCollections) {
				collection.clear(true);				
			}
			imageCollections.clear();
		}
		else {
			//keep images in wrapper for reload
			for(MdaImageCollection imageCol : imageCollections) {
				imageCol.forEach(image->{if(image!=null && image.getImageLoaderSaver()!=null)image.setMemoryClearDelayed(false);});
			}
		}
		for(ImageStreamStep step : curNextSteps)
			step.clearTemporyElements();
	}
	/**
	 * Clear the image data of this stream and its sub streams
	 * @param hardClear if true also remove references to the image collections, sub steps and processor (usefull to release memory)
	 */
	public void clear(boolean hardClear) {
		for(MdaImageCollection collection : imageCollections) {
			collection.clear(hardClear);
		}
		for(ImageStreamStep step : curNextSteps)
			step.clear(hardClear);
		// Successors are cleared before the list is emptied, so they are still reachable when
		// their images are cleared.
		if(hardClear)
		{
			imageCollections.clear();
			curNextSteps.clear();
			processor = null;
		}
	}

	//=======Save load=======
	public JSONObject toJson(File saveLocation) throws JSONException {
		JSONObject json = new JSONObject();
		File extraParamLocation = getExtraParamBaseName(saveLocation);
		json.put(DATA_PROCESSOR_TYPE, curProcessorGenerator.get().toJson(extraParamLocation));
		json.put(TEMP_STEP, tempData.get());
		json.put(USER_NAME, userName);
		JSONArray subJsonArray = new JSONArray();
		for(ImageStreamStep step : newNextSteps)
		{ 
			JSONObject stepJson = step.toJson(saveLocation);
			if(stepJson!=null)
				subJsonArray.put(stepJson);
		}
		json.put(SUB_PROCESSORS, subJsonArray);
		return json;
	}

	/**
	 * Joins the prefix FileUtils.getFilePrefix returns for the absolute path to the step name with
	 * an underscore, so renaming a step changes this location.
	 */
	public File getExtraParamBaseName(File saveLocation)
	{		
		String path = saveLocation.getAbsolutePath();
		return new File(FileUtils.getFilePrefix(path) + "_" + getName());
	}

	public List<MdaImageCollection> getImageCollections(){
		return imageCollections;
	}

	/**
	 * Registers on the committed subtree only; steps added later do not receive the consumer.
	 */
	public void addDataValidConsumer(Consumer<MdaImageAndProcessor> consumer) {
		dataValidConsumers.add(consumer);
		for(ImageStreamStep step : curNextSteps)
			step.addDataValidConsumer(consumer);
	}

	public void addDataCompletedConsumer(Consumer<MdaImageAndProcessor> consumer) {
		dataCompletedConsumers.add(consumer);
		for(ImageStreamStep step : curNextSteps)
			step.addDataCompletedConsumer(consumer);
	}

	public void removeDataValidConsumer(Consumer<MdaImageAndProcessor> consumer) {
		dataValidConsumers.remove(consumer);
		for(ImageStreamStep step : curNextSteps)
			step.removeDataValidConsumer(consumer);
	}

	public void removeDataCompletedConsumer(Consumer<MdaImageAndProcessor> consumer) {
		dataCompletedConsumers.remove(consumer);
		for(ImageStreamStep step : curNextSteps)
			step.removeDataCompletedConsumer(consumer);
	}

	/**
	 * If true the Generator is automatically commited (applied) when modified
	 * @param autoCommitGenerator
	 */
	public void setAutoCommitGenerator(boolean autoCommitGenerator) {
		this.autoCommitGenerator = autoCommitGenerator;
		if(autoCommitGenerator)
		{
			curProcessorGenerator.set(newProcessorGenerator.get());
			curSummaries = newSummaries;
		}
		for(ImageStreamStep step : curNextSteps)
			step.setAutoCommitGenerator(autoCommitGenerator);
	}

	/**
	 * Takes the other step's pending generator and re-parents its pending children onto this step;
	 * the children are the same objects, not copies.
	 */
	public void set(ImageStreamStep step) {
		setDataProcessorGenerator(step.getNewProcessorGenerator());	
		newNextSteps.clear();
		for(ImageStreamStep subStep : step.newNextSteps)
		{
			addStep(subStep);
		}
	}

	public void setDataProcessorGenerator(DataProcessorGenerator<?> dataProcessorGenerator) {
		setDataProcessorGenerator(dataProcessorGenerator, autoCommitGenerator);
	}

	/**
	 * With commitChange the committed side is written too, and the modified binding stays false.
	 */
	private void setDataProcessorGenerator(DataProcessorGenerator<?> dataProcessorGenerator, boolean commitChange) {
		newProcessorGenerator.set(dataProcessorGenerator);
		if(commitChange)
			curProcessorGenerator.set(dataProcessorGenerator);
	}

	public DataProcessorGenerator<?> getNewProcessorGenerator() {
		return newProcessorGenerator.get();
	}

	public ReadOnlyStringProperty nameProperty() {
		return name.getReadOnlyProperty();
	}
	public String getName()
	{
		return name.get();
	}
	public void setUserName(String userName)
	{
		this.userName = userName;
		requestRefreshDefaultName();
	}
	public String getUserName() {
		return userName;
	}
	/**
	 * Restores the pending side from the committed one, recursing through committed successors;
	 * steps that were only pending are dropped.
	 */
	public void cancelChange() {
		newProcessorGenerator.set(curProcessorGenerator.get());
		newNextSteps.clear();
		newNextSteps.addAll(curNextSteps);
		newSummaries = curSummaries;
		for(ImageStreamStep step : curNextSteps)
			step.cancelChange();
	}
	/**
	 * Copies pending onto committed here, then recurses into the new committed successors.
	 */
	public void confirmChange() {
		curProcessorGenerator.set(newProcessorGenerator.get());
		curNextSteps.clear();
		curNextSteps.addAll(newNextSteps);
		curSummaries = newSummaries;
		for(ImageStreamStep step : curNextSteps)
			step.confirmChange();
	}
	public void addStep(ImageStreamStep stream) {
		addStep(stream, autoCommitGenerator);
	}
	public void removeStep(ImageStreamStep step)	{
		removeStep(step, autoCommitGenerator);
	}
	/**
	 * The new child is re-parented, takes this step's auto-commit flag, and gets summaries only if
	 * this step is valid; otherwise its subtree is invalidated. The whole tree is then renamed.
	 */
	private void addStep(ImageStreamStep stream, boolean commitChange) {
		stream.srcStream = this;
		stream.setAutoCommitGenerator(autoCommitGenerator);
		if(validity.get()==ValidityStatus.VALID)
			stream.setSummary(newSummaries);
		else
			stream.invalid();
		newNextSteps.add(stream);
		if(commitChange)
			curNextSteps.add(stream);
		requestRefreshDefaultName();
	}

	private void removeStep(ImageStreamStep step, boolean commitChange) {
		newNextSteps.remove(step);
		if(commitChange)
			curNextSteps.remove(step);
		requestRefreshDefaultName();
	}

	/**
	 * Deep copy of the committed subtree using copies of the pending generators, committed at
	 * once. The tempData property object itself is shared, so changing temp on either step changes
	 * both.
	 */
	public ImageStreamStep copy() {
		ImageStreamStep copy = new ImageStreamStep();
		copy.setUserName(userName);
		copy.tempData = this.tempData;
		copy.setDataProcessorGenerator(getNewProcessorGenerator().copy(), true);
		for(ImageStreamStep step : curNextSteps) {
			copy.addStep(step.copy(), true);
		}
		copy.requestRefreshDefaultName();
		return copy;
	}

	public BooleanBinding dataRecomputeNeededProperty() {
		return dataRecomputeNeeded;
	}
	public boolean isDataRecomputeNeeded(){
		return dataRecomputeNeeded.get();
	}

	/**
	 * Returns the top-most steps needing recomputation: this step if its generator changed, else
	 * each newly added child, recursing into kept ones.
	 */
	public List<ImageStreamStep> getImageStreamRootToRefresh(){
		List<ImageStreamStep> res = new ArrayList<>();
		if(!newProcessorGenerator.get().equals(curProcessorGenerator.get()))
			res.add(this);
		else
			for(ImageStreamStep stream:newNextSteps) {
				if(!curNextSteps.contains(stream))
					res.add(stream);
				else
					res.addAll(stream.getImageStreamRootToRefresh());
			}
		return res;
	}
	/**
	 * Every step, with its committed subtree, that is committed but no longer pending.
	 */
	public List<ImageStreamStep> getRemovedImageStream(){
		List<ImageStreamStep> res = new ArrayList<>();
		for(ImageStreamStep stream:curNextSteps) {
			if(!newNextSteps.contains(stream))
				res.addAll(stream.getAllImageStreams());
			else
				res.addAll(stream.getRemovedImageStream());
		}
		return res;
	}

	/**
	 * On a non-root step, re-derives summaries from the parent's committed summaries, commits and
	 * starts a new data set; the root is left unchanged.
	 */
	public void reset() throws GalroliaException {
		if(srcStream!=null) {
			setSummary(srcStream.curSummaries);
			confirmChange();
			init(true);				
		}
	}

	/**
	 * Each non-null parent image is submitted separately to the background executor as new data.
	 */
	public void reprocessAllImages() {
		if(srcStream!=null) {
			for(MdaImageCollection images : srcStream.imageCollections) {
				images.forEach(image -> {
					if(image!=null)
						BackgroundExecutor.execute(()->sourceImageAdded(images.getSummary(), image, true, BackgroundExecutor.getExecutor()));							
				});
			}
		}

	}

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		toStringRec(res, 0);
		return res.toString();
	}
	/**
	 * One line per step, indented one tab per depth, over the pending tree.
	 */
	private void toStringRec(StringBuilder res, int indent) {
		for(int i=0; i<indent; i++)
			res.append('\t');
		res.append(name.get());
		for(ImageStreamStep stream : newNextSteps) {
			res.append('\n');
			stream.toStringRec(res, indent+1);
		}
	}

	public ImageStreamStep getSrcStream() {
		return srcStream;
	}

	public ReadOnlyDoubleProperty dataCompletedProgressProperty(){
		return dataCompletProgress.getReadOnlyProperty();
	}
	public double getDataCompletedProgress() {
		return dataCompletProgress.get();
	}
	public boolean isDataCompleted() {
		return dataCompleted.get();
	}
	public ReadOnlyDoubleProperty saveCompletedProgressProperty() {
		return saveProgress.getReadOnlyProperty();
	}
	public double getSaveProgress() {
		return saveProgress.get();
	}
	public ReadOnlyBooleanProperty dataCompletedProperty() {
		return dataCompleted;
	}

	/**
	 * Wait until all data are saved.
	 */
	public void waitUntilSaved() {
		// Blocks on each saver, then on each committed successor in turn.
		for(ImageLoaderSaverI imgSaveLoad : imageLoadSaveList)
			if(imgSaveLoad!=null)
				imgSaveLoad.waitUntilSaved();
		for(ImageStreamStep step : curNextSteps)
			step.waitUntilSaved();
	}
	/**
	 * Wait until all data of this stream and its sub streams are computed.
	 */
	public void waitUntilCompleted() throws InterruptedException {
		// Woken by addImageAndPropagate when the count is reached or by abort; then waits on each
		// committed successor in turn.
		synchronized (this) {
			while(!isDataCompleted())
				wait();
		}
		for(ImageStreamStep step : curNextSteps)
			step.waitUntilCompleted();
	}

	/**
	 * Specify if current {@link ImageStreamStep} data should be kept on disk ot not
	 * @param tempStep	if true the stream data is not saved
	 */
	public void setTempStep(boolean tempStep) {
		tempData.set(tempStep);
	}

	/**
	 * @return not saved temporary data
	 */
	public boolean isTempStep() {
		return tempData.get();
	}

	public BooleanProperty tempStepProperty() {
		return tempData;
	}

	public ObjectProperty<ValidityStatus> validityProperty()
	{
		return validity;
	}

	/**
	 * Get the validity of the whole subtree
	 * @return	true if all {@link ImageStreamStep} are valid (and executable) false otherwise
	 */
	public boolean isGloballyValid()
	{
		// No short-circuit: the whole pending subtree is always visited.
		boolean res = true;
		res&=validity.get()==ValidityStatus.VALID;
		for(ImageStreamStep sub : newNextSteps) {
			res&=sub.isGloballyValid();
		}
		return res;
	}
	/**
	 * Collects messages in pre-order over the pending tree, only from steps whose generator is not
	 * valid.
	 */
	public List<String> getErrorMessages(){
		List<String> res = new ArrayList<>();
		if(newProcessorGenerator.get().getParamValidity()!=ValidityStatus.VALID) {
			String error = newProcessorGenerator.get().getErrorMessage();
			if(error!=null)
				res.add(error);
		}
		for(ImageStreamStep subStep : newNextSteps) {
			res.addAll(subStep.getErrorMessages());
		}
		return res;
	}

	/**
	 * True if this step or any ancestor is not temporary.
	 */
	public boolean areImagesAvailable() {
		boolean res = false;
		ImageStreamStep imageStream = this;
		while(!res && imageStream!=null) {
			res = !imageStream.isTempStep();
			imageStream = imageStream.srcStream;
		}
		return res;
	}

	/**
	 * First match in pre-order of the committed tree, or null when none matches.
	 */
	public ImageStreamStep getStreamByName(String streamName) {
		ImageStreamStep selectedStream = null;
		Iterator<ImageStreamStep> streamIterator = getAllImageStreams().iterator();
		while (selectedStream == null && streamIterator.hasNext()) {
			ImageStreamStep stream = streamIterator.next();
			if (stream.getName().equals(streamName))
				selectedStream = stream;
		}
		return selectedStream;
	}
	/**
	 * Compares names, committed generators and committed successor lists; list equality uses each
	 * step's equals, and this class does not override it.
	 */
	public boolean isSameProcess(ImageStreamStep other) {
		if (name.get() == null) {
			if (other.name.get() != null)
				return false;
		} 
		else if (!name.get().equals(other.name.get()))
			return false;
		if (curProcessorGenerator.get() == null) {
			if (other.curProcessorGenerator.get() != null)
				return false;
		} 
		else if (!curProcessorGenerator.get().equals(other.curProcessorGenerator.get()))
			return false;
		if (curNextSteps == null) {
			if (other.curNextSteps != null)
				return false;
		} 
		else if (!curNextSteps.equals(other.curNextSteps))
			return false;
		return true;
	}

	/**
	 * Updates both summaries of this step, then recurses through pending successors.
	 */
	public void setSuffix(int suffix) {
		if(curSummaries!=null)
			curSummaries.setSuffix(suffix);
		if(newSummaries!=null)
			newSummaries.setSuffix(suffix);
		for(ImageStreamStep step : newNextSteps)
			step.setSuffix(suffix);
	}

	/**
	 * Returns the pending summaries.
	 */
	public MultiMdaSummary getSummaries() {
		return newSummaries;
	}

	public ReadOnlyDoubleProperty getGlobalDataCompletProgress() {
		return createProgressProperty(getAllImageStreams(),streamStep->streamStep.dataCompletProgress);
	}
	public ReadOnlyDoubleProperty getGlobalSaveProgress(){
		return createProgressProperty(getAllImageStreams(),streamStep->streamStep.saveProgress);
	}

	/**
	 * The value is the mean of every step's property and is recomputed whenever one changes; steps
	 * at 1, 0.5 and 0 give 0.5. The listeners added here are never removed.
	 */
	private static ReadOnlyDoubleProperty createProgressProperty(List<ImageStreamStep> allImageStreams,
			Function<ImageStreamStep, DoubleProperty> progressProvider) {
		ReadOnlyDoubleWrapper wrapper = new ReadOnlyDoubleWrapper(computeProgress(allImageStreams, progressProvider));
		for(ImageStreamStep step: allImageStreams)
		{
			progressProvider.apply(step).addListener((obs, ov, nv)->{
				double newValue = computeProgress(allImageStreams, progressProvider);
				wrapper.set(newValue);
			});
		}
		return wrapper.getReadOnlyProperty();
	}
	private static double computeProgress(List<ImageStreamStep> allImageStreams,
			Function<ImageStreamStep, DoubleProperty> progressProvider) {
		double progress = 0;
		for(ImageStreamStep stepElem : allImageStreams)
		{
			progress+=progressProvider.apply(stepElem).get();
		}
		return progress/allImageStreams.size();
	}

	/**
	 * Finishes every non-null saver here, then recurses through committed successors.
	 */
	public void finishSave() {
		for(ImageLoaderSaverI saver : imageLoadSaveList) {
			if(saver!=null)
				saver.finishSave();
		}
		for(ImageStreamStep stream : curNextSteps) {
			stream.finishSave();
		}
	}

	/**
	 * Binds the scale of every LUT in this step and its committed successors to the given one;
	 * unlockLut undoes this.
	 */
	public void lockLut(ScaleAndLut lut) {
		for(Map<ImageIndex, ScaleAndLut> lutMap : luts) {
			for(ScaleAndLut lutToBeBinded : lutMap.values()) {
				lutToBeBinded.bindScale(lut);
			}
		}
		for(ImageStreamStep stream : curNextSteps) {
			stream.lockLut(lut);
		}
	}
	public void unlockLut() {
		for(Map<ImageIndex, ScaleAndLut> lutMap : luts) {
			for(ScaleAndLut lutToBeBinded : lutMap.values()) {
				lutToBeBinded.unbindScale();
			}
		}
		for(ImageStreamStep stream : curNextSteps) {
			stream.unlockLut();
		}
	}

	/**
	 * JETRAW_PREPARATION steps get a Jetraw codec; every other type uses the compression from
	 * OtherSettings.
	 */
	public TiffCodec getCodec() {
		return curProcessorGenerator.get().getType()==DataProcessorType.JETRAW_PREPARATION ? new JetrawTiffCodec() : OtherSettings.getCompression();
	}

	/**
	 * Checks this step's pending generator, then the committed successors, and throws at the first
	 * type not available.
	 */
	public void checkLicense() throws GalroliaFeatureException {
		DataProcessorGenerator<?> dataProcessorGenerator = newProcessorGenerator.get();
		if(dataProcessorGenerator!=null && !dataProcessorGenerator.getType().isOptionAvailable())
			throw new GalroliaFeatureException(dataProcessorGenerator.getType()+" feature is not licensed");
		for(ImageStreamStep stream : curNextSteps) {
			stream.checkLicense();
		}
	}

	/**
	 * Sets the description on every non-null saver here, and in committed successors only when
	 * recursive.
	 */
	public void setExperimentDescription(String description, boolean recursive) {
		for(ImageLoaderSaverI io : imageLoadSaveList) {
			if(io!=null)
				io.setExperimentDescription(description);
		}
		if(recursive) {
			for(ImageStreamStep stream : curNextSteps) {
				stream.setExperimentDescription(description, recursive);
			}
		}
	}
}
