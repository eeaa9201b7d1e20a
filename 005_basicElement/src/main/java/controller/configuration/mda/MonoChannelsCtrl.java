/*
 * Holds a single channel setup for the acquisition dimension list, with one ChannelObjCtrl bound
 * to the view's only channel row. The constructor wires the view back to this controller, builds
 * that child controller, and ties the dimension's image count to the child's image number. Changes
 * to the image count or to the child's exposure recompute the exposed total exposure. Summaries
 * and updates pass through the same single child, so it is the only entry that getCtrls returns.
 */
package controller.configuration.mda;

import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelSummary;

import com.galrolia.utils.fx.i18n.I18N;

import controller.TabSelecterCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import view.configuration.mda.ChannelObjView;
import view.configuration.mda.MonoChannelsView;

public class MonoChannelsCtrl extends ChannelDimensionCtrl {
    static final String DEFAULT_NAME = I18N.get(137);

    // By default, there will be only one
    private ChannelObjCtrl objCtrl;

    /**
     * Holds the last total computed by updateTotalExposure, and is the value returned through
     * channelsTotalExposureProperty.
     */
    private DoubleProperty channelsTotalExposure = new SimpleDoubleProperty();


    private MonoChannelsView view;

    public MonoChannelsCtrl(MonoChannelsView view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
        super(view, allPaneCtrl, orderable );
        // Must be assigned before getData is called two lines down, because getData reads the
        // view's channel row through this field.
        this.view = view;
        view.setCtrl(this);
        objCtrl = new ChannelObjCtrl(view.getChannelObj(), getData(), null);
        addListener(imageNbProperty(), (obs, ov, nv) -> updateTotalExposure());
        addListener(objCtrl.exposureProperty(), (obs, ov, nv) -> updateTotalExposure());
        // The binding is set after both listeners are added, so a change in the image count that
        // comes from the child triggers a recompute.
        imageNbProperty().bind(objCtrl.imageNumberProperty());
    }



    public void stopLive() {
        // Focus is moved to the header before every live view is stopped.
        view.getHeader().requestFocus();
        SnapAndLiveCtrl.stopAllLives();
    }



    @Override
    public void updateTotalExposure() {
        try {
            // The total is the exposure of the first camera entry alone. Any exception, for
            // example from an empty camera list, is swallowed and leaves the previous total in
            // place.
            double res = objCtrl.getCamera().get(0).getExposure();
            channelsTotalExposure.set(res);
        } catch (Exception e) {
            // failures are ignored, the previous total is kept
        }
    }

    @Override
    public ChannelSummary getSummary(boolean isUsed, boolean saveProject) {
        // The result is one group that holds one ChannelObjSummary per camera index of the child,
        // in index order.
        List<List<ChannelObjSummary>> channelGroupList = new ArrayList<>();
        List<ChannelObjSummary> subList = new ArrayList<>(objCtrl.getCamera().size());
        channelGroupList.add(subList);
        for(int i=0; i <objCtrl.getCamera().size(); i++) {
            subList.add(objCtrl.getSummary(i));
        }
        return new ChannelSummary(getName(), getOrder(), channelGroupList, false, true, false, isUsed);
    }

    @Override
    public String getDefaultName() {
        return DEFAULT_NAME;
    }


    @Override
    protected void updateImpl(ChannelSummary obj) {
        reset();
        if(obj.getChannelGroupList() != null) {
            // Each non-empty group passes its first element to the same child, so the last
            // non-empty group decides the state. For example, groups [A,B], [] and [C] end with
            // the child updated from C. A null group list leaves the child as it was.
            for(List<ChannelObjSummary> group : obj.getChannelGroupList()) {
                if(!group.isEmpty()) {
                    //TODO: allow multiple channels
                    objCtrl.update(group.get(0));
                }
            }
        }
    }



    @Override
    public void checkDimension() {
        // Nothing to check really
    }

    @Override
    public String getErrorMessage() {
        // Forwards the child's message unchanged, so null here means the single channel reported
        // no error.
        if(objCtrl.getErrorMessage() != null) {
            return objCtrl.getErrorMessage();
        } else {
            //nothing wrong
            return null;
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public DoubleProperty channelsTotalExposureProperty() {
        return channelsTotalExposure;
    }


    @Override
    protected void updateInfoPaneString(StringProperty infoPane) {
        // When active, the info pane is unbound and cleared. When inactive and not ignored, it
        // follows the preset name of the settings controller. When inactive and ignored, it is
        // left as it was.
        if(isActived()) {
            infoPane.unbind();
            infoPane.set(null);
        } else if (!isIgnored()) {
            infoPane.bind(TabSelecterCtrl.getSettingsCtrl().presetNameProperty());
        }
    }

    @Override
    public void clear() {
        // The child is cleared before the parent's own clear runs.
        objCtrl.clear();
        super.clear();
    }

    @Override
    public void setParameterVisibility(MdaDimensionConfigurationCtrl.ChannelParameterVisibility chanParamVisibility) {
        view.setParameterVisibility(chanParamVisibility);
    }

    @Override
    public Collection<ChannelObjCtrl> getCtrls() {
        return Collections.singleton(objCtrl);
    }

    @Override
    public ObservableList<ChannelObjView> getData()  {
        // Each call returns a new single-element observable list that wraps the view's channel
        // row.
        return FXCollections.singletonObservableList(view.getChannelObj());
    }
}
