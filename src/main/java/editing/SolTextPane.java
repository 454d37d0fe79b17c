package editing;

import javax.swing.JEditorPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.undo.UndoManager;

/**
 * A plain-text editor for Lua lines whose views are SolViews, so the code it shows is coloured.
 * Its edits are recorded in undoManager.
 */
public class SolTextPane extends JEditorPane {

	public UndoManager undoManager = new UndoManager();

	public SolTextPane() {
		setEditorKit(new SolEditorKit());
		getDocument().addUndoableEditListener(undoManager);
	}

	private static class SolEditorKit extends DefaultEditorKit implements ViewFactory {

		@Override
		public String getContentType() {
			return "text/x-lua";
		}

		@Override
		public ViewFactory getViewFactory() {
			return this;
		}

		public View create(Element elem) {
			return new SolView(elem);
		}
	}
}
