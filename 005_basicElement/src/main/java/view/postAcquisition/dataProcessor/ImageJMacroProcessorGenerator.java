/*
 * Makes ImageJMacroProcessor instances whose only parameter is a path string, edited with a file
 * chooser pane. The pane is created together with the editor, so get and accept work before
 * getNode is called. Each getNode call wraps that same pane in a new box with a description. The
 * path is stored in JSON as a plain string.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.ImageJMacroProcessor;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.FileChooserPane;
import com.galrolia.utils.fx.widgets.InscText;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

public class ImageJMacroProcessorGenerator extends DataProcessorGenerator<String> {

    @Override
    public DataProcessor generateDataProcessor() {
        return new ImageJMacroProcessor(getParam());
    }

    @Override
    protected Class<String> getParamClass() {
        return String.class;
    }

    @Override
    public DataProcessorParamEditor<String> getParamEditor() {
        return new DataProcessorParamEditor<String>() {
            private FileChooserPane filePane = new FileChooserPane(false);
            @Override
            public Node getNode() {
                Text desc = new InscText(I18N.createStringBinding(668));
                // Limits the description to 110 pixels wide so it wraps beside the chooser.
                desc.setWrappingWidth(110);
                HBox hBox = new HBox(desc, filePane);
                hBox.getStyleClass().add("dataProcessorParameters");
                return hBox;
            }
            @Override
            public String get() {
                return filePane.getPath();
            }
            public Class<String> getParamClass() {
                return String.class;
            }
            @Override
            public void accept(String path) {
                this.filePane.setPath(path);
            }
            @Override
            public void update(MultiMdaSummary summaries) {
                // NO OP
            }
        };
    }

    @Override
    protected Object toJson(String param, File extraParamLocation) {
        // The path is stored as is, including null.
        return param;
    }

    @Override
    protected String convertParamFromJson(Object json, File extraParamLocation) {
        if (json != null) {
            // Any non-null JSON value is turned into text, so the number 5 becomes the path "5".
            return json.toString();
        }
        return null;
    }

    @Override
    public DataProcessorType getType() {
        return DataProcessorType.IMAGEJ_MACRO;
    }



}
