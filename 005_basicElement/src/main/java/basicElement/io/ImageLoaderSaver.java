/*
 * Routes acquired images to per-camera disk storages and hands them over strictly in
 * acquisition-number order. The constructor creates one storage per display type in use: CSV for
 * TweezerGraphe and multipage TIFF for the others. It then maps each camera to its storage, with
 * the ImageView storage as the fallback. saveImage parks early images in a priority queue. When
 * the expected number arrives, it drains the run of consecutive numbers, groups the images by
 * storage and writes the batches on the image-saver executor, waiting for all of them. lock guards
 * the expected number, the queue and the running-save count. After the last image of the sequence,
 * every storage is marked finished and threads blocked in waitUntilSaved are woken. Static
 * factories also build background Tasks that export image lists as TIFF stacks.
 */
package basicElement.io;

import basicElement.io.codec.RawCodec;
import basicElement.io.codec.TiffCodec;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.roi.RoiData;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.logger.Logger;

import ij.process.ImageProcessor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.concurrent.Task;

import main.application.MainWindow;

import org.json.JSONObject;

import utils.BackgroundExecutor;
import utils.Utilities;

import view.configuration.camera.ImageDisplayerCtrl.ImageDisplayerType;

public class ImageLoaderSaver implements ImageLoaderSaverI {
    
    MdaSummary summary;
    private final Map<String, TaggedImageStorage> storageMap = new HashMap<String, TaggedImageStorage>();
    /**
     * Storage used for channels whose camera has no entry in storageMap. It stays null when saving
     * to disk is off.
     */
    private TaggedImageStorage defaultStorage;
    
    /**
     * Images that arrived before their turn, ordered by number. It stays null when saving is off
     * and is set to null by finishSave.
     */
    private PriorityQueue<MdaImage> imagesToSave;
    /**
     * Number of the next image to hand to a storage. Every lower number has already been handed
     * over.
     */
    private int nextImageToSave = 0;
    /**
     * Number of storage batches being written right now. The thread that saves the last image
     * waits until this reaches zero before finishing the storages.
     */
    private int runningSave = 0;

    /**
     * Holds nextImageToSave as it stands after each save round.
     */
    private IntegerProperty imageSaved = new SimpleIntegerProperty(0);
    
    private Object lock = new Object();


    public ImageLoaderSaver(MdaSummary summary, Map<String, ImageDisplayerType> typePerCamera, boolean newDataSet, String rootDir, String imageDir, String subDir, Collection<ExtraMetadataWriter> extraMetadataWriters, TiffCodec codec) {
        //init saver
        this.summary = summary;	
        if(summary.getSave().saveOnDisk){
            // With save path "/data", rootDir "exp", imageDir "img", suffix "_1" and subDir
            // "images", this gives "/data/exp/img_1/images".
            String path = summary.getSave().path + File.separator + rootDir + File.separator + imageDir + summary.getImageDirSuffix();
            if(subDir != null) {
                path += File.separator + subDir;
            }
            String pathFinal = path;
            
            Map<ImageDisplayerType, TaggedImageStorage> saverPerType = new EnumMap<>(ImageDisplayerType.class);
            // Every storage created here writes into the same directory.
            Function<ImageDisplayerType, TaggedImageStorage> mappingFunction = k -> {
                TaggedImageStorage storage;
                switch (k) {
                    case TweezerGraphe:
                        storage = new ImageIoCsv(summary, pathFinal, newDataSet);
                        break;
                    default:
                        storage = new TaggedImageStorageMultipageTiff(pathFinal, newDataSet, false, summary, extraMetadataWriters, codec);
                }
                return storage;
            };
            
            // computeIfAbsent creates at most one storage per display type, so two cameras of the
            // same type share one storage object.
            for (ImageDisplayerType displayType : typePerCamera.values()) {
                // initialize needed storages
                saverPerType.computeIfAbsent(displayType, mappingFunction);
            }
            // Default storage
            defaultStorage = saverPerType.computeIfAbsent(ImageDisplayerType.ImageView, mappingFunction);

            // Each camera name points at the storage created for its display type.
            for (Map.Entry<String, ImageDisplayerType> entry : typePerCamera.entrySet()) {
                // fill storageMap from each camera to storage
                storageMap.put(entry.getKey(), saverPerType.get(entry.getValue()));
            }

            // Orders by image number, so peek returns the lowest pending number.
            Comparator<MdaImage> c = (o1, o2) -> Integer.compare(o1.getNum(), o2.getNum());
            imagesToSave = new PriorityQueue<>(10, c);
        }
    }
    
    //save the image under saveImage -> might not necessarly be saved if out of order or idle thread
    @Override
    public void saveImage(MdaImage image, Collection<RoiData> rois) {
        // When saving to disk is off, nothing is saved or queued.
        if(summary.getSave().saveOnDisk) {
            saveMainImage(image, rois);
        }
    }
    
    
    private void saveMainImage(MdaImage image, Collection<RoiData> rois) {
        // imagesToSave becomes null after finishSave, so calls made after that only log an error.
        if (storageMap == null || imagesToSave == null) {
            Logger.log(ELogLevel.LOG_ERROR, "[ImageSaver] Image saver already closed");
        } else {
            // Set only when this call hands over the last image of the sequence.
            boolean finished = false;
            
            if(image == null) {
                Logger.log(ELogLevel.LOG_ERROR, "[ImageSaver] Image number is null");
            }else if(image.isSaved()) {
                Logger.log(ELogLevel.LOG_DEBUG, "[ImageSaver] Image already saved");
            }else {

                Map<TaggedImageStorage, List<MdaImage>> imagesToSaveThisRound = new HashMap<>();
                MdaImage nextImage;
                int counted = 0;
                try {
                    List<SaveProcess> saveProcesses = new ArrayList<>();
                    Function<? super TaggedImageStorage, ? extends List<MdaImage>> mappingFunction = k -> new ArrayList<>();
                    
                    synchronized(lock) {
                        // Example: next is 3 and the queue holds 4, 5 and 7. Image 3 arrives, so
                        // 3, 4 and 5 are taken this round, next becomes 6, and 7 stays queued.
                        if (image.getNum() == nextImageToSave) {
                            nextImageToSave++;
                            
                            imagesToSaveThisRound.computeIfAbsent(getImageStorage(image.getImageIndex()), mappingFunction).add(image);
                            nextImage = imagesToSave.peek();
                            while (nextImage != null && nextImage.getNum() == nextImageToSave) {
                                imagesToSave.poll();
                                nextImageToSave++;

                                imagesToSaveThisRound.computeIfAbsent(getImageStorage(nextImage.getImageIndex()), mappingFunction).add(nextImage);

                                nextImage = imagesToSave.peek();
                            }
                            // initPutImage runs inside the lock so each storage receives its
                            // batches in number order. Each storage in the round adds one to
                            // runningSave.
                            for (Map.Entry<TaggedImageStorage, List<MdaImage>> entry : imagesToSaveThisRound.entrySet()) {
                                saveProcesses.addAll(entry.getKey().initPutImage(entry.getValue()));
                                runningSave++;
                                // counted records how many increments to undo if an exception
                                // follows.
                                counted++;
                            }
                            
                            // For a sequence of 10 images numbered 0 to 9, saving 9 makes next 10,
                            // and that ends the sequence.
                            finished = nextImageToSave == summary.getSequenceImageNumber();
                        } else if (image.getNum() > nextImageToSave && !imagesToSave.contains(image)) {
                            imagesToSave.add(image);
                        } else {
                            // Reached for numbers already handed over, or for an image already
                            // waiting in the queue.
                            Logger.log(ELogLevel.LOG_ERROR, "[ImageSaver] Image number is not valid : " + image.getNum());
                        }
                    }
                    
                    // Writing happens outside the lock, so other threads can keep queueing images
                    // during it.
                    if(!saveProcesses.isEmpty()) {
                        //save images
                        CountDownLatch counter = new CountDownLatch(saveProcesses.size());
                        for (SaveProcess r : saveProcesses) {
                            // countDown runs in finally, so the await below returns even if a save
                            // throws.
                            BackgroundExecutor.getImageSaverExecutor().execute(() -> {
                                try {
                                    r.save(rois);
                                } finally {
                                    counter.countDown();
                                }
                            });
                        }
                        
                        // Blocks the calling thread until every process of this round has
                        // finished.
                        counter.await();

                        for (SaveProcess r : saveProcesses) {
                            // Releases happen only after all saves of the round have completed.
                            r.release();
                        }

                        synchronized(lock) {
                            // one running save was counted per storage of this round
                            runningSave -= imagesToSaveThisRound.size();
                            // Reset so the catch block cannot subtract this round a second time.
                            counted = 0;
                            lock.notifyAll();
                        }
                    }
                    Utilities.runSafe(() -> imageSaved.set(nextImageToSave));
                } catch(Exception e) {
                    // Undoes only the increments not yet subtracted, then wakes any thread waiting
                    // on runningSave.
                    e.printStackTrace();
                    synchronized(lock) {
                        runningSave -= counted;
                        lock.notifyAll();
                    }
                }
            }
            
            // if last one -> close 
            if(finished){
                // Waits for batches started by other threads to drain before finishing the
                // storages. notifyAll then wakes threads blocked in waitUntilSaved.
                synchronized (lock) {
                    while(runningSave > 0) {
                        try {
                            lock.wait();
                        }  catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    defaultStorage.finished();
                    for (TaggedImageStorage storage : storageMap.values()) {
                        storage.finished();
                    }
                    lock.notifyAll();
                }
            }
        }
    }

    @Override
    public ImageData loadData(MdaImage image) {
        // Loads the whole frame.
        return loadData(image, 0, 0, image.getWidth(), image.getHeight());
    }
    
    @Override
    public ImageData loadData(MdaImage image, int x, int y, int width, int height) {
        ImageData res = null;
        if (summary.getSave().saveOnDisk) {
            try {
                // The storage is chosen from the image's index, but the read inside it uses the
                // storage image index.
                TaggedImage taggedImage = getImageStorage(image.getImageIndex()).getImage(image.getStorageImageIndex(), x, y, width, height);
                // A request covering the whole frame skips the crop path.
                if (x == 0 && y == 0 && width == image.getWidth() && height == image.getHeight()) {
                    res = ImageData.createImageData(taggedImage);
                }else {
                    res = ImageData.createImageData(taggedImage, x, y, width, height);
                }
            }catch(Exception e) {
                // A failed load is printed and null is returned.
                System.err.println(summary.getSave().path+"["+summary.suffix+"] : fail to load from stack ["+image.getStorageImageIndex()+"] -> "+image.getNum());
                e.printStackTrace();
            }
        }
        return res;
    }
    
    public static final String DEFAULT_SUB_DIR = "images";
    
    public static Task<Void> generateTiffStackSaveService(TiffStackSaveParams param) {
        List<TiffStackSaveParams> params = new ArrayList<>();
        params.add(param);
        return generateTiffStackSaveService(params);
    }
    
    public static Task<Void> generateTiffStackSaveService(List<TiffStackSaveParams> params) {
        return generateTiffStackSaveService(params, true);
    }
    
    /**
     * savingPopup controls only the opening popup. The success popup is shown whenever the task
     * succeeds.
     */
    public static Task<Void> generateTiffStackSaveService(List<TiffStackSaveParams> params, boolean savingPopup) {
        Task<Void> res = new Task<Void>() {
            @Override
            protected Void call() {
                try {
                    if(savingPopup) {
                        MainWindow.displayPopUp(I18N.get(664));
                    }
                    
                    // Total across all parameter sets, so progress runs once from 0 to 1 over
                    // every stack.
                    long totalImage = 0;
                    for (TiffStackSaveParams param : params) {
                        totalImage += param.allImages.size();
                    }
                    
                    int cpt = 0;
                    for (TiffStackSaveParams param : params) {
                        
                        Logger.log(ELogLevel.LOG_INFO, "[ImageSaver] Saving TIFF stack: " + param.path);
                        File outputFile = new File(param.path);
                        outputFile.getParentFile().mkdirs();
                        
                        // Each parameter set gets its own new TIFF store, opened as a new data
                        // set.
                        TaggedImageStorageMultipageTiff store = new TaggedImageStorageMultipageTiff(param.path, true, false, param.summary, param.extraMetadataSavers, param.codec);
                        for(MdaImage image : param.allImages) {
                            cpt++;
                            if(param.crop != null) {
                                // Copies the tags through their string form, so setting the crop
                                // width and height leaves the image's own tags untouched.
                                JSONObject newTags = new JSONObject(image.getTags().toString());
                                MMTags.setWidth(newTags, (int) param.crop.getWidth());
                                MMTags.setHeight(newTags, (int) param.crop.getHeight());
                                
                                long start = System.currentTimeMillis();
                                store.putImage(param.crop.compute(image.getData()), newTags, param.rois, image.getLut());
                                Logger.log(ELogLevel.LOG_DEBUG, "Saved " + image.getImageIndex() + " " + (System.currentTimeMillis() - start) + "ms");
                            }else {
                                long start = System.currentTimeMillis();
                                store.putImage(image.getData(), image.getTags(), param.rois, image.getLut());
                                Logger.log(ELogLevel.LOG_DEBUG, "Saved " + image.getImageIndex() + " " + (System.currentTimeMillis() - start) + "ms");
                            }
                            updateProgress(cpt, totalImage);
                        }
                        // The store is marked finished before it is closed.
                        store.finished();
                        store.close();
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                    // Rethrowing makes the task fail, so the success popup is not shown.
                    throw new RuntimeException(e);
                }
                return null;
            }
        };
        res.setOnSucceeded(e -> MainWindow.displayPopUp(I18N.get(812)));
        return res;
    }
    
    public static Task<Void> generateTiffStackSaveService(List<MdaImage> images,
                                                          String path,
                                                          MdaSummary summary) {
        return generateTiffStackSaveService(images, path, summary, null);
    }
    
    public static Task<Void> generateTiffStackSaveService(List<MdaImage> images,
                                                          String path,
                                                          MdaSummary summary,
                                                          List<RoiData> rois) {
        // Uses no crop, no extra metadata writers and a RawCodec.
        return generateTiffStackSaveService(new TiffStackSaveParams(images, path, null, summary, rois, Collections.emptyList(), new RawCodec()));
    }
    
    /**
     * Synchronizes on this object, not on lock, so it does not wake threads waiting in
     * waitUntilSaved.
     */
    @Override
    public synchronized void finishSave() {
        // defaultStorage is null when saving to disk is off: there is nothing to finish then.
        if(defaultStorage != null) {
            defaultStorage.finished();
        }
        for (TaggedImageStorage storage : storageMap.values()) {
            storage.finished();
        }
        if(imagesToSave != null) {
            imagesToSave.clear();
            // Setting this to null makes later saveImage calls log that the saver is closed.
            imagesToSave = null;
        }
    }
    
    @Override
    public synchronized void clear() {
        // Finishes before closing, then empties the map so camera lookups fall back to the default
        // storage.
        finishSave();
        if(defaultStorage != null) {
            defaultStorage.close();
        }
        for (TaggedImageStorage storage : storageMap.values()) {
            storage.close();
        }
        storageMap.clear();
    }
    
    @Override
    public JSONObject getTags(ImageIndex index) {
        try {
            return getImageStorage(index).getImageTags(index);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    @Override
    public MdaImage createImage(ImageIndex index) {
        JSONObject tags = getTags(index);
        if(tags == null) return null;
        try {
            // Needs Width, Height, BitDepth and PixelType in the tags. A missing key throws, and
            // the method then returns null.
            MdaImageImpl image = new MdaImageImpl(this, tags.getInt("Width"), tags.getInt("Height"), tags.getInt("BitDepth"), MMTags.parsePixelType(tags.getString("PixelType")), index);
            bindSavedImage(image);
            return image;
        }catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * A channel missing from the summary, or a camera with no mapped storage, resolves to the
     * default storage.
     */
    private TaggedImageStorage getImageStorage(ImageIndex index) {
        // get channel of index and get corresponding camera from display
        ChannelObjSummary channel = summary.getChannels().getChannelObj(index.get(IndexType.channel));
        if (channel != null) {
            String cameraName = channel.getCameraName();
            return storageMap.getOrDefault(cameraName, defaultStorage);
        } else {
            return defaultStorage;
        }
    }

    @Override
    public void waitUntilSaved() {
        synchronized (lock) {
            try {
                // Checks the default storage first and then each mapped storage, waiting on lock
                // until each reports finished.
                while (defaultStorage != null && !defaultStorage.isFinished() ) {
                    lock.wait();
                }
                
                for (TaggedImageStorage storage : storageMap.values()) {
                    while(!storage.isFinished()) {
                        lock.wait();
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
    
    public IntegerProperty imageSavedProperty() {
        return imageSaved;
    }
    
    public static Task<Void> generateTiffStackSaveServiceNoMetadata(Collection<MdaImage> allImages, String path) {
        Task<Void> res = new Task<Void>() {
            @Override
            protected Void call() {
                MainWindow.displayPopUp(I18N.get(664));
                Logger.log(ELogLevel.LOG_INFO, "[ImageSaver] Saving TIFF stack: " + path);
                String pathWithExtension;
                // "/out/stack" becomes "/out/stack.tiff". Names already ending in ".tif" or
                // ".tiff" are kept as they are.
                if (!(path.endsWith(".tiff") || path.endsWith(".tif")))
                    pathWithExtension = path + ".tiff";
                else
                    pathWithExtension = path;
                File outputFile = new File(pathWithExtension);
                outputFile.getParentFile().mkdirs();
                SimpleTiffWriter writer = new SimpleTiffWriter(outputFile);
                try {
                    int compt = 0;
                    for(MdaImage image : allImages) {
                        ImageData data = image.getData();
                        ImageProcessor imageProcessor = data.getImageProcessor();
                        BufferedImage bufferedImage = imageProcessor.getBufferedImage();
                        writer.addImage(bufferedImage);
                        compt++;
                        updateProgress(compt, allImages.size());
                    }
                }catch(IOException e) {
                    e.printStackTrace();
                    // On an IOException the writer is closed before the error is rethrown, which
                    // fails the task.
                    writer.close();
                    throw new RuntimeException(e);
                }
                writer.close();
                return null;
            }
        };
        res.setOnSucceeded(e -> MainWindow.displayPopUp(I18N.get(813, path)));
        return res;
    }
    

    @Override
    public JSONObject getTags(MdaImage mdaImage) {
        ImageIndex index = mdaImage.getImageIndex();
        // Tags are read from the storage chosen by the image's index.
        return getImageStorage(index).getImageTags(mdaImage.getImageIndex());
    }

    @Override
    public void setExperimentDescription(String description) {
        // Sends the description to the default storage and to every mapped storage. A storage
        // shared by several cameras receives it once per camera.
        if(defaultStorage != null) {
            defaultStorage.setExperimentDescription(description);
        }
        for (TaggedImageStorage storage : storageMap.values()) {
            storage.setExperimentDescription(description);
        }
    }
    

}
