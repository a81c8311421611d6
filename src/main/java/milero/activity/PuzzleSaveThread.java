/*
 * Saves a puzzle image on a worker thread. It scales the frame into a full-size mutable bitmap and
 * has PuzzleActivity draw every photo onto it. It then writes a PNG, adds it to the media store
 * and to the thumbnail database, and finally shrinks the preview. Cancellation works through
 * activity.threadId: the run sets it to this thread's id, each stage checks it still matches, and
 * a mismatch deletes any written file. After saving, the run posts either the pending dialog
 * message or a follow-up message chosen by the action code.
 */
package milero.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pritanor.ThumbnailDatabase;
import com.util.AppUtils;
import com.util.BitmapUtils;
import com.util.FileUtils;
import com.util.Logger;
import com.util.MediaFiles;

import java.io.File;

class PuzzleSaveThread extends Thread {

	final PuzzleActivity activity;
	int action;

	public PuzzleSaveThread(PuzzleActivity activity, int action) {
		super();
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void run() {
		// Stamping this thread's id lets a later save, or the activity, cancel this one by
		// changing threadId.
		activity.threadId = Thread.currentThread().getId();
		activity.canShare = !saveImage(action);
		// dirty follows the save result, so only a successfully saved file can be reused.
		activity.dirty = !activity.canShare;

		// Reset to 0, so no running save is recorded.
		activity.threadId = 0;

		// 检查并处理等待中的请求
		if (activity.hasPendingDialog) {
			activity.handler.removeMessages(activity.pendingDialogId);
			activity.handler.sendEmptyMessage(activity.pendingDialogId);
			activity.hasPendingDialog = false;
		} else if (action == 1602) {
			// removeMessages first, so at most one copy of the message sits in the queue.
			activity.handler.removeMessages(1603);
			activity.handler.sendEmptyMessage(1603);
		} else if (action == 1604) {
			activity.handler.removeMessages(1605);
			activity.handler.sendEmptyMessage(1605);
		}
	}

	/**
	 * 保存图片到内存卡
	 *
	 * @param purpose
	 *            保存目的，如下载还是分享
	 * @return true表示保存成功，否则为保存失败
	 */
	private synchronized boolean saveImage(int purpose) {
		boolean success = false;
		String path = null;
		// When canSave is false, nothing is touched and false is returned.
		if (activity.canSave()) {
			long id = Thread.currentThread().getId();
			try {
				Logger.debug("PuzzleActivity", "before init imageBitmap");
				// The frame bitmap is built lazily and kept on the activity for later saves.
				if (activity.frameBitmap == null) {
					activity.frameBitmap = activity.getFrameBitmap(activity.frameInfo);
				}

				activity.recycleBitmap(activity.previewBitmap);
				// Scaled to the frame size, then copied as a mutable ARGB_8888 bitmap so a Canvas
				// can draw on it.
				activity.previewBitmap = Bitmap.createScaledBitmap(activity.frameBitmap,
						activity.frameInfo.width, activity.frameInfo.height, true).copy(Bitmap.Config.ARGB_8888, true);
				success = activity.previewBitmap != null;
				if (success) {
					Logger.debug("PuzzleActivity", " imageBitmap.getWidth() = "
							+ activity.previewBitmap.getWidth());
					Logger.debug("PuzzleActivity", "imageBitmap.getHeight() = "
							+ activity.previewBitmap.getHeight());
				}
				Logger.debug("PuzzleActivity", "after init imageBitmap");

				// threadId不等于本线程ID表示保存已被其他线程取消
				if (activity.threadId == id && success) {
					// 绘制图片
					activity.canvas = new Canvas(activity.previewBitmap);
					activity.canvas.setDrawFilter(activity.drawFilter);
					activity.canvas.save();
					Logger.debug("PuzzleActivity", "before drawGrid");
					int photoCount = activity.imagePaths.size();
					// renderPuzzle returns how many photos it drew. The save goes on only when that
					// equals the number of image paths.
					boolean allPhotosDrawn = activity.renderPuzzle(activity.paint,
							activity.canvas) == photoCount;
					if (!allPhotosDrawn) {
						success = false;
					}

					Logger.debug("PuzzleActivity", "after drawGrid");
					activity.canvas.restore();
					// Checked again after the slow render, so a save cancelled during drawing
					// writes no file.
					if (activity.threadId == id && success) {
						Logger.debug("PuzzleActivity", "before saveImage");
						// 保存图片
						final int format = MediaFiles.TYPE_PNG;
						path = MediaFiles.nextImageName(format);
						success = MediaFiles.saveBitmap(activity.previewBitmap, path,
								format);
						Logger.debug("PuzzleActivity", "after saveImage");
						if (activity.threadId == id && success) {
							MediaFiles.addToMediaStore(path);

							activity.imagePath = path;
							activity.startTime = System.currentTimeMillis();

							// 新增数据库记录
							String name = path.substring(path
									.lastIndexOf(File.separator) + 1);

							// 获取缩放到(80,80)的缩略图
							int width = 80;
							int height = 80;
							// Decodes the saved file scaled to fit within 80 by 80 for the
							// database thumbnail.
							Bitmap thumb = BitmapUtils.decodeFileFit(path, width, height, Bitmap.Config.ARGB_8888);
							ThumbnailDatabase db = AppUtils.createThumbnailDatabase();
							// The save now counts as successful only if the thumbnail row was
							// inserted.
							success = db.insertThumbnail(name, activity.startTime, thumb);
							db.close();

							BitmapUtils.recycleBitmap(thumb);
							MediaFiles.saveCaptureNumber();

							Logger.debug("PuzzleActivity", "DataBaseHelper success = " + success);
						}
					}
				}

			} catch (OutOfMemoryError e) {
				Logger.debug("PuzzleActivity", "drawGrid OutOfMemoryError:" + e.toString());
				success = false;
			} catch (Exception e) {
				Logger.debug("PuzzleActivity", "drawGrid Exception:" + e.toString());
				success = false;
			}

			Logger.debug("PuzzleActivity", "while is over");

			// 如果保存已被取消，则删除文件
			if (activity.threadId != Thread.currentThread().getId()) {
				FileUtils.deletePath(path);
				success = false;
			}

			if (success) {
				if (activity.previewBitmap != null) {
					// On success the preview is kept at a third of its size, for example 1500x2400
					// becomes 500x800, which frees the full-size bitmap.
					final int w = activity.previewBitmap.getWidth()/3; // 缩小为三分之一作为预览
					final int h = activity.previewBitmap.getHeight()/3;
					Bitmap rescaled = BitmapUtils.scaleToFit(activity.previewBitmap, w, h);
					activity.recycleBitmap(activity.previewBitmap);
					activity.previewBitmap = rescaled;
				}
			} else {
				// On failure the preview is dropped, so the activity sees null.
				activity.recycleBitmap(activity.previewBitmap);
				activity.previewBitmap = null;
			}
		}
		return success;
	}

}
