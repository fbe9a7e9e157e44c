/*
 * Windows variant for development runs: takes tool paths relative to the working directory under
 * install/, uses the working directory for user data, supplies fixed login defaults and reports
 * debug mode.
 */
package tv.tz.client;

import java.io.File;

public class PlatformWinDebug extends PlatformWin {
	public static final String PLATFORM_NAME = "WindowsDebug";
	
	@Override
	public String getPlatformName() {
		return PLATFORM_NAME;
	}
	
	@Override
	public String getInfoTestExePath() {
		return "install/infotest/bin/client_collect.bat";
	}
	
	@Override
	protected String getPlayerPath() {
		// Options follow the executable inside this one string, so callers must split it.
		return "install/vlc_win/vlc.exe --no-qt-privacy-ask --no-qt-updates-notif";
	}
	
	@Override
	public File getUserDataFolder() {
		return new File(".");
	}
	
	@Override
	public String getDefaultLogin() {
		return "demo_user";
	}
	
	@Override
	public String getDefaultPassword() {
		return "CHANGE_ME";
	}
	
	@Override
	public boolean isDebug() {
		return true;
	}
	
	@Override
	protected String getBurnerPath() {
		return "install/img_burn/ImgBurn.exe";
	}
}
