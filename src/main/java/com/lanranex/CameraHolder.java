/*
 * Holds the single platform camera for the whole process in static state. At class load it looks
 * up the multi-camera API by reflection and records each camera's facing and orientation, counting
 * back cameras. open releases any current camera, tries the requested id through open(int), falls
 * back to Camera.open(), and returns a new CameraManager only when a camera was obtained.
 * currentCameraId is -1 whenever no camera is held.
 */
package com.lanranex;

import android.hardware.Camera;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class CameraHolder {

  /**
   * CameraParameters and CameraManager reach the open camera only through getCamera.
   */
  private static Camera                   camera               = null;

  /**
   * Index into cameraInfos; -1 when no camera is held.
   */
  private static int                      currentCameraId      = 0;

  private static ArrayList<CameraInfo>    cameraInfos          = null;

  private static int                      backCameraCount      = 0;

  private static Class                    cameraInfoClass      = null;

  private static Method                   getCameraInfoMethod  = null;

  private static Method                   getCamerasCountMethod = null;

  private static Method                   openMethod           = null;

  static {
    // Must run before buildCameraInfoList, which calls the methods it looks up.
    initReflection();
    cameraInfos = buildCameraInfoList();
  }

  public static final int getNumberOfCameras() {
    return cameraInfos.size();
  }

  /**
   * An id at or beyond the list size skips straight to Camera.open() and records id 0; with two
   * cameras, open(5) opens the default camera. A thrown exception clears the state and is rethrown
   * wrapped.
   */
  public final static synchronized CameraManager open(int cameraId) throws CameraException {
    CameraManager result = null;

    releaseCamera();

    try {
      Camera newCamera = null;

      if (cameraId < cameraInfos.size()) {
        newCamera = openCameraById(cameraId);
        currentCameraId = cameraId;
      }

      if (newCamera == null) {
        newCamera = Camera.open();
        currentCameraId = 0;
      }

      camera = newCamera;

      if (camera == null) {
        currentCameraId = -1;
      }
    } catch (Exception e) {
      e.printStackTrace();
      camera = null;
      currentCameraId = -1;
      throw new CameraException(e);
    }

    if (camera != null) {
      result = new CameraManager();
    }

    return result;
  }

  private static Method findMethod(String methodName, Class[] parameterTypes) {
    Method result = null;
    try {
      result = Camera.class.getMethod(methodName, parameterTypes);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  private static void initReflection() {
    try {
      cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
      getCameraInfoMethod = findMethod("getCameraInfo", new Class[] {
        int.class,
        cameraInfoClass
      });
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }

    getCamerasCountMethod = findMethod("getNumberOfCameras", null);

    openMethod = findMethod("open", new Class[] {
      int.class
    });
  }

  /**
   * On any reflection failure the destination keeps its defaults: facing back, orientation 0.
   */
  private static void loadCameraInfo(int cameraId, CameraInfo dstCameraInfo) {
    if (cameraInfoClass != null) {
      try {
        Integer id = new Integer(cameraId);
        Object camInfo = cameraInfoClass.newInstance();

        getCameraInfoMethod.invoke(null, id, camInfo);

        Field facing = cameraInfoClass.getField("facing");
        Field orientation = cameraInfoClass.getField("orientation");

        dstCameraInfo.facing = facing.getInt(camInfo);
        dstCameraInfo.orientation = orientation.getInt(camInfo);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Assumes one camera when the count method is missing, fails, or returns a non-Integer.
   */
  private static int readCameraCount() {
    int result = 1;
    if (getCamerasCountMethod != null) {
      try {
        Object count = getCamerasCountMethod.invoke(null, (Object[])null);
        if (count instanceof Integer) {
          result = (Integer) count;
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  private static ArrayList<CameraInfo> buildCameraInfoList() {
    ArrayList<CameraInfo> result = new ArrayList<CameraInfo>();
    int cameraCount = readCameraCount();
    for (int i = 0; i < cameraCount; i++) {
      CameraInfo cameraInfo = new CameraInfo();
      loadCameraInfo(i, cameraInfo);
      result.add(cameraInfo);
      if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
        backCameraCount++;
      }
    }
    return result;
  }

  public final static int getBackCameraCount() {
    return backCameraCount;
  }

  private static Camera openCameraById(int cameraId) {
    Camera result = null;

    if (openMethod != null) {
      try {
        Object opened = openMethod.invoke(null, new Integer(cameraId));
        if (opened instanceof Camera) {
          result = (Camera) opened;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return result;
  }

  public final static boolean hasBackCamera() {
    return findBackCameraIndex() > -1;
  }

  public final static boolean hasFrontCamera() {
    return findFrontCameraIndex() > -1;
  }

  public final static int findFrontCameraIndex() {
    int result = -1;
    for (int i = 0; i < cameraInfos.size(); i++) {
      CameraInfo cameraInfo = cameraInfos.get(i);
      if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
        result = i;
        break;
      }
    }
    return result;
  }

  public final static int findBackCameraIndex() {
    int result = -1;
    for (int i = 0; i < cameraInfos.size(); i++) {
      CameraInfo cameraInfo = cameraInfos.get(i);
      if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
        result = i;
        break;
      }
    }
    return result;
  }

  /**
   * Falls back to camera 0 when no front camera is listed; openBackCamera does the same.
   */
  public static final CameraManager openFrontCamera() throws CameraException {
    int frontCameraIndex = findFrontCameraIndex();
    return (frontCameraIndex > -1) ? open(frontCameraIndex) : open(0);
  }

  public static final CameraManager openBackCamera() throws CameraException {
    int backCameraIndex = findBackCameraIndex();
    return (backCameraIndex > -1) ? open(backCameraIndex) : open(0);
  }

  public final static Camera getCamera() {
    return camera;
  }

  public static final CameraInfo getCurrentCameraInfo() {
    return (currentCameraId > -1) ? cameraInfos.get(currentCameraId) : null;
  }

  /**
   * The id is range-checked against the list before the lookup.
   */
  public static final boolean isCurrentFacingFront() {
    boolean result = false;
    if ((currentCameraId >= 0) && (currentCameraId < cameraInfos.size())) {
      CameraInfo cameraInfo = cameraInfos.get(currentCameraId);
      result = (cameraInfo != null) && (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT);
    }
    return result;
  }

  /**
   * Also sets currentCameraId to -1 when no camera was held.
   */
  public static final void releaseCamera() {
    if (camera != null) {
      camera.release();
      camera = null;
    }
    currentCameraId = -1;
  }
}
