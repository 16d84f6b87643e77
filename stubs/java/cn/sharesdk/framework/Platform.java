// Stand-in for ShareSDK (MobSDK) cn.sharesdk.framework.Platform: the SDK is not served, so this
// platform is never authorised, authorize() does nothing and share() reports onError.
package cn.sharesdk.framework;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class Platform {
    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public boolean isAuthValid() {
        return false;
    }

    public void authorize() {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        // With no listener set, share() in this stub ends without doing anything. The real
        // ShareSDK Platform still carries out the share and only skips the callbacks.
        if (listener != null) {
            listener.onError(this, 9, new IllegalStateException(name + " is not authorised"));
        }
    }

    /** Share parameters kept in a map; toString() gives JSON that ShareParams(String) reads back. */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public ShareParams() {
        }

        public ShareParams(String json) {
            try {
                JSONObject object = new JSONObject(json);
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, object.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private String getString(String key) {
            Object value = params.get(key);
            return value == null ? null : String.valueOf(value);
        }

        public String getText() {
            return getString("text");
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public String getUrl() {
            return getString("url");
        }

        public String getImageUrl() {
            return getString("imageUrl");
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        @Override
        public String toString() {
            return new JSONObject(params).toString();
        }
    }
}
