package com.qualetro.cooldp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.qualetro.cooldp.api.ApiService;
import com.qualetro.cooldp.model.PicInfo;
import com.qualetro.cooldp.model.PicListResponse;
import com.qualetro.lib.storage.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The saved pictures, one a day, in the app's picture folder, and the server they come from.
 * After load(), getCurrent() and the has* flags describe its result.
 */
public class PicRepository {
    private Context context;

    private PicInfo current = new PicInfo();
    private boolean network = true;
    private boolean apiError = false;
    private boolean cdnError = false;
    private boolean noImage = false;

    public PicRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    private static File getFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "CoolDP");
    }

    private File findSaved(Date date) {
        String prefix = "cooldp_" + DateUtils.formatDate(date, "yyMMdd") + "_";
        for (PicInfo picInfo : getAll()) {
            if (picInfo.getFile().getName().startsWith(prefix)) {
                return picInfo.getFile();
            }
        }
        return null;
    }

    /**
     * Finds the day's saved picture, else asks the server for it and saves it.
     *
     * @param reload ask the server even when the day's picture is saved
     * @param byNet  whether the server may be asked
     */
    public void load(Date date, boolean prefer2d, boolean reload, boolean byNet) {
        current = new PicInfo();
        network = byNet;
        apiError = false;
        cdnError = false;
        noImage = false;

        File saved = reload ? null : findSaved(date);
        if (saved != null) {
            current = PicInfo.fromFile(saved);
            return;
        }
        if (!byNet) {
            return;
        }

        ApiService api = ApiClient.getInstance().getRetrofit().create(ApiService.class);
        PicListResponse.PicItem item;
        try {
            PackageInfo packageInfo = AppConfig.getPackageInfo(context);
            Response<PicListResponse> response = api.getWallpapers(packageInfo.versionName, 1,
                    DateUtils.formatDate(date, "yyMMdd"), prefer2d ? 1 : 0,
                    Build.BRAND, Build.MODEL, AppConfig.sdkVersion, context.getPackageName(),
                    packageInfo.versionName, packageInfo.versionCode, 1, 1).execute();
            if (!response.isSuccessful() || response.body() == null
                    || !response.body().isSuccess()) {
                apiError = true;
                return;
            }
            PicListResponse.PicItem[] images = response.body().getImages();
            if (images == null || images.length == 0) {
                noImage = true;
                return;
            }
            item = images[0];
        } catch (IOException e) {
            apiError = true;
            return;
        }

        PicInfo picInfo = PicInfo.create(Uri.parse(item.url).getLastPathSegment(), item.date,
                item.title, item.author, item.source, item.sourceTodo, prefer2d);
        File file = picInfo.buildFileName(getFolder());
        try {
            Response<ResponseBody> response = api.getImage(item.url).execute();
            if (!response.isSuccessful() || file == null) {
                cdnError = true;
                return;
            }
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        } catch (IOException e) {
            file.delete();
            cdnError = true;
            return;
        }
        picInfo.setFile(file);
        current = picInfo;
    }

    public PicInfo getCurrent() {
        return current;
    }

    public boolean hasNetwork() {
        return network;
    }

    public boolean hasApiError() {
        return apiError;
    }

    public boolean hasCdnError() {
        return cdnError;
    }

    public boolean hasNoImage() {
        return noImage;
    }

    /**
     * The saved pictures, newest first.
     */
    public List<PicInfo> getAll() {
        return list(getFolder(), null);
    }

    /**
     * The pictures in dir (the picture folder when null): the animated ones (.gif), the others, or
     * all when anim is null.
     */
    public List<PicInfo> getFiltered(File dir, Boolean anim) {
        return list(dir != null ? dir : getFolder(), anim);
    }

    /**
     * File names don't tell a photo from a 2D picture: each is taken as the kind the 2d
     * preference chooses.
     */
    private List<PicInfo> list(File dir, Boolean anim) {
        List<PicInfo> pics = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return pics;
        }
        Arrays.sort(files, Collections.reverseOrder());
        boolean prefer2d = new Preferences(context, false).getBoolean("2d", true);
        for (File file : files) {
            if (file.isFile() && (anim == null
                    || anim == ".gif".equalsIgnoreCase(CommonUtils.getFileExt(file.getName(), true)))) {
                PicInfo picInfo = PicInfo.fromFile(file);
                picInfo.setOriginal(prefer2d);
                pics.add(picInfo);
            }
        }
        return pics;
    }

    /**
     * Opens the server's page for submitting the source of the picture of that day.
     */
    public static void submitSource(Activity activity, Date date, boolean original) {
        Uri uri = Uri.parse(ApiClient.getBaseUrl() + "cooldp/submit.do").buildUpon()
                .appendQueryParameter("d", DateUtils.formatDate(date, "yyMMdd"))
                .appendQueryParameter("dd", original ? "1" : "0")
                .build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
