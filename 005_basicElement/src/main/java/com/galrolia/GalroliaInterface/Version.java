/*
 * Holds the version string and commit hash as constants, and reads the text of a resource named
 * patch next to this class.
 */
package com.galrolia.GalroliaInterface;

import java.io.IOException;

public class Version {

  public static final String VERSION = "9.5.1";
  public static final String COMMIT = "dec71c91591d22cd8aa3e798eec5122cdf69c630";

  public static final String getPatch() {
    try {
      return new String(Version.class.getResourceAsStream("patch").readAllBytes());
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }
}
