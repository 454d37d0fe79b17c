/*
 * Holds a worksheet as a vertical stack of lines (title, calculation, output and plot) and keeps
 * the `lines` list in the same order as the panel's Swing children, so every insert, removal or
 * drag updates both. Calculations run on the Kernel `k` in a background thread, and their results
 * are posted back to the event thread. Saving writes the serialized lines and theme, the kernel
 * snapshot and a properties set through a SolutionWriter, and loading rebuilds all of them in that
 * same order. A view can be loaded partially up to its title and then fully loaded on `activate`.
 * The number, vector and matrix formatters depend on the shared `digits` and `mode` settings.
 */
package gui;

import controls.DraggerListener;
import controls.JDragger;

import interfaces.ChangeListener;
import interfaces.ChangeListenerSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.script.ScriptException;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import lua.SolutionReader;
import lua.SolutionWriter;

import math.Bridge;
import math.Function;
import math.Kernel;

import uicomponents.CalcLine;
import uicomponents.Inspector;
import uicomponents.Line;
import uicomponents.OutLine;
import uicomponents.PlotterLine;
import uicomponents.TitleLine;

import valsadex.Theme;

public class View extends JPanel implements ActionListener, DraggerListener{
	/**
	 * The list index matches the child component index of each line, except that the vertical glue
	 * is kept as an extra child after the lines.
	 */
	private ArrayList<Line>        lines;

    /**
     * Replaced by a fresh Kernel in clearAll, so a reference taken from getKernel before reset or
     * load still points at the old kernel.
     */
    private Kernel                 k;
    private JToolBar               toolbar;
	private Solution               parent;
	private TitleLine              title;
	private boolean                saved = true;
	/**
	 * setTheme stores the result of clone rather than the passed object.
	 */
	public  Theme                  theme              = new Theme();
    private UndoManager            undoManager        = new UndoManager();
	
	private View(){}
	
	public View(Solution parent){
        // The BoxLayout must be in place before reset adds the title line and the glue.
        initComponents();
        this.setBackground(new Color(238,238,238));
        
		lines = new ArrayList<Line>();
		this.parent = parent;
		this.addPropertyChangeListener(parent);
		properties = new Properties();
		// Falls back to 0 when the VIEWMODE preference is absent.
		viewMode = Solution.prefs_2.getInt("VIEWMODE", 0);
		reset();
    }

	public void setTheme(Theme t){
		theme = (Theme) t.clone();
		resetColors();
	}
	
	public void resetColors(){
		// The active line is captured before the colors are re-initialised so that focus can be
		// returned to it after the repaint.
		Line active = getActive();
		for(int i=0; i<lines.size(); i++){
			lines.get(i).initColors();
		}
		invalidate();
		repaint();
		if(active!=null) active.focus();
	}
	
	public List<Line> getLines(){
		return lines;
	}
	
	public void doSaveAs(){
		FileDialog fd = new FileDialog(parent, "Save as", FileDialog.SAVE);
		// The suggested name replaces every "/" and ":" in the title with "_", so a title such as
		// "a/b:c" is offered as "a_b_c.solution".
		fd.setFile(getViewName().replaceAll("/", "_").replaceAll(":", "_")+".solution");
        fd.setVisible(true);
        // getFile returns null when the dialog is cancelled, and in that case nothing is written.
        if(fd.getFile()!=null){
    		String fnew = fd.getDirectory()+File.separator+fd.getFile();
            // Appends the extension only when the user omitted it.
            if(!fnew.endsWith(".solution")) fnew = fnew+".solution";
            try{
            	SolutionWriter swi = new SolutionWriter( new File(fnew));
	    		if(save(swi)){
	            	parent.updateView();
	            	setSaved(true);
	    		}
	            swi.close();
            }catch(Exception e){
            	e.printStackTrace();
            }
        }
	}
	
	public void setSaved(boolean saved){
		this.saved = saved;
		parent.updateView();
	}
	
	public boolean isSaved(){
		return saved;
	}
	
	/**
	 * Writes two entries in order: the representation (version, line count, each line, then the
	 * theme, all through Java serialization) and the kernel snapshot text. The properties are
	 * written last. Returns false and marks the view unsaved if any step throws.
	 */
	public boolean save(SolutionWriter sw){
		// A partially loaded view is loaded in full first, so that every line exists before the
		// lines are written.
		if(this.buf!=null) activate();
		try{
			 // The representation is built in memory so it can be written to its entry in a single
			 // call.
			 ByteArrayOutputStream fos = new ByteArrayOutputStream();
            ObjectOutputStream xenc;
			xenc = new ObjectOutputStream(fos);
            xenc.writeObject(Utils.version);
            xenc.writeObject(new Integer(lines.size()));
            for(int i=0; i<lines.size(); i++) lines.get(i).save(xenc);
            theme.save(xenc);
            xenc.flush();
            xenc.close();
            sw.getRepresentationOutput().write(fos.toByteArray());
            sw.closeEntry();
            sw.getSnapshotOutput().write(getSerialization().getBytes());
            sw.closeEntry();
            setSaved(true);
            // Stores the index of the remembered active line, or the last index when there is
            // none. For example, five lines and no active line give "4".
            properties.setProperty("ACTIVE", Integer.toString(active!=null?lines.indexOf(active):lines.size()-1));
            properties.setProperty("VIEWMODE", Integer.toString(viewMode));
            sw.writeProperties(properties);
            return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			setSaved(false);
		}
		return false;
	}

	public String getSerialization() {
		// The kernel must serialize first, so that getSerialization returns its current state.
		k.serialize();
		return k.getSerialization();
	}

	/**
	 * Non-null only between loadLater and activate, while the view holds just its title.
	 */
	SolutionReader buf = null;
	Line active;
	Properties properties;
	/**
	 * With partial set, load returns as soon as the first Title line is read, so only the title is
	 * built until activate runs.
	 */
	public void loadLater(SolutionReader all) {
		buf = all;
		load(buf, true);
	}
	
	/**
	 * Runs the full load from the held reader and then drops it, so later calls only refresh the
	 * variable list.
	 */
	public void activate(){
		if(this.buf!=null){
			this.load(buf, false);
		}
		k.listvars();
		buf = null;
	}
	
    public UndoManager getUndoManager(){
        return undoManager;
    }
    @Override
    public void paintComponent(Graphics g){
    	theme.paintComponent(this, (Graphics2D) g);
    }
    

	public boolean load(SolutionReader swi){
		return load(swi, false);
	}
	
    public void notifyLineActivation(Line which){
    	Inspector.getInstance().updateFromCell(this, which);
    	Solution.instance.updateFromCell(this, which);
    	this.active = which;
    }
    
	@SuppressWarnings("unchecked")
	public boolean load(SolutionReader sri, boolean partial){
		try{
			ObjectInputStream xenc = new ObjectInputStream(sri.getRepresentationStream());
            // The header must be read in the same order as save wrote it: the version first, then
            // the line count.
            Integer                  version = (Integer)xenc.readObject();
            Integer                  size    = (Integer)xenc.readObject();
            // Discards the current lines and the kernel before any stored line is added.
            clearAll();
                    ArrayList<String> luaScript= new ArrayList<String>();
                    Line focused = null;
			for(int i=0; i<size; i++){
    			String type  = (String)xenc.readObject();
    			try{
                	if(type.startsWith("Calc")){
                		CalcLine calcLine=new CalcLine(this, this);
                		lines.add(calcLine);
                		// Inserting at lines.size()-1 places each new line just before the glue.
                		// For example, with the title at child 0 and the glue at child 1, the
                		// second line goes to child 1 and pushes the glue to child 2.
                		add(calcLine.getComponent(), lines.size()-1);
                		// Calculation lines are loaded as read-only, and their kernel state comes
                		// from the snapshot rather than from re-running the lines.
                		calcLine.setReadOnly(true);
                		try{
                		        luaScript.add(calcLine.load(xenc));
                		}catch(Exception ex){
                			throw ex;
                		}
                		calcLine.addUndoManager(undoManager);
                	}else if(type.startsWith("Label")){
                		Line outLine = new OutLine(this, this, false);
                		lines.add(outLine);
                		add(outLine.getComponent(), lines.size()-1);
                		outLine.load(xenc);
                		System.out.println(outLine.getOutput());
                	}else if(type.startsWith("Title")){
                		// addTitleLine places its component at child index 0 and appends it to the
                		// list.
                		Line l = addTitleLine("");
                		l.load(xenc);
                		if(partial) return true;
                	}else if(type.startsWith("Plot")){
                		PlotterLine p = new PlotterLine(this);
                		p.load(xenc);
                		add(p, lines.size());
                		lines.add(p);
                	}
                }catch(Exception ex){
                	throw ex;
                }
    			if(i==0){
    				// The glue is added once, after the first line, and every later line is
    				// inserted before it, so the glue stays last and takes up the spare height.
    				add(glue());
    			}
    			System.out.println(type);
			}
			// The theme follows the lines in the stream, matching the order used by save.
			this.setTheme(Theme.load(xenc));
            k.setSerialization(Utils.get_contents(sri.getSnapshotStream()));
            // Restores the variables by handing the saved snapshot text to the kernel and running
            // __unserialize inside it.
            k.execRaw2("__unserialize()");
            k.initialized=true;
            k.listvars();
			for(int i=0; i<lines.size(); i++){ 
				if(lines.get(i).getComponent()!=null) lines.get(i).getComponent().setVisible(true);
				if(lines.get(i) instanceof PlotterLine){
				    ((PlotterLine) lines.get(i)).calc();
				}
			}
            this.invalidate();
            xenc.close();
            this.setSaved(true);
			properties = sri.getProperties();
			// The defaults apply when a property is absent: MODE is 0, DIGITS is 4, and VIEWMODE
			// comes from the user preference. setMode and setDigits also write these values back
			// and re-render the results.
			setMode(Integer.valueOf(properties.getProperty("MODE", "0")));
			setDigits(Integer.valueOf(properties.getProperty("DIGITS", "4")));
			setViewMode(Integer.valueOf(properties.getProperty("VIEWMODE", Integer.toString(Solution.prefs_2.getInt("VIEWMODE", 0)))));
		    int focLine = Integer.valueOf(properties.getProperty("ACTIVE", "0"));
			focLine = 0;
			focused = lines.get(focLine);
			if(focused!=null) focused.focus();
			for(int i=0; i<lines.size(); i++){
				lines.get(i).resetSize();
			}
			// updateLineNumbers calls exited on every line, after the sizes are reset.
			updateLineNumbers();
			parent.validate();
			active = focused;
			
			return true;
		}catch(Exception ex){
 			ex.printStackTrace();
 			this.setSaved(false);
 			return false;
		}
	}
	
	public String getViewName(){
		return title.getOutput();
	}
	
	public void setViewName(String fileName){
		title.setOutput(fileName);
	}
	
	/**
	 * Starts a new kernel and removes every child component, including the glue.
	 */
	private void clearAll() {
		k = new Kernel(this);
		removeAll();
		lines.clear();
	}

	public void clear() {
		// Counts down because remove(Line) deletes from the list as it goes. The title is skipped
		// by remove, and a blank calculation line is added if the list empties.
		for (int i = lines.size() - 1; i >= 0; i--) {
			remove(lines.get(i));
		}
		parent.ensureVisible(title);
		
		parent.tabs.getViewport().validate();
		
	}

	private Component glue() {
		Component glue = Box.createVerticalGlue();
		glue.setBackground(Utils.yellow);
		return glue;
	}

	/**
	 * Leaves the view with only the title "New Math Scratchpad" followed by the glue. System.gc is
	 * asked to collect the dropped lines and the old kernel.
	 */
	public void reset(){
		clearAll();
		addTitleLine("New Math Scratchpad");
		add(glue());
		System.gc();
		k.listvars();
		validate();
		invalidate();
		repaint();
	}
	
    public int getActiveIndex(){
        Line line = getActive(false);
        // Returns -1 when no line is active.
        if(line==null) return -1;
        return lines.indexOf(line);
    }
    
    public Line getActive(){
    	return getActive(false);
    }
    
	/**
	 * Unless ignore is set, a remembered active line that no longer reports isActive makes the
	 * result null. Otherwise the first line that reports isActive is returned, falling back to the
	 * remembered line, which may be null.
	 */
	public Line getActive(boolean ignore){
		if(!ignore && active!=null && !active.isActive()) return null;
		for(int i=0; i<lines.size(); i++) if(lines.get(i).isActive()) return lines.get(i);
		return active;
	}
	
	public Kernel getKernel(){
		return k;
	}
	
	public void remove(Line line){
		// The title line is never removed.
		if(line==title) return;
		// The following line is looked up before removal, because it cannot be found once the line
		// is gone.
		Line next = next(line);
		super.remove((JComponent) line);
		lines.remove(line);
		// Keeps at least one line, so the get on the next line never reads an empty list.
		if(lines.size()==0){
			this.addCalcLine("");
		} 
		Line last = lines.get(lines.size()-1);
		// Focus moves to the line after the removed one, or to the last line when the removed line
		// was last.
		if(next==null) last.focus();
		else next.focus();
		updateLineNumbers();
		this.validate();
		this.invalidate();
		this.repaint();
	}
	
	public PlotterLine addPlotLine(Function[] f, double[] interval, String var){
		System.out.println("Plotting1");
		setSaved(false);
		PlotterLine cl = new PlotterLine(this, f, interval, var);
		System.out.println("Plotting2");
		int idx = lines.size();
		// A blank last calculation line is replaced: the plot takes its place and a new blank line
		// follows it. For example, [title, calc "x=1", calc ""] becomes [title, calc "x=1", plot,
		// calc ""].
		if(last() instanceof CalcLine && ((CalcLine) last()).getInput().trim().equals("") ){
			remove(last());
			lines.add(cl);
			add(cl, lines.size()-1);
			this.addCalcLine("");
		}else{
			lines.add(idx, cl);
			add(cl, idx);
		}
		
		validate();
		parent.ensureScrollbars();
		cl.focus();
        updateLineNumbers();
		return cl;
	}
	
	public void exec(String text){
		// Passing true makes exec add a fresh blank line after a successful result.
		exec(addCalcLine(text), true);
	}
	
	/**
	 * Preference order: reuse an empty active calculation line; otherwise pick the slot after the
	 * active line, or the end of the list; reuse that slot if it holds an empty calculation line;
	 * otherwise insert a new line there. For example, with [title, calc "x=1" (active), calc ""],
	 * the slot is 2 and its blank line receives the text.
	 */
	public CalcLine addCalcLine(String text){
		setSaved(false);
		CalcLine cl = null;
		int idx = lines.size();
		// Passing true counts the remembered active line even after it has stopped reporting
		// isActive.
		if(getActive(true)!=null){
		System.out.println("Active.");
			if(getActive(true) instanceof CalcLine && ((CalcLine) getActive(true)).getInput().trim().equals("") ){
				((CalcLine) getActive(true)).getInputComponent().setText(text);
				System.out.println("Using empty active.");
				getActive(true).focus();
				return (CalcLine) getActive(true);
			}
			idx = lines.indexOf(getActive(true))+1;
		}
		
		if((idx < lines.size() && lines.get(idx) instanceof CalcLine) && ((CalcLine)lines.get(idx)).getInput().trim().equals("")){
			System.out.println("Last."); 
			lines.get(idx).focus();
			((CalcLine)lines.get(idx)).getInputComponent().setText(text);
			return (CalcLine)lines.get(idx);
		}
		
		cl = new CalcLine(this, this);
		lines.add(idx, cl);
		add(cl, idx);
		cl.getInputComponent().setText(text);
		
		validate();
		parent.ensureScrollbars();
        updateLineNumbers();
		cl.focus();
		// Every new calculation line shares the view's single UndoManager.
		cl.addUndoManager(this.getUndoManager());
		return cl;
	}
	
	public OutLine addOutLine(String out, boolean dynamic){
		setSaved(false);
		OutLine cl = new OutLine(this, this, dynamic);
		cl.setOutput(out);
		int idx = lines.size();
		// Unlike addCalcLine, this uses the non-ignoring getActive, so a stale active line sends
		// the new output to the end of the list.
		if(getActive()!=null){
			idx = lines.indexOf(getActive())+1;
		}
		System.out.println("Index: "+idx);
		lines.add(idx, cl);
		add(cl, idx);
		validate();
		parent.ensureScrollbars();
		cl.focus();
        updateLineNumbers();
		return cl;
	}
	
	private TitleLine addTitleLine(String out){
		setSaved(false);
		TitleLine cl = new TitleLine(this, this);
		cl.setOutput(out);
		lines.add(cl);
		// Always placed as the first child, while in the list it is appended. The two positions
		// match after clearAll, when the list is empty.
		add(cl, 0);
		validate();
		parent.ensureScrollbars();
		cl.focus();
		// Sets the title field, which getViewName and setViewName read and write.
		title = cl;
		return cl;
	}
	
	public Line last(){
		return lines.get(lines.size()-1);
	}
	
	public Line first(){
		return lines.get(0);
	}

	public Line next(Line n){
		int idx = lines.indexOf(n);
		// Returns null when n is the last line or the only line.
		if(lines.size()>1 && n != last()) return lines.get(idx+1);
		return null;
	}
	
	public Line prev(Line n){
		int idx = lines.indexOf(n);
		if(lines.size()>1 && n != first()) return lines.get(idx-1);
		return null;
	}
	
	public void removeLast(){
		if(lines.size()==0) {
			addCalcLine("");
			return;
		} 
		// Removes the component through the Container overload, then the list entry. A blank
		// calculation line is added if nothing is left.
		remove((JComponent) last());
		lines.remove(last());
		if(lines.size()==0) addCalcLine("");
	}
	
	public void updateLineNumbers(){
		for(int i=0; i<lines.size(); i++) lines.get(i).exited();
	}
	
	public void defaultFocus(){
		last().focus();
	}
	
    volatile Thread executor = null;
	private long startTime;
	
	public boolean isLocked(){
		// Clears a kernel lock left behind when the executor thread has died or was never started.
		// The view counts as busy only while the kernel is locked and the executor is alive.
		if(k.isLocked() && (executor==null || !executor.isAlive())){
			k.unlock();
		}
		return executor!=null && k.isLocked() && executor.isAlive();
	}
	
	public long getStartTime(){
		return startTime;
	}
	public void exec(final CalcLine line, final boolean add){
		// A second request while a calculation runs gets a "Busy" result instead of starting a new
		// thread.
		if(isLocked()){
			line.setResult(new ArrayList<String>(Arrays.asList("Busy. Please wait for completion of current calculation.", "")));
			return;
		}
		startTime = System.currentTimeMillis();
		    // The kernel is locked before the thread starts, and the finally block unlocks it
		    // whether or not k.exec throws.
		    k.lock();
		    executor = new Thread(new Runnable(){
		 
			public void run() {
				try{
					try{
						k.exec(line.getInput());
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						k.unlock();
					}
				}catch(Exception e){
				}finally{
				// report the outcome on the event thread however the calculation ended
				SwingUtilities.invokeLater(
				    	    new Runnable(){
					    	    	public void run(){
					    	    		// On error, the line shows the decoded kernel message.
					    	    		// Otherwise it shows the answer, becomes read-only, and,
					    	    		// when add is set, a blank line is added below it.
					    	    		if(k.getError())
					    	    			line.setResult(new ArrayList<String>(Arrays.asList(Bridge.decode(k.getErrorMsg()), "")));
					    	    		else{
					    	    			line.setResult(k.getAns());
				 		                                        line.setReadOnly(true);
					    	    			if(add) addCalcLine("");
					    	    		}
					    	    		// Refreshes the variable list, and any ScriptException
					    	    		// from this refresh is ignored.
					    	    		try { k.vm.eval("__listvars()"); } catch (ScriptException e) { }
					    	    		parent.updateActivity();
					    	    		line.getInputComponent().setCaretPosition(0);
					    	    	}
				    	    });
				}
			}
		    });
		    executor.start();
		    parent.updateActivity();
    }
	public void stop(){
		  // Captures the current thread, so the delayed check acts only on this thread and clears
		  // executor only if no newer one has replaced it.
		  final Thread running = executor;
		  if(running!=null && running.isAlive()){
			  final Timer t = new Timer();
			  // The thread is interrupted first. If it is still alive 5000 ms later, it is stopped
			  // forcibly, and the timer is cancelled after its single run.
			  t.schedule(new TimerTask(){
				  @Override
				  public void run(){
					  if(running.isAlive()){
						  running.stop();  
						  if(executor==running) executor = null;
					  }
					  t.cancel();
				  }
			  }, 5000);
			  running.interrupt();
		  }
	}
	
    private void initComponents(){
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }
    

    public void actionPerformed(ActionEvent e){
    }

	/**
	 * A negative coord means the line was dragged above its dragger, and a coord greater than the
	 * dragger's height means it was dragged below. It swaps with its neighbour only after moving
	 * more than 70% of that neighbour's height. For example, with a 100 px neighbour, -60 does
	 * nothing and -80 swaps. Container.add moves the existing child to the new index, and the list
	 * entries are swapped to match.
	 */
	public void draggedTo(JDragger dragger, Object comp, int coord) {
		if(coord < 0){
			int idx = lines.indexOf(comp);
			// A line at index 1 cannot move above index 0.
			if(idx == 1) return;
			Line prev = lines.get(idx-1);
			if(Math.abs(coord) < 0.7*prev.getComponent().getHeight()) return;
			add(((Line) comp).getComponent(), idx-1);
			lines.set(idx, prev);
			lines.set(idx-1, (Line) comp);
		}else if(coord > dragger.getHeight()){
			int idx = lines.indexOf(comp);
			if(idx == lines.size()-1) return;
			Line next = lines.get(idx+1);
			if(Math.abs(coord) < 0.7*next.getComponent().getHeight()) return;
			add(((Line) comp).getComponent(), idx+1);
			lines.set(idx, next);
			lines.set(idx+1, (Line) comp);			
		}
		Solution.instance.ensureVisible(((Line) comp).getComponent());
	}
	
	/**
	 * Returns "empty" for null and "{}" for length 0. Otherwise it shows up to five elements, then
	 * an ellipsis and the last element when there are more. For example, length 8 shows elements 0
	 * to 4, "…" and element 7, after a "vector [8]" prefix.
	 */
	public String fmtArray(double[] num){
		if(num==null) return "empty";
		if(num.length==0) return "{}";
		String style = "style=\"font-family:'"+Solution.prefs_2.get("FONT", "Menlo")+"'; font-size:11px;\" ";
		String ans = "vector ["+num.length+"] <html><table cellpadding = 2 cols = 7><tr>"+matBorder+"{</td><td "+style+" nowrap>"+fmtNumber(num[0])+"</td>";
		for(int i=1; i<Math.min(5, num.length); i++){
			ans += ", <td nowrap "+style+">"+fmtNumber(num[i])+"</td>";
		}
		if(num.length>5) ans += "<td "+style+">\u2026</td><td "+style+" nowrap>"+fmtNumber(num[num.length-1])+"</td>";
		ans += matBorder+"}</td></tr></table>";
		return ans;
	}
	
	/**
	 * The text __outputColor is left literal in the returned markup.
	 */
	private static String matBorder = "<td style='width:2px; background-color:__outputColor; font-size:1px'>";
	/**
	 * Shows the first three values of a row, plus an ellipsis and the last value when the row is
	 * longer than three.
	 */
	private String formatArr(double[] row){
		String style = "style=\"font-family:'"+Solution.prefs_2.get("FONT", "Menlo")+"'; font-size:11px;\" ";
		String ans = "";
		ans+="<tr>"+matBorder+"{</td>";
		for(int j=0; j<Math.min(3, row.length); j++){
			ans+="<td nowrap "+style+">&nbsp;"+fmtNumber(row[j])+"&nbsp;</td>";
		}
		if(row.length > 3){
			ans+="<td "+style+">\u2026</td><td nowrap "+style+">"+fmtNumber(row[row.length-1])+"</td>";
		}
		ans+=matBorder+"}</td><td></tr>";
		return ans;
	}

	/**
	 * The column count in the header is taken from row 0. For example, a 5x4 matrix shows rows 0
	 * to 2, then a row of vertical ellipsis marks (three, plus one for the last column), then row
	 * 4.
	 */
	public String fmtMatrix(double[][] num){
		if(num==null) return "empty";
		if(num.length==0) return "{{}}";
		String style = "style=\"font-family:'"+Solution.prefs_2.get("FONT", "Menlo")+"'; font-size:11px;\" ";
		String ans = "matrix ["+num.length+"x"+num[0].length+"] <html><table cellpadding = 2 cellspacing = 0 cols = 7>";
		for(int i=0; i<Math.min(3, num.length); i++){
			ans += formatArr(num[i]);
		}
		if(num.length >3){
			double[] row = num[num.length-1];
			ans+="<tr>"+matBorder+"{</td>";
			for(int i=0; i<Math.min(3, row.length); i++){
				ans+="<td "+style+">\ufe19</td>";
			}
			if(row.length > 3){
				ans+="<td></td><td>\ufe19</td>";
			}
			ans+=matBorder+"}</td></tr>";	
			ans += formatArr(row);	
		}
		ans += "</table>";
		return ans;
	}

	private int digits=4;
	private int mode=0;
	private ChangeListenerSupport changeSupport = new ChangeListenerSupport(null);

	public int getDigits(){
		return digits;
	}
	
	/**
	 * Fires the change before recording DIGITS in properties and re-rendering every calculation
	 * result.
	 */
	public void setDigits(int digits){
		int old = this.digits;
		this.digits = digits;
		changeSupport.firePropertyChange("digits", old, digits);
		properties.setProperty("DIGITS", Integer.toString(digits));
		refreshResults();
	}
	
	public int getMode(){
		return mode;
	}
	
	public void setMode(int mode){
		int old = this.mode;
		this.mode = mode;
		changeSupport.firePropertyChange("mode", old, mode);
		properties.setProperty("MODE", Integer.toString(mode));
		refreshResults();
	}
	
	/** Renders every result again in the current number format. */
	private void refreshResults(){
		for(Line l : lines) if(l instanceof CalcLine) ((CalcLine) l).setResult(((CalcLine) l).getResult());
	}
	
	private int viewMode = 0;
	
	public int getViewMode(){
		return viewMode;
	}
	
	/**
	 * Only the calculation lines are refreshed. The value reaches properties when save runs.
	 */
	public void setViewMode(int viewMode){
		this.viewMode = viewMode;
		for(int i=0; i<lines.size(); i++){
			if(lines.get(i) instanceof CalcLine) ((CalcLine) lines.get(i)).updateViewMode();
		}
	}

	public void addPropertyChangeListener(ChangeListener listener) {
		changeSupport.addChangeListener(listener);
	}
 
	/**
	 * The thresholds scale with digits. With digits=4, 0.00005 becomes "5.0000e-05" and then
	 * "5.0000×10^-05", and 12345.6 becomes "1.2346×10^+04". Values below 1e-50 print as "0.".
	 */
	public String numToString(double num){
		String ret = "";
		if(Math.abs(num) < 1e-50) ret = "0.";
		else if(Math.abs(num) < Math.pow(10, -digits)) ret=String.format("%."+digits+"e", num);
		else if(Math.abs(num) > Math.pow(10, digits) ) ret=String.format("%."+digits+"e", num);
		else ret=String.format("%."+digits+"f", num);
		
		ret = ret.replaceAll("e", "\u00D710^");
		return ret;
	}
		
	/**
	 * In mode 0, exponent form applies at or below 1e-4 and at or above 1e5, whatever digits is.
	 * The exponent becomes a superscript with a zero-size caret. For example, with digits=4,
	 * 123456 gives "<html>1.2346×10<span style='font-size:0px'>^</span><sup>05</sup>". Mode 1
	 * always uses exponent form, and any other mode uses fixed form.
	 */
	public String fmtNumber(double num) {
        String ret = "";
        if(mode==0){
		if(Math.abs(num) < 1e-15) ret = "0.";
		else if(Math.abs(num) <= Math.pow(10, -4)) ret=String.format("%."+digits+"e", num);
		else if(Math.abs(num) >= Math.pow(10, 5) ) ret=String.format("%."+digits+"e", num);
		else ret=String.format("%."+digits+"f", num);
		
		ret = ret.replaceAll("e\\+", "\u00D710<span style='font-size:0px'>^</span><sup>").replaceAll("e\\-", "\u00D710<span style='font-size:0px'>^</span><sup>-");
		
        return "<html>"+ret+"</sup>";
        }
        else if(mode==1) return String.format("%."+digits+"e", num);
        else return String.format("%."+digits+"f", num);
    }
	
	/**
	 * Mode 0 uses the same thresholds as fmtNumber but writes plain text, so 0.0001 with digits=4
	 * gives "1.0000×10^-04".
	 */
	public String fmtNumberRaw(double num){
		if(mode==0){
			String ret = "";
			if(Math.abs(num) < 1e-15) ret = "0.";
			else if(Math.abs(num) <= Math.pow(10, -4)) ret=String.format("%."+digits+"e", num);
			else if(Math.abs(num) >= Math.pow(10, 5) ) ret=String.format("%."+digits+"e", num);
			else ret=String.format("%."+digits+"f", num);
			
			ret = ret.replaceAll("e\\+", "\u00D710^").replaceAll("e\\-", "\u00D710^-");
			return ret;
		}else if(mode == 1){
			return String.format("%."+digits+"e", num);
		}else{
			return String.format("%."+digits+"f", num);
		}
	}
	
}
