/*
 * Builds the sidebar panel: a vertical split with a list of scratchpads on top and, below it, a
 * card area that shows either the workspace variable table or the help reference. Selecting a
 * scratchpad passes its list position to the parent Solution's setCurrentView. The parent pushes
 * titles, icons and variables back through the public methods, which all use that same position
 * numbering. Example visibility, the shown page and the divider position are read from
 * Solution.prefs_2 under PROJECT.* keys. One shared instance is handed out by getInstance.
 */
package gui;

import com.explodingpixels.macwidgets.IAppWidgetFactory;
import com.explodingpixels.macwidgets.MacWidgetFactory;
import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListSelectionListener;
import com.explodingpixels.macwidgets.plaf.EmphasizedLabelUI;

import controls.GradientPane;
import controls.JDragger;
import controls.JMacButton;
import controls.JSizerBar;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import math.Bridge;

import resources.Icons;

/**
 * Also serves as the listener for the example buttons, whose "ex_" commands actionPerformed turns
 * into resource paths.
 */
public class Project extends JPanel implements ActionListener{
	private ProjectView pv;
	protected SourceList sourceList;
	private JTable vars;
	private JScrollPane sp;
	private String[] columnNames;
	private Node filesNode;
	private Solution parent;
	private DefaultTableModel model;
	private JPanel bottomCont;
	private JLabel switchLabel;
	private Help help;
	private CardLayout switcher;
	private JToggleButton reference;
	private JToggleButton workspace;
	private JPanel examplesContainer;
	
	private Project(){}
	/**
	 * initComponents must run first because initUI hands splitPane to the JSizerBar and fills its
	 * two halves.
	 */
	private Project(Solution parent){
		this.parent=parent;
		initComponents();
		initUI();
	}
	//single instance
	static public Project instance=null;
	/**
	 * The parent is only used on the first call; later calls return the existing panel and ignore
	 * their argument.
	 */
	public static Project getInstance(Solution parent){
		if (instance==null)Project.instance=new Project(parent);
		return Project.instance;
	}
	/**
	 * Rows in the model's data vector are Vectors whose element 0 is the variable name, which this
	 * comparator orders.
	 */
	private Comparator comp;
	/**
	 * Rows from the last updateVars call; doDeleteVar and doEditVar check the selected row against
	 * its length.
	 */
	String data[][];
	
 	private void initUI(){
		pv = new ProjectView();
		filesNode = pv.addNode("Scratchpads");

		sourceList = new SourceList(pv.getModel());
		sourceList.useIAppStyleScrollBars();
		sourceList.setFocusable(false);

		String data[][]=new String[0][];
		columnNames = new String[]{"Name", "Value"};
		
		model=new DefaultTableModel(data,columnNames);
		vars = MacWidgetFactory.createITunesTable(null);
		vars.setModel(model);
		
		initVarsMenu();
		// orders table rows by variable name
		this.comp=new Comparator(){
			@Override
			public int compare(Object o1, Object o2) {
				String so1=(String)((Vector)o1).get(0);
				String so2=(String)((Vector)o2).get(0);
				return so1.compareTo(so2);
			}
		};
		
		sp = new JScrollPane(vars);

		  sourceList.addSourceListSelectionListener(new SourceListSelectionListener() {
			  @Override
			  public void sourceListItemSelected(SourceListItem sli) {
			    // The selected item's position among the scratchpad items becomes the view index,
			    // so list order and view order must stay in step.
			    parent.setCurrentView(filesNode.getItems().indexOf(sli));
			  }});
		  
		  IAppWidgetFactory.makeIAppScrollPane(sp);
		
		bottomCont=new JPanel();
		this.switcher=new CardLayout();
		
		bottomCont.setLayout(switcher);
		help=Help.getInstance();	
		// These card names are the keys switchPage shows.
		bottomCont.add(sp,"vars");
		bottomCont.add(help,"help");
		
		JPanel bottomContAll=new JPanel(new BorderLayout());
		this.switchLabel=MacWidgetFactory.createEmphasizedLabel("  WORKSPACE");
		JToolBar p=new JToolBar();
		p.setOpaque(false);
		p.setFloatable(false);
		workspace=new JToggleButton(Icons.Workspace);
		// Both toggles go to the shared CommonActions listener with the commands "workspace" and
		// "reference", not to this class.
		workspace.addActionListener(CommonActions.actionListener);
		workspace.setActionCommand("workspace");
		workspace.putClientProperty("JComponent.sizeVariant", "mini");
		workspace.setFocusable(false);
		p.add(workspace);
		reference=new JToggleButton(Icons.Reference);
		reference.addActionListener(CommonActions.actionListener);
		reference.setActionCommand("reference");
		reference.putClientProperty("JComponent.sizeVariant", "small");
		reference.setFocusable(false);
		p.add(reference);
		// Needs Solution.instance and its mainSplit to exist before this panel is built.
		JDragger dleft=new JDragger(Solution.instance.mainSplit,1);
		dleft.setPreferredSize(new Dimension(20,26));
		p.add(dleft);
		
		
		GradientPane p2=new GradientPane();
		p2.setColor1(new Color(236,236,236));
		p2.setColor2(new Color(197,197,197));
		p2.setLayout(new BorderLayout());

    JSizerBar sizer=new JSizerBar(splitPane);
    p2.add(switchLabel,BorderLayout.CENTER);
    p2.add(p,BorderLayout.EAST);
    p2.setBorder(Utils.compoundBorders(BorderFactory.createEmptyBorder(0,0,0,0), BorderFactory.createMatteBorder(1,0,0,0, Color.white),BorderFactory.createMatteBorder(0,0,1,0, Color.gray)));
    
    
    JPanel topAndSizer=new JPanel();
    topAndSizer.setLayout(new BorderLayout());
    topAndSizer.add(sizer,BorderLayout.NORTH);
    topAndSizer.add(p2,BorderLayout.CENTER);
 
    bottomContAll.add(topAndSizer,BorderLayout.NORTH);
		p2.setPreferredSize(new Dimension(100,26));
		bottomContAll.add(bottomCont,BorderLayout.CENTER);
		
		JPanel sourceListContainer=new JPanel();
		sourceListContainer.setBackground(sourceList.getColorScheme().getActiveBackgroundColor());
		// Swaps the container's background between the list's active and inactive colours so it
		// matches the list as the window gains or loses focus.
		Solution.instance.addWindowFocusListener(new WindowFocusListener(){
		@Override
		public void windowGainedFocus(WindowEvent e) {
			sourceListContainer.setBackground(sourceList.getColorScheme().getActiveBackgroundColor());
		}

		@Override
		public void windowLostFocus(WindowEvent e) {
			sourceListContainer.setBackground(sourceList.getColorScheme().getInactiveBackgroundColor());
		}
		});
		sourceListContainer.setLayout(new BoxLayout(sourceListContainer, BoxLayout.PAGE_AXIS));
		sourceListContainer.add(sourceList.getComponent());
		examplesContainer=initExamples();
		sourceListContainer.add(examplesContainer);
		// The examples strip starts visible unless a false value was stored by toggleExamples.
		examplesContainer.setVisible(Solution.prefs_2.getBoolean("PROJECT.EXAMPLES",true));
		splitPane.setTopComponent(sourceListContainer);
		splitPane.setBottomComponent(bottomContAll);
		
		this.setMinimumSize(new Dimension(250,0));
		
		// Deferred until the window is laid out, since a proportional location needs the split
		// pane's size. A stored PROJECT.SPLITTER value overrides the proportional position.
		javax.swing.SwingUtilities.invokeLater(new Runnable(){ public void run(){
		splitPane.setDividerLocation(0.5);
		splitPane.setDividerLocation(Solution.prefs_2.getInt("PROJECT.SPLITTER",splitPane.getDividerLocation()));
		}});
		// A stored 1 opens the reference page; with no stored value the workspace page (0) is
		// shown.
		this.switchPage(Solution.prefs_2.getInt("PROJECT.PAGE",0));

	}
 	
 	public void toggleExamples(){
 	  // Flips visibility and stores the new state so the next start restores it.
 	  this.examplesContainer.setVisible(!this.examplesContainer.isVisible());
 	  Solution.prefs_2.putBoolean("PROJECT.EXAMPLES", this.examplesContainer.isVisible());
 	}
 	
 	private JPanel initExamples(){
		JPanel cont1=new JPanel();
		cont1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.lightGray), BorderFactory.createEmptyBorder(2,2,2,2)));
		cont1.setOpaque(false);
		cont1.setLayout(new BorderLayout());
		
		JPanel cont3=new JPanel();
		cont3.setLayout(new BorderLayout());
		JLabel examples=new JLabel("EXAMPLES");
		cont3.add(examples,BorderLayout.CENTER);
		JButton closeBtn=new JButton(Icons.Close);
		closeBtn.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent e){
      	toggleExamples();
      }});
		closeBtn.setFocusable(false);
		closeBtn.setBorderPainted(false);
		cont3.add(closeBtn,BorderLayout.WEST);
		cont3.setOpaque(false);
		
		examples.setUI(new EmphasizedLabelUI(sourceList.getColorScheme().getCategoryTextColor(),sourceList.getColorScheme().getCategoryTextColor(),sourceList.getColorScheme().getCategoryTextShadowColor()));
		examples.setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD,11));
		
		cont1.add(cont3,BorderLayout.NORTH);
		JPanel cont2=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		// The strip is pinned at 100x60; with forced 20-pixel button heights and no flow gaps,
		// three rows of buttons fit.
		cont2.setPreferredSize(new Dimension(100,60));
		cont2.setMinimumSize(new Dimension(100,60));
		cont2.setMaximumSize(new Dimension(100,60));
		String exampList[]={"Basic","Plot","Equations","Functions","Linear algebra","Programming","Logo"};
		for(int i=0;i<exampList.length;i++){
			// Each button's command is "ex_" plus its label, e.g. "ex_Plot", which actionPerformed
			// maps to "/resources/Plot.solution".
			JMacButton btn=Utils.createButton(exampList[i],this,"ex_"+exampList[i],"roundRect",null);
			btn.setSmall(true);
			cont2.add(btn);
			btn.setPreferredSize(new Dimension(btn.getPreferredSize().width,20));
		}
		cont1.add(cont2,BorderLayout.CENTER);
		cont2.setOpaque(false);
		return cont1;
 	}
 	
  private void initVarsMenu(){
    JPopupMenu pm = new JPopupMenu();
    
    pm.add(Utils.createMenuItem(this, "Delete","doDeleteVar",null,null));
    pm.addSeparator();
    pm.add(Utils.createMenuItem(this, "Edit","doEditVar",null,null));
   
    vars.addMouseListener(new MouseListener(){
			@Override
			public void mouseClicked(MouseEvent e) {	
			}
			@Override
			public void mousePressed(MouseEvent e) {
				// On a popup trigger the row under the pointer is selected first, so Delete and
				// Edit act on the row that was right-clicked.
				if (!e.isPopupTrigger()) return;
			    Point p = e.getPoint();
			    int rowNumber = vars.rowAtPoint( p );
			    ListSelectionModel model = vars.getSelectionModel();
			    model.setSelectionInterval( rowNumber, rowNumber );
			}
			@Override
			public void mouseReleased(MouseEvent e) {
			}
			@Override
			public void mouseEntered(MouseEvent e) {
			}
			@Override
			public void mouseExited(MouseEvent e) {	
			}
    });
    
    Utils.addPopupMenuAt(vars,pm);
  }
	public void doDeleteVar(){
		int row=vars.getSelectedRow();
		if (row<0||row>=data.length)return;
		String vname=(String) vars.getModel().getValueAt(row, 0);
		// Removes the variable by running clear on the current view with the name in single
		// quotes.
		Solution.instance.getCurrentView().exec("clear('"+vname+"')");
	}
	
	public void doEditVar(){
		int row=vars.getSelectedRow();
		if (row==-1)vars.getSelectionModel().setSelectionInterval(0, 0);
		if (row<0||row>=data.length)return;
		String vname=(String) vars.getModel().getValueAt(row, 0);
		// Editing goes through the kernel's execRaw, while deletion goes through the view's exec.
		Solution.instance.getCurrentView().getKernel().execRaw("edit('"+vname+"')");
	}
	
  public void updateTitle(String title){
  	// Only the selected item is renamed; with no selection nothing happens.
  	if (this.sourceList.getSelectedItem()!=null)this.sourceList.getSelectedItem().setText(title);
  }
    	
  public void add(String title){
    // New scratchpads go to the end of the list; type 0 gives the item the file icon.
    this.filesNode.addItem(title,0);
  }
 	
  @Override
  public void remove(int index){
    sourceList.getModel().removeItemFromCategoryAtIndex(filesNode.getCategory(), index);
  }  
  
  public void select(int index){
  	// The index uses the same numbering as getSelectedIndex and the view index sent to the parent.
  	sourceList.setSelectedItem(filesNode.getItems().get(index));
  }
  public int getSelectedIndex(){
  	return filesNode.getItems().indexOf(sourceList.getSelectedItem());
  }
	public void setTitle(int index, String title) {
		// Index -1, as returned by getSelectedIndex when nothing matches, is ignored.
		if (index==-1)return;
		filesNode.getItems().get(index).setText(title);
	}
	
	public void setIcon(int index, ImageIcon icon){
		if(index==-1)return;
		filesNode.getItems().get(index).setIcon(icon);
	}
	
	public void updateVars(String keys[], String values[]){
		// keys and values are parallel arrays; values needs at least as many entries as keys.
		data=new String[keys.length][];
		for(int i=0;i<data.length;i++)data[i]=new String[]{Bridge.decode(keys[i]),Bridge.decode(values[i])};
	
		vars.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		model.setDataVector(data, columnNames);
		// Sorting the model's data vector in place orders the shown rows by name; e.g. keys
		// {"y","x"} display as x then y.
		Collections.sort(model.getDataVector(),comp);
		
		// The selected scratchpad's badge shows the variable count, e.g. 2 for the example above.
		if (this.sourceList.getSelectedItem()!=null)this.sourceList.getSelectedItem().setCounterValue(data.length);
	  
	}
	int page=0;
	public void switchPage(Object page){
		// Only 0 and 1 are handled; any other value leaves the card, the toggles and page
		// unchanged.
		if ((Integer)page==0){
			switcher.show(bottomCont,"vars");
			switchLabel.setText("  WORKSPACE");
			this.workspace.setSelected(true);
			this.reference.setSelected(false);
			this.page=(Integer)page;
		}else if ((Integer)page==1){
			switcher.show(bottomCont,"help");
			switchLabel.setText("  REFERENCE");
			this.workspace.setSelected(false);
			this.reference.setSelected(true);
			// The help page gets focus whenever it is shown.
			help.defaultFocus();
			this.page=(Integer)page;
		}
	}
	public int getPage(){
		return page;
	}
	public int getSplitterPos(){
		return splitPane.getDividerLocation();
	}

    public void actionPerformed(ActionEvent e) {
      if (e.getActionCommand().startsWith("ex_")){
        // Strips "ex_", so "ex_Linear algebra" loads "/resources/Linear algebra.solution".
        String res="/resources/"+e.getActionCommand().replaceAll("ex_", "")+".solution";
        this.parent.loadFromResource(res);
      }
    }
	
  private JSplitPane splitPane;
  private void initComponents() {
    splitPane = new JSplitPane();

    this.setLayout(new BorderLayout());
    this.splitPane.setBackground(new Color(238, 238, 239));
    this.splitPane.setBorder(null);
    // A zero divider size leaves no built-in divider to drag.
    this.splitPane.setDividerSize(0);
    this.splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    // The top half gets 40% of any extra height when the panel resizes.
    this.splitPane.setResizeWeight(0.4);
    this.splitPane.setContinuousLayout(true);
    this.add(splitPane, BorderLayout.CENTER);
  }
}
