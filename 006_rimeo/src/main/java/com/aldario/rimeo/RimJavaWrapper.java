/*
 * Provides static entry points that forward to JNI and return the boolean the native call reports.
 * They cover init with up to four arguments, setAlgo with a DagParam, push and pull of Images by
 * algorithm name and id, a reconstruction Shape query, closeAlgo and close. Wrapper objects pass
 * only their handles, with 0 for null arguments.
 */
package com.aldario.rimeo;

public class RimJavaWrapper {
  public static boolean setAlgo(DagParam param) {
    return RimJavaWrapperJNI.setAlgo(DagParam.getCPtr(param), param);
  }

  /**
   * Each shorter overload below drops the last argument in turn and leaves that value to the
   * native side.
   */
  public static boolean init(String serverAddr, long nimg, long nstep, int devToUse) {
    return RimJavaWrapperJNI.init__SWIG_0(serverAddr, nimg, nstep, devToUse);
  }

  public static boolean init(String serverAddr, long nimg, long nstep) {
    return RimJavaWrapperJNI.init__SWIG_1(serverAddr, nimg, nstep);
  }

  public static boolean init(String serverAddr, long nimg) {
    return RimJavaWrapperJNI.init__SWIG_2(serverAddr, nimg);
  }

  public static boolean init(String serverAddr) {
    return RimJavaWrapperJNI.init__SWIG_3(serverAddr);
  }

  public static boolean init() {
    return RimJavaWrapperJNI.init__SWIG_4();
  }

  public static boolean closeAlgo(String algoName) {
    return RimJavaWrapperJNI.closeAlgo(algoName);
  }

  public static boolean push(Image img, String algoName, int id) {
    return RimJavaWrapperJNI.push(Image.getCPtr(img), img, algoName, id);
  }

  public static boolean pull(Image img, String algoName, int id, boolean block) {
    return RimJavaWrapperJNI.pull__SWIG_0(Image.getCPtr(img), img, algoName, id, block);
  }

  /**
   * Omits the block flag and leaves that choice to the native side.
   */
  public static boolean pull(Image img, String algoName, int id) {
    return RimJavaWrapperJNI.pull__SWIG_1(Image.getCPtr(img), img, algoName, id);
  }

  public static boolean getFutureIdRec(Shape recShape, String algoName) {
    return RimJavaWrapperJNI.getFutureIdRec(Shape.getCPtr(recShape), recShape, algoName);
  }

  public static boolean close() {
    return RimJavaWrapperJNI.close();
  }

}
