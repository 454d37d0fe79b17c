/*
 * Wraps a SourceListCategory named at construction and adds items to it through the parent
 * ProjectView's model, so the source list sees each addition; items of type 0 get the file icon.
 */
package gui;

import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListItem;

import java.util.List;

import javax.swing.ImageIcon;

import resources.Icons;

class Node {
    private SourceListCategory category;
    private ProjectView parent;
    private static ImageIcon iconFile = Icons.FileIcon;
    private static ImageIcon busy = Icons.Running;
    
    public Node(String name, ProjectView parent) {
        init();
        category = new SourceListCategory(name);
        this.parent = parent;
    }
    
    private Node() {
        
    }
    
    private void init() {
        
    }
    
    public final List<SourceListItem> getItems() {
        return category.getItems();
    }
    
    public final SourceListCategory getCategory() {
        return category;
    }
    
    /**
     * Other types get no icon; the new item is returned so the caller can keep a reference to it.
     */
    public final SourceListItem addItem(String text, int type) {
        SourceListItem item = new SourceListItem(text);
        if(type == 0) {
            item.setIcon(iconFile);
        }
        parent.getModel().addItemToCategory(item, category);
        return item;
    }
}
