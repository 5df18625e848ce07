// The phone stand-in's start command (stubs/phone): plays the game on the phone stand-in with a script of
// steps given on the command line and prints what the phone shows after each step. Run through
// surefire, which gives the Robolectric host:
//   mvn -q test -Dtest=PhoneRun -Dsteps="wait 4; tap play; wait 8" [-Dplayer=FOLDER]
// Steps, separated by ';': wait SECONDS, tap X Y (pixels), tap LABEL, drag X1 Y1 X2 Y2, pinch FACTOR, back,
// type TEXT, pause, resume, push TEXT (a push message from the game's server, via Play services), server
// ADMIN-STEP (the server stand-in's admin steps, e.g. "server news Hello").
// -Dinput=FILE: then plays the steps written to FILE as they come, a line at a time, until a line "end".
// -Dplayer names the folder that keeps this player's app data between runs (none: a fresh install);
// the server stand-in keeps its state in -Dserver.state=FILE, else in server-state beside the player folders.
package phone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneRun {
    @Test
    public void run() {
        Phone phone = new Phone(System.getProperty("player"));
        print("> start", phone.start());
        String input = System.getProperty("input");
        steps(phone, System.getProperty("steps", input == null ? "wait 5" : ""));
        if (input != null) {
            follow(phone, Path.of(input));
        }
        phone.stop();
    }

    /**
     * Plays the steps written to the file, a line at a time, as they are written (the player reading
     * each readout before the next move), the game running meanwhile, until a line "end".
     */
    private static void follow(Phone phone, Path file) {
        try {
            if (!Files.exists(file)) {
                Files.createFile(file);
            }
            try (BufferedReader in = Files.newBufferedReader(file)) {
                for (String line = in.readLine(); line == null || !line.trim().equals("end"); line = in.readLine()) {
                    if (line == null) {
                        phone.run(0.1);
                    } else {
                        steps(phone, line);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void steps(Phone phone, String steps) {
        for (String step : steps.split(";")) {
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
    }

    private static void print(String step, String readout) {
        System.out.print(step + "\n" + readout);
        System.out.flush();
    }
}
