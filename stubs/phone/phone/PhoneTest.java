// The tests' base (stubs/phone): each test gets a phone stand-in with a fresh install of the game.
// phone.start() launches it; phone.step("tap play") and phone.waitFor("TitleScene", 20) drive it;
// phone.readout() and phone.rootStage() show where it is.
package phone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    protected Phone phone;

    @Before
    public void newPhone() {
        phone = new Phone();
    }

    @After
    public void endPhone() {
        phone.stop();
    }
}
