/*
 * Keeps images in temporary raw files in a per-instance temporary directory, with each image's
 * pixels in one file and its JSON tags in a second file. Each image gets one FileAndRandomAccess,
 * created lazily by getAccessor and shared by the save, load and tag paths through a synchronized
 * map. Pixels are written and read through the accessor's FileChannel at absolute byte offsets.
 * The files are removed by clear, by a shutdown hook, or by deleteOnExit.
 */
package basicElement.io;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.RoiData;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.BackgroundExecutor;
import utils.Statistics;

/**
 * Class that only save and load data temporarily to the disk. It generate several files to store every image and their metadata. Created file use {@link File#deleteOnExit()} method to ensure they will be when the application will be closed.
 * The unit of read or write in this class is the image and not the fragment of image, so even if we want to access a part of the image we will load the entire image.
 */
public class TmpDataOnlySaverLoader implements ImageLoaderSaverI {
    private static final String DIR_NAME = "GalroliaTmp";
    private static final String IMAGE_PREFIX = "Image";
    private static final String METADATA_PREFIX = "Metadata";
    private static final String IMAGE_SUFFIX = ".tmp";
    private static final String METADATA_SUFFIX = ".json";
    /**
     * Read only in the constructor, so setDefaultDir affects only instances created after the
     * call; while null, the system temporary directory is used.
     */
    private static Path defaultDir = null;
    private Path dir;

    public static void setDefaultDir(Path defaultDir){
        TmpDataOnlySaverLoader.defaultDir = defaultDir;
    }
    /**
     * Holds one accessor per image, looked up with the image's equals and hashCode; getAccessor
     * and clear both lock on this map.
     */
    private Map<MdaImage, FileAndRandomAccess> fileMap = new HashMap<>();

    public TmpDataOnlySaverLoader(){
        try {
            if(defaultDir == null) {
                dir = Files.createTempDirectory(DIR_NAME);
            }
            else{
                dir = Files.createTempDirectory(defaultDir, DIR_NAME);
            }
            Logger.log(ELogLevel.LOG_INFO, "Create Temp Directory : " + dir);
            // deleteOnExit removes files in reverse order of registration, so the files registered
            // later by getAccessor go first and the directory is empty when its own turn comes.
            dir.toFile().deleteOnExit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each instance registers its own hook, which closes every open channel and deletes its
        // files at JVM shutdown.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for(FileAndRandomAccess fara : fileMap.values()){
                fara.clear();
            }
        }));
    }

    @Override
    public void saveImage(MdaImage image, Collection<RoiData> rois) {
        try {
            FileAndRandomAccess fra = getAccessor(image);
            ByteBuffer byteBuffer = image.getData().getByteBuffer(null);
            // Rewinding makes the write start at the first byte, whatever the buffer's position
            // was before.
            byteBuffer.rewind();
            fra.channel.write(byteBuffer, 0);
            JSONObject tags = image.getTags();
            if(tags != null){
                // Tags are written only when non-null; with none, the metadata file stays empty
                // and getTags returns null.
                FileUtils.saveFile(fra.metadataFile, tags.toString());
            }
            // Reached only when no IOException was thrown, so a failed write leaves the image
            // marked unsaved.
            image.setSaved(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a data block placed at (x, y) in the image; negative offsets clip the block's top or
     * left. This overload does not mark the image as saved.
     */
    public void saveImage(MdaImage image, int x, int y, ImageData data) {
        try {
            FileAndRandomAccess fra = getAccessor(image);
            // A block covering the whole image is written in one call at offset 0.
            if(x == 0 && y == 0 && data.getWidth() == image.getWidth() && data.getHeight() == image.getHeight()){
                ByteBuffer byteBuffer = data.getByteBuffer(null);
                byteBuffer.rewind();
                fra.channel.write(byteBuffer, 0);
                return;
            }
            //TODO move this to an other method
            int lineWidth = Statistics.min(image.getWidth() - x, image.getWidth(),
                    data.getFullWidth() + x, data.getFullWidth());
            // For y = -5, rows 0 to 4 of the data fall above the image and are skipped, so yMin =
            // 5.
            int yMin = Math.max(0, -y);
            int yMax = Math.min(image.getHeight() - y, data.getFullHeight());
            for(int curY = yMin; curY < yMax; curY++){
                // Source lines start at data column max(0, -x), so for x = -10 the first 10
                // columns are dropped.
                ByteBuffer lineByteBuffer = data.getLineByteBuffer(Math.max(0, -x), curY, lineWidth);
                lineByteBuffer.rewind();
                // The destination column is clamped at 0. With y = -5 and curY = 5, the row is 0,
                // and the byte offset is multiplied by the on-disk pixel size.
                int pos = (Math.max(0, x) + (y + curY) * image.getWidth()) * data.getPixelSizeOnDisk();
                fra.channel.write(lineByteBuffer, pos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The check and the creation happen under the map lock, so concurrent callers for the same
     * image share one accessor. A load or tag read of a never-saved image also creates its files,
     * which are empty at that point.
     */
    private FileAndRandomAccess getAccessor(MdaImage image) throws IOException {
        FileAndRandomAccess fra;
        synchronized (fileMap){
            fra = fileMap.get(image);
            if(fra == null){
                File imgFile = Files.createTempFile(dir, IMAGE_PREFIX, IMAGE_SUFFIX).toFile();
                imgFile.deleteOnExit();
                File metadataFile = Files.createTempFile(dir, METADATA_PREFIX, METADATA_SUFFIX).toFile();
                metadataFile.deleteOnExit();
                fra = new FileAndRandomAccess(imgFile, metadataFile);
                fileMap.put(image, fra);
            }
        }
        return fra;
    }

    /**
     * Writes go straight to the channel in the calling thread, so no step is left for finishing.
     */
    @Override
    public void finishSave() {

    }

    @Override
    public void clear() {
        // Runs on the background executor, so the files may still exist when this returns. After
        // the map is emptied, a later save creates new files.
        BackgroundExecutor.execute(() -> {
            synchronized (fileMap){
                for(FileAndRandomAccess fra : fileMap.values()){
                    fra.clear();
                }
                fileMap.clear();
            }
        });
    }

    @Override
    public void waitUntilSaved() {

    }

    @Override
    public ImageData loadData(MdaImage image) {
        ImageData res = null;
        try {
            FileAndRandomAccess file = getAccessor(image);
            // The buffer is sized from the image, for example 512 × 512 pixels at 2 bytes = 524288
            // bytes. A single read call fills it from offset 0.
            final ByteBuffer buffer = ByteBuffer.allocate(image.getPixelCount() * image.getPixelSize());
            file.channel.read(buffer, 0);
            res = ImageData.createImageData(
                    image.getWidth(), image.getHeight(), image.getBitDepth(), image.getPixelSize(),
                    buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public JSONObject getTags(MdaImage mdaImage) {
            JSONObject tags = null;
            try {
                String tagsString = FileUtils.readFile(getAccessor(mdaImage).metadataFile);
                // An empty file, meaning no tags were saved, yields null rather than a parse
                // error.
                if(tagsString != null && !tagsString.isEmpty()){
                    tags = new JSONObject(tagsString);
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return tags;
    }

    @Override
    public ImageData loadData(MdaImage image, int x, int y, int width, int height) {
        //Because the image is saved as raw data on the disk we must read the full file to get a fragment of it.
        return loadData(image);
    }

    /**
     * Pairs an image's temporary files with a read-write RandomAccessFile on the pixel file. Its
     * channel is the one that saves and loads use.
     */
    private static final class FileAndRandomAccess{

        private final File imgFile;
        private final FileChannel channel;
        private final RandomAccessFile ra;

        public FileAndRandomAccess(File imgFile, File metadataFile) throws FileNotFoundException {
            this.imgFile = imgFile;
            this.metadataFile = metadataFile;
            ra = new RandomAccessFile(imgFile, "rw");
            channel = ra.getChannel();
        }

        private final File metadataFile;

        public void clear(){
            try {
                // Closing the RandomAccessFile also closes its channel. This happens before the
                // deletes, because some platforms refuse to delete an open file.
                ra.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            metadataFile.delete();
            imgFile.delete();
        }
    }

    @Override
    public MdaImage createImage(ImageIndex index) {
        return new MdaImageImpl(index);
    }
}
