/*
 * Builds the Jetraw calibration screen: a titled VBox holding a table of camera and channel rows,
 * plus a confirm/cancel pane. Each row carries a mutable JetrawCalibEdit. The inner table subclass
 * copies a row's calib string into one shared text field when editing starts, and copies it back
 * when editing is confirmed. getCalibrations turns the rows into new JetrawCalib triples, which
 * the controller then saves.
 */
package basicElement.device.calibration.jetraw;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.CalibrationManager;
import basicElement.mda.summary.PresetChannel;

import controller.configuration.camera.CalibrationTableViewList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utils.NameableParameter;
import com.galrolia.utils.lang.Triple;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;

public class JetrawCalibrationView extends CalibrationView<JetrawCalib>{
    /**
     * This is assigned only inside getViewNode, so setCamera and getCalibrations expect the node
     * to have been built first.
     */
    private CalibrationTableViewList<JetrawCalibEdit, JetrawCalib> calibContainer;
    /**
     * This is set through setCtrl right after construction, and getCtrl returns null until then.
     */
    private JetrawCalibrationCtrl ctrl;
    private VBox root;

    public JetrawCalibrationView(JetrawCalibrationManager calibManager) {
        super(calibManager);
    }

    @Override
    public Collection<Camera> getCameras() {
        return Collections.emptyList();
    }

    @Override
    public Node getViewNode() {
        // The node tree is built on the first call and the same root is returned afterwards, so
        // the table and its rows live as long as the view.
        if(root == null) {
            root = new VBox();
            root.getStyleClass().add("jetrawCalibration");
            Text title = new Text("Jetraw Calibration");
            title.getStyleClass().add("title");
            root.getChildren().add(title);
            calibContainer = new JetrawCalibTableViewList(getCalibManager());
            root.getChildren().add(calibContainer);
            root.getChildren().add(createConfirmCancelPane());
        }
        return root;
    }

    /**
     * Forwards the camera list to the table; the controller calls this when a calibration starts.
     */
    public void setCamera(Iterable<Camera> cameras){
        calibContainer.setCamera(cameras);
    }

    @Override
    protected CalibrationCtrl<JetrawCalib> getCtrl() {
        return ctrl;
    }

    public void setCtrl(JetrawCalibrationCtrl ctrl){
        this.ctrl = ctrl;
    }

    /**
     * Editable row model. The name lives in a StringProperty exposed through nameProperty, while
     * calib is a plain string that the table writes directly in confirmEdition.
     */
    private static class JetrawCalibEdit implements NameableParameter{
        private StringProperty name = new SimpleStringProperty();
        private String calib;

        public JetrawCalibEdit(JetrawCalib calibration){
            // A null calibration leaves both the name and calib null.
            if(calibration != null) {
                this.name.set(calibration.getName());
                calib = calibration.getCalib();
            }
        }

        @Override
        public String getName() {
            return name.get();
        }

        @Override
        public StringProperty nameProperty() {
            return name;
        }

        @Override
        public void setName(String name) {
            this.name.set(name);
        }

        public String getCalib() {
            return calib;
        }
    }

    /**
     * Copies each row into a new JetrawCalib built from the editor's current name and calib,
     * passing the camera and channel through unchanged. An empty table gives an empty list.
     */
    public List<Triple<Camera, PresetChannel, JetrawCalib>> getCalibrations(){
        List<Triple<Camera, PresetChannel, JetrawCalib>> calibrations = new ArrayList<>();
        for(Triple<Camera, PresetChannel, JetrawCalibEdit> elem : calibContainer.getCalibrations()){
            Camera camera = elem.getFirst();
            PresetChannel chan = elem.getSecond();
            JetrawCalibEdit classe = elem.getThird();
            JetrawCalib calib = new JetrawCalib(elem.getThird().getName(), classe.getCalib());
            calibrations.add(new Triple<>(camera, chan, calib));
        }
        return calibrations;
    }

    /**
     * As an inner class it can assign the editor's private calib field directly in confirmEdition.
     */
    class JetrawCalibTableViewList extends CalibrationTableViewList<JetrawCalibEdit, JetrawCalib>{
        /**
         * One text field serves every row: startEdition loads the edited row's value into it, and
         * confirmEdition writes it back to that row.
         */
        private TextField calibField = new TextField();
        public JetrawCalibTableViewList(CalibrationManager<JetrawCalib> calibrationManager) {
            super(calibrationManager);
        }

        @Override
        protected JetrawCalibEdit createNewItem(PresetChannel presetChannel, JetrawCalib jetrawCalibration) {
            return new JetrawCalibEdit(jetrawCalibration);
        }

        @Override
        protected void addCalibrationParameters() {
            super.addCalibrationParameters();
            // The Jetraw text field is added after the parameters of the base class.
            addParameter("Jetraw calibration", calibField);
        }

        @Override
        protected void confirmEdition(PresetChannel editingPreset, JetrawCalibEdit editingCalibEditor) {
            super.confirmEdition(editingPreset, editingCalibEditor);
            // The base confirmation runs first, and then the text field's content replaces the
            // row's calib string.
            editingCalibEditor.calib = calibField.getText();
        }

        @Override
        protected void startEdition(Camera camera, PresetChannel presetChannel, JetrawCalibEdit jetrawCalibEdit) {
            super.startEdition(camera, presetChannel, jetrawCalibEdit);
            // Loading the row's current value means that confirming without typing keeps the same
            // string.
            calibField.setText(jetrawCalibEdit.getCalib());
        }
    }
}
