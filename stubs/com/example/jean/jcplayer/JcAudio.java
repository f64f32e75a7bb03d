package com.example.jean.jcplayer;

/**
 * Stand-in for the player library's audio entry, which no registry here serves: it only keeps
 * what createFromURL is given.
 */
public class JcAudio {
    private final int id;
    private final String title;
    private final String path;
    private final int position;

    private JcAudio(int id, String title, String path, int position) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.position = position;
    }

    public static JcAudio createFromURL(int id, String title, String url, int position) {
        return new JcAudio(id, title, url, position);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }
}
