/*
 * Keeps a tree of image displayers in step, converts between view and pixel coordinates, and
 * carries mouse events through the tree. Each node that has a parent (mainImageDisplayer) passes
 * image, viewport, LUT, ROI, mask, sub-image and refresh calls up to the root. The root stores the
 * state, sets the updating flag across the whole tree, and then runs a recursive *Tmp method. That
 * method calls this node's protected hook unless listenersDisabled is set, then repeats on every
 * subdisplayer while holding that node's read lock. Readers such as getImage and getViewport also
 * go to the root, so the root's curImages, viewport and rois are what every node sees. Mouse
 * events go down the same tree, and a hook that returns false stops them reaching later
 * displayers.
 */
package controller.postAcquisition;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.imageTreatment.LutSpecialInterval;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.roi.RoiData;

import com.galrolia.utils.math.PointDouble;

import controller.ListenerManager;
import controller.configuration.camera.RoiCameraPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * this class is not intended to be used for message transmission (to send
 * messages use {@link ListenerManager}) it is just here to regroup images
 */
public abstract class ImageDisplayerBaseCtrl extends ListenerManager {

    /**
     * Callback used by processMouseEventRec for one displayer; returning false stops the event
     * from reaching any displayer visited after it.
     */
    private interface MouseEventConsumer {
        boolean process(ImageDisplayerBaseCtrl displayer, double x, double y);
    }

    /**
     * Holds one value per camera key plus the value most recently set under any key; curImages
     * falls back to that last value for unknown cameras, while viewport does not.
     */
    private static class DisplayerParam<T> {
        T lastParam;
        Map<String, T> cameraParam = new HashMap<>();
        private final boolean fallbackOnLastParam;

        DisplayerParam(boolean fallbackOnLastParam) {
            this.fallbackOnLastParam = fallbackOnLastParam;
        }

        /**
         * A null cameraName is stored as a real HashMap key and also becomes lastParam, so a later
         * get(null) and get of an unknown camera (with fallback) both return it.
         */
        public void set(String cameraName, T param) {
            cameraParam.put(cameraName, param);
            lastParam = param;
        }

        /**
         * Lookup rules: null camera gives lastParam; an unknown camera gives lastParam only when
         * fallbackOnLastParam is true, otherwise null; a known camera gives its stored value, even
         * if that value is null.
         */
        private T get(String camera) {
            if (camera == null) {
                return lastParam;
            } else if (!cameraParam.containsKey(camera)) {
                return fallbackOnLastParam ? lastParam : null;
            }
            return cameraParam.get(camera);
        }

        private void clear() {
            lastParam = null;
            cameraParam.clear();
        }
    }

    /**
     * Starts true and is set by the root around each broadcast; subclasses read it through
     * isUpdating to tell whether a tree-wide update is in progress.
     */
    private boolean updating = true;
    /**
     * Parent displayer; null means this node is the root that owns the shared state.
     */
    private ImageDisplayerBaseCtrl mainImageDisplayer;
    // Note that it contains several images in abstract image displayers: the
    // selected images
    private DisplayerParam<MdaImage> curImages = new DisplayerParam<>(true);
    // negative: sibling image at (-index - 1), otherwise index of the source image
    private int subImageIndex = -1;
    /**
     * Key used to pick this node's entry in the root's curImages and to find its ROI camera group;
     * setCameraName pushes it down to every subdisplayer.
     */
    private String cameraName;
    /**
     * Viewport rectangles expressed as fractions of the image size (the conversions below multiply
     * them by image width and height), keyed by ROI camera group.
     */
    private DisplayerParam<Viewport> viewport = new DisplayerParam<>(false);
    // subdisplayers
    private List<ImageDisplayerBaseCtrl> subDisplayer = new ArrayList<>();
    /**
     * Guards only the subDisplayer list: iterations take the read lock, attach and detach take the
     * write lock, and each node has its own lock.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Only the root's list is read, since getRoisCamera forwards to the parent; updateRoi mutates
     * it only on the root.
     */
    private List<RoiCameraPosition> rois = new ArrayList<>();

    // in case we don't want listener to be called because of a dependance
    // is used when adding an abstract image displayer
    private boolean disable = false;
    // in case listeners should be disable because there are listeners to the
    // top parent
    private boolean listenersDisabled = false;

    /**
     * Creates a root displayer with no parent; no change hooks fire because the parent does not
     * change.
     */
    public ImageDisplayerBaseCtrl() {
        this(null);
    }

    /**
     * init runs before the parent is attached, so subclass setup is done before setImageDisplayer
     * can call the change hooks; as with any overridable call from a Java constructor, subclass
     * field initializers have not run yet at this point.
     */
    public ImageDisplayerBaseCtrl(ImageDisplayerBaseCtrl imageDisplayer) {
        init();
        setImageDisplayer(imageDisplayer);
    }

    protected void init() {
    }

    /**
     * Turning disable on forces listeners off for this node and its whole subtree; turning it off
     * restores the parent's listenersDisabled value, or false for a root.
     */
    public void setDisable(boolean disable) {
        this.disable = disable;
        boolean newListenerDisabled = false;
        if (disable) {
            newListenerDisabled = true;
        } else if (mainImageDisplayer != null) {
            newListenerDisabled = mainImageDisplayer.listenersDisabled;
        }
        setListenersDisabled(newListenerDisabled);
    }

    /**
     * Pushes the flag down recursively without looking at each child's own disable field, so a
     * child that set disable itself is overridden here.
     */
    private void setListenersDisabled(boolean listenersDisabled) {
        this.listenersDisabled = listenersDisabled;
        lockReader();
        for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
            displayer.setListenersDisabled(listenersDisabled);
        }
        unlockReader();
    }

    /**
     * Moves this node under a new parent (or detaches it with null) and reports the change to this
     * subtree as if the image and ROIs had been replaced. The old image and ROIs are captured
     * before relinking because getImage and getRoisCamera read from the root, which changes.
     */
    public final void setImageDisplayer(ImageDisplayerBaseCtrl imageDisplayer) {
        ImageDisplayerBaseCtrl oldMain = mainImageDisplayer;
        MdaImage oldImage = getImage();
        List<RoiCameraPosition> oldRois = new ArrayList<>(getRoisCamera());
        if (mainImageDisplayer != null)
            mainImageDisplayer.removeSubDisplayer(this);
        mainImageDisplayer = imageDisplayer;
        if (mainImageDisplayer != null)
            mainImageDisplayer.addSubDisplayer(this);

        // handle special events
        List<RoiCameraPosition> newRois = mainImageDisplayer == null ? new ArrayList<>()
                : new ArrayList<>(mainImageDisplayer.getRoisCamera());
        // Collects the ROIs present under both the old and the new root, so that only real
        // differences are reported.
        Set<RoiCameraPosition> commonRois = new HashSet<>();
        for (RoiCameraPosition roi : oldRois) {
            if (newRois.contains(roi))
                commonRois.add(roi);
        }
        for (RoiCameraPosition roi : newRois) {
            if (oldRois.contains(roi))
                commonRois.add(roi);
        }
        List<RoiCameraPosition> roisToRemove = new ArrayList<>(oldRois);// present in this, absent in newone
        // Example: old {a, b}, new {b, c} gives common {b}, so c is reported as added and a as
        // removed, while newRois {b, c} is passed as the full list.
        List<RoiCameraPosition> roisToAdd = new ArrayList<>(newRois);
        roisToAdd.removeAll(commonRois);
        roisToRemove.removeAll(commonRois);

        // Hooks fire only when the parent really changes; onImageDisplayerChanged and
        // onImageChanged are called directly on this node, even when listenersDisabled is set,
        // while refreshTmp and roiChangedTmp also reach the subdisplayers.
        if (oldMain != mainImageDisplayer) {// we need to update behaviours
            onImageDisplayerChanged();
            onImageChanged(getCameraName(), oldImage, getImage());
            refreshTmp();
            roiChangedTmp(roisToAdd, Collections.emptyList(), roisToRemove, newRois);
            // there is no notion for jroisel/lut/camera => the shown cameras are
            // differents so we don't check them
        }
        // The parent's listener state is inherited only when this node has a parent and has not
        // been disabled explicitly.
        if (mainImageDisplayer != null && !disable) {
            setListenersDisabled(mainImageDisplayer.listenersDisabled);
        }
    }

    /**
     * Takes the parent's write lock, so it blocks while any broadcast holds that parent's read
     * lock; a hook running inside such a broadcast must not attach or detach children of a
     * displayer being iterated, because a held read lock cannot be upgraded to the write lock.
     */
    private void addSubDisplayer(ImageDisplayerBaseCtrl displayer) {
        lockWriter();
        subDisplayer.add(displayer);
        unlockWriter();
    }

    private void removeSubDisplayer(ImageDisplayerBaseCtrl displayer) {
        lockWriter();
        subDisplayer.remove(displayer);
        unlockWriter();
    }

    protected void onImageDisplayerChanged() {
    }

    /**
     * With a null group, every displayer passes isSameRoiCameraGroup, so the rectangle is stored
     * and reported on all of them.
     */
    public final void setViewport(Viewport viewport) {
        String roiCameraGroup = null;
        setViewport(roiCameraGroup, viewport);
    }

    /**
     * Always applied from the root so the whole tree receives the same rectangle; exceptions from
     * the broadcast are printed so that updating is still reset to false.
     */
    public final void setViewport(String camera, Viewport viewport) {
        if (mainImageDisplayer != null) {
            mainImageDisplayer.setViewport(camera, viewport);
        } else {
            setUpdating(true);
            try {
                // Change the window for the whole tree here as children could
                // have changed a little (=>to be consistent everywhere)
                onViewportChangedTmp(camera, viewport);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setUpdating(false);
        }
    }

    /**
     * Reads the root's value under the null key, which is the last viewport set under any group.
     */
    public Viewport getViewport() {
        String roiCameraGroup = null;
        return getViewport(roiCameraGroup);
    }

    /**
     * Returns the camera's ROI group when the camera is known and has one, otherwise the camera
     * name itself, so cameras without a group each form their own group.
     */
    private static String getRoiCameraGroup(String cameraName) {
        Camera camera = AllDevices.getCamera(cameraName);
        if (camera != null) {
            String roiGroup = camera.getRoiGroup();
            if (roiGroup != null)
                return roiGroup;
        }
        return cameraName;
    }

    /**
     * Only the root's map is read; because viewport has no fallback, a group never set returns
     * null.
     */
    public Viewport getViewport(String camera) {
        if (mainImageDisplayer != null) {
            return mainImageDisplayer.getViewport(camera);
        } else {
            return viewport.get(camera);
        }
    }

    /**
     * Uses this displayer's current image and the root's last viewport.
     */
    public PointDouble getEffIvSize(double ivWidth, double ivHeight) {
        return getEffIvSize(ivWidth, ivHeight, getViewport(), getImage());
    }

    /**
     * get the effective size of the imageview size If the image ratio is not
     * preserved then the view is smaller so take that into account
     */
    public static PointDouble getEffIvSize(double ivWidth, double ivHeight, Viewport viewport, MdaImage image) {
        // Shrinks one side of the view so the visible area keeps its aspect ratio. Example: full
        // viewport (width and height 1), image 200x100 gives imageRatio 2; a 400x400 view gives
        // canvasRatio 1, so the else branch sets height to 400*1/2 = 200, giving 400x200. An image
        // of 100x200 (ratio 0.5) would instead set width to 200. A null viewport or image returns
        // the size unchanged.
        if (viewport != null && image != null) {
            // keep ratio
            // we can only reduce the size because we conserver ratio
            // ivWidth/ivHeight=effwidth(*ivHeight)/effheight(*ivHeight)=effwidth/effheight
            double imageRatio = viewport.getWidth() * image.getWidth() / (viewport.getHeight() * image.getHeight());
            double canvasRatio = ivWidth / ivHeight;
            if (imageRatio < canvasRatio) {// ivheight too big
                ivWidth = ivWidth / canvasRatio * imageRatio;
            } else {// ivwidth too big
                ivHeight = ivHeight * canvasRatio / imageRatio;
            }
        }
        return new PointDouble(ivWidth, ivHeight);
    }

    /**
     * Maps a point in view coordinates to image pixels: x over the effective width gives a
     * fraction of the viewport, which is shifted by the viewport origin and scaled by the image
     * width. Example: view 400x400, image 200x100, full viewport at origin gives an effective size
     * of 400x200, so view (100, 50) becomes pixel (50, 25).
     */
    public PointDouble toPixelPoint(double viewWidth, double viewHeight, double x, double y) {
        PointDouble effIvSize = getEffIvSize(viewWidth, viewHeight);
        Viewport curViewport = getViewport();
        MdaImage image = getImage();
        if (curViewport != null && image != null) {
            return new PointDouble(
                    (x / effIvSize.getX() * curViewport.getWidth() + curViewport.getX()) * image.getWidth(),
                    (y / effIvSize.getY() * curViewport.getHeight() + curViewport.getY()) * image.getHeight());
        }
        return new PointDouble(0, 0);
    }

    /**
     * Inverse of toPixelPoint: pixel (50, 25) in the example above gives back view (100, 50).
     * Returns (0, 0) when there is no viewport or image.
     */
    public PointDouble toDisplayPoint(double viewWidth, double viewHeight, double x, double y) {
        PointDouble effIvSize = getEffIvSize(viewWidth, viewHeight);
        MdaImage image = getImage();
        Viewport curViewport = getViewport();
        if (curViewport != null && image != null) {
            return new PointDouble((x - curViewport.getX() * image.getWidth()) * effIvSize.getX()
                    / curViewport.getWidth() / image.getWidth(),
                    (y - curViewport.getY() * image.getHeight()) * effIvSize.getY() / curViewport.getHeight()
                            / image.getHeight());
        }
        return new PointDouble(0, 0);
    }

    /**
     * Same scaling as toPixelPoint without the viewport origin, so it suits lengths and offsets
     * rather than positions; in the example, a view distance of 100 becomes 50 pixels.
     */
    public PointDouble toPixelDistance(double viewWidth, double viewHeight, double x, double y) {
        PointDouble effIvSize = getEffIvSize(viewWidth, viewHeight);
        MdaImage image = getImage();
        Viewport curViewport = getViewport();
        if (curViewport != null && image != null) {
            return new PointDouble(x / effIvSize.getX() * curViewport.getWidth() * image.getWidth(),
                    y / effIvSize.getY() * curViewport.getHeight() * image.getHeight());
        }
        return new PointDouble(0, 0);
    }

    /**
     * Inverse of toPixelDistance: 50 pixels becomes 100 in the example view.
     */
    public PointDouble toDisplayDistance(double viewWidth, double viewHeight, double x, double y) {
        PointDouble effIvSize = getEffIvSize(viewWidth, viewHeight);
        MdaImage image = getImage();
        Viewport viewport = getViewport();
        if (image != null && viewport != null) {
            return new PointDouble(x * effIvSize.getX() / viewport.getWidth() / image.getWidth(),
                    y * effIvSize.getY() / viewport.getHeight() / image.getHeight());
        }
        return new PointDouble(0, 0);
    }

    protected void onViewportChanged(String camera, Viewport rect) {
    }

    /**
     * A null camera name on this node or a null group matches everything; otherwise the node's own
     * group must equal the event's group.
     */
    private boolean isSameRoiCameraGroup(String roiGroup) {
        String localCamera = getCameraName();
        return localCamera == null || roiGroup == null
                || Objects.equals(getRoiCameraGroup(localCamera), roiGroup);
    }

    /**
     * Every matching node stores the rectangle in its own map, but getViewport reads only the
     * root's; non-matching nodes still pass the call on to their children.
     */
    private final void onViewportChangedTmp(String roiGroup, Viewport rect) {
        if (isSameRoiCameraGroup(roiGroup)) {
            viewport.set(roiGroup, rect);
            if (!listenersDisabled) {
                onViewportChanged(roiGroup, rect);
            }
        }
        lockReader();
        for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
            try {
                displayer.onViewportChangedTmp(roiGroup, rect);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unlockReader();
    }
    // ########################################################
    // #################### lut ###############################
    // ########################################################

    private void unlockWriter() {
        lock.writeLock().unlock();
    }

    private void lockWriter() {
        lock.writeLock().lock();
    }

    private void unlockReader() {
        lock.readLock().unlock();
    }

    private void lockReader() {
        lock.readLock().lock();
    }

    // not one of the image has to contain the lut since concataed images
    // can be taken from different cameras
    public final ScaleAndLut getLut() {
        // Takes the LUT from the selected sibling or source image rather than from the combined
        // image, since its parts may come from different cameras.
        MdaImage subImage = getSubImage();
        return subImage == null ? null : subImage.getLut();
    }

    /**
     * Looks up the root's image for the given camera and picks this node's sub-image index inside
     * it.
     */
    public final ScaleAndLut getLut(String camera) {
        MdaImage subImage = extractSubImage(getSubImageIndex(), getImage(camera));
        return subImage == null ? null : subImage.getLut();
    }

    /**
     * Returns the live key set of this node's own map, not the root's; it may contain null if an
     * image was set without a camera.
     */
    public final Set<String> getCameras() {
        return curImages.cameraParam.keySet();
    }

    /**
     * Nothing is stored here; the call only asks every displayer, starting from the root, to react
     * through onLutChanged.
     */
    public final void updateLut() {
        if (mainImageDisplayer != null) {
            mainImageDisplayer.updateLut();
        } else {
            setUpdating(true);
            try {
                onLutChangedTmp();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setUpdating(false);
        }
    }

    private final void onLutChangedTmp() {
        if (!listenersDisabled) {
            onLutChanged();
        }

        lockReader();
        for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
            try {
                displayer.onLutChangedTmp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unlockReader();
    }

    protected void onLutChanged() {
    }

    // ########################################################
    // #################### Rois ##############################
    // ########################################################

    public final List<RoiData> getRoisData() {
        // Builds a new list from the root's ROIs, so changes to it do not affect the displayers.
        List<RoiData> res = new ArrayList<>();
        for (RoiCameraPosition roiCam : getRoisCamera()) {
            res.add(roiCam.getRoi());
        }
        return res;
    }

    public final List<RoiCameraPosition> getRoisCamera() {
        if (mainImageDisplayer != null)
            return mainImageDisplayer.getRoisCamera();
        return rois;
    }

    public final void addRoi(RoiCameraPosition roiCam) {
        updateRoi(Arrays.asList(roiCam), null, null);
    }

    public final void removeRoi(RoiCameraPosition roiCam) {
        updateRoi(null, null, Arrays.asList(roiCam));
    }

    public final void removeAllRois() {
        // Copies the list first so that updateRoi is not handed the root's own list while it is
        // being filtered and changed.
        updateRoi(null, null, new ArrayList<>(getRoisCamera()));
    }

    public final void changeRoi(RoiCameraPosition roiCam) {
        updateRoi(null, Arrays.asList(roiCam), null);
    }

    /**
     * Only the root filters and applies the change. Null collections count as empty. The copies
     * also protect the caller when the same list is passed for more than one argument, or when the
     * root's own list is passed.
     */
    public final void updateRoi(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
            Collection<RoiCameraPosition> removed) {
        if (mainImageDisplayer != null) {
            mainImageDisplayer.updateRoi(added, changed, removed);
        } else {
            // keep a copy of the lists i case it is the same list
            added = added != null ? new ArrayList<>(added) : new ArrayList<>();
            changed = changed != null ? new ArrayList<>(changed) : new ArrayList<>();
            removed = removed != null ? new ArrayList<>(removed) : new ArrayList<>();
            // check all the data are correct (faulty RoiListel will produce this kind of behaviour)
            added.removeAll(rois);
            changed.retainAll(rois);
            removed.retainAll(rois);
            // Nothing is broadcast when filtering leaves all three collections empty.
            if (!added.isEmpty() || !changed.isEmpty() || !removed.isEmpty()) {
                // Entries in changed are not replaced in the list; they are only passed to the
                // hooks.
                rois.addAll(added);
                rois.removeAll(removed);
                setUpdating(true);
                try {
                    roiChangedTmp(added, changed, removed, rois);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each ROI's shown flag is set only after the hooks have seen the change.
                for (RoiCameraPosition roi : added) {
                    roi.getRoi().getShownDevice().setValue(true);
                }
                for (RoiCameraPosition roi : removed) {
                    roi.getRoi().getShownDevice().setValue(false);
                }
                setUpdating(false);
            }
        }
    }

    private void roiChangedTmp(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
            Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
        if (!listenersDisabled) {
            roiChanged(added, changed, removed, all);
        }
        lockReader();
        for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
            try {
                displayer.roiChangedTmp(added, changed, removed, all);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unlockReader();
    }

    protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
            Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
    }

    /**
     * Recursion sets the same value on the whole subtree; callers reset it to false after catching
     * broadcast exceptions, so the flag does not stay stuck on true.
     */
    protected final void setUpdating(boolean enable) {
        updating = enable;
        lockReader();
        for (ImageDisplayerBaseCtrl sub : subDisplayer) {
            sub.setUpdating(updating);
        }
        unlockReader();
    }

    // ########################################################
    // #################### Special Lut #######################
    // ########################################################

    public final void updateSpecialLutInterval(LutSpecialInterval[] intervals) {
        // Writes the intervals into the LUT of the root's combined image for this node's camera
        // before broadcasting; when there is no image the broadcast still happens.
        if (mainImageDisplayer != null) {
            mainImageDisplayer.updateSpecialLutInterval(intervals);
        } else {
            MdaImage image = getImage();
            if (image != null) {
                image.getLut().setSpecialLutInterval(intervals);
            }
            setUpdating(true);
            try {
                onSpecialLutIntervalChangedTmp(intervals);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setUpdating(false);
        }
    }

    private void onSpecialLutIntervalChangedTmp(LutSpecialInterval[] intervals) {
        // Unlike several sibling broadcasts, the read lock is released in a finally block, so an
        // exception from the hook cannot leave it held.
        lock.readLock().lock();
        try {
            if (!listenersDisabled) {
                onSpecialLutIntervalChanged(intervals);
            }
            for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
                try {
                    displayer.onSpecialLutIntervalChangedTmp(intervals);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    protected void onSpecialLutIntervalChanged(LutSpecialInterval[] intervals) {
    }

    // ########################################################
    // #################### Image Mask ########################
    // ########################################################

    public final void updateImageMask() {
        // Like updateLut, this only triggers onImageMaskChanged across the tree from the root; no
        // mask state is kept here.
        if (mainImageDisplayer != null) {
            mainImageDisplayer.updateImageMask();
        } else {
            setUpdating(true);
            try {
                updateImageMaskTmp();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setUpdating(false);
        }

    }

    private void updateImageMaskTmp() {
        lock.readLock().lock();
        try {
            if (!listenersDisabled) {
                onImageMaskChanged();
            }
            for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
                try {
                    displayer.updateImageMaskTmp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    protected void onImageMaskChanged() {
    }

    // ########################################################
    // #################### Image ########################
    // ########################################################

    public final boolean isUpdating() {
        return updating;
    }

    /**
     * The camera comes from the image tags; for a null image this displayer's own camera name is
     * used, which is how noImage clears that camera's slot.
     */
    public final void setImage(MdaImage image) {
        String camera = null;
        if (image != null) {
            camera = MMTags.getCamera(image.getTags());
        } else {
            camera = getCameraName();
        }
        setImage(camera, image);
    }

    /**
     * Stores the image on the root under the given camera and broadcasts the change to the whole
     * tree.
     */
    public final void setImage(String camera, MdaImage image) {
        if (mainImageDisplayer != null) {
            mainImageDisplayer.setImage(camera, image);
        } else {
            // The current sub-image index is checked against the new image; if it has no entry at
            // the index (or there is no new image), the selection falls back to -1, the first
            // sibling.
            if (extractSubImage(getSubImageIndex(), image) == null)
                setSubImageIndex(-1);
            setUpdating(true);
            try {
                onImageChangedTmp(camera, image);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setUpdating(false);
        }
    }

    /**
     * Each node keeps its own copy of the camera map, but getImage reads only the root's. The old
     * image is read before set, so with a null or unknown camera it is the previous last image.
     */
    private final void onImageChangedTmp(String camera, MdaImage newImage) {
        MdaImage curOldImage = curImages.get(camera);
        curImages.set(camera, newImage);

        try {
            // The hook runs only when RoiCameraPosition.isIndexOk accepts this node's camera
            // together with the changed one; hook exceptions are printed so the children are still
            // updated.
            if (!listenersDisabled && RoiCameraPosition.isIndexOk(getCameraName(), camera)) {
                onImageChanged(camera, curOldImage, newImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lockReader();
        for (ImageDisplayerBaseCtrl sub : subDisplayer) {
            sub.onImageChangedTmp(camera, newImage);
        }
        unlockReader();
    }

    /**
     * Goes through the root, and the broadcast happens only when the value differs from the root's
     * current index.
     */
    public final void setSubImageIndex(int index) {
        if (mainImageDisplayer != null) {
            mainImageDisplayer.setSubImageIndex(index);
        } else {
            setUpdating(true);
            try {
                if (index != getSubImageIndex()) {
                    onSubImageIndexChangedTmp(getSubImageIndex(), index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setUpdating(false);
        }
    }

    private final void onSubImageIndexChangedTmp(int oldIndex, int newIndex) {
        lockReader();
        try {
            // Every node in the tree gets the new value, which keeps getSubImageIndex the same on
            // every displayer reached by the broadcast.
            subImageIndex = newIndex;
            if (!listenersDisabled) {
                onSubImageIndexChanged(oldIndex, newIndex);
            }
            for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
                try {
                    displayer.onSubImageIndexChangedTmp(oldIndex, newIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            unlockReader();
        }
    }

    protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
    }

    protected void onSubImageIndexChanged(int oldIndex, int newIndex) {
    }

    public ImageDisplayerBaseCtrl getMainImageDisplayer() {
        return mainImageDisplayer;
    }

    /**
     * Walks up to the root and reads its image for this node's camera. A null camera name, or a
     * camera the root has no entry for, falls back to the last image set under any camera.
     */
    public final MdaImage getImage() {
        ImageDisplayerBaseCtrl mainDisplayer = this;
        while (mainDisplayer.mainImageDisplayer != null) {
            mainDisplayer = mainDisplayer.mainImageDisplayer;
        }
        return mainDisplayer.curImages.get(getCameraName());
    }

    public final MdaImage getSubImage() {
        return extractSubImage(getSubImageIndex(), getImage());
    }

    // for a sub-image index, get the displayed properties
    private static MdaImage extractSubImage(int subImageIndex, MdaImage image) {
        if (image != null) {
            final List<MdaImage> imageList;
            final int index;
            if (subImageIndex < 0) {
                imageList = image.getSiblingImages();
                index = -subImageIndex - 1;
            } else {
                imageList = image.getSrcImages();
                index = subImageIndex;
            }
            if (index < imageList.size())
                return imageList.get(index);
        }
        return null;
    }

    /**
     * Same lookup as getImage() but with an explicit camera key, so null again means the last
     * image set.
     */
    public final MdaImage getImage(String camera) {
        ImageDisplayerBaseCtrl mainDisplayer = this;
        while (mainDisplayer.mainImageDisplayer != null) {
            mainDisplayer = mainDisplayer.mainImageDisplayer;
        }
        return mainDisplayer.curImages.get(camera);
    }

    public final int getSubImageIndex() {
        return subImageIndex;
    }

    /**
     * Runs refresh across the tree from the root; no state changes.
     */
    public final void requestRefresh() {
        if (mainImageDisplayer != null) {
            mainImageDisplayer.requestRefresh();
        } else {
            setUpdating(true);
            try {
                refreshTmp();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setUpdating(false);
        }
    }

    protected void refresh() {
    }

    private final void refreshTmp() {
        if (!listenersDisabled) {
            refresh();
        }
        lockReader();
        for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
            try {
                displayer.refreshTmp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unlockReader();
    }

    public final void mouseScrolledOnImage(double x, double y, double delta) {
        // The group is taken from the displayer where the event started and then checked against
        // every displayer in the tree.
        mouseScrolledOnImage(getRoiCameraGroup(getCameraName()), x, y, delta);
    }

    private final void mouseScrolledOnImage(String roiGroup, double x, double y, double delta) {
        if (mainImageDisplayer != null) {
            mainImageDisplayer.mouseScrolledOnImage(roiGroup, x, y, delta);
        } else {
            setUpdating(true);
            try {
                onMouseScrolledOnImageRec(roiGroup, x, y, delta);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setUpdating(false);
        }
    }

    protected boolean onMouseScrolledOnImage(double x, double y, double delta) {
        return true;
    }

    /**
     * Returns false as soon as a hook says so, which stops the loop here and in every ancestor, so
     * later subtrees never see the event. Example: root with children A and B, where A's hook
     * returns false, means B is skipped. Nodes that are filtered out leave eventValid true, so
     * their children still receive the event.
     */
    private final boolean onMouseScrolledOnImageRec(String roiGroup, double x, double y, double delta) {
        boolean eventValid = true;
        if (!listenersDisabled && isSameRoiCameraGroup(roiGroup)) {
            eventValid = onMouseScrolledOnImage(x, y, delta);
        }
        lockReader();
        Iterator<ImageDisplayerBaseCtrl> ite = subDisplayer.iterator();
        while (ite.hasNext() && eventValid) {
            ImageDisplayerBaseCtrl displayer = ite.next();
            try {
                eventValid = displayer.onMouseScrolledOnImageRec(roiGroup, x, y, delta);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unlockReader();
        return eventValid;
    }

    public final void mouseMovedOnImage(double x, double y) {
        // Each mouse kind differs only in which hook the lambda calls; routing, filtering and
        // early stop are shared in processMouseEvent.
        processMouseEvent(x, y, (d, xloc, yloc) -> d.onMouseMovedOnImage(xloc, yloc));
    }

    protected boolean onMouseMovedOnImage(double x, double y) {
        return true;
    }

    public final void mouseDraggedOnImage(double x, double y) {
        processMouseEvent(x, y, (d, xloc, yloc) -> d.onMouseDraggedOnImage(xloc, yloc));
    }

    protected boolean onMouseDraggedOnImage(double x, double y) {
        return true;
    }

    public final void mousePressedOnImage(double x, double y) {
        processMouseEvent(x, y, (d, xloc, yloc) -> d.onMousePressedOnImage(xloc, yloc));
    }

    protected boolean onMousePressedOnImage(double x, double y) {
        return true;
    }

    public final void mouseReleasedOnImage(double x, double y) {
        processMouseEvent(x, y, (d, xloc, yloc) -> d.onMouseReleasedOnImage(xloc, yloc));
    }

    protected boolean onMouseReleasedOnImage(double x, double y) {
        return true;
    }

    public final void mouseClickedOnImage(double x, double y, int clickCount) {
        // The public entry resolves the group from this node's camera before forwarding to the
        // root, so the group of the originating displayer is kept.
        mouseClickedOnImage(getRoiCameraGroup(getCameraName()), x, y, clickCount);
    }

    private final void mouseClickedOnImage(String roiGroup, double x, double y, int clickCount) {
        if (mainImageDisplayer != null) {
            mainImageDisplayer.mouseClickedOnImage(roiGroup, x, y, clickCount);
        } else {
            setUpdating(true);
            try {
                onMouseClickedOnImageRec(roiGroup, x, y, clickCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setUpdating(false);
        }
    }

    /**
     * The third argument receives the click count from onMouseClickedOnImageRec.
     */
    protected boolean onMouseClickedOnImage(double x, double y, int delta) {
        return true;
    }

    private final boolean onMouseClickedOnImageRec(String roiGroup, double x, double y, int clickCount) {
        boolean eventValid = true;
        if (!listenersDisabled && isSameRoiCameraGroup(roiGroup)) {
            eventValid = onMouseClickedOnImage(x, y, clickCount);
        }
        lockReader();
        Iterator<ImageDisplayerBaseCtrl> ite = subDisplayer.iterator();
        while (ite.hasNext() && eventValid) {
            ImageDisplayerBaseCtrl displayer = ite.next();
            try {
                eventValid = displayer.onMouseClickedOnImageRec(roiGroup, x, y, clickCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unlockReader();
        return eventValid;
    }

    private final void processMouseEvent(double x, double y, MouseEventConsumer consumer) {
        processMouseEvent(getRoiCameraGroup(getCameraName()), x, y, consumer);
    }

    /**
     * Every mouse event is handled from the root so the whole tree is traversed in one pass with
     * updating set.
     */
    private final void processMouseEvent(String roiGroup, double x, double y, MouseEventConsumer consumer) {
        if (mainImageDisplayer != null) {
            mainImageDisplayer.processMouseEvent(roiGroup, x, y, consumer);
        } else {
            setUpdating(true);
            try {
                processMouseEventRec(roiGroup, x, y, consumer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setUpdating(false);
        }
    }

    /**
     * Same traversal and early-stop rule as onMouseScrolledOnImageRec, with the hook call supplied
     * by the consumer.
     */
    private final boolean processMouseEventRec(String roiGroup, double x, double y, MouseEventConsumer consumer) {
        boolean eventValid = true;
        if (!listenersDisabled && isSameRoiCameraGroup(roiGroup)) {
            eventValid = consumer.process(this, x, y);
        }
        lockReader();
        Iterator<ImageDisplayerBaseCtrl> ite = subDisplayer.iterator();
        while (ite.hasNext() && eventValid) {
            ImageDisplayerBaseCtrl displayer = ite.next();
            try {
                eventValid = displayer.processMouseEventRec(roiGroup, x, y, consumer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unlockReader();
        return eventValid;
    }

    // ############################################################################
    // ###################### ABSTRACT
    // ############################################################################

    @Override
    public void clear() {
        // Clears images and viewports before detaching, so once the parent is gone getImage on
        // this node returns null. If there was a parent, the detach fires onImageChanged from the
        // parent's image to null and reports every ROI as removed. Subdisplayers stay attached to
        // this node.
        super.clear();
        curImages.clear();
        viewport.clear();
        setImageDisplayer(null);
    }

    public void noImage() {
        setImage(null);
    }

    public String getCameraName() {
        return cameraName;
    }

    /**
     * Overwrites the camera name on the whole subtree, so children end up with the same key for
     * their image and group lookups.
     */
    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
        lockReader();
        for (ImageDisplayerBaseCtrl sub : subDisplayer) {
            sub.setCameraName(cameraName);
        }
        unlockReader();
    }

}
