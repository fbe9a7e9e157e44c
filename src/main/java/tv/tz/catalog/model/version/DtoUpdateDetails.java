package tv.tz.catalog.model.version;

/**
 * Сведения об обновлении, которые присылает сервер каталога
 */
public class DtoUpdateDetails {
    private String updateUrlWin;

    public String getUpdateUrlWin() {
        return updateUrlWin;
    }

    public void setUpdateUrlWin(String updateUrlWin) {
        this.updateUrlWin = updateUrlWin;
    }
}
