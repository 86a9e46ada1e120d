/*
 * Static builders for assets made at runtime: a Bitmap decoded from a base64 string, and a
 * self-contained HTML page with a CSS-animated ring.
 */
package com.jalreno.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Resources built in code: images decoded from base64 and the preloader page.
 */
class AdResources {

    /**
     * Returns null when the data is not an image.
     */
    static Bitmap decodeBase64Bitmap(String base64) {
        // Base64.DEFAULT accepts line breaks; malformed base64 makes decode throw
        // IllegalArgumentException rather than return null.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A spinning ring of the given CSS size, centred, scaled by scale. With transparent set the
     * page has no background of its own.
     */
    static String buildLoaderHtml(boolean transparent, String size, float scale) {
        // The scale is repeated in both keyframes because the animated transform replaces the
        // static one; without it the ring would spin at full size. size is inserted as is, so it
        // must be a CSS length: for example '40px' with scale 0.5 draws a 20px ring.
        return "<html><head><style type='text/css'>" +
                "html,body{height:100%;margin:0;background-color:" + (transparent ? "transparent" : "#fff") + "}" +
                "body{display:flex;align-items:center;justify-content:center}" +
                "#loader{width:" + size + ";height:" + size + ";box-sizing:border-box;border-radius:50%;" +
                "border:5px solid rgba(127,127,127,0.3);border-top-color:#adf;" +
                "transform:scale(" + scale + ");animation:spin 1s linear infinite}" +
                "@keyframes spin{from{transform:scale(" + scale + ") rotate(0deg)}" +
                "to{transform:scale(" + scale + ") rotate(360deg)}}" +
                "</style></head><body><div id='loader'></div></body></html>";
    }
}
