/*
 * Sets up process-wide state when the application starts: logging, preferences, the crash handler,
 * the share-service name tables in ShareConfig and the screen metrics in ScreenConfig. On a
 * configuration change it reloads the share tables for a new locale. It then drops a saved share
 * selection that the new table no longer holds, comparing against a copy of the previous
 * configuration.
 */
package milero.hd;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.util.AppUtils;
import com.util.FileUtils;
import com.util.Logger;
import com.util.MediaFiles;
import com.util.ScreenConfig;
import com.util.ScreenSize;
import com.util.SharedPrefsUtil;

import java.util.Arrays;

import milero.activity.ActivityStack;
import milero.hd.wxapi.WeChatShareHelper;
import milero.share.net.ShareConfig;
import milero.share.net.ShareHelper;

public class WSApplication extends Application
{

    private Resources resources;

    /**
     * Filled in by CrashHandler's constructor and read when it writes a crash file.
     */
    String uncaughtLogDir;

    private CrashHandler crashHandler;

    /**
     * Null until the first configuration change, so that first change always counts as a language
     * change.
     */
    private Configuration lastConfiguration;

    /**
     * Runs when the class loads, so the log folder is set before onCreate logs anything.
     */
    static
    {
        Logger.setLogDir(MediaFiles.getLogDir());
    }

    private void loadSnsNames()
    {
        ShareConfig.snsKeys = resources.getStringArray(R.array.sns_names);
        ShareConfig.snsLabels = resources.getStringArray(R.array.sns_viewNames);
    }

    private void refreshSnsSelection(Configuration newConfig)
    {
        boolean languageChanged = lastConfiguration == null
            || !lastConfiguration.locale.equals(newConfig.locale);
        if (languageChanged)
        {
            ShareConfig.snsKeys = getResources().getStringArray(R.array.sns_names);
            ShareConfig.snsLabels = getResources().getStringArray(R.array.sns_viewNames);

            // Example: a stored selection of 1004 maps to "facebook"; if the reloaded sns_names
            // lacks it, both saved keys are removed. With nothing stored, -1 maps to null, which
            // the list does not contain, so the keys are removed then too.
            String shareName = ShareHelper.getShareName(SharedPrefsUtil.getInt("oneshot_current_selection",
                -1));
            if (!Arrays.asList(ShareConfig.snsKeys).contains(shareName))
            {
                SharedPrefsUtil.remove("oneshot_current_selection");
                SharedPrefsUtil.remove("oneshot_share_swit");
            }
        }
    }

    private void setupScreen()
    {
        updateScreenSize();
    }

    private void updateScreenSize()
    {
        Context ctx = getApplicationContext();
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        ScreenConfig.screenWidth = screenWidth;
        ScreenConfig.screenHeight = screenHeight;

        // diagonal size in inches
        float screenSize = (float) (Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight)
            / (dm.density * 160.0F));
        // Example: 1080x1920 at density 3.0 gives sqrt(4852800)/480, about 4.59 inches, so NORMAL;
        // 6 through 10 inches inclusive counts as LARGE.
        if (screenSize > 10.0F)
        {
            ScreenConfig.screenSize = ScreenSize.X_LARGE;
        }
        else if (screenSize < 6.0F)
        {
            ScreenConfig.screenSize = ScreenSize.NORMAL;
        }
        else
        {
            ScreenConfig.screenSize = ScreenSize.LARGE;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Runs before lastConfiguration is replaced, so it compares against the previous
        // configuration; the stored copy keeps later changes to newConfig out of it.
        refreshSnsSelection(newConfig);
        super.onConfigurationChanged(newConfig);
        lastConfiguration = new Configuration(newConfig);
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        AppUtils.init(this);
        Logger.setVersion(AppUtils.getAppVersion());
        Logger.verbose("WSApplication", "onCreate");
        SharedPrefsUtil.init(this);
        // Cached here because loadSnsNames reads this field, so it must be set before that call.
        resources = getResources();
        crashHandler = new CrashHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        
        // The image folder is emptied on every start.
        FileUtils.clearDirectory(MediaFiles.getImageDir());
        
        loadSnsNames();
        setupScreen();
        
        WeChatShareHelper.getInstance(getApplicationContext());
        
    }

    @Override
    public void onTerminate()
    {
        ActivityStack.exitApp(this);
        super.onTerminate();
    }
}
