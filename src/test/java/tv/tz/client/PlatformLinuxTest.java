/*
 * Checks PlatformLinux through what it launches. Each test opens a StubsLog first, so only lines
 * logged afterwards are read, and compares them with the expected command: a program name followed
 * by bracketed arguments. Other tests run the update flow end to end and check the fixed answers
 * about window chrome, paths and ad panels.
 */
package tv.tz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.plaf.synth.SynthLookAndFeel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tv.tz.catalog.ads.AdvBrowserType;
import tv.tz.catalog.model.version.DtoUpdateDetails;
import tv.tz.client.model.WrittenContent;
import tv.tz.client.player.PlayerTypeEnum;
import tv.tz.client.view.OffsetPopupMenu;
import tv.tz.client.view.advertising.AdvFx;

/**
 * The Linux platform on the stand-ins of stubs/, run from a JVM whose PATH starts with stubs/bin.
 */
class PlatformLinuxTest {
    private final Platform platform = new PlatformLinux();

    @TempDir
    Path dir;

    @Test
    void openFolderFallsBackToXdgOpenOnTheParentFolder() throws Exception {
        // createDirectories returns the path of my shows/show; getParent gives the folder with a
        // space in its name, which is the one expected to open.
        Path parent = Files.createDirectories(dir.resolve("my shows/show")).getParent();
        StubsLog log = new StubsLog();
        // this machine's desktop has no file manager, so xdg-open is the fallback
        platform.openFolder(parent.toString(), "show");
        assertEquals("xdg-open [" + parent + "]", log.next());
        // An existing child is not selected and a missing one changes nothing: both calls open the
        // parent.
        platform.openFolder(parent.toString(), "missing");
        assertEquals("xdg-open [" + parent + "]", log.next());
    }

    @Test
    void startPlayersPassTheUrlAsOneArgument() throws Exception {
        StubsLog log = new StubsLog();
        // A null path runs the default player; the space in the url stays inside one bracketed
        // argument.
        platform.startPlayer(null, "http://tv.local/a b");
        assertEquals("vlc [http://tv.local/a b]", log.next());
        // An explicit path replaces the default player, and the url is still its only argument.
        platform.startPlayer("explorer.exe", "http://tv.local/1");
        assertEquals("explorer.exe [http://tv.local/1]", log.next());
        platform.startIptvPlayer("udp://@tv.local:1234");
        // Streams get caching, keep and loop options before the url.
        assertEquals("vlc [--network-caching=1000] [--sout-keep] [--loop] [udp://@tv.local:1234]", log.next());
    }

    @Test
    void autostartUrlSchemaAndDiscBurningDoNothing() throws Exception {
        StubsLog log = new StubsLog();
        platform.setAutostart(true);
        platform.setURLSchema();
        platform.writeFilesToCD("/dev/sr0", "Film", Collections.singletonList(
                new WrittenContent(dir.toString(), Arrays.asList(new File("a.txt")))));
        // None of the three calls above logs anything: the next logged line comes from this player
        // start, which shows they launched nothing.
        platform.startPlayer(null, "next");
        assertEquals("vlc [next]", log.next());
        // Autostart is still reported as disabled after it was enabled.
        assertFalse(platform.isAutostartEnabled());
    }

    @Test
    void updateRunsANewShellScript() throws Exception {
        DtoUpdateDetails details = new DtoUpdateDetails();
        details.setUpdateUrlWin("http://tv.local/update.exe");
        details.setUpdateUrlLinux("http://tv.local/update.sh");
        // Of the two addresses, only the Linux one is chosen.
        assertEquals("http://tv.local/update.sh", platform.getPlatformUpdateUrl(details));
        File update = platform.createUpdateFile();
        // Two calls return distinct files.
        assertNotEquals(update, platform.createUpdateFile());
        assertTrue(update.getName().endsWith(".sh"));
        File script = dir.resolve("new update.sh").toFile();
        Path marker = dir.resolve("updated");
        // The script touches a marker file, and the marker appearing proves that runUpdate
        // executed the script from a path that contains a space.
        Files.write(script.toPath(), ("#!/bin/sh\ntouch " + marker + "\n").getBytes());
        assertTrue(script.setExecutable(true));
        platform.runUpdate(script.getAbsolutePath());
        // runUpdate can return before the script has run, so the test polls for the marker.
        Eventually.waitFor(() -> Files.exists(marker));
    }

    @Test
    void windowChromeAndPlatformFacts() throws Exception {
        // Linux returns the same Button.ExpandWin name as Windows.
        assertEquals("Button.ExpandWin", platform.getMainButton(FunctionalButtonType.EXPAND).getName());
        assertEquals("Helvetica", platform.getCategoryButtonFont().getName());
        assertTrue(platform.getTrayMenu() instanceof OffsetPopupMenu);
        assertEquals("Linux", platform.getPlatformName());
        // The first entry of the application path is the shell launcher in the working directory.
        assertEquals(System.getProperty("user.dir") + File.separator + "futuron.sh", platform.getApplicationPath()[0]);
        assertEquals("/", platform.getAppFolder());
        assertNull(platform.getPlayerFileFilter());
        assertEquals(Arrays.asList(PlayerTypeEnum.EMBEDDED, PlayerTypeEnum.OTHER), platform.getPlayersTypes());
        // Loading the Synth resource proves that the returned path exists on the classpath and
        // parses.
        new SynthLookAndFeel().load(Platform.class.getResourceAsStream(platform.getResourceLookAndFeel()), Platform.class);
        // Linux returns the JavaFX panel even when SWT is requested.
        assertTrue(platform.getAdsBrowser(AdvBrowserType.SWT) instanceof AdvFx);
    }
}
