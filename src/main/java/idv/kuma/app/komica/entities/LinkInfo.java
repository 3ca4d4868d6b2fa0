/*
 * Plain holder for a link's name, label, URL, description and thumbnail URL, with getters and
 * setters for each.
 */
package idv.kuma.app.komica.entities;

public class LinkInfo {

    /**
     * Every field starts null and stays null until its setter is called; callers must handle a
     * null for any of them.
     */
    private String name;
    private String label;
    private String url;
    private String description;
    private String thumbnailUrl;

    public String getLabel() {
        return this.label;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public String getDescription() {
        return this.description;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
