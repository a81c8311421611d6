/*
 * Sets up the bottom control buttons of the camera screen. It finds them in a given view group,
 * routes their clicks through one ControlClickListener to settable callbacks, and keeps their
 * icons counter-rotated with the device through OrientationManager. It also shows the newest
 * capture as a rounded gallery thumbnail, and it pulses the capture icon through
 * ButtonAlphaHandler, which reads and writes the alpha and captureIcon fields directly. release
 * stops the pulse, frees the thumbnail bitmap and unregisters the orientation callback.
 */
package milero.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritanor.GifContent;
import com.pritanor.ThumbnailDatabase;
import com.ui.ViewRotator;
import com.util.AppUtils;
import com.util.BitmapUtils;
import com.util.FileUtils;
import com.util.OrientationCallback;
import com.util.OrientationManager;
import com.util.SharedPrefsUtil;
import milero.hd.R;

public class CaptureControlBar implements OrientationCallback
{

    public OnCaptureClickListener captureListener;
    OnEffectClickListener effectListener;
    OnGalleryClickListener galleryListener;
    OnModuleClickListener moduleListener;
    OnSettingClickListener settingListener;
    private Handler alphaHandler;
    /**
     * Current pulse alpha. ButtonAlphaHandler updates it, and it keeps its value between stop and
     * start, so a restarted pulse resumes where it left off.
     */
    int alpha;
    ImageView captureIcon;
    private ImageView captureButton;
    private ControlClickListener clickListener;
    private OnButtonsReadyListener buttonsListener;
    /**
     * Bitmap currently shown on the gallery button. It is owned here and recycled when replaced or
     * released.
     */
    private Bitmap galleryBitmap;
    private ImageView galleryButton;
    private ImageView moduleButton;
    private ImageView effectButton;
    private ImageView settingButton;
    private ViewGroup parent;

    public CaptureControlBar(Context context, ViewGroup viewgroup)
    {
        alpha = 255;
        parent = viewgroup;
        moduleButton = (ImageView)viewgroup.findViewById(R.id.button_module);
        captureButton = (ImageView)viewgroup.findViewById(R.id.button_capture);
        captureIcon = (ImageView)viewgroup.findViewById(R.id.button_capture_i);
        galleryButton = (ImageView)viewgroup.findViewById(R.id.button_gallery);
        effectButton = (ImageView)viewgroup.findViewById(R.id.ctl_button_effect);
        settingButton = (ImageView)viewgroup.findViewById(R.id.ctl_button_setting);
        captureIcon.setImageBitmap(null);
        // All six views start disabled until a caller enables them.
        setAllEnabled(false);
        // -1 is the default when no module was saved and shows the photo icon, the same as 0. Any
        // other unlisted value keeps the icon from the layout.
        switch(SharedPrefsUtil.getInt("CaptureModule", -1))
        {
        default:
            break;

        case 6:
            moduleButton.setImageResource(R.drawable.btn_model_tilt_shift);
            break;

        case 1:
            moduleButton.setImageResource(R.drawable.btn_model_panorama);
            break;

        case 3:
            moduleButton.setImageResource(R.drawable.btn_model_auto);
            break;

        case -1: 
        case 0:
            moduleButton.setImageResource(R.drawable.btn_model_photo);
            break;
        }
        clickListener = new ControlClickListener(this);
        moduleButton.setOnClickListener(clickListener);
        captureButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);
        effectButton.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);
        // This registration pairs with removeCallback in release. The first applyRotation aligns
        // the icons to the current rotation without waiting for a change.
        OrientationManager.getInstance().addCallback(this);
        applyRotation(0, OrientationManager.getInstance().getRotation());
        loadGalleryThumbnail(null);
        if(buttonsListener != null)
        {
            buttonsListener.onButtonsReady(moduleButton, effectButton, captureButton, settingButton, galleryButton);
        }
    }

    private void applyRotation(int from, int to)
    {
        // Angles are mirrored as 360 minus the value, so 90 becomes 270 and the icons turn
        // opposite to the device. Only the capture icon overlay rotates, not the capture button
        // itself.
        from = 360 - from;
        to = 360 - to;
        ViewRotator.rotateView(moduleButton, from, to);
        ViewRotator.rotateView(captureIcon, from, to);
        ViewRotator.rotateView(galleryButton, from, to);
        ViewRotator.rotateView(effectButton, from, to);
        ViewRotator.rotateView(settingButton, from, to);
    }

    public void release()
    {
        stopAlphaAnimation();
        galleryButton.setImageBitmap(null);
        BitmapUtils.recycleBitmap(galleryBitmap);
        OrientationManager.getInstance().removeCallback(this);
    }

    public void loadGalleryThumbnail(String path)
    {
        int height = 58;
        Drawable drawable = galleryButton.getBackground();
        int width;
        // Thumbnail size scaled from the button background
        if(drawable != null)
        {
            // Scales the base 58 px by the size of the background relative to 74 x 72. For
            // example, a 148 x 144 background gives 116 x 116, and no background gives 58 x 58.
            width = (drawable.getIntrinsicWidth() * 58) / 74;
            height = (drawable.getIntrinsicHeight() * 58) / 72;
        } else
        {
            width = 58;
        }
        Bitmap bitmap = null;
        if(FileUtils.fileExists(path))
        {
            bitmap = BitmapUtils.decodeFileCenterCrop(path, width, height, Bitmap.Config.ARGB_8888);
        } else
        if(!ThumbnailDatabase.isRestoring())
        {
            // Without a file, the newest record in the thumbnail database is used unless the
            // database is being restored. The database is closed whether or not it had records.
            ThumbnailDatabase thumbnaildatabase = AppUtils.createThumbnailDatabase();
            if(thumbnaildatabase.countRecords() > 0)
            {
                GifContent gifcontent = thumbnaildatabase.getLastRecord();
                if(gifcontent != null && gifcontent.thumb != null)
                {
                    bitmap = BitmapUtils.centerCrop(gifcontent.thumb, width, height);
                    gifcontent.recycleBitmap();
                } else
                {
                    bitmap = null;
                }
            }
            thumbnaildatabase.close();
        }
        if(bitmap != null && !bitmap.isRecycled())
        {
            // Corner radii are 15% of each side, such as 8.7 px on a 58 px thumbnail. The
            // unrounded source is recycled once the rounded copy exists.
            Bitmap rounded = BitmapUtils.roundCorners(bitmap, bitmap.getWidth() * 0.15F, bitmap.getHeight() * 0.15F);
            bitmap.recycle();
            galleryButton.setImageBitmap(rounded);
            // The old bitmap is recycled only after the button shows the new one, so the view
            // never draws a recycled bitmap.
            BitmapUtils.recycleBitmap(galleryBitmap);
            galleryBitmap = rounded;
        } else
        {
            // When no bitmap could be made, the stock gallery icon is shown instead.
            galleryButton.setImageResource(R.drawable.gallery_icon);
        }
    }

    public void setCaptureListener(OnCaptureClickListener oncaptureclicklistener)
    {
        captureListener = oncaptureclicklistener;
    }

    public void setEffectListener(OnEffectClickListener oneffectclicklistener)
    {
        effectListener = oneffectclicklistener;
    }

    public void setGalleryListener(OnGalleryClickListener ongalleryclicklistener)
    {
        galleryListener = ongalleryclicklistener;
    }

    public void setModuleListener(OnModuleClickListener onmoduleclicklistener)
    {
        moduleListener = onmoduleclicklistener;
    }

    public void setSettingListener(OnSettingClickListener onsettingclicklistener)
    {
        settingListener = onsettingclicklistener;
    }

    /**
     * Leaves the capture button and its icon alone, unlike setAllEnabled.
     */
    public void setButtonsEnabled(boolean enabled)
    {
        moduleButton.setEnabled(enabled);
        effectButton.setEnabled(enabled);
        settingButton.setEnabled(enabled);
        galleryButton.setEnabled(enabled);
    }

    public int getParentHeight()
    {
        int parentHeight = parent.getHeight();
        int height;
        // Before layout the height is 0, so the intrinsic height of the background is used
        // instead.
        if(parentHeight < 1)
        {
            height = parent.getBackground().getIntrinsicHeight();
        } else
        {
            height = parentHeight;
        }
        return height;
    }

    public void setAllEnabled(boolean enabled)
    {
        moduleButton.setEnabled(enabled);
        effectButton.setEnabled(enabled);
        captureButton.setEnabled(enabled);
        captureIcon.setEnabled(enabled);
        settingButton.setEnabled(enabled);
        galleryButton.setEnabled(enabled);
    }

    public void startAlphaAnimation()
    {
        if(alphaHandler == null)
        {
            alphaHandler = new ButtonAlphaHandler(this);
        }
        captureIcon.setImageResource(R.drawable.butn_selected);
        // Only one pulse loop may run, because a second message would double the step rate.
        if(!alphaHandler.hasMessages(0))
        {
            alphaHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onRotationChanged(int from, int to)
    {
        applyRotation(from, to);
    }

    public void setEffectEnabled(boolean enabled)
    {
        effectButton.setEnabled(enabled);
    }

    public void stopAlphaAnimation()
    {
        // Hides the icon and sets its view alpha to zero. Removing message 0 ends the loop,
        // because only the handler itself reposts it.
        captureIcon.setImageBitmap(null);
        captureIcon.setAlpha(0);
        if(alphaHandler != null)
        {
            alphaHandler.removeMessages(0);
        }
    }

    public void setCaptureEnabled(boolean enabled)
    {
        captureButton.setEnabled(enabled);
        captureIcon.setEnabled(enabled);
    }
}
