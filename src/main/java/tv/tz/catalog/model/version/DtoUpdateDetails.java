/*
 * Carries one update download address per operating system. Platform.getPlatformUpdateUrl picks
 * the address for the running platform, as the tests show with both addresses set.
 */
package tv.tz.catalog.model.version;

/**
 * Сведения об обновлении, которые присылает сервер каталога
 */
public class DtoUpdateDetails {
    private String updateUrlWin;
    private String updateUrlLinux;

    public String getUpdateUrlWin() {
        return updateUrlWin;
    }

    public void setUpdateUrlWin(String updateUrlWin) {
        this.updateUrlWin = updateUrlWin;
    }

    public String getUpdateUrlLinux() {
        return updateUrlLinux;
    }

    public void setUpdateUrlLinux(String updateUrlLinux) {
        this.updateUrlLinux = updateUrlLinux;
    }
}
