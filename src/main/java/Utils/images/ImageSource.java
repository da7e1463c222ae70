/*
 * Serializable contract supplying an original image and a thumbnail sized to a requested height
 * and width.
 */
package Utils.images;

import java.io.Serializable;

public interface ImageSource extends Serializable
{
    public ImageObject getOrigin();
    public ImageObject getThumb(int height, int width);
}
