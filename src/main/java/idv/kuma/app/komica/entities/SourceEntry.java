/*
 * Names a source by name and URL and tags it with one of three SourceType values.
 */
package idv.kuma.app.komica.entities;

public class SourceEntry {

    public enum SourceType {
        GOOGLE, OTHER, D1DM,
    }

    private String name;
    private String url;
    /**
     * An entry whose type is never set reports GOOGLE; setType accepts null and then getType
     * returns null.
     */
    private SourceType type = SourceType.GOOGLE;

    public SourceEntry() {
    }

    public void setType(SourceType type) {
        this.type = type;
    }

    public SourceType getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public String getName() {
        return this.name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

}
