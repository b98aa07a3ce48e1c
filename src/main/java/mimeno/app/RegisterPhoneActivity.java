package mimeno.app;

/** Registers a mobile number account ("phone" fills it in), as RegisterActivity does an e-mail one. */
public class RegisterPhoneActivity extends RegisterActivity {

    @Override
    protected int accountType() {
        return 10;
    }
}
