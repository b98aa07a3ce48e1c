package collaboration.infrastructure.services;

import android.common.Guid;
import android.common.UrlUtility;

/**
 * One hub of the image service (directory portraits, task images...): builds the URL of an image
 * in a given kind and size, "<service>/<hub>/<id>_<type>_<width>_<height>.<extension>".
 */
public class ImageHubService {
    private final String rootUrl;
    private final String hubName;
    private final String accessToken;

    public ImageHubService(String serviceUrl, String hubName, String accessToken) {
        this.rootUrl = UrlUtility.combine(serviceUrl, hubName);
        this.hubName = hubName;
        this.accessToken = accessToken;
    }

    public String getImageUrl(Guid imageId, int type, int width, int height, String extension) {
        return UrlUtility.combine(rootUrl, imageId + "_" + type + "_" + width + "_" + height + "." + extension);
    }
}
