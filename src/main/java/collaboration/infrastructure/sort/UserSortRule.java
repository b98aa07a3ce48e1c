package collaboration.infrastructure.sort;

import collaboration.infrastructure.directory.models.DirectoryUser;

import java.util.Comparator;

/** Orders users by the index text of their names (see DirectoryUser.getIndexString), then by name. */
public class UserSortRule implements Comparator<DirectoryUser> {
    @Override
    public int compare(DirectoryUser a, DirectoryUser b) {
        int result = DirectoryUser.getIndexString(a.name).compareTo(DirectoryUser.getIndexString(b.name));
        return result != 0 ? result : String.valueOf(a.name).compareTo(String.valueOf(b.name));
    }
}
