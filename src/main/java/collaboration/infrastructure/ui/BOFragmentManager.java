package collaboration.infrastructure.ui;

import java.util.ArrayList;

/** The fragments of the sign-in steps, kept while signing in and cleared once signed in. */
public class BOFragmentManager {
    public static final ArrayList<BOFragment> loginFragments = new ArrayList<BOFragment>();
}
