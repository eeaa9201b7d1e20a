/*
 * Shows a string parameter as a file chooser pane limited to the given extension filter and
 * started from the supplied path; each path change goes to the setter and then to the displayer's
 * listeners.
 */
package view.displaySettings.drim;

import com.galrolia.utils.fx.pane.FileChooserPane;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;

public class RimParameterFileDisplayer extends RimParameterDisplayer {

    private FileChooserPane field = new FileChooserPane();
	
	public RimParameterFileDisplayer(String name, String description, 
			Consumer<String> fctSet,
			Supplier<String> fctGet,
			String extensionName,
			String... extensionFilters) {
		super(name, description);
		field.addExtensionFilter(extensionName, extensionFilters);
		// The path is set before the listener is attached, so loading the initial value does not
		// call the setter.
		field.setPath(fctGet.get());
		
		field.pathProperty().addListener((ChangeListener<String>) (obs, ov, nv) -> {
	    	fctSet.accept(nv);
	    	runListeners();
	    });
	}

	@Override
	public Node getField() {
		return field;
	}
}
