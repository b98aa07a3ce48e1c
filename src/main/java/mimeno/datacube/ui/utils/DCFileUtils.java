package mimeno.datacube.ui.utils;


import collaboration.infrastructure.CollaborationHeart;

import java.io.File;

public class DCFileUtils {
    /** The DataCube folder in the app's external storage (made when missing). */
    public static File getDataCubeFile() {
        File folder = new File(CollaborationHeart.getAppStorage().getExternalPath("datacube"));
        folder.mkdirs();
        return folder;
    }
}
