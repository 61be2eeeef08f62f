/*
 * Holds a wallpaper's preview image URL and video URL; WallpaperAdapter loads the preview into
 * thumbnails.
 */
package rocket.cmbr.com;

public class VideoWallpaper {
    public String previewUrl;
    public String videoUrl;

    public VideoWallpaper(String id, int wallpaperId, String category, String previewUrl, String videoUrl) {
        this.previewUrl = previewUrl;
        this.videoUrl = videoUrl;
    }
}
