/*
 * Static helpers shared by the ad SDK, covering install tracking, request parameters, banner and
 * WebView setup, animations, bitmaps and logging. Install tracking works like this: scheduleJob
 * resets the PrefsStore kill flags, saves a snapshot of launchable apps and starts a JobScheduler
 * job on API 23+ or a service on older devices. reportInstalledApps and handlePackageAdded later
 * match new packages against stored click records, and reportInstall clears each matched click.
 * The referrer path runs handleInstallReferrer, then checkReferrer, then parseQueryString. The
 * static timers map is shared mutable state: scheduleRepeating fills it, and cancelTimer and
 * takeTimerIds empty it. isJobDue reads the same kill flags to decide whether a job keeps running.
 */
package com.jalreno.ads;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;

class Helpers {

    /**
     * Namespace that isPersistent uses to read the boolean "persistent" attribute from a layout's
     * AttributeSet.
     */
    private static final String XML_NAMESPACE = "http://adnolesh.com";
    /**
     * Id of the install-sync job. It is the JobScheduler id, the timers key and the PendingIntent
     * request code. Its lifetime is checked by isJobDue through the service start time and the Am
     * kill flag.
     */
    static final int SYNC_JOB_ID = 2100;
    /**
     * Id of the install-referrer retry job, used with the same roles as SYNC_JOB_ID. isJobDue ends
     * it only through the Gp kill flag.
     */
    static final int REFERRER_JOB_ID = 2000;
    /**
     * Repeating timers keyed by job id, filled by scheduleRepeating and emptied by cancelTimer and
     * takeTimerIds. It is volatile so a newly assigned map is seen across threads, but the
     * SparseArray itself has no locking.
     */
    static volatile SparseArray timers = new SparseArray();

    // perceived brightness of the color, from 0 to 1
    static float luminance(int color) {
        // The weights 299, 587 and 114 add up to 1000, so dividing by 255000 maps white to exactly
        // 1 and black to 0. For example, pure green 0xFF00FF00 gives 587*255/255000 = 0.587.
        return (299 * Color.red(color) + 587 * Color.green(color)
                + 114 * Color.blue(color)) / 255000f;
    }

    static int getIconSizeForDensity(Context context) {
        // The result is a pixel size picked from the display density factor. For example, 1.0
        // gives 24, exactly 1.5 gives 36, 2.0 gives 48, 2.625 gives 72, and 3.5 gives 96.
        final float density = context.getResources().getDisplayMetrics().density;

        if (density < 1.5f) {
            return 24;
        } else if (density == 1.5f) {
            return 36;
        } else if (density > 1.5f && density <= 2f) {
            return 48;
        } else if (density > 2f && density <= 3f) {
            return 72;
        } else {
            return 96;
        }
    }

    /**
     * GradientDrawable.getColors and getColor need API 24. A gradient built with a single solid
     * color has no color array, so it falls back to that color's default, or 0 when unset.
     * Otherwise the last array entry is returned: for a TOP_BOTTOM gradient {top, bottom} that is
     * the bottom color.
     */
    @TargetApi(Build.VERSION_CODES.N)
    static int getLastGradientColor(GradientDrawable gd) {
        if (gd.getColors() == null) {
            return gd.getColor() != null ? gd.getColor().getDefaultColor() : 0;
        }
        int count = gd.getColors().length;
        return gd.getColors()[count - 1];
    }

    /** @return the background color of the view or the last color of the background gradient */
    static int getBackgroundColor(ViewGroup banner) {
        // The drawable comes from the view or its nearest ancestor that has one. 0 (transparent)
        // means nothing was found or the type is not handled, and isDarkColor treats that as not
        // dark.
        Drawable bg = findBackgroundDrawable(banner);

        if (bg == null) {
            return 0;
        }

        if (bg instanceof ColorDrawable) {
            return ((ColorDrawable) bg).getColor();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && bg instanceof GradientDrawable) {
            // This branch runs only on API 24+. On older versions a GradientDrawable matches no
            // branch and the method returns 0.
            GradientDrawable gd = (GradientDrawable)bg;
            // A gradient drawable with a single solid colour has no colour array.
            if (gd.getColors() == null) {
                return gd.getColor() != null ? gd.getColor().getDefaultColor() : 0;
            }
            int count = gd.getColors().length;
            return gd.getColors()[count - 1];
        } else if (bg instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) bg).getBitmap();
            // Samples the bottom-right pixel. For a 100x50 bitmap that is (99, 49).
            return bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getAvailableCacheBytes(Context context) {
        // Free bytes available to this app on the filesystem that holds the cache directory.
        // StatFs.getAvailableBytes needs API 18.
        File cache = context.getCacheDir();
        StatFs statFs = new StatFs(cache.getPath());
        return statFs.getAvailableBytes();
    }

    static Activity getActivity(Context ctx) {
        // A null context returns null instead of failing in the loop.
        if (ctx == null) {
            return null;
        }
        // Unwraps nested ContextWrappers, such as themed wrappers, until an Activity is found. If
        // the chain ends in a plain Context, the result is null.
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity)ctx;
            }
            ctx = ((ContextWrapper)ctx).getBaseContext();
        }

        return null;
    }

    /**
     * Draws the copy onto itself through a LightingColorFilter: each channel is multiplied by
     * multiplyColor and addColor is added. The input bitmap is recycled, so the caller must use only
     * the returned bitmap from then on.
     */
    static Bitmap tintBitmap(Bitmap image, int multiplyColor, int addColor) {
        // Canvas needs a mutable bitmap, so the pixels are copied first. LightingColorFilter
        // computes each channel as channel*mul/255 + add. For example, a multiply of 0xFF808080
        // turns a red value of 200 into about 100.
        Bitmap mutableBitmap = image.copy(image.getConfig(), true);

        Paint p = new Paint();
        ColorFilter filter = new LightingColorFilter(multiplyColor, addColor);
        p.setColorFilter(filter);

        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(mutableBitmap, 0, 0, p);

        // The source bitmap is freed here. Only the returned copy stays usable.
        image.recycle();
        return mutableBitmap;
    }

    /** Loads the image into memory downsampled by powers of two to save memory */
    static Bitmap decodeSampledBitmap(File bitmapFile, final int maxDimension) {
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Bounds-only decode: it fills outWidth and outHeight without allocating pixels, so
            // even a large file costs almost nothing to measure.
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(bitmapFile)) {
                BitmapFactory.decodeStream(in, null, o);
            }

            //find the sample size
            int scale = 1;
            int width = o.outWidth;
            int height = o.outHeight;
            // The loop halves both sides while both halves stay at or above maxDimension, so the
            // smaller side never drops below it. For example, 4000x3000 with maxDimension 1000
            // halves once to 2000x1500 (scale 2), then stops because 1500/2 = 750 < 1000.
            while (true) {
                if (width / 2 < maxDimension || height / 2 < maxDimension) {
                    break;
                }
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // A power-of-two inSampleSize makes the decoder keep every scale-th pixel in each
            // direction, so scale 2 uses a quarter of the memory.
            o2.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(bitmapFile)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }

        } catch (IOException e) {
            // Any I/O failure on either pass returns null. decodeStream can also return null for
            // data it cannot decode.
            return null;
        }
    }

    /** @return the logotype as a Drawable */
    static Drawable createLogoDrawable(Context context, boolean white) {
        String logotypePng =
                "iVBORw0KGgoAAAANSUhEUgAAAKwAAAAtCAQAAACZ1EguAAAXk0lEQVRo3u2aeVzO2dvHP2VJKYpMohqSUgmVkGQbsmZNkT1kpOx71kgqIcbMqCxZG6OxZUkZ2bOVaMUUYtqJ9rrv+/P8cX/vuzvLmN/zen7P83vN43u9Xl66r++5vue8zznXuc51Doiv8u8QEDV/KSJIQLABTavHFi/L3ZYd8nxvVsiL7TnLy0axLUFIIPqCjf9/8gWwAlSTCs/skw8yz0hCuJmruIgLuYTe3CqKSHsQVjmcDQhC/Lc+KFKQ/9mm/Lvs/hvAikHQsnj748zf6MOJtKMxdanFJtSkNvVowm4cwSU1F06W9yFqwC82SlxnslSj+n+oGdUfTMPq/1ywIhBs+y7g8Z/hdKcNm33SkSizKXVpwQXFySuq6pV/gJYN2JZGNKQhDdmeelQi1mOKIO4QQ/KXsCSgtry8EXUJkdAdVKUh29FQ+FedSjFyu6448Tdnz/8BWBEIyZinycfoTjMqf8FPq1GNdowNzVHPA0GIUA0R2Crn1I3MuOdXM69l3si69cInI3FpIhQf/iVYMSoHJz6+8SIu61rm9ay456HpmRtZ7w0ISfPME9cy455fzbyeeee5X2bAqTztpgp293xx3fg/AisB1cp842s2sKsC1IaS+gRBDYlzjSsH04YtanUE9Xk6/IlqMh6gEiJQvTB6GwfQkt3YnT1pR9C9INS0tvkxX2g+8STCnb1pxe7swR7U5re8cqBCpQIcFsxBtGQ32tGG4NCyTX2gJLO78G/7+/9lsGJQt/CXU5yuAK41J5QNqtEkCJoyJOP7CPdj3pfXZXhW9BLeaEDwW8ZtiYQb3oLK1cd+puUHI3sAA5fL2u/zBawiUPdCpnkdtwNq8txhqr31caOKgsY7q+N0NJDa9f1P9bFi8NvXseEczHpCtdvRufREdkzJKDYkCNpwQUzD/jDQ6mQ52H3BjhPriiwIgkoEh0qixx4DwaDdH2EF2/CHiNaNAcAU/OJ45eiNH3j2BgTV+OTU+9u2Cr+acWmC0kjpiN30H4L1I7ASUDf79xDaC5VuTBd6Zvxw/v7LDdQSRo0dl0Sq6gsDT9lId7nTwfNj5c1cfS9LPWF2r8944+UPbA0BYPMXvSBxc8enbTSiVZ2/R9LtKEwBTcT8x2D9AKwYbJx7MoS95GNhRdno2PEbb1w7Sh2C5jUqBB244KBK61pfqQ533Sg/txppGQtem7/dzTVqaNrAvIGFDvkyGZQ/pNCuyDpWwwZojDdfBCvB746u54e/HFA0sKDWikP+wALrgi7Phz8bnDuwwCF/SMGg4pHZ+t7QMkHeF2dBDaqFgO+vA73qf7mDPvbqCmBFIN5tOcT+AtZe9M03P2zjmrgvjuYEB9fML1cnOJpzdiu1UFzdNeGhfH3xWCFI9U8t7Z5vGbkoJCAsYK9/rezfun+75xx9U6CH9EVVtmYr6grSijpUlkbDlDZN9XmfI6v3BIUF7PcP99/nH+a/13+vf5j/Xr/Da46s3ucXFhAW8FtA8IY2y2EP/AmCzevYa0VVafhHZepSj3psTmUiFnHCNoJK1GVreQmp6FGLyjW4B7G0E7QVbOpSl62pI3jJ+mzF1mxNdSoJNdamHvVkejlYQjT6nGSsEAf05uZXWrvb2z9d9bimH8GWPFewokyb4AS6bUFTfPBswA0/E4KgE1OyryZcehideCnhUmKtxD08nBR86a5ZI7iBYI9n1+9k3EqLT41PjU+9kxqfHpNy5TRHEDl4BjEqhybfuvkwOjE6MSbxQmLEw6jE36V2Ei4lXkyKTrqUGJN4/eHOxHmnl5irIxLsWHwg6dHt9HjB4t20uPST1wunEhKlnB/vpN7PuJ2xJPH2nBsANKQdq517/E7a7XTp+1J5kHYrY1lCwrStmAiC3YqOPHxcazM+9W5qQsbG5L0BFSjXeXH2bnpCxvmMFfHpfX/CY0jmP0i6n/EgY+PjSP/sWrASUDcx2YtaBEFL+uc03aXbOcv1Zcl4gg25Iv9o/KJybYLTqiashmpdrC0RjD+b/BanT7AJh3AgB3EIB9eRMdSnBu+vM0AA2LTo7nL2Y3f2Yi/2oj3t2Z1t6SB6OfcCVoBIPenOQfyOQzmEpmzJFuzFIXVsDuNwgn3FQf2ngdavnwdwJHvSTm6xDxvQjI/60voUh7MP9Qluj7TXBAZJwQbv4hB2k5foxV50oB7B7Ud01faAw9ILfDmctgpvfEcrgqOSQ5tnTg3jUPZmfYLbVjVVetnsxXNn9mdngp6pXoYCWBGIt+u2U7q+t+Dmd233qXRJ7VP8eh5BcLJo7im/iCUSNYKzS0YtkAU3wFJcQAYqQVDr6c0JX0z6rH1g2Soehf42n9Fb8lifKWDLcy+MFX5dUDy35tPvexTazAjVufzA4DP2fjyS5N9SbnvTaVgB60GUjZ762Rp4Raob5Bjvqfzmk3oVzr89u9eJg7KAz4nDAlXrVzg4ymN6v8TmQwWwEtDocvYYSrcAcyXDz6NPrJn4oQ81CPal16OucyJC3ahEcF7RwJlQlmI1VPhiWXAYe3wR7My3E+3jlEOi2uWblJlXdam0rurErrSmGTtUmldaVndhf59h4MAdbKkQZq17EnFs5puPrWlwbpbW2OPG8x+1KTaqsKrsTEt2pRmNq80rzCttqjpXzzm3apdZdqfyLlXdq1yqe+9De+nO7NfN7d/olxpWGVUbVdVK+6qOonGi9qEWTZMHdS9s+a51paFc366qjciYXenIrudGdtmx2SjPqMq4xqjaMVvJczRy7Tplty81qjYXOXB0LPoQkO7A367xpRFB0JqLn2D6TiOe+4n6BA24oaCh3wjzO0cdCCpzyStbF9l4PSo4EqLa7QxHCx3zVzKKs9wXorz36/OpWY9eJr88krLs0oyoiedWxVxLT3mZ8frkH919Fzcs855JTXmZzpxxRav3Kae1ObJ4WSZWnPJ7m67ptuJ9fyY8fX7xD5/rXmcnnvc8eyHh8cuUF6nZWx+P2nV2Y1XU0ycZryOfjT6jPBmNgXQQr9q92vD49u3Ht5PiH0rl9sM7SamPztwbHImJ49UlXasCn165nXT7kaBNuvrgUmzg0bGne0VhySITOr8/+uBBfErco+DLgesLHDm+IjDtalLK9UT3i42XQZ+Q1lDvStoYNiCoRM+qzrumWknCItmZYD16lVqGK5nf0k6O705Qg8ufdhouxdqkdgW3uVXkziayySSeIHHkCDpyHId+ANaa3wcuQc2ccFGwZGdNP5FNwdypMIVhyLJTVWGijSIjyfTQp1oJZ3vLNyigEyfvh24XnHf0zVSvA3YU++1c1iHv0s/cJZ4r0q/x2KVugXZBk64UhYqDRT1Fps/u7Yh5/xODa5xFJlVLljXSBoBHICp7Rr8+WBZStq9EJvtLfin1KrV7M2tWA5Xfm2XGHX2/v3Rv6b5SqW5v6e73vlmhBxfZon3n5m8WXS0+UhJasq90X8mR0vNVp3mo5sj7iJLAUutir22mraAsgC2dvoUdhNExPWHguGz/q+xHEJxR4Rs7c+mtyfz5cokVwZZc8ciknxSsBwgxJKDmHzd9+K28uRvfbY0eFz453PXAlNBjV+vuwDTp+csp3bTokTRkC4IT365yBULA9TNpSjWC88+lOf6SZaJQxvOd7UqoA6dRFDagzqyY8dZyVtTQM2IbtiKoz59+gMYKcKU3O7M5QfenxTc82IEtCfaW7Fyq1BgwQSWInG1z2ZWG7CAXM5oT7E1/dxWIm/m9a0ZjmijoLahHE17eugvP8erGCHagETuwA01pTEO2pREtWJ+qDPuxTXNAAJu6fxKbEgSdK6ftuLDhUc04guB31bH5l1IfPXsgDhNyB0ZceVuvuxRsmuBGioPC2E3uD1U5N6+TJ9rCAG3RIrifd27d6Tv7Vtqko9kGwjZ4ZW4zD4B4E2MrZMq8rpzc6i/Slb/fkstT1ccC7mC9uzH2CmCbc1py7/7Jy5YKmQNnTgxDi0K8i5XV5uDT86+6C/+fUz58E5oDi0Cwwc0bXT7pqhZU2K9Bw1xcOfixTolgN16zFRkef9v6M65uGL0Oo4MMrN7pR/ZUJtiYXinHdz/O96QqQRWJa/Vm0UZOZXe2FhrUhSsva3cCAGsQEhDicRckYwR0XTiuSo2LMzs7yrxwIS6crwt25h8Fv3iLpSuuEd3uwT4QdPpFJG1oWwb+evS3WVSXv9+XXlGwAl6B1mHvjRQs9eSYk25WKccHSY8w6P624ZJ6YPtfS4wE8DfStr8zETbCXi9UpwBtpFsJi73v2gpWuohmlw4oHVQ2qGxYxZDq0amYASShqvn8Y31z+5X0fde/eHyplkT2TT0Grr8325fS+mtzbrVL1feVxiKZflblAH/oCGCrHLZUtpc2VHIhMelFbfJDjZofLEg9ufS0hjEAXJCC7ZD4cp4w2jV48q17SWOuvKPXR4p1N4hkn8Z1LIwr/jPbRRhjEyWeIR7tOS6zaAalbzmUh+06fL+vQldMrxkZhJYtQNBjERVDoPFi+81BXX9/3I4gaMjNSS37hINe3kJebnBp0uMFQhfacsNlA8slqAJBSGYtlufuAop+2j9ppecKL+9Vq0dswjJ0PKVEg2rj5L6nl4UG7A78YVNexO4KWUd/w9CQi8dcqUoQHC3ec6V7wIVf14qbCLmVpS/0p6KeALZgtpfwGafSJ0XB0hNCKiksH4qpvwWHVfQBHekZg+qri1uEaKIR576LiB1VZMGlxxt2AWRb15oR3etYsK08WW4n69+qRzfexibQQ/h+G86+77clvKC9QqZ38Z/tZqPBHBBPDw0TGiQ4lYK2k4/32JWnKoz+yOc3Q+n3+rmrUPNtf5xLHSPk5AZLYlNu/Uxf+mf7JH3/5LwzGwlWgot/PX9me2zQ1Z0HAteNM9VYAHrczr6ed/lZzJ2Y6xduXr6ekhYi1hPeNuL5w0ce95S5l5LWa7W1b61bItTfkouvobc0iQ8i1WcsmxJU4pyKIIl0senHTSUexR7vPN57lMwuWVbiXNGASgRHcO5PSt8Aa6WL3qZwecpmrnh8lM/WMZXDq2f44lsAcJAqDOa8UnQGRhIntha6zpzruJr2QiMbc+k7+6DwbdsVMsEduTQe3wG/gDqX0xUXQgPOT1K2v2+wOEf6dxOO53b6cSalEPqIT8bueylD8C29uIPrOJnggvKE7O7ycH8gtzCYu7iaWvwpYjv+UC5ImsjutOEAjqYTXTiSHeXz1jXnVETo+/bCQrzkDzjuASMGCs7IiVP2wlAO9l7wd1Kfyu40JQgaMzDbMbyrd+/lvVf1Wt1x6Sq/8BcdqUTQhTMCoQk8ASEefUnsLCCbSre7utMj1thxdnovN2gCgLHAYF/056LahsJ4ki5S3hU9T/UddeuE4jZjLGccgjGQD45YQrU6c2fOaRjfQfwhWSJchWpCA8HBnPdg5/GV1RryRbURG7MhwW/5ImFlaSOFnZQaValOsAE3RHc2yLbbU6PymfqO5LLze85MFL5iS49YmD43iH2uJVv63vdYDnU52Fs/9qAKwfpCvzThhrL+R+GApmiMpmiCehFdf82UjpYpNZPXobEzCJokZS0SwnhHrn6CFTMNTx2w5epDGg6opwg2adVfbxrq0YiOXJzf8xzGbTdYnaZ4ajCrrMsqaOiASF5Zt9QEDghEMx+w3aq7nRRchBq7cmblpKQOyzz3N/zoW3oMSFpz7dP16MuhZ1q3vTlV85Padpwqcro/wMv9Sm18bbNLVbWoh6Xc9oL0pmNl53kgbu60omIVPCXTr2AiGstW9mDQdut7fenKWzpyEeqfBFVfXQwUvGtP+r1qEQSjFKMlWZOfTfKEubRcXyFueKm/fNfk+07pzinOyR+KS/L4lHGPJt4YEqG+Fv20cBs3nBYeH//YKd0l2TV1RJr5SfTXx1kQz4x8tky/6ZQ+LsU52TV1VJrVJYxtjnO4D5+WSzdPujbhsUuKS4pzyoTE8TGWP2OqbovjZlsDpsVLSzgnOydPSHFJHXKvhb/duM2bPK46pY9Lra3HhBTntL73scxM6Vmz7RvcrtfVjk8ZmzI+vuchzLD+JrLPxpCJCS5PxqR3uwJXa5TVC1k6+5Jz2sSno7PMj6CrAtg7vpYKa/9QeidrLEErGdaTIMpdFwjr8bw35rO0UQXJxkO0E9yGf2HHMPRYiuwZAwvXbNUdJEsqWgsmn+MXo6PLDuwIDzwY8CkJ9ffb4LNwz/ib/cptaUub627hW/YHHQw4FBC6dePaIy7iXrRjL9q8GnLce19QeMDBgEMBe7f6+oRMed+bduz5R9foQZGeRzcdDDgYEB74g9/G1VtmRw7PtqPl62ERa6QlDgYcDDgUEB7ov8V3/sN+hd+dXlH7u1R3YGuA39Y5TwfQ6s2AyBX7ghRreyhgf4Cf7/qFx0a/tqNVssuhTQe27QvavHHP9MK+tCnvdXbh8W0HfYfOxyBoKYDN8KrNNRnT50+jbbCQYf0NBJG1agq1CDbkwpxvnBaBg+NEzgRBHfqV9DuOIU1QoeJ3YMavk0fBTFZ2CAgxxJDg1ubjr2LyzuZGfUpyzuVeyruaH194p/hq+cnyU+/OFUTlRuVINZfzb7+7XB5ZcaLit9KoN1F5UTkyTUzereK48hMVpyqulF4tvJRzLkeqO597Oe9Gwd03N0rOlJwpkpfIjcqNyonKuZh3vTCuOOrNWcXfBV103o03V8t+KzvzJupjbW503rX8O2+ulpx+f7ZQ+v6lvFvFV8ojy88UX84PyxvyIsR9oMLRPojiwQ7CVRJ1+r4fdAT9pT4SCBIm86OdjmxMUJPuz2zsE/WL0hZRg6Aq11SPPQ8XqIXhVY8xQWucmlvXJsFXyq5XIDXQml3YkZ0+IxbsSDN2oAlN2IHmdTRmNBHEjBZ1NOZCCROa0lxBZ0Fzmn6ihFQ6sgNNP/G7TGfyF1pToX4WdWpgRiuCmozY0k6jDli2mpciDYhU6Vs0zEOWxtaG9E4W61850YcqBHU46c6mfkX7f6YhQSUulMy8hllo3gAv6m+z8e5p2wG6tSf8e+RJ9KpRHf/x1wtdJdN/hlFdsDgeKlN/Jwlf9Z2gnCfFCmqfuG3NegRbck30veDfhdh1OhclqCyGPnATZY28mzpqoDkayky3Fg73RBCB7ea+/KeDnV/SY63MwwpgJcgbbiUPfYKT4gxHQANtcRYSaVLQOPSZNJ9vILmW9LBwuhDTrU1vuh7t1RGFXOWTynZAA5kLAYD5wk0uMSpRrhwS+c/GasDFGTrjUdfHilHZaLc8iO/AyzuPI0p+pEvU9PF7L81G9ai4+34j1Qj25eYXLYNgYYEnSNXYqO6o9OHx4l6F71Yiy279uXl/fl/kkf/PE898r8KpudbHlLp9AJZ4iyeDHWrk91lESd+/kJ/SE8UTFlOHIDikylvSimAX+ue2+hFdJ0FS/6LNcrPDKkYfcsVg7MZO7MQP2AVPuKJ/G4tpZgs7enX0/KeJhafFPD0vOEL7I7DEC1zc1kp+R8qtLGNWIURCvvXVomnUIliP7diMoD43FOmFottO0GrnhjnTQ1vZNJCdgv3lUx8qaPiPFBU0qj1grQ23UIJbuKZ9KKap4Gfrc6okMVB2nvcwaBTVBeRgQ84r7nnAduCDzk/WT0uYu2tH587N0AhfH3wEdhuCEID9uGnyY3xrIWWhziE8mpgzj7qsn3DMQX67T5krS/ZE/7D597DVOcNKfXautm9pDK2/NV7//4E1wLdog7aYjYsd91+qvRBnTk8eTy05mpUmOzNXlbhVXsj1y5pZ2Z+j8/wDXAbDCi2+Yv0M2NpnKLYYHP5h/vv28mSbISfSk+0Ubsrq0YKOxT6nl65oOwHdPr5s9PX5BFhAByPUtkzcEe1V0l/hyoQ0XmhGU9pzStHqOM8dpnMwBO2h8hXh3wQrhdujjbvb2oOrExfkTa8YJx5FZ8nkGvfS+XkL02ZFD9ih8z0GwwRqX/H9i2ABQAmaOqY9+04Z7T1+u+sel7ARP/b277BMcyocYAEd1P+K7r8JVnZjG+rQgQHaoS1aozlUofQV2t8G+1X+HfJf3lBkXRW8Ha0AAAAASUVORK5CYII=";
        // The embedded base64 PNG is turned into a Bitmap by AdResources.decodeBase64Bitmap. When
        // white is requested, invertColors applies a color filter instead of a second image.
        Bitmap bitmap = AdResources.decodeBase64Bitmap(logotypePng);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        if (white) {
            invertColors(bitmapDrawable);
        }
        return bitmapDrawable;
    }

    static Drawable findBackgroundDrawable(ViewGroup view) {
        // Recursive walk up the hierarchy that returns the first non-null background. It returns
        // null once the parent is no longer a ViewGroup, for example at the root.
        Drawable bg = view.getBackground();
        if (bg != null) {
            return bg;
        }

        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            return findBackgroundDrawable((ViewGroup) parent);
        }

        return null;
    }

    static NetworkInfo getActiveNetworkInfo(Context context) {
        // A null context returns null, and callers must treat null as no usable network.
        if (context == null) {
            return null;
        }
        // The application context is used so the lookup does not depend on the passed Activity.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    static WebView createPreloader(Context context, String foreColor, float topOffset) {
        // Shorthand for a preloader built from the plain WebView class.
        return createPreloaderView(context, foreColor, topOffset, WebView.class);
    }

    static WebView createPreloaderView(Context context, String foreColor, float topOffset, Class viewClass) {
        WebView w;
        try {
            // Reflection requires viewClass to have a public (Context) constructor and to be a
            // WebView or subclass. A failing lookup, constructor or cast is caught, logged, and
            // yields null.
            Constructor ctor = viewClass.getConstructor(Context.class);
            w = (WebView)ctor.newInstance(context);
        } catch (Exception e) {
            Helpers.log(Log.ERROR, "Failed to create an instance of preloader from " + viewClass.getName() + " class");
            e.printStackTrace();
            w = null;
        }
        if (w == null) {
            return null;
        }
        w.setVerticalScrollBarEnabled(false);
        w.setHorizontalScrollBarEnabled(false);
        // The touch listener is attached here, and the loader HTML comes from
        // AdResources.buildLoaderHtml with the given color and top offset.
        w.setOnTouchListener(new MoveTouchListener());
        String html = AdResources.buildLoaderHtml(true, foreColor, topOffset);
        w.loadData(html, "text/html", "utf-8");
        w.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        w.setBackgroundColor(Color.TRANSPARENT);
        // Software layer plus a transparent background let the loader draw over the content behind
        // it.
        w.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        // The preloader starts fully transparent, so it becomes visible only once its alpha is
        // raised.
        w.setAlpha(0);
        w.setContentDescription("Progress bar");
        return w;
    }

    /**
     * All SDK files live under "AdJalrenoData" in the cache directory. A null or empty dirName
     * returns that root. mkdirs() on a subdirectory also creates the root.
     */
    static File getDataDir(Context context, String dirName) {
        File cacheDir = new File(context.getCacheDir(), "AdJalrenoData");
        if (dirName == null || dirName.isEmpty()) {
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
        } else {
            cacheDir = new File(cacheDir, dirName);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }

        // Directory creation results are not checked, so the File is returned whether or not mkdir
        // or mkdirs succeeded.
        return cacheDir;
    }

    static File writeDataFile(Context context, String dirName, String fileName, byte[] bytes) {
        // Files are stored in getDataDir(context, dirName), so a null or empty dirName writes into
        // the data root itself.
        File dir = getDataDir(context, dirName);
        File file = new File(dir, fileName);
        file.setWritable(true);
        file.setReadable(true);

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening with append=false truncates any existing file, so each call replaces the
            // whole content. Any exception leads to a null return instead.
            try (FileOutputStream out = new FileOutputStream(file, false)) {
                out.write(bytes);
            }
            return file;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    static String formatDateSecondsAgo(int secondsAgo) {
        // Moves the current local time back by secondsAgo. For example, 90 gives the time one and
        // a half minutes ago, formatted by formatDate.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, -secondsAgo);
        Date backDate = cal.getTime();
        return formatDate(backDate);
    }

    static String formatTimestamp(long timestamp) {
        Calendar cal = Calendar.getInstance();
        // timestamp is milliseconds since the epoch, rendered in the default time zone.
        cal.setTimeInMillis(timestamp);
        return formatDate(cal.getTime());
    }

    /** @return the universal parameters of the SDK for passing them to the AdJalreno server */
    static String buildQueryParams(Context context) {
        // Each fragment begins with '&', so the result is meant to be appended to an existing
        // query string. Values are concatenated without URL encoding. It carries the same
        // parameter set as addRequestParams.
        StringBuilder query = new StringBuilder();
        query.append("&lang=" + Locale.getDefault().getLanguage());
        query.append("&debug=" + PrefsStore.isDebugMode(AdJalrenoSDK.getActivity()));
        query.append("&brand=" + Build.BRAND);
        query.append("&hardware=" + Build.HARDWARE);
        query.append("&model=" + Build.MODEL);
        query.append("&android_sdk=" + Build.VERSION.SDK_INT);
        query.append("&adnolesh_sdk=1.0");
        query.append("&landscape_orientation=" + Utils.isLandscapeOrientation(context));
        query.append("&tablet=" + Helpers.isTablet(context));
        query.append("&wifi=" + Utils.isWifiAvailable(context));
        query.append("&country_code=" + PrefsStore.getCountryCode(context));
        query.append("&private_app=" + PrefsStore.isPrivateApp(context));
        query.append("&installed_app_ids=" + PrefsStore.getInstalledAppIds(context));
        return query.toString();
    }

    static String buildReferrerParams(Context context, String sdkName, String formattedDate) {
        StringBuilder query = new StringBuilder();
        // The nested referrer is written with %3D for '=' and %26 for '&' so it stays one value of
        // the outer referrer parameter. For package com.example.app and sdkName "unity" it starts
        // "&referrer=utm_source%3Dcom.example.app%26utm_medium%3Dunity". parseQueryString undoes
        // this encoding.
        query.append("&referrer=utm_source%3D" + context.getPackageName());
        query.append("%26utm_medium%3D" + sdkName);
        query.append("%26anid%3Dadnolesh");
        query.append("%26date%3D" + formattedDate);
        return query.toString();
    }

    static String formatDate(Date date) {
        // The pattern has second resolution and the device locale. A new formatter is created on
        // every call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // A null date formats the current time.
        if (date == null) {
            date = new Date();
        }
        return dateFormat.format(date);
    }

    /** @return the launchable apps that are not in the saved list of installed packages.
     * If no installed packages were saved yet, save them here and return null */
    private static List getPendingAppIds(Context context) {
        // Example: a saved list ["a","b"] and current launchable apps ["a","b","c"] yield ["c"].
        // Apps that were uninstalled since the snapshot are simply absent and are not reported.
        String installedAppsJson = PrefsStore.getInstalledPackages(context);
        // the list of installed packages has to be filled before tracking is started
        if (installedAppsJson.isEmpty()) {
            saveInstalledApps(context);
            return null;
        }
        try {
            List savedPackages = jsonToList(new JSONArray(installedAppsJson));
            List currentPackages = getLaunchableApps(context, true);
            // removeAll relies on String equality, because both lists hold package-name strings.
            currentPackages.removeAll(savedPackages);
            return currentPackages;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** @return the installed launchable apps excluding system apps */
    static List getLaunchableApps(Context context, boolean skipThisApp) {
        List packages = new ArrayList();
        PackageManager pm = context.getPackageManager();
        // The list keeps only apps that have a launcher intent and are neither system nor
        // updated-system apps. This app is also dropped when skipThisApp is set.
        for (ApplicationInfo packageInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (packageInfo.packageName.equals(context.getPackageName()) && skipThisApp) {
                continue;
            }
            if (pm.getLaunchIntentForPackage(packageInfo.packageName) == null) {
                continue;
            }
            // Either flag bit makes the masked value non-zero, so a preinstalled app that received
            // an update is still excluded.
            if ((packageInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0) {
                continue;
            }
            packages.add(packageInfo.packageName);
        }
        return packages;
    }

    /** @return the Json Array {@code array} converted into a list */
    static List jsonToList(JSONArray array) throws JSONException {
        // Each element is read with getString, and the order of the JSON array is kept.
        List list = new ArrayList();
        int count = array.length();
        for (int i = 0; i < count; i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    static Map getApiHeaders() {
        // The only header is API-TOKEN, which carries AdSdkCore.deviceId. If that is still null,
        // the map holds a null value.
        Map headers = new HashMap();
        headers.put("API-TOKEN", AdSdkCore.deviceId);
        return headers;
    }

    private static Map parseQueryString(String query) {
        Map queryMap = new HashMap();
        try {
            // The whole string is decoded before splitting, which turns nested %3D and %26 into
            // '=' and '&'. For example, "utm_source%3Dapp%26anid%3Dx" becomes the pairs
            // utm_source=app and anid=x.
            query = URLDecoder.decode(query, "UTF-8");
            String[] params = query.split("&");
            for (String param : params) {
                // A pair without '=' or with more than one '=' gets an empty value. For example,
                // "a=b=c" splits into three parts, so key "a" maps to "".
                String[] pair = param.split("=");
                String key = pair[0];
                String value = "";
                if (pair.length == 2) {
                    value = pair[1];
                }
                queryMap.put(key, value);
            }
            // The full decoded string is always stored under "referrer", replacing any parsed key
            // of that name. checkReferrer forwards it as the raw referrer.
            queryMap.put("referrer", query);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return queryMap;
    }

    /** @return the string {@code list} converted into a Json Array */
    static JSONArray listToJson(List list) {
        JSONArray array = new JSONArray();
        // The unchecked cast means every element must be a String, or iteration throws
        // ClassCastException.
        for (String s : (List<String>)list) {
            array.put(s);
        }
        return array;
    }

    static void log(int msgLevel, String message) {
        // ERROR messages are always printed. Every other level prints only when PrefsStore reports
        // debug mode for the SDK's activity.
        if (!PrefsStore.isDebugMode(AdJalrenoSDK.getActivity()) && msgLevel != Log.ERROR) {
            return;
        }
        if (message == null || message.isEmpty()) {
            return;
        }

        // All output uses one tag, and levels not listed here, such as ASSERT, are written as
        // debug.
        switch (msgLevel) {
            case Log.DEBUG:
                Log.d("AdJalreno SDK", message);
                break;
            case Log.ERROR:
                Log.e("AdJalreno SDK", message);
                break;
            case Log.WARN:
                Log.w("AdJalreno SDK", message);
                break;
            case Log.INFO:
                Log.i("AdJalreno SDK", message);
                break;
            case Log.VERBOSE:
                Log.v("AdJalreno SDK", message);
                break;
            default:
                Log.d("AdJalreno SDK", message);
        }
    }

    /**
     * Stops the timer of {@code key} and removes it if {@code remove} is set.
     */
    static void cancelTimer(int key, boolean remove) {
        // An id with no timer returns null from the map, which stopTimer ignores. With
        // remove=false the entry stays so takeTimerIds can keep iterating by index.
        Helpers.stopTimer((Timer) timers.get(key));
        if (remove) {
            timers.delete(key);
        }
    }

    /** Checks if any of the newly installed packages required tracking and if a match is found,
     * reports the install. Afterwards the list of installed packages is saved again. */
    static void reportInstalledApps(Context context) {
        // A null result means this was the first run, so the snapshot was just saved, or the
        // stored JSON could not be parsed. Either way there is nothing to report.
        List installedApps = getPendingAppIds(context);
        if (installedApps == null) {
            return;
        }
        for (String packageName : (List<String>)installedApps) {
            // A click record holds the ad id at index 0 and the click's formatted date at index 1.
            // Packages without a record were installed without going through an ad.
            String[] installData = PrefsStore.findClickRecord(context, packageName);
            if (installData == null) {
                continue;
            }
            reportInstall(context, installData[0], installData[1]);
        }
        // The snapshot is saved again so that packages just reported are not seen as new on the
        // next run.
        saveInstalledApps(context);
    }

    static void scheduleJob(Context context, int jobId) {
        // Scheduling clears the job's kill flag so isJobDue does not end it at once. The sync job
        // also stores its start time, which starts the 75-minute limit in isJobDue.
        if (jobId == SYNC_JOB_ID) {
            PrefsStore.setKillServiceAm(context, false);
            PrefsStore.setServiceStartTime(context);
        } else {
            PrefsStore.setKillServiceGp(context, false);
        }

        // from Android 6 on the tracking runs as a JobService
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A job that is already pending is left alone, so repeated calls do not restart its
            // latency. The sync job saves the baseline app list first, so that getPendingAppIds
            // has something to compare against.
            if (!Helpers.isJobPending(context, jobId)) {
                if (jobId == SYNC_JOB_ID) {
                    saveInstalledApps(context);
                }
                Helpers.scheduleJobService(context, jobId);
            }
        } else {
            // Below API 23 the tracking service is started directly instead.
            Helpers.startTrackingService(context, jobId, true);
        }
    }

    static void scheduleRepeating(Context context, int jobId,
                                  Runnable target) {
        // Any existing timer for this id is cancelled and removed first, so each id has at most
        // one live timer.
        cancelTimer(jobId, true);
        Timer timer = new Timer();
        // Delay 0 runs the task at once, then repeats every 60000 ms (one minute) at a fixed rate
        // on the timer's own thread.
        timer.scheduleAtFixedRate(new DelayedRunTask(jobId, context, target), 0, 60 * 1000);
        timers.put(jobId, timer);
    }

    /**
     * Starts or stops the tracking service for the given job.
     */
    static void startTrackingService(Context context, int jobId, boolean start) {
        // The JOB_ID extra tells AppInstallTrackingService which job the start or stop request is
        // for.
        Intent serviceIntent = new Intent(context, AppInstallTrackingService.class)
                .putExtra("JOB_ID", jobId);
        if (start) {
            context.startService(serviceIntent);
        } else {
            context.stopService(serviceIntent);
        }
    }

    /**
     * Runs the job on a background thread.
     * @param context the context
     * @param params  the JobParameters of the job
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static void runJobInBackground(Context context, JobParameters params) {
        // Each call starts a new thread, so JobTaskRunner does its work off the main thread that
        // delivered the JobParameters.
        Thread thread = new Thread(new JobTaskRunner(params, context));
        thread.start();
    }

    static void registerPackageReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a data URI with the "package" scheme, and a filter without that
        // scheme would never match ACTION_PACKAGE_ADDED.
        packageFilter.addDataScheme("package");
        context.registerReceiver(receiver, packageFilter);
    }

    static void rescheduleJobs(Context context, BroadcastReceiver receiver, boolean isService) {
        // The receiver is unregistered first. Then every live timer is cancelled and drained, and
        // each job is restarted through the service or an alarm.
        unregisterSafely(context, receiver);
        int[] jobIds = Helpers.takeTimerIds();
        for (int jobId : jobIds) {
            // Jobs that isJobDue reports as finished are dropped instead of restarted.
            if (isJobDue(context, jobId)) {
                continue;
            }
            if (isService) {
                Helpers.startTrackingService(context, jobId, true);
            } else {
                Helpers.scheduleAlarmJob(context, jobId);
            }
        }

    }

    static void handleInstallReferrer(Context context, Intent intent) {
        // The referrer extra is stored only for the Play Store install-referrer action with a
        // non-null value. Anything else is ignored.
        String referrer = intent.getStringExtra("referrer");
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) || referrer == null) {
            return;
        }
        PrefsStore.setInstallReferrer(context, referrer);
        // checkReferrer returns false only when there is no network. In that case the referrer job
        // is scheduled to retry.
        boolean success = Helpers.checkReferrer(context);
        if (!success) {
            Helpers.scheduleJob(context, Helpers.REFERRER_JOB_ID);
        }
    }

    static void addBannerBadge(final Context context, final ViewGroup mainBanner, boolean fullRounded,
                               boolean whiteLogotype, int logoBackColor, int logoWidth, int logoHeight,
                               int logoPaddingLeft, int logoPaddingTop, int logoPaddingRight,
                               int logoPaddingBottom, int textLeftMargin, int textBottomMargin) {
        // The text strip is 20 dp tall and 125 dp wide. It is pinned, like the logo, to the
        // banner's bottom-right corner.
        int textHeight = 20;

        RelativeLayout.LayoutParams paramsLogo = new RelativeLayout.LayoutParams(Utils.dpToPx(logoWidth),
                Utils.dpToPx(logoHeight));
        paramsLogo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(Utils.dpToPx(125), Utils.dpToPx(textHeight));
        paramsText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Unless fullRounded is set, the strip is offset by half its width minus one pixel. For
        // example, if dpToPx(125) returns 250, textBaseMargin is -124, and with textLeftMargin 0
        // the margins are left -124 and right 124.
        int textBaseMargin = fullRounded ? 0 : -(paramsText.width / 2) + 1;
        int textRightMargin = textBaseMargin - textLeftMargin;
        // The bottom margin is set twice: negated as the top margin and as given as the bottom
        // margin.
        paramsText.setMargins(textRightMargin, -textBottomMargin, -textRightMargin, textBottomMargin);

        // A vertical gradient from 0xFF757775 at the top to 0xFF151515 at the bottom forms the
        // strip's background.
        int[] logoTextColors = new int[]{ 0xFF757775, 0xFF151515 };
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, logoTextColors);
        if (fullRounded) {
            gd.setCornerRadius(Utils.dpToPx(10));
        } else {
            float textRadius = Utils.dpToPx(7);
            // Radii come in x/y pairs in the order top-left, top-right, bottom-right, bottom-left,
            // so only the top-left corner is rounded.
            gd.setCornerRadii(new float[]{textRadius, textRadius, 0, 0, 0, 0, 0, 0});
        }

        RelativeLayout textBanner = new RelativeLayout(context);
        // setBackground exists from API 16, and older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textBanner.setBackground(gd);
        } else {
            textBanner.setBackgroundDrawable(gd);
        }
        // The 1-pixel padding keeps the centered text off the gradient's edge.
        textBanner.setPadding(1, 1, 1, 1);
        RelativeLayout.LayoutParams paramsNetworkText = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsNetworkText.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView txtNetwork = new TextView(context);
        txtNetwork.setGravity(Gravity.CENTER);
        txtNetwork.setTextColor(Color.WHITE);
        txtNetwork.setText("Ads by AdJalreno Network");
        txtNetwork.setTextSize(10);
        textBanner.addView(txtNetwork, paramsNetworkText);

        ImageView logotypeImage = new ImageView(context);
        logotypeImage.setContentDescription("AdJalreno logotype");
        logotypeImage.setBackgroundColor(logoBackColor);
        logotypeImage.setPadding(logoPaddingLeft, logoPaddingTop, logoPaddingRight, logoPaddingBottom);
        logotypeImage.setImageDrawable(Helpers.createLogoDrawable(context, whiteLogotype));

        // A 10 ms fade to alpha 0 with fillAfter keeps the strip invisible right after it is
        // added. The logo's SlideClickListener receives the strip and its base margin.
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(10);
        fade.setFillAfter(true);
        textBanner.startAnimation(fade);
        logotypeImage.setOnClickListener(new SlideClickListener(textBaseMargin, textBanner));

        // The strip is added after the logo, so RelativeLayout draws it above the logo where they
        // overlap.
        mainBanner.addView(logotypeImage, paramsLogo);
        mainBanner.addView(textBanner, paramsText);
    }

    static void openUrl(Context context, String url) {
        // Null, empty and scheme-less URLs are ignored without any error.
        if (url == null || url.isEmpty()) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return;
        }
        // from non-activity context we have to start the intent in a new task
        boolean startInNewTask = !(context instanceof Activity);
        // A non-Activity context cannot start an activity in its own task, so
        // FLAG_ACTIVITY_NEW_TASK is added in that case.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (startInNewTask) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String errorMessage = e.getMessage();
            if (scheme.equals("market")) {
                String webUrl = "https://play.google.com/store/apps/details?id=" +
                        url.replace("market://details?id=", "");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                if (startInNewTask) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                errorMessage = null;
            }
            if (errorMessage != null) {
                Helpers.log(Log.ERROR, errorMessage);
            }
        }
    }

    private static void reportInstall(Context context, String adId, String formattedDate) {
        // The install is reported with the "adnolesh" network name and no raw referrer. The
        // matching click is then removed so it is reported only once.
        AdSdkCore.registerAppInstall(context, adId, context.getPackageName(), formattedDate,
                "adnolesh", null);
        PrefsStore.removeClick(context, adId, formattedDate);

        // Once no clicks remain, the Am kill flag is set, and isJobDue then reports the sync job
        // as finished.
        if (PrefsStore.isClickDataEmpty(context)) {
            PrefsStore.setKillServiceAm(context, true);
        }
    }

    static void addRequestParams(Context context, List parameters) {
        // Appends the same parameters as buildQueryParams, but as separate pairs to the caller's
        // list. Debug mode is read from the given context here.
        parameters.add(new StringPair("lang", Locale.getDefault().getLanguage()));
        parameters.add(new StringPair("debug", "" + PrefsStore.isDebugMode(context)));
        parameters.add(new StringPair("brand", Build.BRAND));
        parameters.add(new StringPair("hardware", Build.HARDWARE));
        parameters.add(new StringPair("model", Build.MODEL));
        parameters.add(new StringPair("android_sdk", "" + Build.VERSION.SDK_INT));
        parameters.add(new StringPair("adnolesh_sdk", "1.0"));
        parameters.add(new StringPair("landscape_orientation", "" + Utils.isLandscapeOrientation(context)));
        parameters.add(new StringPair("tablet", "" + Helpers.isTablet(context)));
        parameters.add(new StringPair("wifi", "" + Utils.isWifiAvailable(context)));
        parameters.add(new StringPair("country_code", PrefsStore.getCountryCode(context)));
        parameters.add(new StringPair("private_app", "" + PrefsStore.isPrivateApp(context)));
        parameters.add(new StringPair("installed_app_ids", PrefsStore.getInstalledAppIds(context)));
    }

    static void invertColors(Drawable drawable) {
        // Each color row computes 255 - channel while alpha passes through unchanged. For example,
        // a red value of 0x20 becomes 0xDF, which makes a dark logo light.
        float[] negativeColorMatrix =
                {
                        -1.0f, 0, 0, 0, 255, // red
                        0, -1.0f, 0, 0, 255, // green
                        0, 0, -1.0f, 0, 255, // blue
                        0, 0, 0, 1.0f, 0     // alpha
                };
        drawable.setColorFilter(new ColorMatrixColorFilter(negativeColorMatrix));
    }

    static void collapseView(final View container, final int duration) {
        if (container == null) {
            return;
        }
        // The animation targets a height of 1 instead of 0 and uses the already measured height as
        // its start.
        float currentHeight = container.getMeasuredHeight();
        animateValue(true, currentHeight, 1, duration, null, null,
                new LayoutHeightSetter(container));
    }

    static void expandView(View container, int newHeight, int duration) {
        if (container == null) {
            return;
        }
        // The container is measured and its height is set to 1 first, so the view appears
        // collapsed before the animation grows it to newHeight.
        container.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = 1;
        animateValue(true, 1, newHeight, duration, null, null,
                new LayoutHeightSetter(container));
    }

    static void fadeView(final View container, final boolean show, final int duration,
                         int startDelay, final Runnable onFadeEnd) {
        if (container == null) {
            return;
        }
        // Showing sets VISIBLE before the animation so the fade-in can be seen. Hiding leaves
        // visibility changes to AlphaEndListener, which also receives the target alpha and the end
        // callback.
        final float targetAlpha = show ? 1 : 0;
        if (show) {
            container.setVisibility(View.VISIBLE);
        }
        // The ViewPropertyAnimator starts on its own. setListener replaces any listener left from
        // an earlier fade on the same view.
        container.animate()
                .alpha(targetAlpha)
                .setDuration(duration)
                .setStartDelay(startDelay)
                .setListener(new AlphaEndListener(container, targetAlpha, onFadeEnd));
    }

    static void loadBannerHtml(WebView webView, int contentType, boolean verticalLayout) {
        if (webView == null) {
            return;
        }
        // These are the texts for contentType 0. Every other value gets an error header and body
        // from the switch below.
        String defaultBannerHeader = "AdJalreno Network";
        String defaultBannerBody = "Free cross promotion system for Android apps";

        // The CSS, JS and body blocks are inserted into the skeleton first. The later replace
        // calls then fill the __X__ tokens inside them, so every token must be replaced or it
        // shows as literal text. In the script, fade steps opacity by 50/t every 50 ms: the 700 ms
        // fade-in takes about 14 steps.
        String htmlTemplate =
                "<html>__CSS__ __JS__ __BODY__</html>"
                        .replace("__CSS__", "" +
                                "<style type='text/css'>" +
                                    "TD.rightcol,desc,h{text-align:center}body{background-color:transparent;margin:0}TD.leftcol{vertical-align:middle}" +
                                    "TD.rightcol{vertical-align:top}h{display:inline-block;font-style:normal;font-weight:700;letter-spacing:.075em;height:__HEIGHT_HEAD__px}" +
                                    "desc{display:inline-block;font-style:italic;font-weight:400;height:__HEIGHT_DESC__px}h,desc{text-shadow:#000 -1px -1px 1px,#000000 1px -1px 1px,#000000 -1px 1px 1px,#000000 1px 1px 1px}" +
                                    "table{border:2px solid __BORDER_COLOR__;width:100%;height:50px;border-spacing:5px 2px;padding:0;border-radius:10px}img{width:__IMG_SIZE__px;height:__IMG_SIZE__px}" +
                                    "#content{opacity:0;display:block;border-radius:10px;background:#777;background:linear-gradient(to bottom,rgba(127,127,127,1) 0%,rgba(15,15,15,1) 100%);margin:__MARGIN_TOP__px 10px 0 10px}" +
                                    "#logo{width:35px;height:10px;top:__LOGO_TOP_OFFSET__px;position:absolute;right:15px}" +
                                "</style>")
                        .replace("__JS__", "" +
                                "<script type='text/JavaScript'>" +
                                    "function fade(e,t,n){void 0===n&&(n=!1);var o=document.getElementById(\"content\"),i=\"in\"===e,l=i?0:1,a=50/t;i&&(o.style.display=\"block\",o.style.opacity=n?1:l,autoSizeText(\"h, desc\",27));var d=n?null:window.setInterval(function(){l=i?l+a:l-a,o.style.opacity=l,l<=0&&(o.style.display=\"none\"),(l<=0||l>=1)&&window.clearInterval(d)},50)}" +
                                    "function autoSizeText(e,t){var n,o,i,l,a;if((o=document.querySelectorAll(e))&&!(o.length<=0)&&void 0!==t)for(i=0,l=o.length;i<l;i++){(n=o[i]).style.fontSize=t+\"px\";for(var d=0;n.scrollHeight>n.offsetHeight&&!(++d>=t-1);)a=void 0,a=parseInt(n.style.fontSize.slice(0,-2))-1+\"px\",n.style.fontSize=a}}" +
                                    "function AdJalreno_fadeOut(){fade(\"out\",500,__NOANIM__)}" +
                                    "function AdJalreno_stopBanner(){return 0}" +
                                    "window.onload=setTimeout(function(){fade(\"in\",700,__NOANIM__)},15);" +
                                "</script>")
                        .replace("__BODY__", "" +
                                "<body>" +
                                    "<div id='content'>" +
                                        " <table> <tbody> <tr> <td class='leftcol' rowspan='2'> <img src='__ICON__'> </td>" +
                                            "<td class='rightcol'> <h style='color:__HEADER_COLOR__'>__HEADER_CONTENT__</h> </td>" +
                                            "</tr><tr> <td class='rightcol' style='padding-bottom:5px;'> <desc style='color:#fff'>__BODY_CONTENT__</desc> </td>" +
                                        "</tr></tbody></table>" +
                                "__LOGO__" +
                                "</div>" +
                                "</body>");

        String emptyBannerLogo =
                "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAQAAAD/5HvMAAAP70lEQVRo3rVaB1gUV9e+y+66LLCgLL0sSF1sIFaMMcSuvyXWT1ETW0z8bbH9RBMlibFEMYkxqMgnliAJ9hL9YkEUUUHsIGIBA7LUlbZ15k757gLLzmwDjf/M4/PI3Cnvnvuec95z7gUQvIPTBgqgCLpCbyiBATAIBqN/AdAPeqFrItgBctr/rjZvoK2e6FM8KCL81GMUqxQHlFeUt1QP1IWqJ6onivyG3Pqr1aml3+SNzvS5bw9tLLzh3QHSQYG+2EDNSvVx9UP1K0xBEBRFGw6KINTqennF45dHnyzN7vHMVWer/xdAaIqE0JPoo43VZmAlJE63eWg1NYUvU3ImZPkWCt4xIATGDvph07Qn8L9pin6jQ1Fb/NfZsZe9IP8dAUKMEaJJmo5dIRrptzzqawuOHhpw2PEdAIJ86KmdgP1J1NP/8HhZmDJnn+cf3H8ACE2UCHbDDxK19Ds5ahvOx/8kjevwloCQP3lgs+EDyx+gzPzP+qHBL6Wt6blE8BaAoC0Mwn60ZptGmmT8dY38t+q3+pMNl5XZmuewliItPKWGx/9YHrGA/2aAOCjs9YeXLYMpok/gRZB5ZZui+xnpd+Hrem3s//OIg4uvJDzPapQR5p5VwsP7F3WJ5rUfkA3sqJ1APLNgdDqb/Fk5+fnxFwTDCJDeXOUdC0KAB/AB/o5hnaPCJ0Wvnnc4+Um+yhRVnXbbD5MkgNM+QDZQjM0kXpk1N32T/Lah950BKcdP4Gr2yNelPvNBR71vAhtg6+gikUaNmRh3IPel2vhNT+Wfzh/l3B5AXOiGLSJfm4Ih6SxyeV33bO9dkQuvxJFGn6inFz1znQFE7HAKOKBDgMfQ6Flxl1+ojEh19t6/hnTt0BYgG+iCfUEqTOG8on9Q93jgliCc3r9vQQxRbZiq5qOG/viB00fAzlzKAby+ntPG/XpMpmK+8TX8NjE6ENhYA8SBnbBZpNwUzlUyplJySvg5CI/xaBwA8/TXy+iqFn8vo8bfshsOBJZS8gDh1PCNm0rqmG/NqRg/083BGiCRdgpZbRL06Z1Yj0fin/ijgGeiHewKb+tHKulkdRnW4nXk4Et2gwDPskqI5s2XfPfFiypGjiNXHu7ZpZna5uDYwj5EkTGcZ9SyhqB04TLQA4jOCWAgfs4w9rP2mwKsZc7yiH6nQG9gY01FAc5C9w2fldYY3pBRMWwGsDMPiA9DYKYxnAJqcpXnH8JpQAL4iO4+eIJhLJcaUnDtlv6vbLznYdAdcOg2pN0Gt/2rG1q5VAFn7e4cYA6QDfTEfzWG85gaWu6SzBsFXAEX3eGOrae0+rFSemLlwOTy3Nbfqg1PAqFtwdEphwT/q/shqffchEe9hqMfC0zZM49UsuHkUUNl4iQwGHTUTQQKlQsMd6jplQqvo9NnNz7UXzmn7rYDBLYNiAbpvL29n91vTTj17y8DnYwB8WAX+IgNp5yeXuOyH8Fx1E0DtMeGMEPlIRiS5fDJmUGaVs6lNUo3A0l7ANHgiMOJj+Utke4JNmaXRyAbEAe6Yr+w4ajoZQqvE7wxyDqcpjTbB+YbRrOpiCf2X3oE143EWgmaWBu0Dni1DxDkPo6UZbckEeqrqwFRgMsEJMA+JIyc/SAMyrSdBdyaJosPpfC6YayYHlMh3gEidzqq5hBqfXjcVu23Ari2Cw4HOmtj9ZGepPcU9ZgK7Jj28cRS2HByqZ5P7GNBZ8Bt0kT++O/MJPqlwiuNPww4QJFivV5jaOivSr0/A53aBcgOH0nIDG88Ku+73FHMiD74KELOnq45teLdoBfQ6Tou9MJ/YI6mwOAbtp8gv+NAsSKpVVDQS1+4zjTOZGbh8FFoZUm+K8pJP3r7GQC5Y0fZ9kmDIRn8icCxybhi7VqDqzexp9B+DQhssp2X8oL+upyek+88yXwmY7MH+uKp7O9d18w/5NPVEA4jYTlzWEaPKnFaj6ZLxx4RPp7JrhJ6cqV4J4hszlgwQH2vNadRU247jrKcyQzswb6gIBtQDrbkZGA/PSAxvpM9nIoHnkHOboseF2oHEi8NIxi9AsUe/ojmiYEcIlxboh97QQ5Pt4sG/DbZM5rJnubjEf51elC0Xvt0h8XMwTJ6UknHNcAXMUQAu8Ec5lgSw/N0XND0xVqtl0f0P92hL+C2wZ4u8J6pkriDr8roPKIZkD22iGLpyz9h6Hn+cCBEDwfDC8yRW1R4gf3/gc47BKiCdYWdtYO0O4hWduXCXr+j9Muxyh4f/IA5FXoLX3BBMrSF0JojrJKXnlcp/g4EpPOgBN/PzvnDZEG/Thn8NEQ7QLtEtU97F5Mxa/ssLGIfkFplTydsCYWbK6OysNmnvd5vjkDBGpYD3iYjbvAnBDsiz9vALLSeUnNrJpzMSKg/ps7ByknM9Fde1PRIAEFW2TPMWKWTdAZZheLYJfWo30S9myKQdhJklcf7VP5Jgh6lYu1nZB0zFN6A6RWvKwmt5aLopDJsG/C3wh4pvGX8zHVyXukrlK4P10m3C6Q6+7hodrMD4mKZ2+qJAdhIoop5HdJkm/VoSqN0A/Cxwp5k4yfK6THlU1KVyCA7ZH5rgRdKCdpIFUuQlVIj70um579PPHnTip2kd78O/gp4WgDUEVtsHHtq6c8b/I8mrSPUBBlb5LEQOKMJU01VPmbedIPof35VDHb9zVsIGnprpd8X5lMrimbvE8Xs+3F6s8b/oufMxwspokYz7q5oKrAH0LFxrYoVpI6oPzpclc5+FFppIlCMMmBdiZ/Z1IrYE2rKngQ8+Kbws9EhtUtp+n5tj7P8QYAPoKsyBVMyf+XXVaeNavkM8puGX6r3VO+q2V2TWJMoT5QnyZNr99cm1+6SpysMgKqoZYWeM4Cjma6bF5ZkDOcIEXbPYQUIzPVQ7qXpYy8DfgVSVFCi1HiZYATFl9SJKhWrP5ZPDS7x2RewPHhJyPLgFehcKV0lXR2yOiw2OPbD9ZeuMXIc9XGu83jT1AqdsHmU2ti3wgsd1oEwpKP9NNk09eVd8UrgrlOMPoprJGEwfz0FWbPTQM+udUkG0UhoOAOXptO15XQD7vFd5RcZYZMcf9V+iHFqReyJZubCpjRBDfq7YzzoCQTIeuF4Rb1iyCX+JGCvAyRR3CQpy/yIx/wv8Cc0S1gz3PBTZRvufkgMPMOPYheJSNiFwBvstz6nR8qQ0hqgsyUKlXNRKC6RpoD+qKZBgPyUdy37zSWy6wPhYuBjvvBDMUyqKWREeLx3Kghn3ttUVhnpdDk9r849hT8UiJp0ursmBVeuyhTHAf/mukyiyLHkQo90ht0MulqSE5CLReOM+vO6SSZD7JlLadgUiFVJ/kTCz7kJDhd20eYXP+17kD8eODQD8mnIJMz2t17TM+Qu/wbvWdZ/UKCOIRidjEtGmQwlpffYRTkqArQBV5D09WwRLw7aT7GKfed9dfS2aQbkVX8ZQnNRd6vG7zxvPHCyLCagg3IVCVmZLN6QyRB7gvEM9lt/J6S5wkXAr1kxoSn3UqeV3Rnyk3CirkhsBuRak6pWmwI6T3a5J/xf4G2tbQCdFayy+7eG0NZMhtjjge1gvzOd7P7Y4SsQoqcAsnC08ub+vX5LES14ekCOZd/Xm3SC7lNRxU4bdFHCqvbzVJ1jeuTu10FrgUfLmAibxWbPLapvUcctiPQCg7JWrX3228Cl9kNBR0MHzbZoptyo+VJJz5K77AVRSDFa18b+6jvMzLS1Sp/JmmrcAna3dqSs0y+gHxC2Pt1B1Vsev3WR91jdFBoAce+ElWWw2fOzNuhP/jjg1MbyFAd20RQxZcuaEp8FukyG2BMIWdmwmo6pdT3EHwwcDE8ToobpWZ/3Gi7o0twZau2gPez0fCtznYukD9R3+x6htmkDEBcbiFUyWrz0wqeuMUCEgLphrKKyjl6t8D6NHKSTwUEgV+n5eOj8KNeu6KoNuwvLzxunYLGoGBu33UfS5gKeQDkZb2BYgZp+H2UyIRRpp5L1LH/Vdk5HdYq7wUEgh7Qt81rt7euD4pFJ45yTH1CZzZ60hNvvRTffaAWQg3IN0+nLqLFZ9kO3ilDJyWJPMgzNQf4qYRZHkFNhf8SpmwOwAzzAMenkVzsWbmQtTtJ5ysmxIa5tAHJWJLIyFDn4ossHr4zKpnNEtzz7WBBs7K9p3F58pH5szC++cK/1q5OxtdyBnNEf6GxkBZCH4gwr0RBRp8YN025kJqJMMuIpCh/ddA0Lw0naNLXSbZqSh/nVoEKXgn1s15dpP/9+kLdVQBIlK4vnwg/STi1mNtvzqIElTttBL11BzmAPr9g2jaunt6XlKd6ZgTVG9dId2dxpH4msOH2IOo95/2nNJ2mNjMLgBT26QpzIzIXoGS5pWyo80aHZOlZXFK+63I4njOqcEzfmf7BEYGmRHBusZfwEgt5Zd+0OM7gurPNIReW4I0OKdFC6y7zj7RF72gYEuanhT7ON1nyI34+viIzrYL6KUM2FjUxtcFNhSNJqepVSchZpQHHzh5Ft+FCkiijtE++FfIvHiEeWVxTThEnjKquMV/1Opa3paQ4SFCm+MSwWUrSGFTa2YwEZTSKD22Ibe41UMfPFhFhpsBsQsiSctSXOA64nYhs1Rqt++H+O/dA/0VS4OzfutaQzjxJhd5HO1IsMAfTUTGz88eHyeQM9A5Gc4bV/IwFnu//JnQqjJgJOPsrZ8z9/uLB3byCnP2VJ9oYXOHwNQnWRB02UCxGBJSkyLn47aIy4JyoR+G+0syGOFxeWtrfepK8hK7+6+Vj3Kw6GvRvGTq8/7lL9ikSbQbi/LbKMG+yN7dHklP+VsCl8jsMAVKfw33jvxwL+6q6piXITyabGinIzF18Ne+4EmyciWPPUFM7f9JhK8S6HAT+5QF98mHYvUUlo7mWOiPOdba+Dw3ur3TEL+ItCN28oqDaz0qqW3c/feCOqzBc6wUiswnSFOkbePW1yzN0B2CJt0w6IKln8pYg9HechRSiyULm0Z90+mjdJ8uncvx68NqO1IVFfWXW9eIt8C260/6OYXlO3MP3GsYZM2FSJlFfsuR113GubcAoItNyXbedGAsAZ22nG0PiDt6uVZptCEGoUxsXTSypfoWnx0Vf1ic+i/vLeaTsbRCC9Y6UJ+gY7G6JtR4ZOmrvpzC15FdH+lky56nzViie9r3knCxegLCa2ttj5xptRgE2gU/+IUfMXH9r/9KaiGCopSwW3ki6hbsIjDev/HnQ76Ih4PX8ysoxrW/3qt9odA2zEjsHSPmMHfznz0Jbcw2UXGrLU97ACWAALiXwiB7+OndMk1seVT8uPOB+8x32tMAYJeV/gYH3V9R9uaELaRSBydQ+VDo6cM+rbBclrz23K2pS75V7c3cXXZpyNTg7a4r2i0wz+h6AL8AKObU3SPwTEJDpSeCI/L0loaP+QEdKPQiYHTPYZ6xIt6gWCkF52BAJT/ffm538B/Zphi9zG9u4AAAAASUVORK5CYII=";

        // The icon image always uses the embedded data URI, whatever the content type.
        htmlTemplate = htmlTemplate.replace(
                "__ICON__",
                emptyBannerLogo);

        // contentType 0 gets a grey border and light-blue header. All error types share the red
        // border and header color.
        if (contentType == 0) {
            htmlTemplate = htmlTemplate.replace("__BORDER_COLOR__", "#555");
            htmlTemplate = htmlTemplate.replace("__HEADER_COLOR__", "#adf");
        } else {
            htmlTemplate = htmlTemplate.replace("__BORDER_COLOR__", "#f4645f");
            htmlTemplate = htmlTemplate.replace("__HEADER_COLOR__", "#f4645f");
        }

        String headerContent;
        String bodyContent;

        // Mapping: 0 is the default promo text, 1 is service not available, 2 is no content, and
        // any other value, for example 3 or -1, shows the network error.
        switch (contentType) {
            default:
                headerContent = "NETWORK ERROR";
                bodyContent = "Cannot connect to the server!<br>" +
                        "Enable WiFi or mobile network to see other apps from AdJalreno Network";
                break;
            case 2:
                headerContent = "NO CONTENT";
                bodyContent = "Today there are no offers for you.<br>" +
                        "Try again later to see other apps from AdJalreno Network";
                break;
            case 1:
                headerContent = "SERVICE IS NOT AVAILABLE";
                bodyContent = "An error occurred while getting the requested content!<br>" +
                        "Try again later to see other apps from AdJalreno Network";
                break;
            case 0:
                headerContent = defaultBannerHeader;
                bodyContent = defaultBannerBody;
                break;
        }

        htmlTemplate = htmlTemplate.replace("__HEADER_CONTENT__", headerContent);

        htmlTemplate = htmlTemplate.replace("__BODY_CONTENT__", bodyContent);

        // the network logo is shown only on error banners
        htmlTemplate = htmlTemplate.replace(
                "__LOGO__",
                contentType == 0 ? ""
                        : "<img src='data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAKwAAAAtCAQAAACZ1EguAAAXk0lEQVRo3u2aeVzO2dvHP2VJKYpMohqSUgmVkGQbsmZNkT1kpOx71kgqIcbMqCxZG6OxZUkZ2bOVaMUUYtqJ9rrv+/P8cX/vuzvLmN/zen7P83vN43u9Xl66r++5vue8zznXuc51Doiv8u8QEDV/KSJIQLABTavHFi/L3ZYd8nxvVsiL7TnLy0axLUFIIPqCjf9/8gWwAlSTCs/skw8yz0hCuJmruIgLuYTe3CqKSHsQVjmcDQhC/Lc+KFKQ/9mm/Lvs/hvAikHQsnj748zf6MOJtKMxdanFJtSkNvVowm4cwSU1F06W9yFqwC82SlxnslSj+n+oGdUfTMPq/1ywIhBs+y7g8Z/hdKcNm33SkSizKXVpwQXFySuq6pV/gJYN2JZGNKQhDdmeelQi1mOKIO4QQ/KXsCSgtry8EXUJkdAdVKUh29FQ+FedSjFyu6448Tdnz/8BWBEIyZinycfoTjMqf8FPq1GNdowNzVHPA0GIUA0R2Crn1I3MuOdXM69l3si69cInI3FpIhQf/iVYMSoHJz6+8SIu61rm9ay456HpmRtZ7w0ISfPME9cy455fzbyeeee5X2bAqTztpgp293xx3fg/AisB1cp842s2sKsC1IaS+gRBDYlzjSsH04YtanUE9Xk6/IlqMh6gEiJQvTB6GwfQkt3YnT1pR9C9INS0tvkxX2g+8STCnb1pxe7swR7U5re8cqBCpQIcFsxBtGQ32tGG4NCyTX2gJLO78G/7+/9lsGJQt/CXU5yuAK41J5QNqtEkCJoyJOP7CPdj3pfXZXhW9BLeaEDwW8ZtiYQb3oLK1cd+puUHI3sAA5fL2u/zBawiUPdCpnkdtwNq8txhqr31caOKgsY7q+N0NJDa9f1P9bFi8NvXseEczHpCtdvRufREdkzJKDYkCNpwQUzD/jDQ6mQ52H3BjhPriiwIgkoEh0qixx4DwaDdH2EF2/CHiNaNAcAU/OJ45eiNH3j2BgTV+OTU+9u2Cr+acWmC0kjpiN30H4L1I7ASUDf79xDaC5VuTBd6Zvxw/v7LDdQSRo0dl0Sq6gsDT9lId7nTwfNj5c1cfS9LPWF2r8944+UPbA0BYPMXvSBxc8enbTSiVZ2/R9LtKEwBTcT8x2D9AKwYbJx7MoS95GNhRdno2PEbb1w7Sh2C5jUqBB244KBK61pfqQ533Sg/txppGQtem7/dzTVqaNrAvIGFDvkyGZQ/pNCuyDpWwwZojDdfBCvB746u54e/HFA0sKDWikP+wALrgi7Phz8bnDuwwCF/SMGg4pHZ+t7QMkHeF2dBDaqFgO+vA73qf7mDPvbqCmBFIN5tOcT+AtZe9M03P2zjmrgvjuYEB9fML1cnOJpzdiu1UFzdNeGhfH3xWCFI9U8t7Z5vGbkoJCAsYK9/rezfun+75xx9U6CH9EVVtmYr6grSijpUlkbDlDZN9XmfI6v3BIUF7PcP99/nH+a/13+vf5j/Xr/Da46s3ucXFhAW8FtA8IY2y2EP/AmCzevYa0VVafhHZepSj3psTmUiFnHCNoJK1GVreQmp6FGLyjW4B7G0E7QVbOpSl62pI3jJ+mzF1mxNdSoJNdamHvVkejlYQjT6nGSsEAf05uZXWrvb2z9d9bimH8GWPFewokyb4AS6bUFTfPBswA0/E4KgE1OyryZcehideCnhUmKtxD08nBR86a5ZI7iBYI9n1+9k3EqLT41PjU+9kxqfHpNy5TRHEDl4BjEqhybfuvkwOjE6MSbxQmLEw6jE36V2Ei4lXkyKTrqUGJN4/eHOxHmnl5irIxLsWHwg6dHt9HjB4t20uPST1wunEhKlnB/vpN7PuJ2xJPH2nBsANKQdq517/E7a7XTp+1J5kHYrY1lCwrStmAiC3YqOPHxcazM+9W5qQsbG5L0BFSjXeXH2bnpCxvmMFfHpfX/CY0jmP0i6n/EgY+PjSP/sWrASUDcx2YtaBEFL+uc03aXbOcv1Zcl4gg25Iv9o/KJybYLTqiashmpdrC0RjD+b/BanT7AJh3AgB3EIB9eRMdSnBu+vM0AA2LTo7nL2Y3f2Yi/2oj3t2Z1t6SB6OfcCVoBIPenOQfyOQzmEpmzJFuzFIXVsDuNwgn3FQf2ngdavnwdwJHvSTm6xDxvQjI/60voUh7MP9Qluj7TXBAZJwQbv4hB2k5foxV50oB7B7Ud01faAw9ILfDmctgpvfEcrgqOSQ5tnTg3jUPZmfYLbVjVVetnsxXNn9mdngp6pXoYCWBGIt+u2U7q+t+Dmd233qXRJ7VP8eh5BcLJo7im/iCUSNYKzS0YtkAU3wFJcQAYqQVDr6c0JX0z6rH1g2Soehf42n9Fb8lifKWDLcy+MFX5dUDy35tPvexTazAjVufzA4DP2fjyS5N9SbnvTaVgB60GUjZ762Rp4Raob5Bjvqfzmk3oVzr89u9eJg7KAz4nDAlXrVzg4ymN6v8TmQwWwEtDocvYYSrcAcyXDz6NPrJn4oQ81CPal16OucyJC3ahEcF7RwJlQlmI1VPhiWXAYe3wR7My3E+3jlEOi2uWblJlXdam0rurErrSmGTtUmldaVndhf59h4MAdbKkQZq17EnFs5puPrWlwbpbW2OPG8x+1KTaqsKrsTEt2pRmNq80rzCttqjpXzzm3apdZdqfyLlXdq1yqe+9De+nO7NfN7d/olxpWGVUbVdVK+6qOonGi9qEWTZMHdS9s+a51paFc366qjciYXenIrudGdtmx2SjPqMq4xqjaMVvJczRy7Tplty81qjYXOXB0LPoQkO7A367xpRFB0JqLn2D6TiOe+4n6BA24oaCh3wjzO0cdCCpzyStbF9l4PSo4EqLa7QxHCx3zVzKKs9wXorz36/OpWY9eJr88krLs0oyoiedWxVxLT3mZ8frkH919Fzcs855JTXmZzpxxRav3Kae1ObJ4WSZWnPJ7m67ptuJ9fyY8fX7xD5/rXmcnnvc8eyHh8cuUF6nZWx+P2nV2Y1XU0ycZryOfjT6jPBmNgXQQr9q92vD49u3Ht5PiH0rl9sM7SamPztwbHImJ49UlXasCn165nXT7kaBNuvrgUmzg0bGne0VhySITOr8/+uBBfErco+DLgesLHDm+IjDtalLK9UT3i42XQZ+Q1lDvStoYNiCoRM+qzrumWknCItmZYD16lVqGK5nf0k6O705Qg8ufdhouxdqkdgW3uVXkziayySSeIHHkCDpyHId+ANaa3wcuQc2ccFGwZGdNP5FNwdypMIVhyLJTVWGijSIjyfTQp1oJZ3vLNyigEyfvh24XnHf0zVSvA3YU++1c1iHv0s/cJZ4r0q/x2KVugXZBk64UhYqDRT1Fps/u7Yh5/xODa5xFJlVLljXSBoBHICp7Rr8+WBZStq9EJvtLfin1KrV7M2tWA5Xfm2XGHX2/v3Rv6b5SqW5v6e73vlmhBxfZon3n5m8WXS0+UhJasq90X8mR0vNVp3mo5sj7iJLAUutir22mraAsgC2dvoUdhNExPWHguGz/q+xHEJxR4Rs7c+mtyfz5cokVwZZc8ciknxSsBwgxJKDmHzd9+K28uRvfbY0eFz453PXAlNBjV+vuwDTp+csp3bTokTRkC4IT365yBULA9TNpSjWC88+lOf6SZaJQxvOd7UqoA6dRFDagzqyY8dZyVtTQM2IbtiKoz59+gMYKcKU3O7M5QfenxTc82IEtCfaW7Fyq1BgwQSWInG1z2ZWG7CAXM5oT7E1/dxWIm/m9a0ZjmijoLahHE17eugvP8erGCHagETuwA01pTEO2pREtWJ+qDPuxTXNAAJu6fxKbEgSdK6ftuLDhUc04guB31bH5l1IfPXsgDhNyB0ZceVuvuxRsmuBGioPC2E3uD1U5N6+TJ9rCAG3RIrifd27d6Tv7Vtqko9kGwjZ4ZW4zD4B4E2MrZMq8rpzc6i/Slb/fkstT1ccC7mC9uzH2CmCbc1py7/7Jy5YKmQNnTgxDi0K8i5XV5uDT86+6C/+fUz58E5oDi0Cwwc0bXT7pqhZU2K9Bw1xcOfixTolgN16zFRkef9v6M65uGL0Oo4MMrN7pR/ZUJtiYXinHdz/O96QqQRWJa/Vm0UZOZXe2FhrUhSsva3cCAGsQEhDicRckYwR0XTiuSo2LMzs7yrxwIS6crwt25h8Fv3iLpSuuEd3uwT4QdPpFJG1oWwb+evS3WVSXv9+XXlGwAl6B1mHvjRQs9eSYk25WKccHSY8w6P624ZJ6YPtfS4wE8DfStr8zETbCXi9UpwBtpFsJi73v2gpWuohmlw4oHVQ2qGxYxZDq0amYASShqvn8Y31z+5X0fde/eHyplkT2TT0Grr8325fS+mtzbrVL1feVxiKZflblAH/oCGCrHLZUtpc2VHIhMelFbfJDjZofLEg9ufS0hjEAXJCC7ZD4cp4w2jV48q17SWOuvKPXR4p1N4hkn8Z1LIwr/jPbRRhjEyWeIR7tOS6zaAalbzmUh+06fL+vQldMrxkZhJYtQNBjERVDoPFi+81BXX9/3I4gaMjNSS37hINe3kJebnBp0uMFQhfacsNlA8slqAJBSGYtlufuAop+2j9ppecKL+9Vq0dswjJ0PKVEg2rj5L6nl4UG7A78YVNexO4KWUd/w9CQi8dcqUoQHC3ec6V7wIVf14qbCLmVpS/0p6KeALZgtpfwGafSJ0XB0hNCKiksH4qpvwWHVfQBHekZg+qri1uEaKIR576LiB1VZMGlxxt2AWRb15oR3etYsK08WW4n69+qRzfexibQQ/h+G86+77clvKC9QqZ38Z/tZqPBHBBPDw0TGiQ4lYK2k4/32JWnKoz+yOc3Q+n3+rmrUPNtf5xLHSPk5AZLYlNu/Uxf+mf7JH3/5LwzGwlWgot/PX9me2zQ1Z0HAteNM9VYAHrczr6ed/lZzJ2Y6xduXr6ekhYi1hPeNuL5w0ce95S5l5LWa7W1b61bItTfkouvobc0iQ8i1WcsmxJU4pyKIIl0senHTSUexR7vPN57lMwuWVbiXNGASgRHcO5PSt8Aa6WL3qZwecpmrnh8lM/WMZXDq2f44lsAcJAqDOa8UnQGRhIntha6zpzruJr2QiMbc+k7+6DwbdsVMsEduTQe3wG/gDqX0xUXQgPOT1K2v2+wOEf6dxOO53b6cSalEPqIT8bueylD8C29uIPrOJnggvKE7O7ycH8gtzCYu7iaWvwpYjv+UC5ImsjutOEAjqYTXTiSHeXz1jXnVETo+/bCQrzkDzjuASMGCs7IiVP2wlAO9l7wd1Kfyu40JQgaMzDbMbyrd+/lvVf1Wt1x6Sq/8BcdqUTQhTMCoQk8ASEefUnsLCCbSre7utMj1thxdnovN2gCgLHAYF/056LahsJ4ki5S3hU9T/UddeuE4jZjLGccgjGQD45YQrU6c2fOaRjfQfwhWSJchWpCA8HBnPdg5/GV1RryRbURG7MhwW/5ImFlaSOFnZQaValOsAE3RHc2yLbbU6PymfqO5LLze85MFL5iS49YmD43iH2uJVv63vdYDnU52Fs/9qAKwfpCvzThhrL+R+GApmiMpmiCehFdf82UjpYpNZPXobEzCJokZS0SwnhHrn6CFTMNTx2w5epDGg6opwg2adVfbxrq0YiOXJzf8xzGbTdYnaZ4ajCrrMsqaOiASF5Zt9QEDghEMx+w3aq7nRRchBq7cmblpKQOyzz3N/zoW3oMSFpz7dP16MuhZ1q3vTlV85Padpwqcro/wMv9Sm18bbNLVbWoh6Xc9oL0pmNl53kgbu60omIVPCXTr2AiGstW9mDQdut7fenKWzpyEeqfBFVfXQwUvGtP+r1qEQSjFKMlWZOfTfKEubRcXyFueKm/fNfk+07pzinOyR+KS/L4lHGPJt4YEqG+Fv20cBs3nBYeH//YKd0l2TV1RJr5SfTXx1kQz4x8tky/6ZQ+LsU52TV1VJrVJYxtjnO4D5+WSzdPujbhsUuKS4pzyoTE8TGWP2OqbovjZlsDpsVLSzgnOydPSHFJHXKvhb/duM2bPK46pY9Lra3HhBTntL73scxM6Vmz7RvcrtfVjk8ZmzI+vuchzLD+JrLPxpCJCS5PxqR3uwJXa5TVC1k6+5Jz2sSno7PMj6CrAtg7vpYKa/9QeidrLEErGdaTIMpdFwjr8bw35rO0UQXJxkO0E9yGf2HHMPRYiuwZAwvXbNUdJEsqWgsmn+MXo6PLDuwIDzwY8CkJ9ffb4LNwz/ib/cptaUub627hW/YHHQw4FBC6dePaIy7iXrRjL9q8GnLce19QeMDBgEMBe7f6+oRMed+bduz5R9foQZGeRzcdDDgYEB74g9/G1VtmRw7PtqPl62ERa6QlDgYcDDgUEB7ov8V3/sN+hd+dXlH7u1R3YGuA39Y5TwfQ6s2AyBX7ghRreyhgf4Cf7/qFx0a/tqNVssuhTQe27QvavHHP9MK+tCnvdXbh8W0HfYfOxyBoKYDN8KrNNRnT50+jbbCQYf0NBJG1agq1CDbkwpxvnBaBg+NEzgRBHfqV9DuOIU1QoeJ3YMavk0fBTFZ2CAgxxJDg1ubjr2LyzuZGfUpyzuVeyruaH194p/hq+cnyU+/OFUTlRuVINZfzb7+7XB5ZcaLit9KoN1F5UTkyTUzereK48hMVpyqulF4tvJRzLkeqO597Oe9Gwd03N0rOlJwpkpfIjcqNyonKuZh3vTCuOOrNWcXfBV103o03V8t+KzvzJupjbW503rX8O2+ulpx+f7ZQ+v6lvFvFV8ojy88UX84PyxvyIsR9oMLRPojiwQ7CVRJ1+r4fdAT9pT4SCBIm86OdjmxMUJPuz2zsE/WL0hZRg6Aq11SPPQ8XqIXhVY8xQWucmlvXJsFXyq5XIDXQml3YkZ0+IxbsSDN2oAlN2IHmdTRmNBHEjBZ1NOZCCROa0lxBZ0Fzmn6ihFQ6sgNNP/G7TGfyF1pToX4WdWpgRiuCmozY0k6jDli2mpciDYhU6Vs0zEOWxtaG9E4W61850YcqBHU46c6mfkX7f6YhQSUulMy8hllo3gAv6m+z8e5p2wG6tSf8e+RJ9KpRHf/x1wtdJdN/hlFdsDgeKlN/Jwlf9Z2gnCfFCmqfuG3NegRbck30veDfhdh1OhclqCyGPnATZY28mzpqoDkayky3Fg73RBCB7ea+/KeDnV/SY63MwwpgJcgbbiUPfYKT4gxHQANtcRYSaVLQOPSZNJ9vILmW9LBwuhDTrU1vuh7t1RGFXOWTynZAA5kLAYD5wk0uMSpRrhwS+c/GasDFGTrjUdfHilHZaLc8iO/AyzuPI0p+pEvU9PF7L81G9ai4+34j1Qj25eYXLYNgYYEnSNXYqO6o9OHx4l6F71Yiy279uXl/fl/kkf/PE898r8KpudbHlLp9AJZ4iyeDHWrk91lESd+/kJ/SE8UTFlOHIDikylvSimAX+ue2+hFdJ0FS/6LNcrPDKkYfcsVg7MZO7MQP2AVPuKJ/G4tpZgs7enX0/KeJhafFPD0vOEL7I7DEC1zc1kp+R8qtLGNWIURCvvXVomnUIliP7diMoD43FOmFottO0GrnhjnTQ1vZNJCdgv3lUx8qaPiPFBU0qj1grQ23UIJbuKZ9KKap4Gfrc6okMVB2nvcwaBTVBeRgQ84r7nnAduCDzk/WT0uYu2tH587N0AhfH3wEdhuCEID9uGnyY3xrIWWhziE8mpgzj7qsn3DMQX67T5krS/ZE/7D597DVOcNKfXautm9pDK2/NV7//4E1wLdog7aYjYsd91+qvRBnTk8eTy05mpUmOzNXlbhVXsj1y5pZ2Z+j8/wDXAbDCi2+Yv0M2NpnKLYYHP5h/vv28mSbISfSk+0Ubsrq0YKOxT6nl65oOwHdPr5s9PX5BFhAByPUtkzcEe1V0l/hyoQ0XmhGU9pzStHqOM8dpnMwBO2h8hXh3wQrhdujjbvb2oOrExfkTa8YJx5FZ8nkGvfS+XkL02ZFD9ih8z0GwwRqX/H9i2ABQAmaOqY9+04Z7T1+u+sel7ARP/b277BMcyocYAEd1P+K7r8JVnZjG+rQgQHaoS1aozlUofQV2t8G+1X+HfJf3lBkXRW8Ha0AAAAASUVORK5CYII=' id='logo' style='filter: invert(100%);'/>");

        // Vertical layouts use smaller text heights and a 52 px icon with no top margin.
        // Horizontal layouts use a 75 px icon and an 8 px top margin. The logo offset follows the
        // icon size in each case.
        if (verticalLayout) {
            htmlTemplate = htmlTemplate.replace("__HEIGHT_HEAD__", "15");
            htmlTemplate = htmlTemplate.replace("__HEIGHT_DESC__", "37");
            htmlTemplate = htmlTemplate.replace("__IMG_SIZE__", "52");
            htmlTemplate = htmlTemplate.replace("__MARGIN_TOP__", "0");
            htmlTemplate = htmlTemplate.replace("__LOGO_TOP_OFFSET__", "60");
        } else {
            htmlTemplate = htmlTemplate.replace("__HEIGHT_HEAD__", "21");
            htmlTemplate = htmlTemplate.replace("__HEIGHT_DESC__", "51");
            htmlTemplate = htmlTemplate.replace("__IMG_SIZE__", "75");
            htmlTemplate = htmlTemplate.replace("__MARGIN_TOP__", "8");
            htmlTemplate = htmlTemplate.replace("__LOGO_TOP_OFFSET__", "88");
        }

        // This becomes the literal JavaScript true or false. With true (contentType 0) the fade
        // sets opacity 1 at once and starts no interval, so the default banner appears without
        // animation.
        htmlTemplate = htmlTemplate.replace(
                "__NOANIM__",
                (contentType == 0) + "");

        // The loaded HTML is built from the template. Because loadDataWithBaseURL is used, the
        // page's data URI images are not blocked the way loadData can block them.
        webView.loadDataWithBaseURL("blarg://ignored", htmlTemplate, "text/html", "utf-8", "");
    }

    static void postToWebView(WebView webView, Callable callback) {
        if (webView == null) {
            return;
        }
        // FadeOutRunnable runs on the WebView's UI thread through its message queue and receives
        // the callback.
        webView.post(new FadeOutRunnable(webView, callback));
    }

    /**
     * Removes a specified webView from the layout container and destroys it.
     * @param webView  the WebView child instance to be destroyed
     * @param removeSelf if it is a child of a viewGroup container, also remove it from the container
     */
    static final void destroyWebView(WebView webView, boolean removeSelf) {
        if (webView == null) {
            return;
        }
        // The method does nothing when called off the main thread, because WebView methods must
        // run on the thread that owns the view.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return; // check if on main thread
        }
        // A blank page is loaded and loading is stopped before the teardown steps, so the old
        // page's scripts stop running.
        webView.loadUrl("about:blank");
        webView.stopLoading();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.freeMemory();
        }
        webView.onPause();
        if (webView.getHandler() != null) {
            webView.getHandler().removeCallbacksAndMessages(null);
        }
        webView.removeAllViews();
        webView.destroyDrawingCache();
        // The view is detached from its parent only when removeSelf is set. Otherwise it stays in
        // the layout after being destroyed.
        ViewGroup parent = ((ViewGroup) webView.getParent());
        if (parent != null && removeSelf) {
            parent.removeView(webView);
        }
        webView.setTag(null);

        webView.clearHistory();

        // The clients are cleared so their references to handler objects are released before
        // destroy.
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);

        // destroy comes last because a WebView must not be used after it is destroyed.
        webView.destroy();
    }

    static void setupWebView(WebView webView, boolean onlyLoadPage, WebResultHandler handler) {
        // JavaScript is enabled because the banner page's fade and autoSizeText functions need it.
        // Both clients share the same WebResultHandler.
        webView.setContentDescription("AdJalreno Banner");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOnTouchListener(new MoveTouchListener());

        webView.setWebViewClient(new BannerWebViewClient(onlyLoadPage, handler));
        webView.setWebChromeClient(new BannerChromeClient(handler));
    }

    static void copyStream(InputStream input, OutputStream output) {
        try {
            // The copy uses 1 KB chunks until read returns -1. Any exception ends the copy
            // silently, and neither stream is closed here.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    static void stopTimer(Timer timer) {
        // cancel stops the timer's thread, and purge then removes the cancelled tasks from its
        // queue.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    static void runAsync(Callable action) {
        // The call is skipped once AdSdkCore.receiversUnregistered is set. Otherwise
        // ReceiverRegistrar runs the action on a new thread.
        if (AdSdkCore.receiversUnregistered) {
            return;
        }
        Thread thread = new Thread(new ReceiverRegistrar(action));
        thread.start();
    }

    static void animateValue(boolean isIntValue, float fromValue, float toValue, int duration,
                             TimeInterpolator interpolator,
                             AdAction animationEndAction, Mapper onValueUpdated) {

        ValueAnimator animator;
        if (isIntValue) {
            // The int path casts both ends. For example, 120.7 animates from 120, which suits
            // pixel heights for LayoutHeightSetter.
            animator = ValueAnimator.ofInt((int)fromValue, (int) toValue);
        } else {
            animator = ValueAnimator.ofFloat(fromValue, toValue);
        }
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        // Each animated value goes to the Mapper, and the end action goes to AnimatorEndListener.
        // Both may be null at the call sites shown here.
        animator.addUpdateListener(new AnimatorValueListener(onValueUpdated));
        animator.addListener(new AnimatorEndListener(animationEndAction));

        // Without a given interpolator, DecelerateInterpolator replaces ValueAnimator's default.
        if (interpolator == null) animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
    }

    static boolean isSdkInitialized() {
        // The SDK counts as initialized only when an instance exists and still holds an activity.
        AdSdkCore sdk = AdSdkCore.initializedInstance;
        return sdk != null && sdk.activity != null;
    }

    static boolean isDarkColor(int color) {
        // 0 is what getBackgroundColor returns for no or unknown background, so it never counts as
        // dark.
        if (color == 0) {
            return false;
        }
        int contrastColor = Utils.getForegroundColorBasedOnBrightness(color);
        return contrastColor == Color.WHITE;
    }

    static boolean isSameActiveActivity(Activity activity0, Activity activity1) {
        if (activity1 == null) {
            return false;
        }
        // activity0 must not be null. The result is true only for the same Activity object state
        // that currently has window focus.
        if (activity0.equals(activity1)) {
            return activity1.hasWindowFocus();
        }
        return false;
    }

    static boolean canShowInterstitial(Activity activity, String format) {
        // The checks run in order: SDK initialized, then network, then no other ad showing. The
        // first failure is logged with format as a prefix and returns false.
        if (!isSdkInitialized()) {
            log(Log.ERROR, format + ": The SDK in not initialized");
            return false;
        }
        if (!Utils.isNetworkAvailable(activity)) {
            log(Log.DEBUG, "No Internet connection");
            return false;
        }
        if (AdSdkCore.adShowing) {
            log(Log.ERROR, format + ": Cannot display multiple interstitial ads at once");
            return false;
        }
        return true;
    }

    static boolean isTablet(Context context) {
        // A device counts as a tablet when it has no phone radio, or when its screen-size bucket
        // is LARGE or XLARGE.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE
                || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // checks if a job with the specified jobId is already scheduled
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static boolean isJobPending(Context context, int jobId) {
        // getAllPendingJobs lists only this app's jobs, so the match is by id alone.
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List allPendingJobs = scheduler.getAllPendingJobs();
        for (JobInfo job : (List<JobInfo>)allPendingJobs) {
            if (job.getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    static boolean hasEnoughCacheSpace(Context context, long requiredSpace) {
        File cache = context.getCacheDir();
        long availableSpace;

        StatFs statFs = new StatFs(cache.getPath());
        availableSpace = statFs.getAvailableBytes();
        // The comparison is strict, so exactly requiredSpace free bytes returns false.
        return requiredSpace < availableSpace;
    }

    static boolean isScreenOn(PowerManager powerManager) {
        // isInteractive exists from API 20. Older devices use the deprecated isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return isInteractive(powerManager);
        } else {
            return isScreenOnCompat(powerManager);
        }
    }

    static boolean isPersistent(AttributeSet attributeSet) {
        // The attribute is read in XML_NAMESPACE and defaults to false when absent.
        return attributeSet.getAttributeBooleanValue(XML_NAMESPACE, "persistent", false);
    }

    static boolean isViewVisible(View view) {
        // A null, INVISIBLE or GONE view, or one without a parent, is never visible.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }

        Rect rect = new Rect();
        View parent = ((View) view.getParent());
        if (parent == null) {
            return false;
        }
        parent.getHitRect(rect);
        // getLocalVisibleRect overwrites rect and returns true when any part of the view is
        // visible on screen.
        return view.getLocalVisibleRect(rect);
    }

    static boolean hasImageBackground(ViewGroup view) {
        Drawable bg = findBackgroundDrawable(view);
        if (bg == null) {
            return false;
        }
        // Any background that is not a plain color counts as an image, including gradients and
        // bitmaps found on an ancestor.
        return !(bg instanceof ColorDrawable);
    }

    static int[] takeTimerIds() {
        // Timers are cancelled with remove=false so the map's indices stay valid during the loop.
        // The map is cleared once at the end.
        int[] openJobs = new int[timers.size()];
        for (int i = 0; i < timers.size(); i++) {
            int jobId = timers.keyAt(i);
            cancelTimer(jobId, false);
            openJobs[i] = jobId;
        }
        timers.clear();
        return openJobs;
    }

    static StringPair[] withDefaultParams(Context context, StringPair... parameters) {
        // Arrays.asList is fixed-size, so it is copied into an ArrayList before defaults are
        // added. The caller's parameters come first and the defaults follow.
        ArrayList modParams = new ArrayList(Arrays.asList(parameters));
        Helpers.addRequestParams(context, modParams);
        return (StringPair[])modParams.toArray(new StringPair[modParams.size()]);
    }

    /** @return The API Token string defined in the meta-data field of the AndroidManifest xml */
    static String getApiToken(Context context) {
        String apiToken = null;
        try {
            // The token is read from the application's manifest meta-data under
            // com.jalreno.ads.API_TOKEN.
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                apiToken = bundle.getString("com.jalreno.ads.API_TOKEN");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing token, including a failed package lookup, throws a RuntimeException with setup
        // instructions, so initialization cannot continue without one.
        if (apiToken == null) {
            throw new RuntimeException("\n\n" +
            "    ******************************************************************\n" +
            "    * The AdJalreno SDK was initialized incorrectly.                  *\n" +
            "    * Please add a valid Api Token inside the AndroidManifest:       *\n" +
            "    * <meta-data                                                     *\n" +
            "    *     android:name=\"com.jalreno.ads.API_TOKEN\"                    *\n" +
            "    *     android:value=\"YOUR_API_TOKEN\"/>                           *\n" +
            "    *                                                                *\n" +
            "    * For more information follow the instruction here:              *\n" +
            "    * https://www.vendor.example/userManual#androidmanifest.         *\n" +
            "    ******************************************************************\n" +
            "\n");
        }
        return apiToken;
    }

    private static void saveInstalledApps(Context context) {
        // The stored JSON array of launchable packages becomes the baseline that getPendingAppIds
        // compares against.
        String installedApps = Helpers.getInstalledAppsJson(context);
        PrefsStore.setInstalledPackages(context, installedApps);
    }

    static void scheduleAlarmJob(Context context, int jobId) {
        // The intent targets the calling context's own class, which PendingIntent.getService
        // starts as a service.
        final Intent startIntent = new Intent(context, context.getClass()).setPackage(context.getPackageName());
        startIntent.putExtra("JOB_ID", jobId);
        // jobId is the request code, so each job id gets its own PendingIntent instead of
        // replacing another.
        final PendingIntent pendingIntent = PendingIntent.getService(
                context, jobId, startIntent, 0);

        final AlarmManager alarmManager = (AlarmManager)
                context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME fires 500 ms from now without waking the device, so a sleeping device
        // delivers it only on wake-up.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 500, pendingIntent);
    }

    static void unregisterSafely(Context context, BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            // IllegalArgumentException means the receiver was not registered, so calling twice
            // does no harm.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // the receiver was already unregistered
        }
    }

    static void handlePackageAdded(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // For a URI like package:com.example.app, the scheme-specific part is the package name
        // used to find the click record.
        String packageName = data.getEncodedSchemeSpecificPart();
        String[] installData = PrefsStore.findClickRecord(context, packageName);
        if (installData != null) {
            reportInstall(context, installData[0], installData[1]);
        }
    }

    static boolean isAdsEnabled() {
        // Ads are enabled only when an instance with an activity exists and AdSdkCore.initialized
        // is set.
        return isSdkInitialized() && AdSdkCore.initialized;
    }

    static boolean checkReferrer(Context context) {
        // Without a network it returns false and changes nothing, so the caller can retry later.
        if (!Utils.isNetworkAvailable(context)) {
            return false;
        }
        String referrer = PrefsStore.getInstallReferrer(context);

        // An empty stored referrer is not reported, but the Gp kill flag is still set and the call
        // counts as successful.
        if (!referrer.isEmpty()) {
            Map referrerData = parseQueryString(referrer);
            // Arguments are taken from the parsed referrer: utm_source, date, anid, and the full
            // decoded string under "referrer". Keys that are missing are passed as null.
            AdSdkCore.registerAppInstall(context, context.getPackageName(),
                    (String)referrerData.get("utm_source"),
                    (String)referrerData.get("date"),
                    (String)referrerData.get("anid"),
                    (String)referrerData.get("referrer"));
        }
        // Setting the Gp kill flag makes isJobDue end the referrer job.
        PrefsStore.setKillServiceGp(context, true);
        return true;
    }

    /** @return true if the job with {@code jobId} should no longer run: for the sync job when
     * it was started more than 75 minutes ago or its kill flag is set, otherwise the kill flag
     * of the referrer job */
    static boolean isJobDue(Context context, int jobId) {
        if (jobId == SYNC_JOB_ID) {
            long startTime = PrefsStore.getServiceStartTime(context);
            long timeElapsed = System.currentTimeMillis() - startTime;
            // For example, a start 80 minutes ago gives 4800000 ms, which exceeds 4500000, so the
            // job ends whatever the flag says.
            if (timeElapsed > 4500000L) {
                return true;
            }
            return PrefsStore.isKillServiceAm(context);
        } else {
            return PrefsStore.isKillServiceGp(context);
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private static boolean isInteractive(PowerManager powerManager) {
        // A null PowerManager counts as the screen being off.
        if (powerManager == null) {
            return false;
        }
        return powerManager.isInteractive();
    }

    /** @return the Application Name */
    static String getAppName(Context applicationContext) {
        PackageManager packageManager = applicationContext.getPackageManager();
        ApplicationInfo info = null;
        try {
            // If the lookup fails, info stays null and an empty name is returned.
            info = packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }

        return (String) (info != null ? packageManager.getApplicationLabel(info) : "");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static void scheduleJobService(Context context, int jobId) {
        ComponentName serviceName = new ComponentName(context, AppInstallTrackingJobService.class);
        JobInfo.Builder jobBuilder = new JobInfo.Builder(jobId, serviceName);
        // The job waits at least 60000 ms after scheduling and runs only when some network is
        // connected.
        jobBuilder.setMinimumLatency(60000L);
        jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        JobInfo job = jobBuilder.build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(job);
    }

    /**
     * Path for API 19 and below.
     */
    private static boolean isScreenOnCompat(PowerManager powerManager) {
        //noinspection deprecation
        return powerManager.isScreenOn();
    }

    /** @return a list of the installed launchable user-visible apps as a Json Array string */
    static String getInstalledAppsJson(Context context) {
        // This app is left out, matching the list that getPendingAppIds compares against.
        List installedApps = Helpers.getLaunchableApps(context, true);
        JSONArray jsonArray = listToJson(installedApps);
        return jsonArray.toString();
    }

    static String getDensityName(Context context) {
        // Only exact densityDpi values are matched. For example, 320 gives XHDPI and 420 gives
        // XXHDPI, while values not listed, such as 640, fall through to XXXHDPI.
        int density = context.getResources().getDisplayMetrics().densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                return "LDPI";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "MDPI";
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                return "HDPI";
            case DisplayMetrics.DENSITY_280:
            case DisplayMetrics.DENSITY_XHIGH:
                return "XHDPI";
            case DisplayMetrics.DENSITY_360:
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_420:
            case DisplayMetrics.DENSITY_XXHIGH:
                return "XXHDPI";
        }
        // return the highest possible
        return "XXXHDPI";
    }

}
