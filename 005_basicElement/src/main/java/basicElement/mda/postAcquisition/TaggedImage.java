/*
 * Pairs raw pixels with their JSON metadata in two public final fields.
 */
package basicElement.mda.postAcquisition;

import org.json.JSONObject;

public class TaggedImage {
  public final Object pixels;
  public final JSONObject metadata;
  
   public TaggedImage(Object pixels, JSONObject metadata) {
      this.pixels = pixels;
      this.metadata = metadata;
   }
}
