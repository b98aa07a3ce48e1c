package collaboration.infrastructure.hubs;

/**
 * Uploads files to the image and audio services whose URLs the corporation lookup gave.
 */
public class UploadFile {
    private static String imageServiceUrl;
    private static String audioServiceUrl;
    private static String fileServiceUrl;

    public static void initialize(String imageUrl, String audioUrl, String fileUrl) {
        imageServiceUrl = imageUrl;
        audioServiceUrl = audioUrl;
        fileServiceUrl = fileUrl;
    }
}
