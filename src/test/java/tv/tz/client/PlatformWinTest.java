/*
 * Checks PlatformWin and PlatformWinDebug through the programs and registry commands they start,
 * read back from StubsLog as a program name followed by bracketed arguments. It also checks
 * directly the windows, buttons and project files they produce. The debug variant adds player
 * options and default credentials and keeps user data in the working directory.
 */
package tv.tz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.PopupMenu;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.plaf.synth.SynthLookAndFeel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tv.tz.catalog.ads.AdvBrowserType;
import tv.tz.catalog.model.version.DtoUpdateDetails;
import tv.tz.client.model.WrittenContent;
import tv.tz.client.player.PlayerTypeEnum;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.advertising.AdvFx;
import tv.tz.client.view.advertising.AdvSWT;
import tv.tz.client.view.settings.SettingsButtons;

/**
 * The Windows platform on the stand-ins of stubs/ (the working directory), run from a JVM whose PATH
 * starts with stubs/bin.
 */
class PlatformWinTest {
    /**
     * Captured when the class loads, so expected paths use the original directory and the test
     * that moves user.dir can restore it.
     */
    private static final String USER_DIR = System.getProperty("user.dir");

    private final Platform platform = new PlatformWin();
    /**
     * Debug variant: its player commands carry extra options, and it has default credentials.
     */
    private final Platform debug = new PlatformWinDebug();

    @TempDir
    Path dir;

    @Test
    void openFolderFallsBackToExplorerAndSelectsAnExistingChild() throws Exception {
        Files.createDirectory(dir.resolve("show"));
        StubsLog log = new StubsLog();
        // this machine's desktop has no file manager, so explorer.exe is the fallback
        platform.openFolder(dir.toString());
        // Without a child name, the folder alone is passed.
        assertEquals("explorer.exe [" + dir + "]", log.next());
        platform.openFolder(dir.toString(), "show");
        // An existing child is passed after /select, by its real path, so the parent opens with
        // that entry selected.
        assertEquals("explorer.exe [/select,] [" + dir.resolve("show").toRealPath() + "]", log.next());
        platform.openFolder(dir.toString(), "missing");
        // A missing child falls back to opening only the parent.
        assertEquals("explorer.exe [" + dir + "]", log.next());
    }

    @Test
    void startPlayerTokenisesTheCommandAndKeepsTheUrlOneArgument() throws Exception {
        StubsLog log = new StubsLog();
        // The command string is split on spaces into a program and its options, while the url
        // stays one argument with double quotes percent-encoded, for example a b?t="x" becomes a
        // b?t=%22x%22.
        platform.startPlayer("vlc --fullscreen", "http://tv.local/a b?t=\"x\"");
        assertEquals("vlc [--fullscreen] [http://tv.local/a b?t=%22x%22]", log.next());
        // With a null path, the bundled player runs with two fixed options before the url.
        debug.startPlayer(null, "http://tv.local/1");
        assertEquals("vlc.exe [--no-qt-privacy-ask] [--no-qt-updates-notif] [http://tv.local/1]", log.next());
        // When getPlayerPath returns null, startPlayer throws IOException instead of starting
        // anything.
        Platform noPlayer = new PlatformWin() {
            @Override
            protected String getPlayerPath() {
                return null;
            }
        };
        assertThrows(IOException.class, () -> noPlayer.startPlayer(null, "http://tv.local/1"));
    }

    @Test
    void startIptvPlayerAddsCachingAndLoopFlags() throws Exception {
        StubsLog log = new StubsLog();
        // The stream command is the debug player command plus three stream options, in this order,
        // before the url.
        debug.startIptvPlayer("udp://@tv.local:1234");
        assertEquals("vlc.exe [--no-qt-privacy-ask] [--no-qt-updates-notif] [--network-caching=1000] [--sout-keep] [--loop]"
                + " [udp://@tv.local:1234]", log.next());
    }

    @Test
    void playerBurnerAndUpdateStartFromAFolderWithSpaces() throws Exception {
        // The install folder has a space in its name. The player and the burner are links to one
        // program, so the log shows which name was invoked.
        Path install = dir.resolve("TV client");
        for (String program : Arrays.asList("vlc/vlc.exe", "img_burn/ImgBurn.exe")) {
            Files.createDirectories(install.resolve(program).getParent());
            Files.createSymbolicLink(install.resolve(program), Path.of("program.sh").toAbsolutePath());
        }
        // The platform resolves its bundled programs from user.dir, as the logged names show;
        // finally restores it for the other tests.
        System.setProperty("user.dir", install.toString());
        try {
            StubsLog log = new StubsLog();
            platform.startPlayer(null, "http://tv.local/1");
            assertEquals("vlc.exe [--no-qt-privacy-ask] [--no-qt-updates-notif] [http://tv.local/1]", log.next());
            // An empty content list still builds a project and starts the burner with the label
            // kept as given.
            platform.writeFilesToCD("E:", "My film", Collections.emptyList());
            assertTrue(log.next().matches("ImgBurn.exe .* \\[/SRC\\] \\[.*\\.ibb\\] \\[/VOLUMELABEL\\] \\[My film\\] .*"));
            // runUpdate starts the given file with no arguments, as the bare name in the log
            // shows.
            platform.runUpdate(install.resolve("img_burn/ImgBurn.exe").toString());
            assertEquals("ImgBurn.exe", log.next());
        } finally {
            System.setProperty("user.dir", USER_DIR);
        }
    }

    @Test
    void setAutostartWritesAndDeletesTheRunValue() throws Exception {
        StubsLog log = new StubsLog();
        platform.setAutostart(true);
        // Enabling adds a string value to the current user's Run key pointing at the exe in the
        // working directory; /f overwrites any existing value.
        assertEquals("cmd.exe [/C] [reg add HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Run /v futuron"
                + " /t REG_SZ /d \"" + USER_DIR + File.separator + "futuron.exe\" /f]", log.next());
        platform.setAutostart(false);
        // Disabling deletes that same value, again with /f.
        assertEquals("cmd.exe [/C] [reg delete HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Run /v futuron /f]",
                log.next());
        assertTrue(platform.isAutostartEnabled());
    }

    @Test
    void setURLSchemaRunsItsNineRegCommandsInOrder() throws Exception {
        StubsLog log = new StubsLog();
        platform.setURLSchema();
        // setURLSchema issues exactly nine commands, in order; only the first, fifth and last are
        // checked.
        List<String> lines = log.next(9);
        // The first command creates the ftrn key under the user's Classes.
        assertEquals("cmd.exe [/C] [reg add HKCU\\Software\\Classes\\ftrn /f]", lines.get(0));
        // The fifth command sets the default icon to the exe's first icon, index 0.
        assertEquals("cmd.exe [/C] [reg add HKCU\\Software\\Classes\\ftrn\\DefaultIcon /f /ve /t REG_SZ /d \""
                + USER_DIR + File.separator + "futuron.exe,0\"]", lines.get(4));
        // The last command sets the open command, with the exe path and %1 each wrapped in escaped
        // quotes inside the /d value.
        assertEquals("cmd.exe [/C] [reg add HKCU\\Software\\Classes\\ftrn\\shell\\open\\command /f /ve /t REG_SZ /d \"\\\""
                + USER_DIR + File.separator + "futuron.exe\\\" \\\"%1\\\"\"]", lines.get(8));
    }

    @Test
    void writeFilesToCdWritesTheProjectFileAndStartsTheBurner() throws Exception {
        Path show = Files.createDirectory(dir.resolve("show"));
        // The second file names a subfolder with a backslash, which must produce its own directory
        // entry.
        WrittenContent content = new WrittenContent(show.toString(), Arrays.asList(new File("a.txt"), new File("sub\\b.txt")));
        StubsLog log = new StubsLog();
        // The label mixes a quote, a backslash and CR LF, and the command carries it as Film, so
        // only those characters were dropped.
        debug.writeFilesToCD("E:", "Fi\"lm\\\r\n", Collections.singletonList(content));
        String line = log.next();
        // Pulls out the generated project path that follows /SRC.
        String project = line.replaceAll(".*\\[/SRC\\] \\[([^\\]]*)\\].*", "$1");
        // The argument list is fixed: build mode, the project, the volume label, then the root
        // folder, eject, maximum speed, erase, test mode and verify options, start, and close on
        // success.
        assertEquals("ImgBurn.exe [/MODE] [BUILD] [/SRC] [" + project + "] [/VOLUMELABEL] [Film] [/NOIMAGEDETAILS] [/ROOTFOLDER]"
                + " [YES] [/EJECT] [YES] [/SPEED] [MAX] [/ERASE] [/TESTMODE] [NO] [/VERIFY] [NO] [/START] [/CLOSESUCCESS]", line);
        // Decoding as UTF-16 checks the encoding of the project file.
        String text = new String(Files.readAllBytes(Path.of(project)), StandardCharsets.UTF_16);
        // Lines end in CR LF, and the file starts with the IBB header followed by the options
        // section.
        assertTrue(text.startsWith("IBB\r\n\r\n[START_BACKUP_OPTIONS]\r\n"));
        // Entries are pipe-separated: D lines for folders and F lines for files, each with a name,
        // its folder on the disc and, for files, the source path. The source folder becomes the
        // top folder show, and sub\b.txt adds a sub entry under \show\.
        assertTrue(text.contains("[START_BACKUP_LIST]\r\nD|show|\\|\r\nF|a.txt|\\show\\|" + show + File.separator + "a.txt\r\n"
                + "D|show|\\|\r\nD|sub|\\show\\|" + show + "\\sub\\\r\nF|"), text);
        assertTrue(text.endsWith("[END_BACKUP_LIST]\r\n"));

        // A label with nothing left after filtering falls back to the application's own name.
        debug.writeFilesToCD("E:", "\"\\", Collections.singletonList(content));
        assertTrue(log.next().matches("ImgBurn.exe .*\\[/VOLUMELABEL\\] \\[futuron\\].*"));
    }

    @Test
    void updateTakesTheWindowsUrlAndANewExeEachTime() throws Exception {
        DtoUpdateDetails details = new DtoUpdateDetails();
        details.setUpdateUrlWin("http://tv.local/update.exe");
        assertEquals("http://tv.local/update.exe", platform.getPlatformUpdateUrl(details));
        // Each call creates a distinct .exe file that already exists.
        File first = platform.createUpdateFile();
        File second = platform.createUpdateFile();
        assertNotEquals(first, second);
        assertTrue(first.exists() && first.getName().endsWith(".exe"));
    }

    @Test
    void windowChrome() throws Exception {
        assertEquals("Button.CloseWin", platform.getMainButton(FunctionalButtonType.CLOSE).getName());
        assertEquals("Button.ExpandWin", platform.getMainButton(FunctionalButtonType.EXPAND).getName());
        MyButton minimize = platform.getMainButton(FunctionalButtonType.MINIMIZE);
        assertEquals("Button.MinimizeWin", minimize.getName());
        // Main buttons are image buttons, without a border or a fill.
        assertFalse(minimize.isBorderPainted() || minimize.isContentAreaFilled());
        assertEquals("Helvetica", platform.getCategoryButtonFont().getName());
        assertEquals(12, platform.getCategoryButtonFont().getSize());
        // Windows returns a plain AWT PopupMenu, not the offset subclass that Linux uses.
        assertEquals(PopupMenu.class, platform.getTrayMenu().getClass());
        // Swing work runs on the event dispatch thread. An assertion that fails inside surfaces
        // from invokeAndWait as an InvocationTargetException and fails the test.
        SwingUtilities.invokeAndWait(() -> {
            JDialog dialog = new JDialog();
            // A translucent background can be set only on an undecorated dialog.
            dialog.setUndecorated(true);
            platform.setWindowOpacity(dialog);
            // Window opacity means a fully transparent background, alpha 0.
            assertEquals(0, dialog.getBackground().getAlpha());
            platform.setPaneOpacity(dialog);
            // Pane opacity clears the root pane's opaque flag and makes the content pane's
            // background transparent.
            assertFalse(dialog.getRootPane().isOpaque());
            assertEquals(0, dialog.getContentPane().getBackground().getAlpha());
            JFrame frame = new JFrame();
            frame.setVisible(true);
            // With tray set to true, minimizing still leaves the frame iconified.
            platform.clickMinimize(frame, true);
            assertEquals(JFrame.ICONIFIED, frame.getState());
            frame.dispose();
        });
    }

    @Test
    void platformFacts() throws Exception {
        // The first entry of the application path is the exe in the working directory.
        assertEquals(USER_DIR + File.separator + "futuron.exe", platform.getApplicationPath()[0]);
        // The player file chooser accepts .exe files and rejects others.
        assertTrue(platform.getPlayerFileFilter().accept(new File("player.exe")));
        assertFalse(platform.getPlayerFileFilter().accept(new File("player.sh")));
        assertEquals(Arrays.asList(PlayerTypeEnum.values()), platform.getPlayersTypes());
        // Windows hides the subscriptions settings button.
        assertEquals(Collections.singletonList(SettingsButtons.SUBSCRIPTIONS), platform.getUnvisibleSettingsButtons());
        new SynthLookAndFeel().load(Platform.class.getResourceAsStream(platform.getResourceLookAndFeel()), Platform.class);
        // On Windows, each browser type gets its own panel class.
        assertTrue(platform.getAdsBrowser(AdvBrowserType.SWT) instanceof AdvSWT);
        assertTrue(platform.getAdsBrowser(AdvBrowserType.JAVA_FX) instanceof AdvFx);
        assertEquals(Arrays.asList("Windows", "WindowsDebug"), Arrays.asList(platform.getPlatformName(), debug.getPlatformName()));
        // Only the debug platform has default credentials; the normal one returns null.
        assertEquals(Arrays.asList(null, "demo_user", "CHANGE_ME"),
                Arrays.asList(platform.getDefaultLogin(), debug.getDefaultLogin(), debug.getDefaultPassword()));
        assertTrue(debug.isDebug() && !platform.isDebug());
        // The debug platform keeps user data in the current directory, new File(".").
        assertEquals(new File("."), debug.getUserDataFolder());
    }
}
