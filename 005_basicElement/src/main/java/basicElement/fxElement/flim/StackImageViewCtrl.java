/*
 * Drives a StackImageView from the current MdaImage: it chooses which thumbnail groups to show
 * when the image changes, fills them with source and sibling minis, and keeps the selected frame
 * in step with the sub-image index. A sub-image index encodes both groups in one int: a
 * non-negative value is a stack position, and computed position i is stored as -i-1, so 0 → -1 and
 * 2 → -3. A refresh and a LUT change both rerun the mini update.
 */
package basicElement.fxElement.flim;

import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.stackImage.postAcquisition.CalciumImage;
import basicElement.mda.stackImage.postAcquisition.MdaStackImage;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImage;

import javafx.scene.image.Image;

import utils.Utilities;

import view.displaySettings.ImageViewDisplaySettings;

public class StackImageViewCtrl extends ZoomableImageViewCtrl {

    /**
     * Caps past which a group is not shown at all: 11 sources or 6 siblings hide that group.
     */
    private static final int MAX_SRC_IMAGES = 10;
    private static final int MAX_SIBLING_IMAGES = 5;


    public StackImageViewCtrl(StackImageView view) {
        super(view);
        updateMiniImageView();
    }

    /**
     * Acts only when an image and curImageData exist and at least one group is shown, and only for
     * stack images that are not multi-channel. It resizes the view when the wanted counts differ,
     * pushes minis and tooltip names for each shown group, and then reselects the current
     * sub-image frame.
     */
    private void updateMiniImageView() {
        MdaImage image = getImage();
        if (image != null && curImageData != null && (getView().isMinisSiblingShown() || getView().isMinisStackShown())) {
            boolean isStackImage = image instanceof MdaStackImage
                    && !(image instanceof MultiChannelImage);
            if (isStackImage) {
                // Source thumbnails count only when the display setting allows stack images;
                // otherwise the stack group is sized to zero.
                int stackNb = ImageViewDisplaySettings.isStackImageDisplayed() ? image.getSrcImagesSize() : 0;
                getView().imageText.setText(image.getName());
                int computedImagesNb = image.getSiblingImageNumber();
                Utilities.runSafe(() -> {
                    int miniStackSize = getView().getMiniStackSize();
                    int miniComputedSize = getView().getMiniComputedSize();
                    // Rebuilds only when a count differs, because updateStackSize discards all
                    // thumbnails and resets the shown flags.
                    if (miniStackSize != stackNb || miniComputedSize != computedImagesNb)
                        getView().updateStackSize(computedImagesNb, stackNb);
                });
                if (getView().isMinisStackShown()) {
                    int idx = 0;
                    for (MdaImage srcImage : image.getSrcImages()) {
                        MdaImage displayedSrcImage = srcImage;

                        // Follows first sources through temporary images, so the thumbnail shows
                        // the first non-temporary ancestor, or a temporary image that has no
                        // sources.
                        while (displayedSrcImage != null && displayedSrcImage.isTempImage() && displayedSrcImage.getSrcImagesSize() > 0) {
                            displayedSrcImage = displayedSrcImage.getSrc(0);
                        }
                        // Skipped when a stream exists but has no images yet; idx still advances
                        // so later sources keep their positions.
                        if (displayedSrcImage != null && (displayedSrcImage.getStream() == null || displayedSrcImage.getStream().areImagesAvailable())) {
                            final int curI = idx;
                            if (displayedSrcImage.getLut().isAutoContrast()) {
                                double maxValue = 1 << displayedSrcImage.getBitDepth();
                                displayedSrcImage.getLut().setContrastMinMax((displayedSrcImage.getMin() / (1 << displayedSrcImage.getBitDepth())),
                                        (displayedSrcImage.getMax() / maxValue));
                            }
                            final Image fxMiniStack = displayedSrcImage.getFxMini();
                            final String name = displayedSrcImage.getName();
                            Utilities.runSafe(() -> {
                                getView().setMiniStackImage(curI, fxMiniStack);
                                getView().getStackToolTip(curI).set(name);
                            });
                        }
                        idx++;
                    }
                }

                if (getView().isMinisSiblingShown()) {
                    int idx = 0;
                    for (MdaImage siblingImage : image.getSiblingImages()) {
                        final int curI = idx;
                        // Auto-contrast is mapped to the range 0 to 1 of the bit depth. For
                        // example, 8 bits gives 256, so min 64 → 0.25 and max 192 → 0.75.
                        // Non-finite results fall back to 0 and 1, and calcium images keep their
                        // contrast.
                        if (siblingImage.getLut().isAutoContrast() && !(siblingImage instanceof CalciumImage)) {
                            double maxValue = 1 << siblingImage.getBitDepth();
                            double min = siblingImage.getMin() / maxValue;
                            double max = siblingImage.getMax() / maxValue;
                            if (!Double.isFinite(min))
                                min = 0;
                            if (!Double.isFinite(max))
                                max = 1;
                            siblingImage.getLut().setContrastMinMax(min, max);
                        }
                        final Image fxMiniStack = siblingImage.getFxMini();
                        Utilities.runSafe(() -> {
                            getView().setMiniComputedImage(curI, fxMiniStack);
                            getView().getComputedToolTip(curI).set(siblingImage.getName());
                        });
                        idx++;
                    }
                }
                selectIv(getSubImageIndex(), true);
            }
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
        updateMiniImageView();
    }

    @Override
    public StackImageView getView() {
        return (StackImageView) super.getView();
    }

    @Override
    public void clear() {
        getView().clearMinis();
        super.clear();
    }

    @Override
    protected void onLutChanged() {
        super.onLutChanged();
        updateMiniImageView();
    }

    @Override
    protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
        // Decides visibility from counts. For example, 3 sources and 1 sibling show both groups,
        // with the stack group only if the display setting allows it, while 1 source and 1 sibling
        // show neither. A multi-channel image counts as one source.
        int siblingImages = 0;
        int srcImages = 0;
        if (newImage != null) {
            siblingImages = newImage.getSiblingImageNumber();
            if (newImage instanceof MultiChannelImage) {
                srcImages = 1;
            } else {
                srcImages = newImage.getSrcImagesSize();
            }
        }
        boolean multiSrc = srcImages > 1 && srcImages <= MAX_SRC_IMAGES;
        boolean multiSibling = siblingImages > 1 && siblingImages <= MAX_SIBLING_IMAGES;
        boolean showSrcImages = (multiSrc || (srcImages == 1 && multiSibling))
                && ImageViewDisplaySettings.isStackImageDisplayed();
        boolean showSiblingImages = multiSibling || (siblingImages == 1 && multiSrc);
        getView().setMinisStackShown(showSrcImages);
        getView().setMinisSiblingShown(showSiblingImages);
        if (newImage != null) {
            // If the new image is one of its own siblings, its position becomes a negative
            // sub-index, e.g. position 1 → -2, so its computed frame is highlighted.
            int indexOf = newImage.getSiblingImages().indexOf(newImage);
            if (indexOf >= 0) {
                setSubImageIndex(-indexOf - 1);
            }
        }
        refresh();
    }

    @Override
    protected void onSubImageIndexChanged(int oldIndex, int newIndex) {
        super.onSubImageIndexChanged(oldIndex, newIndex);
        // The old frame is cleared before the new one is marked; the header shows the sub-image
        // name only for computed (negative) indices.
        selectIv(oldIndex, false);
        selectIv(newIndex, true);
        if (newIndex < 0 && getSubImage() != null)
            getView().imageText.setText(getSubImage().getName());
    }

    /**
     * Decodes the index: -3 → computed position 2, while non-negative values go to the stack group
     * unchanged.
     */
    private void selectIv(int index, boolean selected) {
        if (index < 0) {
            index = -index - 1;
            getView().selectComputedIv(index, selected);
        } else {
            getView().selectStackIv(index, selected);
        }
    }

    /**
     * Switches the displayed image to the clicked sibling when it exists, then sets the encoded
     * index, e.g. position 0 → -1.
     */
    public void computedImageViewClicked(int index) {
        int effIdx = -index - 1;
        MdaImage image = getImage();
        if (image != null && index < image.getSiblingImages().size()) {
            MdaImage mdaImage = image.getSiblingImages().get(index);
            setImage(mdaImage);
        }
        setSubImageIndex(effIdx);
    }

    /**
     * Stack positions are stored as sub-image indices unchanged.
     */
    public void stackImageViewClicked(int index) {
        setSubImageIndex(index);
    }

}
