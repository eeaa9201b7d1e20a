/*
 * Supplies the constant-dependency screen. It reports no cameras of its own and lazily builds a
 * ConstantCalibTableViewList as its parameter pane. It turns that table's triples into
 * camera/channel pairs for the controller. The controller is attached from outside after
 * construction through setCtrl, and getCtrl returns null until then.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.device.calibration.ParamGenerator2;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.Node;

import com.galrolia.utils.lang.Triple;

public class ConstantDeviceDependencyView extends DependencyCalibView {

    private CalibrationTableViewList<PresetChannel, ParamGenerator2> cameraCalibContainer;
    private ConstantDeviceDependencyCtrl ctrl;

    public ConstantDeviceDependencyView(DeviceDependencyManager calibManager) {
        // Passing false keeps the Set and Clear Reference buttons out of the top bar.
        super(calibManager,false);
    }

    @Override
    public List<Camera> getCameras() {
        // Overrides the base view, which returns the selector's checked cameras, so this screen
        // always reports none.
        return Collections.emptyList();
    }

    @Override
    public Node getParamsPane() {
        if(cameraCalibContainer == null)
            cameraCalibContainer = new ConstantCalibTableViewList(getCalibManager());
        return cameraCalibContainer;
    }

    public void setCamera(Iterable<Camera> cameras){
        // The container field stays null until getParamsPane has run.
        cameraCalibContainer.setCamera(cameras);
    }

    @Override
    public DeviceDependencyManager getCalibManager() {
        return (DeviceDependencyManager) super.getCalibManager();
    }

    @Override
    public ConstantDeviceDependencyCtrl getCtrl() {
        return ctrl;
    }

    public void setCtrl(ConstantDeviceDependencyCtrl ctrl) {
        this.ctrl = ctrl;
    }

    public List<Pair<Camera,PresetChannel>> getCalibrations(){
        List<Pair<Camera,PresetChannel>> calibs = new ArrayList<>();
        // The third channel of each triple is dropped, and the pairs keep the table's order.
        for(Triple<Camera,PresetChannel,PresetChannel> elem : cameraCalibContainer.getCalibrations()){
            calibs.add(new Pair<>(elem.getFirst(),elem.getSecond()));
        }
        return calibs;
    }
}
