package collaboration.infrastructure.ui.albumutils;

import java.io.Serializable;

/**
 * A picture picked in the album.
 */
public class ImageItem implements Serializable {
    public String imagePath;
}
