/*
 * Holds package-wide constant color and color-name arrays in a class that cannot be instantiated.
 */
package basicElement.io;

import java.awt.Color;

public class MMUtils
{

  private MMUtils()
  {
  }

  final static Color[] rgb = new Color[] {Color.red, Color.green, Color.blue};
  final static String[] rgbNames = new String[] {"Red", "Blue", "Green"};
}
