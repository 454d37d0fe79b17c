/*
 * Shared menu handlers: one ActionListener that dispatches on the action command string, and three
 * Actions. Each handler works on Solution.instance and its current view at the moment of the
 * event, so it applies to whichever window is active. Unknown commands are ignored.
 */
package gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;

import printing.ViewPrint;

import sheets.FeedbackPanel;
import sheets.SharePanel;

import uicomponents.CalcLine;
import uicomponents.Line;
import uicomponents.QuickLook;

public class CommonActions {

	public static ActionListener actionListener = new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			
			String cmd = e.getActionCommand();
			View currentView = Solution.instance.getCurrentView();
			
			// Mode numbers do not follow menu order: engineering is 1 and decimal is 2. For dec_
			// commands only the last character is parsed, which matches the single-digit dec_0 to
			// dec_9 items that CommonMenuBar creates.
			if (cmd.equals("mode_default")) currentView.setMode(0);
			else if (cmd.equals("mode_decimal")) currentView.setMode(2);
			else if (cmd.equals("mode_eng")) currentView.setMode(1);
			else if (cmd.startsWith("dec_")) currentView.setDigits(Integer.valueOf(cmd.substring(cmd.length()-1)));
			
			else if (cmd.equals("reference")) Project.getInstance(Solution.instance).switchPage(1);
			else if (cmd.equals("workspace")) Project.getInstance(Solution.instance).switchPage(0);
			else if (cmd.equals("examples")) Project.getInstance(Solution.instance).toggleExamples();
			else if (cmd.equals("update")) Solution.instance.checkVersion(true);
			else if (cmd.equals("quicklook")) {
				
				// Quick look works only when the active line is a CalcLine; for any other line it
				// returns silently.
				Line line = Solution.instance.getCurrentView().getActive(true);
				if (!(line instanceof CalcLine)) return;
				
				// Index 0 is passed on as the value and index 1 is cast to String. A null result
				// opens nothing.
				ArrayList result = ((CalcLine) line).getResult();
				
				if (result != null)
					QuickLook.getInstance(result.get(0), (String)result.get(1)).setVisible(true);
				
			
			}
			else if (cmd.equals("print")) try { ViewPrint.print(currentView); } catch (Exception ex) {}
			else if (cmd.equals("page")) try { ViewPrint.pf = ViewPrint.job.pageDialog(ViewPrint.pf); } catch (Exception ex) {}
			else if (cmd.equals("share")) SharePanel.getInstance().setVisible(true);
			else if (cmd.equals("vm_ver")) currentView.setViewMode(0);
			else if (cmd.equals("vm_hor")) currentView.setViewMode(1);
			else if (cmd.equals("feedback")) FeedbackPanel.getInstance().setVisible(true);
			
		}
	};
	
	public static AbstractAction wideAction = new AbstractAction("Wide view") {

		public void actionPerformed(ActionEvent e) {
			Solution.instance.toggleWide();
			
		}
		
	};
	
	public static AbstractAction toolbarAction = new AbstractAction("Hide Toolbar") {

		public void actionPerformed(ActionEvent e) {
			Solution.instance.toggleToolbar();
			
		}
		
	};
	
	public static AbstractAction stopAction = new AbstractAction("Stop computation") {

		public void actionPerformed(ActionEvent e) {
			Solution.instance.getCurrentView().stop();
		}
		
	};
	
	static {
		
		// Sets the initial checked states for items bound to these Actions: wide view off, toolbar
		// shown.
		wideAction.putValue(Action.SELECTED_KEY, false);
		toolbarAction.putValue(Action.SELECTED_KEY, true);
		
	}
	
}
