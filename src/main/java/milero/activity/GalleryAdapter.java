/*
 * Supplies one ZoomableImageView page per entry in activity.imageList. A page view is created the
 * first time a position needs one and kept in activity.holders, which DeleteConfirmListener trims
 * on delete. A loaded entry shows its thumbnail, or the larger previewBitmap at the current
 * position, and animates. Each such bind reschedules message 1904 for 500 ms later to decode that
 * preview. Entries not yet loaded show the icon bitmap.
 */
package milero.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pritanor.GifContent;
import com.ui.ZoomableImageView;

class GalleryAdapter extends BaseAdapter {
   final GalleryActivity activity;

   @Override
   public int getCount() {
      return activity.imageList.size();
   }//数量

   @Override
   public Object getItem(int position) {
      return activity.imageList.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View view, ViewGroup parent) {
      View targetView = null;

      // Guards against a position past the end, for example after imageList has shrunk.
      if (position >= activity.imageList.size()) {
         return null;
      }

      GifContent content = activity.imageList.get(position); //取得动画
      if (view == null) {
         // A new view is appended to holders, so its index there equals position only when
         // holders.size() was already position.
         if (position < activity.holders.size()) {
            targetView = activity.holders.get(position);
         } else {
            ZoomableImageView zoomImageView = new ZoomableImageView(activity);//创建组件
            targetView = zoomImageView;
            targetView.setLayoutParams(
                  new Gallery.LayoutParams(
                     Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));

            activity.holders.add(zoomImageView);
         }
      } else {
         targetView = view;
      }

      //设置属性,动画播放
      ZoomableImageView zoomableImage = (ZoomableImageView) targetView;
      zoomableImage.setIndex(position);
      zoomableImage.setViewSize(parent.getWidth(), parent.getHeight());

      if (content.thumb != null) {
         //当前位置已有预览图时显示预览图
         if (activity.position == position && activity.previewBitmap != null) {
            zoomableImage.setBitmap(activity.previewBitmap);
         } else {
            //直接显示
            zoomableImage.setBitmap(content.thumb);  //内存位图
         }
         zoomableImage.setLoaded(true);
         zoomableImage.playAnimation(); //启动动画显示
         // Removing before sending keeps a single pending 1904, so a burst of getView calls puts
         // the preview decode 500 ms after the last one.
         activity.handler.removeMessages(1904);//消息不再执行
         activity.handler.sendEmptyMessageDelayed(1904, 500L);
      } else {
         //没有加载，用默认图标
         zoomableImage.setLoaded(false);
         zoomableImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
         zoomableImage.setBitmap(activity.iconBitmap);
      }

      return targetView;
   }

   GalleryAdapter(GalleryActivity galleryActivity) {
      activity = galleryActivity;
   }
}
