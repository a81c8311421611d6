/*
 * Wraps the platform camera's Camera.Parameters for whichever camera CameraHolder currently holds.
 * The create factory picks a device-specific subclass from DeviceHelper.deviceId. The constructor
 * reads the parameters once and fills lists of preview sizes, picture sizes, focus modes, flash
 * modes, zoom ratios and ZSL modes from the comma-separated values the camera reports. Setters
 * write into the cached Parameters object and push it back through applyParameters, which replaces
 * the cache with the camera's own copy when the camera rejects it. After reset the cache is null,
 * so setters do nothing and getters that check it return their fallbacks.
 */
package com.camera.parameters;

import android.hardware.Camera;

import com.lanranex.CameraHolder;
import com.lanranex.Size;
import com.velraria.DeviceHelper;
import com.util.Logger;

import java.util.ArrayList;

public class CameraParameters {

  /**
   * Cached parameter set, null when no camera was open at construction and again after reset;
   * every accessor checks it before use.
   */
  private Camera.Parameters  parameters          = null;

  /**
   * All distinct positive sizes the camera reports, sorted widest first, or just the default size
   * when none parse.
   */
  protected ArrayList<Size>   previewSizes          = new ArrayList<Size>();
  protected ArrayList<Size>   pictureSizes          = new ArrayList<Size>();
  /**
   * Preferred lists hold the subset that passes filterStandardSizes, or the default size when
   * nothing passes; the picture-size queries search only these.
   */
  protected ArrayList<Size>   preferredPreviewSizes = new ArrayList<Size>();
  protected ArrayList<Size>   preferredPictureSizes = new ArrayList<Size>();

  protected ArrayList<String> flashModes            = new ArrayList<String>();

  protected ArrayList<String> focusModes            = new ArrayList<String>();

  protected ArrayList<Integer>  zoomRatios = new ArrayList<Integer>();

  /**
   * Values from "camera-mode-values"; setCameraMode accepts only these.
   */
  protected ArrayList<String> zslModes = new ArrayList<String>();

  public static CameraParameters create() {
    CameraParameters parameters = null;
    // the top byte of the device id selects the device-specific variant
    switch (DeviceHelper.deviceId & ~0xffffff) {
      case 83886080: {
        parameters = new HtcParameters();
        break;
      }
      case 16777216: {
        parameters = new MeizuParameters();
        break;
      }
      case 117440512: {
        parameters = new MotorolaParameters();
        break;
      }
      case 33554432: {
        parameters = new SamsungParameters();
        break;
      }
      // Any other top byte, including zero, gets the base class.
      default: {
        parameters = new CameraParameters();
        break;
      }
    }
    return parameters;
  }

  /**
   * A camera must already be open in CameraHolder; otherwise every list stays empty and the cache
   * stays null.
   */
  protected CameraParameters() {
    Camera camera = CameraHolder.getCamera();
    if (camera != null) {
      parameters = camera.getParameters();
      Logger.verbose("CameraParameters", parameters.flatten());

      // The cache is assigned first because the size initialisers fall back to
      // getDefaultPreviewSize and getDefaultPictureSize, which read it.
      initPreviewSizes(parameters);
      initPictureSizes(parameters);

      initFocusModes(parameters);
      initFlashModes(parameters);

      initZoomRatios(parameters);

      initZslModes(parameters);
    }
  }

  public void reset() {
    parameters = null;
    previewSizes.clear();
    pictureSizes.clear();
    preferredPreviewSizes.clear();
    preferredPictureSizes.clear();
    focusModes.clear();
    flashModes.clear();
    zoomRatios.clear();
    zslModes.clear();
  }

  /**
   * Strict comparison keeps the first of equally close sizes; null for an empty list. For example,
   * a target of 1000000 against 1280x720 (delta 78400) and 1280x960 (delta 228800) picks 1280x720.
   */
  private Size findClosestArea(int targetArea, ArrayList<Size> sizes) {
    Size result = null;

    int bestDelta = Integer.MAX_VALUE;
    for (Size size: sizes) {
      int curDelta = Math.abs((size.width * size.height) - targetArea);
      if (curDelta < bestDelta) {
        bestDelta = curDelta;
        result = size;
      }
    }

    return result;
  }

  /**
   * A size replaces the current pick only if its area, width and height deltas are each no larger
   * than the best so far. The first size always qualifies, so a non-empty list never gives null,
   * and later ties win. For a 1280x720 target, list [1280x960, 1600x600] keeps 1280x960: 1600x600
   * has the closer area (delta 38400) but a worse width delta (320 versus 0).
   */
  private Size findBestSize(int targetWidth, int targetHeight, ArrayList<Size> sizes) {
    Size result = null;

    int targetArea = targetWidth * targetHeight;

    int bestAreaDelta = Integer.MAX_VALUE;
    int bestWidthDelta = Integer.MAX_VALUE;
    int bestHeightDelta = Integer.MAX_VALUE;

    for (Size size: sizes) {

      int curAreaDelta = Math.abs((size.width * size.height) - targetArea);
      int curWidthDelta = Math.abs(size.width - targetWidth);
      int curHeightDelta = Math.abs(size.height - targetHeight);

      if ((curAreaDelta <= bestAreaDelta) && (curWidthDelta <= bestWidthDelta) && (curHeightDelta <= bestHeightDelta)) {
        bestAreaDelta = curAreaDelta;
        bestWidthDelta = curWidthDelta;
        bestHeightDelta = curHeightDelta;
        result = size;
      }
    }

    return result;
  }

  /**
   * Keeps sizes that are 4:3, 16:9, or have both sides divisible by 100, appending to resultList.
   * Only if none match does it take sizes with both sides divisible by 16; for example, 176x144 is
   * kept only in that second pass.
   */
  private void filterStandardSizes(ArrayList<Size> sizeList, ArrayList<Size> resultList) {
    for (int i = 0; i < sizeList.size(); i++) {
      Size size = sizeList.get(i);
      if ((size.width * 3 == size.height * 4) || (size.width * 9 == size.height * 16) || ((size.width % 100 == 0) && (size.height % 100 == 0))) {
        resultList.add(size);
      }
    }
    if (resultList.size() == 0) {
      // if standard sizes not found get size divisible by 16
      for (int i = 0; i < sizeList.size(); i++) {
        Size size = sizeList.get(i);
        if ((size.width % 16 == 0) && (size.height % 16 == 0)) {
          resultList.add(size);
        }
      }
    }
  }

  /**
   * Bounds are inclusive; a null or empty source gives null, which toSizeArray also maps to null.
   */
  protected ArrayList<Size> filterSizesByArea(ArrayList<Size> source, int minArea, int maxArea) {
    ArrayList<Size> result = null;
    if ((source != null) && (source.size() > 0)) {
      result = new ArrayList<Size>();
      for (int i = 0; i < source.size(); i++) {
        Size size = source.get(i);
        int area = size.width * size.height;
        if ((area >= minArea) && (area <= maxArea)) {
          result.add(size);
        }
      }
    }
    return result;
  }

  /**
   * When setParameters throws, the error is logged and the camera's current parameters are
   * returned instead, so the cache matches what the camera holds. With no camera the input comes
   * back unchanged.
   */
  protected Camera.Parameters applyParameters(Camera.Parameters params) {
    Camera camera = CameraHolder.getCamera();
    if (camera != null) {
      try {
        camera.setParameters(params);
      } catch (Exception e) {
        Logger.error("CameraParameters", "setParameters " + e.getMessage());
        params = camera.getParameters();
      }
    }
    return params;
  }

  protected void setParam(String name, String value) {
    if (parameters != null) {
      parameters.set(name, value);
      parameters = applyParameters(parameters);
    }
  }

  protected String getParam(String name, String defaultValue) {
    return (parameters != null) ? parameters.get(name) : defaultValue;
  }

  protected void setParamInt(String name, int value) {
    if (parameters != null) {
      parameters.set(name, value);
      parameters = applyParameters(parameters);
    }
  }

  /**
   * Returns the default when there is no cache, the key is absent or the value is not an integer.
   */
  protected int getParamInt(String name, int defaultValue) {
    int result = defaultValue;
    if (parameters != null) {
      String str = parameters.get(name);
      if (str != null) {
        try {
          result = Integer.parseInt(str);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * True when the key exists and its value is neither "unsupported" nor "false", compared
   * case-insensitively.
   */
  protected boolean isSupported(String name) {
    boolean result = false;

    if (parameters != null) {
      String options = parameters.get(name);
      result = ((options != null) && (options.equalsIgnoreCase("unsupported") == false)
          && (options.equalsIgnoreCase("false") == false));
    }

    return result;
  }

  /**
   * Splits on commas by hand and parses each piece with Size(String). Pieces with a zero dimension
   * are dropped and duplicates are skipped through Size.equals, so "640x480,320x240,640x480," adds
   * two sizes; the empty piece after the trailing comma parses as 0x0. The loop ends after the
   * piece that reaches the string's end.
   */
  protected void parseSizes(String sizeString, ArrayList<Size> result) {
    if ((sizeString != null) && (sizeString.length() > 0)) {
      int commaIdx = 0;
      int startPos = 0;
      do {
        commaIdx = sizeString.indexOf(",", startPos);
        if (commaIdx == -1) {
          commaIdx = sizeString.length();
        }
        Size size = new Size(sizeString.substring(startPos, commaIdx));
        startPos = commaIdx + 1;
        if (size != null) {
          if ((size.width > 0) && (size.height > 0)) {
            if (result.contains(size) == false) {
              result.add(size);
            }
          }
        }
      } while (commaIdx != sizeString.length());
    }
  }

  /**
   * Copies each Size so callers cannot change the stored lists; null for a null or empty list.
   */
  protected Size[] toSizeArray(ArrayList<Size> sizes) {
    Size[] result = null;

    if ((sizes != null) && (sizes.size() > 0)) {
      result = new Size[sizes.size()];

      for (int i = 0; i < result.length; i++) {
        result[i] = new Size(sizes.get(i));
      }
    }

    return result;
  }

  /**
   * Insertion sort into descending order by width, then height: [640x480, 1280x720, 640x360]
   * becomes [1280x720, 640x480, 640x360]. getLargestPictureSize relies on index 0 being the
   * widest.
   */
  protected void sortSizes(ArrayList<Size> sizes) {
    // insertion sort
    for (int i = 1; i < sizes.size(); i++) {
      Size current = sizes.get(i);
      int j = i - 1;
      while (j >= 0) {
        Size next = sizes.get(j);
        if ((current.width > next.width) || ((current.width == next.width) && (current.height > next.height))) {
          sizes.set(j + 1, next);
          sizes.set(j, current);
        } else {
          break;
        }
        j--;
      }
    }
  }

  protected void initFocusModes(Camera.Parameters params) {
    focusModes.clear();

    if (params != null) {
      String focusModeList = params.get("focus-mode-values");

      Logger.verbose("CameraParameters", "focus Modes = " + focusModeList);

      if (focusModeList != null) {
        // Values are stored exactly as split, without trimming.
        for (String mode: focusModeList.split(",")) {
          focusModes.add(mode);
        }
      }
    }
  }

  protected void initFlashModes(Camera.Parameters params) {
    flashModes.clear();

    if (params != null) {
      String flashModeList = params.get("flash-mode-values");

      Logger.verbose("CameraParameters", "flash Modes = " + flashModeList);

      if (flashModeList != null) {
        for (String mode: flashModeList.split(",")) {
          flashModes.add(mode);
        }
      }
    }
  }

  protected void initZoomRatios(Camera.Parameters params) {
    zoomRatios.clear();

    if (params != null) {
      // Each comma-separated entry is parsed as an integer.
      String zoomRatioList = getParam("zoom-ratios", null);

      Logger.verbose("CameraParameters", "zoom Ratios = " + zoomRatioList);

      if (zoomRatioList != null) {
        for (String ratio: zoomRatioList.split(",")) {
          zoomRatios.add(Integer.parseInt(ratio));
        }
      }
    }
  }

  protected void initZslModes(Camera.Parameters params) {
    zslModes.clear();

    if (params != null) {
      String zslModeList = params.get("camera-mode-values");

      Logger.verbose("CameraParameters", "ZSL Modes = " + zslModeList);

      if (zslModeList != null) {
        for (String mode: zslModeList.split(",")) {
          zslModes.add(mode);
        }
      }
    }
  }

  /**
   * An exception while reading or parsing is caught, so the preferred list is still filled from
   * whatever previewSizes holds at that point.
   */
  protected void initPreviewSizes(Camera.Parameters params) {
    try {
      previewSizes.clear();

      String previewSizeList = params.get("preview-size-values");
      Logger.verbose("CameraParameters", "preview Sizes = " + previewSizeList);
      parseSizes(previewSizeList, previewSizes);

      sortSizes(previewSizes);

      if (previewSizes.size() == 0) {
        previewSizes.add(getDefaultPreviewSize());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // check standard sizes only for preferred sizes
    filterStandardSizes(previewSizes, preferredPreviewSizes);

    if (preferredPreviewSizes.size() == 0) {
      preferredPreviewSizes.add(getDefaultPreviewSize());
    }
  }

  protected void initPictureSizes(Camera.Parameters params) {
    try {
      pictureSizes.clear();

      String pictureSizeList = params.get("picture-size-values");
      Logger.verbose("CameraParameters", "picture Sizes = " + pictureSizeList);
      parseSizes(pictureSizeList, pictureSizes);

      sortSizes(pictureSizes);

      if (pictureSizes.size() == 0) {
        pictureSizes.add(getDefaultPictureSize());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // check standard sizes only for preferred sizes
    filterStandardSizes(pictureSizes, preferredPictureSizes);

    if (preferredPictureSizes.size() == 0) {
      preferredPictureSizes.add(getDefaultPictureSize());
    }
  }

  public int getPreviewFormat() {
    return (parameters != null) ? parameters.getPreviewFormat() : 0;
  }

  /**
   * Prefers the "preview-size" string, then getPreviewSize; 640x480 when there is no cache or
   * either read throws.
   */
  public Size getDefaultPreviewSize() {
    Size result = new Size(640, 480);

    if (parameters != null) {
      try {
        String sizeStr = parameters.get("preview-size");
        if (sizeStr != null) {
          result = new Size(sizeStr);
        } else {
          android.hardware.Camera.Size size = parameters.getPreviewSize();
          result = new Size(size.width, size.height);
        }
      } catch (Exception e) {
      }
    }

    return result;
  }

  public Size getDefaultPictureSize() {
    Size result = new Size(640, 480);

    if (parameters != null) {
      try {
        String sizeStr = getParam("picture-size", null);
        if (sizeStr != null) {
          result = new Size(sizeStr);
        } else {
          android.hardware.Camera.Size size = parameters.getPictureSize();
          result = new Size(size.width, size.height);
        }
      } catch (Exception e) {
      }
    }

    return result;
  }

  /**
   * Searches only the preferred picture sizes; null when none fall in the range.
   */
  public Size[] getPictureSizesInRange(int minArea, int maxArea) {
    return toSizeArray(filterSizesByArea(preferredPictureSizes, minArea, maxArea));
  }

  public void setPreviewSize(int width, int height) {
    if (parameters != null) {
      parameters.setPreviewSize(width, height);
      parameters = applyParameters(parameters);
    }
  }

  public void setPictureSize(int width, int height) {
    if (parameters != null) {
      parameters.setPictureSize(width, height);
      parameters = applyParameters(parameters);
    }
  }

  /**
   * More than one mode is required, since a single mode leaves nothing to switch between.
   */
  public boolean hasFlashModes() {
    return (flashModes.size() > 1);
  }

  /**
   * Appends in the fixed order torch, auto, on, off, whatever order the camera listed them in; any
   * other modes are left out.
   */
  public void fillFlashModes(ArrayList<String> result) {
    if (flashModes.contains("torch")) {
      result.add("torch");
    }
    if (flashModes.contains("auto")) {
      result.add("auto");
    }
    if (flashModes.contains("on")) {
      result.add("on");
    }
    if (flashModes.contains("off")) {
      result.add("off");
    }
  }

  public void setFlashMode(String value) {
    setParam("flash-mode", value);
  }

  public boolean supportsAutoFocus() {
    return focusModes.contains("auto");
  }

  public boolean isZoomSupported() {
    return isSupported("zoom-supported");
  }

  public boolean isSmoothZoomSupported() {
    return isSupported("smooth-zoom-supported");
  }

  public int getMaxZoom() {
    return getParamInt("max-zoom", 1);
  }

  public int getZoom() {
    return getParamInt("zoom", 0);
  }

  public void setZoom(int value) {
    setParamInt("zoom", value);
  }

  public void setFocusMode(String value) {
    setParam("focus-mode", value);
  }

  public void setMeterMode(String value) {
    setParam("meter-mode", value);
  }

  /**
   * Values the camera did not list are ignored without any call to the camera.
   */
  public void setCameraMode(String value) {
    if (zslModes.contains(value)) {
      setParam("camera-mode", value);
    }
  }

  /**
   * Both keys are set before a single apply, so the camera receives them in one setParameters
   * call.
   */
  public void setOrientation(String value, int degrees) {
    if (parameters != null) {
      parameters.set("orientation", value);
      parameters.set("rotation", Integer.toString(degrees));
      parameters = applyParameters(parameters);
    }
  }

  public void setJpegQuality(int value) {
    setParamInt("jpeg-quality", value);
  }

  /**
   * Only sent when the camera reports the key at all.
   */
  public void setRedEyeReduction() {
    String val = getParam("redeye-reduction", null);
    if (val != null) {
      setParam("redeye-reduction", "enable");
    }
  }

  /**
   * A new list holding the same Size objects as previewSizes.
   */
  public ArrayList<Size> getPreviewSizes() {
    return new ArrayList<Size>(previewSizes);
  }

  /**
   * Copies the first sorted picture size into a new object; 640x480 when the list is empty.
   */
  public Size getLargestPictureSize() {
    Size result = new Size(640, 480);
    if (pictureSizes.size() > 0) {
      result.copyFrom(pictureSizes.get(0));
    }
    return result;
  }

  /**
   * Starts from the default picture size and overwrites it with findBestSize's pick from the
   * preferred list.
   */
  public Size getBestPictureSize(int w, int h) {
    Size result = getDefaultPictureSize();
    if ((preferredPictureSizes != null) && (preferredPictureSizes.size() > 0)) {
      result.copyFrom(findBestSize(w, h, preferredPictureSizes));
    }
    return result;
  }

  public Size getPictureSizeForArea(int targetArea) {
    Size result = getDefaultPictureSize();
    if ((preferredPictureSizes != null) && (preferredPictureSizes.size() > 0)) {
      result.copyFrom(findClosestArea(targetArea, preferredPictureSizes));
    }
    return result;
  }

}
