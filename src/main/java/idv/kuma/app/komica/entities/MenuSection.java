/*
 * Titled group of SourceEntry items that grows one entry at a time through addItem.
 */
package idv.kuma.app.komica.entities;

import java.util.ArrayList;
import java.util.List;

public class MenuSection {

    private String title;
    /**
     * Starts empty and is never replaced, so getItems never returns null; it returns the live
     * list, and edits made through it change the section.
     */
    private List<SourceEntry> items = new ArrayList<>();

    public MenuSection() {
    }

    public String getTitle() {
        return title;
    }

    public List<SourceEntry> getItems() {
        return items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addItem(SourceEntry item) {
        this.items.add(item);
    }

}
