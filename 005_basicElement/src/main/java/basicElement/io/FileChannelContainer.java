/*
 * Opens a file read-write and hands out its RandomAccessFile and a lazily created FileChannel;
 * close, also run on finalization, closes both.
 */
package basicElement.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class FileChannelContainer {

    private RandomAccessFile raFile;
    private FileChannel fileChannel;

    public FileChannelContainer(File f) throws IOException {
        this(f, -1);
    }

    public FileChannelContainer(File f, long fileSize) throws IOException {
        // Mode "rw" creates the file if it does not exist.
        raFile = new RandomAccessFile(f, "rw");
    }

    synchronized public FileChannel getFileChannel() {
        // Synchronized so concurrent first calls share one channel.
        if(fileChannel == null) fileChannel = raFile.getChannel();
        return fileChannel;
    }

    public RandomAccessFile getRandomAccessFile() {
        return raFile;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        this.close();
    }

    public void close() throws IOException {
        // Nulling each field makes a repeated close, such as the one from finalize, do nothing.
        if(raFile != null) {
            raFile.close();
            raFile = null;
        }
        if(fileChannel != null) {
            fileChannel.close();
            fileChannel = null;
        }
    }
}
