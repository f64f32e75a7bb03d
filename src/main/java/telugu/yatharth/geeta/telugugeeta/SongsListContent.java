package telugu.yatharth.geeta.telugugeeta;

/**
 * One entry of the chapter list: its title and the url of its mp3.
 */
public class SongsListContent {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
