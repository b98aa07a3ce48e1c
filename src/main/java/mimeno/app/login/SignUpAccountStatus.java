package mimeno.app.login;

/** Where an account stands on the register site, as CheckAccountStatus answers. */
public enum SignUpAccountStatus {
    SignUpAccountStatusNotExist,
    SignUpAccountStatusVerifying,
    SignUpAccountStatusVerified,
    SignUpAccountStatusWaitingForApproval,
    SignUpAccountStatusAssociatedCorporation
}
