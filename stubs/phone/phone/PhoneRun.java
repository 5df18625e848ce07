// The phone stand-in's start command (stubs/phone): plays the game on the phone stand-in with a script of
// steps given on the command line and prints what the phone shows after each step. Run through
// surefire, which gives the Robolectric host:
//   mvn -q test -Dtest=PhoneRun -Dsteps="wait 4; tap play; wait 8" [-Dplayer=FOLDER]
// Steps, separated by ';': wait SECONDS, tap X Y (pixels), tap LABEL, back, type TEXT, pause, resume,
// push TEXT (a push message from the game's server, via Play services), server ADMIN-STEP (the server
// stand-in's admin steps, e.g. "server news Hello").
// -Dplayer names the folder that keeps this player's app data between runs (none: a fresh install);
// the server stand-in keeps its state in -Dserver.state=FILE, else in server-state beside the player folders.
package phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneRun {
    @Test
    public void run() {
        Phone phone = new Phone(System.getProperty("player"));
        print("> start", phone.start());
        for (String step : System.getProperty("steps", "wait 5").split(";")) {
            if (step.isBlank()) {
                continue;
            }
            try {
                print("> " + step.trim(), phone.step(step));
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                print("> " + step.trim(), "! " + cause + "\n");
                if (System.getProperty("trace") != null) {
                    e.printStackTrace(System.out);
                }
            }
        }
        phone.stop();
    }

    private static void print(String step, String readout) {
        System.out.print(step + "\n" + readout);
        System.out.flush();
    }
}
