/*
 * Keeps an ImageViewGroup in step with the current image and turns its channel controls into
 * changes to each channel's lut. On a new image it rebuilds or reuses the channel rows. After a
 * rebuild it creates one MyImageViewCtrl per extra view, then pushes colours, contrast and
 * visibility into the view. subContrastUpdating is set during these pushes, so the listeners they
 * trigger return early instead of writing the same values back.
 */
package view.postAcquisition.mosaic;

import basicElement.fxElement.AutoContrastMode;
import basicElement.fxElement.ImageViewMouseMode;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.stackImage.postAcquisition.ChannelColor;
import basicElement.mda.stackImage.postAcquisition.MdaStackImage;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImage;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;

import utils.RunThreadOneByOne;
import utils.Utilities;

public class ImageViewGroupCtrl extends ImageDisplayerBaseCtrl {
    private MyImageViewCtrl mainIvCtrl;
    private List<MyImageViewCtrl> extraIvCtrl = new ArrayList<>();
    private ImageViewGroup view;
    private Supplier<AutoContrastMode> autoContrastMode;
    private ObjectProperty<ImageViewMouseMode> mouseMode;
    /**
     * While true, contrastChanged and colorChanged do nothing.
     */
    private boolean subContrastUpdating;

    public ImageViewGroupCtrl(Supplier<AutoContrastMode> autoContrastMode, ImageViewGroup view,
            ObjectProperty<ImageViewMouseMode> mouseMode) {
        this.subContrastUpdating = false;
        this.view = view;
        this.mouseMode = mouseMode;
        view.setCtrl(this);
        this.autoContrastMode = autoContrastMode;
        mainIvCtrl = new MyImageViewCtrl(view.getMainIv(), autoContrastMode, mouseMode);
        mainIvCtrl.setImageDisplayer(this);
    }

    private final RunThreadOneByOne updater = new RunThreadOneByOne();

    @Override
    protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
        super.onImageChanged(camera, oldImage, newImage);
        // Each image change is queued on updater and run through Utilities.runSafeAndWaitEnd
        // instead of updating the view directly.
        updater.add(() -> Utilities.runSafeAndWaitEnd(() -> {
            subContrastUpdating = true;
            if (newImage instanceof MultiChannelImage) {
                ChannelColor[] colorRatios = ((MultiChannelImage) newImage).getColorRatios();
                boolean addMultiChannelPane = view.addMultiChannelPane(colorRatios);
                for (int i = 0; i < colorRatios.length; i++) {
                    view.setColor(i, colorRatios[i].getRealColor());
                }
                if (addMultiChannelPane) {
                    // changed, rebuild the ivCtrls
                    mainIvCtrl.setSubImageGetter(image -> {
                        if (image instanceof MdaStackImage) {
                            return image.getSrcImages().get(0);
                        }
                        return null;
                    });
                    // Old controllers are detached before being dropped, since the extra views
                    // they drove were replaced.
                    for (MyImageViewCtrl ivCtrl : extraIvCtrl) {
                        ivCtrl.setImageDisplayer(null);
                    }
                    extraIvCtrl.clear();
                    // Starts at 1 because source 0 belongs to the main view; with 3 sources the
                    // extra controllers show sources 1 and 2, and an index past the list yields
                    // null.
                    int count = 1;
                    for (MyImageView iv : view.getExtraIv()) {
                        int curCount = count;
                        MyImageViewCtrl ivCtrl = new MyImageViewCtrl(iv, autoContrastMode, mouseMode);
                        ivCtrl.setCameraName(getCameraName());
                        ivCtrl.setSubImageGetter(image -> {
                            if (image instanceof MdaStackImage) {
                                List<MdaImage> srcImages = image.getSrcImages();
                                if (curCount < srcImages.size()) {
                                    return srcImages.get(curCount);
                                }
                            }
                            return null;
                        });
                        ivCtrl.setImageDisplayer(this);
                        extraIvCtrl.add(ivCtrl);
                        count++;
                    }
                }
                int idx = 0;
                for (MdaImage srcImage : newImage.getSrcImages()) {
                    // A null source leaves that slider as it was but still sets the channel's
                    // visibility from colorRatios at the same position.
                    if (srcImage != null) {
                        ScaleAndLut lut = srcImage.getLut();
                        view.setContrast(idx, lut.getConstrastMin(), lut.getConstrastMax(), lut.isAutoContrast());
                    }
                    view.setVisibility(idx, colorRatios[idx].isUsed());
                    idx++;
                }
            } else {
                // A plain image drops the channel layers and clears the main view's sub-image
                // getter.
                view.removeMultiChannelPane();
                mainIvCtrl.setSubImageGetter(null);
            }
            subContrastUpdating = false;
        }));
    }

    @Override
    protected void onLutChanged() {
        super.onLutChanged();
        MdaImage image = getImage();
        if (image instanceof MultiChannelImage) {
            // The finally block resets the flag even if reading a lut throws, so later slider
            // moves are not ignored for good.
            try {
                subContrastUpdating = true;
                int idx = 0;
                for (MdaImage srcImage : image.getSrcImages()) {
                    if (srcImage != null) {
                        view.setContrast(idx, srcImage.getLut().getConstrastMin(), srcImage.getLut().getConstrastMax(),
                                srcImage.getLut().isAutoContrast());
                    }
                    view.setVisibility(idx, ((MultiChannelImage) image).getColorRatios()[idx].isUsed());
                    idx++;
                }
            } finally {
                subContrastUpdating = false;
            }
        }
    }

    /**
     * A manual move sets that channel's contrast and turns its auto-contrast off. Dragging to
     * 0.2–0.8 stores min 0.2 and max 0.8 with auto false, and then updateLut applies it.
     */
    public void contrastChanged(int idx, double min, double max) {
        if (!subContrastUpdating) {
            try {
                subContrastUpdating = true;
                MdaImage image = getImage();
                if (image instanceof MultiChannelImage) {
                    image.getSrc(idx).getLut().setContrastMinMax(min, max);
                    image.getSrc(idx).getLut().setAutoContrast(false);
                    updateLut();
                }
            } finally {
                subContrastUpdating = false;
            }
        }
    }

    /**
     * Stores the ChannelColor on the image and replaces the channel's lut with the colour's base
     * lut; checkbox changes come here too.
     */
    public void colorChanged(int idx, ChannelColor chanColor) {
        if (!subContrastUpdating) {
            MdaImage image = getImage();
            if (image instanceof MultiChannelImage) {
                ((MultiChannelImage) image).setColorRatio(idx, chanColor);
                image.getSrc(idx).getLut().setFullLut(chanColor.getRealBaseLut());
                updateLut();
            }
        }
    }

    /**
     * Not guarded by the flag, since only the auto box's action event reaches it.
     */
    public void autoContrast(int idx, boolean auto) {
        MdaImage image = getImage();
        if (image instanceof MultiChannelImage) {
            doAutoContrast(idx, image, auto);
            updateLut();
        }
    }

    /**
     * Turning auto on computes contrast from the channel's own image, using the mode the supplier
     * gives at call time. Turning it off only clears the flag and keeps the current min and max.
     */
    private void doAutoContrast(int idx, MdaImage image, boolean auto) {
        MdaImage src = image.getSrc(idx);
        src.getLut().setAutoContrast(auto);
        if (auto) {
            src.getLut().doAutoContrast(src, autoContrastMode.get());
        }
    }
}
