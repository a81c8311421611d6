/*
 * Backs the upload manager list with one row per task in the task manager, drawn from the task
 * state, the thumbnail cache and the task's site name. The retry and delete buttons of every row
 * share this adapter as their click listener and find their task through the Integer position tag
 * set in getView. Both actions hand the blocking work to RetryUploadThread or DeleteUploadThread
 * after changing the task state on the UI thread.
 */
package milero.activity.share;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.util.ToastHelper;

import java.io.File;

import milero.hd.R;
import milero.share.ShareTask;
import milero.share.net.ShareConfig;
import milero.share.net.ShareHelper;

class UploadTaskAdapter extends BaseAdapter implements View.OnClickListener {
    final UploadManager manager;

    UploadTaskAdapter(UploadManager manager) {
        super();
        this.manager = manager;
    }

    public int getCount() {
        return manager.taskManager.getTaskCount();
    }

    public Object getItem(int i) {
        return Integer.valueOf(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Rows are reused. The views are looked up once at inflate and kept in an UploadViewHolder on
     * the row tag. Each state branch therefore resets the widgets it uses, because a reused row
     * still shows its previous task.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        UploadViewHolder holder = null;

        if (view == null) {
            holder = new UploadViewHolder();
            view = LayoutInflater.from(manager).inflate(R.layout.item_upload_manager, null);
            holder.thumb = (ImageView) view.findViewById(R.id.task_thumb);
            holder.nameView = (TextView) view.findViewById(R.id.task_image_name);
            holder.sizeView = (TextView) view.findViewById(R.id.task_image_size);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.task_progress);
            holder.siteView = (TextView) view.findViewById(R.id.task_site_name);
            holder.indicator = (ImageView) view.findViewById(R.id.task_indicater);
            holder.retryButton = (Button) view.findViewById(R.id.butn_retry);
            holder.deleteButton = (Button) view.findViewById(R.id.butn_delete);
            view.setTag(holder);

        } else {
            holder = (UploadViewHolder) view.getTag();
        }
        holder.retryButton.setTag(Integer.valueOf(i));
        holder.retryButton.setOnClickListener(this);
        holder.deleteButton.setTag(Integer.valueOf(i));
        holder.deleteButton.setOnClickListener(this);
        ShareTask shareTask = manager.taskManager.getTask(i);
        // The states used here are -1 failed, 0 uploading, 1 done and 2 waiting. Any other value
        // leaves the state widgets as the reused row had them.
        switch (shareTask.getTaskState()) {
            default:
                break;

            case -1: {
                holder.progressBar.setVisibility(View.GONE);
                holder.indicator.setVisibility(View.VISIBLE);
                holder.indicator.setImageResource(R.drawable.share_fail);
                holder.retryButton.setVisibility(View.VISIBLE);
                // Sizes below 1024 show in KB. Larger sizes are divided by 1024 and shown in MB
                // with two decimals in the default locale, so 800 gives 800KB and 1536 gives
                // 1.50MB.
                int size = shareTask.getRealSize();
                if (size < 1024) {
                    holder.sizeView.setText(String.valueOf(size) + "KB");
                } else {
                    holder.sizeView.setText(String.format("%.2f", size / 1024F) + "MB");
                }
                holder.sizeView.setVisibility(View.VISIBLE);
                break;
            }

            case 0: {
                holder.indicator.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.GONE);
                int size = shareTask.getRealSize();
                if (size < 1024) {
                    holder.sizeView.setText(String.valueOf(size) + "KB");
                } else {
                    holder.sizeView.setText(String.format("%.2f", size / 1024F) + "MB");
                }
                holder.sizeView.setVisibility(View.VISIBLE);
                break;
            }

            //upload success view
            case 1: {
                holder.progressBar.setVisibility(View.GONE);
                holder.indicator.setVisibility(View.VISIBLE);
                holder.indicator.setImageResource(R.drawable.share_succ);
                holder.retryButton.setVisibility(View.GONE);
                int size = shareTask.getRealSize();
                if ((size < 1024)) {
                    holder.sizeView.setText(String.valueOf(size) + "KB");
                } else {
                    holder.sizeView.setText(String.format("%.2f", size / 1024F) + "MB");
                }
                holder.sizeView.setVisibility(View.VISIBLE);
                break;
            }

            //upload wait view
            case 2: {
                holder.progressBar.setVisibility(View.GONE);
                holder.indicator.setVisibility(View.VISIBLE);
                holder.indicator.setImageResource(R.drawable.upload_manager_wait);
                holder.retryButton.setVisibility(View.GONE);
                holder.sizeView.setVisibility(View.GONE);
                break;
            }
        }
        // A missing thumbnail falls back to the app icon until ThumbnailLoadThread caches it and
        // posts a refresh.
        if (manager.bitmapCache.containsKey(shareTask.getSourceFilePath())) {
            holder.thumb.setImageBitmap((Bitmap) manager.bitmapCache.get(shareTask.getSourceFilePath()));
        } else {
            holder.thumb.setImageResource(R.drawable.icon);
        }
        String s = shareTask.getSourceFilePath();
        // Keeps only the part after the last separator. With no separator, lastIndexOf gives -1
        // and the whole path is kept.
        s = s.substring(1 + s.lastIndexOf(File.separatorChar));
        holder.nameView.setText(s);
        // The site label comes from the same label table SnsListAdapter uses, at the index of the
        // task's sns name.
        holder.siteView.setText(ShareConfig.snsLabels[ShareHelper.getShareIndex(shareTask.getSnsName())]);

        return view;
    }

    public void onClick(View view) {
        // The tag is the Integer position set in getView. If no task is found at that position,
        // the click does nothing.
        int pos = (Integer) view.getTag();
        ShareTask shareTask = manager.taskManager.getTask(pos);
        if (shareTask == null) {
            return;
        }
        switch (view.getId()) {
            default:
                return;

            case R.id.butn_retry:
                // Only failed tasks are retried. With network type 0 a toast is shown and the list
                // is not refreshed. Otherwise the task is marked waiting before the worker thread
                // re-queues it, so the row shows the wait icon at once.
                if (shareTask.getTaskState() == -1) {
                    if (ShareHelper.getNetworkType(manager) == 0) {
                        ToastHelper.show(manager.getApplicationContext(), R.string.share_network_unavailable, Toast.LENGTH_SHORT);
                        return;
                    } else {
                        shareTask.setTaskState(2);
                        new RetryUploadThread(this, shareTask).start();
                    }
                }
                manager.uploadAdapter.notifyDataSetChanged();
                return;


            case R.id.butn_delete:{
                // A task that is still uploading has its transfer cancelled on a worker thread and
                // is marked failed. Any task, whatever its state, is then removed at its position.
                if (shareTask.getTaskState() == 0) {
                    new DeleteUploadThread(this, shareTask).start();
                    shareTask.setTaskState(-1);
                }
                manager.taskManager.removeTask(pos);
                return;
            }


        }
    }
}
