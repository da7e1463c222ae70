/*
 * Plain holder for an image's URL with its pixel height and width.
 */
package Utils.images;

public class ImageObject {

    public String url;
    public int height;
    public int width;

}
