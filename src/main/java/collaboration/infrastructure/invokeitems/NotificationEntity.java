package collaboration.infrastructure.invokeitems;

/** A module's badge for the host: whether it has something new (flag) and its unread count. */
public class NotificationEntity {
    private boolean flag;
    private int number;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
