/*
 * Process-wide singleton around the WeChat SDK object: construction creates the API with the app
 * id and registers it, and every later call reuses that object. Image shares build a WXImageObject
 * pointing at the file path and attach a JPEG thumbnail scaled down by a power of two. They are
 * then sent either as a k request carrying a scene (0 for friend, 1 for timeline) or, through
 * sendImageFromBundle, as an e message whose c_2 is taken from a d built from the given bundle.
 */
package milero.hd.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.d;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.f;
import com.tencent.mm.sdk.openapi.g;
import com.tencent.mm.sdk.openapi.k;
import com.tencent.mm.sdk.openapi.o;
import com.util.BitmapUtils;
import com.util.ImageSize;

import java.io.ByteArrayOutputStream;

public class WeChatShareHelper {
    private f api;
    private Context context;
    private static WeChatShareHelper instance;

    private WeChatShareHelper(Context context) {
        this.context = context;
        registerApp();
    }

    public static WeChatShareHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the static instance never holds on to the
            // calling activity or dialog.
            instance = new WeChatShareHelper(context.getApplicationContext());
        }
        return instance;
    }

    private boolean sendImageMessage(String imagePath, String description, int scene) {
        // 初始化一个WXImageObject对象
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = imagePath;

        // 初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.description = description;

        // 设置缩略图
        msg.thumbData = createThumbData(imagePath);

        // 构造一个Req
        k req = new k();
        req.a = String.valueOf(System.currentTimeMillis());// 用于唯一标识一个请求
        req.b = msg;
        req.c_2 = scene;

        // 调用api接口发送数据到微信
        return api.a(req);
    }

    private byte[] createThumbData(String imagePath) {
        ImageSize imageSize = BitmapUtils.readFileSize(imagePath);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 缩放选项
        int scale = (int) Math.max(imageSize.width * 1f / 256f, imageSize.height * 1f
                / 256f);
        int realScale = 1;
        while (realScale < scale)
            realScale <<= 1;
        opts.inSampleSize = realScale;
        opts.inPurgeable = true;
        Bitmap thumb = BitmapFactory.decodeFile(imagePath, opts);
        if (null != thumb) {
            // 储存到内存里面
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, output);
            thumb.recycle();
            // Thumbnails of 30720 bytes or more are dropped, so thumbData is null for them, just
            // as for a file that fails to decode.
            if (output.size() < 30720)
                return output.toByteArray();
        }

        return null;
    }

    private void registerApp() {
        api = o.a(context, "YOUR_WECHAT_APP_ID");
        api.a("YOUR_WECHAT_APP_ID"); // 将该app注册到微信
    }

    public int getSdkVersion() {
        return api.b();
    }

    public void sendImageFromBundle(String imagePath, Bundle bundle) {
        // 初始化一个WXImageObject对象
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = imagePath;

        // 初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 设置缩略图
        msg.thumbData = createThumbData(imagePath);

        e req = new e();
        req.c_2 = new d(bundle).a;
        req.d = msg;
        // 调用api接口发送数据到微信
        api.a(req);
    }

    /**
     * The boolean is passed straight back; WXEntryActivity finishes itself at once when it is
     * false.
     */
    public boolean handleIntent(Intent intent, g wxApiEventHandler) {
        return api.a(intent, wxApiEventHandler);
    }

    public boolean shareToFriend(String imagePath, String description) {
        return sendImageMessage(imagePath, description, 0);
    }

    public boolean isWXAppInstalled() {
        return api.a();
    }

    public boolean shareToTimeline(String imagePath, String description) {
        return sendImageMessage(imagePath, description, 1);
    }

}
