package game;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Starts the game in MicroEmulator's headless device, once a JVM, and runs the test class inside
 * the emulator's MIDlet class loader, so the test reaches the game's own state and resources.
 */
public final class EmulatorRunner extends Runner {

    private static MIDletClassLoader loader;
    private final Runner runner;

    public EmulatorRunner(Class<?> testClass) throws Exception {
        runner = new BlockJUnit4ClassRunner(start().loadClass(testClass.getName()));
    }

    private static synchronized ClassLoader start() throws InterruptedException {
        if (loader == null) {
            Headless.main(new String[] {"game.Razbivalka"});
            while (!(MIDletResourceLoader.classLoader instanceof MIDletClassLoader)) {
                Thread.sleep(10);
            }
            loader = (MIDletClassLoader) MIDletResourceLoader.classLoader;
            loader.disableClassPreporcessing(Test.class);
            loader.disableClassPreporcessing(Test.None.class);
        }
        return loader;
    }

    public Description getDescription() {
        return runner.getDescription();
    }

    public void run(RunNotifier notifier) {
        runner.run(notifier);
    }
}
