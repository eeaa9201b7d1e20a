package basicElement.io;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.MdaImage;

import com.galrolia.utils.fx.widgets.DisplayError;
import com.twelvemonkeys.image.ResampleOp;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import main.application.Appli;

/**
 * AVI generator
 *
 */
public class AVI_Writer {

    /**
     * Writes one video stream as a RIFF AVI. When the frame data outgrows one part, the file
     * continues in RIFF 'AVIX' parts and gains an OpenDML super index ('indx') plus one 'ix00'
     * index per part.
     */
    private final static Charset UTF8 = StandardCharsets.UTF_8;

    public static final int NO_COMPRESSION = 0x0;
    /**
     * writeInt stores the low byte first, so these constants land in the file as the four ASCII
     * characters of their FourCC.
     */
    public static final int JPEG_COMPRESSION = 0x47504a4d; //MJPG
    public static final int PNG_COMPRESSION = 0x20676e70; //png

    /**
     * Chunk ids of stream 0: 'db' marks uncompressed frames and 'dc' marks compressed ones.
     */
    private static final int FOURCC_00DB = 0x62643030; //00db
    private static final int FOURCC_00DC = 0x63643030; //00dc

    /**
     * Absolute file offset that the super-index entries may not pass; writeMainIndxEntry throws
     * beyond it. With the fixed header the entries start at offset 268, which leaves room for 174
     * entries.
     */
    private static final int MAX_INDX_SIZE = 3072;
    /**
     * A 'movi' list is closed as soon as it passes 950 MiB (996,147,200 bytes), so 32-bit chunk
     * sizes and the int offsets relative to 'movi' still fit.
     */
    private static final int JUNK_SIZE_THRESHOLD = 950 * 1024 * 1024; //under 2GB

    private RandomAccessFile raFile;
    private int xDim, yDim, zDim;
    private int bytesPerPixel;
    private int frameDataSize;
    private int biCompression;
    private int linePad;
    private byte[] bufferWrite;
    private RaOutputStream raOutputStream;


    /**
     * Stack of file offsets of size fields that still have to be patched. Every chunkSizeHere
     * needs a matching chunkEndWriteSize, in reverse order. Nesting here reaches four levels at
     * most.
     */
    private long[] sizePointers = new long[5];
    private int stackPointer;
    /**
     * File offset where the header ends and the first 'movi' LIST begins; the gap after 'indx' is
     * filled with a JUNK chunk up to here.
     */
    private int endHeadPointer;
    /**
     * Offsets of the 'indx' chunk, its nEntriesInUse field and its next free entry, patched each
     * time a part's 'ix00' is added.
     */
    private long pointer2indx;
    private int nIndxEntries = 0;
    private long pointer2indxNEntriesInUse;
    private long pointer2indxNextEntry;

    /**
     * Returns null, without touching any file, for a null or empty list. Frames are cropped to the
     * ROI, resampled to out_width x out_height and written as uncompressed BGR, MJPG or PNG. File
     * state lives in this object's fields, so one instance must not run two of these services at
     * once.
     */
    public Service<Void> writeImage(
            List<MdaImage> images,
            int xOrigin,
            int yOrigin,
            int roi_width,
            int roi_height,
            int out_width,
            int out_height,
            int fps,
            String filePath,
            int compression,
            int jpgQuality) {

        if(images == null || images.isEmpty()) {
            return null;
        }

        return new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() throws Exception
                    {
                        try {
                            updateProgress(0 , images.size());

                            // Checked inside the task, so an unsupported value ends up in the
                            // error dialog, not at the caller.
                            switch(compression) {
                                case NO_COMPRESSION:
                                case JPEG_COMPRESSION:
                                case PNG_COMPRESSION:
                                    break;
                                default:
                                    throw new IllegalArgumentException("Unsupported Compression 0x"+Integer.toHexString(compression));
                            }
                            biCompression = compression;

                            File file = new File(filePath);
                            raFile = new RandomAccessFile(file, "rw");
                            raFile.setLength(0); //resetting the file in case it already existed (and was bigger)

                            //Note here : from now on : we consider videoWidth as xDim, and videoHeight as Ydim

                            xDim = out_width;
                            yDim = out_height;
                            zDim = images.size();
                            bytesPerPixel = 3;
                            linePad = 0;        // For RGB 4-byte boundary alignment is required. For JPEG compression it is not necessary.
                            int minLineLength = bytesPerPixel * xDim;
                            if (biCompression == NO_COMPRESSION) {
                                if ((minLineLength % 4) != 0) {
                                    // Example: width 101 gives 303 bytes per line, so 1 pad byte
                                    // brings it to 304.
                                    linePad = 4 - (minLineLength % 4);
                                }
                            }
                            // Only sizes the uncompressed frame buffer. Example: 101 x 50 gives
                            // 304 x 50 = 15,200 bytes.
                            frameDataSize = (bytesPerPixel * xDim + linePad) *yDim;
                            // Example: 25 fps gives 40,000 microseconds.
                            int microSecPerFrame = (int) Math.round(1.0/((double) fps)*1000000.0);
                            int dwChunkId = (biCompression == NO_COMPRESSION) ? FOURCC_00DB : FOURCC_00DC;

                            //calculate an estimate for the maximum size of the file based on an estimate of the frame sizes
                            long sizeEstimate = (long) (bytesPerPixel * xDim * yDim) * zDim; //the sum of the raw frame data
                            // Example: 3,000 frames of 1920x1080 give 18,662,400,000 bytes, hence
                            // 18 extra parts.
                            int nAvixChunksEstimate = (int) (sizeEstimate / JUNK_SIZE_THRESHOLD); //the longer header the larger the size
                            // Header room is 4 KiB plus the KiB-rounded space for 16 bytes per
                            // expected index entry. The example above gives (16*18+1000)/1024 = 1,
                            // so 5,120.
                            endHeadPointer = 4*1024 + ((16 * nAvixChunksEstimate + 1000) / 1024) * 1024; //write a fill segment that will be extended if needed

                            //Main AVI Header
                            writeString("RIFF");		//ckID
                            chunkSizeHere();            //cksize
                            writeString("AVI ");        //fccType:
                            writeString("LIST");        //ckID
                            chunkSizeHere();            //cksize
                            writeString("hdrl");        //4CC
                            writeString("avih");        //ckID
                            writeInt(56);               //cksize

                            writeInt(microSecPerFrame);         // dwMicroSecPerFrame
                            writeInt(0);                        // dwMaxBytesPerSec
                            writeInt(0);                        // dwPaddingGranularity
                            writeInt(0x10);                     // dwFlags = AVIF_HASINDEX
                            writeInt(zDim);                     // dwTotalFrames
                            writeInt(0);                        // dwInitialFrames
                            writeInt(1);                        // dwStreams
                            writeInt(0);                        // dwSuggestedBufferSize
                            writeInt(xDim);                     // dwWidth
                            writeInt(yDim);                     // dwHeight
                            writeInt(0);                        // dwReserved[0]
                            writeInt(0);                        //					[1]
                            writeInt(0);                        //					[2]
                            writeInt(0);                        //					[3]

                            // LIST  Stream list
                            writeString("LIST");       // ckID
                            chunkSizeHere();             // cksize

                            writeString("strl");        //4CC
                            writeString("strh");         // ckID
                            writeInt(56);                       // cksize

                            writeString("vids");                // fccType
                            writeString("DIB ");                  // fccHandler (DIB : Microsoft Device Independent Bitmap)
                            writeInt(0);                        // dwFlags
                            writeInt(0);                        // dwPriority, dwLanguage
                            writeInt(0);                        // dwInitialFrames
                            writeInt(1);                        // dwScale
                            writeInt(fps);       	// dwRate, Frame rate for video streams is the quotient of dwRate / dwScale
                            writeInt(0);                        // dwStart
                            writeInt(zDim);                     // dwLength
                            writeInt(0);                        // dwSuggestedBufferSize
                            writeInt(-1);                       // dwQuality
                            writeInt(0);                        // dwSampleSize = 0: may vary in size

                            writeShort(0);                      // rcFrame.left
                            writeShort(0);                      //		.top
                            writeShort(0);                      //		.right
                            writeShort(0);                      //		.bottom

                            // BITMAPINFO Structure
                            writeString("strf");                // ckID
                            chunkSizeHere();                    // cksize

                            writeInt(40);                       // biSize
                            writeInt(xDim);                     // biWidth
                            writeInt(yDim);                     // biHeight
                            writeShort(1);                      // biPlanes
                            writeShort((short) (8 * bytesPerPixel)); // biBitCount = 24
                            writeInt(biCompression);            // biCompression = NO_COMPRESSION, JPEG_COMPRESSION or PNG_COMPRESSION
                            int biSizeImage = (biCompression==NO_COMPRESSION) ? 0 : xDim*yDim*bytesPerPixel; // may be zero for uncompressed
                            writeInt(biSizeImage);              // biSizeImage
                            writeInt(0);                        // biXPelsPerMeter
                            writeInt(0);                        // biYPelsPerMeter
                            writeInt(0);                        // biClrUsed
                            writeInt(0);                        // biClrImportant
                            chunkEndWriteSize();                // updates 'strf'

                            // strn - Stream Name (optional)
                            writeString("strn");                // ckID
                            writeInt(16);                       // cksize
                            // Must stay exactly 16 bytes in UTF-8 to match the cksize above.
                            writeString("Combox AVI     \0"); // 16 chars

                            // INDX chunk
                            pointer2indx = raFile.getFilePointer();
                            writeString("indx");                // ckID
                            chunkSizeHere();                    // cksize
                            writeShort(4);                      // wLongsPerEntry = 4*4bytes (entrySize)
                            writeByte(0);                       // bIndexSubType = 0 (frame index)
                            writeByte(0);                       // bIndexType = 0 (AVI_INDEX_OF_INDEXES)
                            pointer2indxNEntriesInUse = raFile.getFilePointer();
                            writeInt(0);                        // nEntriesInUse
                            writeInt(dwChunkId);                // dwChunkId (frameType)
                            writeInt(0);                        // dwReserved1
                            writeInt(0);                        // dwReserved2
                            writeInt(0);                        // dwReserved3
                            pointer2indxNextEntry = raFile.getFilePointer();
                            // Closed with no entries; writeMainIndxEntry rewrites its size and
                            // entry count as parts are added.
                            chunkEndWriteSize();                // corrected in writeMainIndxEntry()

                            //JUNK chunk
                            writeString("JUNK");                // ckID
                            chunkSizeHere();                    // cksize


                            // The JUNK chunk is sized to reach endHeadPointer. The three closes
                            // below patch JUNK, 'strl' and 'hdrl' in that order, leaving only RIFF
                            // open.
                            raFile.seek(endHeadPointer);        //complete header             
                            chunkEndWriteSize();                //complete header
                            chunkEndWriteSize();                //complete header
                            chunkEndWriteSize();                //complete header


                            // Uncompressed frames reuse one buffer of frameDataSize; compressed
                            // frames are streamed by ImageIO straight to the current file
                            // position.
                            if(biCompression==NO_COMPRESSION)
                                bufferWrite = new byte[frameDataSize];
                            else
                                raOutputStream = new RaOutputStream(raFile);

                            // AVI File contains one or more AVI LIST chunks each consisting of 'movi' segment and
                            // 'idx1' segment except for the first chunk where movi is replaced by 'hdrl' to start.
                            // Exception: each chunk can consist of one or more 'RIFF'-'AVIX' chunks each of which consists of 'movi' segment idx segment

                            //writeAllFrames
                            int [] dataChunkOffset = new int[zDim];
                            // Offsets are relative to the 'movi' FourCC of the current part, and
                            // lengths exclude the 8-byte chunk header.
                            int [] dataChunkLength = new int[zDim];
                            int currentFilePart = 0;
                            boolean writeAVI2index = false;	//the flag becomes active once we start the creation of OpenDML index
                            int iFrame = 0;

                            while (iFrame<zDim)
                            {
                                // Every part after the first is its own RIFF 'AVIX' chunk.
                                if (currentFilePart>0) {

                                    writeString("RIFF");        // ckID
                                    chunkSizeHere();            // cksize
                                    writeString("AVIX");        //fccType:
                                }

                                writeString("LIST");        // ckID
                                chunkSizeHere();			// cksize (updated in chunkEndWriteSize())

                                // Base for all offsets in this part: idx1 offsets count from here,
                                // and ix00 uses it as qwBaseOffset.
                                long moviPointer=raFile.getFilePointer();
                                writeString("movi");

                                int firstFrameInChunk = iFrame;
                                while (iFrame<zDim)
                                {
                                    updateProgress(iFrame, zDim);

                                    BufferedImage originalImage = getLutAppliedFrame(images.get(iFrame));
                                    // The ROI must lie inside the rendered frame, or getSubimage
                                    // throws.
                                    BufferedImage subimage = originalImage.getSubimage(xOrigin, yOrigin, roi_width, roi_height);
                                    ResampleOp resample = new ResampleOp(out_width, out_height, 1);
                                    BufferedImage resampled = resample.filter(subimage, null);
                                    ImagePlus resampleImageWrapper = new ImagePlus("", resampled);
                                    ImageProcessor ip  = resampleImageWrapper.getProcessor();

                                    long chunkPointer = raFile.getFilePointer();
                                    writeInt(dwChunkId);
                                    chunkSizeHere();    // cksize (updated in chunkEndWriteSize())
                                    if (biCompression==NO_COMPRESSION) {
                                        writeRGBFrame(ip);
                                    } else {
                                        writeCompressedFrame(ip, jpgQuality);
                                    }

                                    dataChunkOffset[iFrame] = (int)(chunkPointer - moviPointer);
                                    // Measured before chunkEndWriteSize, so the even-offset pad
                                    // byte is not counted.
                                    dataChunkLength[iFrame] = (int) (raFile.getFilePointer()- chunkPointer - 8);
                                    chunkEndWriteSize();
                                    iFrame++;

                                    // Tested after a write, so a 'movi' list may pass the
                                    // threshold by one frame and always holds at least one frame.
                                    if ((raFile.getFilePointer() - moviPointer)>JUNK_SIZE_THRESHOLD) break; //limit size in Mb of "movi"
                                }
                                int nFramesInChunk = iFrame - firstFrameInChunk;

                                // Once set, the flag stays on, so every part, the first and the
                                // last included, then gets an 'ix00' and a super-index entry. A
                                // single-part file gets neither.
                                if (iFrame<zDim) writeAVI2index = true;	//indicates this is not the last AVI LIST
                                if (writeAVI2index)
                                {
                                    // -- Write standard index of the chunks in this 'movi' list --
                                    long ix00pointer=raFile.getFilePointer();
                                    writeString("ix00");            //ckID (such as "ix00", "ix01", ...)
                                    chunkSizeHere();     //cksize (updated in chunkEndWriteSize())

                                    writeShort(2);			//wLongsPerEntry: size of each entry (in aIndex array) in longs
                                    writeByte(0);			//bIndexSubType: 0
                                    writeByte(1);			//bIndexType: 0x01 - Index of chunks AVI_INDEX_OF_CHUNKS
                                    writeInt(nFramesInChunk);	//nEntriesInUse: number of AVISTDINDEX_ENTRY entries in aIndex array that are used.

                                    writeInt(dwChunkId);	// dwChunkId: chunk type for which this field index is designed
                                    writeLong(moviPointer);	// qwBaseOffset(8 bytes): base file offset for aIndex (in this case, 'movi' position)
                                    writeInt(0);		  // dwReserved3: zero
                                    for (int z=firstFrameInChunk; z<iFrame; z++)
                                    {
                                        // ix00 offsets point past the 8-byte chunk header to the
                                        // frame data itself, counted from qwBaseOffset.
                                        writeInt(dataChunkOffset[z] + 8);
                                        writeInt(dataChunkLength[z]);
                                    }

                                    // Includes the 8-byte ix00 header; taken while ix00 is still
                                    // open.
                                    int ix00size=(int) (raFile.getFilePointer() -ix00pointer);

                                    // Runs while ix00 is open. It pushes and pops its own JUNK
                                    // size and returns to the current position, so the stack stays
                                    // balanced.
                                    writeMainIndxEntry(ix00pointer,ix00size,nFramesInChunk);
                                    chunkEndWriteSize(); //completes ix00
                                }

                                chunkEndWriteSize(); //complete movi

                                // The legacy idx1 is written only after the first part and covers
                                // only that part's frames.
                                if (currentFilePart==0)
                                {
                                    // -- Write old index (AVIINDEX chunk) --
                                    writeString("idx1"); 	// ckID
                                    chunkSizeHere();      // cksize (updated in chunkEndWriteSize())

                                    for (int z=0; z<iFrame; z++)
                                    {
                                        writeInt(dwChunkId);		//	dwChunkId;
                                        // Every frame is flagged as a key frame, since each one is
                                        // stored independently.
                                        writeInt(0x10);				//  int dwFlags = AVIIF_KEYFRAME
                                        writeInt(dataChunkOffset[z]);  //offset of the frame relative to 'movi'
                                        writeInt(dataChunkLength[z]); //length of the frame
                                    }
                                    chunkEndWriteSize();      //complete idx1
                                }

                                chunkEndWriteSize(); //complete RIFF
                                currentFilePart++;
                            }

                            // Single part: the empty 'indx' is turned into JUNK that reaches
                            // endHeadPointer, so it is skipped. The stack is empty here, so this
                            // JUNK opens and closes on its own.
                            if (!writeAVI2index) //no need of OpenDML
                            {
                                raFile.seek(pointer2indx);
                                writeString("JUNK");
                                chunkSizeHere();   //cksize (updated in later chunkEndWriteSize())
                                raFile.seek(endHeadPointer); //will be extended if needed (for LONG chunks of header)
                                chunkEndWriteSize(); //complete JUNK

                            }
                            raFile.close();

                            updateProgress(1 , 1);
                            updateMessage("Done");
                        }catch(Exception e) {
                            // Any failure is shown in a dialog, then rethrown so the service ends
                            // FAILED rather than SUCCEEDED.
                            DisplayError.display(Appli.getStage(), e);
                            throw e;
                        }
                        return null;
                    }
                };
            }
        };
    }

    /**
     * Remembers where the current chunk's 4-byte size goes and writes a placeholder there;
     * chunkEndWriteSize closes it later.
     */
    private void chunkSizeHere() throws IOException {
        sizePointers[stackPointer] = raFile.getFilePointer();
        writeInt(0);//Here we write 0, we will have to come back and rewrite it later
        stackPointer++;
    }

    /**
     * Patches the innermost open size with the bytes written since it, then moves to the next even
     * offset as RIFF requires. Example: a size field at 100 and an end at 1001 give size 897, and
     * writing resumes at 1002.
     */
    private void chunkEndWriteSize() throws IOException {
        stackPointer--;
        //calculate RIFF chunk size and write it to the file
        long position = raFile.getFilePointer();
        raFile.seek(sizePointers[stackPointer]);
        writeInt((int) (position - (sizePointers[stackPointer]+4)));
        raFile.seek((position + 1) / 2 * 2);//return to the end of file (and round up to even)
    }

    /**
     * Appends one super-index entry for a part's 'ix00', then rewrites the JUNK filler after it
     * and updates the 'indx' size and entry count.
     */
    private void writeMainIndxEntry(long ix00pointer, int dwSize, int nFrames) throws IOException {
        //write pointer and size of OpenDML chunk in the main index
        if (pointer2indxNextEntry+4*4+2*4 > MAX_INDX_SIZE) {
            raFile.close();
            throw new RuntimeException("AVI_Writer ERROR: Index Size Overflow");
        }
        final long savePosition = raFile.getFilePointer();
        raFile.seek(pointer2indxNextEntry);
        writeLong(ix00pointer);//qwOffset
        writeInt(dwSize);//dwSize
        writeInt(nFrames);//dwDuration, i.e. the number of frames covered by a group of super-indexes
        pointer2indxNextEntry += 16L;
        nIndxEntries++;

        // The new entry overwrote the start of the old JUNK, so a fresh JUNK chunk keeps the gap
        // up to endHeadPointer readable.
        writeString("JUNK");	//pad the header up to endHeadPointer
        chunkSizeHere();			//cksize (closed below)

        raFile.seek(endHeadPointer); //will be extended if needed (for LONG chunks of header)

        chunkEndWriteSize(); //complete JUNK
        // The size covers the 24 fixed bytes plus 16 per entry, excluding the 8-byte chunk header.
        raFile.seek(pointer2indx + 4); // cksize of 'indx'

        writeInt((int) (pointer2indxNextEntry - pointer2indx -8)); //cksize
        raFile.seek(pointer2indxNEntriesInUse);
        writeInt(nIndxEntries);//dwEntriesInUse
        raFile.seek(savePosition);
    }

    /** Writes the pixels of an RGB image to the AVI file. */
    private void writeRGBFrame(ImageProcessor ip) throws IOException
    {
        // convertToRGB yields pixels packed as 0xRRGGBB ints.
        ip = ip.convertToRGB();
        int[] pixels = (int[])ip.getPixels();
        int width = ip.getWidth();
        int height = ip.getHeight();

        int index=0;
        int c;
        // Rows go bottom-up, as a DIB with positive biHeight expects, and each pixel is stored as
        // B, G, R.
        for (int y=height-1; y>=0; y--)
        {
            int offset = y*width;
            for (int x=0; x<width; x++)
            {
                c = pixels[offset++];
                bufferWrite[index++] = (byte)(c&0xff);
                bufferWrite[index++] = (byte)((c&0xff00)>>8);
                bufferWrite[index++] = (byte)((c&0xff0000)>>16);
            }
            for (int i=0; i<linePad; i++) bufferWrite[index++] = (byte)0;	// make the length of each line a multiple of four
        }
        raFile.write(bufferWrite);//write with one operation is much quicker than only a few bytes many times: due to the communication with the disk
    }

    /**
     * JPEG goes through a fresh TYPE_INT_RGB copy, encoded at jpgQuality (0 to 100); PNG uses the
     * processor's own BufferedImage.
     */
    private void writeCompressedFrame(ImageProcessor ip, int jpgQuality) throws IOException {
        BufferedImage bi;

        if (biCompression==JPEG_COMPRESSION) {
            bi = getBufferedImage (ip);
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(jpgQuality/100f);
            try (ImageOutputStream out = ImageIO.createImageOutputStream(raOutputStream)) {
                writer.setOutput(out);
                writer.write(null, new IIOImage(bi, null, null), param); //JPG
            }
            writer.dispose();

        } else { // if compression==AVI_Writer.PNG_COMPRESSION)
            bi = ip.getBufferedImage();
            ImageIO.write(bi,"png",raOutputStream); //PNG

        }

    }

    /**
     * Renders the frame with its own LUT, or with a default ScaleAndLut when it has none, and
     * always returns TYPE_INT_RGB, so the copy keeps no alpha.
     */
    private static BufferedImage getLutAppliedFrame(MdaImage image) {
        ScaleAndLut sal = image.getLut();

        if(sal == null) {
            sal = new ScaleAndLut();
        }

        Image fxImage = image.getData().getFullResolutionFXImage(sal);
        BufferedImage rendered = SwingFXUtils.fromFXImage(fxImage, null);

        if(rendered.getType() == BufferedImage.TYPE_INT_RGB) {
            return rendered;
        }
        else {
            //copy the JavaFX rendering (possibly ARGB) into a plain RGB image
            BufferedImage rgb = new BufferedImage(rendered.getWidth(), rendered.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(rendered, 0,0,null);
            g.dispose();

            return rgb;
        }
    }

    private static BufferedImage getBufferedImage(ImageProcessor ip) {
        BufferedImage bi = new BufferedImage(ip.getWidth(), ip.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D) bi.getGraphics();
        g.drawImage(ip.createImage(), 0, 0, null);

        return bi;
    }

    /**
     * FourCC strings must be 4 ASCII characters so that each takes exactly 4 bytes.
     */
    private void writeString(String s) throws IOException {
        final byte[] bytes = s.getBytes(UTF8);
        raFile.write(bytes);
    }

    private void writeLong(long v) throws IOException {
        for(int i=0; i< 8; i++) {
            raFile.write((int) (v & 0xff));
            v >>>= 8;
        }
    }

    /**
     * Little-endian, as RIFF requires; writeShort and writeLong use the same byte order.
     */
    private void writeInt(int v) throws IOException {
        raFile.write(v & 0xff);
        raFile.write((v >>> 8) & 0xff);
        raFile.write((v >>> 16) & 0xff);
        raFile.write((v >>> 24) & 0xff);
    }

    private void writeShort(int v) throws IOException {
        raFile.write(v & 0xff);
        raFile.write((v >>> 8) & 0xff);
    }

    private void writeByte(int v) throws IOException {
        raFile.write(v & 0xff);
    }

    /**
     * Lets ImageIO write at the shared file pointer. close is not overridden, so closing this
     * stream leaves raFile open.
     */
    private static class RaOutputStream extends OutputStream {
        private RandomAccessFile raFile;

        private RaOutputStream(RandomAccessFile raFile) {
            this.raFile = raFile;
        }

        @Override
        public void write(int b) throws IOException {
            raFile.writeByte(b);
        }

        @Override
        public void write(byte[] b) throws IOException {
            raFile.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            raFile.write(b, off, len);
        }
    }
}
