package com.mellavo.pao.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.User;
import com.mellavo.pao.ui.FirebaseActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * App-wide helpers: form bodies, notices, images, colours and the user's profile.
 */
public class AppUtils {

    /**
     * Told when an image given to applyImageCache has been shown (ready) or could not be (not
     * ready). Picasso keeps its own file cache, so onImageCacheFileSaved is not called.
     */
    public interface ApplyImageListener {
        void onImageCacheApplied(Context context, String url, boolean ready);

        void onImageCacheFileSaved(Context context, String url, boolean ready);
    }

    /**
     * The value part of a form field: "=", the value URL-encoded as UTF-8 (null as empty), then
     * "&" unless it is the last field. For example "a b" gives "=a+b&".
     */
    public static String appendUrlValue(String value, boolean isLast) throws UnsupportedEncodingException {
        return "=" + URLEncoder.encode(value != null ? value : "", "UTF-8") + (isLast ? "" : "&");
    }

    /**
     * A notice is shown only if it has text and its post time has come.
     */
    public static boolean isNoticeReceivedValid(long timePosted, String message) {
        return !TextUtils.isEmpty(message) && timePosted <= System.currentTimeMillis();
    }

    /**
     * Loads url into imageView with Picasso (which caches it), the placeholder showing until then
     * and for an empty url or a failed load. With fit the image is cropped to the view, as for
     * thumbnails. The listener, if any, hears onImageCacheApplied when the load ends.
     */
    public static void applyImageCache(final Context context, final String url, ImageView imageView,
                                       int placeholderRes, boolean fit,
                                       final ApplyImageListener listener) {
        RequestCreator request = Picasso.with(context)
                .load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(placeholderRes)
                .error(placeholderRes);
        if (fit) {
            request.fit().centerCrop();
        }
        request.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onImageCacheApplied(context, url, true);
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onImageCacheApplied(context, url, false);
                }
            }
        });
    }

    /**
     * Tints a background with the app's primary colour, keeping its alpha, so a disabled button
     * still looks apart.
     */
    public static void applyDrawableBackground(Context context, Drawable drawable) {
        drawable.setColorFilter(ContextCompat.getColor(context, R.color.primaryColor),
                PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Stores the user node users/<uid> as the local user.
     */
    public static void updateProfile(FirebaseActivity activity, Realm userRealm, DataSnapshot userNode) {
        User.updateUserLocal(
                activity,
                userRealm,
                EESYJsonParser.toString(userNode, "fullName"),
                null,
                EESYJsonParser.toString(userNode, "email"),
                EESYJsonParser.toString(userNode, "company"),
                EESYJsonParser.toString(userNode, "jobTitle"),
                EESYJsonParser.toString(userNode, "contactNumber"),
                userNode.getKey(),
                EESYJsonParser.toString(userNode, "speakerId"));
    }
}
