/*
 * Appends each JSON tag object to a JSON array file in one directory. With no name generator every
 * object goes to metadata.json; otherwise the generator's name for the object picks, or creates,
 * the file with that name plus .json. Both methods synchronize on the instance. finish closes
 * every open array and forgets it, so later adds begin new arrays appended to the same files.
 */
package basicElement.io;

import basicElement.displaySettings.NameGenerator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GalroliaJsonMetada
{
  private NameGenerator fileNameGenerator;
  private final Map<String, GalroliaJsonMetadaElem> outputMap = new HashMap<String, GalroliaJsonMetadaElem>();
  private GalroliaJsonMetadaElem defaultOutput;
  String directory;

  public GalroliaJsonMetada(String directory, NameGenerator fileNameGenerator)
  {
    this.directory = directory;
    this.fileNameGenerator = fileNameGenerator;
  }

  public synchronized void add(JSONObject tags)
  {
    final GalroliaJsonMetadaElem elem;
    if(fileNameGenerator==null) {
      if(defaultOutput == null) {
        defaultOutput = new GalroliaJsonMetadaElem(directory, "metadata.json");
      }
      elem = defaultOutput;
    }
      else {
      // Objects with equal generated names share one element; for example, the name pos0 maps to
      // pos0.json in directory.
      elem = outputMap.computeIfAbsent(fileNameGenerator.generateName(tags),
                                       key -> new GalroliaJsonMetadaElem(directory, key + ".json"));
    }

    elem.add(tags);
  }

  public synchronized void finish()
  {
    if(defaultOutput != null) {
      defaultOutput.finish();
      defaultOutput = null;
    }
    for(GalroliaJsonMetadaElem output : outputMap.values()) {
      output.finish();
    }
    outputMap.clear();
  }
}
