/*
 * Hands naming to whatever generator ProjectName.getGenerator returns at call time, so the result
 * follows that project-wide generator; the link holds no state of its own.
 */
package basicElement.displaySettings;

import basicElement.mda.postAcquisition.ImageIndex;

import org.json.JSONObject;

import view.displaySettings.ProjectName;
import view.displaySettings.nameGeneratorElem.ProjectNameLinkView;

public class ProjectNameLink extends NameGeneratorElement {

	private static final long serialVersionUID = -1367344570986822706L;

	@Override
	public String generateName(ImageIndex params, JSONObject tags) {
		return ProjectName.getGenerator().generateName(params, tags);
	}

	@Override
	public ProjectNameLinkView createView() {
		return new ProjectNameLinkView();
	}
	
}
