/*
 * Holds fixed URLs and pixel sizes for one original image and its thumbnail, and hands each out as
 * a new ImageObject on request.
 */
package Utils.images;

/**
 * 一张图片的原图与缩略图地址（随 Intent 传给看图界面）。
 */
public class FengNiaoImageSource implements ImageSource {

    private final String originUrl, thumbUrl;
    private final int originWidth, originHeight, thumbWidth, thumbHeight;

    /**
     * Width comes before height for both images, matching the order image() takes.
     */
    public FengNiaoImageSource(String originUrl, int originWidth, int originHeight, String thumbUrl, int thumbWidth, int thumbHeight) {
        this.originUrl = originUrl;
        this.originWidth = originWidth;
        this.originHeight = originHeight;
        this.thumbUrl = thumbUrl;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    @Override
    public ImageObject getOrigin() {
        return image(originUrl, originWidth, originHeight);
    }

    @Override
    public ImageObject getThumb(int height, int width) {
        return image(thumbUrl, thumbWidth, thumbHeight);
    }

    /**
     * A new ImageObject is built on each call, so a caller changing the returned fields does not
     * affect this source.
     */
    private static ImageObject image(String url, int width, int height) {
        ImageObject image = new ImageObject();
        image.url = url;
        image.width = width;
        image.height = height;
        return image;
    }
}
