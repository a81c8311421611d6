/*
 * Shows image records from a thumbnail database in a swipeable gallery, with a toolbar to share,
 * edit, delete or inspect the selected image and to switch to the capture or browser screens.
 * reloadImages reads the records and sorts them into imageList (file exists) and missingList (file
 * gone). Thumbnails and dimensions are then filled in lazily through loadBitmapAt,
 * findNearestUnloaded and preloadAround; an item whose size cannot be read moves from imageList to
 * missingList. On destroy, syncDatabase deletes the records whose files are still missing and
 * closes the database. Lifecycle callbacks post or cancel numbered handler messages instead of
 * doing most of their work directly.
 */
package milero.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

import com.garnobex.EffectPresets;
import com.pritanor.GifContent;
import com.pritanor.ThumbnailDatabase;
import com.talmetec.AnalyticsManager;
import com.ui.ZoomGallery;
import com.ui.ZoomableImageView;
import com.util.AppUtils;
import com.util.BitmapUtils;
import com.util.FileUtils;
import com.util.ImageSize;
import com.util.Logger;
import com.util.MediaFiles;
import com.util.MenuPopup;
import com.util.SharedPrefsUtil;
import milero.activity.share.ShareActivity;
import milero.dialog.ConfirmDialog;
import milero.dialog.FileInfoDialog;
import milero.share.net.ShareHelper;
import milero.hd.R;

public class GalleryActivity extends BaseActivity
  implements View.OnClickListener, View.OnTouchListener
{
  Gallery gallery;
  GalleryAdapter adapter;
  Handler handler;
  ThumbnailDatabase database;
  Bitmap iconBitmap, previewBitmap;
  /**
   * Items whose files exist; gallery positions index into this list, so removing an item shifts
   * every later position down by one.
   */
  ArrayList<GifContent> imageList = new ArrayList<GifContent>();
  /**
   * Records whose files could not be found or measured; it only grows until syncDatabase drains
   * it.
   */
  private ArrayList<GifContent> missingList = new ArrayList<GifContent>();
  ArrayList<ZoomableImageView> holders = new ArrayList<ZoomableImageView>();
  private Timer timer = new Timer();
  /**
   * Incremented on each pause by countPause; it is not reset here.
   */
  int pauseCount = 0;
  private static final String TAG = "GalleryActivity";

  private TextView imageCountText, effectText;
  ViewGroup noneLayout, imagesLayout;
  private ViewGroup galleryLayout;
  private View titleLayout, toolLayout, infoButton;
  /**
   * Index of the image to show, taken from the "image_position" extra in onCreate and onNewIntent
   * and passed on to BrowserActivity.
   */
  int position;
  boolean paused;
  private int toolbarWidth, toolbarHeight, backWidth, backHeight;
  private MenuPopup menuHelper;

  /**
   * Does nothing when index is not below count, so the labels keep their old text for an empty
   * list. For index 0 and count 5 the counter reads "1 / 5". A preset with no name resource (0)
   * shows as "Effect [  ]".
   */
  final void updateLabels(int index, int count) {
    if (index < count) {
      imageCountText.setText(String.format("%d / %d", index + 1, count));
      GifContent gc = imageList.get(index);
      int resid = EffectPresets.findPresetNameRes(gc.effectId);
      String effect;
      if (resid != 0)
        effect = getString(resid);
      else
        effect = "";
      effectText.setText(String.format("Effect [ %s ]", effect));
    }
  }

  private void setViewSize(View view, int width, int height) {
    ViewGroup.LayoutParams params = view.getLayoutParams();
    // Views without layout params are left unchanged rather than given new params.
    if (params != null) {
      params.width = width;
      params.height = height;
      view.setLayoutParams(params);
    }
  }

  private void setGalleryListeners(Gallery gallery) {
    gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));
    gallery.setOnItemClickListener(new GalleryItemClickListener(this));
  }

  /**
   * Loads the dimensions of a GifContent. If failed, the GifContent
   * will be removed from list, and will be removed from the database later on
   * onDestroy().
   * 
   * @param item GifContent to load
   */
  private void loadItemInfo(GifContent item) {
    if (item == null)
      return;
    // A null size means the file could not be read, so the item is dropped from the visible list
    // and queued for deletion from the database in syncDatabase.
    ImageSize size = BitmapUtils.readFileSize(MediaFiles.getRootDir() + item.name);
    if (size != null) {
      item.width = size.width;
      item.height = size.height;
    } else {
      missingList.add(item);
      imageList.remove(item);
    }
  }

  /**
   * Find the nearest GifContent that hasn't loaded a thumbnail,
   * within a specific radius.
   * 
   * @param position Currently playing position
   * @param radius Preload radius
   * @return The nearest unloaded index around position, -1 if nothing is found.
   */
  final int findNearestUnloaded(int position, int radius) {
    // The window is clamped to the list bounds, and max is exclusive. For position 3, radius 2 and
    // 4 items, it scans indices 1 to 3. It returns the lowest unloaded index in that window, not
    // necessarily the one closest to position.
    int max = position + radius + 1;
    int min = position - radius;
    if (min < 0)
      min = 0;
    if (max > imageList.size())
      max = imageList.size();
    for (; min < max; min++) {
      GifContent gifContent = imageList.get(min);
      if (gifContent == null)
        continue;
      if (null == gifContent.thumb) {
        return min;
      }
    }
    return -1;
  }

  final Bitmap decodeSuitBitmap(String imgPath) {
    Logger.verbose(TAG, "getSuitBitmap imgPath" + imgPath);
    Bitmap bitmap;
    ImageSize imgSize = BitmapUtils.readFileSize(imgPath);

    if (null == imgSize)
      bitmap = null;
    else {
      // The pixel budget is three screens' worth, capped at 1024*1024. For example, a 480x800
      // screen gives 1,152,000, which is capped to 1,048,576 pixels.
      int maxSize = AppUtils.getScreenShortSide() * 3 * AppUtils.getScreenLongSide();

      if (maxSize > (1024 * 1024)) {
        maxSize = (1024 * 1024);
      }
      bitmap = BitmapUtils.decodeFileWithMaxPixels(imgPath, maxSize, Bitmap.Config.ARGB_8888);
    }
    return bitmap;
  }

  /**
   * Loads the thumbnail (and the dimensions if missing) of a certain position,
   * except for the position is out of bound, or the position has been loaded.
   * 
   * @param position index in the image list
   */
  final void loadBitmapAt(int position) {
    if (position < 0 || position >= imageList.size())
      return;
    GifContent item = imageList.get(position);
    // A non-null thumb means the item is already loaded, so the same position is never decoded
    // twice.
    if (item == null || item.thumb != null)
      return;
    item.thumb = loadThumbnail(MediaFiles.getRootDir() + item.name);
    // A zero width or height means the dimensions have not been read yet; loadItemInfo may then
    // remove the item from imageList.
    if (item.width * item.height == 0)
      loadItemInfo(item);
  }

  private Bitmap loadThumbnail(String imgPath) {
    Bitmap bitmap;
    // Adding 7 before shifting right by 3 rounds up the division by 8. A 1080-pixel layout gives
    // 135, and 1081 gives 136. The thumbnail is decoded at about an eighth of the layout size in
    // the smaller ARGB_4444 format.
    int width = (imagesLayout.getWidth() + 7) >> 3;
    int height = (imagesLayout.getHeight() + 7) >> 3;
    bitmap = BitmapUtils.decodeFileFit(imgPath, width, height, Bitmap.Config.ARGB_4444);
    return bitmap;
  }

  /**
   * Starts a preload thread for a position.
   * 
   * @param position The position to preload around.
   * @param radius How many items on each side to preload.
   */
  final void preloadAround(final int position, final int radius) {
    new GalleryPreloadThread(this, position, radius).start();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // Finishes this screen and brings any existing CaptureActivity to the front instead of
      // stacking a new one.
      case R.id.button_camera:
        finish();
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        AnalyticsManager.getInstance().logSwitchValue("ToCapture", "FromCapture");
        break;
      case R.id.button_info:
        showInfo();
        break;
      case R.id.button_capture:
        ActivityStack.startActivityAndClose(this, CaptureActivity.class);
        finish();
        break;
      case R.id.button_share:
        // Blocks the share button for 200 ms so a double tap does not open two share screens.
        disableForMoment(view, 200);
        shareImage();
        logEvent("GalleryShare", null);
        break;
      case R.id.button_edit:
        openEdit();
        logEvent("GalleryEdit", null);
        break;
      case R.id.button_back:
        finish();
        AnalyticsManager.getInstance().logSwitchValue("ToHomePage", "FromCapture");
        break;
      case R.id.button_mode:
        ActivityStack.findActivity(BrowserActivity.class);
        // Passes the current position so the browser can open at the same image.
        intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("image_position", position);
        startActivity(intent);
        finish();
        break;
      case R.id.button_delete:
        confirmDelete();
        break;
    }
  }

  private void initBitmaps() {
    iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
    // The handler must exist before onCreate posts its first message, so this runs before the
    // intent is read.
    handler = new GalleryHandler(this);
    database = AppUtils.createThumbnailDatabase();
  }

  private void initViews() {
    noneLayout = (ViewGroup) findViewById(R.id.layout_none);
    imagesLayout = (ViewGroup) findViewById(R.id.layout_images);
    galleryLayout = (ViewGroup) findViewById(R.id.layout_gallery);
    titleLayout = findViewById(R.id.layout_title);
    toolLayout = findViewById(R.id.layout_tool);
    View button;
    button = findViewById(R.id.button_capture);
    button.setOnTouchListener(this);
    button.setOnClickListener(this);
    button = findViewById(R.id.button_back);
    button.setOnClickListener(this);
    button = findViewById(R.id.button_camera);
    button.setOnClickListener(this);
    button = findViewById(R.id.button_delete);
    button.setOnClickListener(this);
    button = findViewById(R.id.button_edit);
    button.setOnClickListener(this);
    button = findViewById(R.id.button_share);
    button.setOnClickListener(this);
    button = findViewById(R.id.button_mode);
    button.setOnTouchListener(this);
    button.setOnClickListener(this);
    infoButton = findViewById(R.id.button_info);
    infoButton.setOnClickListener(this);
    imageCountText = (TextView) findViewById(R.id.image_count);
    effectText = (TextView) findViewById(R.id.text_effect);
    // The gallery is built in code and filled to the size of its container. The adapter is set
    // before the listeners so selection callbacks see populated data.
    gallery = new ZoomGallery(this);
    galleryLayout.addView(gallery, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT));
    adapter = new GalleryAdapter(GalleryActivity.this);
    gallery.setAdapter(adapter);
    gallery.setSpacing(1);
    setGalleryListeners(gallery);
    setNoFilesTip();
  }

  private void showInfo() {
    FileInfoDialog fileInfoDialog = new FileInfoDialog(this, R.style.DialogStyle);
    // Uses the gallery's selected position as an index into imageList, so both must stay in step.
    fileInfoDialog.showFile(imageList.get(gallery.getSelectedItemPosition()));
  }

  final void reloadImages() {
    // missingList is not cleared here, so records found missing on earlier reloads stay queued for
    // deletion.
    holders.clear();
    imageList.clear();
    ArrayList<GifContent> images = new ArrayList<GifContent>();
    database.loadRecords(images, true);
    String rootDir = MediaFiles.getRootDir();
    for (GifContent item : images) {
      if (!FileUtils.fileExists(rootDir + item.name))
        missingList.add(item);
      else
        imageList.add(item);
    }
    images.clear();

    if (imageList.size() != 0) {
      imagesLayout.setVisibility(View.VISIBLE);
      noneLayout.setVisibility(View.GONE);
      // Only the thumbnail at the saved position is decoded before selecting it; neighbours are
      // left to the lazy loaders.
      loadBitmapAt(position);
      gallery.setSelection(position);
    } else {
      imagesLayout.setVisibility(View.GONE);
      noneLayout.setVisibility(View.VISIBLE);
    }
    // Runs in both branches; with an empty list updateLabels leaves the labels unchanged.
    updateLabels(position, imageList.size());
  }

  final void syncDatabase() {
    // Works on copies and clears the shared lists first, then recycles each loaded bitmap, so
    // later reads of imageList see nothing to draw.
    ArrayList<GifContent> images = new ArrayList<GifContent>(imageList);
    ArrayList<GifContent> missing = new ArrayList<GifContent>(missingList);
    imageList.clear();
    missingList.clear();
    for (GifContent image : images)
      image.recycleBitmap();
    images.clear();

    // Records are deleted only when the storage check returns zero or more. Otherwise the missing
    // list is dropped without touching the database.
    if (ActivityStack.availableStorageBytes() >= 0) {
      String rootDir = MediaFiles.getRootDir();
      // keep only the records whose files are still missing
      for (int i = missing.size() - 1; i >= 0; --i) {
        GifContent item = missing.get(i);
        if (FileUtils.fileExists(rootDir + item.name))
          missing.remove(i);
      }
      if (!missing.isEmpty()) {
        database.deleteRecords(missing);
        missing.clear();
      }
    } else {
      missing.clear();
    }
    // The database is closed whatever path was taken above, so nothing may use it after this call.
    database.close();
  }

  private void confirmDelete() {
    int index = gallery.getSelectedItemPosition();
    // Returns without a dialog when nothing is selected or the gallery is empty; the deletion
    // itself happens in DeleteConfirmListener.
    if (index < 0 || gallery.getCount() == 0)
      return;

    ConfirmDialog dialog = new ConfirmDialog(this, R.style.DialogStyle);
    dialog.setMessage(getResources().getString(R.string.gallery_dialog_delete));
    dialog.setPositiveText(R.string.common_ok);
    dialog.setNegativeText(R.string.common_cancel);
    dialog.setListener(new DeleteConfirmListener(this));
    dialog.show();
  }

  private void openEdit() {
    int index = gallery.getSelectedItemPosition();
    if (index > -1) {
      GifContent item = imageList.get(index);
      if (item != null) {
        // Closes any open PuzzleActivity before starting a new one with a single full image path.
        ActivityStack.finishActivitiesOf(PuzzleActivity.class);
        ArrayList<String> imageNames = new ArrayList<String>();
        imageNames.add(MediaFiles.getRootDir() + item.name);
        Intent intent = new Intent(this, PuzzleActivity.class);
        intent.putStringArrayListExtra("image_paths", imageNames);
        startActivity(intent);
      }
    }

  }

  private void shareImage() {
    int index = gallery.getSelectedItemPosition();
    if (index > -1) {
      GifContent item = imageList.get(index);
      if (item != null) {
        // Share the image
        final String imagePath = MediaFiles.getRootDir() + item.name;
        // When the preference is absent it defaults to false, so the full ShareActivity opens.
        // When it is true, a share dialog is shown over this screen instead.
        boolean one_share = SharedPrefsUtil.getBoolean("oneshot_share_swit", false);
        if (one_share) {
          ShareHelper.showShareDialog(imagePath, this);
        } else {
          Intent intent = new Intent(this, ShareActivity.class);
          intent.putExtra("image_path", imagePath);
          startActivity(intent);
        }
      }
    }
  }

  final void adjustLayout() {
    // Sizes are read from drawables once and cached, so layout changes on rotation reuse the same
    // base numbers.
    measureToolbar();
    View buttonCamera = findViewById(R.id.button_camera);
    View buttonDelete = findViewById(R.id.button_delete);
    View buttonEdit = findViewById(R.id.button_edit);
    View buttonShare = findViewById(R.id.button_share);
    View buttonMode = findViewById(R.id.button_mode);
    ImageView buttonBack = (ImageView) findViewById(R.id.button_back);
    int p;
    Configuration config = getResources().getConfiguration();
    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
      setViewSize(titleLayout, ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight);
      setViewSize(toolLayout, ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight);
      // Portrait: with a 100-pixel toolbar the bars are 100 high and the tool buttons get 20
      // pixels of padding on each side.
      p = toolbarHeight / 5;
      buttonCamera.setPadding(p, p, p, p);
      buttonDelete.setPadding(p, p, p, p);
      buttonEdit.setPadding(p, p, p, p);
      buttonShare.setPadding(p, p, p, p);
      setViewSize(buttonBack, backWidth, backHeight);
      setViewSize(buttonMode, backWidth, backHeight);
      p = backHeight / 4;
      buttonMode.setPadding(p, p, p, p);
    } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Landscape scales the bars and back-style buttons to three quarters and halves the relative
      // padding. A 100-pixel toolbar gives 75-pixel bars and 10-pixel padding.
      setViewSize(titleLayout, ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight * 3 / 4);
      setViewSize(toolLayout, ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight * 3 / 4);
      p = toolbarHeight / 10;
      buttonCamera.setPadding(p, p, p, p);
      buttonDelete.setPadding(p, p, p, p);
      buttonEdit.setPadding(p, p, p, p);
      buttonShare.setPadding(p, p, p, p);
      setViewSize(buttonBack, backWidth * 3 / 4, backHeight * 3 / 4);
      setViewSize(buttonMode, backWidth * 3 / 4, backHeight * 3 / 4);
      p = backHeight / 5;
      buttonMode.setPadding(p, p, p, p);
    }
  }

  private void measureToolbar() {
    // A zero product marks the size as not yet measured. If the drawable reports zero, the check
    // runs again on the next call.
    if (toolbarWidth * toolbarHeight == 0) {
      Drawable dl = getResources().getDrawable(R.drawable.gallery_title_portrait);
      toolbarWidth = dl.getIntrinsicWidth();
      toolbarHeight = dl.getIntrinsicHeight();
      if (toolbarWidth * toolbarHeight == 0)
        Logger.verbose("GalleryActivity", "toolbar size error");
    }
    if (backWidth * backHeight == 0) {
      Drawable dl = getResources().getDrawable(R.drawable.back_normal);
      backWidth = dl.getIntrinsicWidth();
      backHeight = dl.getIntrinsicHeight();
      if (backWidth * backHeight == 0)
        Logger.verbose("GalleryActivity", "back button size error");
    }
  }

  private void setNoFilesTip() {
    TextView view1 = (TextView) findViewById(R.id.none_tip_1);
    TextView view2 = (TextView) findViewById(R.id.none_tip_2);
    String tip = getResources().getString(R.string.gallery_no_files_tip);
    // The tip is split at its "%s" marker: the text before it goes to the first view and the text
    // after it (skipping the two marker characters) to the second. A tip without the marker fills
    // only the first view.
    int i = tip.indexOf("%s");
    if (i > -1) {
      view1.setText(tip.substring(0, i));
      view2.setText(tip.substring(i + 2));
    } else {
      view1.setText(tip);
    }
  }

  final void countPause() {
    pauseCount++;
  }

  /**
   * Temporarily disables a view and re-enables it after the given delay.
   * 
   * @param view the view to disable
   * @param delay delay in milliseconds
   */
  public void disableForMoment(View view, int delay) {
    view.setEnabled(false);
    // The timer task restores the view after the delay; the timer is cancelled in onDestroy, so
    // pending re-enables after that do not run.
    timer.schedule(new EnableViewTimerTask(this, view), delay);

  }

  /**
   * Shows or hides the title bar, the toolbar, the info button and the effect label together.
   */
  public void toggleControls() {
    int visibility = View.GONE;
    // Only the title bar's state decides the new visibility, and all four views are set to it,
    // keeping them in step.
    if (titleLayout.getVisibility() == View.GONE)
      visibility = View.VISIBLE;
    titleLayout.setVisibility(visibility);
    toolLayout.setVisibility(visibility);
    infoButton.setVisibility(visibility);
    effectText.setVisibility(visibility);
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    adapter.notifyDataSetChanged();
    // The presence check keeps repeated rotations from queuing more than one delayed 1904 message.
    // The adapter refresh happens at once, and the delayed message follows a second later.
    if (!handler.hasMessages(1904))
      handler.sendEmptyMessageDelayed(1904, 1000);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery);
    initBitmaps();
    initViews();
    Intent intent = getIntent();
    // Defaults to the first image when no position extra is given.
    if (intent != null)
      position = intent.getIntExtra("image_position", 0);
    // Posting with zero delay defers the work until after onCreate returns and the layout is in
    // place.
    handler.sendEmptyMessageDelayed(1905, 0);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (menuHelper == null)
      menuHelper = new MenuPopup(this);
    menuHelper.onCreateMenu(menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    // Removes the pending message posted by onPause before syncDatabase recycles bitmaps and
    // closes the database.
    handler.removeMessages(1901);
    holders.clear();
    syncDatabase();
    BitmapUtils.recycleBitmap(iconBitmap);
    timer.cancel();
    super.onDestroy();
  }

  @Override
  public boolean onMenuOpened(int featureId, Menu menu) {
    return menuHelper.togglePopup(featureId, menu, findViewById(R.id.layout_root));
  }

  @Override
  public void onNewIntent(Intent intent) {
    if (intent != null) {
      final int value = intent.getIntExtra("image_position", -1);
      // The -1 default marks "no extra", which keeps the current position.
      if (value != -1)
        position = value;
    }
    super.onNewIntent(intent);
  }

  @Override
  public void onPause() {
    paused = true;
    // Detaches bitmaps from every tracked view before the preview bitmap is recycled, so no view
    // keeps drawing a recycled bitmap.
    for (int i = 0; i < holders.size(); i++) {
      ZoomableImageView zv = holders.get(i);
      if (zv != null)
        zv.setBitmap(null);
    }
    BitmapUtils.recycleBitmap(previewBitmap);
    previewBitmap = null;
    countPause();
    // Schedules one message for 100 ms later and cancels the others that onResume and
    // onConfigurationChanged may have queued.
    handler.sendEmptyMessageDelayed(1901, 100);
    handler.removeMessages(1904);
    handler.removeMessages(1903);
    handler.removeMessages(1900);
    handler.removeMessages(1902);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    paused = false;
    // Makes the image area visible at once; the 1900 message posted after 100 ms carries the rest
    // of the resume work.
    handleResume();
    imagesLayout.setVisibility(View.VISIBLE);
    noneLayout.setVisibility(View.GONE);
    handler.sendEmptyMessageDelayed(1900, 100);
  }

  @Override
  public boolean onTouch(View v, MotionEvent ev) {
    int action = ev.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        switch (v.getId()) {
          case R.id.button_capture:
            v.setBackgroundResource(R.drawable.none_capture_touch);
            break;
          case R.id.button_back:
          case R.id.button_mode:
            v.setBackgroundResource(R.drawable.gallery_back_touch);
            break;
        }
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_OUTSIDE:
        switch (v.getId()) {
          case R.id.button_capture:
            v.setBackgroundResource(R.drawable.none_capture);
            break;
          case R.id.button_back:
          case R.id.button_mode:
            v.setBackgroundResource(R.drawable.gallery_back_normal);
            break;
        }
        break;
    }
    // Returning false lets the touch continue, so the click listener still fires after the pressed
    // background is swapped.
    return false;
  }

}
