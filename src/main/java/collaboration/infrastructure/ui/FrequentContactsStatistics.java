package collaboration.infrastructure.ui;

import android.common.Guid;
import android.content.Context;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.models.FrequentUser;

import java.util.ArrayList;

/** How often the user picks each colleague: counted on each pick, read as the frequent-users list. */
public class FrequentContactsStatistics {
    public static void addFrequentUserCount(ArrayList<Guid> userIds) {
        CollaborationHeart.getDirectoryRepository().addFrequentUserCount(userIds);
    }

    public static ArrayList<FrequentUser> getFrequentUsers(Context context) {
        return CollaborationHeart.getFrequentUsers(context);
    }
}
