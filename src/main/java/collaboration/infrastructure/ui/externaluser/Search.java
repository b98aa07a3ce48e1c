package collaboration.infrastructure.ui.externaluser;

/** Looks an account up. */
public interface Search {
    void search(String accountName);
}
