/*
 * Pairs a camera pane on the left with a scrollable right area that shows the MDA view by default.
 * The MDA view gets a parameter container from getParameterView through which it can swap other
 * content into the right area and later restore itself.
 */
package view;

import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import view.configuration.camera.CameraPane;
import view.configuration.mda.MultiMdaView;

public class MdaTab extends TabSelecterElement {

    private ScrollPane mdaContainer;
    private StackPane rightRoot;
    /**
     * Built during field initialisation, before the constructor sets mdaContainer; the container's
     * methods read mdaContainer only when called, so they must not run before construction ends.
     */
    private MultiMdaView multiMdaView = new MultiMdaView(getParameterView());

    private final CameraPane cameraPane;


    public MdaTab(CameraPane cameraPane) {
        this.cameraPane = cameraPane;
        this.mdaContainer = new ScrollPane();
        this.mdaContainer.getStyleClass().add("settings-container");
        this.mdaContainer.setContent(multiMdaView);
        this.rightRoot = new StackPane(this.mdaContainer);
        this.rightRoot.setId("zrpjopzoegtppn");

        setSeparatorPosition(0.3);
    }

    @Override
    public Region getRightNode() {
        return mdaContainer;
    }

    @Override
    public Region getLeftNode() {
        return cameraPane;
    }

    public void setRightContent(Node content) {
        this.mdaContainer.setContent(content);
    }

    public void resetRightContent() {
        // Reference comparison: only replaces the content when something else is shown.
        if (mdaContainer.getContent() != multiMdaView) {
            mdaContainer.setContent(multiMdaView);
        }
    }

    public ScrollPane getMdaContainer() {
        return this.mdaContainer;
    }

    public MultiMdaView getMultiMdaView() {
        return multiMdaView;
    }

    /**
     * Each call returns a new object; setContent also fits content to height and resetContent
     * turns that off again.
     */
    public ExternalParameterViewContainer getParameterView() {
        return new ExternalParameterViewContainer() {
            @Override
            public void setContent(Node content) {
                MdaTab.this.setRightContent(content);
                MdaTab.this.mdaContainer.setFitToHeight(true);
            }

            @Override
            public void resetContent() {
                MdaTab.this.resetRightContent();
                MdaTab.this.mdaContainer.setFitToHeight(false);
            }
        };
    }
}
