/*
 * Supplies the Windows-specific parts of the client: window-control buttons, the category font,
 * disc burning, an embedded browser window, and the application and update file paths. Disc
 * burning runs in two steps: createIbbFile writes a UTF-16 project file that lists a folder or
 * file entry for every file to write, then writeFilesToCD passes that file's path and a sanitized
 * volume label to the executable returned by getBurnerPath. openBrowser centres a fixed-size
 * BrowserFrame on the screen and requests its focus later on the event thread.
 */
package tv.tz.client;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.client.model.WrittenContent;
import tv.tz.client.view.BrowserFrame;
import tv.tz.client.view.ButtonType;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MyButton;

public class PlatformWin extends AbstractPlatformWin implements Platform {
	private static final Logger log = LoggerFactory.getLogger(PlatformWin.class);
	
	@Override
	public MyButton getMainButton(FunctionalButtonType type) {
		final MyButton button = new MyButton(ButtonType.IMAGE_BUTTON);
		// Only the component name differs between types, and any type other than the three listed
		// gets the close button's name.
		switch (type) {
		case CLOSE: button.setName("Button.CloseWin"); break;
		case EXPAND: button.setName("Button.ExpandWin"); break;
		case MINIMIZE: button.setName("Button.MinimizeWin"); break;
		default: button.setName("Button.CloseWin"); break;
		}
		return button;
	}
	
	@Override
	public Font getCategoryButtonFont() {
		return HelvFont.NORMAL.getFont(12);
	}
	
	@Override
	public void writeFilesToCD(final String diskLetter, String label,
			final Collection<WrittenContent> files) throws Exception {
		
		// For example, the label Mix "01" becomes Mix 01.
		if(label != null) {
			// The label is one argument, which Windows quotes on the command line when it holds a
			// space, so quotes, backslashes and line breaks are stripped to keep it one argument.
			label = label.replaceAll("[\"\\\\\\r\\n]", "");
		}
		// This runs after stripping, so an empty label, or one made only of removed characters,
		// also falls back to the default.
		if(label == null || label.isEmpty()) {
			label = "futuron";
		}
		
		// The project file is not deleted here, so the burner can still read it after this method
		// returns.
		File ibbFile = createIbbFile(files);
		// Each path is one argument, so spaces in the burner's or the project file's path stay in it.
		String[] command = {getBurnerPath(), "/MODE", "BUILD", "/SRC", ibbFile.getPath(),
				"/VOLUMELABEL", label, "/NOIMAGEDETAILS", "/ROOTFOLDER", "YES", "/EJECT", "YES", "/SPEED", "MAX",
				"/ERASE", "/TESTMODE", "NO", "/VERIFY", "NO", "/START", "/CLOSESUCCESS"};
		
		log.debug("Starting burning CD/DVD");
		log.debug("String for burning: {}", Arrays.toString(command));
		// Passing an array makes each element exactly one argument with no shell parsing; the call
		// returns once the process starts and its outcome is not read here.
		Runtime.getRuntime().exec(command);
	}
	
	/**
	 * Builds the project text in order: a header, a fixed options block, then a list block of D
	 * (folder) and F (file) lines, each ending in CRLF.
	 */
	private File createIbbFile(final Collection<WrittenContent> files) throws IOException {
		StringBuilder project = new StringBuilder();
				
		project.append("IBB");
		project.append("\r\n");
		project.append("\r\n");
		project.append("[START_BACKUP_OPTIONS]");
		project.append("\r\n");
		project.append("BuildInputMode=2");
		project.append("\r\n");
		project.append("BuildOutputMode=1");
		project.append("\r\n");
		project.append("Destination=0");
		project.append("\r\n");
		project.append("TestMode=0");
		project.append("\r\n");
		project.append("Verify=0");
		project.append("\r\n");
		project.append("WriteSpeed=1");
		project.append("\r\n");
		project.append("Copies=0");
		project.append("\r\n");
		project.append("DataType=0");
		project.append("\r\n");
		project.append("FileSystem=2");
		project.append("\r\n");
		project.append("UDFRevision=1");
		project.append("\r\n");
		project.append("PreserveFullPathnames=0");
		project.append("\r\n");
		project.append("RecurseSubdirectories=1");
		project.append("\r\n");
		project.append("IncludeHiddenFiles=0");
		project.append("\r\n");
		project.append("IncludeSystemFiles=0");
		project.append("\r\n");
		project.append("IncludeArchiveFilesOnly=0");
		project.append("\r\n");
		project.append("AddToWriteQueueWhenDone=0");
		project.append("\r\n");
		project.append("ClearArchiveAttribute=0");
		project.append("\r\n");
		project.append("VolumeLabel_ISO9660=");
		project.append("\r\n");
		project.append("VolumeLabel_Joliet=");
		project.append("\r\n");
		project.append("VolumeLabel_UDF=");
		project.append("\r\n");
		project.append("Identifier_System=");
		project.append("\r\n");
		project.append("Identifier_VolumeSet=");
		project.append("\r\n");
		project.append("Identifier_Publisher=");
		project.append("\r\n");
		project.append("Identifier_Preparer=");
		project.append("\r\n");
		project.append("Identifier_Application=");
		project.append("\r\n");
		project.append("Dates_FolderFileType=0");
		project.append("\r\n");
		project.append("Restrictions_ISO9660_InterchangeLevel=0");
		project.append("\r\n");
		project.append("Restrictions_ISO9660_CharacterSet=0");
		project.append("\r\n");
		project.append("Restrictions_ISO9660_AllowMoreThan8DirectoryLevels=0");
		project.append("\r\n");
		project.append("Restrictions_ISO9660_AllowMoreThan255CharactersInPath=0");
		project.append("\r\n");
		project.append("Restrictions_ISO9660_AllowFilesWithoutExtensions=0");
		project.append("\r\n");
		project.append("Restrictions_ISO9660_AllowFilesExceedingSizeLimit=0");
		project.append("\r\n");
		project.append("Restrictions_ISO9660_DontAddVersionNumberToFiles=0");
		project.append("\r\n");
		project.append("Restrictions_Joliet_InterchangeLevel=0");
		project.append("\r\n");
		project.append("Restrictions_Joliet_AllowFilesWithoutExtensions=0");
		project.append("\r\n");
		project.append("Restrictions_Joliet_AddVersionNumberToFiles=0");
		project.append("\r\n");
		project.append("Restrictions_UDF_DisableUnicodeSupport=0");
		project.append("\r\n");
		project.append("Restrictions_UDF_DVDVideoDontDisableUnicodeSupport=0");
		project.append("\r\n");
		project.append("Restrictions_UDF_DVDVideoDontDisableUnicodeSupport_SF=0");
		project.append("\r\n");
		project.append("Restrictions_UDF_HDDVDVideoDontDisableUnicodeSupport=0");
		project.append("\r\n");
		project.append("Restrictions_UDF_HDDVDVideoDontDisableUnicodeSupport_SF=0");
		project.append("\r\n");
		project.append("Restrictions_UDF_BDVideoDontDisableUnicodeSupport=0");
		project.append("\r\n");
		project.append("Restrictions_UDF_BDVideoDontDisableUnicodeSupport_SF=0");
		project.append("\r\n");
		project.append("Restrictions_UDF_DVDVideoAllowUnicodeVolumeLabel=0");
		project.append("\r\n");
		project.append("Restrictions_UDF_HDDVDVideoAllowUnicodeVolumeLabel=0");
		project.append("\r\n");
		project.append("Restrictions_UDF_BDVideoAllowUnicodeVolumeLabel=0");
		project.append("\r\n");
		project.append("Restrictions_UDF_AllowNonCompliantFileCreationDates=0");
		project.append("\r\n");
		project.append("BootableDisc_MakeImageBootable=0");
		project.append("\r\n");
		project.append("[END_BACKUP_OPTIONS]");
		project.append("\r\n");
		
		// The list is collected separately so it can be placed after the options block.
		StringBuilder filesString = new StringBuilder();
		
		for(WrittenContent writtenContent : files) {
			final List<File> writtenFiles = writtenContent.getFilesToWrite();
			final String parentFolder = writtenContent.getParentFolder();
			// The last component of the parent folder becomes the top folder on the disc for every
			// file of this content.
			final String parentName = FilenameUtils.getName(parentFolder);
			
			// A null file list adds no entries; content without files contributes nothing to the
			// list.
			if(writtenFiles != null) {
				for(File file : writtenFiles) {
					// file resolved against its parent folder
					File fileItem = new File(parentFolder, file.getPath());
					// All pieces but the last are subfolders. For example, parentFolder
					// C:\data\proj and file a\b\x.txt give D|proj|\|, D|a|\proj\|C:\data\proj\a\,
					// D|b|\proj\a\|C:\data\proj\a\b\ and
					// F|x.txt|\proj\a\b\|C:\data\proj\a\b\x.txt.
					String[] parentFoldersArray = file.getPath().split("\\\\");
					// The top folder line has no source path and is written once per file, not
					// once per content.
					String output = "D|" + parentName + "|\\|" +
							"\r\n";
					filesString.append(output);
					String subFoldersPath = parentName;
					// A file directly in the parent folder has one piece, so it gets no subfolder
					// lines and lands under the top folder.
					if(parentFoldersArray.length > 1) {
						StringBuilder pathToFile = new StringBuilder();
						pathToFile.append(parentFolder);
						for(int i = 0; i < parentFoldersArray.length - 1; i++) {
							pathToFile.append("\\");
							pathToFile.append(parentFoldersArray[i]);
							output = "D|" + parentFoldersArray[i] + "|\\" + subFoldersPath + "\\|" +
									pathToFile.toString() + "\\" +
									"\r\n";
							filesString.append(output);
							// subFoldersPath grows one level per piece, so each deeper D line and
							// the final F line carry the full destination path.
							subFoldersPath += "\\" + parentFoldersArray[i];
						}
					}
					// The F line is the file name, its destination folder, then the full source
					// path built from parentFolder.
					output = "F|" + fileItem.getName() + "|\\" + 
							subFoldersPath + "\\";
					filesString.append(output);
					output = "|" + fileItem.getPath() + "\r\n";
					filesString.append(output);
				}
			}
		}
		
		// A blank line separates the options block from the list block.
		project.append("\r\n");
		project.append("[START_BACKUP_LIST]");
		project.append("\r\n");
		project.append(filesString.toString());
		project.append("[END_BACKUP_LIST]");
		project.append("\r\n");
		
		File tempIbbFile = File.createTempFile("tmp_project" + System.currentTimeMillis(), ".ibb");
		// Java's UTF-16 encoding writes a byte-order mark followed by big-endian text; false
		// overwrites rather than appends.
		FileUtils.writeStringToFile(tempIbbFile, project.toString(), "UTF-16", false);
		return tempIbbFile;
	}
	
	@Override
	public void openBrowser(final String channelUrl, final String title, final boolean webStream) {
		// Every failure is only logged, so callers get no sign that the window did not open.
		try {
			final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			int width = 890;
			int height = 570;
			final BrowserFrame browserFrame = BrowserFrame.openWebStream(title, 
					channelUrl, width, height, this, webStream);
			// openWebStream may return null, which is logged and leaves nothing on screen.
			if(browserFrame != null) {
				// Centres the frame; on a 1920x1080 screen this gives x = (1920 - 890) / 2 = 515
				// and y = (1080 - 570) / 2 = 255.
				browserFrame.setBounds((screenSize.width - width) / 2, 
						(screenSize.height - height) / 2, width, height);
				// Queuing the focus request on the event thread lets it run after events already
				// pending for the new frame.
				SwingUtilities.invokeLater(new Runnable() {
					@Override public void run() {
						browserFrame.requestFocus();
					}
				});
			} else {
				log.warn("BrowserFrame is NULL");
			}
		} catch (Exception e) {
			log.warn("didn't open webstream link ", e);
		}
	}
	
	@Override
	public void checkFocusYoutube() {
		BrowserFrame.checkFocusYoutube();
	}
	
	@Override
	public String[] getApplicationPath() {
		// The path resolves against the process working directory, so it names the executable only
		// when the client runs from its own folder.
		return new String[]{System.getProperty("user.dir") + File.separator + "futuron.exe"};
	}
	
	@Override
	public File createUpdateFile() throws IOException {
		// Each call creates a new empty file with an .exe suffix that the caller must fill.
		return File.createTempFile("futuron_update", ".exe");
	}
	
	@Override
	public String getAppName() {
		return "futuron";
	}
}
