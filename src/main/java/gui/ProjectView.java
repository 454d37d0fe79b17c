/*
 * Holds the source list model and its nodes; addNode creates a Node, keeps it, and registers its
 * category with the model.
 */
package gui;

import com.explodingpixels.macwidgets.SourceListModel;

import java.util.ArrayList;

class ProjectView {

    private SourceListModel model 	= new SourceListModel();
    private ArrayList<Node>	nodes 	= new ArrayList<Node>();
	
    public ProjectView()
    {
    }

    public SourceListModel getModel() {
        return this.model;
    }

    public Node addNode(String name) {
        Node n = new Node(name,this);
        nodes.add(n);
        model.addCategory(n.getCategory());
        return n;
    }
}
