package rocket.cmbr.com;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches and reads the JSON list of other apps.
 */
public class AppLinkLoader {

    /**
     * Returns the body at url, else the body at fallbackUrl, else null.
     */
    public static String fetchJson(String url, String fallbackUrl) {
        String json = fetch(url);
        if (json == null) {
            json = fetch(fallbackUrl);
        }
        return json;
    }

    private static String fetch(String url) {
        try (InputStream input = new URL(url).openStream()) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            return output.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads a JSON array of objects with "name" and "link", leaving out this app itself. Bad or
     * null JSON throws.
     */
    public static List<AppLink> parseAppLinks(String json, Context context) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<AppLink> appLinks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String link = item.getString("link");
            if (!link.equals(context.getPackageName())) {
                appLinks.add(new AppLink(item.getString("name"), link));
            }
        }
        return appLinks;
    }
}
