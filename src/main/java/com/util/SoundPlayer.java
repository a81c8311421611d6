/*
 * Plays one short sound at a time through a single MediaPlayer. playResource and playUri release
 * any current player and create a new one for a raw resource or a URI, and play then starts it.
 * When playback completes or fails, the player is released, so another sound must be loaded before
 * play does anything.
 */
package com.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class SoundPlayer
    implements android.media.MediaPlayer.OnCompletionListener, android.media.MediaPlayer.OnErrorListener
{

    protected Context context;
    protected String currentPath;
    protected MediaPlayer player;
    protected int resId;

    public SoundPlayer(Context context)
    {
        player = null;
        resId = 0;
        this.context = context;
    }

    /**
     * Frees the native player and clears the recorded source; with no player loaded it only resets
     * the fields.
     */
    public void release()
    {
        resId = 0;
        currentPath = null;
        if(player != null)
        {
            player.release();
            player = null;
        }
    }

    public void playResource(int rawId)
    {
        release();
        if(resId != rawId)
        {
            player = MediaPlayer.create(context, rawId);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            resId = rawId;
        }
    }

    public void playUri(String path)
    {
        release();
        if(currentPath == null || !currentPath.equals(path))
        {
            Uri uri = Uri.parse(path);
            player = MediaPlayer.create(context, uri);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            currentPath = path;
        }

    }

    public void play()
    {
        if(player != null)
        {
            try
            {
                if(player.isPlaying())
                    player.stop();
                // A stopped player must be prepared again before start. A freshly created player
                // is already prepared, so prepare throws here and the exception is ignored. start
                // still runs because it has its own try.
                player.prepare();
            }
            catch(Exception e) { }
            try
            {
                player.start();
            }
            catch(Exception e) { }
        }
    }

    public void onCompletion(MediaPlayer mp)
    {
        release();
    }

    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        release();
        // Returning false makes the platform also call onCompletion, which runs release again on a
        // player that is already null.
        return false;
    }
}
