/*
 * Holds the API's shared constant values: a version label split into a text prefix, three numeric
 * parts, a suffix and a separator, followed by a long run of string keys for image tags such as
 * indices, stage positions, sizes, timing and pixel-format names. Fields of an interface are
 * implicitly public, static and final, so any class can read them by name or inherit them by
 * implementing the interface.
 */
package com.galrolia.api;

public interface GalroliaConstants {
  /**
   * The prefix, numbers, suffix and separator are kept as separate fields and nothing here joins
   * them, so a caller that wants one version string must join them itself.
   */
  public final static String GALROLIA_API_VERSION_PREFIX = "Galrolia API";
  /**
   * Version parts: major 2, minor 0, patch 6. Joined with GALROLIA_API_SEPARATOR they read 2.0.6.
   */
  public final static int GALROLIA_API_VERSION_MAJOR = 2;
  public final static int GALROLIA_API_VERSION_MINOR = 0;
  public final static int GALROLIA_API_VERSION_PATCH = 6;
  public final static String GALROLIA_API_VERSION_SUFFIX = "";
  public final static String GALROLIA_API_SEPARATOR = ".";
  /**
   * Each value is the literal tag text. tileWidth and tileHeight start in lower case while the
   * others start with a capital, so copy every key exactly as written.
   */
  public final static String INSC_IMG_TAG_IMAGE_NUMBER = "ImageNumber";
  public final static String INSC_IMG_TAG_IMAGE_SUB_NUMBER = "ImageSubNumber";
  public final static String INSC_IMG_TAG_ELAPSED_TIME_MS = "ElapsedTime-ms";
  public final static String INSC_IMG_TAG_TIMESTAMP = "Timestamp";
  public final static String INSC_IMG_TAG_FRAMES = "Frames";
  public final static String INSC_IMG_TAG_SLICES = "Slices";
  public final static String INSC_IMG_TAG_CHANNELS = "Channels";
  public final static String INSC_IMG_TAG_CHANNEL = "Channel";
  public final static String INSC_IMG_TAG_POSITION_NAME = "PositionName";
  public final static String INSC_IMG_TAG_FRAME_INDEX = "FrameIndex";
  public final static String INSC_IMG_TAG_FRAME = "Frame";
  public final static String INSC_IMG_TAG_SLICE = "Slice";
  public final static String INSC_IMG_TAG_SLICE_INDEX = "SliceIndex";
  public final static String INSC_IMG_TAG_PIXEL_SIZE_UM = "PixelSizeUm";
  public final static String INSC_IMG_TAG_PIXEL_SIZE = "PixelSize";
  public final static String INSC_IMG_TAG_BINNING = "Binning";
  public final static String INSC_IMG_TAG_SUMMARY = "Summary";
  public final static String INSC_IMG_TAG_BIT_DEPTH = "BitDepth";
  public final static String INSC_IMG_TAG_POSITION_INDEX = "PositionIndex";
  public final static String INSC_IMG_TAG_X_POSITION = "XPosition";
  public final static String INSC_IMG_TAG_Y_POSITION = "YPosition";
  public final static String INSC_IMG_TAG_Z_POSITION = "ZPosition";
  public final static String INSC_IMG_TAG_FOCUS_POSITION = "FocusPosition";
  public final static String INSC_IMG_TAG_THETA_POSITION = "ThetaPosition";
  /**
   * From GRAY8 to BGR64 the values are format names made of a colour layout and a bit count. The
   * two floating-point grays also carry Float.
   */
  public final static String INSC_IMG_TAG_GRAY8 = "GRAY8";
  public final static String INSC_IMG_TAG_GRAY11 = "GRAY11";
  public final static String INSC_IMG_TAG_GRAY12 = "GRAY12";
  public final static String INSC_IMG_TAG_GRAY14 = "GRAY14";
  public final static String INSC_IMG_TAG_GRAY16 = "GRAY16";
  public final static String INSC_IMG_TAG_GRAY32 = "GRAY32";
  public final static String INSC_IMG_TAG_GRAY32_FLOAT = "GRAY32Float";
  public final static String INSC_IMG_TAG_GRAY64_FLOAT = "GRAY64Float";
  public final static String INSC_IMG_TAG_RGB32 = "RGB32";
  public final static String INSC_IMG_TAG_RGB64 = "RGB64";
  public final static String INSC_IMG_TAG_BGR32 = "BGR32";
  public final static String INSC_IMG_TAG_BGR64 = "BGR64";
  /**
   * TIME_INDEX and TIME hold the same text as FRAME_INDEX and FRAME, so either name in each pair
   * gives an equal string and names the same tag.
   */
  public final static String INSC_IMG_TAG_TIME_INDEX = "FrameIndex";
  public final static String INSC_IMG_TAG_TIME = "Frame";
  public final static String INSC_IMG_TAG_HEIGHT = "Height";
  public final static String INSC_IMG_TAG_WIDTH = "Width";
  public final static String INSC_IMG_TAG_PIXEL_TYPE = "PixelType";
  public final static String INSC_IMG_TAG_TILE_WIDTH = "tileWidth";
  public final static String INSC_IMG_TAG_TILE_HEIGHT = "tileHeight";
  public final static String INSC_IMG_TAG_SEQUENCE_NUMBER = "SequenceNumber";
}
