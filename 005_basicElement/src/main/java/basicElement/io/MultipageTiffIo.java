package basicElement.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A class managing access to the file channel of the output file.
 * When created with keepStrongRef set, this class holds a strong reference
 * to the file channel, whether this class is used or not, as long as
 * {@linkplain #finish()} is not used.
 */
public abstract class MultipageTiffIo
{
  /**
   * Once true, the strong reference is never set again and the channel lives only as long as
   * something else holds it.
   */
  private boolean finished = false;
  private File file;

  private WeakReference<FileChannelContainer> fileChannelContainerRef;
  private FileChannelContainer fileChannelContainerStrongRef;
  private ReentrantLock channelLock = new ReentrantLock();
  private FileChannelContainer savedFileChannelContainer;

  public MultipageTiffIo(final File file, boolean keepStrongRef)
  {
    if(!keepStrongRef) {
      // Without keepStrongRef the object starts finished, so the channel is only weakly held from
      // the start.
      finishImpl();
    }
    this.file = file;
  }

  /**
   * On success the lock stays held until unlockChannel. On a null result the lock is released here
   * and the caller must not unlock.
   */
  public FileChannel getFileChannelAndLock()
  {
    channelLock.lock();
    final FileChannelContainer fileChannelContainer = getFileChannelContainer();
    // set again a strong reference so that the strong reference is always held by somebody
    // whereas this method is call or not.
    // The reference is released on finish() call
    fileChannelContainerRef = new WeakReference<FileChannelContainer>(fileChannelContainer);
    if(!finished) {
      fileChannelContainerStrongRef = fileChannelContainer;
    }
    savedFileChannelContainer = fileChannelContainer;
    if(savedFileChannelContainer == null) {
      channelLock.unlock();
      return null;
    }
    return savedFileChannelContainer.getFileChannel();
  }

  public RandomAccessFile getRandomAccessFileAndLock()
  {
    channelLock.lock();
    final FileChannelContainer fileChannelContainer = getFileChannelContainer();
    // set again a strong reference so that the strong reference is always held by somebody
    // whereas this method is call or not.
    // The reference is released on finish() call
    fileChannelContainerRef = new WeakReference<FileChannelContainer>(fileChannelContainer);
    if(!finished) {
      fileChannelContainerStrongRef = fileChannelContainer;
    }
    savedFileChannelContainer = fileChannelContainer;
    if(savedFileChannelContainer == null) {
      channelLock.unlock();
      return null;
    }
    return savedFileChannelContainer.getRandomAccessFile();
  }

  /**
   * Unlocks only when a lock call returned a container, so a call without a matching successful
   * lock does nothing.
   */
  public void unlockChannel()
  {
    if(savedFileChannelContainer != null) {
      savedFileChannelContainer = null;
      channelLock.unlock();
    }
  }

  /**
   * Prefers the strong reference, then the weak one, and only then opens the file again. Open
   * failures are printed and give null.
   */
  private FileChannelContainer getFileChannelContainer()
  {
    FileChannelContainer fileChannelContainerLoc = fileChannelContainerStrongRef;
    if(fileChannelContainerLoc == null) {
      fileChannelContainerLoc = fileChannelContainerRef == null ? null : fileChannelContainerRef.get();
    }
    if(fileChannelContainerLoc == null) {
      try {
        fileChannelContainerLoc = new FileChannelContainer(file);
      } catch(IOException e) {
        e.printStackTrace();
      }
    }
    fileChannelContainerRef = new WeakReference<FileChannelContainer>(fileChannelContainerLoc);
    return fileChannelContainerLoc;
  }

  public void finish() throws IOException
  {
    finishImpl();
  }

  private void finishImpl()
  {
    finished = true;
    fileChannelContainerStrongRef = null;
  }

  /**
   * May open the file only to close it if the channel had already been collected.
   */
  public void close() throws IOException
  {
    final FileChannelContainer fileChannelContainer = getFileChannelContainer();
    if(fileChannelContainer != null) {
      fileChannelContainer.close();
    }
  }

  public File getFile()
  {
    return file;
  }

  /**
   * fileSize does not set the size. createNewFile leaves an existing file unchanged.
   */
  public void createFile(long fileSize) throws IOException
  {
    final File parent = file.getParentFile();
    if(parent != null) {
      parent.mkdirs();
    }
    file.createNewFile();
  }
}
