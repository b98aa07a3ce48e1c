package collaboration.infrastructure.directory.models;

import android.common.Guid;

/** A colleague the user often picks, with how often. */
public class FrequentUser {
    public Guid id;
    public int count;

    public FrequentUser(Guid id, int count) {
        this.id = id;
        this.count = count;
    }
}
