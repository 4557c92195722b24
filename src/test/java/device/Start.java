package device;

import backend.BackendServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's entry (scripts/start.sh): starts the backend stand-in on a free port of
 * 127.0.0.1, points the app at it through the "olatv.server" setting, and runs the device.
 *
 * Keys on standard input, several per line: up down left right enter back menu red green yellow
 * search chup chdown playpause play and the digits; "text WORDS" types into the field; "wait SECONDS" lets time pass;
 * "shot FILE.png" saves a picture of the screen; "quit" ends.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        // The VM's name tells Retrofit it runs on Android, so its callbacks come on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        BackendServer backend = BackendServer.start(0);
        System.setProperty("olatv.server", backend.url());
        System.out.println("> backend stand-in on " + backend.url());
        Result result = new JUnitCore().run(DeviceSession.class);
        for (Failure failure : result.getFailures()) System.out.println("! " + failure.getTrace());
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
