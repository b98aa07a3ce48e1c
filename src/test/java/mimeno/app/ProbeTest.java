package mimeno.app;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ProbeTest {
  @Test public void runs() {
    assertEquals("MimeNo", RuntimeEnvironment.getApplication().getString(R.string.app_name));
  }
}
