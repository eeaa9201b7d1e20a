/*
 * Shows either one image or a multichannel image as layered image views, with a row of channel
 * controls below. For N channels, N-1 extra views sit over the main view in ivRoot with LIGHTEN
 * blending, all sized to ivRoot. Every row change is forwarded to the ImageViewGroupCtrl given to
 * setCtrl, which must be set before the user touches a control. The setters let that controller
 * push image state back into the rows.
 */
package view.postAcquisition.mosaic;

import basicElement.fxElement.MyColorPicker;
import basicElement.mda.stackImage.postAcquisition.ChannelColor;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.effect.BlendMode;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import org.controlsfx.control.RangeSlider;

public class ImageViewGroup extends VBox {
    private FlowPane multichannelSliderPane = new FlowPane();
    private MyImageView mainIv;
    private List<MyImageView> extraIv = new ArrayList<>();
    private ImageViewGroupCtrl ctrl;
    private Pane ivRoot = new Pane();

    /**
     * Per-channel controls indexed by channel position, sized by the last rebuilding call; null
     * until the first rebuild.
     */
    private RangeSlider[] sliders;
    private ColorPicker[] colors;
    private CheckBox[] usedCbs;
    private CheckBox[] autoContrastCbs;

    public ImageViewGroup() {
        mainIv = createIv();
        ivRoot.maxWidthProperty().bind(this.widthProperty());
        ivRoot.prefWidthProperty().bind(this.widthProperty());
        this.getChildren().add(ivRoot);
        ivRoot.getChildren().add(mainIv);
        multichannelSliderPane.getStyleClass().add("multichannelSliderPane");
        VBox.setVgrow(ivRoot, Priority.ALWAYS);
        // Starts in single-image state, with only mainIv in ivRoot and no channel rows.
        removeMultiChannelPane();
    }

    private MyImageView createIv() {
        MyImageView iv = new MyImageView();
        // Binding to ivRoot's size makes every layer cover the same area and stay aligned as the
        // group resizes.
        iv.widthProperty().bind(ivRoot.widthProperty());
        iv.heightProperty().bind(ivRoot.heightProperty());
        return iv;
    }

    public boolean addMultiChannelPane(ChannelColor[] colorAndRatios) {
        boolean listChanged = false;
        // Rebuilds only when the extra-view count differs from channels minus one. With 3 channels
        // there are 2 extras, so a second call with 3 channels skips the rebuild and returns
        // false. A first call with one channel also matches (0 == 0) and leaves the arrays null.
        if (extraIv.size() != colorAndRatios.length - 1) {
            for (MyImageView ivv : extraIv) {
                ivRoot.getChildren().remove(ivv);
            }
            multichannelSliderPane.getChildren().clear();
            extraIv.clear();

            sliders = new RangeSlider[colorAndRatios.length];
            colors = new ColorPicker[colorAndRatios.length];
            usedCbs = new CheckBox[colorAndRatios.length];
            autoContrastCbs = new CheckBox[colorAndRatios.length];

            for (int i = 0; i < colorAndRatios.length; i++) {
                // Effectively final copy so the listeners below capture this channel's index;
                // channel 0 is drawn by mainIv, so only later channels get an extra view.
                int curI = i;
                if (i > 0) {
                    MyImageView iv = createIv();
                    // LIGHTEN keeps the lighter value of each overlapping pixel, so the channel
                    // layers combine over the main view.
                    iv.setBlendMode(BlendMode.LIGHTEN);
                    extraIv.add(iv);
                }
                ChannelColor colorRatio = colorAndRatios[i];
                ColorPicker colorPicker = new MyColorPicker(colorRatio.getRealColor());
                CheckBox usedCb = new CheckBox();
                usedCb.setSelected(true);
                RangeSlider slider = new RangeSlider(0.0, 1.0, 0.0, 1.0);
                HBox.setHgrow(slider, Priority.ALWAYS);
                CheckBox autoContrastCb = new CheckBox("Auto");
                autoContrastCb.setOnAction(e -> ctrl.autoContrast(curI, autoContrastCb.isSelected()));
                Text text = new Text(colorRatio.getName());

                colorPicker.disableProperty().bind(usedCb.selectedProperty().not());
                text.disableProperty().bind(usedCb.selectedProperty().not());
                slider.disableProperty().bind(usedCb.selectedProperty().not());
                autoContrastCb.disableProperty().bind(usedCb.selectedProperty().not());

                HBox hBox = new HBox(usedCb, colorPicker, text, slider, autoContrastCb);
                hBox.getStyleClass().add("channelBox");
                multichannelSliderPane.getChildren().add(hBox);

                sliders[i] = slider;
                colors[i] = colorPicker;
                usedCbs[i] = usedCb;
                autoContrastCbs[i] = autoContrastCb;
                slider.lowValueProperty().addListener((obs, ov, nv) -> ctrl.contrastChanged(curI, slider.getLowValue(),
                        slider.getHighValue()));
                slider.highValueProperty().addListener((obs, ov, nv) -> ctrl.contrastChanged(curI,
                        slider.getLowValue(), slider.getHighValue()));
                // Colour and used changes both send a fresh ChannelColor, built from the channel
                // name in the original array and the picker's and checkbox's current values.
                colorPicker.valueProperty().addListener((obs, ov, nv) -> ctrl.colorChanged(curI,
                        new ChannelColor(colorAndRatios[curI].getName(), colorPicker.getValue(), usedCb.isSelected())));
                usedCb.selectedProperty().addListener((obs, ov, nv) -> ctrl.colorChanged(curI,
                        new ChannelColor(colorAndRatios[curI].getName(), colorPicker.getValue(), usedCb.isSelected())));
            }
            // true tells the caller that the views were recreated and that it must rebuild its
            // per-view controllers.
            listChanged = true;
        }
        // Runs on every call, rebuilt or not, so missing layers and the channel pane are attached
        // again.
        for (MyImageView iv : extraIv) {
            if (!ivRoot.getChildren().contains(iv)) {
                ivRoot.getChildren().add(iv);
            }
        }
        if (!this.getChildren().contains(multichannelSliderPane)) {
            this.getChildren().add(multichannelSliderPane);
        }
        return listChanged;
    }

    public void setColor(int idx, Color color) {
        // Does nothing while the arrays are null or for an index past the last channel. Setting
        // the value fires the picker listener, and ImageViewGroupCtrl ignores that echo through
        // its own flag.
        if (colors != null && idx < colors.length) {
            colors[idx].setValue(color);
        }
    }

    /**
     * Moving the thumbs fires the slider listeners, while setSelected on the auto box fires no
     * action event and so never calls autoContrast.
     */
    public void setContrast(int idx, double min, double max, boolean auto) {
        if (sliders != null && idx < sliders.length) {
            sliders[idx].setLowValue(min);
            sliders[idx].setHighValue(max);
        }
        if (autoContrastCbs != null && idx < autoContrastCbs.length) {
            autoContrastCbs[idx].setSelected(auto);
        }
    }

    public void setVisibility(int idx, boolean used) {
        if (usedCbs != null && idx < usedCbs.length) {
            usedCbs[idx].setSelected(used);
        }
        // Index 0 maps to mainIv and index n to extraIv[n-1], so hiding channel 2 hides the second
        // extra view.
        if (idx == 0) {
            mainIv.setVisible(used);
        } else if (idx - 1 < extraIv.size()) {
            extraIv.get(idx - 1).setVisible(used);
        }
    }

    /**
     * Resets to one visible main view: ivRoot is cut back to mainIv alone whenever it holds other
     * children, and the channel rows are cleared if the pane is attached.
     */
    public void removeMultiChannelPane() {
        for (MyImageView extra : extraIv) {
            this.getChildren().remove(extra);
        }
        this.extraIv.clear();

        mainIv.setVisible(true);
        if (ivRoot.getChildren().size() != 1) {
            ivRoot.getChildren().setAll(mainIv);
        }

        if (this.getChildren().contains(multichannelSliderPane)) {
            multichannelSliderPane.getChildren().clear();
        }
    }

    public void setCtrl(ImageViewGroupCtrl ctrl) {
        this.ctrl = ctrl;
    }

    public MyImageViewCtrl getIvCtrl() {
        return this.mainIv.getCtrl();
    }

    public List<MyImageView> getExtraIv() {
        // Returns the field itself, so a caller holding it sees later rebuilds.
        return extraIv;
    }

    public MyImageView getMainIv() {
        return mainIv;
    }

    public ReadOnlyDoubleProperty fitWidthProperty() {
        return mainIv.fitWidthProperty();
    }

    public ReadOnlyDoubleProperty fitHeightProperty() {
        return mainIv.fitHeightProperty();
    }

    public double getFitWidth() {
        return mainIv.getFitWidth();
    }

    public double getFitHeight() {
        return mainIv.getFitHeight();
    }

    public Pane getIvRoot() {
        return ivRoot;
    }
}
