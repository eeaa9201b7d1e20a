/*
 * Tracks camera devices and keeps a list of visible cameras and sub-cameras in step with device
 * events. setCameras registers init, close and parameter-change listeners for each device. A
 * camera enters the lookup maps only when its init event fires, and its close event removes it.
 * Sub-cameras are created lazily per channel index and share their parent's device entry.
 * Visibility is recomputed after init and after any parameter change. List-change listeners run
 * after setCameras, after a close, and after a visibility pass that reports a change.
 */
package basicElement.cameraManager;

import basicElement.device.CameraDevice;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.utils.consumer.RunnableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class CameraManager {
    /**
     * Maps a camera name to its device; sub-camera names map to their parent's device.
     */
    private Map<String, CameraDevice> mapCameraDevice = new HashMap<>();
    /**
     * Maps a camera name to its camera, including sub-cameras added by getSubCamera.
     */
    private Map<String, Camera> mapCamera = new HashMap<>();
    /**
     * Maps each initialized real camera to its sub-cameras, which grow lazily; the key set is the
     * loaded cameras.
     */
    private Map<Camera, List<Camera>> mapSubDevice = new HashMap<>();
    /**
     * Every device passed to the last setCameras call, whether or not it has been initialized.
     */
    private List<CameraDevice> allCamerasToLoad = new ArrayList<>();
    /**
     * Visible cameras in the order visibility passes added them.
     */
    private List<Camera> camerasList = new ArrayList<>();
    private RunnableList cameraListChangedListeners = new RunnableList();

    private EventDeviceDispatcher eventDispatcher;
    /**
     * Holds the exact listener instances so that removeListeners unregisters the same objects
     * addListeners registered.
     */
    private final class CameraListener{
        private CameraDevice cameraDevice;
        private Runnable initListener;
        private Runnable closeListener;
        private Consumer<Iterable<SubDeviceId>> paramChangedListener;

        public CameraListener(CameraDevice cameraDevice){
            this.cameraDevice = cameraDevice;
            this.initListener = () -> initCamera(cameraDevice);
            this.closeListener = () -> {
                clearCamera(cameraDevice);
                cameraListChangedListeners.run();
            };
            // Any parameter change on this device re-evaluates visibility for all loaded cameras;
            // the changed ids are ignored.
            this.paramChangedListener = ids -> updateSubCameraVisibility();
        }
        public void addListeners(){
            eventDispatcher.addDeviceInitListener(cameraDevice.getDeviceName(),initListener);
            eventDispatcher.addDeviceCloseListener(cameraDevice.getDeviceName(),closeListener);
            eventDispatcher.addAfterDeviceParamChangeListener(cameraDevice.getDeviceName(),paramChangedListener);
        }
        public void removeListeners(){
            eventDispatcher.removeDeviceInitListener(cameraDevice.getDeviceName(),initListener);
            eventDispatcher.removeDeviceCloseListener(cameraDevice.getDeviceName(),closeListener);
            eventDispatcher.removeAfterDeviceParamChangeListener(cameraDevice.getDeviceName(),paramChangedListener);
        }
    }

    private List<CameraListener> cameraListeners = new ArrayList<>();


    public CameraManager(EventDeviceDispatcher eventDispatcher){
        this.eventDispatcher = eventDispatcher;
    }


    /**
     * Drops all state and listeners for the previous cameras and clears those devices before
     * registering the new ones. Cameras become loaded only when their init event fires. mapCamera
     * is cleared here as well.
     */
    public void setCameras(List<CameraDevice> cameras){
        mapCameraDevice.clear();
        mapCamera.clear();
        camerasList.clear();
        mapSubDevice.clear();

        // Old listeners are unregistered before anything else, so events from the previous devices
        // no longer reach this manager.
        for(CameraListener cameraListener:cameraListeners){
            cameraListener.removeListeners();
        }
        cameraListeners.clear();
        // Listeners are notified here because the visible list has just been emptied.
        cameraListChangedListeners.run();

        for(CameraDevice oldLoadedCamera: allCamerasToLoad){
            oldLoadedCamera.clear();
        }
        allCamerasToLoad.clear();

        allCamerasToLoad.addAll(cameras);

        for(CameraDevice camera: cameras){
            CameraListener cameraListener = new CameraListener(camera);
            cameraListener.addListeners();
            cameraListeners.add(cameraListener);
        }
    }

    public List<CameraDevice> getAllCameras(){
        return allCamerasToLoad;
    }


    /**
     * Clearing first lets a repeated init replace the previous entry and drop its old sub-cameras
     * instead of keeping them.
     */
    private void initCamera(CameraDevice newCamera){
        clearCamera(newCamera);
        mapCameraDevice.put(newCamera.getCameraName(), newCamera);
        mapCamera.put(newCamera.getCameraName(), newCamera);
        mapSubDevice.put(newCamera, new ArrayList<>());
        updateSubCameraVisibility();
    }
    /**
     * Returns null for an unknown name or an index at or above getMaxNumberOfChannel. Otherwise
     * the sub-camera list grows up to the index, so asking for index 2 on an empty list creates
     * indexes 0, 1 and 2.
     */
    public synchronized Camera getSubCamera(String cameraName , int subCameraIndex){
        Camera camera = getCamera(cameraName);
        if(camera  == null){
            return null;
        }

        if(subCameraIndex < camera.getMaxNumberOfChannel()){
            List<Camera> subCameras = mapSubDevice.get(camera);
            while(subCameraIndex >= subCameras.size()){
                Camera subCamera = camera.createSubCamera(subCameras.size());
                // A sub-camera shares its parent's CameraDevice entry under its own name.
                mapCameraDevice.put(subCamera.getCameraName(), mapCameraDevice.get(camera.getCameraName()));
                mapCamera.put(subCamera.getCameraName(),subCamera);
                subCameras.add(subCamera);
            }
            return subCameras.get(subCameraIndex);
        }
        return null;
    }
    /**
     * Each loaded camera falls into one of three cases. Hidden: it and its sub-cameras are
     * removed. Visible with sub-cameras hidden: its sub-cameras are replaced by the camera itself.
     * Visible with sub-cameras shown: the camera is replaced by each visible sub-camera below
     * getMaxNumberOfChannel. Example: a visible camera with 3 channels and visible sub-cameras is
     * listed as sub-cameras 0, 1 and 2 instead.
     */
    public void updateSubCameraVisibility(){
        boolean modified = false;
        for(Map.Entry<Camera, List<Camera>> entry: mapSubDevice.entrySet()){
            final Camera camera = entry.getKey();
            if(camera.isCameraVisible()){
                if(camera.areSubCamerasVisible()){
                    modified |= camerasList.remove(camera);
                    int imageNumberPerTrigg = camera.getMaxNumberOfChannel();
                    for(int subIdx = 0; subIdx < imageNumberPerTrigg; subIdx++){
                        // Missing sub-cameras are created here, so the first pass also fills
                        // mapCamera with them.
                        Camera subCamera = getSubCamera(camera.getCameraName(), subIdx);
                        if(!camerasList.contains(subCamera) && subCamera.isCameraVisible()){
                            modified |= camerasList.add(subCamera);
                        }else if(!subCamera.isCameraVisible()){
                            modified |= camerasList.remove(subCamera);
                        }
                    }
                    // Removes sub-cameras whose index is at or above the current channel count;
                    // they stay cached in mapSubDevice.
                    for(int subIdx = imageNumberPerTrigg; subIdx < mapSubDevice.get(camera).size(); subIdx++){
                        modified |= camerasList.remove(mapSubDevice.get(camera).get(subIdx));
                    }

                }else{
                    camerasList.removeAll(entry.getValue());

                    if(!camerasList.contains(camera) && camera.isCameraVisible()){
                        modified |= camerasList.add(camera);
                    }
                }
            }else{
                modified |= camerasList.remove(camera);
                modified |= camerasList.removeAll(entry.getValue());
            }
        }

        if(modified){
            cameraListChangedListeners.run();
        }
    }


    /**
     * Removes the camera and its sub-cameras from the visible list and the name map, and drops its
     * sub-camera list; mapCameraDevice keeps its entries.
     */
    private void clearCamera(CameraDevice newCamera){
        camerasList.remove(newCamera);
        // getOrDefault covers a camera that was never initialized.
        List<Camera> subCameras = mapSubDevice.getOrDefault(newCamera, Collections.emptyList());
        camerasList.removeAll(subCameras);
        mapCamera.remove(newCamera.getCameraName());
        for(Camera subCamera: subCameras){
            mapCamera.remove(subCamera.getCameraName());
        }
        mapSubDevice.remove(newCamera);
    }

    /**
     * @return a copy of the list of visible cameras
     */
    public List<Camera> getVisibleCameras(){
        return new ArrayList<>(camerasList);
    }

    /**
     * @return the loaded cameras
     */
    public Collection<Camera> getRealCameras(){
        // Returns the live key set view, not a copy.
        return mapSubDevice.keySet();
    }
    
    public CameraDevice getCameraDevice(String cameraName){
        return mapCameraDevice.get(cameraName);
    }

    /**
     * Linear search by device name over all registered devices, loaded or not; returns null when
     * none matches.
     */
    public CameraDevice getCameraByDeviceId(String name){
        for(CameraDevice camera: allCamerasToLoad){
            if(camera.getDeviceName().equals(name)){
                return camera;
            }
        }
        return null;
    }

    public Collection<CameraDevice> getCameraDevices(){
        return mapCameraDevice.values();
    }

    public Camera getCamera(String cameraName){
        return mapCamera.get(cameraName);
    }


    public void addOnCameraListChangeListener(Runnable r){
        cameraListChangedListeners.add(r);
    }

    public void removeOnCameraListChangeListener(Runnable r){
        cameraListChangedListeners.remove(r);
    }

    /**
     * Only devices registered by setCameras at call time get the listener.
     */
    public void addAfterParamChangeListener(Consumer<Iterable<SubDeviceId>> listener){
        for(CameraDevice camera : getAllCameras()){
            eventDispatcher.addAfterDeviceParamChangeListener(camera.getDeviceName(), listener);
            if(camera.getDeviceName().equals(camera.getCameraName())){
                eventDispatcher.addAfterDeviceParamChangeListener(camera.getCameraName(), listener);
            }
        }
    }

    public void removeAfterParamChangeListener(Consumer<Iterable<SubDeviceId>> listener){
        for(CameraDevice camera : getAllCameras()){
            eventDispatcher.removeAfterDeviceParamChangeListener(camera.getDeviceName(), listener);
            if(camera.getDeviceName().equals(camera.getCameraName())){
                eventDispatcher.removeAfterDeviceParamChangeListener(camera.getCameraName(), listener);
            }
        }
    }

}
